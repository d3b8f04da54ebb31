package com.example.stagebox.client.screen;
import com.example.stagebox.device.StageBoxDeviceId;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.network.SpeakerLedScreenListPacket;
import com.example.stagebox.network.SpeakerPixelLightControlPacket;
import com.example.stagebox.network.SpeakerPixelLightListPacket;
import com.example.stagebox.network.SpeakerPixelLightListRequestPacket;
import com.example.stagebox.network.SpeakerSmokeMachineListPacket;
import com.example.stagebox.network.SpeakerSmokeMachineListRequestPacket;
import com.example.stagebox.network.SpeakerTrackingSpotlightControlPacket;
import com.example.stagebox.network.SpeakerTrackingSpotlightListPacket;
import com.example.stagebox.network.SpeakerTrackingSpotlightListRequestPacket;
import com.example.stagebox.network.StageBoxNetwork;
import com.example.stagebox.pixel.PixelLightMode;
import com.example.stagebox.pixel.PixelLightSettings;
import com.example.stagebox.smoke.SmokeMachineMode;
import com.example.stagebox.smoke.SmokeMachineSettings;
import com.example.stagebox.spotlight.TrackingSpotlightMode;
import com.example.stagebox.spotlight.TrackingSpotlightSettings;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

public class StageBoxSpeakerScreen extends AbstractContainerScreen<StageBoxSpeakerMenu> {
    private List<SpeakerLedScreenListPacket.LedScreenSnapshot> ledScreens = List.of();
    private List<SpeakerPixelLightListPacket.PixelLightSnapshot> pixelLightGroups = List.of();
    private List<SpeakerTrackingSpotlightListPacket.SpotlightSnapshot> trackingSpotlights = List.of();
    private List<SpeakerSmokeMachineListPacket.SmokeMachineSnapshot> smokeMachines = List.of();
    private List<SpeakerTrackingSpotlightListPacket.PlayerChoice> trackingSpotlightPlayers = List.of();

    private int pixelGroupScroll = 0;
    private int trackingSpotlightScroll = 0;
    private int smokeMachineScroll = 0;

    private int pixelGroupRows = 0;
    private int trackingSpotlightRows = 0;
    private int smokeMachineRows = 0;
    private int selectedLedScreenIndex = -1;

    private int selectedPixelGroupIndex = -1;
    private int selectedTrackingSpotlightIndex = -1;
    private int selectedSmokeMachineIndex = -1;
    private StageBoxDeviceId hubDetailTarget = null;

    private boolean pixelActive = false;
    private boolean pixelSyncWithSpeaker = false;
    private int pixelMode = PixelLightMode.SOLID.ordinal();
    private int pixelMainColorRgb = 0x32F6FF;
    private int pixelSecondaryColorRgb = 0xFF4FA3;
    private int pixelSpeedPercent = 50;
    private int pixelBrightnessPercent = 100;
    private int pixelTailLength = 6;
    private boolean pixelReverse = false;
    private boolean pixelEditorDirty = false;

    private boolean trackingSpotlightActive = false;
    private boolean trackingSpotlightSync = false;
    private int trackingSpotlightMode = TrackingSpotlightMode.FIXED.ordinal();
    private UUID trackingSpotlightSelectedTargetUuid = null;
    private String trackingSpotlightSelectedTargetName = "";
    private int trackingSpotlightRange = 64;
    private int trackingSpotlightRotationSpeed = 100;
    private int trackingSpotlightColor = 0xFFFFFF;
    private int trackingSpotlightBrightness = 100;
    private int trackingSpotlightBeamSize = 55;
    private int trackingSpotlightBeamRange = 128;
    private int trackingSpotlightPan = 0;
    private int trackingSpotlightTilt = 45;
    private boolean trackingSpotlightEditorDirty = false;

    private boolean smokeMachineActive = false;
    private boolean smokeMachineSync = false;
    private int smokeMachineMode = SmokeMachineMode.CONTINUOUS.ordinal();
    private int smokeMachineDensity = 100;
    private int smokeMachineOutputSpeed = 100;
    private int smokeMachineSpread = 75;
    private int smokeMachineRise = 60;
    private int smokeMachineLifetime = 120;
    private int smokeMachineFrequency = 100;
    private boolean smokeMachineEditorDirty = false;

    private SpeakerLedScreenListPacket.LedScreenSnapshot getSelectedLedScreen() {
        return selectedLedScreenIndex >= 0 && selectedLedScreenIndex < ledScreens.size()
                ? ledScreens.get(selectedLedScreenIndex) : null;
    }

