// Stand-in for the Minecraft/Forge API (not part of StageBox): mod-bus common setup event.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
