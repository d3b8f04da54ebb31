package com.example.stagebox;

import net.minecraftforge.common.ForgeConfigSpec;

// COMMON config of the mod. The mod reads no option from it, so the spec holds none.
public final class Config {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    static final ForgeConfigSpec SPEC = BUILDER.build();

    private Config() {
    }
}
