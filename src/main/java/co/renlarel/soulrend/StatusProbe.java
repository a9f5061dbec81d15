/*
 * Asks a Minecraft server for its status over the server list ping exchange and turns the reply
 * into a Status record. probe() opens a socket, sends a handshake and an empty status request,
 * each length-prefixed by writePacket(), then reads one response packet and hands its JSON string
 * to parseStatus(). Packet lengths, IDs and the string length are VarInts handled by readVarInt()
 * and writeVarInt().
 */
package co.renlarel.soulrend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public final class StatusProbe {
  public enum Availability {
    CHECKING,
    ONLINE,
    UNREACHABLE
  }

  public record Status(
      Availability availability, int online, int maximum, long latency, int protocol) {
    /**
     * Both placeholders use -1 for every number, marking counts, latency and protocol as unknown.
     */
    public static Status checking() {
      return new Status(Availability.CHECKING, -1, -1, -1L, -1);
    }

    public static Status unreachable() {
      return new Status(Availability.UNREACHABLE, -1, -1, -1L, -1);
    }

    public boolean compatible() {
      // An unknown protocol (-1) counts as compatible, so a realm is not flagged before its
      // version is known.
      return protocol < 0 || protocol == 763;
    }
  }

  private StatusProbe() {
  }

  public static Status probe(InetSocketAddress endpoint, String hostname, int port)
      throws IOException {
    try (Socket socket = new Socket()) {
      // The connect and each read are limited to 2.5 s, so a silent server surfaces as an
      // IOException.
      socket.connect(endpoint, 2500);
      socket.setSoTimeout(2500);
      DataInputStream input = new DataInputStream(socket.getInputStream());
      DataOutputStream output = new DataOutputStream(socket.getOutputStream());
      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
      DataOutputStream handshake = new DataOutputStream(buffer);
      // Handshake body: packet ID 0, protocol 763, the host as length-prefixed UTF-8, the port as
      // an unsigned short, then next state 1 to ask for status.
      writeVarInt(handshake, 0);
      writeVarInt(handshake, 763);
      byte[] host = hostname.getBytes(StandardCharsets.UTF_8);
      writeVarInt(handshake, host.length);
      handshake.write(host);
      handshake.writeShort(port);
      writeVarInt(handshake, 1);
      writePacket(output, buffer.toByteArray());
      // The second packet is the status request: only ID 0, with no body.
      writePacket(output, new byte[] {0});

      // Timing starts once both packets are sent and ends after the reply is read; it is rounded
      // down to milliseconds and raised to at least 1.
      long started = System.nanoTime();
      int packetLength = readVarInt(input);
      // At least 2 bytes are needed for the packet ID and the string length; lengths above 1 MiB
      // are refused before the buffer is allocated.
      if (packetLength < 2 || packetLength > 1_048_576) {
        throw new IOException("Invalid status packet length");
      }
      byte[] payload = new byte[packetLength];
      input.readFully(payload);
      DataInputStream packet = new DataInputStream(new ByteArrayInputStream(payload));
      if (readVarInt(packet) != 0) {
        throw new IOException("Invalid status packet ID");
      }
      int length = readVarInt(packet);
      // The declared length must fit in what is left of the payload, or the packet is rejected.
      if (length < 0 || length > packet.available()) {
        throw new IOException("Invalid status string length");
      }
      String json = new String(packet.readNBytes(length), StandardCharsets.UTF_8);
      return parseStatus(json, Math.max(1L, (System.nanoTime() - started) / 1_000_000L));
    }
  }

  public static Status parseStatus(String json, long latency) throws IOException {
    try {
      JsonObject root = JsonParser.parseString(json).getAsJsonObject();
      int online = -1;
      int max = -1;
      int protocol = -1;
      // A missing players or version object leaves the matching fields at -1; negative counts are
      // raised to 0.
      if (root.has("players")) {
        JsonObject players = root.getAsJsonObject("players");
        online = Math.max(0, players.get("online").getAsInt());
        max = Math.max(0, players.get("max").getAsInt());
      }
      if (root.has("version")) {
        protocol = root.getAsJsonObject("version").get("protocol").getAsInt();
      }
      return new Status(Availability.ONLINE, online, max, latency, protocol);
    } catch (RuntimeException e) {
      // Any shape mismatch, such as a non-object root or a missing online field, is reported as an
      // IOException so callers catch one type.
      throw new IOException("Invalid Minecraft status response", e);
    }
  }

  static int readVarInt(DataInputStream input) throws IOException {
    int value = 0;
    // Each byte carries 7 bits, lowest group first, with the high bit set when more bytes follow;
    // more than 5 bytes is an error.
    for (int position = 0; position < 5; position++) {
      int part = input.readUnsignedByte();
      value |= (part & 0x7f) << (position * 7);
      if ((part & 0x80) == 0) {
        return value;
      }
    }
    throw new IOException("VarInt too long");
  }

  static void writeVarInt(DataOutputStream output, int value) throws IOException {
    do {
      int part = value & 0x7f;
      // The unsigned shift makes negative values end after 5 bytes too; 300 is written as 0xAC
      // then 0x02.
      value >>>= 7;
      output.writeByte(value == 0 ? part : part | 0x80);
    } while (value != 0);
  }

  private static void writePacket(DataOutputStream output, byte[] payload)
      throws IOException {
    writeVarInt(output, payload.length);
    output.write(payload);
    output.flush();
  }
}
