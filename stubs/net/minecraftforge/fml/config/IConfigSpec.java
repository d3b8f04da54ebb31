// Stand-in for the Minecraft/Forge API (not part of StageBox): a config specification handed to registerConfig.
package net.minecraftforge.fml.config;

public interface IConfigSpec<T extends IConfigSpec<T>> {
}
