// Stand-in for Forge's FMLPaths: folders under the game folder, which the host sets before mods
// load.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private static Path gameDir = Path.of(".");
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void setGameDir(Path folder) {
        gameDir = folder;
    }

    public Path get() {
        return gameDir.resolve(relative);
    }
}
