package com.example.stagebox.client.screen;
import com.example.stagebox.device.StageBoxDeviceControl;
import com.example.stagebox.device.StageBoxDeviceData;
import com.example.stagebox.device.StageBoxDeviceId;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.network.StageBoxDevicePackets;
import com.example.stagebox.pixel.PixelLightColor;
import com.example.stagebox.spark.SparkFountainColor;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class StageBoxSpeakerScreen extends AbstractContainerScreen<StageBoxSpeakerMenu>
{
    private final List<AbstractWidget> ledWidgets = new ArrayList<>();
    private final List<AbstractWidget> pixelWidgets = new ArrayList<>();
    private final List<AbstractWidget> trackingSpotlightWidgets = new ArrayList<>();
    private final List<AbstractWidget> smokeMachineWidgets = new ArrayList<>();
    private final List<AbstractWidget> sparkFountainWidgets = new ArrayList<>();
    private final List<Button> hubGroupButtons = new ArrayList<>();
    private final List<Button> hubAvailableButtons = new ArrayList<>();
    private final List<Button> hubMemberButtons = new ArrayList<>();
    private final List<Button> hubQuickAvailableButtons = new ArrayList<>();
    private final List<Button> hubQuickSelectedButtons = new ArrayList<>();
    private final List<Button> hubQuickSettingButtons = new ArrayList<>();
    private final EnumMap<StageBoxDeviceControl.Command, Integer> quickDirty = new EnumMap<>(StageBoxDeviceControl.Command.class);
    private List<StageBoxDevicePackets.Group> managerGroups = List.of();
    private UUID managerSelectedGroup;
    private StageBoxDeviceId.Kind hubKind = StageBoxDeviceId.Kind.LASER;
    private int hubGroupScroll;
    private int hubAvailableScroll;
    private int hubMemberScroll;
    private int hubQuickAvailableScroll;
    private int hubQuickSelectedScroll;
    private int hubQuickSettingScroll;
    private int hubControlScroll;
    private int hubControlTotal;
    private int hubGroupNameMode;
    private EditBox managerGroupNameBox;
    private Button hubGroupPrevButton, hubGroupNextButton, hubCreateButton, hubGroupRenameButton;
    private Button hubDeleteButton, hubGroupQuickButton, hubGroupNameSaveButton, hubGroupNameCancelButton;
    private Button hubAvailablePrevButton, hubAvailableNextButton, hubMemberPrevButton, hubMemberNextButton;
    private Button hubGroupPowerOnButton, hubGroupPowerOffButton, hubGroupSyncOnButton, hubGroupSyncOffButton;
    private Button hubQuickAvailablePrevButton, hubQuickAvailableNextButton;
    private Button hubQuickSelectedPrevButton, hubQuickSelectedNextButton;
    private Button hubQuickSettingPrevButton, hubQuickSettingNextButton, hubQuickApplyButton, hubQuickBackButton;

    private Button ledPowerButton, ledColorButton, ledSyncButton;
    private int ledColorRgb = 0xFFFFFF;
    private boolean ledScreenOn = true;
    private boolean ledSyncWithSpeaker;

    private Button pixelPowerButton, pixelSyncButton, pixelMainColorButton, pixelSecondaryColorButton, pixelDirectionButton;
    private boolean pixelActive;
    private boolean pixelSyncWithSpeaker;
    private int pixelMainColorRgb = 0x32F6FF;
    private int pixelSecondaryColorRgb = 0xFF4FA3;
    private boolean pixelReverse;

    private Button trackingSpotlightPowerButton, trackingSpotlightSyncButton;
    private Button trackingSpotlightColorButton;
    private boolean trackingSpotlightActive;
    private boolean trackingSpotlightSync;
    private int trackingSpotlightColor = 0xFFFFFF;

    private Button smokeMachinePowerButton, smokeMachineSyncButton;
    private boolean smokeMachineActive;
    private boolean smokeMachineSync;

    private Button sparkFountainPowerButton, sparkFountainSyncButton, sparkFountainColorButton;
    private boolean sparkFountainActive;
    private boolean sparkFountainSync;
    private int sparkFountainColor = SparkFountainColor.GOLD.ordinal();

    private List<AbstractWidget> hubLegacyEditorWidgets() {
        List<AbstractWidget> source = switch (hubKind) {
            case LED_SCREEN -> ledWidgets;
            case PIXEL_LIGHT -> pixelWidgets;
            case SPOTLIGHT -> trackingSpotlightWidgets;
            case SMOKE -> smokeMachineWidgets;
            case SPARK -> sparkFountainWidgets;
            default -> List.of();
        };
        List<AbstractWidget> result = new ArrayList<>();
        for (AbstractWidget widget : source) {
            if (widget == hubLegacyApplyButton()) continue;
            // Widgets left of the editor column are hidden instead of being laid out.
            if (widget.getX() < leftPos + 124 + 120) {
                widget.visible = false;
                widget.active = false;
                continue;
            }
            result.add(widget);
        }
        return result;
    }

    private void refreshLegacyEditorVisuals() {
        switch (hubKind) {
            case LED_SCREEN -> {
                setLegacyToggle(ledPowerButton, ledScreenOn);
                setLegacyToggle(ledSyncButton, ledSyncWithSpeaker);
                setPowerLockTooltip(ledPowerButton, ledSyncWithSpeaker);
                setLegacySwatch(ledColorButton, ledColorRgb, ledColorRgb == 0x1000000);
            }
            case PIXEL_LIGHT -> {
                setLegacyToggle(pixelPowerButton, pixelActive);
                setLegacyToggle(pixelSyncButton, pixelSyncWithSpeaker);
                setPowerLockTooltip(pixelPowerButton, pixelSyncWithSpeaker);
                setLegacyToggle(pixelDirectionButton, pixelReverse);
                setLegacySwatch(pixelMainColorButton, pixelMainColorRgb, PixelLightColor.isRainbow(pixelMainColorRgb));
                setLegacySwatch(pixelSecondaryColorButton, pixelSecondaryColorRgb, PixelLightColor.isRainbow(pixelSecondaryColorRgb));
            }
            case SPOTLIGHT -> {
                setLegacyToggle(trackingSpotlightPowerButton, trackingSpotlightActive);
                setLegacyToggle(trackingSpotlightSyncButton, trackingSpotlightSync);
                setPowerLockTooltip(trackingSpotlightPowerButton, trackingSpotlightSync);
                setLegacySwatch(trackingSpotlightColorButton, trackingSpotlightColor, false);
            }
            case SMOKE -> {
                setLegacyToggle(smokeMachinePowerButton, smokeMachineActive);
                setLegacyToggle(smokeMachineSyncButton, smokeMachineSync);
                setPowerLockTooltip(smokeMachinePowerButton, smokeMachineSync);
            }
            case SPARK -> {
                setLegacyToggle(sparkFountainPowerButton, sparkFountainActive);
                setLegacyToggle(sparkFountainSyncButton, sparkFountainSync);
                setPowerLockTooltip(sparkFountainPowerButton, sparkFountainSync);
                SparkFountainColor color = SparkFountainColor.byId(sparkFountainColor);
                setLegacySwatch(sparkFountainColorButton, color.rgb(), color == SparkFountainColor.RAINBOW);
            }
            default -> {
            }
        }
    }

    private static void setLegacyToggle(Button button, boolean on) {
        if (button instanceof StageBoxButton stageButton) stageButton.setToggleState(on);
    }

    private static void setPowerLockTooltip(Button button, boolean synced) {
        if (button == null) return;
        if (synced) button.active = false;
        button.setTooltip(Tooltip.create(synced
                ? Component.translatable("gui.stagebox.power_sync_locked")
                : button.getMessage()));
    }

    private static void setLegacySwatch(Button button, int rgb, boolean rainbow) {
        if (button instanceof StageBoxButton stageButton) {
            stageButton.setSwatchColor(rainbow ? null : rgb & 0xFFFFFF);
            stageButton.setRainbowSwatch(rainbow);
            button.setTooltip(Tooltip.create(button.getMessage()));
        }
    }

    private void layoutHubControls(List<AbstractWidget> controls, boolean preserveEditorState) {
        if (preserveEditorState && controls.stream().noneMatch(control -> control.visible)) {
            hubControlTotal = 0;
            return;
        }
        hubControlTotal = controls.size();
        hubControlScroll = Mth.clamp(hubControlScroll, 0, Math.max(0, hubControlTotal - hubControlRows()));
        for (int index = 0; index < controls.size(); index++) {
            AbstractWidget control = controls.get(index);
            boolean inViewport = index >= hubControlScroll && index < hubControlScroll + hubControlRows();
            boolean previousVisible = control.visible;
            boolean previousActive = control.active;
            control.setX(leftPos + 260);
            control.setY(topPos + 53 + (index - hubControlScroll) * 20);
            control.setWidth(hubControlWidth());
            control.visible = inViewport && (!preserveEditorState || previousVisible);
            control.active = control.visible && menu.hasConnectedSpeaker() && (!preserveEditorState || previousActive);
            if (!control.visible && getFocused() == control) setFocused(null);
        }
    }

    private void updateHubGroupButtons() {
        hubGroupScroll = Mth.clamp(hubGroupScroll, 0, Math.max(0, managerGroups.size() - hubGroupButtons.size()));
        for (int row = 0; row < hubGroupButtons.size(); row++) {
            Button button = hubGroupButtons.get(row);
            int index = hubGroupScroll + row;
            boolean visible = index < managerGroups.size();
            showHubButton(button, visible, visible && !managerGroups.get(index).id().equals(managerSelectedGroup));
            if (visible) {
                StageBoxDevicePackets.Group group = managerGroups.get(index);
                button.setMessage(Component.translatable("gui.stagebox.manager.group_entry", group.name(), group.members().size()));
                button.setTooltip(Tooltip.create(Component.literal(group.name())));
                setButtonSelected(button, group.id().equals(managerSelectedGroup));
            }
        }
        showHubButton(hubGroupPrevButton, true, hubGroupScroll > 0);
        showHubButton(hubGroupNextButton, true, hubGroupScroll + hubGroupButtons.size() < managerGroups.size());

        StageBoxDevicePackets.Group selected = selectedManagerGroup();
        boolean hasSelection = selected != null;
        boolean nameEditing = hubGroupNameMode != 0;
        if (nameEditing) {
            managerGroupNameBox.visible = true;
            managerGroupNameBox.active = true;
            String cleanName = StageBoxDeviceData.cleanName(managerGroupNameBox.getValue());
            showHubButton(hubGroupNameSaveButton, true, cleanName != null && !cleanName.isEmpty());
            showHubButton(hubGroupNameCancelButton, true, true);
        } else {
            showHubButton(hubCreateButton, true, true);
            showHubButton(hubGroupRenameButton, true, hasSelection);
            showHubButton(hubDeleteButton, true, hasSelection);
            showHubButton(hubGroupQuickButton, true, hasSelection);
        }

        List<StageBoxDevicePackets.Device> available = hubAvailable();
        List<StageBoxDevicePackets.Device> members = hubMembers();
        hubAvailableScroll = Mth.clamp(hubAvailableScroll, 0, Math.max(0, available.size() - hubAvailableButtons.size()));
        hubMemberScroll = Mth.clamp(hubMemberScroll, 0, Math.max(0, members.size() - hubMemberButtons.size()));
        int availableNavY = topPos + listNavY(occupiedRows(available.size(), hubAvailableButtons.size()));
        hubAvailablePrevButton.setY(availableNavY);
        hubAvailableNextButton.setY(availableNavY);
        updateHubDeviceRows(hubAvailableButtons, available, hubAvailableScroll, '+');
        updateHubDeviceRows(hubMemberButtons, members, hubMemberScroll, '-');
        showHubButton(hubAvailablePrevButton, hasSelection, hubAvailableScroll > 0);
        showHubButton(hubAvailableNextButton, hasSelection, hubAvailableScroll + hubAvailableButtons.size() < available.size());
        showHubButton(hubMemberPrevButton, hasSelection, hubMemberScroll > 0);
        showHubButton(hubMemberNextButton, hasSelection, hubMemberScroll + hubMemberButtons.size() < members.size());

        boolean groupCanPower = members.stream().anyMatch(device -> device.online()
                && StageBoxDeviceControl.supports(device.id(), StageBoxDeviceControl.Command.POWER));
        boolean groupCanSync = members.stream().anyMatch(device -> device.online()
                && StageBoxDeviceControl.supports(device.id(), StageBoxDeviceControl.Command.SYNC));
        showHubButton(hubGroupPowerOnButton, hasSelection, groupCanPower);
        showHubButton(hubGroupPowerOffButton, hasSelection, groupCanPower);
        showHubButton(hubGroupSyncOnButton, hasSelection, groupCanSync);
        showHubButton(hubGroupSyncOffButton, hasSelection, groupCanSync);
    }

    private void updateHubDeviceRows(List<Button> buttons, List<StageBoxDevicePackets.Device> devices,
                                     int scroll, char symbol) {
        for (int row = 0; row < buttons.size(); row++) {
            Button button = buttons.get(row);
            int index = scroll + row;
            boolean visible = index < devices.size();
            showHubButton(button, visible, visible);
            if (visible) {
                StageBoxDevicePackets.Device device = devices.get(index);
                Component name = managerDeviceName(device);
                button.setMessage(device.online() ? name : Component.translatable("gui.stagebox.manager.device_offline", name));
                ((StageBoxButton) button).setActionSymbol(symbol);
                button.setTooltip(Tooltip.create(Component.translatable(symbol == '+'
                        ? "gui.stagebox.manager.add_device"
                        : "gui.stagebox.manager.remove_device", name)));
            }
        }
    }

    private void updateQuickButtons() {
        List<StageBoxDevicePackets.Device> available = quickAvailable();
        List<StageBoxDevicePackets.Device> selected = quickChosen();
        hubQuickAvailableScroll = Mth.clamp(hubQuickAvailableScroll, 0, Math.max(0, available.size() - hubQuickAvailableButtons.size()));
        hubQuickSelectedScroll = Mth.clamp(hubQuickSelectedScroll, 0, Math.max(0, selected.size() - hubQuickSelectedButtons.size()));
        int availableNavY = topPos + listNavY(occupiedRows(available.size(), hubQuickAvailableButtons.size()));
        hubQuickAvailablePrevButton.setY(availableNavY);
        hubQuickAvailableNextButton.setY(availableNavY);
        int selectedNavY = topPos + listNavY(occupiedRows(selected.size(), hubQuickSelectedButtons.size()));
        hubQuickSelectedPrevButton.setY(selectedNavY);
        hubQuickSelectedNextButton.setY(selectedNavY);
        updateHubDeviceRows(hubQuickAvailableButtons, available, hubQuickAvailableScroll, '+');
        updateHubDeviceRows(hubQuickSelectedButtons, selected, hubQuickSelectedScroll, '-');
        showHubButton(hubQuickAvailablePrevButton, true, hubQuickAvailableScroll > 0);
        showHubButton(hubQuickAvailableNextButton, true, hubQuickAvailableScroll + hubQuickAvailableButtons.size() < available.size());
        showHubButton(hubQuickSelectedPrevButton, true, hubQuickSelectedScroll > 0);
        showHubButton(hubQuickSelectedNextButton, true, hubQuickSelectedScroll + hubQuickSelectedButtons.size() < selected.size());

        List<StageBoxDeviceControl.Command> settings = quickCommands();
        boolean powerLocked = quickPowerLocked();
        if (powerLocked) quickDirty.remove(StageBoxDeviceControl.Command.POWER);
        hubQuickSettingScroll = Mth.clamp(hubQuickSettingScroll, 0, Math.max(0, settings.size() - hubQuickSettingButtons.size()));
        int settingsNavY = topPos + listNavY(occupiedRows(settings.size(), hubQuickSettingButtons.size()));
        hubQuickSettingPrevButton.setY(settingsNavY);
        hubQuickSettingNextButton.setY(settingsNavY);
        hubQuickApplyButton.setY(settingsNavY + 22);
        hubQuickBackButton.setY(settingsNavY + 22);
        for (int row = 0; row < hubQuickSettingButtons.size(); row++) {
            Button button = hubQuickSettingButtons.get(row);
            int index = hubQuickSettingScroll + row;
            boolean visible = index < settings.size();
            StageBoxDeviceControl.Command command = visible ? settings.get(index) : null;
            showHubButton(button, visible, visible && (command != StageBoxDeviceControl.Command.POWER || !powerLocked));
            if (visible) {
                int value = quickValue(command);
                button.setMessage(hubSettingLabel(command, value));
                setButtonSelected(button, quickDirty.containsKey(command));
                setHubVisual(button, command, value);
                if (command == StageBoxDeviceControl.Command.POWER) {
                    button.setTooltip(Tooltip.create(powerLocked
                            ? Component.translatable("gui.stagebox.power_sync_locked")
                            : button.getMessage()));
                }
            }
        }
        showHubButton(hubQuickSettingPrevButton, true, hubQuickSettingScroll > 0);
        showHubButton(hubQuickSettingNextButton, true, hubQuickSettingScroll + hubQuickSettingButtons.size() < settings.size());
        showHubButton(hubQuickApplyButton, true, !quickDirty.isEmpty() && !selected.isEmpty());
        showHubButton(hubQuickBackButton, true, true);
    }

    // Integer.MIN_VALUE marks an unavailable setting; -1 marks mixed values except for angles.
    private Component hubSettingLabel(StageBoxDeviceControl.Command command, int value) {
        Component state = value == Integer.MIN_VALUE
                ? Component.translatable("gui.stagebox.manager.unavailable")
                : value == -1
                && command != StageBoxDeviceControl.Command.YAW
                && command != StageBoxDeviceControl.Command.PITCH
                ? Component.translatable("gui.stagebox.manager.mixed")
                : switch (command) {
                    case POWER, SYNC, SPREAD -> Component.translatable(value == 1
                            ? "gui.stagebox.manager.state_on"
                            : "gui.stagebox.manager.state_off");
                    case COLOR -> hubColorName(value);
                    case BRIGHTNESS, SPEED, BEAM_SIZE -> Component.literal(value + "%");
                    case YAW, PITCH -> Component.literal(value + "°");
                    default -> Component.literal(Integer.toString(value));
                };
        String key = switch (command) {
            case POWER -> "power_state";
            case SYNC -> "sync_state";
            case SPREAD -> "spread_state";
            case COLOR -> "color_value";
            case BRIGHTNESS -> "brightness_value";
            case SPEED -> "speed_value";
            case BEAM_SIZE -> "beam_size";
            case BEAM_RANGE -> "beam_range";
            case EFFECT -> "effect";
            case YAW -> "yaw_value";
            case PITCH -> "pitch_value";
        };
        return Component.translatable("gui.stagebox.manager." + key, state);
    }

    private static Component hubColorName(int value) {
        String key = switch (value) {
            case 0xFF4141 -> "red";
            case 0x62FF9A -> "green";
            case 0x42D9FF -> "blue";
            case 0xFFD966 -> "yellow";
            case 0xB077FF -> "purple";
            case 0x32F6FF -> "cyan";
            case 0xFFFFFF -> "white";
            case 0xFF9A32 -> "orange";
            case 0xFF4FA3 -> "pink";
            case 0x1000000 -> "rainbow";
            case 0x1000001 -> "cycle";
            default -> null;
        };
        return key == null
                ? Component.literal(String.format(Locale.ROOT, "#%06X", value & 0xFFFFFF))
                : Component.translatable("gui.stagebox.light_color_" + key);
    }

    private void setHubVisual(Button button, StageBoxDeviceControl.Command command, int value) {
        if (button instanceof StageBoxButton stageButton) {
            stageButton.setToggleState((command == StageBoxDeviceControl.Command.POWER || command == StageBoxDeviceControl.Command.SYNC
                    || command == StageBoxDeviceControl.Command.SPREAD) && (value == 0 || value == 1) ? value == 1 : null);
            stageButton.setSwatchColor(command == StageBoxDeviceControl.Command.COLOR && value >= 0 && value <= 0xFFFFFF
                    ? value : null);
            stageButton.setRainbowSwatch(command == StageBoxDeviceControl.Command.COLOR
                    && (value == 0x1000000 || value == 0x1000001));
        }
    }
}
