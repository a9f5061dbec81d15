// Stand-in for Forge's FMLEnvironment: the physical side, which the host sets before mods load.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Mutable here; Forge's is final.
     */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
