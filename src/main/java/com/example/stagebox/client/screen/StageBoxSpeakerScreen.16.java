package com.example.stagebox.client.screen;
import com.example.stagebox.device.StageBoxDeviceControl;
import com.example.stagebox.device.StageBoxDeviceId;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.network.StageBoxDevicePackets;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class StageBoxSpeakerScreen extends AbstractContainerScreen<StageBoxSpeakerMenu> {
    private static final ResourceLocation GUIDE_CANCEL = ResourceLocation.fromNamespaceAndPath("stagebox", "textures/gui/guide_cancel.png");

    private enum ButtonStyle { PRIMARY, SECONDARY, DANGER, LIST, SMALL, TAB }

    private Button musicTabButton;
    private Button devicesTabButton;
    private Button managerTabButton;

    private ScreenTab selectedTab = ScreenTab.MUSIC;
    private void drawHeaderLights(GuiGraphics guiGraphics, int x, int y, float time) {
        final int startX = x + 180;
        for (int i = 0; i < 18; i++) {
            final float wave = (float) Math.sin(time * 0.18F + i * 0.65F);
            final int color = wave > 0.35F
                    ? 0xFF32F6FF
                    : wave < -0.35F ? 0xFFFF4FA3 : 0xFF354254;
            guiGraphics.fill(startX + i * 6, y + 13, startX + i * 6 + 3, y + 16, color);
        }
    }

    private void drawVinyl(GuiGraphics guiGraphics, int centerX, int centerY, int radius, float time) {
        drawCircle(guiGraphics, centerX, centerY, radius + 4, this.menu.isActive() ? 0x2232F6FF : 0x182A3444);
        drawCircle(guiGraphics, centerX, centerY, radius, 0xFF05070A);
        drawCircle(guiGraphics, centerX, centerY, radius - 5, 0xFF111824);
        drawCircle(guiGraphics, centerX, centerY, 8, this.menu.isActive() ? 0xFF2AF2FF : 0xFF516071);
        drawCircle(guiGraphics, centerX, centerY, 3, 0xFF080A0E);

        final float spin = this.menu.isActive() ? time * 0.18F : 0.8F;
        for (int i = 0; i < 3; i++) {
            final double angle = spin + i * 2.094;
            final int x1 = centerX + (int) Math.round(Math.cos(angle) * 12.0);
            final int y1 = centerY + (int) Math.round(Math.sin(angle) * 12.0);
            final int x2 = centerX + (int) Math.round(Math.cos(angle) * 23.0);
            final int y2 = centerY + (int) Math.round(Math.sin(angle) * 23.0);
            drawLine(guiGraphics, x1, y1, x2, y2, 0xFF344456);
        }
    }

    private void drawEqualizer(GuiGraphics guiGraphics, int x, int y, int width, int height, float time) {
        final int bars = 12;
        final int gap = 2;
        final int barWidth = Math.max(2, (width - gap * (bars - 1)) / bars);
        for (int i = 0; i < bars; i++) {
            final float wave = this.menu.isActive()
                    ? (float) Math.sin(time * 0.32F + i * 0.9F)
                    : -0.55F;
            final int barHeight = 5 + (int) ((wave + 1.0F) * 0.5F * (height - 6));
            final int barX = x + i * (barWidth + gap);
            final int color = i % 3 == 0 ? 0xFF32F6FF : i % 3 == 1 ? 0xFFFF4FA3 : 0xFF62FF9A;
            guiGraphics.fill(barX, y + height - barHeight, barX + barWidth, y + height, color);
            guiGraphics.fill(barX, y + height - barHeight - 1, barX + barWidth, y + height - barHeight, 0x66FFFFFF);
        }
    }

    private void drawPlaybackAura(GuiGraphics guiGraphics, int x, int y, int width, int height, float time) {
        if (!this.menu.isActive()) {
            return;
        }
        final int alpha = 34 + (int) ((Math.sin(time * 0.22F) + 1.0) * 16.0);
        final int color = (alpha << 24) | 0x32F6FF;
        guiGraphics.fill(x, y, x + width, y + 1, color);
        guiGraphics.fill(x, y + height - 1, x + width, y + height, color);
    }

    private void drawCircle(GuiGraphics guiGraphics, int centerX, int centerY, int radius, int color) {
        for (int dy = -radius; dy <= radius; dy++) {
            final int halfWidth = (int) Math.sqrt(radius * radius - dy * dy);
            guiGraphics.fill(centerX - halfWidth, centerY + dy, centerX + halfWidth + 1, centerY + dy + 1, color);
        }
    }

    private void drawLine(GuiGraphics guiGraphics, int x1, int y1, int x2, int y2, int color) {
        final int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        if (steps == 0) {
            guiGraphics.fill(x1, y1, x1 + 1, y1 + 1, color);
            return;
        }
        for (int i = 0; i <= steps; i++) {
            final int x = x1 + Math.round((x2 - x1) * (i / (float) steps));
            final int y = y1 + Math.round((y2 - y1) * (i / (float) steps));
            guiGraphics.fill(x, y, x + 1, y + 1, color);
        }
    }

    private enum LedSliderKind {
        SPEED, BRIGHTNESS, TEXT_SCALE
    }

    private enum PixelSliderKind { SPEED, BRIGHTNESS, TAIL_LENGTH }

    private enum TrackingSpotlightSliderKind { TRACKING_RANGE, ROTATION_SPEED, BRIGHTNESS, BEAM_SIZE, BEAM_RANGE, PAN, TILT }

    private enum SmokeMachineSliderKind { DENSITY, OUTPUT_SPEED, SPREAD, RISE, LIFETIME, FREQUENCY }

    private enum SparkFountainSliderKind { HEIGHT, WIDTH, INTENSITY, DENSITY, DURATION, FREQUENCY, SPARKLE }

    private enum ScreenTab {
        MUSIC, DEVICES, MANAGER
    }

    private enum GroupIcon {
        CREATE, RENAME, DELETE, QUICK, POWER_ON, POWER_OFF, SYNC_ON, SYNC_OFF
    }

    private enum DeviceType {
        STAGE_LIGHTS("stage_lights", "gui.stagebox.stage_lights"),
        LED_SCREEN("led_screen", "gui.stagebox.led_screens"),
        PIXEL_LIGHT("pixel_light", "gui.stagebox.pixel_lights"),
        TRACKING_SPOTLIGHT("tracking_spotlight", "gui.stagebox.tracking_spotlights"),
        SMOKE_MACHINE("smoke_machine", "gui.stagebox.smoke_machines"),
        SPARK_FOUNTAIN("spark_fountain", "gui.stagebox.spark_fountains"),
        DJ_CONTROLLER("dj_controller", "gui.stagebox.dj_controllers");

        private final String id;
        private final String translationKey;

        DeviceType(String id, String translationKey) {
            this.id = id;
            this.translationKey = translationKey;
        }

        public String getId() {
            return this.id;
        }

    }

    private class HubDeviceSlider extends AbstractSliderButton {
        private final StageBoxDeviceControl.Command command;
        private StageBoxDeviceId boundDevice;
        private boolean changing;
        private int pendingValue;
        private int awaitingValue = Integer.MIN_VALUE;
        private int awaitingTicks;

        HubDeviceSlider(int x, int y, int width, int height, StageBoxDeviceControl.Command command) {
            super(x, y, width, height, Component.empty(), 0.0D);
            this.command = command;
            updateMessage();
        }

        private int minimum() {
            if (this.command == StageBoxDeviceControl.Command.YAW) return -180;
            if (this.command == StageBoxDeviceControl.Command.PITCH) return -80;
            return this.command == StageBoxDeviceControl.Command.SPEED ? 1 : this.command == StageBoxDeviceControl.Command.BEAM_RANGE ? 32 : 0;
        }

        private int maximum() {
            if (this.command == StageBoxDeviceControl.Command.YAW) return 180;
            if (this.command == StageBoxDeviceControl.Command.PITCH) return 80;
            return this.command == StageBoxDeviceControl.Command.SPEED ? 300 : this.command == StageBoxDeviceControl.Command.BEAM_RANGE ? 256 : 100;
        }

        private int currentValue() {
            return minimum() + (int) Math.round(this.value * (maximum() - minimum()));
        }

        void syncFromDevice(StageBoxDevicePackets.Device device) {
            if (!device.id().equals(boundDevice)) {
                boundDevice = device.id();
                changing = false;
                awaitingTicks = 0;
            }
            final int serverValue = hubValue(device, this.command);
            if (changing) {
                return;
            }
            // Hold the committed value until the server reports it or the wait runs out.
            if (awaitingTicks > 0 && serverValue != awaitingValue) {
                awaitingTicks--;
                return;
            }
            awaitingTicks = 0;
            this.value = Mth.clamp((serverValue - minimum()) / (double) (maximum() - minimum()), 0.0D, 1.0D);
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(hubSettingLabel(this.command, currentValue()));
        }

        @Override
        protected void applyValue() {
            pendingValue = currentValue();
            changing = true;
        }

        private void commit() {
            if (!changing) return;
            changing = false;
            final StageBoxDevicePackets.Device device = selectedManagerDevice();
            if (device != null && device.online() && device.id().equals(boundDevice)
                    && pendingValue != hubValue(device, this.command)) {
                awaitingValue = pendingValue;
                awaitingTicks = 40;
                sendHubRequest(StageBoxDevicePackets.Action.DEVICE_COMMAND, device.id(), null, "", List.of(), this.command, pendingValue);
            }
        }
        @Override public boolean mouseReleased(double mouseX, double mouseY, int button) { final boolean handled = super.mouseReleased(mouseX, mouseY, button); if (button == 0) commit(); return handled; }
        @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) { final boolean handled = super.keyPressed(keyCode, scanCode, modifiers); if (handled) commit(); return handled; }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            final int accent = switch (this.command) { case BRIGHTNESS -> 0xFF62FF9A; case SPEED -> 0xFF32F6FF; case BEAM_SIZE -> 0xFFFFA64D; default -> 0xFF6CCBFF; };
            renderStageBoxSlider(guiGraphics, this, this.value, accent);
        }
    }

    private class CloseStickerButton extends Button {
        CloseStickerButton(int x, int y, int width, int height) {
            super(x, y, width, height, Component.translatable("gui.stagebox.close"), button -> StageBoxSpeakerScreen.this.onClose(), DEFAULT_NARRATION);
            this.setTooltip(Tooltip.create(Component.translatable("gui.stagebox.close")));
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            if (this.isHoveredOrFocused()) {
                graphics.fill(this.getX(), this.getY(), this.getX() + this.getWidth(), this.getY() + this.getHeight(), 0x5532F6FF);
            }
            graphics.blit(GUIDE_CANCEL, this.getX() - 6, this.getY() - 9, 44, 44, 0.0F, 0.0F, 512, 512, 512, 512);
        }
    }

    private class StageBoxButton extends Button {
        private final ButtonStyle style;
        private boolean selected;
        private char actionSymbol;
        private Boolean toggleState;
        private Integer swatchColor;
        private boolean rainbowSwatch;
        private boolean groupFeedback;
        private GroupIcon groupIcon;
        private long pressedUntilNanos;

        StageBoxButton(int x, int y, int width, int height, Component message, Button.OnPress onPress, ButtonStyle style) {
            super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
            this.style = style;
        }

        void setSelected(boolean selected) {
            this.selected = selected;
        }

        void setActionSymbol(char actionSymbol) {
            this.actionSymbol = actionSymbol;
        }

        void setGroupFeedback(GroupIcon icon) {
            this.groupFeedback = true;
            this.groupIcon = icon;
        }

        @Override
        public void onPress() {
            if (this.groupFeedback) {
                this.pressedUntilNanos = System.nanoTime() + 180_000_000L;
            }
            super.onPress();
        }

        void setToggleState(Boolean toggleState) {
            this.toggleState = toggleState;
        }

        void setSwatchColor(Integer swatchColor) {
            this.swatchColor = swatchColor;
            this.rainbowSwatch = false;
        }

        void setRainbowSwatch(boolean rainbowSwatch) {
            this.rainbowSwatch = rainbowSwatch;
            if (rainbowSwatch) {
                this.swatchColor = null;
            }
        }

        @Override
        protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            final boolean selectedListButton = this.style == ButtonStyle.LIST && this.selected;
            final boolean selectedTabButton = this.style == ButtonStyle.TAB
                    && (this == musicTabButton && selectedTab == ScreenTab.MUSIC
                    || this == devicesTabButton && selectedTab == ScreenTab.DEVICES
                    || this == managerTabButton && selectedTab == ScreenTab.MANAGER);
            final boolean selected = selectedListButton || selectedTabButton;
            final boolean hovered = this.isHoveredOrFocused();
            final boolean pressed = this.groupFeedback && this.active && System.nanoTime() < this.pressedUntilNanos;
            final int accent = switch (this.style) {
                case PRIMARY -> 0xFF62FF9A;
                case SECONDARY -> 0xFFFF4FA3;
                case DANGER -> 0xFFFF5A5A;
                case LIST -> 0xFF32F6FF;
                case SMALL -> 0xFF7A8CA5;
                case TAB -> this == musicTabButton ? 0xFF32F6FF : 0xFFFF4FA3;
            };
            final int fill = selected
                    ? hovered ? 0xF0296874 : 0xF01C4B59
                    : this.active ? 0xEE17202E : 0xAA0B0E13;
            final int fillWithToggle = this.toggleState == null ? fill
                    : this.active ? (hovered ? 0xF0223040 : 0xEE17202E) : 0xAA0B0E13;
            final int stateFill = hovered && this.active && !selected
                    ? (this.toggleState == null ? 0xF0212C3D : 0xF0223040)
                    : pressed ? 0xF00A121A : fillWithToggle;
            if (hovered && this.active && !selected) {
                guiGraphics.fill(this.getX() - 1, this.getY() - 1, this.getX() + this.getWidth() + 1, this.getY() + this.getHeight() + 1, 0x5532F6FF);
            } else if (hovered && selected) {
                guiGraphics.fill(this.getX() - 1, this.getY() - 1, this.getX() + this.getWidth() + 1, this.getY() + this.getHeight() + 1, 0x6648F7FF);
            }
            final int border = this.toggleState != null
                    ? this.active ? (this.toggleState ? 0xFF32F6FF : 0xFF98647C) : 0xFF394352
                    : selected ? accent : this.active || selected ? 0xFF314258 : 0xFF1A2230;
            final int renderedBorder = this.groupFeedback && this.active && (hovered || pressed) ? accent : border;
            drawPanel(guiGraphics, this.getX(), this.getY(), this.getWidth(), this.getHeight(), stateFill, renderedBorder);
            if (this.toggleState != null) {
                final int indicator = !this.active ? 0xFF536170 : this.toggleState ? 0xFF32F6FF : 0xFF98647C;
                guiGraphics.fill(this.getX() + 6, this.getY() + 6, this.getX() + 12, this.getY() + 12, indicator);
                if (!this.toggleState) {
                    guiGraphics.fill(this.getX() + 8, this.getY() + 8, this.getX() + 10, this.getY() + 10, stateFill);
                }
            }
            if (selectedListButton) {
                guiGraphics.fill(this.getX() + 1, this.getY() + 2, this.getX() + 4, this.getY() + this.getHeight() - 2, accent);
            }
            guiGraphics.fill(this.getX() + 2, this.getY() + this.getHeight() - 3, this.getX() + this.getWidth() - 2,
                    this.getY() + this.getHeight() - 2, !this.active && !selected ? 0xFF2D3642 : (pressed ? 0xFFFFFFFF : accent));
            final int textColor = !this.active && !selected ? 0xFF677384 : 0xFFFFFFFF;
            if (this.groupIcon != null) {
                renderGroupIcon(guiGraphics, this.active ? accent : 0xFF536170);
            }
            if (this.actionSymbol != 0) {
                final int marker = !this.active ? 0xFF536170 : pressed ? 0xFFFFFFFF : this.actionSymbol == '+' ? 0xFF62FF9A : 0xFFFF8C94;
                final int markerX = this.getX() + this.getWidth() - 17;
                guiGraphics.fill(markerX, this.getY() + 3, markerX + 13, this.getY() + 15, marker);
                guiGraphics.drawCenteredString(font, Character.toString(this.actionSymbol), markerX + 6, this.getY() + 5, 0xFF102027);
                final Component renderMessage = fitComponentToWidth(this.getMessage(), Math.max(0, this.getWidth() - 25));
                guiGraphics.drawString(font, renderMessage, this.getX() + 5, this.getY() + (this.getHeight() - 8) / 2, textColor, false);
            } else {
                final int swatchSpace = this.swatchColor == null && !this.rainbowSwatch ? 0 : 16;
                final int indicatorSpace = (this.toggleState == null ? 0 : 13) + (this.groupIcon == null ? 0 : 10);
                final Component renderMessage = fitComponentToWidth(this.getMessage(), Math.max(0, this.getWidth() - 6 - swatchSpace - indicatorSpace));
                guiGraphics.drawCenteredString(font, renderMessage, this.getX() + (this.getWidth() + indicatorSpace - swatchSpace) / 2, this.getY() + (this.getHeight() - 8) / 2, textColor);
                if (this.swatchColor != null || this.rainbowSwatch) {
                    final int swatchX = this.getX() + this.getWidth() - 15;
                    guiGraphics.fill(swatchX, this.getY() + 3, swatchX + 12, this.getY() + 15, 0xFFFFFFFF);
                    if (this.rainbowSwatch) {
                        guiGraphics.fill(swatchX + 1, this.getY() + 4, swatchX + 4, this.getY() + 14, 0xFFFF4141);
                        guiGraphics.fill(swatchX + 4, this.getY() + 4, swatchX + 8, this.getY() + 14, 0xFF62FF9A);
                        guiGraphics.fill(swatchX + 8, this.getY() + 4, swatchX + 11, this.getY() + 14, 0xFF42D9FF);
                    } else {
                        guiGraphics.fill(swatchX + 1, this.getY() + 4, swatchX + 11, this.getY() + 14, 0xFF000000 | this.swatchColor);
                    }
                }
            }
        }

        private void renderGroupIcon(GuiGraphics graphics, int color) {
            final int x = this.getX() + 3;
            final int y = this.getY() + 5;
            switch (this.groupIcon) {
                case CREATE -> {
                    graphics.fill(x + 1, y + 3, x + 8, y + 5, color);
                    graphics.fill(x + 4, y, x + 6, y + 8, color);
                }
                case RENAME -> {
                    for (int i = 0; i < 6; i++) graphics.fill(x + i, y + 7 - i, x + i + 2, y + 9 - i, color);
                }
                case DELETE -> {
                    for (int i = 0; i < 7; i++) {
                        graphics.fill(x + i, y + i, x + i + 1, y + i + 1, color);
                        graphics.fill(x + 6 - i, y + i, x + 7 - i, y + i + 1, color);
                    }
                }
                case QUICK -> {
                    graphics.fill(x, y + 1, x + 8, y + 2, color);
                    graphics.fill(x, y + 4, x + 8, y + 5, color);
                    graphics.fill(x, y + 7, x + 8, y + 8, color);
                    graphics.fill(x + 2, y, x + 4, y + 3, color);
                    graphics.fill(x + 5, y + 3, x + 7, y + 6, color);
                }
                case POWER_ON -> graphics.fill(x + 1, y + 1, x + 8, y + 8, color);
                case POWER_OFF -> {
                    graphics.fill(x + 1, y + 1, x + 8, y + 2, color);
                    graphics.fill(x + 1, y + 7, x + 8, y + 8, color);
                    graphics.fill(x + 1, y + 2, x + 2, y + 7, color);
                    graphics.fill(x + 7, y + 2, x + 8, y + 7, color);
                }
                case SYNC_ON, SYNC_OFF -> {
                    graphics.fill(x, y + 1, x + 7, y + 2, color);
                    graphics.fill(x + 2, y + 5, x + 9, y + 6, color);
                    graphics.fill(x + 6, y, x + 8, y + 3, color);
                    graphics.fill(x + 1, y + 4, x + 3, y + 7, color);
                    if (this.groupIcon == GroupIcon.SYNC_OFF) {
                        graphics.fill(x + 3, y + 3, x + 6, y + 4, 0xFF17202E);
                    }
                }
            }
        }
    }

}
