/*
 * Lets the player choose which groups a group switch is linked to, holding a local draft set
 * seeded from the menu's linked groups. The menu's group list splits into an available column,
 * made of eligible groups not in the draft, and a selected column, made of groups in the draft.
 * Clicking a row's +/- button moves its id across, and each column scrolls one row per wheel
 * event, with clamping after each change. Save sends the draft to the server. It is enabled only
 * while connected, when the draft differs from the linked set, and when every listed group in the
 * draft is eligible.
 */
package com.example.stagebox.client.screen;

import com.example.stagebox.menu.GroupSwitchMenu;
import com.example.stagebox.network.GroupSwitchLinkPacket;
import com.example.stagebox.network.StageBoxNetwork;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class GroupSwitchScreen extends AbstractContainerScreen<GroupSwitchMenu> {
    /**
     * Five rows of 20 px give each list a 100 px body.
     */
    private static final int VISIBLE_ROWS = 5;
    private static final int ROW_HEIGHT = 20;
    private static final int PANEL = 0xF0131B29;
    private static final int BORDER = 0xFF34455D;
    private static final int CYAN = 0xFF32F6FF;
    private static final int GREEN = 0xFF62FF9A;
    private static final int PINK = 0xFFFF6C9B;
    private static final int MUTED = 0xFF9DADBF;

    /**
     * Draft ids that match no group in the list get no row but still count toward the total and
     * the saved set.
     */
    private final Set<UUID> draft = new LinkedHashSet<>();
    /**
     * These hold the index of the first row shown in each column.
     */
    private int availableFirstRow;
    private int selectedFirstRow;
    private Button saveButton;

    public GroupSwitchScreen(GroupSwitchMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        imageWidth = 320;
        imageHeight = 190;
        inventoryLabelY = 1000; // hide the unused player inventory label.
        draft.addAll(menu.openingData().linkedGroups());
    }

    @Override
    protected void init() {
        super.init();
        // init() also runs on resize, so the scroll positions are rechecked against the current
        // lists.
        clampScroll();
        // Sends an immutable copy, so later edits to the draft can't change the set that was sent.
        saveButton = addRenderableWidget(Button.builder(Component.translatable("gui.stagebox.group_switch.save"),
                button -> StageBoxNetwork.sendToServer(new GroupSwitchLinkPacket(menu.pos(), Set.copyOf(draft))))
                .bounds(leftPos + 235, topPos + 162, 74, 20).build());
        // Calls made before the button exists skip it through the null check, so the button's
        // state is set here.
        updateSave();
    }

    /**
     * Both columns keep the menu's group order. An ineligible group that is not in the draft shows
     * in neither column.
     */
    private List<GroupSwitchMenu.GroupEntry> entries(boolean selected) {
        List<GroupSwitchMenu.GroupEntry> entries = new ArrayList<>();
        for (GroupSwitchMenu.GroupEntry group : menu.openingData().groups()) {
            if (selected ? draft.contains(group.id()) : group.eligible() && !draft.contains(group.id())) entries.add(group);
        }
        return entries;
    }

    private void updateSave() {
        // Groups not in the list are ignored by the eligibility check, so only listed drafted
        // groups can block saving.
        if (saveButton != null) saveButton.active = menu.openingData().connected()
                && !draft.equals(menu.openingData().linkedGroups())
                && menu.openingData().groups().stream()
                .filter(group -> draft.contains(group.id()))
                .allMatch(GroupSwitchMenu.GroupEntry::eligible);
    }

    private void clampScroll() {
        // The first row ranges from 0 to size−5. For example, 8 entries allow 0–3, and 5 or fewer
        // force 0.
        availableFirstRow = Math.max(0, Math.min(availableFirstRow,
                Math.max(0, entries(false).size() - VISIBLE_ROWS)));
        selectedFirstRow = Math.max(0, Math.min(selectedFirstRow,
                Math.max(0, entries(true).size() - VISIBLE_ROWS)));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        renderTooltip(graphics, mouseX, mouseY);
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        graphics.fill(x, y, x + imageWidth, y + imageHeight, 0xF0050910);
        graphics.fill(x + 2, y + 2, x + imageWidth - 2, y + imageHeight - 2, PANEL);
        graphics.fill(x + 2, y + 2, x + imageWidth - 2, y + 4, GREEN);
        drawList(graphics, entries(false), false, x + 10, y + 56, availableFirstRow, mouseX, mouseY);
        drawList(graphics, entries(true), true, x + 164, y + 56, selectedFirstRow, mouseX, mouseY);
    }

    private void drawList(GuiGraphics graphics, List<GroupSwitchMenu.GroupEntry> groups, boolean selected,
            int x, int y, int first, int mouseX, int mouseY) {
        // The box is 146×104: five rows plus a 2 px margin at the top and bottom.
        graphics.fill(x, y, x + 146, y + VISIBLE_ROWS * ROW_HEIGHT + 4, BORDER);
        graphics.fill(x + 1, y + 1, x + 145, y + VISIBLE_ROWS * ROW_HEIGHT + 3, 0xF00B1018);
        for (int row = 0; row < VISIBLE_ROWS && first + row < groups.size(); row++) {
            GroupSwitchMenu.GroupEntry group = groups.get(first + row);
            int rowY = y + 2 + row * ROW_HEIGHT;
            boolean hover = mouseX >= x + 3 && mouseX < x + 141 && mouseY >= rowY && mouseY < rowY + 18;
            graphics.fill(x + 3, rowY, x + 141, rowY + 18, hover ? 0xFF24354A : 0xFF172233);
            graphics.fill(x + 3, rowY + 16, x + 141, rowY + 18, selected ? PINK : CYAN);
            // Ineligible groups get " (!)" and muted text. The label is cut to 108 px so it ends
            // before the button at x+122.
            String label = group.name() + (group.eligible() ? "" : " (!)");
            graphics.drawString(font, font.plainSubstrByWidth(label, 108), x + 7, rowY + 5,
                    group.eligible() ? 0xFFDCE5F0 : MUTED, false);
            graphics.fill(x + 122, rowY + 1, x + 140, rowY + 16, selected ? PINK : GREEN);
            graphics.drawCenteredString(font, selected ? "-" : "+", x + 131, rowY + 4, 0xFF071019);
        }

        if (groups.size() > VISIBLE_ROWS) {
            int trackHeight = VISIBLE_ROWS * ROW_HEIGHT;
            // Thumb height is proportional, with a minimum of 10. For example, 8 groups give
            // 100×5/8 = 62, and the thumb moves 38 px over first = 0–3.
            int thumbHeight = Math.max(10, trackHeight * VISIBLE_ROWS / groups.size());
            int thumbY = y + 2 + (trackHeight - thumbHeight) * first
                    / (groups.size() - VISIBLE_ROWS);
            graphics.fill(x + 142, y + 2, x + 145, y + 2 + trackHeight, BORDER);
            graphics.fill(x + 142, thumbY, x + 145, thumbY + thumbHeight,
                    selected ? PINK : CYAN);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        GroupSwitchMenu.OpeningData data = menu.openingData();
        graphics.drawString(font, title, 12, 10, 0xFFFFFFFF, false);

        graphics.drawString(font, Component.translatable("gui.stagebox.group_switch.network"), 12, 28, MUTED, false);
        graphics.drawString(font, Component.translatable(data.connected()
                        ? "gui.stagebox.group_switch.connected" : "gui.stagebox.group_switch.disconnected"),
                62, 28, data.connected() ? GREEN : PINK, false);

        graphics.drawString(font, Component.translatable("gui.stagebox.group_switch.available"), 12, 45, CYAN, false);
        graphics.drawString(font, Component.translatable("gui.stagebox.group_switch.selected"), 166, 45, PINK, false);
        // An empty list shows "no groups" when connected and "disconnected" otherwise.
        if (data.groups().isEmpty()) {
            graphics.drawCenteredString(font,
                    Component.translatable(data.connected() ? "gui.stagebox.group_switch.no_groups"
                            : "gui.stagebox.group_switch.disconnected"),
                    imageWidth / 2, 105, MUTED);
        }

        graphics.drawString(font, Component.translatable("gui.stagebox.group_switch.selected_count",
                draft.size()), 12, 165, MUTED, false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Edits are only possible while the switch is connected.
        if (button == 0 && menu.openingData().connected()) {
            // These x ranges match the +/- buttons: x+122 to x+140 for columns drawn at leftPos+10
            // and leftPos+164.
            boolean selectedSide = mouseX >= leftPos + 286 && mouseX < leftPos + 304;
            boolean availableSide = mouseX >= leftPos + 132 && mouseX < leftPos + 150;
            if (selectedSide || availableSide) {
                // Rows start at 58, which is the list top at 56 plus its 2 px margin.
                double relativeY = mouseY - (topPos + 58);
                if (relativeY >= 0 && relativeY < VISIBLE_ROWS * ROW_HEIGHT) {
                    int row = (int) (relativeY / ROW_HEIGHT);
                    double withinRow = relativeY - row * ROW_HEIGHT;
                    // Only the 1–16 px band of a row counts, matching the button's height.
                    if (withinRow >= 1 && withinRow < 16) {
                        // The visible row plus that column's scroll offset gives the index into
                        // the full list.
                        int index = (selectedSide ? selectedFirstRow : availableFirstRow) + row;
                        List<GroupSwitchMenu.GroupEntry> groups = entries(selectedSide);
                        if (index < groups.size()) {
                            UUID id = groups.get(index).id();
                            if (selectedSide) draft.remove(id);
                            else draft.add(id);
                            // Both columns change size, so both scrolls are clamped again and Save
                            // is re-evaluated.
                            clampScroll();
                            updateSave();
                            return true;
                        }
                    }
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The band from y 56 to 160 covers the full height of both list boxes.
        if (mouseY >= topPos + 56 && mouseY < topPos + 160) {
            if (mouseX >= leftPos + 10 && mouseX < leftPos + 156) {
                // Moves one row per event whatever the wheel magnitude; scrolling up shows earlier
                // rows.
                availableFirstRow -= (int)Math.signum(scrollY);
                clampScroll();
                return true;
            }
            if (mouseX >= leftPos + 164 && mouseX < leftPos + 310) {
                selectedFirstRow -= (int)Math.signum(scrollY);
                clampScroll();
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
}
