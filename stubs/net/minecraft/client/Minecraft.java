// Stand-in for Minecraft's client: the open screen, the world and server the player is in, and the
// client thread's task queue, which the host's client tick runs.
package net.minecraft.client;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public final class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public final Font f_91062_ = new Font();
    public ClientLevel f_91073_;
    public Screen f_91080_;
    /** The size of the window in GUI pixels. */
    public int width = 640;
    public int height = 360;
    /**
     * Every run gets the same profile id, made from the name Player.
     */
    private final User user = new User(UUID.nameUUIDFromBytes("Player".getBytes()));
    /** True while the player is in a singleplayer world. */
    public boolean singleplayer;
    private final TextureManager textures = new TextureManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ServerData currentServer;

    private Minecraft() {
    }

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public ServerData m_91089_() {
        return currentServer;
    }

    public void setCurrentServer(ServerData server) {
        currentServer = server;
    }

    public boolean m_91090_() {
        return singleplayer;
    }

    public User m_91094_() {
        return user;
    }

    public TextureManager m_91097_() {
        return textures;
    }

    /** Opens a screen: listeners of ScreenEvent.Opening may replace it first. */
    public void m_91152_(Screen screen) {
        ScreenEvent.Opening opening = new ScreenEvent.Opening(f_91080_, screen);
        MinecraftForge.EVENT_BUS.post(opening);
        // A null screen stays null here even with no world, where the game opens the title screen
        // instead.
        f_91080_ = opening.getNewScreen();
        if (f_91080_ != null) {
            f_91080_.init(this, width, height);
        }
    }

    /** Leaves the world and shows the screen. */
    public void m_91320_(Screen screen) {
        f_91073_ = null;
        currentServer = null;
        m_91152_(screen);
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One client tick: the queued tasks, then the tick events around the open screen's tick. */
    public void tick() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) {
            f_91080_.m_86600_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
}
