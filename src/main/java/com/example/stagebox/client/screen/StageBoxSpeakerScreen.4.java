package com.example.stagebox.client.screen;

import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.device.StageBoxDeviceId;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.network.SpeakerSparkFountainListPacket;
import com.example.stagebox.speaker.StageBoxMusicLibrary;
import com.example.stagebox.speaker.StageBoxPlaybackState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.lwjgl.glfw.GLFW;

public class StageBoxSpeakerScreen extends AbstractContainerScreen<StageBoxSpeakerMenu> {
    private static final ResourceLocation GUIDE_POINT_DOWN =
            ResourceLocation.fromNamespaceAndPath("stagebox", "textures/gui/guide_point_down.png");

    private final List<Button> playlistButtons = new ArrayList<>();
    private final List<Button> songButtons = new ArrayList<>();
    private final List<Button> djControllerButtons = new ArrayList<>();
    private final List<Button> hubTypeButtons = new ArrayList<>();
    private final List<Button> hubDeviceButtons = new ArrayList<>();
    private final List<Button> hubGroupButtons = new ArrayList<>();
    private StageBoxDeviceId managerSelectedDevice;
    private int hubControlScroll;
    private int hubControlTotal;
    private boolean hubQuick;
    private boolean hubDetail;
    private boolean hubRenameDevice;
    private boolean musicMarkerOnSong;
    private boolean deviceMarkerOnType;
    private int hubListRefreshTicks = 40;

    private final RandomSource random = RandomSource.create();
    private StageBoxMusicLibrary.MusicLibrarySnapshot musicLibrary = StageBoxMusicLibrary.MusicLibrarySnapshot.empty();
    private List<StageBoxMusicLibrary.MusicPlaylist> visiblePlaylists = List.of();
    private List<StageBoxMusicLibrary.MusicSong> visibleSongs = List.of();
    private EditBox searchBox;
    private VolumeSlider volumeSlider;
    private ProgressSlider progressSlider;

    private String browsePlaylistName = "";
    private String selectedPlaylistName = "";
    private String selectedSongPath = "";
    private String playingPlaylistName = "";
    private String playingSongPath = "";
    private List<SpeakerSparkFountainListPacket.SparkFountainSnapshot> sparkFountains = List.of();
    private int playlistScroll;
    private int songScroll;
    private int playlistRows;
    private int songRows;
    private int selectedSparkFountainIndex = -1;

    private int pixelListRefreshTicks = 0;
    private int trackingSpotlightListRefreshTicks = 0;
    private int smokeMachineListRefreshTicks = 0;
    private int sparkFountainListRefreshTicks = 0;
    private int djControllerListRefreshTicks = 0;
    private int volumePercent = 100;
    private int displayPlaybackTicks = 0;
    private int durationTicks = 0;
    private int lastSyncedPlaybackTicks = -1;
    private int lastSyncedPlaybackRevision = Integer.MIN_VALUE;
    private StageBoxPlaybackState playbackState = StageBoxPlaybackState.STOPPED;
    private boolean autoPaused;
    private boolean shuffleSongs;
    private ScreenTab selectedTab = ScreenTab.MUSIC;
    private DeviceType selectedDeviceType = DeviceType.STAGE_LIGHTS;
    private boolean draggingHubScrollbar;
    private int hubScrollbarGrabY;

    private void renderSparkFountainLabels(GuiGraphics graphics) {
        graphics.drawString(font, Component.translatable("gui.stagebox.spark_fountains"), 130, 38, -13437185, false);
        graphics.drawString(font, Component.translatable("gui.stagebox.spark_fountain_count", sparkFountains.size()), 130, 48, -6443585, false);
        if (sparkFountains.isEmpty()) {
            graphics.drawWordWrap(font, Component.translatable("gui.stagebox.spark_fountains_empty"), 130, 82, 96, 16756912);
            return;
        }
        var fountain = getSelectedSparkFountain();
        if (fountain != null) {
            graphics.drawString(font, fitComponentToWidth(hubDetailName(
                    StageBoxDeviceId.Kind.SPARK, fountain.pos(),
                    Component.translatable("gui.stagebox.spark_fountain_entry", selectedSparkFountainIndex + 1)), 160),
                    244, 38, -45149, false);
            graphics.drawString(font, Component.translatable("gui.stagebox.spark_fountain_position",
                    fountain.pos().getX(), fountain.pos().getY(), fountain.pos().getZ()), 244, 48, -6443585, false);
        }
    }

