// Stand-in for the Minecraft/Forge API (not part of StageBox): DataFixerUpper map codec (a type token here; no serialization).
package com.mojang.serialization;

public abstract class MapCodec<A> {
    protected MapCodec() {
    }
}
