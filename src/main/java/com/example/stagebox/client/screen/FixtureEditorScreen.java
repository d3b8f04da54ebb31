/*
 * Shows a side panel on the client that edits a fixture's rotation, and for line array speakers
 * its position offsets too, as a local draft that is previewed before the server stores it. open()
 * only shows the screen when the packet's values pass valid() and the block entity at the position
 * matches the packet's floodlight flag. Sliders, arrow keys and reset buttons replace the draft
 * with a new Values. commit() sends the draft with the screen's token only when it differs from
 * the last one sent; it runs on left-button release, scroll, key edits, resets and removal. tick()
 * closes the screen when the target changes or the player moves away, and it clears targetValid so
 * the closing commit sends nothing.
 */
package com.example.stagebox.client.screen;

import com.example.stagebox.block.entity.LineArraySpeakerBlockEntity;
import com.example.stagebox.block.entity.StageFloodlightBlockEntity;
import com.example.stagebox.floodlight.StageFloodlightSettings;
import com.example.stagebox.linearray.LineArrayTransform;
import com.example.stagebox.network.FixtureEditorPackets;
import com.example.stagebox.network.StageBoxNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;

public final class FixtureEditorScreen extends Screen {
    private final BlockPos pos;
    private final UUID token;
    private final boolean floodlight;
    /**
     * Compared by identity in preview() and tick(), so a new block entity at the same position
     * counts as a different target.
     */
    private final BlockEntity editedEntity;
    private FixtureEditorPackets.Values draft;
    /**
     * Starts as the opened values, so closing without edits sends nothing.
     */
    private FixtureEditorPackets.Values lastSent;
    private final List<Row> rows = new ArrayList<>();
    private final List<Label> labels = new ArrayList<>();
    /**
     * Row and label y values are relative to the content top, and scroll is a pixel offset into
     * that content.
     */
    private int left, panelWidth, contentHeight, scroll;
    private Button close;
    private boolean targetValid = true;

    private FixtureEditorScreen(FixtureEditorPackets.Open packet, BlockEntity entity) {
        super(Component.translatable(packet.floodlight()
                ? "gui.stagebox.fixture.floodlight_title" : "gui.stagebox.fixture.line_array_title"));
        pos = packet.pos();
        token = packet.token();
        floodlight = packet.floodlight();
        editedEntity = entity;
        draft = packet.values();
        lastSent = draft;
    }

    public static void open(FixtureEditorPackets.Open packet) {
        Minecraft client = Minecraft.getInstance();
        // Does nothing when no level is loaded or the values fail validation for this fixture
        // kind.
        if (client.level == null || !packet.values().valid(packet.floodlight())) return;
        BlockEntity entity = client.level.getBlockEntity(packet.pos());
        if (packet.floodlight() ? entity instanceof StageFloodlightBlockEntity
                : entity instanceof LineArraySpeakerBlockEntity) {
            client.setScreen(new FixtureEditorScreen(packet, entity));
        }
    }

    /**
     * While this screen edits this exact entity, the caller gets the unsaved draft transform
     * instead of the stored one.
     */
    public static LineArrayTransform preview(LineArraySpeakerBlockEntity entity) {
        if (Minecraft.getInstance().screen instanceof FixtureEditorScreen screen
                && !screen.floodlight && screen.editedEntity == entity) return screen.draft.cabinet();
        return entity.getTransform();
    }

    public static StageFloodlightSettings preview(StageFloodlightBlockEntity entity) {
        StageFloodlightSettings actual = entity.getSettings();
        if (Minecraft.getInstance().screen instanceof FixtureEditorScreen screen
                && screen.floodlight && screen.editedEntity == entity) {
            // Only color and angles come from the draft; active and speaker sync keep their stored
            // values.
            return new StageFloodlightSettings(actual.active(), actual.syncWithSpeaker(),
                    screen.draft.rgb(), screen.draft.yaw(), screen.draft.pitch());
        }
        return actual;
    }

