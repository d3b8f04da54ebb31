/*
 * Client settings screen for one LED screen. On construction it copies the current values from the
 * block entity at the menu's position when that entity is loaded, and keeps defaults otherwise.
 * The text box, buttons and sliders change only these local fields; nothing reaches the server
 * until Apply sends them all in one packet. updateMessages refreshes button labels after each
 * change and needs the buttons that init creates, and the sliders are an inner class that write
 * straight into the screen's fields.
 */
package com.example.stagebox.client.screen;

import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.menu.StageLedScreenMenu;
import com.example.stagebox.network.StageBoxNetwork;
import com.example.stagebox.network.StageLedScreenSettingsPacket;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;

import org.lwjgl.glfw.GLFW;

public final class StageLedScreenScreen extends AbstractContainerScreen<StageLedScreenMenu> {
    /**
     * Order the colour button cycles through; a colour not in the list goes to the first entry.
     */
    private static final int[] LED_TEXT_COLORS = {
        0xFFFFFF,
        0xFF4141,
        0xFFD966,
        0x62FF9A,
        0x42D9FF,
        0xB077FF,
        0x32F6FF,
        StageLedScreenBlockEntity.RAINBOW_COLOR
    };
    /**
     * ARGB colours for the translucent panel, its accent strip and muted labels.
     */
    private static final int PANEL = 0xF0131B29;
    private static final int ACCENT = 0xFF32F6FF;
    private static final int MUTED = 0xFF9DADBF;

    private String text = "";
    private int colorRgb = StageLedScreenBlockEntity.DEFAULT_COLOR;
    private int mode = StageLedScreenBlockEntity.DEFAULT_MODE;
    private int speedPercent = StageLedScreenBlockEntity.DEFAULT_SPEED;
    private int brightnessPercent = StageLedScreenBlockEntity.DEFAULT_BRIGHTNESS;
    private int textScalePercent = StageLedScreenBlockEntity.DEFAULT_TEXT_SCALE;
    private boolean screenOn = true;
    /**
     * Read only from the block entity and never changed here; it just disables the power button
     * and picks the footer label.
     */
    private boolean syncWithSpeaker;

    private EditBox textBox;
    private Button powerButton;
    private Button colorButton;
    private Button modeButton;

