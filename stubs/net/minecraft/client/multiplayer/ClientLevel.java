// Stand-in for Minecraft's ClientLevel: the world the player is in; the host makes one once a join
// has completed.
package net.minecraft.client.multiplayer;

public class ClientLevel {
    private boolean disconnected;

    /** Closes the connection to the server this world came from. */
    public void m_7462_() {
        disconnected = true;
    }

    public boolean disconnected() {
        return disconnected;
    }
}
