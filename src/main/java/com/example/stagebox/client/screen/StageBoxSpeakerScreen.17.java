package com.example.stagebox.client.screen;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class StageBoxSpeakerScreen extends AbstractContainerScreen<StageBoxSpeakerMenu> {
    private int pixelSpeedPercent = 50;
    private int pixelBrightnessPercent = 100;
    private int pixelTailLength = 6;
    private boolean pixelEditorDirty;
    private int trackingSpotlightRange = 64;
    private int trackingSpotlightRotationSpeed = 100;
    private int trackingSpotlightBrightness = 100;
    private int trackingSpotlightBeamSize = 55;
    private int trackingSpotlightBeamRange = 128;
    private int trackingSpotlightPan;
    private int trackingSpotlightTilt = 45;
    private boolean trackingSpotlightEditorDirty;
    private int smokeMachineDensity = 100;
    private int smokeMachineOutputSpeed = 100;
    private int smokeMachineSpread = 75;
    private int smokeMachineRise = 60;
    private int smokeMachineLifetime = 120;
    private int smokeMachineFrequency = 100;
    private boolean smokeMachineEditorDirty;
    private int sparkFountainHeight = 7;
    private int sparkFountainWidth = 100;
    private int sparkFountainIntensity = 100;
    private int sparkFountainDensity = 100;
    private int sparkFountainDuration = 30;
    private int sparkFountainFrequency = 100;
    private int sparkFountainSparkle = 100;
    private boolean sparkFountainEditorDirty;

    private enum PixelSliderKind {
        SPEED,
        BRIGHTNESS,
        TAIL_LENGTH
    }
    private enum TrackingSpotlightSliderKind {
        TRACKING_RANGE,
        ROTATION_SPEED,
        BRIGHTNESS,
        BEAM_SIZE,
        BEAM_RANGE,
        PAN,
        TILT
    }
    private enum SmokeMachineSliderKind {
        DENSITY,
        OUTPUT_SPEED,
        SPREAD,
        RISE,
        LIFETIME,
        FREQUENCY
    }
    private enum SparkFountainSliderKind {
        HEIGHT,
        WIDTH,
        INTENSITY,
        DENSITY,
        DURATION,
        FREQUENCY,
        SPARKLE
    }
    private class PixelLightSlider extends AbstractSliderButton {
        private final PixelSliderKind kind;

        PixelLightSlider(int xx, int yy, int ww, int hh, PixelSliderKind kind) {
            super(xx, yy, ww, hh, Component.empty(), 0.0);
            this.kind = kind;
            this.syncValue();
        }

        void syncValue() {
            // Speed uses a square-root curve so low speeds get more slider travel.
            this.value = switch (this.kind) {
                case SPEED -> Math.sqrt(Mth.clamp((StageBoxSpeakerScreen.this.pixelSpeedPercent - 1) / 999.0, 0.0, 1.0));
                case BRIGHTNESS -> StageBoxSpeakerScreen.this.pixelBrightnessPercent / 100.0;
                case TAIL_LENGTH -> (StageBoxSpeakerScreen.this.pixelTailLength - 1) / 199.0;
            };
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            switch (this.kind) {
                case SPEED -> this.setMessage(Component.translatable("gui.stagebox.pixel_speed", StageBoxSpeakerScreen.this.pixelSpeedPercent));
                case BRIGHTNESS -> this.setMessage(Component.translatable("gui.stagebox.pixel_brightness", StageBoxSpeakerScreen.this.pixelBrightnessPercent));
                case TAIL_LENGTH -> this.setMessage(Component.translatable("gui.stagebox.pixel_tail_length", StageBoxSpeakerScreen.this.pixelTailLength));
            }
        }

        @Override
        protected void applyValue() {
            switch (this.kind) {
                case SPEED -> StageBoxSpeakerScreen.this.pixelSpeedPercent = Mth.clamp(
                        1 + (int)Math.round(this.value * this.value * 999.0),
                        1,
                        1000
                );
                case BRIGHTNESS -> StageBoxSpeakerScreen.this.pixelBrightnessPercent = Mth.clamp(
                        (int)Math.round(this.value * 100.0),
                        0,
                        100
                );
                case TAIL_LENGTH -> StageBoxSpeakerScreen.this.pixelTailLength = Mth.clamp(
                        1 + (int)Math.round(this.value * 199.0),
                        1,
                        200
                );
            }
            StageBoxSpeakerScreen.this.pixelEditorDirty = true;
            this.updateMessage();
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            int accent = switch (this.kind) {
                case SPEED -> 0xFF32F6FF;
                case BRIGHTNESS -> 0xFF62FF9A;
                case TAIL_LENGTH -> 0xFFFF4FA3;
            };
            renderStageBoxSlider(guiGraphics, this, this.value, accent);
        }
    }
    private class TrackingSpotlightSlider extends AbstractSliderButton {
        private final TrackingSpotlightSliderKind kind;

        TrackingSpotlightSlider(int xx, int yy, int ww, int hh, TrackingSpotlightSliderKind kind) {
            super(xx, yy, ww, hh, Component.empty(), 0.0);
            this.kind = kind;
            this.syncValue();
        }

        void syncValue() {
            this.value = switch (this.kind) {
                case TRACKING_RANGE -> normalized(StageBoxSpeakerScreen.this.trackingSpotlightRange, 8, 256);
                case ROTATION_SPEED -> normalized(StageBoxSpeakerScreen.this.trackingSpotlightRotationSpeed, 10, 300);
                case BRIGHTNESS -> normalized(StageBoxSpeakerScreen.this.trackingSpotlightBrightness, 0, 200);
                case BEAM_SIZE -> normalized(StageBoxSpeakerScreen.this.trackingSpotlightBeamSize, 10, 200);
                case BEAM_RANGE -> normalized(StageBoxSpeakerScreen.this.trackingSpotlightBeamRange, 8, 256);
                case PAN -> normalized(StageBoxSpeakerScreen.this.trackingSpotlightPan, -180, 180);
                case TILT -> normalized(StageBoxSpeakerScreen.this.trackingSpotlightTilt, -15, 90);
            };
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            switch (this.kind) {
                case TRACKING_RANGE -> this.setMessage(Component.translatable("gui.stagebox.tracking_spotlight_tracking_range_short", StageBoxSpeakerScreen.this.trackingSpotlightRange));
                case ROTATION_SPEED -> this.setMessage(Component.translatable("gui.stagebox.tracking_spotlight_rotation_speed_short", StageBoxSpeakerScreen.this.trackingSpotlightRotationSpeed));
                case BRIGHTNESS -> this.setMessage(Component.translatable("gui.stagebox.tracking_spotlight_brightness_short", StageBoxSpeakerScreen.this.trackingSpotlightBrightness));
                case BEAM_SIZE -> this.setMessage(Component.translatable("gui.stagebox.tracking_spotlight_beam_size_short", StageBoxSpeakerScreen.this.trackingSpotlightBeamSize));
                case BEAM_RANGE -> this.setMessage(Component.translatable("gui.stagebox.tracking_spotlight_beam_range", StageBoxSpeakerScreen.this.trackingSpotlightBeamRange));
                case PAN -> this.setMessage(Component.translatable("gui.stagebox.tracking_spotlight_pan", StageBoxSpeakerScreen.this.trackingSpotlightPan));
                case TILT -> this.setMessage(Component.translatable("gui.stagebox.tracking_spotlight_tilt", StageBoxSpeakerScreen.this.trackingSpotlightTilt));
            }
        }

        @Override
        protected void applyValue() {
            switch (this.kind) {
                case TRACKING_RANGE -> StageBoxSpeakerScreen.this.trackingSpotlightRange = denormalized(this.value, 8, 256);
                case ROTATION_SPEED -> StageBoxSpeakerScreen.this.trackingSpotlightRotationSpeed = denormalized(this.value, 10, 300);
                case BRIGHTNESS -> StageBoxSpeakerScreen.this.trackingSpotlightBrightness = denormalized(this.value, 0, 200);
                case BEAM_SIZE -> StageBoxSpeakerScreen.this.trackingSpotlightBeamSize = denormalized(this.value, 10, 200);
                case BEAM_RANGE -> StageBoxSpeakerScreen.this.trackingSpotlightBeamRange = denormalized(this.value, 8, 256);
                case PAN -> StageBoxSpeakerScreen.this.trackingSpotlightPan = denormalized(this.value, -180, 180);
                case TILT -> StageBoxSpeakerScreen.this.trackingSpotlightTilt = denormalized(this.value, -15, 90);
            }
            StageBoxSpeakerScreen.this.trackingSpotlightEditorDirty = true;
            this.updateMessage();
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            int accent = switch (this.kind) {
                case TRACKING_RANGE, BEAM_RANGE -> 0xFF32F6FF;
                case ROTATION_SPEED, PAN, TILT -> 0xFFFF4FA3;
                case BRIGHTNESS, BEAM_SIZE -> 0xFF62FF9A;
            };
            renderStageBoxSlider(guiGraphics, this, this.value, accent, true);
        }

        private static double normalized(int value, int min, int max) {
            return Mth.clamp((double)(value - min) / (double)(max - min), 0.0, 1.0);
        }

        private static int denormalized(double value, int min, int max) {
            return Mth.clamp(
                    min + (int)Math.round(Mth.clamp(value, 0.0, 1.0) * (max - min)),
                    min,
                    max
            );
        }
    }
    private class SmokeMachineSlider extends AbstractSliderButton {
        private final SmokeMachineSliderKind kind;

        SmokeMachineSlider(int xx, int yy, int ww, int hh, SmokeMachineSliderKind kind) {
            super(xx, yy, ww, hh, Component.empty(), 0.0);
            this.kind = kind;
            this.syncValue();
        }

        void syncValue() {
            this.value = switch (this.kind) {
                case DENSITY -> normalized(StageBoxSpeakerScreen.this.smokeMachineDensity, 10, 200);
                case OUTPUT_SPEED -> normalized(StageBoxSpeakerScreen.this.smokeMachineOutputSpeed, 10, 200);
                case SPREAD -> normalized(StageBoxSpeakerScreen.this.smokeMachineSpread, 0, 200);
                case RISE -> normalized(StageBoxSpeakerScreen.this.smokeMachineRise, 0, 200);
                case LIFETIME -> normalized(StageBoxSpeakerScreen.this.smokeMachineLifetime, 40, 300);
                case FREQUENCY -> normalized(StageBoxSpeakerScreen.this.smokeMachineFrequency, 10, 200);
            };
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            switch (this.kind) {
                case DENSITY -> this.setMessage(Component.translatable("gui.stagebox.smoke_density", StageBoxSpeakerScreen.this.smokeMachineDensity));
                case OUTPUT_SPEED -> this.setMessage(Component.translatable("gui.stagebox.smoke_output_speed", StageBoxSpeakerScreen.this.smokeMachineOutputSpeed));
                case SPREAD -> this.setMessage(Component.translatable("gui.stagebox.smoke_spread", StageBoxSpeakerScreen.this.smokeMachineSpread));
                case RISE -> this.setMessage(Component.translatable("gui.stagebox.smoke_rise", StageBoxSpeakerScreen.this.smokeMachineRise));
                case LIFETIME -> this.setMessage(
                        Component.translatable(
                                "gui.stagebox.smoke_lifetime",
                                String.format(Locale.ROOT, "%.1f", StageBoxSpeakerScreen.this.smokeMachineLifetime / 20.0)
                        )
                );
                case FREQUENCY -> this.setMessage(Component.translatable("gui.stagebox.smoke_frequency", StageBoxSpeakerScreen.this.smokeMachineFrequency));
            }
        }

        @Override
        protected void applyValue() {
            switch (this.kind) {
                case DENSITY -> StageBoxSpeakerScreen.this.smokeMachineDensity = denormalized(this.value, 10, 200);
                case OUTPUT_SPEED -> StageBoxSpeakerScreen.this.smokeMachineOutputSpeed = denormalized(this.value, 10, 200);
                case SPREAD -> StageBoxSpeakerScreen.this.smokeMachineSpread = denormalized(this.value, 0, 200);
                case RISE -> StageBoxSpeakerScreen.this.smokeMachineRise = denormalized(this.value, 0, 200);
                case LIFETIME -> StageBoxSpeakerScreen.this.smokeMachineLifetime = denormalized(this.value, 40, 300);
                case FREQUENCY -> StageBoxSpeakerScreen.this.smokeMachineFrequency = denormalized(this.value, 10, 200);
            }
            StageBoxSpeakerScreen.this.smokeMachineEditorDirty = true;
            this.updateMessage();
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            int accent = switch (this.kind) {
                case DENSITY, LIFETIME -> 0xFF32F6FF;
                case OUTPUT_SPEED, FREQUENCY -> 0xFFFF4FA3;
                case SPREAD, RISE -> 0xFF62FF9A;
            };
            renderStageBoxSlider(guiGraphics, this, this.value, accent, true);
        }

        private static double normalized(int value, int min, int max) {
            return Mth.clamp((double)(value - min) / (double)(max - min), 0.0, 1.0);
        }

        private static int denormalized(double value, int min, int max) {
            return Mth.clamp(
                    min + (int)Math.round(Mth.clamp(value, 0.0, 1.0) * (max - min)),
                    min,
                    max
            );
        }
    }
    private class SparkFountainSlider extends AbstractSliderButton {
        private final SparkFountainSliderKind kind;

        SparkFountainSlider(int xx, int yy, int ww, int hh, SparkFountainSliderKind kind) {
            super(xx, yy, ww, hh, Component.empty(), 0.0);
            this.kind = kind;
            this.syncValue();
        }

        void syncValue() {
            this.value = switch (this.kind) {
                case HEIGHT -> normalized(StageBoxSpeakerScreen.this.sparkFountainHeight, 2, 20);
                case WIDTH -> normalized(StageBoxSpeakerScreen.this.sparkFountainWidth, 25, 200);
                case INTENSITY -> normalized(StageBoxSpeakerScreen.this.sparkFountainIntensity, 10, 200);
                case DENSITY -> densityNormalized(StageBoxSpeakerScreen.this.sparkFountainDensity);
                case DURATION -> normalized(StageBoxSpeakerScreen.this.sparkFountainDuration, 5, 100);
                case FREQUENCY -> normalized(StageBoxSpeakerScreen.this.sparkFountainFrequency, 10, 200);
                case SPARKLE -> normalized(StageBoxSpeakerScreen.this.sparkFountainSparkle, 0, 200);
            };
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            switch (this.kind) {
                case HEIGHT -> this.setMessage(Component.translatable("gui.stagebox.spark_height", StageBoxSpeakerScreen.this.sparkFountainHeight));
                case WIDTH -> this.setMessage(Component.translatable("gui.stagebox.spark_width", StageBoxSpeakerScreen.this.sparkFountainWidth));
                case INTENSITY -> this.setMessage(Component.translatable("gui.stagebox.spark_intensity", StageBoxSpeakerScreen.this.sparkFountainIntensity));
                case DENSITY -> this.setMessage(Component.translatable("gui.stagebox.spark_density", StageBoxSpeakerScreen.this.sparkFountainDensity));
                case DURATION -> this.setMessage(
                        Component.translatable(
                                "gui.stagebox.spark_duration",
                                String.format(Locale.ROOT, "%.2f", StageBoxSpeakerScreen.this.sparkFountainDuration / 20.0)
                        )
                );
                case FREQUENCY -> this.setMessage(Component.translatable("gui.stagebox.spark_frequency", StageBoxSpeakerScreen.this.sparkFountainFrequency));
                case SPARKLE -> this.setMessage(Component.translatable("gui.stagebox.spark_sparkle", StageBoxSpeakerScreen.this.sparkFountainSparkle));
            }
        }

        @Override
        protected void applyValue() {
            switch (this.kind) {
                case HEIGHT -> StageBoxSpeakerScreen.this.sparkFountainHeight = denormalized(this.value, 2, 20);
                case WIDTH -> StageBoxSpeakerScreen.this.sparkFountainWidth = denormalized(this.value, 25, 200);
                case INTENSITY -> StageBoxSpeakerScreen.this.sparkFountainIntensity = denormalized(this.value, 10, 200);
                case DENSITY -> StageBoxSpeakerScreen.this.sparkFountainDensity = densityDenormalized(this.value);
                case DURATION -> StageBoxSpeakerScreen.this.sparkFountainDuration = denormalized(this.value, 5, 100);
                case FREQUENCY -> StageBoxSpeakerScreen.this.sparkFountainFrequency = denormalized(this.value, 10, 200);
                case SPARKLE -> StageBoxSpeakerScreen.this.sparkFountainSparkle = denormalized(this.value, 0, 200);
            }
            StageBoxSpeakerScreen.this.sparkFountainEditorDirty = true;
            this.updateMessage();
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            int accent = switch (this.kind) {
                case HEIGHT, DENSITY -> 0xFF32F6FF;
                case WIDTH, DURATION -> 0xFF62FF9A;
                case INTENSITY -> 0xFFFFA64D;
                case FREQUENCY, SPARKLE -> 0xFFFF4FA3;
            };
            renderStageBoxSlider(guiGraphics, this, this.value, accent, true);
        }

        private static double normalized(int value, int min, int max) {
            return Mth.clamp((double)(value - min) / (double)(max - min), 0.0, 1.0);
        }

        private static int denormalized(double value, int min, int max) {
            return Mth.clamp(
                    min + (int)Math.round(Mth.clamp(value, 0.0, 1.0) * (max - min)),
                    min,
                    max
            );
        }

        // The lower half of the slider covers 10..200, the upper half 200..1000.
        private static double densityNormalized(int density) {
            int clamped = Mth.clamp(density, 10, 1000);
            if (clamped <= 200) {
                return 0.5 * (clamped - 10) / 190.0;
            }

            return 0.5 + 0.5 * (clamped - 200.0) / 800.0;
        }

        private static int densityDenormalized(double sliderValue) {
            double clamped = Mth.clamp(sliderValue, 0.0, 1.0);
            if (clamped <= 0.5) {
                return Mth.clamp((int)Math.round(Mth.lerp(clamped * 2.0, 10.0, 200.0)), 10, 200);
            }

            return Mth.clamp((int)Math.round(Mth.lerp((clamped - 0.5) * 2.0, 200.0, 1000.0)), 200, 1000);
        }
    }
}
