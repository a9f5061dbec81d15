/*
 * Checks StatusProbe's parsing of status JSON, its VarInt encoding and its checks on a server's
 * answer. Missing sections read as -1, and a negative player count is raised to 0. A protocol that
 * differs from the expected one is incompatible, while an unknown protocol counts as compatible.
 * For the probe, a loopback server sends one canned answer per case, and the test checks the exact
 * IOException message.
 */
package co.renlarel.soulrend;

import static co.renlarel.soulrend.StatusProbe.Availability.ONLINE;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class StatusProbeTest {
    @Test
    void readsStatusWithMissingSectionsAndRefusesBadJson() throws IOException {
        // The second argument is kept as the expected protocol; with no version section the
        // protocol is -1, which still counts as compatible.
        assertEquals(new StatusProbe.Status(ONLINE, -1, -1, 7, -1), StatusProbe.parseStatus("{}", 7));
        assertTrue(StatusProbe.parseStatus("{}", 7).compatible());
        StatusProbe.Status status = StatusProbe.parseStatus(
                "{\"players\":{\"online\":-3,\"max\":5},\"version\":{\"protocol\":762}}", 7);
        // The online count -3 becomes 0, and protocol 762 against the expected 7 makes the status
        // incompatible.
        assertEquals(new StatusProbe.Status(ONLINE, 0, 5, 7, 762), status);
        assertFalse(status.compatible());
        // A non-object, truncated JSON, a players section with no counts, and a text protocol are
        // all refused; a missing players section is not.
        for (String bad : new String[] {"[]", "{", "{\"players\":{}}", "{\"version\":{\"protocol\":\"new\"}}"}) {
            assertThrows(IOException.class, () -> StatusProbe.parseStatus(bad, 1), bad);
        }
    }

    @Test
    void writesAndReadsVarIntsOfAtMostFiveBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        StatusProbe.writeVarInt(new DataOutputStream(bytes), 763);
        // 763 is 5×128 + 123, so the low seven bits 123 with the continuation bit set give 0xFB,
        // followed by 5.
        assertArrayEquals(new byte[] {(byte) 0xFB, 0x05}, bytes.toByteArray());
        bytes.reset();
        StatusProbe.writeVarInt(new DataOutputStream(bytes), -1);
        // -1 is treated as unsigned 32 bits, so it needs the full five bytes and still reads back
        // as -1.
        assertEquals(5, bytes.size());
        assertEquals(-1, StatusProbe.readVarInt(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()))));
        // A sixth byte after five continuation bytes exceeds the five-byte limit, so reading must
        // fail.
        byte[] tooLong = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0x01};
        assertThrows(IOException.class,
                () -> StatusProbe.readVarInt(new DataInputStream(new ByteArrayInputStream(tooLong))));
    }

    @Test
    void refusesAnswersWhoseLengthsOrIdDoNotFit() throws Exception {
        List<Map.Entry<String, byte[]>> answers = List.of(
                Map.entry("Invalid status packet length", new byte[] {1, 0}),
                Map.entry("Invalid status packet length", new byte[] {(byte) 0x81, (byte) 0x80, (byte) 0x80, 0x01}),
                Map.entry("Invalid status string length", new byte[] {4, 0, 9, '{', '}'}),
                Map.entry("Invalid status packet ID", new byte[] {3, 1, 2, '{'}));
        for (Map.Entry<String, byte[]> answer : answers) {
            // A backlog of 1 is enough, since each case accepts exactly one connection from the
            // probe.
            try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                Thread thread = new Thread(() -> {
                    try (Socket client = server.accept()) {
                        client.getOutputStream().write(answer.getValue());
                        // Reading until the probe closes keeps the connection open while the probe
                        // reads the answer and drains whatever it sends.
                        client.getInputStream().readAllBytes();
                    } catch (IOException ignored) {
                    }
                });
                thread.start();
                IOException refused = assertThrows(IOException.class, () -> StatusProbe.probe(
                        (InetSocketAddress) server.getLocalSocketAddress(), "localhost", server.getLocalPort()));
                assertEquals(answer.getKey(), refused.getMessage());
                // Joining the thread before the server socket closes ensures the next case starts
                // with no connection still in use.
                thread.join();
            }
        }
    }
}