    @Override
    protected void init() {
        // init() runs again on resize, and Screen clears its widgets first, so the row and label
        // lists are rebuilt to match.
        rows.clear();
        labels.clear();
        // The panel is a third of the width, clamped to 148–228. For example, a width of 480 gives
        // 160, so left is 320.
        panelWidth = Math.min(228, Math.max(148, width / 3));
        left = width - panelWidth;
        int y = 0;
        labels.add(new Label(Component.translatable("gui.stagebox.fixture.rotation"), y));
        y += 17;
        // A floodlight gets yaw and pitch only; a line array also gets roll.
        for (int i = 0; i < (floodlight ? 2 : 3); i++) { addRow(new AxisSlider(i), y); y += 25; }
        // Zeroes only the angles and keeps the offsets and rgb, then syncs the sliders and sends
        // at once.
        addRow(button("reset_rotation", () -> { draft = new FixtureEditorPackets.Values(0, 0, 0,
                draft.x(), draft.y(), draft.z(), draft.rgb()); refreshSliders(); commit(); }), y);
        y += 32;
        if (!floodlight) {
            labels.add(new Label(Component.translatable("gui.stagebox.fixture.position"), y));
            y += 17;
            for (int i = 3; i < 6; i++) { addRow(new AxisSlider(i), y); y += 25; }
            addRow(button("reset_position", () -> { draft = new FixtureEditorPackets.Values(draft.yaw(),
                    draft.pitch(), draft.roll(), 0, 0, 0, draft.rgb()); refreshSliders(); commit(); }), y);
            y += 28;
        }
        // The line array totals 17+75+32+17+75+28 = 244 px and the floodlight 17+50+32 = 99 px;
        // this drives scroll clamping and the scrollbar.
        contentHeight = y;
        // Done is not a row, so it stays fixed at the bottom outside the scroll area.
        close = addRenderableWidget(Button.builder(Component.translatable("gui.stagebox.fixture.done"),
                b -> onClose()).bounds(left + 12, height - 27, panelWidth - 24, 20).build());
        layout();
    }

    private Button button(String key, Runnable action) {
        // The y of 0 is temporary; layout() places every row.
        return Button.builder(Component.translatable("gui.stagebox.fixture." + key), b -> action.run())
                .bounds(left + 12, 0, panelWidth - 24, 20).build();
    }

    private void addRow(AbstractWidget widget, int y) { rows.add(new Row(addRenderableWidget(widget), y)); }

    private void layout() {
        // The scroll range is content minus viewport. For example, a height of 240 gives a
        // viewport of 160, so 244 px of content allows a scroll of 0–84.
        int viewport = Math.max(20, height - 80);
        scroll = Mth.clamp(scroll, 0, Math.max(0, contentHeight - viewport));
        for (Row row : rows) {
            row.widget.setY(44 + row.y - scroll);
            // Rows that are even partly outside the scroll area are hidden and disabled, so
            // clipped widgets can't be clicked.
            row.widget.visible = row.widget.getY() >= 44 && row.widget.getY() + row.widget.getHeight() <= height - 36;
            row.widget.active = row.widget.visible;
            // Focus is dropped from a hidden widget so key presses don't edit a slider the user
            // can't see.
            if (!row.widget.visible && row.widget.isFocused()) { row.widget.setFocused(false); setFocused(null); }
        }
    }

    private void refreshSliders() { for (Row row : rows) if (row.widget instanceof AxisSlider slider) slider.refresh(); }

    /**
     * Indexes 0–2 are angles and 3–5 are offsets; any index above 4 reads z.
     */
    private float axis(int index) { return switch (index) {
        case 0 -> draft.yaw(); case 1 -> draft.pitch(); case 2 -> draft.roll();
        case 3 -> draft.x(); case 4 -> draft.y(); default -> draft.z();
    }; }

    private void setAxis(int index, float value) {
        draft = new FixtureEditorPackets.Values(index == 0 ? value : draft.yaw(),
                index == 1 ? value : draft.pitch(), index == 2 ? value : draft.roll(),
                index == 3 ? value : draft.x(), index == 4 ? value : draft.y(),
                index == 5 ? value : draft.z(), draft.rgb());
    }

    private void commit() {
        // Skipped once the target is invalid, when nothing changed since the last send, or when
        // there is no connection.
        if (!targetValid || draft.equals(lastSent) || minecraft == null || minecraft.getConnection() == null) return;
        StageBoxNetwork.sendToServer(new FixtureEditorPackets.Commit(pos, token, floodlight, draft));
        lastSent = draft;
    }

    /**
     * Closing or replacing the screen sends any edit that is still pending.
     */
    @Override
    public void removed() { commit(); super.removed(); }

