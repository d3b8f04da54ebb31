package com.example.stagebox.client.screen;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.speaker.StageBoxMusicLibrary;
import com.example.stagebox.speaker.StageBoxPlaybackState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class StageBoxSpeakerScreen extends AbstractContainerScreen<StageBoxSpeakerMenu> {

    private enum ScreenTab {
        MUSIC,
        DEVICES,
        MANAGER
    }

    // ---- Music ----
    private final List<Button> playlistButtons = new ArrayList<>();
    private final List<Button> songButtons = new ArrayList<>();
    private final List<AbstractWidget> musicWidgets = new ArrayList<>();
    private StageBoxMusicLibrary.MusicLibrarySnapshot musicLibrary = StageBoxMusicLibrary.MusicLibrarySnapshot.empty();
    private List<StageBoxMusicLibrary.MusicPlaylist> visiblePlaylists = List.of();
    private List<StageBoxMusicLibrary.MusicSong> visibleSongs = List.of();

    private Button playButton;
    private Button pauseResumeButton;
    private Button stopButton;
    private Button nextButton;
    private Button previousButton;
    private Button sortAzButton;
    private Button shuffleButton;
    private VolumeSlider volumeSlider;
    private ProgressSlider progressSlider;
    private String browsePlaylistName = "";
    private String selectedSongPath = "";
    private String playingSongPath = "";
    private int playlistScroll;
    private int songScroll;
    private int playlistRows;
    private int songRows;
    private StageBoxPlaybackState playbackState = StageBoxPlaybackState.STOPPED;

    // ---- Devices ----
    private final List<AbstractWidget> deviceSidebarWidgets = new ArrayList<>();
    private final List<AbstractWidget> lightWidgets = new ArrayList<>();
    private final List<AbstractWidget> ledWidgets = new ArrayList<>();
    private final List<AbstractWidget> pixelWidgets = new ArrayList<>();
    private final List<AbstractWidget> trackingSpotlightWidgets = new ArrayList<>();
    private final List<AbstractWidget> smokeMachineWidgets = new ArrayList<>();
    private final List<AbstractWidget> sparkFountainWidgets = new ArrayList<>();
    private final List<AbstractWidget> djControllerWidgets = new ArrayList<>();

    // ---- Manager ----
    private final List<AbstractWidget> managerWidgets = new ArrayList<>();
    private boolean hubQuick;
    private boolean hubDetail;
    private boolean hubRenameDevice;
    private int hubGroupNameMode;
    private int hubListRefreshTicks = 40;

    private ScreenTab selectedTab = ScreenTab.MUSIC;

    // A playlist matches when its name or any of its songs matches the filter.
    private static boolean matchesSearch(StageBoxMusicLibrary.MusicPlaylist playlist, String filter) {
        if (filter.isEmpty()
                || containsSearchText(playlist.name(), filter)) {
            return true;
        }

        for (StageBoxMusicLibrary.MusicSong song : playlist.songs()) {
            if (matchesSearch(song, filter)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesSearch(StageBoxMusicLibrary.MusicSong song, String filter) {
        return filter.isEmpty()
                || containsSearchText(song.displayName(), filter)
                || containsSearchText(song.playlistName(), filter)
                || containsSearchText(song.relativePath(), filter);
    }

    private static boolean containsSearchText(String text, String filter) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(filter);
    }

    private void updateButtonState() {
        updateTabVisibility();
        final boolean showMusicTab = this.selectedTab == ScreenTab.MUSIC;
        this.playlistScroll = Mth.clamp(this.playlistScroll, 0, Math.max(0, this.visiblePlaylists.size() - this.playlistRows));
        this.songScroll = Mth.clamp(this.songScroll, 0, Math.max(0, this.visibleSongs.size() - this.songRows));

        for (int i = 0; i < this.playlistButtons.size(); i++) {
            int index = this.playlistScroll + i;
            Button button = this.playlistButtons.get(i);
            if (showMusicTab && index < this.visiblePlaylists.size()) {
                StageBoxMusicLibrary.MusicPlaylist playlist = this.visiblePlaylists.get(index);
                boolean highlighted = playlist.name().equalsIgnoreCase(this.browsePlaylistName);
                button.visible = true;
                button.active = !highlighted;
                setButtonSelected(button, highlighted);
                button.setMessage(Component.literal((highlighted ? "> " : "  ") + trimText(playlist.name(), 12)));
            } else {
                button.visible = false;
                button.active = false;
                setButtonSelected(button, false);
                button.setMessage(Component.empty());
            }
        }

        for (int i = 0; i < this.songButtons.size(); i++) {
            int index = this.songScroll + i;
            Button button = this.songButtons.get(i);
            if (showMusicTab && index < this.visibleSongs.size()) {
                StageBoxMusicLibrary.MusicSong song = this.visibleSongs.get(index);
                boolean highlighted = song.relativePath().equalsIgnoreCase(this.selectedSongPath);
                button.visible = true;
                button.active = !highlighted;
                setButtonSelected(button, highlighted);
                button.setMessage(Component.literal((highlighted ? "> " : "  ") + trimText(song.displayName(), 20)));
            } else {
                button.visible = false;
                button.active = false;
                setButtonSelected(button, false);
                button.setMessage(Component.empty());
            }
        }

        final boolean hasSongs = this.musicLibrary.hasSongs();
        final boolean hasVisibleSongs = !this.visibleSongs.isEmpty();
        final boolean hasSelectedSong = !this.selectedSongPath.isBlank();
        final boolean connected = this.menu.hasConnectedSpeaker();

        // Playback buttons
        if (this.playButton != null) {
            this.playButton.setMessage(Component.translatable("gui.stagebox.play"));
            this.playButton.active = showMusicTab && connected && hasSongs && (hasSelectedSong || hasVisibleSongs);
        }
        if (this.pauseResumeButton != null) {
            this.pauseResumeButton.setMessage(Component.translatable(this.playbackState.isPaused()
                    ? "gui.stagebox.resume" : "gui.stagebox.pause"));
            this.pauseResumeButton.active = showMusicTab && connected && (this.playbackState.isPlaying() || this.playbackState.isPaused());
        }
        if (this.stopButton != null) {
            this.stopButton.active = showMusicTab && connected && !this.playbackState.isStopped();
        }
        if (this.nextButton != null) {
            this.nextButton.active = showMusicTab && connected && hasVisibleSongs;
        }
        if (this.previousButton != null) {
            this.previousButton.active = showMusicTab && connected && hasVisibleSongs;
        }
        if (this.sortAzButton != null) {
            this.sortAzButton.active = showMusicTab && hasSongs;
        }
        if (this.shuffleButton != null) {
            this.shuffleButton.active = showMusicTab && connected && hasSongs;
        }

        if (this.volumeSlider != null) {
            this.volumeSlider.active = showMusicTab && connected;
        }
        if (this.progressSlider != null) {
            this.progressSlider.active = showMusicTab && connected && !this.playbackState.isStopped() && !this.playingSongPath.isBlank();
        }
        updateDeviceTypeButtonState();
        updateLightButtonState();
        updateLedScreenButtonState();
        updatePixelLightButtonState();
        updateTrackingSpotlightButtonState();
        updateSmokeMachineButtonState();
        updateSparkFountainButtonState();
        updateDjControllerButtonState();
        updateHubButtons();

        // Disable all widgets when offline
        if (!this.menu.hasConnectedSpeaker()) {
            setWidgetGroupsActive(false, this.musicWidgets,
                    this.deviceSidebarWidgets, this.lightWidgets, this.ledWidgets,
                    this.pixelWidgets, this.trackingSpotlightWidgets, this.smokeMachineWidgets,
                    this.sparkFountainWidgets, this.djControllerWidgets);
            setWidgetGroupsActive(false, this.managerWidgets);
        }
    }

    // Only visible widgets are changed.
    @SafeVarargs
    private static void setWidgetGroupsActive(boolean active, List<AbstractWidget>... groups) {
        for (List<AbstractWidget> group : groups) {
            for (AbstractWidget widget : group) {
                if (widget.visible) {
                    widget.active = active;
                }
            }
        }
    }

    private void selectTab(ScreenTab tab) {
        if (this.selectedTab == tab) {
            return;
        }
        // Clear focus from the old page's widgets before switching tabs.
        clearPageFocus();
        this.selectedTab = tab;
        this.hubQuick = false;
        this.hubDetail = false;
        this.hubRenameDevice = false;
        this.hubGroupNameMode = 0;
        this.hubListRefreshTicks = 40;
        if (tab == ScreenTab.MANAGER || tab == ScreenTab.DEVICES) {
            this.requestManagerList();
        }
        rebuildPageWidgets();
        updateButtonState();
    }
}