    private BlockPos getSelectedLedScreenRoot() {
        SpeakerLedScreenListPacket.LedScreenSnapshot screen = getSelectedLedScreen();
        return screen == null ? null : screen.rootPos();
    }

    private int resolveSelectedLedScreenIndex(BlockPos previousRoot) {
        if (ledScreens.isEmpty()) {
            return -1;
        }
        if (previousRoot != null) {
            for (int i = 0; i < ledScreens.size(); i++) {
                if (ledScreens.get(i).rootPos().equals(previousRoot)) {
                    return i;
                }
            }
        }
        return Mth.clamp(selectedLedScreenIndex, 0, ledScreens.size() - 1);
    }

    public void handlePixelLightList(BlockPos speakerPos,
            List<SpeakerPixelLightListPacket.PixelLightSnapshot> groups) {
        if (!menu.getBlockPos().equals(speakerPos)) {
            return;
        }
        BlockPos previousRoot = hubDetailTarget != null
                && hubDetailTarget.kind() == StageBoxDeviceId.Kind.PIXEL_LIGHT
                ? hubDetailTarget.pos()
                : getSelectedPixelGroupRoot();
        boolean preserveEditor = hubDetailTarget == null && pixelEditorDirty && previousRoot != null;
        pixelLightGroups = List.copyOf(groups);
        selectedPixelGroupIndex = resolveSelectedPixelGroupIndex(previousRoot);
        if (hubDetailTarget != null
                && hubDetailTarget.kind() == StageBoxDeviceId.Kind.PIXEL_LIGHT
                && !hubDetailTarget.pos().equals(getSelectedPixelGroupRoot())) {
            selectedPixelGroupIndex = -1;
        }
        pixelGroupScroll = Mth.clamp(pixelGroupScroll, 0, Math.max(0, pixelLightGroups.size() - pixelGroupRows));
        SpeakerPixelLightListPacket.PixelLightSnapshot selected = getSelectedPixelGroup();
        if (!preserveEditor || selected == null || !selected.rootPos().equals(previousRoot)) {
            syncPixelEditorFromSelected();
        }
        if (hubDetailTarget != null
                && selected != null
                && selected.rootPos().equals(hubDetailTarget.pos())) {
            pixelGroupScroll = Mth.clamp(selectedPixelGroupIndex, 0,
                    Math.max(0, pixelLightGroups.size() - pixelGroupRows));
            hubDetailTarget = null;
        }
        updateButtonState();
    }

    private void requestPixelLightList() {
        StageBoxNetwork.sendToServer(new SpeakerPixelLightListRequestPacket(menu.getBlockPos()));
    }

    private void selectVisiblePixelGroup(int row) {
        int index = pixelGroupScroll + row;
        if (index < 0 || index >= pixelLightGroups.size()) {
            return;
        }
        hubDetailTarget = null;
        selectedPixelGroupIndex = index;
        pixelEditorDirty = false;
        syncPixelEditorFromSelected();
        updateButtonState();
    }

    private void syncPixelEditorFromSelected() {
        SpeakerPixelLightListPacket.PixelLightSnapshot selected = getSelectedPixelGroup();
        if (selected == null) {
            pixelActive = false;
            pixelSyncWithSpeaker = false;
            pixelEditorDirty = false;
            return;
        }
        PixelLightSettings settings = selected.settings();
        pixelActive = settings.active();
        pixelSyncWithSpeaker = settings.syncWithSpeaker();
        pixelMode = settings.mode();
        pixelMainColorRgb = settings.mainColorRgb();
        pixelSecondaryColorRgb = settings.secondaryColorRgb();
        pixelSpeedPercent = settings.speedPercent();
        pixelBrightnessPercent = settings.brightnessPercent();
        pixelReverse = settings.reverse();
        pixelTailLength = settings.tailLength();
        pixelEditorDirty = false;
        updatePixelEditorMessages();
    }

    private void sendPixelLightControl() {
        if (!isPixelLightTabVisible()) {
            return;
        }
        SpeakerPixelLightListPacket.PixelLightSnapshot selected = getSelectedPixelGroup();
        if (selected == null) {
            return;
        }
        PixelLightSettings settings = new PixelLightSettings(
                pixelActive,
                pixelSyncWithSpeaker,
                pixelMode,
                pixelMainColorRgb,
                pixelSecondaryColorRgb,
                pixelSpeedPercent,
                pixelBrightnessPercent,
                pixelReverse,
                pixelTailLength);
        StageBoxNetwork.sendToServer(new SpeakerPixelLightControlPacket(
                menu.getBlockPos(),
                selected.rootPos(),
                settings));
        pixelEditorDirty = false;
    }