    @Override
    public void tick() {
        // A squared distance over 64 means the player is more than 8 blocks from the block's
        // center.
        if (minecraft.level == null || minecraft.player == null
                || minecraft.level.getBlockEntity(pos) != editedEntity
                || minecraft.player.distanceToSqr(Vec3.atCenterOf(pos)) > 64.0) {
            targetValid = false;
            onClose();
        }
    }
    @Override public boolean isPauseScreen() { return false; }
    /**
     * Draws nothing, so the world stays visible beside the panel.
     */
    @Override public void renderBackground(GuiGraphics g, int x, int y, float partialTick) { }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(left, 0, width, height, 0xEF101824);
        g.fill(left, 0, left + 2, height, 0xFF31DEDF);
        g.drawWordWrap(font, title, left + 12, 10, panelWidth - 24, 0xFFF0F6FF);
        g.fill(left + 12, 36, width - 12, 37, 0xFF33485A);
        // Clips labels and rows to the scroll area between the header and the Done button.
        g.enableScissor(left + 2, 40, width, height - 32);
        for (Label label : labels) g.drawString(font, label.text, left + 12, 44 + label.y - scroll, 0xFF74EAD8, false);
        for (Row row : rows) if (row.widget.visible) row.widget.render(g, mouseX, mouseY, partialTick);
        g.disableScissor();
        if (contentHeight > height - 80) {
            // Thumb size is track²/content, with a minimum of 16. For example, a track of 160 and
            // content of 244 give 104, and the thumb then moves 56 px across the scroll range of
            // 84.
            int track = height - 80, thumb = Math.max(16, track * track / contentHeight);
            int y = 44 + (track - thumb) * scroll / Math.max(1, contentHeight - track);
            g.fill(width - 6, 44, width - 3, height - 36, 0xFF273747);
            g.fill(width - 6, y, width - 3, y + thumb, 0xFF31DEDF);
        }
        // Drawn here because render() does not call super, which would draw the renderables.
        close.render(g, mouseX, mouseY, partialTick);
    }

    /**
     * Clicks left of the panel are ignored.
     */
    @Override public boolean mouseClicked(double x, double y, int button) { return x >= left && super.mouseClicked(x, y, button); }
    @Override public boolean mouseReleased(double x, double y, int button) {
        boolean handled = super.mouseReleased(x, y, button);
        // Releasing the left button ends a slider drag, so the dragged value is sent then.
        if (button == 0) commit();
        return handled;
    }
    @Override public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
        // Scrolling only reacts inside the panel's scroll area. It sends any pending edit first
        // and then moves 25 px per notch.
        if (x < left || y < 40 || y >= height - 32) return false;
        commit();
        scroll -= (int) Math.round(vertical * 25);
        layout();
        return true;
    }

    private record Row(AbstractWidget widget, int y) { }
    private record Label(Component text, int y) { }

    /**
     * Maps the slider's 0–1 value linearly onto -limit..limit for one axis.
     */
    private final class AxisSlider extends AbstractSliderButton {
        private final int index;
        private final float limit;

        AxisSlider(int index) {
            super(left + 12, 0, panelWidth - 24, 20, Component.empty(), 0.0);
            this.index = index;
            // Offsets span one block each way; angles are in degrees.
            limit = index >= 3 ? 1.0F : index == 1 ? floodlight ? 80 : 90 : 180.0F;
            refresh();
        }

        void refresh() {
            // For example, a floodlight pitch of 20 with a limit of 80 gives (20+80)/160 = 0.625.
            value = (axis(index) + limit) / (limit * 2.0);
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            String key = new String[]{"yaw", "pitch", "roll", "offset_x", "offset_y", "offset_z"}[index];
            // Offsets show a sign and three decimals; angles show one decimal and a degree sign.
            String number = String.format(Locale.ROOT, index >= 3 ? "%+.3f" : "%.1f°", axis(index));
            setMessage(Component.translatable("gui.stagebox.fixture." + key, number));
        }

        /**
         * This is the inverse of refresh(). For example, 0.625 × 160 − 80 gives 20.
         */
        @Override
        protected void applyValue() { setAxis(index, (float) (value * limit * 2.0 - limit)); updateMessage(); }

        @Override
        public boolean keyPressed(int key, int scanCode, int modifiers) {
            // The right and left arrow keys nudge the value by a fine step.
            if (key != GLFW.GLFW_KEY_RIGHT && key != GLFW.GLFW_KEY_LEFT) {
                // Other keys go to the base slider, and anything it handles is sent.
                boolean handled = super.keyPressed(key, scanCode, modifiers);
                if (handled) commit();
                return handled;
            }
            // Steps 0.1° or 0.001 blocks, clamps to ±limit, then refresh() moves the slider to
            // match.
            setAxis(index, Mth.clamp(axis(index) + (key == GLFW.GLFW_KEY_RIGHT ? 1 : -1) * (index >= 3 ? 0.001F : 0.1F), -limit, limit));
            refresh();
            commit();
            return true;
        }

        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float partialTick) {
            g.fill(getX(), getY(), getX() + width, getY() + height, 0xFF1B2A3B);
            // The thumb's x is the value scaled across the inner width, which leaves 4 px margins.
            int thumb = getX() + 4 + (int)(value * (width - 8));
            g.fill(getX() + 4, getY() + height - 4, getX() + width - 4, getY() + height - 2, 0xFF354B61);
            g.fill(getX() + 4, getY() + height - 4, thumb, getY() + height - 2, 0xFF31D9D8);
            g.fill(thumb - 2, getY() + height - 6, thumb + 2, getY() + height - 1, isHoveredOrFocused() ? 0xFFFFFFFF : 0xFF77EEE2);
            g.drawCenteredString(font, getMessage(), getX() + width / 2, getY() + 3, 0xFFF0F6FF);
        }
    }

}
