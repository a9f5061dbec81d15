// Stand-in for Minecraft's User: the signed-in player, known here by a profile id.
package net.minecraft.client;

import java.util.UUID;

public final class User {
    private final UUID profile;

    public User(UUID profile) {
        this.profile = profile;
    }

    public UUID m_240411_() {
        return profile;
    }
}
