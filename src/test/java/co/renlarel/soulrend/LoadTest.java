/*
 * Checks that constructing the mod registers its screen listeners only when FMLEnvironment.dist is
 * the client. As a dedicated server, the normal multiplayer screen stays. A second construction as
 * the client makes the selector replace it.
 */
package co.renlarel.soulrend;

import static co.renlarel.soulrend.Game.MINECRAFT;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.junit.jupiter.api.Test;

class LoadTest {
    @Test
    void registersItsListenersOnThePhysicalClientOnly() throws Exception {
        Game.serve(Game.realm("EU", "SOULDREND", 1, 763));
        // With the dist set to the server, constructing the mod must leave the multiplayer screen
        // untouched.
        FMLEnvironment.dist = Dist.DEDICATED_SERVER;
        new SoulrendCompanion();
        Game.openMultiplayer();
        assertInstanceOf(JoinMultiplayerScreen.class, MINECRAFT.f_91080_);

        FMLEnvironment.dist = Dist.CLIENT;
        new SoulrendCompanion();
        Game.openMultiplayer();
        assertInstanceOf(RealmScreen.class, MINECRAFT.f_91080_);
    }
}
