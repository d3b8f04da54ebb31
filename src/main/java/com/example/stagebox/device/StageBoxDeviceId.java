/*
 * Identifies a controllable device by kind and block position, and defines one bit flag per
 * control capability. Each Kind combines those flags into a fixed mask, which
 * StageBoxDeviceControl tests before applying a command.
 */
package com.example.stagebox.device;

import net.minecraft.core.BlockPos;

public record StageBoxDeviceId(Kind kind, BlockPos pos) {
    /**
     * Each flag is a single distinct bit, so a mask can hold any combination of them.
     */
    public static final int POWER = 1 << 0;
    public static final int SYNC = 1 << 1;
    public static final int COLOR = 1 << 2;
    public static final int BRIGHTNESS = 1 << 3;
    public static final int SPEED = 1 << 4;
    public static final int BEAM_SIZE = 1 << 5;
    public static final int BEAM_RANGE = 1 << 6;
    public static final int EFFECT = 1 << 7;
    public static final int SPREAD = 1 << 8;
    public static final int YAW = 1 << 9;
    public static final int PITCH = 1 << 10;

    /**
     * Stores an immutable position so a mutable BlockPos cannot change after the id is used as a
     * map or set key.
     */
    public StageBoxDeviceId {
        pos = pos.immutable();
    }

    public enum Kind {
        LASER("Laser", POWER | SYNC | COLOR | BRIGHTNESS | SPEED | BEAM_SIZE | BEAM_RANGE | EFFECT),
        DISCO("Disco", POWER | SYNC | COLOR | BRIGHTNESS | SPEED | BEAM_SIZE | BEAM_RANGE | EFFECT | SPREAD),
        LED_SCREEN("LED Screen", POWER | SYNC | COLOR | BRIGHTNESS | SPEED),
        PIXEL_LIGHT("Pixel Light", POWER | SYNC | COLOR | BRIGHTNESS | SPEED),
        SPOTLIGHT("Tracking Spotlight", POWER | SYNC | COLOR | BRIGHTNESS | SPEED),
        SMOKE("Smoke Machine", POWER | SYNC | SPEED),
        SPARK("Spark Fountain", POWER | SYNC),
        FLOODLIGHT("Stage Floodlight", POWER | SYNC | YAW | PITCH);

        private final String label;
        private final int capabilities;

        Kind(String label, int capabilities) {
            this.label = label;
            this.capabilities = capabilities;
        }

        public String label() {
            return label;
        }

        /**
         * True if any bit of the argument is in the mask. For example, FLOODLIGHT with YAW (512)
         * is true, and with COLOR (4) is false.
         */
        public boolean supports(int capability) {
            return (capabilities & capability) != 0;
        }

        public int capabilities() {
            return capabilities;
        }
    }
}
