package com.example.stagebox.client.screen;

import com.example.stagebox.device.StageBoxDeviceControl;
import com.example.stagebox.device.StageBoxDeviceId;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.network.StageBoxDevicePackets;
import com.example.stagebox.network.StageBoxNetwork;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.IntConsumer;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;

public class StageBoxSpeakerScreen extends AbstractContainerScreen<StageBoxSpeakerMenu> {
    private enum ButtonStyle {
        PRIMARY,
        SECONDARY,
        DANGER,
        LIST,
        SMALL,
        TAB
    }

    private enum GroupIcon {
        CREATE,
        RENAME,
        DELETE,
        QUICK,
        POWER_ON,
        POWER_OFF,
        SYNC_ON,
        SYNC_OFF
    }

    private final List<AbstractWidget> managerWidgets = new ArrayList<>();
    private final List<Button> hubTypeButtons = new ArrayList<>();
    private final List<Button> hubDeviceButtons = new ArrayList<>();
    private final List<Button> hubGroupButtons = new ArrayList<>();
    private final List<Button> hubAvailableButtons = new ArrayList<>();
    private final List<Button> hubMemberButtons = new ArrayList<>();
    private final List<Button> hubQuickAvailableButtons = new ArrayList<>();
    private final List<Button> hubQuickSelectedButtons = new ArrayList<>();
    private final List<Button> hubQuickSettingButtons = new ArrayList<>();
    private final Set<StageBoxDeviceId> quickSelected = new LinkedHashSet<>();
    private final EnumMap<StageBoxDeviceControl.Command, Integer> quickDirty =
        new EnumMap<>(StageBoxDeviceControl.Command.class);
    private List<StageBoxDevicePackets.Device> managerDevices = List.of();
    private List<StageBoxDevicePackets.Group> managerGroups = List.of();
    private Map<StageBoxDeviceId, StageBoxDevicePackets.Device> managerDeviceIndex = Map.of();
    private Map<StageBoxDeviceId, Integer> managerOrdinals = Map.of();
    private StageBoxDeviceId managerSelectedDevice;
    private UUID managerSelectedGroup;
    private boolean hubQuick;
    private boolean hubDetail;
    private boolean hubRenameDevice;
    private int hubGroupNameMode;
    private StageBoxDeviceId hubDetailTarget;
    private int managerRevision = -1;
    private boolean managerTruncated;
    private EditBox managerNameBox;
    private EditBox managerGroupNameBox;
    private Button hubDevicePrevButton;
    private Button hubDeviceNextButton;
    private Button hubQuickButton;
    private Button hubPowerButton;
    private Button hubSyncButton;
    private Button hubColorButton;
    private Button hubEffectButton;
    private Button hubSpreadButton;
    private HubDeviceSlider hubSpeedSlider;
    private HubDeviceSlider hubBrightnessSlider;
    private HubDeviceSlider hubBeamSizeSlider;
    private HubDeviceSlider hubBeamRangeSlider;
    private Button hubRenameButton;
    private Button hubNameSaveButton;
    private Button hubNameCancelButton;
    private Button hubGroupPrevButton;
    private Button hubGroupNextButton;
    private Button hubCreateButton;
    private Button hubGroupRenameButton;
    private Button hubDeleteButton;
    private Button hubGroupQuickButton;
    private Button hubGroupNameSaveButton;
    private Button hubGroupNameCancelButton;
    private Button hubAvailablePrevButton;
    private Button hubAvailableNextButton;
    private Button hubMemberPrevButton;
    private Button hubMemberNextButton;
    private Button hubGroupPowerOnButton;
    private Button hubGroupPowerOffButton;
    private Button hubGroupSyncOnButton;
    private Button hubGroupSyncOffButton;
    private Button hubQuickAvailablePrevButton;
    private Button hubQuickAvailableNextButton;
    private Button hubQuickSelectedPrevButton;
    private Button hubQuickSelectedNextButton;
    private Button hubQuickSettingPrevButton;
    private Button hubQuickSettingNextButton;
    private Button hubQuickApplyButton;
    private Button hubQuickBackButton;
    private Button hubDetailBackButton;

