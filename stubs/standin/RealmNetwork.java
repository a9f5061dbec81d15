// Stand-in for the network's servers, on loopback: the realm directory (GET /configs) and each
// realm's game server, which answers Minecraft's status ping. All it serves comes from the realms
// it is given.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class RealmNetwork implements AutoCloseable {
    /** A realm: its region and cluster in the directory, and what its server answers a ping. */
    public record Realm(String region, String cluster, int online, int maximum, int protocol) {
    }

    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    private final Map<Realm, ServerSocket> servers = new LinkedHashMap<>();
    private final HttpServer directory;

    public RealmNetwork(List<Realm> realms) throws IOException {
        for (Realm realm : realms) {
            ServerSocket server = new ServerSocket(0, 50, loopback);
            servers.put(realm, server);
            Thread thread = new Thread(() -> answerPings(realm, server), "realm " + realm.region());
            thread.setDaemon(true);
            thread.start();
        }
        directory = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        directory.createContext("/configs", this::listRealms);
        directory.start();
    }

    /** The directory's URL, for the soulrend.directory setting. */
    public String directory() {
        return "http://" + loopback.getHostAddress() + ":" + directory.getAddress().getPort() + "/configs";
    }

    /** The server address that the directory lists for the realm. */
    public String address(Realm realm) {
        return loopback.getHostAddress() + ":" + servers.get(realm).getLocalPort();
    }

    /** The realm's server stops answering; the directory still lists it. */
    public void stop(Realm realm) throws IOException {
        servers.get(realm).close();
    }

    public void stopDirectory() {
        directory.stop(0);
    }

    @Override
    public void close() throws IOException {
        stopDirectory();
        for (ServerSocket server : servers.values()) {
            server.close();
        }
    }

    private void listRealms(HttpExchange exchange) throws IOException {
        JsonArray data = new JsonArray();
        servers.keySet().forEach(realm -> {
            JsonObject entry = new JsonObject();
            entry.addProperty("server_address", address(realm));
            entry.addProperty("region_name", realm.region());
            entry.addProperty("cluster_name", realm.cluster());
            data.add(entry);
        });
        JsonObject document = new JsonObject();
        document.add("data", data);
        byte[] body = document.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(body);
        }
    }

    /** Reads the handshake and the status request, then answers with one status packet. */
    private static void answerPings(Realm realm, ServerSocket server) {
        while (!server.isClosed()) {
            try (Socket client = server.accept()) {
                client.setSoTimeout(2_000);
                DataInputStream input = new DataInputStream(client.getInputStream());
                // Both packets are read only by length and thrown away, so any packet ID or next
                // state gets a status reply here, unlike a Minecraft server, which acts on the
                // handshake's next state and expects packet ID 0 for the status request.
                input.readFully(new byte[readVarInt(input)]);
                input.readFully(new byte[readVarInt(input)]);
                JsonObject players = new JsonObject();
                players.addProperty("online", realm.online());
                players.addProperty("max", realm.maximum());
                JsonObject version = new JsonObject();
                version.addProperty("protocol", realm.protocol());
                JsonObject status = new JsonObject();
                status.add("players", players);
                status.add("version", version);
                byte[] json = status.toString().getBytes(StandardCharsets.UTF_8);
                ByteArrayOutputStream packet = new ByteArrayOutputStream();
                writeVarInt(packet, 0);
                writeVarInt(packet, json.length);
                packet.write(json);
                ByteArrayOutputStream framed = new ByteArrayOutputStream();
                writeVarInt(framed, packet.size());
                packet.writeTo(framed);
                // The socket closes right after this, so a client's follow-up ping gets no pong,
                // unlike a Minecraft server, which echoes it back. The status JSON also carries no
                // description and no version name.
                client.getOutputStream().write(framed.toByteArray());
            } catch (IOException e) {
                // A closed server ends the loop; a client that breaks off is dropped.
            }
        }
    }

    private static int readVarInt(DataInputStream input) throws IOException {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            int part = input.readUnsignedByte();
            value |= (part & 0x7f) << shift;
            if ((part & 0x80) == 0) {
                return value;
            }
        }
        throw new IOException("VarInt too long");
    }

    private static void writeVarInt(ByteArrayOutputStream output, int value) {
        while ((value & ~0x7f) != 0) {
            output.write(value & 0x7f | 0x80);
            value >>>= 7;
        }
        output.write(value);
    }
}