    public StageLedScreenScreen(StageLedScreenMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 220;
        imageHeight = 206;
        inventoryLabelY = 1000; // no player inventory in this menu.
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null
                && minecraft.level.getBlockEntity(menu.getBlockPos()) instanceof StageLedScreenBlockEntity screen) {
            text = screen.getDisplayText();
            colorRgb = screen.getColorRgb();
            // Clamped so the mode button's modulo stepping starts from a valid id.
            mode = StageLedScreenBlockEntity.clampMode(screen.getMode());
            speedPercent = screen.getSpeedPercent();
            brightnessPercent = screen.getBrightnessPercent();
            textScalePercent = screen.getTextScalePercent();
            screenOn = screen.isScreenOn();
            syncWithSpeaker = screen.isSyncWithSpeaker();
        }
    }

    @Override
    protected void init() {
        super.init();
        int x = leftPos + 10;
        int width = imageWidth - 20;

        // Rows sit 22 px apart from here down, and the sliders follow at the same pitch.
        textBox = new EditBox(font, x, topPos + 24, width, 18, Component.translatable("gui.stagebox.led_text"));
        textBox.setMaxLength(StageLedScreenBlockEntity.MAX_TEXT_LENGTH);
        textBox.setHint(Component.translatable("gui.stagebox.led_text"));
        textBox.setValue(text);
        // Keeps the text field in step with the box, so sendSettings never reads the box itself.
        textBox.setResponder(value -> text = value);
        addRenderableWidget(textBox);

        // Power and Apply share a row as two half-width buttons with a 4 px gap.
        powerButton = addRenderableWidget(Button.builder(Component.empty(), button -> {
            screenOn = !screenOn;
            updateMessages();
        }).bounds(x, topPos + 48, width / 2 - 2, 18).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.stagebox.led_apply"),
                button -> sendSettings()).bounds(x + width / 2 + 2, topPos + 48, width / 2 - 2, 18).build());
        colorButton = addRenderableWidget(Button.builder(Component.empty(), button -> {
            colorRgb = nextColor(colorRgb);
            updateMessages();
        }).bounds(x, topPos + 70, width, 18).build());
        modeButton = addRenderableWidget(Button.builder(Component.empty(), button -> {
            // Wraps back to 0 after MODE_COUNT - 1.
            mode = (mode + 1) % StageLedScreenBlockEntity.MODE_COUNT;
            updateMessages();
        }).bounds(x, topPos + 92, width, 18).build());

        addRenderableWidget(new SettingSlider(x, topPos + 116, width, 18, Kind.SPEED));
        addRenderableWidget(new SettingSlider(x, topPos + 138, width, 18, Kind.BRIGHTNESS));
        addRenderableWidget(new SettingSlider(x, topPos + 160, width, 18, Kind.TEXT_SCALE));
        updateMessages();
    }

    /**
     * Sends the local values with the text passed through sanitizeText; closing without Apply
     * sends nothing.
     */
    private void sendSettings() {
        StageBoxNetwork.sendToServer(new StageLedScreenSettingsPacket(
                menu.getBlockPos(),
                StageLedScreenBlockEntity.sanitizeText(text),
                colorRgb,
                mode,
                speedPercent,
                brightnessPercent,
                textScalePercent,
                screenOn
        ));
    }

    /**
     * Uses buttons made in init, so it is called only from init and from button handlers.
     */
    private void updateMessages() {
        powerButton.setMessage(Component.translatable(screenOn
                ? "gui.stagebox.led_screen_on"
                : "gui.stagebox.led_screen_off"));
        // While the group follows a speaker, the speaker switches it on and off.
        powerButton.active = !syncWithSpeaker;
        colorButton.setMessage(Component.translatable("gui.stagebox.led_color", colorName(colorRgb)));
        modeButton.setMessage(Component.translatable("gui.stagebox.led_mode", modeName(mode)));
    }

    private static int nextColor(int current) {
        for (int i = 0; i < LED_TEXT_COLORS.length; i++) {
            if (LED_TEXT_COLORS[i] == current) {
                return LED_TEXT_COLORS[(i + 1) % LED_TEXT_COLORS.length];
            }
        }
        // An unknown current colour restarts the cycle at white.
        return LED_TEXT_COLORS[0];
    }

    private static Component colorName(int colorRgb) {
        return switch (colorRgb) {
            case StageLedScreenBlockEntity.RAINBOW_COLOR -> Component.translatable("gui.stagebox.led_color_rainbow");
            case 0xFFFFFF -> Component.translatable("gui.stagebox.led_color_white");
            case 0xFF4141 -> Component.translatable("gui.stagebox.led_color_red");
            case 0xFFD966 -> Component.translatable("gui.stagebox.led_color_yellow");
            case 0x62FF9A -> Component.translatable("gui.stagebox.led_color_green");
            case 0x42D9FF -> Component.translatable("gui.stagebox.led_color_blue");
            case 0xB077FF -> Component.translatable("gui.stagebox.led_color_purple");
            case 0x32F6FF -> Component.translatable("gui.stagebox.led_color_cyan");
            // Colours without a name are shown as six-digit hex, e.g. 0x123456 as #123456.
            default -> Component.literal(String.format(Locale.ROOT, "#%06X", colorRgb & 0xFFFFFF));
        };
    }

    private static Component modeName(int mode) {
        // Id 0 and any clamped-out value fall to the default label.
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

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape is excluded so it still closes the screen even if bound to the inventory key.
        if (keyCode != GLFW.GLFW_KEY_ESCAPE && minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            // Swallow the inventory key so typing "e" does not close this screen.
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Background first, then widgets and labels, then any tooltip on top.
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        // Outer border, inner panel, then a 2 px accent strip along the top.
        graphics.fill(x, y, x + imageWidth, y + imageHeight, 0xF0050910);
        graphics.fill(x + 2, y + 2, x + imageWidth - 2, y + imageHeight - 2, PANEL);
        graphics.fill(x + 2, y + 2, x + imageWidth - 2, y + 4, ACCENT);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Label coordinates are relative to leftPos/topPos.
        graphics.drawString(font, title, 10, 10, 0xFFFFFFFF, false);
        graphics.drawString(font, Component.translatable(syncWithSpeaker
                ? "gui.stagebox.led_sync_on"
                : "gui.stagebox.led_sync_off"), 10, 186, MUTED, false);
    }

    private enum Kind {
        SPEED,
        BRIGHTNESS,
        TEXT_SCALE
    }

    /**
     * Non-static, so each slider reads and writes the screen's own setting fields.
     */
    private final class SettingSlider extends AbstractSliderButton {
        private final Kind kind;

        SettingSlider(int x, int y, int width, int height, Kind kind) {
            super(x, y, width, height, Component.empty(), 0.0D);
            this.kind = kind;
            this.value = switch (kind) {
                // Speed is clamped because the slider covers only 0–100 %; brightness maps
                // straight across.
                case SPEED -> Mth.clamp(speedPercent / 100.0D, 0.0D, 1.0D);
                case BRIGHTNESS -> brightnessPercent / 100.0D;
                // Text scale maps 50–2000 % onto 0–1, e.g. 100 % gives 50/1950 ≈ 0.026.
                case TEXT_SCALE -> (textScalePercent - 50) / 1950.0D;
            };
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            switch (kind) {
                case SPEED -> this.setMessage(Component.translatable("gui.stagebox.led_speed", speedPercent));
                case BRIGHTNESS -> this.setMessage(Component.translatable("gui.stagebox.led_brightness", brightnessPercent));
                case TEXT_SCALE -> this.setMessage(Component.translatable("gui.stagebox.led_text_scale", textScalePercent));
            }
        }

        @Override
        protected void applyValue() {
            switch (kind) {
                // Converts back and clamps with the block entity's rules, e.g. a text scale slider
                // at 0.5 gives 50 + 975 = 1025; the slider base class calls updateMessage after
                // this.
                case SPEED -> speedPercent = StageLedScreenBlockEntity.clampSpeed((int) Math.round(this.value * 100.0D));
                case BRIGHTNESS -> brightnessPercent = StageLedScreenBlockEntity.clampBrightness((int) Math.round(this.value * 100.0D));
                case TEXT_SCALE -> textScalePercent = StageLedScreenBlockEntity.clampTextScale(50 + (int) Math.round(this.value * 1950.0D));
            }
        }
    }
}
