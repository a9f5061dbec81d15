// Stand-in for Minecraft's JoinMultiplayerScreen: the normal multiplayer server list.
package net.minecraft.client.gui.screens.multiplayer;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class JoinMultiplayerScreen extends Screen {
    public JoinMultiplayerScreen(Screen parent) {
        super(Component.m_237113_("Play Multiplayer"));
    }
}
