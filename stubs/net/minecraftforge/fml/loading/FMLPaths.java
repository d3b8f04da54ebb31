// Stand-in for the Minecraft/Forge API (not part of StageBox): well-known game paths (the host sets the game directory).
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    private static Path gameDir = Path.of("run").toAbsolutePath().normalize();

    /** Host use: sets the game directory every path resolves against. */
    public static void loadAbsolutePaths(Path gameDirectory) {
        gameDir = gameDirectory.toAbsolutePath().normalize();
    }

    public Path get() {
        return gameDir;
    }
}
