// Stand-in for Minecraft's ResolvedServerAddress: a server address whose host has been resolved.
package net.minecraft.client.multiplayer.resolver;

import java.net.InetSocketAddress;

public interface ResolvedServerAddress {
    InetSocketAddress m_142641_();
}
