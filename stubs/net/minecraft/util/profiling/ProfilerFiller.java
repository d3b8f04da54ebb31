// Stand-in for the Minecraft/Forge API (not part of StageBox): the profiler handed to reload listeners (does nothing).
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller INACTIVE = new ProfilerFiller() {
    };
}
