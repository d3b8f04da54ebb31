package com.example.stagebox.client.screen;

import com.example.stagebox.client.sound.StageBoxOggAudioCache;
import com.example.stagebox.device.StageBoxDeviceId;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.network.SpeakerDjControllerListPacket;
import com.example.stagebox.network.SpeakerDjControllerListRequestPacket;
import com.example.stagebox.network.SpeakerLedScreenListPacket;
import com.example.stagebox.network.SpeakerPixelLightListPacket;
import com.example.stagebox.network.SpeakerSmokeMachineControlPacket;
import com.example.stagebox.network.SpeakerSmokeMachineListPacket;
import com.example.stagebox.network.SpeakerSparkFountainControlPacket;
import com.example.stagebox.network.SpeakerSparkFountainListPacket;
import com.example.stagebox.network.SpeakerSparkFountainListRequestPacket;
import com.example.stagebox.network.SpeakerTrackingSpotlightListPacket;
import com.example.stagebox.network.StageBoxNetwork;
import com.example.stagebox.smoke.SmokeMachineMode;
import com.example.stagebox.smoke.SmokeMachineSettings;
import com.example.stagebox.spark.SparkFountainColor;
import com.example.stagebox.spark.SparkFountainMode;
import com.example.stagebox.spark.SparkFountainSettings;
import com.example.stagebox.speaker.StageBoxMusicLibrary;
import com.example.stagebox.speaker.StageBoxPlaybackState;
import java.util.List;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class StageBoxSpeakerScreen extends AbstractContainerScreen<StageBoxSpeakerMenu> {
    // The last two entries lie above 0xFFFFFF and mark special light modes rather than RGB colors.
    private static final int[] STAGE_LIGHT_COLORS = new int[] {
            0xFFFFFF, 0xFF4141, 0xFF9A32, 0xFFD966, 0x62FF9A, 0x32F6FF, 0x42D9FF,
            0xB077FF, 0xFF4FA3, 0x1000000, 0x1000001
    };

    private StageBoxDeviceId hubDetailTarget;
    private StageBoxMusicLibrary.MusicLibrarySnapshot musicLibrary = StageBoxMusicLibrary.MusicLibrarySnapshot.empty();
    private List<StageBoxMusicLibrary.MusicPlaylist> visiblePlaylists = List.of();
    private List<StageBoxMusicLibrary.MusicSong> visibleSongs = List.of();
    private String selectedPlaylistName = "";
    private String selectedSongPath = "";
    private String playingSongPath = "";
    private List<SpeakerLedScreenListPacket.LedScreenSnapshot> ledScreens = List.of();
    private List<SpeakerPixelLightListPacket.PixelLightSnapshot> pixelLightGroups = List.of();
    private List<SpeakerTrackingSpotlightListPacket.SpotlightSnapshot> trackingSpotlights = List.of();
    private List<SpeakerSmokeMachineListPacket.SmokeMachineSnapshot> smokeMachines = List.of();
    private List<SpeakerSparkFountainListPacket.SparkFountainSnapshot> sparkFountains = List.of();
    private List<SpeakerDjControllerListPacket.DjControllerSnapshot> djControllers = List.of();
    private int playlistScroll;
    private int songScroll;
    private int deviceTypeScroll;
    private int ledScreenScroll;
    private int pixelGroupScroll;
    private int trackingSpotlightScroll;
    private int smokeMachineScroll;
    private int sparkFountainScroll;
    private int djControllerScroll;
    private int playlistRows;
    private int songRows;
    private int deviceTypeRows;
    private int ledScreenRows;
    private int pixelGroupRows;
    private int trackingSpotlightRows;
    private int smokeMachineRows;
    private int sparkFountainRows;
    private int djControllerRows;
    private int selectedSmokeMachineIndex = -1;
    private int selectedSparkFountainIndex = -1;
    private int selectedDjControllerIndex = -1;
    private boolean smokeMachineActive;
    private boolean smokeMachineSync;
    private int smokeMachineMode = SmokeMachineMode.CONTINUOUS.ordinal();
    private int smokeMachineDensity = 100;
    private int smokeMachineOutputSpeed = 100;
    private int smokeMachineSpread = 75;
    private int smokeMachineRise = 60;
    private int smokeMachineLifetime = 120;
    private int smokeMachineFrequency = 100;
    private boolean smokeMachineEditorDirty;
    private boolean sparkFountainActive;
    private boolean sparkFountainSync;
    private int sparkFountainMode = SparkFountainMode.FOUNTAIN.ordinal();
    private int sparkFountainHeight = 7;
    private int sparkFountainWidth = 100;
    private int sparkFountainIntensity = 100;
    private int sparkFountainDensity = 100;
    private int sparkFountainDuration = 30;
    private int sparkFountainFrequency = 100;
    private int sparkFountainSparkle = 100;
    private int sparkFountainColor = SparkFountainColor.GOLD.ordinal();
    private boolean sparkFountainEditorDirty;
    private int durationTicks;
    private StageBoxPlaybackState playbackState = StageBoxPlaybackState.STOPPED;
    private boolean autoPaused;

    private void sendSmokeMachineControl() {
        if (!isSmokeMachineTabVisible()) {
            return;
        }

        SpeakerSmokeMachineListPacket.SmokeMachineSnapshot selected = getSelectedSmokeMachine();
        if (selected == null) {
            return;
        }

        SmokeMachineSettings settings = new SmokeMachineSettings(
                smokeMachineActive,
                smokeMachineSync,
                smokeMachineMode,
                smokeMachineDensity,
                smokeMachineOutputSpeed,
                smokeMachineSpread,
                smokeMachineRise,
                smokeMachineLifetime,
                smokeMachineFrequency
        );
        StageBoxNetwork.sendToServer(new SpeakerSmokeMachineControlPacket(
                this.menu.getBlockPos(),
                selected.pos(),
                settings
        ));
        smokeMachineEditorDirty = false;
    }

    private void toggleSmokeMachinePower() {
        if (!isSmokeMachineTabVisible() || getSelectedSmokeMachine() == null || smokeMachineSync) {
            return;
        }

        smokeMachineActive = !smokeMachineActive;
        smokeMachineEditorDirty = true;
        updateSmokeMachineEditorMessages();
        sendSmokeMachineControl();
    }

    private void toggleSmokeMachineSync() {
        if (!isSmokeMachineTabVisible() || getSelectedSmokeMachine() == null) {
            return;
        }

        smokeMachineSync = !smokeMachineSync;
        smokeMachineEditorDirty = true;
        updateSmokeMachineEditorMessages();
    }

    private SpeakerSmokeMachineListPacket.SmokeMachineSnapshot getSelectedSmokeMachine() {
        if (selectedSmokeMachineIndex >= 0 && selectedSmokeMachineIndex < smokeMachines.size()) {
            return smokeMachines.get(selectedSmokeMachineIndex);
        }
        return null;
    }

    private BlockPos getSelectedSmokeMachinePos() {
        SpeakerSmokeMachineListPacket.SmokeMachineSnapshot selected = getSelectedSmokeMachine();
        return selected == null ? null : selected.pos();
    }

    private int resolveSelectedSmokeMachineIndex(BlockPos previousPos) {
        if (smokeMachines.isEmpty()) {
            return -1;
        }
        if (previousPos != null) {
            for (int i = 0; i < smokeMachines.size(); i++) {
                if (smokeMachines.get(i).pos().equals(previousPos)) {
                    return i;
                }
            }
        }
        return Mth.clamp(selectedSmokeMachineIndex, 0, smokeMachines.size() - 1);
    }

    public void handleSparkFountainList(BlockPos speakerPos, List<SpeakerSparkFountainListPacket.SparkFountainSnapshot> fountains) {
        if (!this.menu.getBlockPos().equals(speakerPos)) {
            return;
        }

        BlockPos previousPos = hubDetailTarget != null
                && hubDetailTarget.kind() == StageBoxDeviceId.Kind.SPARK
                ? hubDetailTarget.pos() : getSelectedSparkFountainPos();
        boolean preserveEditor = hubDetailTarget == null && sparkFountainEditorDirty && previousPos != null;
        sparkFountains = List.copyOf(fountains);
        selectedSparkFountainIndex = resolveSelectedSparkFountainIndex(previousPos);
        if (hubDetailTarget != null
                && hubDetailTarget.kind() == StageBoxDeviceId.Kind.SPARK
                && !hubDetailTarget.pos().equals(getSelectedSparkFountainPos())) {
            selectedSparkFountainIndex = -1;
        }
        sparkFountainScroll = Mth.clamp(sparkFountainScroll, 0, Math.max(0, sparkFountains.size() - sparkFountainRows));
        SpeakerSparkFountainListPacket.SparkFountainSnapshot selected = getSelectedSparkFountain();
        if (!preserveEditor || selected == null || !selected.pos().equals(previousPos)) {
            syncSparkFountainEditorFromSelected();
        }
        if (hubDetailTarget != null && selected != null
                && selected.pos().equals(hubDetailTarget.pos())) {
            sparkFountainScroll = Mth.clamp(selectedSparkFountainIndex, 0,
                    Math.max(0, sparkFountains.size() - sparkFountainRows));
            hubDetailTarget = null;
        }
        updateButtonState();
    }

    private void requestSparkFountainList() {
        StageBoxNetwork.sendToServer(new SpeakerSparkFountainListRequestPacket(this.menu.getBlockPos()));
    }

    private void selectVisibleSparkFountain(int row) {
        int index = sparkFountainScroll + row;
        if (index < 0 || index >= sparkFountains.size()) {
            return;
        }

        hubDetailTarget = null;
        selectedSparkFountainIndex = index;
        sparkFountainEditorDirty = false;
        syncSparkFountainEditorFromSelected();
        updateButtonState();
    }

    private void syncSparkFountainEditorFromSelected() {
        SpeakerSparkFountainListPacket.SparkFountainSnapshot selected = getSelectedSparkFountain();
        if (selected == null) {
            sparkFountainActive = false;
            sparkFountainSync = false;
            sparkFountainEditorDirty = false;
            return;
        }

        SparkFountainSettings settings = selected.settings();
        sparkFountainActive = settings.active();
        sparkFountainSync = settings.syncWithSpeaker();
        sparkFountainMode = settings.mode();
        sparkFountainHeight = settings.heightBlocks();
        sparkFountainWidth = settings.widthPercent();
        sparkFountainIntensity = settings.intensityPercent();
        sparkFountainDensity = settings.densityPercent();
        sparkFountainDuration = settings.durationTicks();
        sparkFountainFrequency = settings.frequencyPercent();
        sparkFountainSparkle = settings.sparklePercent();
        sparkFountainColor = settings.color();
        sparkFountainEditorDirty = false;
        updateSparkFountainEditorMessages();
    }

    private void sendSparkFountainControl() {
        if (!isSparkFountainTabVisible()) {
            return;
        }

        SpeakerSparkFountainListPacket.SparkFountainSnapshot selected = getSelectedSparkFountain();
        if (selected == null) {
            return;
        }

        SparkFountainSettings settings = new SparkFountainSettings(
                sparkFountainActive,
                sparkFountainSync,
                sparkFountainMode,
                sparkFountainHeight,
                sparkFountainWidth,
                sparkFountainIntensity,
                sparkFountainDensity,
                sparkFountainDuration,
                sparkFountainFrequency,
                sparkFountainSparkle,
                sparkFountainColor
        );
        StageBoxNetwork.sendToServer(new SpeakerSparkFountainControlPacket(
                this.menu.getBlockPos(),
                selected.pos(),
                settings
        ));
        sparkFountainEditorDirty = false;
    }

    private void toggleSparkFountainPower() {
        if (!isSparkFountainTabVisible() || getSelectedSparkFountain() == null || sparkFountainSync) {
            return;
        }

        sparkFountainActive = !sparkFountainActive;
        sparkFountainEditorDirty = true;
        updateSparkFountainEditorMessages();
        sendSparkFountainControl();
    }

    private void toggleSparkFountainSync() {
        if (!isSparkFountainTabVisible() || getSelectedSparkFountain() == null) {
            return;
        }

        sparkFountainSync = !sparkFountainSync;
        sparkFountainEditorDirty = true;
        updateSparkFountainEditorMessages();
    }

    private SpeakerSparkFountainListPacket.SparkFountainSnapshot getSelectedSparkFountain() {
        if (selectedSparkFountainIndex >= 0 && selectedSparkFountainIndex < sparkFountains.size()) {
            return sparkFountains.get(selectedSparkFountainIndex);
        }
        return null;
    }

    private BlockPos getSelectedSparkFountainPos() {
        SpeakerSparkFountainListPacket.SparkFountainSnapshot selected = getSelectedSparkFountain();
        return selected == null ? null : selected.pos();
    }

    private int resolveSelectedSparkFountainIndex(BlockPos previousPos) {
        if (sparkFountains.isEmpty()) {
            return -1;
        }
        if (previousPos != null) {
            for (int i = 0; i < sparkFountains.size(); i++) {
                if (sparkFountains.get(i).pos().equals(previousPos)) {
                    return i;
                }
            }
        }
        return Mth.clamp(selectedSparkFountainIndex, 0, sparkFountains.size() - 1);
    }

    public void handleDjControllerList(BlockPos speakerPos, List<SpeakerDjControllerListPacket.DjControllerSnapshot> controllers) {
        if (!this.menu.getBlockPos().equals(speakerPos)) {
            return;
        }

        BlockPos previousPos = getSelectedDjControllerPos();
        djControllers = List.copyOf(controllers);
        selectedDjControllerIndex = resolveSelectedDjControllerIndex(previousPos);
        djControllerScroll = Mth.clamp(djControllerScroll, 0, Math.max(0, djControllers.size() - djControllerRows));
        updateButtonState();
    }

    private void requestDjControllerList() {
        if (!this.menu.hasConnectedSpeaker()) {
            return;
        }

        StageBoxNetwork.sendToServer(new SpeakerDjControllerListRequestPacket(this.menu.getBlockPos()));
    }

    private void selectVisibleDjController(int row) {
        int index = djControllerScroll + row;
        if (index < 0 || index >= djControllers.size()) {
            return;
        }

        selectedDjControllerIndex = index;
        updateButtonState();
    }

    private SpeakerDjControllerListPacket.DjControllerSnapshot getSelectedDjController() {
        if (selectedDjControllerIndex >= 0 && selectedDjControllerIndex < djControllers.size()) {
            return djControllers.get(selectedDjControllerIndex);
        }
        return null;
    }

    private BlockPos getSelectedDjControllerPos() {
        SpeakerDjControllerListPacket.DjControllerSnapshot selected = getSelectedDjController();
        return selected == null ? null : selected.pos();
    }

    private int resolveSelectedDjControllerIndex(BlockPos previousPos) {
        if (djControllers.isEmpty()) {
            return -1;
        }
        if (previousPos != null) {
            for (int i = 0; i < djControllers.size(); i++) {
                if (djControllers.get(i).pos().equals(previousPos)) {
                    return i;
                }
            }
        }
        return Mth.clamp(selectedDjControllerIndex, 0, djControllers.size() - 1);
    }

    private void scrollSmokeMachines(int delta) {
        smokeMachineScroll = Mth.clamp(smokeMachineScroll + delta, 0, Math.max(0, smokeMachines.size() - smokeMachineRows));
        updateButtonState();
    }

    private void scrollSparkFountains(int delta) {
        sparkFountainScroll = Mth.clamp(sparkFountainScroll + delta, 0, Math.max(0, sparkFountains.size() - sparkFountainRows));
        updateButtonState();
    }

    private void scrollDjControllers(int delta) {
        djControllerScroll = Mth.clamp(djControllerScroll + delta, 0, Math.max(0, djControllers.size() - djControllerRows));
        updateButtonState();
    }

    private void applyLocalSongSelection(StageBoxMusicLibrary.MusicSong song) {
        selectedPlaylistName = song.playlistName();
        selectedSongPath = song.relativePath();
    }

    private StageBoxMusicLibrary.MusicSong getSelectedSong() {
        StageBoxMusicLibrary.MusicSong currentSong = musicLibrary.findSong(selectedSongPath);
        if (currentSong != null) {
            return currentSong;
        }

        return visibleSongs.isEmpty() ? null : visibleSongs.get(0);
    }

    private static int findSongIndex(List<StageBoxMusicLibrary.MusicSong> songs, String songPath) {
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).relativePath().equalsIgnoreCase(songPath)) {
                return i;
            }
        }
        return -1;
    }

    private void scrollPlaylists(int delta) {
        playlistScroll = Mth.clamp(playlistScroll + delta, 0, Math.max(0, visiblePlaylists.size() - playlistRows));
        updateButtonState();
    }

    private void scrollSongs(int delta) {
        songScroll = Mth.clamp(songScroll + delta, 0, Math.max(0, visibleSongs.size() - songRows));
        updateButtonState();
    }

    private void scrollDeviceTypes(int delta) {
        deviceTypeScroll = Mth.clamp(deviceTypeScroll + delta, 0, Math.max(0, DeviceType.values().length - deviceTypeRows));
        updateButtonState();
    }

    private void scrollLedScreens(int delta) {
        ledScreenScroll = Mth.clamp(ledScreenScroll + delta, 0, Math.max(0, ledScreens.size() - ledScreenRows));
        updateButtonState();
    }

    private void scrollPixelGroups(int delta) {
        pixelGroupScroll = Mth.clamp(pixelGroupScroll + delta, 0, Math.max(0, pixelLightGroups.size() - pixelGroupRows));
        updateButtonState();
    }

    private void scrollTrackingSpotlights(int delta) {
        trackingSpotlightScroll = Mth.clamp(trackingSpotlightScroll + delta, 0, Math.max(0, trackingSpotlights.size() - trackingSpotlightRows));
        updateButtonState();
    }

    private String getPlayingSongLabel() {
        if (playingSongPath.isBlank()) {
            return "-";
        }

        String prefix = (!playbackState.isPaused() && !autoPaused)
                ? (playbackState.isPlaying() ? "> " : "[] ")
                : "|| ";
        return prefix + trimText(StageBoxMusicLibrary.getSongDisplayName(playingSongPath), 12);
    }

    private int getPlayingTextColor() {
        if (playbackState.isPaused() || autoPaused) {
            return 0xFFD966;
        }
        return playbackState.isPlaying() ? 0x59FF8F : 0xBBBBBB;
    }

    private String getPlaybackStateTranslationKey() {
        return switch (playbackState) {
            case PLAYING -> "gui.stagebox.playback_playing";
            case PAUSED -> "gui.stagebox.playback_paused";
            case STOPPED -> "gui.stagebox.playback_stopped";
        };
    }

    private int getPlaybackStateColor() {
        return switch (playbackState) {
            case PLAYING -> 0xFF62FF9A;
            case PAUSED -> 0xFFD966;
            case STOPPED -> 0xFF9DADBF;
        };
    }

    private int resolveDurationTicks(int syncedDurationTicks, String songPath) {
        if (syncedDurationTicks > 0) {
            return syncedDurationTicks;
        }
        return StageBoxOggAudioCache.getDurationTicks(songPath);
    }

    private int clampPlaybackTicks(int playbackTicks) {
        if (durationTicks > 0) {
            return Mth.clamp(playbackTicks, 0, Math.max(0, durationTicks - 1));
        }
        return Math.max(0, playbackTicks);
    }

    private static String trimText(String text, int maxLength) {
        return text.length() > maxLength ? text.substring(0, Math.max(0, maxLength - 3)) + "..." : text;
    }

    private Component fitComponentToWidth(Component component, int maxWidth) {
        if (font.width(component) <= maxWidth) {
            return component;
        }

        String ellipsis = "...";
        int prefixWidth = Math.max(0, maxWidth - font.width(ellipsis));
        return Component.literal(font.plainSubstrByWidth(component.getString(), prefixWidth) + ellipsis);
    }

    private static int nextStageLightColor(int currentColor) {
        int normalizedColor = currentColor;
        // Special mode values are compared as they are; plain colors drop any alpha bits.
        if (normalizedColor != 0x1000000 && normalizedColor != 0x1000001) {
            normalizedColor &= 0xFFFFFF;
        }

        for (int i = 0; i < STAGE_LIGHT_COLORS.length; i++) {
            if (STAGE_LIGHT_COLORS[i] == normalizedColor) {
                return STAGE_LIGHT_COLORS[(i + 1) % STAGE_LIGHT_COLORS.length];
            }
        }

        return STAGE_LIGHT_COLORS[0];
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
}