    @Override
    public void containerTick() {
        super.containerTick();
        syncStateFromBlockEntity();
        tickDisplayProgress();
        if (!menu.hasConnectedSpeaker()) {
            updateButtonState();
            return;
        }
        if ((selectedTab == ScreenTab.DEVICES || selectedTab == ScreenTab.MANAGER) && !hubDetail) {
            if (hubListRefreshTicks <= 0) {
                requestManagerList();
                hubListRefreshTicks = 40;
            } else {
                hubListRefreshTicks--;
            }
        }
        if (isPixelLightTabVisible()) {
            if (pixelListRefreshTicks <= 0) {
                requestPixelLightList();
                pixelListRefreshTicks = 20;
            } else {
                pixelListRefreshTicks--;
            }
        }
        if (isTrackingSpotlightTabVisible()) {
            if (trackingSpotlightListRefreshTicks <= 0) {
                requestTrackingSpotlightList();
                trackingSpotlightListRefreshTicks = 20;
            } else {
                trackingSpotlightListRefreshTicks--;
            }
        }
        if (isSmokeMachineTabVisible()) {
            if (smokeMachineListRefreshTicks <= 0) {
                requestSmokeMachineList();
                smokeMachineListRefreshTicks = 20;
            } else {
                smokeMachineListRefreshTicks--;
            }
        }
        if (isSparkFountainTabVisible()) {
            if (sparkFountainListRefreshTicks <= 0) {
                requestSparkFountainList();
                sparkFountainListRefreshTicks = 20;
            } else {
                sparkFountainListRefreshTicks--;
            }
        }

        if (isDjControllerTabVisible()) {
            if (djControllerListRefreshTicks <= 0) {
                requestDjControllerList();
                djControllerListRefreshTicks = 20;
            } else {
                djControllerListRefreshTicks--;
            }
        }
        updateButtonState();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        renderGuidanceSticker(graphics);
        renderTooltip(graphics, mouseX, mouseY);
    }
    private void renderGuidanceSticker(GuiGraphics graphics) {
        if (selectedTab == ScreenTab.MUSIC) {
            renderSelectedMarker(graphics, musicMarkerOnSong ? songButtons : playlistButtons,
                    topPos + (musicMarkerOnSong ? 68 : 54));
        } else if (selectedTab == ScreenTab.DEVICES && !hubQuick && !hubDetail) {
            renderSelectedMarker(graphics, !deviceMarkerOnType && managerSelectedDevice != null
                    ? hubDeviceButtons : hubTypeButtons, topPos + 53);
        } else if (isDjControllerTabVisible()) {
            renderSelectedMarker(graphics, djControllerButtons, topPos + 62);
        } else if (selectedTab == ScreenTab.MANAGER && !hubQuick) {
            renderSelectedMarker(graphics, hubGroupButtons, topPos + 53);
        }
    }
    private void renderSelectedMarker(GuiGraphics graphics, List<Button> buttons, int viewportTop) {
        int viewportBottom = topPos + contentBottom();
        for (Button button : buttons) {
            if (!button.visible || !(button instanceof StageBoxButton row) || !row.selected
                    || button.getY() < viewportTop || button.getY() + button.getHeight() > viewportBottom) continue;
            graphics.blit(GUIDE_POINT_DOWN, button.getX() + 6,
                    Math.max(button.getY() - 18, topPos + 40), 30, 30,
                    0.0f, 0.0f, 512, 512, 512, 512);
            return;
        }
    }
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode != GLFW.GLFW_KEY_ESCAPE && minecraft.options.keyInventory.matches(keyCode, scanCode)) {
            // Swallow the inventory key so it does not close this screen.
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }
    private boolean hasHubScrollbar() {
        return selectedTab == ScreenTab.DEVICES && !hubQuick && !hubDetail && !hubRenameDevice
                && hubControlTotal > hubControlRows();
    }
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && hasHubScrollbar()
                && isInside(mouseX, mouseY, leftPos + imageWidth - 18, topPos + 53,
                4, hubScrollbarTrackHeight())) {
            // Commit a focused slider before its row can scroll away.
            if (getFocused() instanceof HubDeviceSlider slider) slider.commit();
            int trackY = topPos + 53;
            int travel = hubScrollbarTrackHeight() - hubScrollbarThumbHeight();
            int thumbY = trackY + travel * hubControlScroll / (hubControlTotal - hubControlRows());
            hubScrollbarGrabY = (int) mouseY - thumbY;
            if (mouseY < thumbY || mouseY >= thumbY + hubScrollbarThumbHeight()) {
                hubScrollbarGrabY = hubScrollbarThumbHeight() / 2;
            }
            draggingHubScrollbar = true;
            dragHubScrollbar(mouseY);
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }
    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0 && draggingHubScrollbar) {
            dragHubScrollbar(mouseY); return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }
    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && draggingHubScrollbar) {
            draggingHubScrollbar = false; return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }
    private void dragHubScrollbar(double mouseY) {
        int travel = hubScrollbarTrackHeight() - hubScrollbarThumbHeight();
        int maxScroll = hubControlTotal - hubControlRows();
        if (travel <= 0 || maxScroll <= 0) return;
        int thumbOffset = Mth.clamp((int) mouseY - topPos - 53 - hubScrollbarGrabY, 0, travel);
        int scroll = java.lang.Math.round((float) (thumbOffset * maxScroll) / travel);
        if (scroll != hubControlScroll) {
            hubControlScroll = scroll;
            updateButtonState();
        }
    }
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double delta) {
        int step = delta > 0.0D ? -1 : 1;
        int legacyContentHeight = 184;

        // Keep wheel input inside each visual column instead of spilling into neighbouring widgets.
        boolean insideHub = isInside(mouseX, mouseY, leftPos + 8, topPos + 32,
                imageWidth - 16, contentBottom() - 32);
        if ((selectedTab == ScreenTab.MANAGER || selectedTab == ScreenTab.DEVICES) && hubQuick) {
            if (!insideHub) return super.mouseScrolled(mouseX, mouseY, scrollX, delta);
            if (mouseX < leftPos + 143) scrollQuickAvailable(step);
            else if (mouseX < leftPos + 276) scrollQuickSelected(step);
            else scrollQuickSettings(step);
            return true;
        }
        if (selectedTab == ScreenTab.MANAGER) {
            if (!insideHub) return super.mouseScrolled(mouseX, mouseY, scrollX, delta);
            if (mouseX < leftPos + 120) scrollHubGroups(step);
            else if (mouseX < leftPos + 258) scrollHubAvailable(step);
            else scrollHubMembers(step);
            return true;
        }
        if (selectedTab == ScreenTab.DEVICES) {
            if (!hubDetail) {
                if (!insideHub) return super.mouseScrolled(mouseX, mouseY, scrollX, delta);
                if (mouseX >= leftPos + 120 && mouseX < leftPos + 258) scrollHubDevices(step);
                else if (mouseX >= leftPos + 258 && mouseY >= topPos + 53
                        && mouseY < topPos + 53 + hubControlRows() * 20 && !hubRenameDevice) {
                    // Commit the focused slider's input before the rows move.
                    if (getFocused() instanceof HubDeviceSlider slider) slider.commit();
                    hubControlScroll = Mth.clamp(hubControlScroll + step, 0,
                            Math.max(0, hubControlTotal - hubControlRows()));
                    updateButtonState();
                }
                return true;
            }
            if (isInside(mouseX, mouseY, leftPos + 8, topPos + 32, 112, legacyContentHeight)) {
                scrollDeviceTypes(delta > 0.0D ? -1 : 1);
                return true;
            }
            if (selectedDeviceType == DeviceType.LED_SCREEN
                    && isInside(mouseX, mouseY, leftPos + 124, topPos + 32, 108, legacyContentHeight)) {
                scrollLedScreens(delta > 0.0D ? -1 : 1);
                return true;
            }
            if (selectedDeviceType == DeviceType.PIXEL_LIGHT
                    && isInside(mouseX, mouseY, leftPos + 124, topPos + 32, 108, legacyContentHeight)) {
                scrollPixelGroups(delta > 0.0D ? -1 : 1);
                return true;
            }
            if (selectedDeviceType == DeviceType.TRACKING_SPOTLIGHT
                    && isInside(mouseX, mouseY, leftPos + 124, topPos + 32, 108, legacyContentHeight)) {
                scrollTrackingSpotlights(delta > 0.0D ? -1 : 1); return true;
            }
            if (selectedDeviceType == DeviceType.SMOKE_MACHINE
                    && isInside(mouseX, mouseY, leftPos + 124, topPos + 32, 108, legacyContentHeight)) {
                scrollSmokeMachines(delta > 0.0D ? -1 : 1); return true;
            }
            if (selectedDeviceType == DeviceType.SPARK_FOUNTAIN
                    && isInside(mouseX, mouseY, leftPos + 124, topPos + 32, 108, legacyContentHeight)) {
                scrollSparkFountains(delta > 0.0D ? -1 : 1); return true;
            }
            if (selectedDeviceType == DeviceType.DJ_CONTROLLER
                    && isInside(mouseX, mouseY, leftPos + 124, topPos + 32, 108, legacyContentHeight)) {
                scrollDjControllers(delta > 0.0D ? -1 : 1);
                return true;
            }
            return super.mouseScrolled(mouseX, mouseY, scrollX, delta);
        }
        if (isInside(mouseX, mouseY, leftPos + 8, topPos + 32, 122, contentBottom() - 32)) {
            scrollPlaylists(delta > 0.0D ? -1 : 1);
            return true;
        }
        if (isInside(mouseX, mouseY, leftPos + 132, topPos + 32,
                174 + musicMiddleExtra(), contentBottom() - 32)) {
            scrollSongs(delta > 0.0D ? -1 : 1);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, delta);
    }

    private void reloadLibrary() {
        musicLibrary = StageBoxMusicLibrary.scanLibrary();
    }

    private void syncStateFromBlockEntity() {
        volumePercent = menu.getVolumePercent();
        playbackState = menu.getPlaybackState();
        if (volumeSlider != null && !volumeSlider.isFocused()) {
            volumeSlider.setVolumePercent(volumePercent);
        }
        BlockEntity blockEntity = minecraft != null && minecraft.level != null
                ? minecraft.level.getBlockEntity(menu.getBlockPos())
                : null;
        if (!(blockEntity instanceof StageBoxSpeakerBlockEntity speaker)) return;
        selectedPlaylistName = speaker.getSelectedPlaylistName();
        selectedSongPath = speaker.getSelectedSongPath();
        playingPlaylistName = speaker.getPlayingPlaylistName();
        playingSongPath = speaker.getPlayingSongPath();
        volumePercent = speaker.getVolumePercent();
        autoPaused = speaker.isAutoPaused();
        durationTicks = resolveDurationTicks(speaker.getPlayingDurationTicks(), playingSongPath);
        int syncedPlaybackTicks = speaker.getPlaybackTicks();
        int syncedPlaybackRevision = speaker.getPlaybackRevision();
        // A new revision resyncs the display even when the tick count is unchanged.
        if (syncedPlaybackRevision != lastSyncedPlaybackRevision || syncedPlaybackTicks != lastSyncedPlaybackTicks) {
            displayPlaybackTicks = clampPlaybackTicks(syncedPlaybackTicks);
            lastSyncedPlaybackTicks = syncedPlaybackTicks;
            lastSyncedPlaybackRevision = syncedPlaybackRevision;
        }
        if (volumeSlider != null && !volumeSlider.isFocused()) {
            volumeSlider.setVolumePercent(volumePercent);
        }
        if (progressSlider != null && !progressSlider.isSeeking()) {
            progressSlider.setProgressTicks(displayPlaybackTicks, durationTicks);
        }
    }

    private void tickDisplayProgress() {
        if (!playbackState.isPlaying() || autoPaused || durationTicks <= 0) return;
        if (progressSlider != null && progressSlider.isSeeking()) return;
        displayPlaybackTicks = clampPlaybackTicks(displayPlaybackTicks + 1);
        if (progressSlider != null) {
            progressSlider.setProgressTicks(displayPlaybackTicks, durationTicks);
        }
    }

    private void ensureBrowsePlaylist() {
        if (!browsePlaylistName.isBlank() && musicLibrary.findPlaylist(browsePlaylistName) != null) {
            return;
        }

        if (!selectedPlaylistName.isBlank() && musicLibrary.findPlaylist(selectedPlaylistName) != null) {
            browsePlaylistName = selectedPlaylistName;
            return;
        }

        browsePlaylistName = musicLibrary.playlists().isEmpty()
                ? ""
                : musicLibrary.playlists().get(0).name();
    }

    private void rebuildSongList() {
        ensureBrowsePlaylist();
        rebuildPlaylistList();
        List<StageBoxMusicLibrary.MusicSong> rebuiltSongs = new ArrayList<>();
        String filter = getSearchFilter();
        for (StageBoxMusicLibrary.MusicSong song : musicLibrary.songsForPlaylist(browsePlaylistName)) {
            if (matchesSearch(song, filter)) rebuiltSongs.add(song);
        }
        rebuiltSongs.sort(Comparator.comparing(song -> song.displayName().toLowerCase(Locale.ROOT)));

        if (shuffleSongs) {
            for (int i = rebuiltSongs.size() - 1; i > 0; i--) {
                int swapIndex = random.nextInt(i + 1);
                StageBoxMusicLibrary.MusicSong current = rebuiltSongs.get(i);
                rebuiltSongs.set(i, rebuiltSongs.get(swapIndex));
                rebuiltSongs.set(swapIndex, current);
            }
        }

        visibleSongs = List.copyOf(rebuiltSongs);
        songScroll = Mth.clamp(songScroll, 0, Math.max(0, visibleSongs.size() - songRows));
    }

    private void rebuildPlaylistList() {
        String filter = getSearchFilter();
        List<StageBoxMusicLibrary.MusicPlaylist> rebuiltPlaylists = new ArrayList<>();
        for (StageBoxMusicLibrary.MusicPlaylist playlist : musicLibrary.playlists()) {
            if (matchesSearch(playlist, filter)) rebuiltPlaylists.add(playlist);
        }
        visiblePlaylists = List.copyOf(rebuiltPlaylists);
        playlistScroll = Mth.clamp(playlistScroll, 0, Math.max(0, visiblePlaylists.size() - playlistRows));
    }

    private String getSearchFilter() {
        return searchBox == null ? "" : searchBox.getValue().trim().toLowerCase(Locale.ROOT);
    }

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

}