    private void initHubWidgets() {
        int left = this.leftPos;
        int top = this.topPos;

        addHubRows(hubTypeButtons, StageBoxDeviceId.Kind.values().length + 1, left + 12, top + 53, 104,
            this::selectHubType);
        int typeStep = Math.min(20, (contentBottom() - 53) / hubTypeButtons.size());
        for (int index = 0; index < hubTypeButtons.size(); index++) {
            hubTypeButtons.get(index).setY(top + 53 + index * typeStep);
            hubTypeButtons.get(index).setHeight(Math.min(18, typeStep - 2));
        }

        int deviceRowTop = 59;
        int deviceNavY = deviceRowTop + hubDeviceRows() * 20;
        addHubRows(hubDeviceButtons, hubDeviceRows(), left + 122, top + deviceRowTop, 130, this::selectHubDevice);
        hubDevicePrevButton =
            addManagerButton("^", left + 122, top + deviceNavY, 30, button -> scrollHubDevices(-1), ButtonStyle.SMALL);
        hubDeviceNextButton =
            addManagerButton("v", left + 155, top + deviceNavY, 30, button -> scrollHubDevices(1), ButtonStyle.SMALL);
        addManagerButton(
            "refresh", left + 188, top + deviceNavY, 64, button -> requestManagerList(), ButtonStyle.SECONDARY);
        hubQuickButton =
            addManagerButton("quick_adjust", left + 122, top + deviceNavY + 19, 130, button -> openQuickAdjust(false), ButtonStyle.PRIMARY);
        hubPowerButton =
            addManagerButton("power_on", left + 260, top + 53, hubControlWidth(), button -> changeHubDevice(StageBoxDeviceControl.Command.POWER), ButtonStyle.PRIMARY);
        hubSyncButton =
            addManagerButton("sync_on", left + 260, top + 53, hubControlWidth(), button -> changeHubDevice(StageBoxDeviceControl.Command.SYNC), ButtonStyle.SECONDARY);
        hubColorButton =
            addManagerButton("color", left + 260, top + 53, hubControlWidth(), button -> changeHubDevice(StageBoxDeviceControl.Command.COLOR), ButtonStyle.SECONDARY);
        hubEffectButton =
            addManagerButton("effect", left + 260, top + 53, hubControlWidth(), button -> changeHubDevice(StageBoxDeviceControl.Command.EFFECT), ButtonStyle.SECONDARY);
        hubSpreadButton =
            addManagerButton("spread_on", left + 260, top + 53, hubControlWidth(), button -> changeHubDevice(StageBoxDeviceControl.Command.SPREAD), ButtonStyle.SECONDARY);
        hubSpeedSlider = addHubSlider(StageBoxDeviceControl.Command.SPEED);
        hubBrightnessSlider = addHubSlider(StageBoxDeviceControl.Command.BRIGHTNESS);
        hubBeamSizeSlider = addHubSlider(StageBoxDeviceControl.Command.BEAM_SIZE);
        hubBeamRangeSlider = addHubSlider(StageBoxDeviceControl.Command.BEAM_RANGE);
        hubRenameButton =
            addManagerButton("rename_device", left + 260, top + hubRenameY(), this.imageWidth - 272, button -> beginHubRename(), ButtonStyle.SECONDARY);
        managerNameBox = new EditBox(
            this.font, left + 260, top + 53, this.imageWidth - 272, 18, Component.translatable("gui.stagebox.manager.name_hint")
        );
        managerNameBox.setMaxLength(32);
        managerNameBox.setResponder(value -> updateHubButtons());
        managerWidgets.add(addRenderableWidget(managerNameBox));
        hubNameSaveButton =
            addManagerButton("save", left + 260, top + 75, 72, button -> saveHubRename(), ButtonStyle.PRIMARY);
        hubNameCancelButton =
            addManagerButton("back", left + 336, top + 75, 72, button -> {
                hubRenameDevice = false;
                updateButtonState();
            }, ButtonStyle.SECONDARY);

        int groupNavY = groupActionTop();
        addHubRows(hubGroupButtons, groupRows(), left + 12, top + 53, 106, this::selectHubGroup);
        hubGroupPrevButton =
            addManagerButton("^", left + 12, top + groupNavY, 30, button -> scrollHubGroups(-1), ButtonStyle.SMALL);
        hubGroupNextButton =
            addManagerButton("v", left + 45, top + groupNavY, 30, button -> scrollHubGroups(1), ButtonStyle.SMALL);
        hubCreateButton =
            addManagerButton("create_group", left + 12, top + groupNavY + 22, 106, button -> beginHubGroupName(1), ButtonStyle.PRIMARY);
        hubGroupRenameButton =
            addManagerButton("rename_short", left + 12, top + groupNavY + 43, 52, button -> beginHubGroupName(2), ButtonStyle.SECONDARY);
        hubDeleteButton =
            addManagerButton("delete_group", left + 66, top + groupNavY + 43, 52, button -> deleteHubGroup(), ButtonStyle.DANGER);
        hubGroupQuickButton =
            addManagerButton("quick_adjust", left + 12, top + groupNavY + 63, 106, button -> openQuickAdjust(true), ButtonStyle.PRIMARY);
        managerGroupNameBox = new EditBox(
            this.font, left + 12, top + groupNavY + 22, 106, 18, Component.translatable("gui.stagebox.manager.group_name_hint")
        );
        managerGroupNameBox.setMaxLength(32);
        managerGroupNameBox.setHint(Component.translatable("gui.stagebox.manager.group_name_placeholder"));
        managerGroupNameBox.setResponder(value -> updateHubButtons());
        managerWidgets.add(addRenderableWidget(managerGroupNameBox));
        hubGroupNameSaveButton =
            addManagerButton("save", left + 12, top + groupNavY + 43, 52, button -> saveHubGroupName(), ButtonStyle.PRIMARY);
        hubGroupNameCancelButton =
            addManagerButton("back", left + 66, top + groupNavY + 43, 52, button -> {
                hubGroupNameMode = 0;
                updateHubButtons();
            }, ButtonStyle.SECONDARY);

        int availableNavY = listNavY(availableRows());
        addHubRows(hubAvailableButtons, availableRows(), left + 124, top + 53, 130, this::addHubMember);
        hubAvailablePrevButton =
            addManagerButton("^", left + 124, top + availableNavY, 30, button -> scrollHubAvailable(-1), ButtonStyle.SMALL);
        hubAvailableNextButton =
            addManagerButton("v", left + 157, top + availableNavY, 30, button -> scrollHubAvailable(1), ButtonStyle.SMALL);

        int memberNavY = memberActionTop();
        int memberHalf = (groupMemberWidth() - 2) / 2;
        boolean stackGroupSync = stackGroupSyncButtons();
        addHubRows(hubMemberButtons, memberRows(), left + 262, top + 53, groupMemberWidth(), this::removeHubMember);
        hubMemberPrevButton =
            addManagerButton("^", left + 262, top + memberNavY, 30, button -> scrollHubMembers(-1), ButtonStyle.SMALL);
        hubMemberNextButton =
            addManagerButton("v", left + 295, top + memberNavY, 30, button -> scrollHubMembers(1), ButtonStyle.SMALL);
        hubGroupPowerOnButton =
            addManagerButton("all_power_on", left + 262, top + memberNavY + 22, memberHalf, button -> commandHubGroup(StageBoxDeviceControl.Command.POWER, 1), ButtonStyle.PRIMARY);
        hubGroupPowerOffButton =
            addManagerButton("all_power_off", left + 264 + memberHalf, top + memberNavY + 22, memberHalf, button -> commandHubGroup(StageBoxDeviceControl.Command.POWER, 0), ButtonStyle.DANGER);
        hubGroupSyncOnButton =
            addManagerButton("sync_on", left + 262, top + memberNavY + 43, stackGroupSync ? groupMemberWidth() : memberHalf, button -> commandHubGroup(StageBoxDeviceControl.Command.SYNC, 1), ButtonStyle.SECONDARY);
        hubGroupSyncOffButton =
            addManagerButton("sync_off", stackGroupSync ? left + 262 : left + 264 + memberHalf, top + memberNavY + (stackGroupSync ? 63 : 43), stackGroupSync ? groupMemberWidth() : memberHalf, button -> commandHubGroup(StageBoxDeviceControl.Command.SYNC, 0), ButtonStyle.SECONDARY);
        hubGroupRenameButton.setMessage(Component.translatable("gui.stagebox.manager.rename_compact"));
        hubGroupRenameButton.setTooltip(Tooltip.create(Component.translatable("gui.stagebox.manager.rename_short")));
        hubDeleteButton.setMessage(Component.translatable("gui.stagebox.manager.delete_compact"));
        hubDeleteButton.setTooltip(Tooltip.create(Component.translatable("gui.stagebox.manager.delete_group")));
        hubGroupQuickButton.setMessage(Component.translatable("gui.stagebox.manager.quick_compact"));
        hubGroupQuickButton.setTooltip(Tooltip.create(Component.translatable("gui.stagebox.manager.quick_adjust")));
        hubGroupSyncOnButton.setMessage(Component.translatable("gui.stagebox.manager.sync_enable_compact"));
        hubGroupSyncOnButton.setTooltip(Tooltip.create(Component.translatable("gui.stagebox.manager.sync_on")));
        hubGroupSyncOffButton.setMessage(Component.translatable("gui.stagebox.manager.sync_disable_compact"));
        hubGroupSyncOffButton.setTooltip(Tooltip.create(Component.translatable("gui.stagebox.manager.sync_off")));
        markGroupButton(hubCreateButton, GroupIcon.CREATE);
        markGroupButton(hubGroupRenameButton, GroupIcon.RENAME);
        markGroupButton(hubDeleteButton, GroupIcon.DELETE);
        markGroupButton(hubGroupQuickButton, GroupIcon.QUICK);
        markGroupButton(hubGroupNameSaveButton, null);
        markGroupButton(hubGroupNameCancelButton, null);
        markGroupButton(hubGroupPowerOnButton, GroupIcon.POWER_ON);
        markGroupButton(hubGroupPowerOffButton, GroupIcon.POWER_OFF);
        markGroupButton(hubGroupSyncOnButton, GroupIcon.SYNC_ON);
        markGroupButton(hubGroupSyncOffButton, GroupIcon.SYNC_OFF);
        for (Button button : hubAvailableButtons) {
            markGroupButton(button, null);
        }
        for (Button button : hubMemberButtons) {
            markGroupButton(button, null);
        }

        int quickNavY = listNavY(quickRows());
        int quickHalf = (quickSettingWidth() - 4) / 2;
        addHubRows(hubQuickAvailableButtons, quickRows(), left + 12, top + 53, 128, this::addQuickDevice);
        addHubRows(hubQuickSelectedButtons, quickRows(), left + 145, top + 53, 128, this::removeQuickDevice);
        addHubRows(hubQuickSettingButtons, quickRows(), left + 278, top + 53, quickSettingWidth(), this::changeQuickSetting);
        hubQuickAvailablePrevButton =
            addManagerButton("^", left + 12, top + quickNavY, 30, button -> scrollQuickAvailable(-1), ButtonStyle.SMALL);
        hubQuickAvailableNextButton =
            addManagerButton("v", left + 45, top + quickNavY, 30, button -> scrollQuickAvailable(1), ButtonStyle.SMALL);
        hubQuickSelectedPrevButton =
            addManagerButton("^", left + 145, top + quickNavY, 30, button -> scrollQuickSelected(-1), ButtonStyle.SMALL);
        hubQuickSelectedNextButton =
            addManagerButton("v", left + 178, top + quickNavY, 30, button -> scrollQuickSelected(1), ButtonStyle.SMALL);
        hubQuickSettingPrevButton =
            addManagerButton("^", left + 278, top + quickNavY, 30, button -> scrollQuickSettings(-1), ButtonStyle.SMALL);
        hubQuickSettingNextButton =
            addManagerButton("v", left + 311, top + quickNavY, 30, button -> scrollQuickSettings(1), ButtonStyle.SMALL);
        hubQuickApplyButton =
            addManagerButton("apply", left + 278, top + quickNavY + 22, quickHalf, button -> applyQuickAdjust(), ButtonStyle.PRIMARY);
        hubQuickBackButton =
            addManagerButton("back", left + 282 + quickHalf, top + quickNavY + 22, quickHalf, button -> {
                hubQuick = false;
                quickDirty.clear();
                updateButtonState();
            }, ButtonStyle.SECONDARY);

        hubDetailBackButton =
            addManagerButton("back", left + 12, top + 53, 104, button -> {
                hubDetail = false;
                hubDetailTarget = null;
                requestManagerList();
                rebuildPageWidgets();
                updateButtonState();
            }, ButtonStyle.SECONDARY);
    }