    private void toggleSelectedPixelPower() {
        if (!isPixelLightTabVisible() || getSelectedPixelGroup() == null || pixelSyncWithSpeaker) {
            return;
        }
        pixelActive = !pixelActive;
        pixelEditorDirty = true;
        updatePixelEditorMessages();
    }

    private void toggleSelectedPixelSync() {
        if (!isPixelLightTabVisible() || getSelectedPixelGroup() == null) {
            return;
        }
        pixelSyncWithSpeaker = !pixelSyncWithSpeaker;
        pixelEditorDirty = true;
        updatePixelEditorMessages();
    }

    private SpeakerPixelLightListPacket.PixelLightSnapshot getSelectedPixelGroup() {
        return selectedPixelGroupIndex >= 0 && selectedPixelGroupIndex < pixelLightGroups.size()
                ? pixelLightGroups.get(selectedPixelGroupIndex) : null;
    }

    private BlockPos getSelectedPixelGroupRoot() {
        SpeakerPixelLightListPacket.PixelLightSnapshot group = getSelectedPixelGroup();
        return group == null ? null : group.rootPos();
    }

    private int resolveSelectedPixelGroupIndex(BlockPos previousRoot) {
        if (pixelLightGroups.isEmpty()) {
            return -1;
        }
        if (previousRoot != null) {
            for (int i = 0; i < pixelLightGroups.size(); i++) {
                if (pixelLightGroups.get(i).rootPos().equals(previousRoot)) {
                    return i;
                }
            }
        }
        return Mth.clamp(selectedPixelGroupIndex, 0, pixelLightGroups.size() - 1);
    }

    public void handleTrackingSpotlightList(BlockPos speakerPos,
            List<SpeakerTrackingSpotlightListPacket.SpotlightSnapshot> spotlights,
            List<SpeakerTrackingSpotlightListPacket.PlayerChoice> players) {
        if (!menu.getBlockPos().equals(speakerPos)) {
            return;
        }
        BlockPos previousPos = hubDetailTarget != null
                && hubDetailTarget.kind() == StageBoxDeviceId.Kind.SPOTLIGHT
                ? hubDetailTarget.pos()
                : getSelectedTrackingSpotlightPos();
        boolean preserveEditor = hubDetailTarget == null && trackingSpotlightEditorDirty && previousPos != null;
        trackingSpotlights = List.copyOf(spotlights);
        trackingSpotlightPlayers = List.copyOf(players);
        selectedTrackingSpotlightIndex = resolveSelectedTrackingSpotlightIndex(previousPos);
        if (hubDetailTarget != null
                && hubDetailTarget.kind() == StageBoxDeviceId.Kind.SPOTLIGHT
                && !hubDetailTarget.pos().equals(getSelectedTrackingSpotlightPos())) {
            selectedTrackingSpotlightIndex = -1;
        }
        trackingSpotlightScroll = Mth.clamp(trackingSpotlightScroll, 0,
                Math.max(0, trackingSpotlights.size() - trackingSpotlightRows));
        SpeakerTrackingSpotlightListPacket.SpotlightSnapshot selected = getSelectedTrackingSpotlight();
        if (!preserveEditor || selected == null || !selected.pos().equals(previousPos)) {
            syncTrackingSpotlightEditorFromSelected();
        }
        if (hubDetailTarget != null
                && selected != null
                && selected.pos().equals(hubDetailTarget.pos())) {
            trackingSpotlightScroll = Mth.clamp(selectedTrackingSpotlightIndex, 0,
                    Math.max(0, trackingSpotlights.size() - trackingSpotlightRows));
            hubDetailTarget = null;
        }
        updateButtonState();
    }

    private void requestTrackingSpotlightList() {
        StageBoxNetwork.sendToServer(new SpeakerTrackingSpotlightListRequestPacket(menu.getBlockPos()));
    }

    private void selectVisibleTrackingSpotlight(int row) {
        int index = trackingSpotlightScroll + row;
        if (index < 0 || index >= trackingSpotlights.size()) {
            return;
        }
        hubDetailTarget = null;
        selectedTrackingSpotlightIndex = index;
        trackingSpotlightEditorDirty = false;
        syncTrackingSpotlightEditorFromSelected();
        updateButtonState();
    }

