// Stand-in for Minecraft's ConnectScreen: shows the connecting screen and joins the server, which
// becomes the current server; the network side of joining is the host's.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

public class ConnectScreen extends Screen {
    private final Screen parent;
    private final ServerAddress address;

    private ConnectScreen(Screen parent, ServerAddress address) {
        super(Component.m_237113_("Connecting to the server..."));
        this.parent = parent;
        this.address = address;
    }

    public static void m_278792_(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data,
                                 boolean quickPlay) {
        minecraft.m_91152_(new ConnectScreen(parent, address));
        minecraft.setCurrentServer(data);
    }

    public ServerAddress address() {
        return address;
    }

    /** Where the player lands when the join fails or is cancelled. */
    public Screen parent() {
        return parent;
    }
}
