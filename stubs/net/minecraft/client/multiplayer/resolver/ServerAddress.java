// Stand-in for Minecraft's ServerAddress: "host[:port]", with 25565 as the default port.
package net.minecraft.client.multiplayer.resolver;

public final class ServerAddress {
    private final String host;
    private final int port;

    private ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static ServerAddress m_171864_(String address) {
        // A port that is not a number throws here, where the game's parser returns an invalid
        // address; it also reads bracketed IPv6 hosts.
        int colon = address.lastIndexOf(':');
        return colon < 0 ? new ServerAddress(address, 25565)
                : new ServerAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
    }

    public String m_171863_() {
        return host;
    }

    public int m_171866_() {
        return port;
    }
}
