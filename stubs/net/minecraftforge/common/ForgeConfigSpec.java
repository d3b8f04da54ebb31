// Stand-in for the Minecraft/Forge API (not part of StageBox): a config spec built with ForgeConfigSpec.Builder.
package net.minecraftforge.common;

import net.minecraftforge.fml.config.IConfigSpec;

public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private ForgeConfigSpec() {
    }

    public static class Builder {
        /**
         * Always builds an empty spec; Forge's builder keeps the values defined through it.
         */
        public ForgeConfigSpec build() {
            return new ForgeConfigSpec();
        }
    }
}
