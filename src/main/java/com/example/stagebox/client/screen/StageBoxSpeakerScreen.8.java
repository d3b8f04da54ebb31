package com.example.stagebox.client.screen;
import com.example.stagebox.device.StageBoxDeviceControl;
import com.example.stagebox.device.StageBoxDeviceId;
import com.example.stagebox.light.StageLightType;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.network.StageBoxDevicePackets;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class StageBoxSpeakerScreen extends AbstractContainerScreen<StageBoxSpeakerMenu> {
    private static final int[] TRACKING_SPOTLIGHT_COLORS = {0xFFFFFF, 0xFF4141, 0xFF9A32,
            0xFFD966, 0x62FF9A, 0x32F6FF, 0x42D9FF, 0xB077FF, 0xFF4FA3};
    private static final int[] HUB_STAGE_COLORS = {0xFFFFFF, 0xFF4141, 0xFF9A32, 0xFFD966, 0x62FF9A,
            0x32F6FF, 0x42D9FF, 0xB077FF, 0xFF4FA3, 0x1000000, 0x1000001};
    private static final StageBoxDeviceControl.Command[] HUB_COMMANDS = StageBoxDeviceControl.Command.values();

    private final List<AbstractWidget> managerWidgets = new ArrayList<>();
    private final List<Button> hubTypeButtons = new ArrayList<>();
    private final List<Button> hubDeviceButtons = new ArrayList<>();
    private final List<Button> hubQuickAvailableButtons = new ArrayList<>();
    private final List<Button> hubQuickSelectedButtons = new ArrayList<>();
    private final List<Button> hubQuickSettingButtons = new ArrayList<>();
    private final Set<StageBoxDeviceId> quickSelected = new LinkedHashSet<>();
    private final EnumMap<StageBoxDeviceControl.Command, Integer> quickDirty =
            new EnumMap<>(StageBoxDeviceControl.Command.class);

    private StageBoxDeviceId managerSelectedDevice;
    private StageBoxDeviceId.Kind hubKind = StageBoxDeviceId.Kind.LASER;
    private int hubDeviceScroll;
    private int hubQuickAvailableScroll;
    private int hubQuickSelectedScroll;
    private int hubQuickSettingScroll;
    private int hubControlTotal;
    private boolean hubQuick;
    private boolean hubDetail;
    private boolean hubRenameDevice;

    private EditBox managerNameBox;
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
    private Button hubDetailBackButton;
    private Button ledApplyButton;
    private Button pixelApplyButton;
    private Button trackingSpotlightApplyButton;
    private Button smokeMachineApplyButton;
    private Button sparkFountainApplyButton;

    private ScreenTab selectedTab = ScreenTab.MUSIC;

    private enum ScreenTab {
        MUSIC,
        DEVICES,
        MANAGER
    }

    private void openQuickAdjust(boolean fromGroup) {
        hubQuick = true;
        quickSelected.clear();
        if (fromGroup) {
            var group = selectedManagerGroup();
            if (group != null) {
                for (var id : group.members()) {
                    var device = deviceById(id);
                    if (device != null && device.online()) {
                        quickSelected.add(id);
                    }
                }
            }
        }
        quickDirty.clear();
        hubQuickAvailableScroll = 0;
        hubQuickSelectedScroll = 0;
        hubQuickSettingScroll = 0;
        updateButtonState();
    }

    private void addQuickDevice(int row) {
        var available = quickAvailable();
        var index = hubQuickAvailableScroll + row;
        if (index < 0 || index >= available.size() || quickSelected.size() >= 256) {
            return;
        }
        quickSelected.add(available.get(index).id());
        quickDirty.clear();
        updateHubButtons();
    }

    private void removeQuickDevice(int row) {
        var selected = quickChosen();
        var index = hubQuickSelectedScroll + row;
        if (index < 0 || index >= selected.size()) {
            return;
        }
        quickSelected.remove(selected.get(index).id());
        quickDirty.clear();
        updateHubButtons();
    }

    private void scrollQuickAvailable(int delta) {
        hubQuickAvailableScroll = Mth.clamp(hubQuickAvailableScroll + delta,
                0,
                Math.max(0, quickAvailable().size() - hubQuickAvailableButtons.size()));
        updateHubButtons();
    }

    private void scrollQuickSelected(int delta) {
        hubQuickSelectedScroll = Mth.clamp(hubQuickSelectedScroll + delta,
                0,
                Math.max(0, quickChosen().size() - hubQuickSelectedButtons.size()));
        updateHubButtons();
    }

    private void scrollQuickSettings(int delta) {
        hubQuickSettingScroll = Mth.clamp(hubQuickSettingScroll + delta,
                0,
                Math.max(0, quickCommands().size() - hubQuickSettingButtons.size()));
        updateHubButtons();
    }

    private int commonHubCapabilities() {
        var selected = quickChosen();
        if (selected.isEmpty()) {
            return 0;
        }
        int capabilities = selected.getFirst().capabilities();
        for (int i = 1; i < selected.size(); i++) {
            capabilities &= selected.get(i).capabilities();
        }
        return capabilities;
    }

    private static int hubCapability(StageBoxDeviceControl.Command command) {
        return switch (command) {
            case POWER -> 1;
            case SYNC -> 2;
            case COLOR -> 4;
            case BRIGHTNESS -> 8;
            case SPEED -> 16;
            case BEAM_SIZE -> 32;
            case BEAM_RANGE -> 64;
            case EFFECT -> 128;
            case SPREAD -> 256;
            case YAW -> 512;
            case PITCH -> 1024;
        };
    }

    private List<StageBoxDeviceControl.Command> quickCommands() {
        int common = commonHubCapabilities();
        var commands = new ArrayList<StageBoxDeviceControl.Command>();
        for (var command : HUB_COMMANDS) {
            if ((common & hubCapability(command)) != 0) {
                commands.add(command);
            }
        }
        return commands;
    }

    private static int hubValue(StageBoxDevicePackets.Device device, StageBoxDeviceControl.Command command) {
        return switch (command) {
            case POWER -> device.active() ? 1 : 0;
            case SYNC -> device.sync() ? 1 : 0;
            case COLOR -> device.color();
            case BRIGHTNESS -> device.brightness();
            case SPEED -> device.speed();
            case BEAM_SIZE -> device.beamSize();
            case BEAM_RANGE -> device.beamRange();
            case EFFECT -> device.effect();
            case SPREAD -> device.spread() ? 1 : 0;
            case YAW -> device.yaw();
            case PITCH -> device.pitch();
        };
    }

    // -1 marks an empty selection or mixed values; toggles then start at on and effects at the first one.
    private int quickSnapshotValue(StageBoxDeviceControl.Command command) {
        var selected = quickChosen();
        if (selected.isEmpty()) {
            return -1;
        }
        int value = hubValue(selected.getFirst(), command);
        for (int i = 1; i < selected.size(); i++) {
            if (hubValue(selected.get(i), command) != value) {
                return -1;
            }
        }
        return value;
    }

    private int quickValue(StageBoxDeviceControl.Command command) {
        return quickDirty.getOrDefault(command, quickSnapshotValue(command));
    }

    private boolean quickPowerLocked() {
        return !quickSelected.isEmpty() && quickValue(StageBoxDeviceControl.Command.SYNC) != 0;
    }

    private static int nextOption(int current, int[] options) {
        for (int option : options) {
            if (option > current) {
                return option;
            }
        }
        return options[0];
    }

    private static int nextHubValue(StageBoxDeviceControl.Command command, int current, boolean stageColors) {
        return switch (command) {
            case POWER, SYNC, SPREAD -> current == 1 ? 0 : 1;
            case COLOR -> {
                int[] palette = stageColors ? HUB_STAGE_COLORS : TRACKING_SPOTLIGHT_COLORS;
                int index = -1;
                for (int i = 0; i < palette.length; i++) {
                    if (palette[i] == current) {
                        index = i;
                        break;
                    }
                }
                yield palette[(index + 1) % palette.length];
            }
            case BRIGHTNESS -> nextOption(current, new int[]{0, 25, 50, 75, 100});
            case SPEED -> nextOption(current, new int[]{25, 50, 75, 100});
            case BEAM_SIZE -> nextOption(current, new int[]{25, 50, 75, 100});
            case BEAM_RANGE -> nextOption(current, new int[]{32, 64, 128, 192, 256});
            case EFFECT -> (current + 1) % 3;
            case YAW, PITCH -> current;
        };
    }

    // Selections of only lasers and disco balls cycle speed up to 300; others use the standard steps.
    private void changeQuickSetting(int row) {
        var commands = quickCommands();
        int index = hubQuickSettingScroll + row;
        if (index < 0 || index >= commands.size()) {
            return;
        }
        var command = commands.get(index);
        if (command == StageBoxDeviceControl.Command.POWER && quickPowerLocked()) {
            return;
        }
        boolean stageColors = command == StageBoxDeviceControl.Command.COLOR
                && !quickSelected.isEmpty()
                && quickSelected.stream().allMatch(id -> id.kind() == StageBoxDeviceId.Kind.LASER
                || id.kind() == StageBoxDeviceId.Kind.DISCO);
        boolean stageSpeed = command == StageBoxDeviceControl.Command.SPEED
                && !quickSelected.isEmpty()
                && quickSelected.stream().allMatch(id -> id.kind() == StageBoxDeviceId.Kind.LASER
                || id.kind() == StageBoxDeviceId.Kind.DISCO);
        int value = stageSpeed
                ? nextOption(quickValue(command), new int[]{25, 50, 75, 100, 150, 200, 250, 300})
                : nextHubValue(command, quickValue(command), stageColors);
        if (value == quickSnapshotValue(command)) {
            quickDirty.remove(command);
        } else {
            quickDirty.put(command, value);
        }
        if (command == StageBoxDeviceControl.Command.SYNC && quickPowerLocked()) {
            quickDirty.remove(StageBoxDeviceControl.Command.POWER);
        }
        updateHubButtons();
    }

    private void applyQuickAdjust() {
        if (quickPowerLocked()) {
            quickDirty.remove(StageBoxDeviceControl.Command.POWER);
        }
        if (quickSelected.isEmpty() || quickDirty.isEmpty()) {
            return;
        }
        var members = List.copyOf(quickSelected);
        // Turning sync off is sent before the other changes.
        Integer syncChange = quickDirty.get(StageBoxDeviceControl.Command.SYNC);
        boolean syncOffFirst = syncChange != null && syncChange == 0
                && (commonHubCapabilities() & hubCapability(StageBoxDeviceControl.Command.SYNC)) != 0;
        if (syncOffFirst) {
            sendHubRequest(StageBoxDevicePackets.Action.SELECTION_COMMAND, null, null, "", members,
                    StageBoxDeviceControl.Command.SYNC, 0);
        }
        for (var field : quickDirty.entrySet()) {
            if (field.getKey() == StageBoxDeviceControl.Command.SYNC && syncOffFirst
                    || (commonHubCapabilities() & hubCapability(field.getKey())) == 0) {
                continue;
            }
            sendHubRequest(StageBoxDevicePackets.Action.SELECTION_COMMAND, null, null, "",
                    members, field.getKey(), field.getValue());
        }
        quickDirty.clear();
        updateHubButtons();
    }

    private void showHubButton(Button button, boolean visible, boolean active) {
        button.visible = visible;
        button.active = visible && active && menu.hasConnectedSpeaker();
        if (!visible) {
            setButtonSelected(button, false);
        }
    }

    private void updateHubButtons() {
        if (hubTypeButtons.isEmpty()) {
            return;
        }
        for (var widget : managerWidgets) {
            widget.visible = false;
            widget.active = false;
        }
        var devicesTab = selectedTab == ScreenTab.DEVICES;
        var groupsTab = selectedTab == ScreenTab.MANAGER;
        if (!devicesTab && !groupsTab) {
            return;
        }
        if (hubDetail && devicesTab) {
            showHubButton(hubDetailBackButton, true, true);
            return;
        }
        if (hubQuick) {
            updateQuickButtons();
        } else if (devicesTab) {
            updateHubDeviceButtons();
        } else {
            updateHubGroupButtons();
        }
    }

    private void updateHubDeviceButtons() {
        for (int i = 0; i < hubTypeButtons.size(); i++) {
            var button = hubTypeButtons.get(i);
            boolean dj = i == StageBoxDeviceId.Kind.values().length;
            boolean selected = !dj && hubKind == StageBoxDeviceId.Kind.values()[i];
            var label = dj ? Component.translatable("gui.stagebox.dj_controllers")
                    : managerKindName(StageBoxDeviceId.Kind.values()[i]);
            button.setMessage(label);
            button.setTooltip(Tooltip.create(label));
            showHubButton(button, true, !selected);
            setButtonSelected(button, selected);
        }
        var devices = hubDevices();
        hubDeviceScroll = Mth.clamp(hubDeviceScroll, 0, Math.max(0, devices.size() - hubDeviceButtons.size()));
        for (int i = 0; i < hubDeviceButtons.size(); i++) {
            var button = hubDeviceButtons.get(i);
            int index = hubDeviceScroll + i;
            boolean shown = index < devices.size();
            showHubButton(button, shown, shown && !devices.get(index).id().equals(managerSelectedDevice));
            if (shown) {
                var device = devices.get(index);
                button.setMessage(device.online() ? managerDeviceName(device)
                        : Component.translatable("gui.stagebox.manager.device_offline", managerDeviceName(device)));
                button.setTooltip(Tooltip.create(managerDeviceName(device)));
                setButtonSelected(button, device.id().equals(managerSelectedDevice));
            }
        }
        showHubButton(hubDevicePrevButton, true, hubDeviceScroll > 0);
        showHubButton(hubDeviceNextButton, true, hubDeviceScroll + hubDeviceButtons.size() < devices.size());
        showHubButton(hubQuickButton, true, true);

        var selected = selectedManagerDevice();
        boolean online = selected != null && selected.online();
        if (hubRenameDevice) {
            managerNameBox.visible = true;
            managerNameBox.active = true;
            showHubButton(hubNameSaveButton, true, online);
            showHubButton(hubNameCancelButton, true, true);
            return;
        }
        if (online && (selected.id().kind() == StageBoxDeviceId.Kind.LASER
                || selected.id().kind() == StageBoxDeviceId.Kind.DISCO
                || selected.id().kind() == StageBoxDeviceId.Kind.FLOODLIGHT)) {
            var controls = new ArrayList<AbstractWidget>();
            addHubControl(controls, selected, StageBoxDeviceControl.Command.POWER, hubPowerButton);
            addHubControl(controls, selected, StageBoxDeviceControl.Command.SYNC, hubSyncButton);
            addHubControl(controls, selected, StageBoxDeviceControl.Command.SPEED, hubSpeedSlider);
            addHubControl(controls, selected, StageBoxDeviceControl.Command.BRIGHTNESS, hubBrightnessSlider);
            addHubControl(controls, selected, StageBoxDeviceControl.Command.BEAM_SIZE, hubBeamSizeSlider);
            addHubControl(controls, selected, StageBoxDeviceControl.Command.BEAM_RANGE, hubBeamRangeSlider);
            addHubControl(controls, selected, StageBoxDeviceControl.Command.COLOR, hubColorButton);
            addHubControl(controls, selected, StageBoxDeviceControl.Command.EFFECT, hubEffectButton);
            addHubControl(controls, selected, StageBoxDeviceControl.Command.SPREAD, hubSpreadButton);
            layoutHubControls(controls, false);
            hubPowerButton.active = hubPowerButton.visible && menu.hasConnectedSpeaker() && !selected.sync();
            setPowerLockTooltip(hubPowerButton, selected.sync());
        } else if (online) {
            refreshLegacyEditorVisuals();
            layoutHubControls(hubLegacyEditorWidgets(), true);
            var apply = hubLegacyApplyButton();
            if (apply != null) {
                boolean ready = apply.visible && hubControlTotal > 0;
                apply.setX(leftPos + 336);
                apply.setY(topPos + hubRenameY());
                apply.setWidth(72);
                apply.visible = ready;
                apply.active = ready && apply.active;
            }
        } else {
            hubControlTotal = 0;
        }
        hubRenameButton.setWidth(online && selected.id().kind() != StageBoxDeviceId.Kind.LASER
                && selected.id().kind() != StageBoxDeviceId.Kind.DISCO
                && selected.id().kind() != StageBoxDeviceId.Kind.FLOODLIGHT ? 72 : imageWidth - 272);
        showHubButton(hubRenameButton, online, online);
    }

    private Button hubLegacyApplyButton() {
        return switch (hubKind) {
            case LED_SCREEN -> ledApplyButton;
            case PIXEL_LIGHT -> pixelApplyButton;
            case SPOTLIGHT -> trackingSpotlightApplyButton;
            case SMOKE -> smokeMachineApplyButton;
            case SPARK -> sparkFountainApplyButton;
            default -> null;
        };
    }

    private void addHubControl(List<AbstractWidget> controls,
            StageBoxDevicePackets.Device device,
            StageBoxDeviceControl.Command command,
            AbstractWidget widget) {
        if (!StageBoxDeviceControl.supports(device.id(), command)) {
            return;
        }
        if (widget instanceof Button button) {
            int value = hubValue(device, command);
            if (command == StageBoxDeviceControl.Command.EFFECT) {
                var type = device.id().kind() == StageBoxDeviceId.Kind.DISCO
                        ? StageLightType.DISCO_BALL : StageLightType.LASER;
                button.setMessage(Component.translatable("gui.stagebox.manager.effect",
                        getStageLightEffectName(type, value)));
            } else if (command == StageBoxDeviceControl.Command.SPREAD) {
                button.setMessage(Component.translatable("gui.stagebox.light_spread",
                        Component.translatable(value == 1 ? "gui.stagebox.light_spread_360"
                                : "gui.stagebox.light_spread_directional")));
            } else {
                button.setMessage(hubSettingLabel(command, value));
            }
            setHubVisual(button, command, value);
            button.setTooltip(Tooltip.create(button.getMessage()));
        } else if (widget instanceof HubDeviceSlider slider) {
            slider.syncFromDevice(device);
        }
        controls.add(widget);
    }
}
