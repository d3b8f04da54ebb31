package com.example.stagebox.client.screen;
import com.example.stagebox.device.StageBoxDeviceControl;
import com.example.stagebox.device.StageBoxDeviceId;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.network.SpeakerLedScreenListPacket;
import com.example.stagebox.network.SpeakerPixelLightListPacket;
import com.example.stagebox.network.SpeakerSmokeMachineListPacket;
import com.example.stagebox.network.SpeakerSparkFountainListPacket;
import com.example.stagebox.network.SpeakerTrackingSpotlightListPacket;
import com.example.stagebox.network.StageBoxDevicePackets;
import com.example.stagebox.network.StageBoxNetwork;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class StageBoxSpeakerScreen extends AbstractContainerScreen<StageBoxSpeakerMenu>
{
    private final List<Button> hubDeviceButtons = new ArrayList<>();
    private final List<Button> hubGroupButtons = new ArrayList<>();
    private final List<Button> hubAvailableButtons = new ArrayList<>();
    private final List<Button> hubMemberButtons = new ArrayList<>();
    private final Set<StageBoxDeviceId> quickSelected = new LinkedHashSet<>();
    private List<StageBoxDevicePackets.Device> managerDevices = List.of();
    private List<StageBoxDevicePackets.Group> managerGroups = List.of();
    private Map<StageBoxDeviceId, StageBoxDevicePackets.Device> managerDeviceIndex = Map.of();
    private Map<StageBoxDeviceId, Integer> managerOrdinals = Map.of();
    private StageBoxDeviceId managerSelectedDevice;
    private UUID managerSelectedGroup;
    private StageBoxDeviceId.Kind hubKind = StageBoxDeviceId.Kind.LASER;
    private int hubDeviceScroll;
    private int hubGroupScroll;
    private int hubAvailableScroll;
    private int hubMemberScroll;
    private int hubControlScroll;
    private boolean hubDetail;
    private boolean hubRenameDevice;
    private boolean deviceMarkerOnType;
    private int hubGroupNameMode;
    private StageBoxDeviceId hubDetailTarget;
    private int managerRevision = -1;
    private EditBox managerNameBox;
    private EditBox managerGroupNameBox;
    private List<SpeakerLedScreenListPacket.LedScreenSnapshot> ledScreens = List.of();
    private List<SpeakerPixelLightListPacket.PixelLightSnapshot> pixelLightGroups = List.of();
    private List<SpeakerTrackingSpotlightListPacket.SpotlightSnapshot> trackingSpotlights = List.of();
    private List<SpeakerSmokeMachineListPacket.SmokeMachineSnapshot> smokeMachines = List.of();
    private List<SpeakerSparkFountainListPacket.SparkFountainSnapshot> sparkFountains = List.of();
    private int ledScreenScroll;
    private int pixelGroupScroll;
    private int trackingSpotlightScroll;
    private int smokeMachineScroll;
    private int sparkFountainScroll;
    private int ledScreenRows;
    private int pixelGroupRows;
    private int trackingSpotlightRows;
    private int smokeMachineRows;
    private int sparkFountainRows;
    private int selectedLedScreenIndex = -1;
    private int selectedPixelGroupIndex = -1;
    private int selectedTrackingSpotlightIndex = -1;
    private int selectedSmokeMachineIndex = -1;
    private int selectedSparkFountainIndex = -1;
    private boolean pixelEditorDirty;
    private boolean trackingSpotlightEditorDirty;
    private boolean smokeMachineEditorDirty;
    private boolean sparkFountainEditorDirty;
    private DeviceType selectedDeviceType = DeviceType.STAGE_LIGHTS;

    private enum DeviceType
    {
        STAGE_LIGHTS("stage_lights", "gui.stagebox.stage_lights"),
        LED_SCREEN("led_screen", "gui.stagebox.led_screens"),
        PIXEL_LIGHT("pixel_light", "gui.stagebox.pixel_lights"),
        TRACKING_SPOTLIGHT("tracking_spotlight", "gui.stagebox.tracking_spotlights"),
        SMOKE_MACHINE("smoke_machine", "gui.stagebox.smoke_machines"),
        SPARK_FOUNTAIN("spark_fountain", "gui.stagebox.spark_fountains"),
        DJ_CONTROLLER("dj_controller", "gui.stagebox.dj_controllers");
        private final String id;
        private final String translationKey;
        DeviceType(String id, String translationKey) { this.id = id; this.translationKey = translationKey; }
        public String getId() { return this.id; }
    }

    private void sendHubRequest(StageBoxDevicePackets.Action action, StageBoxDeviceId device, UUID groupId, String name,
            List<StageBoxDeviceId> members, StageBoxDeviceControl.Command command, int value)
    {
        if (members.size() > 256 || !menu.hasConnectedSpeaker()) return;
        StageBoxNetwork.sendToServer(new StageBoxDevicePackets.Request(
                menu.getBlockPos(),
                action,
                device,
                groupId,
                null,
                name,
                members,
                command,
                value,
                managerRevision
        ));
    }

    private StageBoxDevicePackets.Device deviceById(StageBoxDeviceId id)
    {
        return id == null ? null : managerDeviceIndex.get(id);
    }

    private StageBoxDevicePackets.Device selectedManagerDevice()
    {
        return deviceById(managerSelectedDevice);
    }

    private StageBoxDevicePackets.Group selectedManagerGroup()
    {
        if (managerSelectedGroup == null) return null;
        for (StageBoxDevicePackets.Group group : managerGroups)
        {
            if (group.id().equals(managerSelectedGroup)) return group;
        }
        return null;
    }

    private List<StageBoxDevicePackets.Device> hubDevices()
    {
        List<StageBoxDevicePackets.Device> result = new ArrayList<>();
        for (StageBoxDevicePackets.Device device : managerDevices)
        {
            if (device.id().kind() == hubKind) result.add(device);
        }
        return result;
    }

    private List<StageBoxDevicePackets.Device> hubAvailable()
    {
        StageBoxDevicePackets.Group group = selectedManagerGroup();
        if (group == null) return List.of();
        List<StageBoxDevicePackets.Device> result = new ArrayList<>();
        for (StageBoxDevicePackets.Device device : managerDevices)
        {
            if (device.online() && !group.members().contains(device.id())) result.add(device);
        }
        return result;
    }

    private List<StageBoxDevicePackets.Device> hubMembers()
    {
        StageBoxDevicePackets.Group group = selectedManagerGroup();
        if (group == null) return List.of();
        List<StageBoxDevicePackets.Device> result = new ArrayList<>();
        for (StageBoxDevicePackets.Device device : managerDevices)
        {
            if (group.members().contains(device.id())) result.add(device);
        }
        return result;
    }

    private List<StageBoxDevicePackets.Device> quickAvailable()
    {
        List<StageBoxDevicePackets.Device> result = new ArrayList<>();
        for (StageBoxDevicePackets.Device device : managerDevices)
        {
            if (device.online() && !quickSelected.contains(device.id())) result.add(device);
        }
        return result;
    }

    private List<StageBoxDevicePackets.Device> quickChosen()
    {
        List<StageBoxDevicePackets.Device> result = new ArrayList<>();
        for (StageBoxDeviceId id : quickSelected)
        {
            StageBoxDevicePackets.Device device = deviceById(id);
            if (device != null && device.online()) result.add(device);
        }
        return result;
    }

    private void selectHubDevice(int row)
    {
        List<StageBoxDevicePackets.Device> devices = hubDevices();
        int index = hubDeviceScroll + row;
        if (index < 0 || index >= devices.size()) return;
        deviceMarkerOnType = false;
        managerSelectedDevice = devices.get(index).id();
        hubControlScroll = 0;
        hubRenameDevice = false;
        selectLegacyEditorDevice();
        rebuildPageWidgets();
        updateButtonState();
    }

    private static Component managerKindName(StageBoxDeviceId.Kind kind)
    {
        return Component.translatable("gui.stagebox.manager.type_" + kind.name().toLowerCase(Locale.ROOT));
    }

    private static boolean hasDefaultDeviceName(StageBoxDevicePackets.Device device)
    {
        return device.name().equals(device.id().kind().label() + " " + device.id().pos().toShortString());
    }

    private static String managerEditableDeviceName(StageBoxDevicePackets.Device device)
    {
        return hasDefaultDeviceName(device) ? "" : device.name();
    }

    private Component managerDeviceName(StageBoxDevicePackets.Device device)
    {
        return hasDefaultDeviceName(device)
                ? Component.translatable("gui.stagebox.manager.default_device_name",
                        managerKindName(device.id().kind()),
                        managerOrdinals.getOrDefault(device.id(), 1))
                : Component.literal(device.name());
    }

    private Component hubDetailName(StageBoxDeviceId.Kind kind, BlockPos pos, Component fallback)
    {
        StageBoxDevicePackets.Device device = deviceById(new StageBoxDeviceId(kind, pos));
        return device == null ? fallback : managerDeviceName(device);
    }

    private void selectHubType(int row)
    {
        // The row just past the device kinds opens the DJ controller list
        if (row == StageBoxDeviceId.Kind.values().length)
        {
            selectedDeviceType = DeviceType.DJ_CONTROLLER;
            hubDetail = true;
            hubDetailTarget = null;
            requestDjControllerList();
            rebuildPageWidgets();
            updateButtonState();
            return;
        }
        if (row < 0 || row >= StageBoxDeviceId.Kind.values().length) return;
        deviceMarkerOnType = true;
        hubKind = StageBoxDeviceId.Kind.values()[row];
        managerSelectedDevice = null;
        hubDeviceScroll = 0;
        hubControlScroll = 0;
        hubRenameDevice = false;
        rebuildPageWidgets();
        updateButtonState();
    }

    private void scrollHubDevices(int delta)
    {
        hubDeviceScroll = Mth.clamp(hubDeviceScroll + delta, 0, Math.max(0, hubDevices().size() - hubDeviceButtons.size()));
        updateHubButtons();
    }

    private void changeHubDevice(StageBoxDeviceControl.Command command)
    {
        StageBoxDevicePackets.Device device = selectedManagerDevice();
        if (device == null || !device.online() || !StageBoxDeviceControl.supports(device.id(), command)) return;
        if (command == StageBoxDeviceControl.Command.POWER && device.sync()) return;
        int value = nextHubValue(command, hubValue(device, command),
                device.id().kind() == StageBoxDeviceId.Kind.LASER || device.id().kind() == StageBoxDeviceId.Kind.DISCO);
        sendHubRequest(StageBoxDevicePackets.Action.DEVICE_COMMAND, device.id(), null, "", List.of(), command, value);
    }

    private void beginHubRename()
    {
        StageBoxDevicePackets.Device device = selectedManagerDevice();
        if (device == null || !device.online()) return;
        hubRenameDevice = true;
        managerNameBox.setValue(managerEditableDeviceName(device));
        updateButtonState();
        setInitialFocus(managerNameBox);
    }

    private void saveHubRename()
    {
        StageBoxDevicePackets.Device device = selectedManagerDevice();
        if (device == null || !device.online()) return;
        sendHubRequest(StageBoxDevicePackets.Action.RENAME_DEVICE, device.id(), null,
                managerNameBox.getValue(), List.of(), StageBoxDeviceControl.Command.POWER, 0);
        hubRenameDevice = false;
        updateButtonState();
    }

    private void selectLegacyEditorDevice()
    {
        StageBoxDevicePackets.Device device = selectedManagerDevice();
        if (device == null || !device.online()) return;
        if (device.id().kind() == StageBoxDeviceId.Kind.LASER
                || device.id().kind() == StageBoxDeviceId.Kind.DISCO
                || device.id().kind() == StageBoxDeviceId.Kind.FLOODLIGHT) return;
        selectedDeviceType = switch (device.id().kind())
        {
            case LED_SCREEN -> DeviceType.LED_SCREEN;
            case PIXEL_LIGHT -> DeviceType.PIXEL_LIGHT;
            case SPOTLIGHT -> DeviceType.TRACKING_SPOTLIGHT;
            case SMOKE -> DeviceType.SMOKE_MACHINE;
            case SPARK -> DeviceType.SPARK_FOUNTAIN;
            default -> DeviceType.STAGE_LIGHTS;
        };
        hubDetailTarget = device.id();
        prepareHubDetailSelection();
        if (selectedDeviceType == DeviceType.LED_SCREEN) requestLedScreenList();
        if (selectedDeviceType == DeviceType.PIXEL_LIGHT) requestPixelLightList();
        if (selectedDeviceType == DeviceType.TRACKING_SPOTLIGHT) requestTrackingSpotlightList();
        if (selectedDeviceType == DeviceType.SMOKE_MACHINE) requestSmokeMachineList();
        if (selectedDeviceType == DeviceType.SPARK_FOUNTAIN) requestSparkFountainList();
    }

    // Selects the editor entry matching the detail target's position and scrolls it into view
    private void prepareHubDetailSelection()
    {
        if (hubDetailTarget == null) return;
        BlockPos pos = hubDetailTarget.pos();
        switch (hubDetailTarget.kind())
        {
            case LED_SCREEN:
                selectedLedScreenIndex = -1;
                for (int i = 0; i < ledScreens.size(); i++)
                {
                    if (ledScreens.get(i).rootPos().equals(pos))
                    {
                        selectedLedScreenIndex = i;
                        break;
                    }
                }
                if (selectedLedScreenIndex >= 0)
                {
                    ledScreenScroll = Mth.clamp(selectedLedScreenIndex, 0, Math.max(0, ledScreens.size() - ledScreenRows));
                    syncLedEditorFromSelected();
                }
                break;
            case PIXEL_LIGHT:
                selectedPixelGroupIndex = -1;
                for (int i = 0; i < pixelLightGroups.size(); i++)
                {
                    if (pixelLightGroups.get(i).rootPos().equals(pos))
                    {
                        selectedPixelGroupIndex = i;
                        break;
                    }
                }
                if (selectedPixelGroupIndex >= 0)
                {
                    pixelGroupScroll = Mth.clamp(selectedPixelGroupIndex, 0, Math.max(0, pixelLightGroups.size() - pixelGroupRows));
                    pixelEditorDirty = false;
                    syncPixelEditorFromSelected();
                }
                break;
            case SPOTLIGHT:
                selectedTrackingSpotlightIndex = -1;
                for (int i = 0; i < trackingSpotlights.size(); i++)
                {
                    if (trackingSpotlights.get(i).pos().equals(pos))
                    {
                        selectedTrackingSpotlightIndex = i;
                        break;
                    }
                }
                if (selectedTrackingSpotlightIndex >= 0)
                {
                    trackingSpotlightScroll = Mth.clamp(selectedTrackingSpotlightIndex, 0,
                            Math.max(0, trackingSpotlights.size() - trackingSpotlightRows));
                    trackingSpotlightEditorDirty = false;
                    syncTrackingSpotlightEditorFromSelected();
                }
                break;
            case SMOKE:
                selectedSmokeMachineIndex = -1;
                for (int i = 0; i < smokeMachines.size(); i++)
                {
                    if (smokeMachines.get(i).pos().equals(pos))
                    {
                        selectedSmokeMachineIndex = i;
                        break;
                    }
                }
                if (selectedSmokeMachineIndex >= 0)
                {
                    smokeMachineScroll = Mth.clamp(selectedSmokeMachineIndex, 0, Math.max(0, smokeMachines.size() - smokeMachineRows));
                    smokeMachineEditorDirty = false;
                    syncSmokeMachineEditorFromSelected();
                }
                break;
            case SPARK:
                selectedSparkFountainIndex = -1;
                for (int i = 0; i < sparkFountains.size(); i++)
                {
                    if (sparkFountains.get(i).pos().equals(pos))
                    {
                        selectedSparkFountainIndex = i;
                        break;
                    }
                }
                if (selectedSparkFountainIndex >= 0)
                {
                    sparkFountainScroll = Mth.clamp(selectedSparkFountainIndex, 0, Math.max(0, sparkFountains.size() - sparkFountainRows));
                    sparkFountainEditorDirty = false;
                    syncSparkFountainEditorFromSelected();
                }
                break;
            default:
                break;
        }
    }

    private void selectHubGroup(int row)
    {
        int index = hubGroupScroll + row;
        if (index < 0 || index >= managerGroups.size()) return;
        managerSelectedGroup = managerGroups.get(index).id();
        hubAvailableScroll = 0;
        hubMemberScroll = 0;
        hubGroupNameMode = 0;
        updateHubButtons();
    }

    private void scrollHubGroups(int delta)
    {
        hubGroupScroll = Mth.clamp(hubGroupScroll + delta, 0, Math.max(0, managerGroups.size() - hubGroupButtons.size()));
        updateHubButtons();
    }

    private void scrollHubAvailable(int delta)
    {
        hubAvailableScroll = Mth.clamp(hubAvailableScroll + delta, 0, Math.max(0, hubAvailable().size() - hubAvailableButtons.size()));
        updateHubButtons();
    }

    private void scrollHubMembers(int delta)
    {
        hubMemberScroll = Mth.clamp(hubMemberScroll + delta, 0, Math.max(0, hubMembers().size() - hubMemberButtons.size()));
        updateHubButtons();
    }

    private void addHubMember(int row)
    {
        List<StageBoxDevicePackets.Device> available = hubAvailable();
        StageBoxDevicePackets.Group group = selectedManagerGroup();
        int index = hubAvailableScroll + row;
        if (group == null || index < 0 || index >= available.size()) return;
        Set<StageBoxDeviceId> members = new LinkedHashSet<>(group.members());
        members.add(available.get(index).id());
        sendHubRequest(StageBoxDevicePackets.Action.UPDATE_GROUP, null, group.id(), group.name(),
                List.copyOf(members), StageBoxDeviceControl.Command.POWER, 0);
    }

    private void removeHubMember(int row)
    {
        List<StageBoxDevicePackets.Device> membersShown = hubMembers();
        StageBoxDevicePackets.Group group = selectedManagerGroup();
        int index = hubMemberScroll + row;
        if (group == null || index < 0 || index >= membersShown.size()) return;
        Set<StageBoxDeviceId> members = new LinkedHashSet<>(group.members());
        members.remove(membersShown.get(index).id());
        sendHubRequest(StageBoxDevicePackets.Action.UPDATE_GROUP, null, group.id(), group.name(),
                List.copyOf(members), StageBoxDeviceControl.Command.POWER, 0);
    }

    // Mode 1 creates a new group, mode 2 renames the selected one
    private void beginHubGroupName(int mode)
    {
        if (mode == 2 && selectedManagerGroup() == null) return;
        hubGroupNameMode = mode;
        managerGroupNameBox.setValue(mode == 2 ? selectedManagerGroup().name() : "");
        updateHubButtons();
        setInitialFocus(managerGroupNameBox);
    }

    private void saveHubGroupName()
    {
        StageBoxDevicePackets.Group group = selectedManagerGroup();
        if (hubGroupNameMode == 1)
        {
            sendHubRequest(StageBoxDevicePackets.Action.CREATE_GROUP, null, null, managerGroupNameBox.getValue(),
                    List.of(), StageBoxDeviceControl.Command.POWER, 0);
        }
        else if (hubGroupNameMode == 2 && group != null)
        {
            sendHubRequest(StageBoxDevicePackets.Action.UPDATE_GROUP, null, group.id(), managerGroupNameBox.getValue(),
                    group.members(), StageBoxDeviceControl.Command.POWER, 0);
        }
        hubGroupNameMode = 0;
        updateHubButtons();
    }

    private void deleteHubGroup()
    {
        StageBoxDevicePackets.Group group = selectedManagerGroup();
        if (group != null)
        {
            sendHubRequest(StageBoxDevicePackets.Action.DELETE_GROUP, null, group.id(), "", List.of(), StageBoxDeviceControl.Command.POWER, 0);
        }
    }

    private void commandHubGroup(StageBoxDeviceControl.Command command, int value)
    {
        StageBoxDevicePackets.Group group = selectedManagerGroup();
        if (group != null && (command == StageBoxDeviceControl.Command.POWER || command == StageBoxDeviceControl.Command.SYNC))
        {
            sendHubRequest(StageBoxDevicePackets.Action.GROUP_COMMAND, null, group.id(), "", List.of(), command, value);
        }
    }

}
