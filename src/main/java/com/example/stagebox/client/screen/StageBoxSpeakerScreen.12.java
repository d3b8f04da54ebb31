package com.example.stagebox.client.screen;
import com.example.stagebox.device.StageBoxDeviceId;
import com.example.stagebox.light.StageLightType;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.network.SpeakerActionPacket;
import com.example.stagebox.network.SpeakerLedScreenControlPacket;
import com.example.stagebox.network.SpeakerLedScreenListPacket;
import com.example.stagebox.network.SpeakerLedScreenListRequestPacket;
import com.example.stagebox.network.StageBoxDevicePackets;
import com.example.stagebox.network.StageBoxNetwork;
import com.example.stagebox.network.StageLightControlPacket;
import com.example.stagebox.speaker.StageBoxMusicLibrary;
import com.example.stagebox.speaker.StageBoxPlaybackState;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class StageBoxSpeakerScreen extends AbstractContainerScreen<StageBoxSpeakerMenu> {
    private enum ScreenTab {
        MUSIC,
        DEVICES,
        MANAGER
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
            return id;
        }
    }

    private final List<AbstractWidget> musicWidgets = new ArrayList<>();
    private final List<AbstractWidget> deviceSidebarWidgets = new ArrayList<>();

    private final List<AbstractWidget> lightWidgets = new ArrayList<>();
    private final List<AbstractWidget> ledWidgets = new ArrayList<>();

    private final List<AbstractWidget> pixelWidgets = new ArrayList<>();
    private final List<AbstractWidget> trackingSpotlightWidgets = new ArrayList<>();
    private final List<AbstractWidget> smokeMachineWidgets = new ArrayList<>();
    private final List<AbstractWidget> sparkFountainWidgets = new ArrayList<>();
    private final List<AbstractWidget> djControllerWidgets = new ArrayList<>();
    private final List<AbstractWidget> managerWidgets = new ArrayList<>();

    private boolean hubDetail;
    private boolean musicMarkerOnSong;
    private StageBoxDeviceId hubDetailTarget;
    private EditBox managerNameBox;

    private List<StageBoxMusicLibrary.MusicPlaylist> visiblePlaylists = List.of();
    private List<StageBoxMusicLibrary.MusicSong> visibleSongs = List.of();
    private EditBox searchBox;
    private EditBox ledTextBox;
    private String browsePlaylistName = "";
    private String selectedSongPath = "";
    private String playingPlaylistName = "";
    private String playingSongPath = "";
    private List<SpeakerLedScreenListPacket.LedScreenSnapshot> ledScreens = List.of();
    private int playlistScroll;
    private int songScroll;
    private int deviceTypeScroll;
    private int ledScreenScroll;
    private int ledScreenRows;
    private int selectedLedScreenIndex = -1;
    private int ledColorRgb = 0xFFFFFF;
    private int ledMode = 2;
    private int ledSpeedPercent = 45;
    private int ledBrightnessPercent = 100;
    private int ledTextScalePercent = 100;
    private boolean ledScreenOn = true;
    private boolean ledSyncWithSpeaker;

    private int pixelListRefreshTicks;
    private int trackingSpotlightListRefreshTicks;
    private int smokeMachineListRefreshTicks;
    private int sparkFountainListRefreshTicks;
    private int djControllerListRefreshTicks;
    private int volumePercent = 100;
    private int displayPlaybackTicks;
    private int durationTicks;
    private StageBoxPlaybackState playbackState = StageBoxPlaybackState.STOPPED;
    private ScreenTab selectedTab = ScreenTab.MUSIC;
    private DeviceType selectedDeviceType = DeviceType.STAGE_LIGHTS;

    private void updateLightGroup(
            boolean enabled,
            boolean synced,
            boolean poweredOn,
            boolean syncEnabled,
            int speedPercent,
            int colorRgb,
            int effectMode,
            int brightnessPercent,
            int beamAnglePercent,
            int beamDistanceBlocks,
            StageLightType lightType,
            Button powerButton,
            Button syncButton,
            Button colorButton,
            Button effectButton,
            StageLightSpeedSlider speedSlider,
            StageLightBrightnessSlider brightnessSlider,
            StageLightBeamSizeSlider beamWidthSlider,
            StageLightBeamRangeSlider beamDistanceSlider
    ) {
        if (powerButton != null) {
            powerButton.visible = enabled;
            powerButton.active = enabled && synced && !syncEnabled;
            powerButton.setMessage(Component.translatable(poweredOn ? "gui.stagebox.light_power_on" : "gui.stagebox.light_power_off"));
        }
        if (syncButton != null) {
            syncButton.visible = enabled;
            syncButton.active = enabled && synced;
            syncButton.setMessage(Component.translatable(syncEnabled ? "gui.stagebox.light_sync_on" : "gui.stagebox.light_sync_off"));
        }
        if (colorButton != null) {
            colorButton.visible = enabled;
            colorButton.active = enabled && synced;
            colorButton.setMessage(Component.translatable("gui.stagebox.light_color", getStageLightColorName(colorRgb)));
        }
        if (effectButton != null) {
            effectButton.visible = enabled;
            effectButton.active = enabled && synced;
            effectButton.setMessage(Component.translatable("gui.stagebox.light_effect", getStageLightEffectName(lightType, effectMode)));
        }
        if (speedSlider != null) {
            speedSlider.visible = enabled;
            speedSlider.active = enabled && synced;
            if (!speedSlider.isFocused()) {
                speedSlider.setSpeedPercent(speedPercent);
            }
        }
        if (brightnessSlider != null) {
            brightnessSlider.visible = enabled;
            brightnessSlider.active = enabled && synced;
            if (!brightnessSlider.isFocused()) {
                brightnessSlider.setBrightnessPercent(brightnessPercent);
            }
        }
        if (beamWidthSlider != null) {
            beamWidthSlider.visible = enabled;
            beamWidthSlider.active = enabled && synced;
            if (!beamWidthSlider.isFocused()) {
                beamWidthSlider.setBeamSizePercent(beamAnglePercent);
            }
        }
        if (beamDistanceSlider != null) {
            beamDistanceSlider.visible = enabled;
            beamDistanceSlider.active = enabled && synced;
            if (!beamDistanceSlider.isFocused()) {
                beamDistanceSlider.setBeamRangeBlocks(beamDistanceBlocks);
            }
        }
    }

    private void selectVisibleDeviceType(int rowIndex) {
        int deviceIndex = deviceTypeScroll + rowIndex;
        DeviceType[] deviceTypes = DeviceType.values();
        if (deviceIndex < 0 || deviceIndex >= deviceTypes.length) {
            return;
        }

        DeviceType deviceType = deviceTypes[deviceIndex];
        selectDeviceType(deviceType);
    }

    private void selectDeviceType(DeviceType deviceType) {
        if (selectedDeviceType == deviceType) {
            return;
        }

        clearPageFocus();
        selectedDeviceType = deviceType;
        if (deviceType == DeviceType.PIXEL_LIGHT) {
            pixelListRefreshTicks = 0;
            requestPixelLightList();
        } else if (deviceType == DeviceType.TRACKING_SPOTLIGHT) {
            trackingSpotlightListRefreshTicks = 0;
            requestTrackingSpotlightList();
        } else if (deviceType == DeviceType.SMOKE_MACHINE) {
            smokeMachineListRefreshTicks = 0;
            requestSmokeMachineList();
        } else if (deviceType == DeviceType.SPARK_FOUNTAIN) {
            sparkFountainListRefreshTicks = 0;
            requestSparkFountainList();
        } else if (deviceType == DeviceType.DJ_CONTROLLER) {
            djControllerListRefreshTicks = 0;
            requestDjControllerList();
        }
        rebuildPageWidgets();
        updateButtonState();
    }

    private void clearPageFocus() {
        if (searchBox != null) {
            searchBox.setFocused(false);
        }
        if (ledTextBox != null) {
            ledTextBox.setFocused(false);
        }
        if (managerNameBox != null) {
            managerNameBox.setFocused(false);
        }
        setFocused(null);
    }

    private static void setWidgetGroupVisible(List<AbstractWidget> widgets, boolean visible) {
        for (AbstractWidget widget : widgets) {
            widget.visible = visible;
            widget.active = visible;
        }
    }

    private void rebuildPageWidgets() {
        clearPageWidgets();
        if (selectedTab == ScreenTab.MUSIC) {
            mountWidgetGroup(musicWidgets);
        } else if (selectedTab == ScreenTab.MANAGER) {
            mountWidgetGroup(managerWidgets);
        } else {
            mountWidgetGroup(managerWidgets);
            if (hubDetail) {
                if (selectedDeviceType == DeviceType.STAGE_LIGHTS) {
                    mountWidgetGroup(lightWidgets);
                } else if (selectedDeviceType == DeviceType.LED_SCREEN) {
                    mountWidgetGroup(ledWidgets);
                } else if (selectedDeviceType == DeviceType.PIXEL_LIGHT) {
                    mountWidgetGroup(pixelWidgets);
                } else if (selectedDeviceType == DeviceType.TRACKING_SPOTLIGHT) {
                    mountWidgetGroup(trackingSpotlightWidgets);
                } else if (selectedDeviceType == DeviceType.SMOKE_MACHINE) {
                    mountWidgetGroup(smokeMachineWidgets);
                } else if (selectedDeviceType == DeviceType.SPARK_FOUNTAIN) {
                    mountWidgetGroup(sparkFountainWidgets);
                } else {
                    mountWidgetGroup(djControllerWidgets);
                }
            } else {
                StageBoxDevicePackets.Device selected = selectedManagerDevice();
                if (selected != null && selected.online()) {
                    switch (selected.id().kind()) {
                        case LED_SCREEN -> mountWidgetGroup(ledWidgets);
                        case PIXEL_LIGHT -> mountWidgetGroup(pixelWidgets);
                        case SPOTLIGHT -> mountWidgetGroup(trackingSpotlightWidgets);
                        case SMOKE -> mountWidgetGroup(smokeMachineWidgets);
                        case SPARK -> mountWidgetGroup(sparkFountainWidgets);
                        default -> {}
                    }
                }
            }
        }
    }

    private void clearPageWidgets() {
        removeWidgetGroup(musicWidgets);
        removeWidgetGroup(deviceSidebarWidgets);
        removeWidgetGroup(lightWidgets);
        removeWidgetGroup(ledWidgets);
        removeWidgetGroup(pixelWidgets);
        removeWidgetGroup(trackingSpotlightWidgets);
        removeWidgetGroup(smokeMachineWidgets);
        removeWidgetGroup(sparkFountainWidgets);
        removeWidgetGroup(djControllerWidgets);
        removeWidgetGroup(managerWidgets);
    }

    private void removeWidgetGroup(List<AbstractWidget> widgets) {
        for (AbstractWidget widget : widgets) {
            removeWidget(widget);
        }
    }

    private void mountWidgetGroup(List<AbstractWidget> widgets) {
        for (AbstractWidget widget : widgets) {
            addRenderableWidget(widget);
        }
    }

    // Rows are 20 pixels tall; the last row may overhang the region by 2 pixels.
    private static int calculateVisibleRows(int listTop, int listBottom) {
        return Math.max(1, (Math.max(0, listBottom - listTop) + 2) / 20);
    }

    private void selectVisiblePlaylist(int rowIndex) {
        int index = playlistScroll + rowIndex;
        if (index < 0 || index >= visiblePlaylists.size()) {
            return;
        }

        musicMarkerOnSong = false;
        browsePlaylistName = visiblePlaylists.get(index).name();
        songScroll = 0;
        rebuildSongList();
        updateButtonState();
    }

    private void selectVisibleSong(int rowIndex) {
        int index = songScroll + rowIndex;
        if (index < 0 || index >= visibleSongs.size()) {
            return;
        }

        musicMarkerOnSong = true;

        StageBoxMusicLibrary.MusicSong song = visibleSongs.get(index);
        if (playbackState.isPlaying()) {
            playSong(song);
        } else {
            applyLocalSongSelection(song);
            sendSpeakerAction(SpeakerActionPacket.Action.SELECT, song, volumePercent);
        }
    }

    private void playSelectedSong() {
        StageBoxMusicLibrary.MusicSong song = getSelectedSong();
        if (song == null && !visibleSongs.isEmpty()) {
            song = visibleSongs.get(0);
        }
        playSong(song);
    }

    private void playNextSong() {
        if (visibleSongs.isEmpty()) {
            return;
        }

        String anchor = !playingSongPath.isBlank() ? playingSongPath : selectedSongPath;
        int currentIndex = findSongIndex(visibleSongs, anchor);
        int nextIndex = currentIndex < 0 ? 0 : (currentIndex + 1) % visibleSongs.size();
        playSong(visibleSongs.get(nextIndex));
    }

    private void playPreviousSong() {
        if (visibleSongs.isEmpty()) {
            return;
        }

        String anchor = !playingSongPath.isBlank() ? playingSongPath : selectedSongPath;
        int currentIndex = findSongIndex(visibleSongs, anchor);
        int previousIndex = currentIndex < 0 ? 0 : (currentIndex - 1 + visibleSongs.size()) % visibleSongs.size();
        playSong(visibleSongs.get(previousIndex));
    }

    private void togglePauseResume() {
        if (!menu.hasConnectedSpeaker()) {
            return;
        }
        if (playbackState.isPlaying()) {
            StageBoxNetwork.sendToServer(new SpeakerActionPacket(menu.getBlockPos(), SpeakerActionPacket.Action.PAUSE, "", "", volumePercent, displayPlaybackTicks, durationTicks));
        } else if (playbackState.isPaused()) {
            StageBoxNetwork.sendToServer(new SpeakerActionPacket(menu.getBlockPos(), SpeakerActionPacket.Action.RESUME, "", "", volumePercent, displayPlaybackTicks, durationTicks));
        }
    }

    private void playSong(StageBoxMusicLibrary.MusicSong song) {
        if (song == null || !menu.hasConnectedSpeaker()) {
            return;
        }

        browsePlaylistName = song.playlistName();
        rebuildSongList();
        applyLocalSongSelection(song);
        sendSpeakerAction(SpeakerActionPacket.Action.PLAY, song, volumePercent, 0, resolveDurationTicks(0, song.relativePath()));
    }

    private void stopPlaying() {
        if (!menu.hasConnectedSpeaker()) {
            return;
        }
        StageBoxNetwork.sendToServer(new SpeakerActionPacket(menu.getBlockPos(), SpeakerActionPacket.Action.STOP, "", "", volumePercent, 0, durationTicks));
    }

    private void sendVolumeUpdate(int volumePercent) {
        if (!menu.hasConnectedSpeaker()) {
            return;
        }
        this.volumePercent = Mth.clamp(volumePercent, 0, 100);
        StageBoxNetwork.sendToServer(new SpeakerActionPacket(menu.getBlockPos(), SpeakerActionPacket.Action.VOLUME, "", "", this.volumePercent, displayPlaybackTicks, durationTicks));
    }

    private void sendSeekUpdate(int playbackTicks) {
        if (playingSongPath.isBlank() || !menu.hasConnectedSpeaker()) {
            return;
        }
        displayPlaybackTicks = clampPlaybackTicks(playbackTicks);
        StageBoxNetwork.sendToServer(new SpeakerActionPacket(menu.getBlockPos(), SpeakerActionPacket.Action.SEEK, playingPlaylistName, playingSongPath, volumePercent, displayPlaybackTicks, durationTicks));
    }

    private void sendSpeakerAction(SpeakerActionPacket.Action action, StageBoxMusicLibrary.MusicSong song, int volumePercent) {
        sendSpeakerAction(action, song, volumePercent, 0, resolveDurationTicks(0, song.relativePath()));
    }

    private void sendSpeakerAction(SpeakerActionPacket.Action action, StageBoxMusicLibrary.MusicSong song, int volumePercent, int playbackTicks, int durationTicks) {
        if (!menu.hasConnectedSpeaker()) {
            return;
        }
        StageBoxNetwork.sendToServer(new SpeakerActionPacket(menu.getBlockPos(), action, song.playlistName(), song.relativePath(), volumePercent, playbackTicks, durationTicks));
    }

    private void sendLightControl(StageLightType lightType, StageLightControlPacket.Action action, int value) {
        boolean hasLightSet = lightType == StageLightType.LASER
                ? menu.hasLaserLights()
                : menu.hasDiscoBallLights();
        if (!isLightTabVisible() || !hasLightSet) {
            return;
        }
        StageBoxNetwork.sendToServer(new StageLightControlPacket(menu.getBlockPos(), lightType, action, value));
    }

    public void handleLedScreenList(BlockPos hubPos, List<SpeakerLedScreenListPacket.LedScreenSnapshot> screens) {
        if (!(menu.getBlockPos()).equals(hubPos)) {
            return;
        }
        BlockPos previousRoot = hubDetailTarget != null && hubDetailTarget.kind() == StageBoxDeviceId.Kind.LED_SCREEN
                ? hubDetailTarget.pos()
                : getSelectedLedScreenRoot();
        ledScreens = List.copyOf(screens);
        selectedLedScreenIndex = resolveSelectedLedScreenIndex(previousRoot);
        if (hubDetailTarget != null && hubDetailTarget.kind() == StageBoxDeviceId.Kind.LED_SCREEN
                && !hubDetailTarget.pos().equals(getSelectedLedScreenRoot())) {
            selectedLedScreenIndex = -1;
        }
        ledScreenScroll = Mth.clamp(ledScreenScroll, 0, Math.max(0, ledScreens.size() - ledScreenRows));
        syncLedEditorFromSelected();
        if (hubDetailTarget != null && hubDetailTarget.kind() == StageBoxDeviceId.Kind.LED_SCREEN
                && previousRoot.equals(getSelectedLedScreenRoot())) {
            ledScreenScroll = Mth.clamp(selectedLedScreenIndex, 0, Math.max(0, ledScreens.size() - ledScreenRows));
            hubDetailTarget = null;
        }
        updateButtonState();
    }

    private void requestLedScreenList() {
        StageBoxNetwork.sendToServer(new SpeakerLedScreenListRequestPacket(menu.getBlockPos()));
    }

    private void selectVisibleLedScreen(int rowIndex) {
        int index = ledScreenScroll + rowIndex;
        if (index < 0 || index >= ledScreens.size()) {
            return;
        }
        hubDetailTarget = null;
        selectedLedScreenIndex = index;
        syncLedEditorFromSelected();
        updateButtonState();
    }

    private void syncLedEditorFromSelected() {
        SpeakerLedScreenListPacket.LedScreenSnapshot selected = getSelectedLedScreen();
        if (selected == null) {
            ledSyncWithSpeaker = false;
            if (ledTextBox != null) {
                ledTextBox.setValue("");
            }
            return;
        }

        ledColorRgb = selected.colorRgb();
        ledMode = selected.mode();
        ledSpeedPercent = selected.speedPercent();
        ledBrightnessPercent = selected.brightnessPercent();
        ledTextScalePercent = selected.textScalePercent();
        ledScreenOn = selected.screenOn();
        ledSyncWithSpeaker = selected.syncWithSpeaker();
        if (ledTextBox != null) {
            ledTextBox.setValue(selected.text());
        }
        updateLedEditorMessages();
    }

    private void sendLedScreenControl() {
        if (!isLedScreensTabVisible()) {
            return;
        }
        SpeakerLedScreenListPacket.LedScreenSnapshot selected = getSelectedLedScreen();
        if (selected == null) {
            return;
        }

        String text = ledTextBox == null ? "" : ledTextBox.getValue();
        StageBoxNetwork.sendToServer(new SpeakerLedScreenControlPacket(
                menu.getBlockPos(),
                selected.rootPos(),
                text,
                ledColorRgb,
                ledMode,
                ledSpeedPercent,
                ledBrightnessPercent,
                ledTextScalePercent,
                ledScreenOn,
                ledSyncWithSpeaker
        ));
    }

    private void toggleSelectedLedScreenPower() {
        if (!isLedScreensTabVisible() || getSelectedLedScreen() == null || ledSyncWithSpeaker) {
            return;
        }
        ledScreenOn = !ledScreenOn;
        updateLedEditorMessages();
    }

    private void toggleSelectedLedScreenSync() {
        if (!isLedScreensTabVisible() || getSelectedLedScreen() == null) {
            return;
        }
        ledSyncWithSpeaker = !ledSyncWithSpeaker;
        updateLedEditorMessages();
    }

}