    private void syncTrackingSpotlightEditorFromSelected() {
        SpeakerTrackingSpotlightListPacket.SpotlightSnapshot selected = getSelectedTrackingSpotlight();
        if (selected == null) {
            trackingSpotlightActive = false;
            trackingSpotlightSync = false;
            trackingSpotlightEditorDirty = false;
            return;
        }
        TrackingSpotlightSettings settings = selected.settings();
        trackingSpotlightActive = settings.active();
        trackingSpotlightSync = settings.syncWithSpeaker();
        trackingSpotlightMode = settings.mode();
        trackingSpotlightSelectedTargetUuid = settings.selectedTargetUuid();
        trackingSpotlightSelectedTargetName = settings.selectedTargetName();
        trackingSpotlightRange = settings.trackingRangeBlocks();
        trackingSpotlightRotationSpeed = settings.rotationSpeedPercent();
        trackingSpotlightColor = settings.colorRgb();
        trackingSpotlightBrightness = settings.brightnessPercent();
        trackingSpotlightBeamSize = settings.beamSizePercent();
        trackingSpotlightBeamRange = settings.beamRangeBlocks();
        trackingSpotlightPan = settings.homePanDegrees();
        trackingSpotlightTilt = settings.homeTiltDegrees();
        trackingSpotlightEditorDirty = false;
        updateTrackingSpotlightEditorMessages();
    }

    private void sendTrackingSpotlightControl() {
        if (!isTrackingSpotlightTabVisible()) {
            return;
        }
        SpeakerTrackingSpotlightListPacket.SpotlightSnapshot selected = getSelectedTrackingSpotlight();
        if (selected == null) {
            return;
        }
        TrackingSpotlightSettings settings = new TrackingSpotlightSettings(
                trackingSpotlightActive,
                trackingSpotlightSync,
                trackingSpotlightMode,
                trackingSpotlightSelectedTargetUuid,
                trackingSpotlightSelectedTargetName,
                trackingSpotlightRange,
                trackingSpotlightRotationSpeed,
                trackingSpotlightColor,
                trackingSpotlightBrightness,
                trackingSpotlightBeamSize,
                trackingSpotlightBeamRange,
                trackingSpotlightPan,
                trackingSpotlightTilt);
        StageBoxNetwork.sendToServer(new SpeakerTrackingSpotlightControlPacket(
                menu.getBlockPos(),
                selected.pos(),
                settings));
        trackingSpotlightEditorDirty = false;
    }

    private void toggleTrackingSpotlightPower() {
        if (!isTrackingSpotlightTabVisible() || getSelectedTrackingSpotlight() == null || trackingSpotlightSync) {
            return;
        }
        trackingSpotlightActive = !trackingSpotlightActive;
        trackingSpotlightEditorDirty = true;
        updateTrackingSpotlightEditorMessages();
    }

    private void toggleTrackingSpotlightSync() {
        if (!isTrackingSpotlightTabVisible() || getSelectedTrackingSpotlight() == null) {
            return;
        }
        trackingSpotlightSync = !trackingSpotlightSync;
        trackingSpotlightEditorDirty = true;
        updateTrackingSpotlightEditorMessages();
    }

    private void cycleTrackingSpotlightTarget() {
        if (TrackingSpotlightMode.byId(trackingSpotlightMode) != TrackingSpotlightMode.SELECTED_PLAYER) {
            return;
        }
        int currentIndex = -1;
        if (trackingSpotlightSelectedTargetUuid != null) {
            for (int i = 0; i < trackingSpotlightPlayers.size(); i++) {
                if (trackingSpotlightPlayers.get(i).uuid().equals(trackingSpotlightSelectedTargetUuid)) {
                    currentIndex = i;
                    break;
                }
            }
        }
        int nextIndex = currentIndex + 1;
        if (nextIndex >= trackingSpotlightPlayers.size()) {
            trackingSpotlightSelectedTargetUuid = null;
            trackingSpotlightSelectedTargetName = "";
        } else {
            SpeakerTrackingSpotlightListPacket.PlayerChoice choice = trackingSpotlightPlayers.get(nextIndex);
            trackingSpotlightSelectedTargetUuid = choice.uuid();
            trackingSpotlightSelectedTargetName = choice.name();
        }
        trackingSpotlightEditorDirty = true;
        updateTrackingSpotlightEditorMessages();
    }