    private void addHubRows(List<Button> rows, int count, int x, int y, int width, IntConsumer onRow) {
        for (int index = 0; index < count; index++) {
            int row = index;
            rows.add(addManagerButton(
                "", x, y + index * 20, width, button -> onRow.accept(row), ButtonStyle.LIST
            ));
        }
    }

    private static void markGroupButton(Button button, GroupIcon icon) {
        if (button instanceof StageBoxButton stageButton) {
            stageButton.setGroupFeedback(icon);
        }
    }

    public void handleManagerList(StageBoxDevicePackets.ListState packet) {
        if (!this.menu.getBlockPos().equals(packet.speakerPos())) {
            return;
        }
        this.managerRevision = packet.revision();
        this.managerTruncated = packet.truncated();
        List<StageBoxDevicePackets.Device> ordered = new ArrayList<>(packet.devices());
        ordered.sort(
            Comparator.comparing((StageBoxDevicePackets.Device device) -> device.id().kind().ordinal())
                .thenComparingInt(device -> device.id().pos().getX())
                .thenComparingInt(device -> device.id().pos().getY())
                .thenComparingInt(device -> device.id().pos().getZ())
        );
        this.managerDevices = List.copyOf(ordered);
        Map<StageBoxDeviceId, StageBoxDevicePackets.Device> deviceIndex = new HashMap<>();
        for (StageBoxDevicePackets.Device device : ordered) {
            deviceIndex.put(device.id(), device);
        }
        this.managerDeviceIndex = Map.copyOf(deviceIndex);
        this.managerGroups = packet.groups();
        if (this.managerSelectedDevice != null && deviceById(this.managerSelectedDevice) == null) {
            this.managerSelectedDevice = null;
        }
        if (this.managerSelectedGroup != null && selectedManagerGroup() == null) {
            this.managerSelectedGroup = null;
            this.hubGroupNameMode = 0;
        }
        boolean selectionChanged = this.quickSelected.removeIf(id -> {
            StageBoxDevicePackets.Device device = deviceById(id);
            return device == null || !device.online();
        });
        if (selectionChanged) {
            this.quickDirty.clear();
        }
        Map<StageBoxDeviceId, Integer> ordinals = new HashMap<>();
        EnumMap<StageBoxDeviceId.Kind, Integer> counts = new EnumMap<>(StageBoxDeviceId.Kind.class);
        for (StageBoxDevicePackets.Device device : ordered) {
            int ordinal = counts.merge(device.id().kind(), 1, Integer::sum);
            ordinals.put(device.id(), ordinal);
        }
        this.managerOrdinals = Map.copyOf(ordinals);
        if (this.hubRenameDevice && this.managerNameBox != null && !this.managerNameBox.isFocused()
            && selectedManagerDevice() != null) {
            this.managerNameBox.setValue(managerEditableDeviceName(selectedManagerDevice()));
        }
        if (this.hubGroupNameMode == 2 && this.managerGroupNameBox != null && !this.managerGroupNameBox.isFocused()
            && selectedManagerGroup() != null) {
            this.managerGroupNameBox.setValue(selectedManagerGroup().name());
        }
        updateButtonState();
    }

    private Button addManagerButton(String key, int x, int y, int width, Button.OnPress onPress,
        ButtonStyle style) {
        // Empty keys and the arrow labels are shown as-is; every other key is a translation key suffix.
        Component message = !key.isEmpty() && !key.equals("^") && !key.equals("v")
            ? Component.translatable("gui.stagebox.manager." + key) : Component.literal(key);
        Button button = addStageBoxButton(message, x, y, width, 18, onPress, style);
        managerWidgets.add(button);
        return button;
    }

    private HubDeviceSlider addHubSlider(StageBoxDeviceControl.Command command) {
        HubDeviceSlider slider = new HubDeviceSlider(this.leftPos + 260, this.topPos + 53, hubControlWidth(), 18, command);
        managerWidgets.add(addRenderableWidget(slider));
        return slider;
    }

    private void requestManagerList() {
        if (this.menu.hasConnectedSpeaker()) {
            StageBoxNetwork.sendToServer(StageBoxDevicePackets.Request.list(this.menu.getBlockPos()));
        }
    }
}
