package com.example.stagebox.client.screen;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.light.StageLightType;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.network.SpeakerLedScreenListPacket;
import com.example.stagebox.pixel.PixelLightColor;
import com.example.stagebox.spark.SparkFountainColor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class StageBoxSpeakerScreen extends AbstractContainerScreen<StageBoxSpeakerMenu> {
    // 0x1000000 stands for rainbow, 0x1000001 for cycling through the palette
    private static final int[] STAGE_LIGHT_COLORS = {
        0xFFFFFF,
        0xFF4141,
        0xFF9A32,
        0xFFD966,
        0x62FF9A,
        0x32F6FF,
        0x42D9FF,
        0xB077FF,
        0xFF4FA3,
        0x1000000,
        0x1000001
    };
    private static final int[] LED_TEXT_COLORS = {
        0xFFFFFF,
        0xFF4141,
        0xFFD966,
        0x62FF9A,
        0x42D9FF,
        0xB077FF,
        0x32F6FF,
        0x1000000
    };
    private static final int[] TRACKING_SPOTLIGHT_COLORS = {
        0xFFFFFF,
        0xFF4141,
        0xFF9A32,
        0xFFD966,
        0x62FF9A,
        0x32F6FF,
        0x42D9FF,
        0xB077FF,
        0xFF4FA3
    };

    private final List<AbstractWidget> musicWidgets = new ArrayList<>();
    private final List<AbstractWidget> deviceSidebarWidgets = new ArrayList<>();
    private final List<AbstractWidget> lightWidgets = new ArrayList<>();
    private final List<AbstractWidget> ledWidgets = new ArrayList<>();
    private final List<AbstractWidget> pixelWidgets = new ArrayList<>();
    private final List<AbstractWidget> trackingSpotlightWidgets = new ArrayList<>();
    private final List<AbstractWidget> smokeMachineWidgets = new ArrayList<>();
    private final List<AbstractWidget> sparkFountainWidgets = new ArrayList<>();
    private final List<AbstractWidget> djControllerWidgets = new ArrayList<>();
    private List<SpeakerLedScreenListPacket.LedScreenSnapshot> ledScreens = List.of();
    private int pixelMainColorRgb = 0x32F6FF;
    private int trackingSpotlightColor = 0xFFFFFF;
    private boolean smokeMachineActive;
    private boolean sparkFountainActive;
    private int sparkFountainColor = SparkFountainColor.GOLD.ordinal();

    private static int nextLedTextColor(int currentColor) {
        int normalizedColor = currentColor == 0x1000000
            ? currentColor
            : currentColor & 0x00FFFFFF;
        for (int i = 0; i < LED_TEXT_COLORS.length; i++) {
            if (LED_TEXT_COLORS[i] == normalizedColor) {
                return LED_TEXT_COLORS[(i + 1) % LED_TEXT_COLORS.length];
            }
        }
        return LED_TEXT_COLORS[0];
    }

    private static int nextTrackingSpotlightColor(int currentColor) {
        int normalized = currentColor & 0x00FFFFFF;
        for (int i = 0; i < TRACKING_SPOTLIGHT_COLORS.length; i++) {
            if (TRACKING_SPOTLIGHT_COLORS[i] == normalized) {
                return TRACKING_SPOTLIGHT_COLORS[(i + 1) % TRACKING_SPOTLIGHT_COLORS.length];
            }
        }
        return TRACKING_SPOTLIGHT_COLORS[0];
    }

    private static Component getTrackingSpotlightColorName(int colorRgb) {
        return switch (colorRgb & 0x00FFFFFF) {
            case 0xFFFFFF -> Component.translatable("gui.stagebox.tracking_spotlight_color_white");
            case 0xFF4141 -> Component.translatable("gui.stagebox.tracking_spotlight_color_red");
            case 0xFF9A32 -> Component.translatable("gui.stagebox.tracking_spotlight_color_orange");
            case 0xFFD966 -> Component.translatable("gui.stagebox.tracking_spotlight_color_yellow");
            case 0x62FF9A -> Component.translatable("gui.stagebox.tracking_spotlight_color_green");
            case 0x32F6FF -> Component.translatable("gui.stagebox.tracking_spotlight_color_cyan");
            case 0x42D9FF -> Component.translatable("gui.stagebox.tracking_spotlight_color_blue");
            case 0xB077FF -> Component.translatable("gui.stagebox.tracking_spotlight_color_purple");
            case 0xFF4FA3 -> Component.translatable("gui.stagebox.tracking_spotlight_color_pink");
            default -> Component.literal("#" + String.format(java.util.Locale.ROOT, "%06X", colorRgb & 0x00FFFFFF));
        };
    }

    private static Component getPixelColorName(int colorRgb) {
        int normalized = colorRgb & 0x00FFFFFF;
        for (PixelLightColor color : PixelLightColor.values()) {
            if (color.rgb() == normalized) {
                return Component.translatable(color.translationKey());
            }
        }

        return Component.literal(String.format(java.util.Locale.ROOT, "#%06X", normalized));
    }

    private static Component getLedTextColorName(int colorRgb) {
        if (colorRgb == 0x1000000) {
            return Component.translatable("gui.stagebox.led_color_rainbow");
        }

        return switch (colorRgb & 0x00FFFFFF) {
            case 0xFFFFFF -> Component.translatable("gui.stagebox.led_color_white");
            case 0xFF4141 -> Component.translatable("gui.stagebox.led_color_red");
            case 0xFFD966 -> Component.translatable("gui.stagebox.led_color_yellow");
            case 0x62FF9A -> Component.translatable("gui.stagebox.led_color_green");
            case 0x42D9FF -> Component.translatable("gui.stagebox.led_color_blue");
            case 0xB077FF -> Component.translatable("gui.stagebox.led_color_purple");
            case 0x32F6FF -> Component.translatable("gui.stagebox.led_color_cyan");
            default -> Component.literal("#"
                + String.format(java.util.Locale.ROOT, "%06X", colorRgb & 0x00FFFFFF));
        };
    }

    private static Component getLedModeName(int mode) {
        return Component.translatable(switch (StageLedScreenBlockEntity.clampMode(mode)) {
            case 1 -> "gui.stagebox.led_mode_left_to_right";
            case 2 -> "gui.stagebox.led_mode_still";
            case 3 -> "gui.stagebox.led_mode_blink";
            case 4 -> "gui.stagebox.led_mode_bounce";
            case 5 -> "gui.stagebox.led_mode_rainbow";
            case 6 -> "gui.stagebox.led_mode_up";
            case 7 -> "gui.stagebox.led_mode_down";
            case 8 -> "gui.stagebox.led_mode_vertical_bounce";
            case 9 -> "gui.stagebox.led_mode_diagonal_bounce";
            case 10 -> "gui.stagebox.led_mode_typewriter";
            case 11 -> "gui.stagebox.led_mode_wave";
            default -> "gui.stagebox.led_mode_right_to_left";
        });
    }

    private static int nextEffectMode(int currentMode) {
        return (Mth.clamp(currentMode, 0, 2) + 1) % 3;
    }

    private static Component getStageLightColorName(int colorRgb) {
        if (colorRgb == 0x1000000) {
            return Component.translatable("gui.stagebox.light_color_rainbow");
        }

        if (colorRgb == 0x1000001) {
            return Component.translatable("gui.stagebox.light_color_cycle");
        }

        return switch (colorRgb & 0x00FFFFFF) {
            case 0x32F6FF -> Component.translatable("gui.stagebox.light_color_cyan");
            case 0x42D9FF -> Component.translatable("gui.stagebox.light_color_blue");
            case 0x62FF9A -> Component.translatable("gui.stagebox.light_color_green");
            case 0xB077FF -> Component.translatable("gui.stagebox.light_color_purple");
            case 0xFF4141 -> Component.translatable("gui.stagebox.light_color_red");
            case 0xFF4FA3 -> Component.translatable("gui.stagebox.light_color_pink");
            case 0xFF9A32 -> Component.translatable("gui.stagebox.light_color_orange");
            case 0xFFD966 -> Component.translatable("gui.stagebox.light_color_yellow");
            case 0xFFFFFF -> Component.translatable("gui.stagebox.light_color_white");
            default -> Component.literal("#"
                + String.format(Locale.ROOT, "%06X", colorRgb & 0x00FFFFFF));
        };
    }

    private static Component getStageLightEffectName(StageLightType lightType, int effectMode) {
        int clampedMode = Mth.clamp(effectMode, 0, 2);
        if (lightType == StageLightType.DISCO_BALL) {
            return switch (clampedMode) {
                case 1 -> Component.translatable("gui.stagebox.light_effect_sparkle");
                case 2 -> Component.translatable("gui.stagebox.light_effect_orbit");
                default -> Component.translatable("gui.stagebox.light_effect_spin");
            };
        }

        return switch (clampedMode) {
            case 1 -> Component.translatable("gui.stagebox.light_effect_pulse");
            case 2 -> Component.translatable("gui.stagebox.light_effect_fan");
            default -> Component.translatable("gui.stagebox.light_effect_sweep");
        };
    }

    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    // Beam range of 32..256 blocks maps linearly onto slider values 0..1
    private static double beamRangeToSliderValue(int beamRangeBlocks) {
        int clampedRange = Mth.clamp(beamRangeBlocks, 32, 256);
        return (clampedRange - 32) / 224.0;
    }

    private static int sliderValueToBeamRange(double value) {
        int range = 32 + (int) Math.round(Mth.clamp(value, 0.0, 1.0) * 224.0);
        return Mth.clamp(range, 32, 256);
    }

    private <T extends AbstractWidget> T addMusicWidget(T widget) {
        T added = addRenderableWidget(widget);
        musicWidgets.add(added);
        return added;
    }

    private <T extends AbstractWidget> T addDeviceSidebarWidget(T widget) {
        T added = addRenderableWidget(widget);
        deviceSidebarWidgets.add(added);
        return added;
    }

    private <T extends AbstractWidget> T addLightWidget(T widget) {
        T added = addRenderableWidget(widget);
        lightWidgets.add(added);
        return added;
    }

    private <T extends AbstractWidget> T addLedWidget(T widget) {
        T added = addRenderableWidget(widget);
        ledWidgets.add(added);
        return added;
    }

    private <T extends AbstractWidget> T addPixelWidget(T widget) {
        T added = addRenderableWidget(widget);
        pixelWidgets.add(added);
        return added;
    }

    private <T extends AbstractWidget> T addTrackingSpotlightWidget(T widget) {
        T added = addRenderableWidget(widget);
        trackingSpotlightWidgets.add(added);
        return added;
    }

    private <T extends AbstractWidget> T addSmokeMachineWidget(T widget) {
        T added = addRenderableWidget(widget);
        smokeMachineWidgets.add(added);
        return added;
    }

    private <T extends AbstractWidget> T addSparkFountainWidget(T widget) {
        T added = addRenderableWidget(widget);
        sparkFountainWidgets.add(added);
        return added;
    }

    private <T extends AbstractWidget> T addDjControllerWidget(T widget) {
        T added = addRenderableWidget(widget);
        djControllerWidgets.add(added);
        return added;
    }

    private Button addMusicStageBoxButton(
        Component message,
        int x,
        int y,
        int width,
        int height,
        Button.OnPress onPress,
        ButtonStyle style
    ) {
        Button button = addStageBoxButton(message, x, y, width, height, onPress, style);
        musicWidgets.add(button);
        return button;
    }

    private Button addDeviceSidebarStageBoxButton(
        Component message,
        int x,
        int y,
        int width,
        int height,
        Button.OnPress onPress,
        ButtonStyle style
    ) {
        Button button = addStageBoxButton(message, x, y, width, height, onPress, style);
        deviceSidebarWidgets.add(button);
        return button;
    }

    private Button addLightStageBoxButton(
        Component message,
        int x,
        int y,
        int width,
        int height,
        Button.OnPress onPress,
        ButtonStyle style
    ) {
        Button button = addStageBoxButton(message, x, y, width, height, onPress, style);
        lightWidgets.add(button);
        return button;
    }

    private Button addLedStageBoxButton(
        Component message,
        int x,
        int y,
        int width,
        int height,
        Button.OnPress onPress,
        ButtonStyle style
    ) {
        Button button = addStageBoxButton(message, x, y, width, height, onPress, style);
        ledWidgets.add(button);
        return button;
    }

    private Button addPixelStageBoxButton(
        Component message,
        int x,
        int y,
        int width,
        int height,
        Button.OnPress onPress,
        ButtonStyle style
    ) {
        Button button = addStageBoxButton(message, x, y, width, height, onPress, style);
        pixelWidgets.add(button);
        return button;
    }

    private Button addTrackingSpotlightStageBoxButton(
        Component message,
        int x,
        int y,
        int width,
        int height,
        Button.OnPress onPress,
        ButtonStyle style
    ) {
        Button button = addStageBoxButton(message, x, y, width, height, onPress, style);
        trackingSpotlightWidgets.add(button);
        return button;
    }

    private Button addSmokeMachineStageBoxButton(
        Component message,
        int x,
        int y,
        int width,
        int height,
        Button.OnPress onPress,
        ButtonStyle style
    ) {
        Button button = addStageBoxButton(message, x, y, width, height, onPress, style);
        smokeMachineWidgets.add(button);
        return button;
    }

    private Button addSparkFountainStageBoxButton(
        Component message,
        int x,
        int y,
        int width,
        int height,
        Button.OnPress onPress,
        ButtonStyle style
    ) {
        Button button = addStageBoxButton(message, x, y, width, height, onPress, style);
        sparkFountainWidgets.add(button);
        return button;
    }

    private Button addDjControllerStageBoxButton(
        Component message,
        int x,
        int y,
        int width,
        int height,
        Button.OnPress onPress,
        ButtonStyle style
    ) {
        Button button = addStageBoxButton(message, x, y, width, height, onPress, style);
        djControllerWidgets.add(button);
        return button;
    }

    private Button addStageBoxButton(
        Component message,
        int x,
        int y,
        int width,
        int height,
        Button.OnPress onPress,
        ButtonStyle style
    ) {
        return addRenderableWidget(new StageBoxButton(x, y, width, height, message, onPress, style));
    }

    private void setButtonSelected(Button button, boolean selected) {
        if (button instanceof StageBoxButton stageBoxButton) {
            stageBoxButton.setSelected(selected);
        }
    }

    private float getVisualTime(float partialTick) {
        if (minecraft != null && minecraft.level != null) {
            return minecraft.level.getGameTime() + partialTick;
        }

        return partialTick;
    }

    private void drawStageLightsBackground(GuiGraphics guiGraphics, int x, int y, float time) {
        int contentHeight = contentBottom() - 32;
        drawPanel(guiGraphics, x + 124, y + 32, 141, contentHeight, 0xEE111722, 0xFF253246);
        drawPanel(guiGraphics, x + 124 + 147, y + 32, 141, contentHeight, 0xEE18202D, 0xFF314258);

        int laserGlow = ((StageBoxSpeakerMenu) menu).hasLaserLights()
            ? 0x66000000 | resolveGuiStageLightColor(((StageBoxSpeakerMenu) menu).getLaserColorRgb(), time, true)
            : 0x2232F6FF;
        int discoGlow = ((StageBoxSpeakerMenu) menu).hasDiscoBallLights()
            ? 0x66000000 | resolveGuiStageLightColor(((StageBoxSpeakerMenu) menu).getDiscoBallColorRgb(), time, false)
            : 0x22FF4FA3;
        guiGraphics.fill(x + 124 + 2, y + 32 + 2, x + 124 + 139, y + 32 + 4, laserGlow);
        guiGraphics.fill(x + 124 + 149, y + 32 + 2, x + 124 + 286, y + 32 + 4, discoGlow);
    }

    private void drawLedScreensBackground(GuiGraphics guiGraphics, int x, int y, float time) {
        int contentHeight = contentBottom() - 32;
        drawPanel(guiGraphics, x + 124, y + 32, 108, contentHeight, 0xEE111722, 0xFF253246);
        drawPanel(guiGraphics, x + 124 + 114, y + 32, 174, contentHeight, 0xEE18202D, 0xFF314258);
        guiGraphics.fill(x + 124 + 120, y + 52, x + 124 + 282, y + 210, 0x3305070A);
        int glow = ledScreens.isEmpty()
            ? 0x2232F6FF
            : 0x6632F6FF;
        guiGraphics.fill(x + 124 + 116, y + 32 + 2, x + 124 + 286, y + 32 + 4, glow);
    }

    private void drawPixelLightsBackground(GuiGraphics guiGraphics, int x, int y, float time) {
        int contentHeight = contentBottom() - 32;
        drawPanel(guiGraphics, x + 124, y + 32, 108, contentHeight, 0xEE111722, 0xFF253246);
        drawPanel(guiGraphics, x + 124 + 114, y + 32, 174, contentHeight, 0xEE18202D, 0xFF314258);
        guiGraphics.fill(x + 124 + 120, y + 52, x + 124 + 282, y + 210, 0x3305070A);
        int color = getSelectedPixelGroup() == null
            ? 0xFF32F6FF
            : PixelLightColor.isRainbow(pixelMainColorRgb)
                ? rainbowColor(time * 0.018F)
                : pixelMainColorRgb;
        int alpha = 0x38 + (int) ((Mth.sin(time * 0.08F) + 1.0F) * 0x12);
        guiGraphics.fill(x + 124 + 116, y + 32 + 2, x + 124 + 286, y + 32 + 4, (alpha << 24) | (color & 0x00FFFFFF));
    }

    private void drawTrackingSpotlightBackground(GuiGraphics guiGraphics, int x, int y) {
        int contentHeight = contentBottom() - 32;
        drawPanel(guiGraphics, x + 124, y + 32, 108, contentHeight, 0xEE111722, 0xFF253246);
        drawPanel(guiGraphics, x + 124 + 114, y + 32, 174, contentHeight, 0xEE18202D, 0xFF314258);
        guiGraphics.fill(x + 124 + 120, y + 52, x + 124 + 282, y + 210, 0x3305070A);
        int color = getSelectedTrackingSpotlight() == null ? 0xFF32F6FF : trackingSpotlightColor;
        guiGraphics.fill(x + 124 + 116, y + 32 + 2, x + 124 + 286, y + 32 + 4,
            0x66000000 | (color & 0x00FFFFFF));
    }

    private void drawSmokeMachineBackground(GuiGraphics guiGraphics, int x, int y) {
        int contentHeight = contentBottom() - 32;
        drawPanel(guiGraphics, x + 124, y + 32, 108, contentHeight, 0xEE111722, 0xFF253246);
        drawPanel(guiGraphics, x + 124 + 114, y + 32, 174, contentHeight, 0xEE18202D, 0xFF314258);
        guiGraphics.fill(x + 124 + 120, y + 52, x + 124 + 282, y + 174, 0x3305070A);
        int glow = getSelectedSmokeMachine() == null
            ? 0x2232F6FF
            : smokeMachineActive
                ? 0x665BD6D0
                : 0x333A4652;
        guiGraphics.fill(x + 124 + 116, y + 32 + 2, x + 124 + 286, y + 32 + 4, glow);
    }

    private void drawSparkFountainBackground(GuiGraphics guiGraphics, int x, int y) {
        int contentHeight = contentBottom() - 32;
        drawPanel(guiGraphics, x + 124, y + 32, 108, contentHeight, 0xEE111722, 0xFF253246);
        drawPanel(guiGraphics, x + 124 + 114, y + 32, 174, contentHeight, 0xEE18202D, 0xFF314258);
        guiGraphics.fill(x + 124 + 120, y + 52, x + 124 + 282, y + 194, 0x3305070A);
        int color = SparkFountainColor.byId(sparkFountainColor).rgb();
        int glow = getSelectedSparkFountain() == null
            ? 0x22FFD25A
            : sparkFountainActive
                ? 0x66000000 | color
                : 0x333A4652;
        guiGraphics.fill(x + 124 + 116, y + 32 + 2, x + 124 + 286, y + 32 + 4, glow);
    }

    private static int resolveGuiStageLightColor(int colorValue, float time, boolean laser) {
        if (colorValue == 0x1000000) {
            return rainbowColor(time * (laser ? 0.018F : 0.014F));
        }

        if (colorValue == 0x1000001) {
            int index = Math.floorMod((int) (time / (laser ? 18.0F : 24.0F)), 6);
            return STAGE_LIGHT_COLORS[index] & 0x00FFFFFF;
        }

        return colorValue & 0x00FFFFFF;
    }

    private static int rainbowColor(float phase) {
        return Mth.hsvToRgb(phase - Mth.floor(phase), 0.85F, 1.0F) & 0x00FFFFFF;
    }

    private void drawPanel(GuiGraphics guiGraphics, int x, int y, int width, int height, int fillColor, int borderColor) {
        guiGraphics.fill(x, y, x + width, y + height, borderColor);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, fillColor);
        guiGraphics.fill(x + 2, y + 2, x + width - 2, y + 3, 0x28FFFFFF);
    }

    private void drawNeonBorder(GuiGraphics guiGraphics, int x, int y, int width, int height, int color) {
        guiGraphics.fill(x, y, x + width, y + 1, color);
        guiGraphics.fill(x, y + height - 1, x + width, y + height, color);
        guiGraphics.fill(x, y, x + 1, y + height, color);
        guiGraphics.fill(x + width - 1, y, x + width, y + height, color);
    }

    private enum ButtonStyle {
        PRIMARY,
        SECONDARY,
        DANGER,
        LIST,
        SMALL,
        TAB
    }
}