    private SpeakerTrackingSpotlightListPacket.SpotlightSnapshot getSelectedTrackingSpotlight() {
        return selectedTrackingSpotlightIndex >= 0 && selectedTrackingSpotlightIndex < trackingSpotlights.size()
                ? trackingSpotlights.get(selectedTrackingSpotlightIndex) : null;
    }

    private BlockPos getSelectedTrackingSpotlightPos() {
        SpeakerTrackingSpotlightListPacket.SpotlightSnapshot spotlight = getSelectedTrackingSpotlight();
        return spotlight == null ? null : spotlight.pos();
    }

    private int resolveSelectedTrackingSpotlightIndex(BlockPos previousPos) {
        if (trackingSpotlights.isEmpty()) {
            return -1;
        }
        if (previousPos != null) {
            for (int i = 0; i < trackingSpotlights.size(); i++) {
                if (trackingSpotlights.get(i).pos().equals(previousPos)) {
                    return i;
                }
            }
        }
        return Mth.clamp(selectedTrackingSpotlightIndex, 0, trackingSpotlights.size() - 1);
    }

    public void handleSmokeMachineList(BlockPos speakerPos,
            List<SpeakerSmokeMachineListPacket.SmokeMachineSnapshot> machines) {
        if (!menu.getBlockPos().equals(speakerPos)) {
            return;
        }
        BlockPos previousPos = hubDetailTarget != null
                && hubDetailTarget.kind() == StageBoxDeviceId.Kind.SMOKE
                ? hubDetailTarget.pos()
                : getSelectedSmokeMachinePos();
        boolean preserveEditor = hubDetailTarget == null && smokeMachineEditorDirty && previousPos != null;
        smokeMachines = List.copyOf(machines);
        selectedSmokeMachineIndex = resolveSelectedSmokeMachineIndex(previousPos);
        if (hubDetailTarget != null
                && hubDetailTarget.kind() == StageBoxDeviceId.Kind.SMOKE
                && !hubDetailTarget.pos().equals(getSelectedSmokeMachinePos())) {
            selectedSmokeMachineIndex = -1;
        }
        smokeMachineScroll = Mth.clamp(smokeMachineScroll, 0,
                Math.max(0, smokeMachines.size() - smokeMachineRows));
        SpeakerSmokeMachineListPacket.SmokeMachineSnapshot selected = getSelectedSmokeMachine();
        if (!preserveEditor || selected == null || !selected.pos().equals(previousPos)) {
            syncSmokeMachineEditorFromSelected();
        }
        if (hubDetailTarget != null
                && selected != null
                && selected.pos().equals(hubDetailTarget.pos())) {
            smokeMachineScroll = Mth.clamp(selectedSmokeMachineIndex, 0,
                    Math.max(0, smokeMachines.size() - smokeMachineRows));
            hubDetailTarget = null;
        }
        updateButtonState();
    }

    private void requestSmokeMachineList() {
        StageBoxNetwork.sendToServer(new SpeakerSmokeMachineListRequestPacket(menu.getBlockPos()));
    }

    private void selectVisibleSmokeMachine(int row) {
        int index = smokeMachineScroll + row;
        if (index < 0 || index >= smokeMachines.size()) {
            return;
        }
        hubDetailTarget = null;
        selectedSmokeMachineIndex = index;
        smokeMachineEditorDirty = false;
        syncSmokeMachineEditorFromSelected();
        updateButtonState();
    }

    private void syncSmokeMachineEditorFromSelected() {
        SpeakerSmokeMachineListPacket.SmokeMachineSnapshot selected = getSelectedSmokeMachine();
        if (selected == null) {
            smokeMachineActive = false;
            smokeMachineSync = false;
            smokeMachineEditorDirty = false;
            return;
        }
        SmokeMachineSettings settings = selected.settings();
        smokeMachineActive = settings.active();
        smokeMachineSync = settings.syncWithSpeaker();
        smokeMachineMode = settings.mode();
        smokeMachineDensity = settings.densityPercent();
        smokeMachineOutputSpeed = settings.outputSpeedPercent();
        smokeMachineSpread = settings.spreadPercent();
        smokeMachineRise = settings.risePercent();
        smokeMachineLifetime = settings.lifetimeTicks();
        smokeMachineFrequency = settings.frequencyPercent();
        smokeMachineEditorDirty = false;
        updateSmokeMachineEditorMessages();
    }

}
