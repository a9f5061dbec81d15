// Stand-in for Minecraft's ConnectScreen: shows the connecting screen and joins the server, which
// becomes the current server; the network side of joining is the host's.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

public class ConnectScreen extends Screen {
    private ConnectScreen() {
        super(Component.m_237113_("Connecting to the server..."));
    }

    public static void m_278792_(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data,
                                 boolean quickPlay) {
        minecraft.m_91152_(new ConnectScreen());
        minecraft.setCurrentServer(data);
    }
}
