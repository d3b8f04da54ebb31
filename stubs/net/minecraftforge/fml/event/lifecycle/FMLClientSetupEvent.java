// Stand-in for the Minecraft/Forge API (not part of StageBox): mod-bus client setup event.
package net.minecraftforge.fml.event.lifecycle;

public class FMLClientSetupEvent extends ParallelDispatchEvent {
}
