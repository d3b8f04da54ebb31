// Stand-in for the Minecraft/Forge API (not part of StageBox): DataFixerUpper map codec (a type token here; no serialization).
package com.mojang.serialization;

import java.util.function.Supplier;

public abstract class MapCodec<A> {
    protected MapCodec() {
    }

    /** A codec that always produces the given value. */
    public static <A> MapCodec<A> unit(A value) {
        return unit(() -> value);
    }

    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public String toString() {
                return "UnitMapCodec[" + value + "]";
            }
        };
    }
}
