// Stand-in for Minecraft's ServerNameResolver: resolves the host name with the JDK.
package net.minecraft.client.multiplayer.resolver;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Optional;

public final class ServerNameResolver {
    public static final ServerNameResolver f_171881_ = new ServerNameResolver();

    private ServerNameResolver() {
    }

    /** Empty when the host does not resolve. */
    public Optional<ResolvedServerAddress> m_171890_(ServerAddress address) {
        try {
            InetSocketAddress resolved = new InetSocketAddress(
                    InetAddress.getByName(address.m_171863_()), address.m_171866_());
            return Optional.of(() -> resolved);
        } catch (UnknownHostException e) {
            return Optional.empty();
        }
    }
}
