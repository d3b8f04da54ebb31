package com.example.stagebox.client.screen;
import com.example.stagebox.light.StageLightType;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.network.StageLightControlPacket;
import com.example.stagebox.pixel.PixelLightColor;
import com.example.stagebox.pixel.PixelLightMode;
import com.example.stagebox.smoke.SmokeMachineMode;
import com.example.stagebox.spark.SparkFountainColor;
import com.example.stagebox.spark.SparkFountainMode;
import com.example.stagebox.spotlight.TrackingSpotlightMode;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;

public class StageBoxSpeakerScreen extends AbstractContainerScreen<StageBoxSpeakerMenu> {
    private final List<Button> playlistButtons = new ArrayList<>();
    private final List<Button> songButtons = new ArrayList<>();
    private final List<Button> ledScreenButtons = new ArrayList<>();
    private final List<Button> pixelGroupButtons = new ArrayList<>();
    private final List<Button> trackingSpotlightButtons = new ArrayList<>();
    private final List<Button> smokeMachineButtons = new ArrayList<>();
    private final List<Button> sparkFountainButtons = new ArrayList<>();
    private final List<Button> djControllerButtons = new ArrayList<>();
    private final List<Button> deviceTypeButtons = new ArrayList<>();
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

    private final List<Button> hubTypeButtons = new ArrayList<>();
    private final List<Button> hubDeviceButtons = new ArrayList<>();
    private final List<Button> hubGroupButtons = new ArrayList<>();
    private final List<Button> hubAvailableButtons = new ArrayList<>();
    private final List<Button> hubMemberButtons = new ArrayList<>();
    private final List<Button> hubQuickAvailableButtons = new ArrayList<>();
    private final List<Button> hubQuickSelectedButtons = new ArrayList<>();
    private final List<Button> hubQuickSettingButtons = new ArrayList<>();
    private int hubControlTotal;
    private EditBox managerNameBox;
    private EditBox managerGroupNameBox;

    private EditBox searchBox;
    private Button playButton;
    private Button pauseResumeButton;
    private Button stopButton;
    private Button nextButton;
    private Button previousButton;
    private Button shuffleButton;
    private Button musicTabButton;
    private Button devicesTabButton;
    private Button managerTabButton;
    private Button devicePrevButton;
    private Button deviceNextButton;
    private Button ledRefreshButton;
    private Button ledPrevPageButton;
    private Button ledNextPageButton;
    private Button ledPowerButton;
    private Button ledColorButton;
    private Button ledModeButton;
    private Button ledSyncButton;
    private Button ledApplyButton;
    private Button pixelRefreshButton;
    private Button pixelPrevPageButton;
    private Button pixelNextPageButton;
    private Button pixelPowerButton;
    private Button pixelApplyButton;
    private Button pixelSyncButton;
    private Button pixelModeButton;
    private Button pixelMainColorButton;
    private Button pixelSecondaryColorButton;
    private Button pixelDirectionButton;
    private Button trackingSpotlightRefreshButton;
    private Button trackingSpotlightPrevButton;
    private Button trackingSpotlightNextButton;
    private Button trackingSpotlightPowerButton;
    private Button trackingSpotlightApplyButton;
    private Button trackingSpotlightSyncButton;
    private Button trackingSpotlightModeButton;
    private Button trackingSpotlightTargetButton;
    private Button trackingSpotlightColorButton;
    private Button smokeMachineRefreshButton;
    private Button smokeMachinePrevButton;
    private Button smokeMachineNextButton;
    private Button smokeMachinePowerButton;
    private Button smokeMachineApplyButton;
    private Button smokeMachineSyncButton;
    private Button smokeMachineModeButton;
    private Button sparkFountainRefreshButton;
    private Button sparkFountainPrevButton;
    private Button sparkFountainNextButton;
    private Button sparkFountainPowerButton;
    private Button sparkFountainApplyButton;
    private Button sparkFountainSyncButton;
    private Button sparkFountainModeButton;
    private Button sparkFountainColorButton;
    private Button djControllerRefreshButton;
    private Button djControllerPrevButton;
    private Button djControllerNextButton;
    private Button laserPowerButton;
    private Button laserSyncButton;
    private Button laserColorButton;
    private Button laserEffectButton;
    private Button discoPowerButton;
    private Button discoSyncButton;
    private Button discoColorButton;
    private Button discoEffectButton;
    private Button discoSpreadButton;
    private VolumeSlider volumeSlider;
    private ProgressSlider progressSlider;
    private StageLightSpeedSlider laserSpeedSlider;
    private StageLightBrightnessSlider laserBrightnessSlider;
    private StageLightBeamSizeSlider laserBeamSizeSlider;
    private StageLightBeamRangeSlider laserBeamRangeSlider;
    private StageLightSpeedSlider discoSpeedSlider;
    private StageLightBrightnessSlider discoBrightnessSlider;

    private int musicControlX() {
        return 314 + musicMiddleExtra();
    }

    private int musicControlWidth() {
        return 92 + imageWidth - 420 - musicMiddleExtra();
    }

    private int musicControlYOffset() {
        return (imageHeight - 252) / 2;
    }

    private static int listNavY(int rows) {
        return 53 + rows * 20 + 2;
    }

    private static int occupiedRows(int count, int capacity) {
        return Math.max(1, Math.min(count, capacity));
    }

    private int groupRows() {
        return calculateVisibleRows(53, groupActionTop() - 2);
    }

    private int availableRows() {
        return 6 + extraRows();
    }

    private int memberRows() {
        return calculateVisibleRows(53, memberActionTop() - 2);
    }

    private int groupActionTop() {
        return contentBottom() - 81;
    }

    private boolean stackGroupSyncButtons() {
        return groupMemberWidth() < 210;
    }

    private int memberActionTop() {
        return contentBottom() - 81 - (stackGroupSyncButtons() ? 20 : 0);
    }

    private int quickRows() {
        return 6 + extraRows();
    }

    private int groupMemberWidth() {
        return imageWidth - 274;
    }

    private int quickSettingWidth() {
        return imageWidth - 290;
    }

    private int hubControlWidth() {
        return imageWidth - 260 - 22;
    }

    private int hubScrollbarTrackHeight() {
        return hubControlRows() * 20 - 2;
    }

    private int hubScrollbarThumbHeight() {
        return Math.min(hubScrollbarTrackHeight(), Math.max(16, hubScrollbarTrackHeight() * hubControlRows() / Math.max(1, hubControlTotal)));
    }

    @Override
    protected void init() {
        // Keep text typed into the edit boxes across a re-init.
        String pendingLedText = ledTextBox == null ? null : ledTextBox.getValue();
        String pendingManagerName = managerNameBox == null ? null : managerNameBox.getValue();
        String pendingGroupName = managerGroupNameBox == null ? null : managerGroupNameBox.getValue();
        imageWidth = Math.min(520, Math.max(420, width - 24));
        imageHeight = Math.min(332, Math.max(252, height - 16));
        draggingHubScrollbar = false;
        super.init();
        playlistButtons.clear();
        songButtons.clear();
        ledScreenButtons.clear();
        pixelGroupButtons.clear();
        trackingSpotlightButtons.clear();
        smokeMachineButtons.clear();
        sparkFountainButtons.clear();
        djControllerButtons.clear();
        deviceTypeButtons.clear();
        musicWidgets.clear();
        deviceSidebarWidgets.clear();
        lightWidgets.clear();
        ledWidgets.clear();
        pixelWidgets.clear();
        trackingSpotlightWidgets.clear();
        smokeMachineWidgets.clear();
        sparkFountainWidgets.clear();
        djControllerWidgets.clear();
        managerWidgets.clear();
        hubTypeButtons.clear();
        hubDeviceButtons.clear();
        hubGroupButtons.clear();
        hubAvailableButtons.clear();
        hubMemberButtons.clear();
        hubQuickAvailableButtons.clear();
        hubQuickSelectedButtons.clear();
        hubQuickSettingButtons.clear();

        playlistRows = calculateVisibleRows(54, contentBottom() - 4);
        songRows = calculateVisibleRows(68, contentBottom() - 8);
        deviceTypeRows = calculateVisibleRows(58, 206);
        ledScreenRows = calculateVisibleRows(62, 192);
        pixelGroupRows = calculateVisibleRows(62, 192);
        trackingSpotlightRows = calculateVisibleRows(62, 192);
        smokeMachineRows = calculateVisibleRows(62, 192);
        sparkFountainRows = calculateVisibleRows(62, 192);
        djControllerRows = calculateVisibleRows(62, 192);
        reloadLibrary();
        syncStateFromBlockEntity();
        ensureBrowsePlaylist();

        int playlistX = leftPos + 12;
        int songsX = leftPos + 136;
        int controlsX = leftPos + musicControlX();
        int controlsY = topPos + musicControlYOffset();
        int controlsWidth = musicControlWidth();
        int playlistY = topPos + 54;
        int songsY = topPos + 68;
        int songListWidth = 150 + musicMiddleExtra();
        int laserX = leftPos + 124 + 6;
        int discoX = leftPos + 124 + 153;
        int lightsY = topPos + 58;
        int lightControlWidth = 129;
        int lightToggleWidth = 62;
        int ledX = leftPos + 124 + 6;
        int ledY = topPos + 62;
        int ledListWidth = 96;
        int ledListButtonWidth = 76;
        int ledEditorX = leftPos + 124 + 120;
        int ledEditorWidth = 162;
        int pixelX = ledX;
        int pixelY = ledY;
        int pixelListWidth = ledListWidth;
        int pixelListButtonWidth = ledListButtonWidth;
        int pixelEditorX = ledEditorX;
        int pixelEditorWidth = ledEditorWidth;
        int spotlightX = ledX;
        int spotlightY = ledY;
        int spotlightListWidth = ledListWidth;
        int spotlightListButtonWidth = ledListButtonWidth;
        int spotlightEditorX = ledEditorX;
        int spotlightEditorWidth = ledEditorWidth;
        int smokeX = ledX;
        int smokeY = ledY;
        int smokeListWidth = ledListWidth;
        int smokeListButtonWidth = ledListButtonWidth;
        int smokeEditorX = ledEditorX;
        int sparkX = ledX;
        int sparkY = ledY;
        int sparkListWidth = ledListWidth;
        int sparkListButtonWidth = ledListButtonWidth;
        int sparkEditorX = ledEditorX;
        int sparkEditorWidth = ledEditorWidth;
        int djX = ledX;
        int djY = ledY;
        int djListWidth = ledListWidth;
        int djListButtonWidth = ledListButtonWidth;

        int tabWidth = (imageWidth - 48) / 3;
        int navigationX = leftPos + 12;
        int navigationY = topPos + navigationTop() + 3;
        musicTabButton = addStageBoxButton(Component.translatable("gui.stagebox.tab_music"), navigationX, navigationY, tabWidth, 20, btn -> selectTab(ScreenTab.MUSIC), ButtonStyle.TAB);
        devicesTabButton = addStageBoxButton(Component.translatable("gui.stagebox.tab_devices"), navigationX + tabWidth + 12, navigationY, tabWidth, 20, btn -> selectTab(ScreenTab.DEVICES), ButtonStyle.TAB);
        managerTabButton = addStageBoxButton(Component.translatable("gui.stagebox.manager.groups"), navigationX + (tabWidth + 12) * 2, navigationY, tabWidth, 20, btn -> selectTab(ScreenTab.MANAGER), ButtonStyle.TAB);

        for (int i = 0; i < deviceTypeRows; i++) {
            int row = i;
            Button button = addDeviceSidebarStageBoxButton(Component.empty(), leftPos + 12, topPos + 58 + i * 20, 88, 18, btn -> selectVisibleDeviceType(row), ButtonStyle.LIST);
            deviceTypeButtons.add(button);
        }
        devicePrevButton = addDeviceSidebarStageBoxButton(Component.literal("^"), leftPos + 102, topPos + 58, 14, 18, btn -> scrollDeviceTypes(-1), ButtonStyle.SMALL);
        deviceNextButton = addDeviceSidebarStageBoxButton(Component.literal("v"), leftPos + 102, topPos + 58 + 20, 14, 18, btn -> scrollDeviceTypes(1), ButtonStyle.SMALL);
        searchBox = new EditBox(font, songsX, topPos + 46, songListWidth, 18, Component.translatable("gui.stagebox.search"));
        searchBox.setMaxLength(60);
        searchBox.setResponder(value -> {
            songScroll = 0;
            rebuildSongList();
            updateButtonState();
        });

        addMusicWidget(searchBox);

        for (int i = 0; i < playlistRows; i++) {
            int row = i;
            Button button = addMusicStageBoxButton(Component.empty(), playlistX, playlistY + i * 20, 96, 18, btn -> selectVisiblePlaylist(row), ButtonStyle.LIST);
            playlistButtons.add(button);
        }

        for (int i = 0; i < songRows; i++) {
            int row = i;
            Button button = addMusicStageBoxButton(Component.empty(), songsX, songsY + i * 20, songListWidth, 18, btn -> selectVisibleSong(row), ButtonStyle.LIST);
            songButtons.add(button);
        }

        addMusicStageBoxButton(Component.literal("^"), playlistX + 98, playlistY, 16, 18, btn -> scrollPlaylists(-1), ButtonStyle.SMALL);
        addMusicStageBoxButton(Component.literal("v"), playlistX + 98, playlistY + 20, 16, 18, btn -> scrollPlaylists(1), ButtonStyle.SMALL);
        addMusicStageBoxButton(Component.literal("^"), songsX + songListWidth + 2, songsY, 16, 18, btn -> scrollSongs(-1), ButtonStyle.SMALL);
        addMusicStageBoxButton(Component.literal("v"), songsX + songListWidth + 2, songsY + 20, 16, 18, btn -> scrollSongs(1), ButtonStyle.SMALL);

        playButton = addMusicStageBoxButton(Component.translatable("gui.stagebox.play"), controlsX, controlsY + 40, controlsWidth, 18, btn -> playSelectedSong(), ButtonStyle.PRIMARY);
        pauseResumeButton = addMusicStageBoxButton(Component.translatable("gui.stagebox.pause"), controlsX, controlsY + 60, controlsWidth, 18, btn -> togglePauseResume(), ButtonStyle.SECONDARY);
        stopButton = addMusicStageBoxButton(Component.translatable("gui.stagebox.stop"), controlsX, controlsY + 80, controlsWidth, 18, btn -> stopPlaying(), ButtonStyle.DANGER);
        previousButton = addMusicStageBoxButton(Component.translatable("gui.stagebox.previous"), controlsX, controlsY + 100, controlsWidth, 18, btn -> playPreviousSong(), ButtonStyle.SECONDARY);
        nextButton = addMusicStageBoxButton(Component.translatable("gui.stagebox.next"), controlsX, controlsY + 120, controlsWidth, 18, btn -> playNextSong(), ButtonStyle.SECONDARY);
        shuffleButton = addMusicStageBoxButton(Component.translatable("gui.stagebox.sort_random"), controlsX, controlsY + 140, controlsWidth, 18, btn -> {
            shuffleSongs = true;
            rebuildSongList();
            updateButtonState();
        }, ButtonStyle.SECONDARY);

        volumeSlider = addMusicWidget(new VolumeSlider(controlsX, controlsY + 162, controlsWidth, 18, volumePercent));
        progressSlider = addMusicWidget(new ProgressSlider(controlsX, controlsY + 182, controlsWidth, 18));

        laserPowerButton = addLightStageBoxButton(Component.empty(), laserX, lightsY, lightToggleWidth, 18,
                btn -> sendLightControl(StageLightType.LASER, StageLightControlPacket.Action.ACTIVE,
                        ((StageBoxSpeakerMenu) menu).isLaserActive() ? 0 : 1), ButtonStyle.PRIMARY);
        laserSyncButton = addLightStageBoxButton(Component.empty(), laserX + lightToggleWidth + 5, lightsY, lightToggleWidth, 18,
                btn -> sendLightControl(StageLightType.LASER, StageLightControlPacket.Action.SYNC,
                        ((StageBoxSpeakerMenu) menu).isLaserSynced() ? 0 : 1), ButtonStyle.SECONDARY);
        laserSpeedSlider = addLightWidget(new StageLightSpeedSlider(StageLightType.LASER, laserX, lightsY + 20, lightControlWidth, 18));
        laserBrightnessSlider = addLightWidget(new StageLightBrightnessSlider(StageLightType.LASER, laserX, lightsY + 40, lightControlWidth, 18));
        laserBeamSizeSlider = addLightWidget(new StageLightBeamSizeSlider(StageLightType.LASER, laserX, lightsY + 60, lightControlWidth, 18));
        laserBeamRangeSlider = addLightWidget(new StageLightBeamRangeSlider(StageLightType.LASER, laserX, lightsY + 80, lightControlWidth, 18));
        laserColorButton = addLightStageBoxButton(Component.empty(), laserX, lightsY + 100, lightControlWidth, 18,
                btn -> sendLightControl(StageLightType.LASER, StageLightControlPacket.Action.COLOR,
                        nextStageLightColor(((StageBoxSpeakerMenu) menu).getLaserColorRgb())), ButtonStyle.SECONDARY);
        laserEffectButton = addLightStageBoxButton(Component.empty(), laserX, lightsY + 120, lightControlWidth, 18,
                btn -> sendLightControl(StageLightType.LASER, StageLightControlPacket.Action.EFFECT,
                        nextEffectMode(((StageBoxSpeakerMenu) menu).getLaserEffectMode())), ButtonStyle.SECONDARY);

        discoPowerButton = addLightStageBoxButton(Component.empty(), discoX, lightsY, lightToggleWidth, 18,
                btn -> sendLightControl(StageLightType.DISCO_BALL, StageLightControlPacket.Action.ACTIVE,
                        ((StageBoxSpeakerMenu) menu).isDiscoBallActive() ? 0 : 1), ButtonStyle.PRIMARY);
        discoSyncButton = addLightStageBoxButton(Component.empty(), discoX + lightToggleWidth + 5, lightsY, lightToggleWidth, 18,
                btn -> sendLightControl(StageLightType.DISCO_BALL, StageLightControlPacket.Action.SYNC,
                        ((StageBoxSpeakerMenu) menu).isDiscoBallSynced() ? 0 : 1), ButtonStyle.SECONDARY);
        discoSpeedSlider = addLightWidget(new StageLightSpeedSlider(StageLightType.DISCO_BALL, discoX, lightsY + 20, lightControlWidth, 18));
        discoBrightnessSlider = addLightWidget(new StageLightBrightnessSlider(StageLightType.DISCO_BALL, discoX, lightsY + 40, lightControlWidth, 18));
        discoBeamSizeSlider = addLightWidget(new StageLightBeamSizeSlider(StageLightType.DISCO_BALL, discoX, lightsY + 60, lightControlWidth, 18));
        discoBeamRangeSlider = addLightWidget(new StageLightBeamRangeSlider(StageLightType.DISCO_BALL, discoX, lightsY + 80, lightControlWidth, 18));
        discoColorButton = addLightStageBoxButton(Component.empty(), discoX, lightsY + 100, lightControlWidth, 18,
                btn -> sendLightControl(StageLightType.DISCO_BALL, StageLightControlPacket.Action.COLOR,
                        nextStageLightColor(((StageBoxSpeakerMenu) menu).getDiscoBallColorRgb())), ButtonStyle.SECONDARY);
        discoEffectButton = addLightStageBoxButton(Component.empty(), discoX, lightsY + 120, lightControlWidth, 18,
                btn -> sendLightControl(StageLightType.DISCO_BALL, StageLightControlPacket.Action.EFFECT,
                        nextEffectMode(((StageBoxSpeakerMenu) menu).getDiscoBallEffectMode())), ButtonStyle.SECONDARY);
        discoSpreadButton = addLightStageBoxButton(Component.empty(), discoX, lightsY + 140, lightControlWidth, 18,
                btn -> sendLightControl(StageLightType.DISCO_BALL, StageLightControlPacket.Action.DISCO_SPREAD,
                        ((StageBoxSpeakerMenu) menu).isDiscoBallWideSpread() ? 0 : 1), ButtonStyle.SECONDARY);

        for (int i = 0; i < ledScreenRows; i++) {
            int row = i;
            Button button = addLedStageBoxButton(Component.empty(), ledX, ledY + i * 20, ledListButtonWidth, 18,
                    btn -> selectVisibleLedScreen(row), ButtonStyle.LIST);
            ledScreenButtons.add(button);
        }
        ledPrevPageButton = addLedStageBoxButton(Component.literal("^"), ledX + ledListButtonWidth + 2, ledY,
                18, 18, btn -> scrollLedScreens(-1), ButtonStyle.SMALL);
        ledNextPageButton = addLedStageBoxButton(Component.literal("v"), ledX + ledListButtonWidth + 2, ledY + 20,
                18, 18, btn -> scrollLedScreens(1), ButtonStyle.SMALL);
        ledRefreshButton = addLedStageBoxButton(Component.translatable("gui.stagebox.led_screens_refresh"), ledX, topPos + 194,
                ledListWidth, 18, btn -> requestLedScreenList(), ButtonStyle.SECONDARY);

        ledTextBox = new EditBox(font, ledEditorX, topPos + 54, ledEditorWidth, 18, Component.translatable("gui.stagebox.led_text"));
        ledTextBox.setMaxLength(256);
        ledTextBox.setHint(Component.translatable("gui.stagebox.led_text"));
        addLedWidget(ledTextBox);

        ledPowerButton = addLedStageBoxButton(Component.empty(), ledEditorX, topPos + 76, 79, 18,
                btn -> toggleSelectedLedScreenPower(), ButtonStyle.PRIMARY);
        ledApplyButton = addLedStageBoxButton(Component.translatable("gui.stagebox.led_apply"), ledEditorX + 83, topPos + 76,
                79, 18, btn -> sendLedScreenControl(), ButtonStyle.PRIMARY);
        ledSyncButton = addLedStageBoxButton(Component.empty(), ledEditorX, topPos + 96, ledEditorWidth, 18,
                btn -> toggleSelectedLedScreenSync(), ButtonStyle.SECONDARY);
        ledColorButton = addLedStageBoxButton(Component.empty(), ledEditorX, topPos + 116, ledEditorWidth, 18, btn -> {
            ledColorRgb = nextLedTextColor(ledColorRgb);
            updateLedEditorMessages();
        }, ButtonStyle.SECONDARY);
        ledModeButton = addLedStageBoxButton(Component.empty(), ledEditorX, topPos + 136, ledEditorWidth, 18, btn -> {
            ledMode = (ledMode + 1) % 12;
            updateLedEditorMessages();
        }, ButtonStyle.SECONDARY);

        ledSpeedSlider = addLedWidget(new LedScreenSlider(ledEditorX, topPos + 156, ledEditorWidth, 16, LedSliderKind.SPEED));
        ledBrightnessSlider = addLedWidget(new LedScreenSlider(ledEditorX, topPos + 174, ledEditorWidth, 16, LedSliderKind.BRIGHTNESS));
        ledTextScaleSlider = addLedWidget(new LedScreenSlider(ledEditorX, topPos + 192, ledEditorWidth, 16, LedSliderKind.TEXT_SCALE));

        for (int i = 0; i < pixelGroupRows; i++) {
            int row = i;
            Button button = addPixelStageBoxButton(Component.empty(), pixelX, pixelY + i * 20, pixelListButtonWidth, 18,
                    btn -> selectVisiblePixelGroup(row), ButtonStyle.LIST);
            pixelGroupButtons.add(button);
        }
        pixelPrevPageButton = addPixelStageBoxButton(Component.literal("^"), pixelX + pixelListButtonWidth + 2, pixelY,
                18, 18, btn -> scrollPixelGroups(-1), ButtonStyle.SMALL);
        pixelNextPageButton = addPixelStageBoxButton(Component.literal("v"), pixelX + pixelListButtonWidth + 2, pixelY + 20,
                18, 18, btn -> scrollPixelGroups(1), ButtonStyle.SMALL);
        pixelRefreshButton = addPixelStageBoxButton(Component.translatable("gui.stagebox.pixel_refresh"), pixelX,
                topPos + 194, pixelListWidth, 18, btn -> requestPixelLightList(), ButtonStyle.SECONDARY);
        pixelPowerButton = addPixelStageBoxButton(Component.empty(), pixelEditorX, topPos + 54, 79, 18,
                btn -> toggleSelectedPixelPower(), ButtonStyle.PRIMARY);
        pixelApplyButton = addPixelStageBoxButton(Component.translatable("gui.stagebox.pixel_apply"), pixelEditorX + 83, topPos + 54,
                79, 18, btn -> sendPixelLightControl(), ButtonStyle.PRIMARY);
        pixelSyncButton = addPixelStageBoxButton(Component.empty(), pixelEditorX, topPos + 74, pixelEditorWidth, 18,
                btn -> toggleSelectedPixelSync(), ButtonStyle.SECONDARY);
        pixelModeButton = addPixelStageBoxButton(Component.empty(), pixelEditorX, topPos + 94, pixelEditorWidth, 18, btn -> {
            pixelMode = (pixelMode + 1) % PixelLightMode.values().length;
            pixelEditorDirty = true;
            updatePixelEditorMessages();
        }, ButtonStyle.SECONDARY);
        pixelMainColorButton = addPixelStageBoxButton(Component.empty(), pixelEditorX, topPos + 114, pixelEditorWidth, 18, btn -> {
            pixelMainColorRgb = PixelLightColor.nextRgb(pixelMainColorRgb);
            pixelEditorDirty = true;
            updatePixelEditorMessages();
        }, ButtonStyle.SECONDARY);
        pixelSecondaryColorButton = addPixelStageBoxButton(Component.empty(), pixelEditorX, topPos + 134, pixelEditorWidth, 18, btn -> {
            pixelSecondaryColorRgb = PixelLightColor.nextRgb(pixelSecondaryColorRgb);
            pixelEditorDirty = true;
            updatePixelEditorMessages();
        }, ButtonStyle.SECONDARY);
        pixelSpeedSlider = addPixelWidget(new PixelLightSlider(pixelEditorX, topPos + 154, pixelEditorWidth, 16, PixelSliderKind.SPEED));
        pixelBrightnessSlider = addPixelWidget(new PixelLightSlider(pixelEditorX, topPos + 172, pixelEditorWidth, 16, PixelSliderKind.BRIGHTNESS));
        pixelDirectionButton = addPixelStageBoxButton(Component.empty(), pixelEditorX, topPos + 190, 79, 18, btn -> {
            pixelReverse = !pixelReverse;
            pixelEditorDirty = true;
            updatePixelEditorMessages();
        }, ButtonStyle.SECONDARY);
        pixelTailSlider = addPixelWidget(new PixelLightSlider(pixelEditorX + 83, topPos + 190, 79, 16, PixelSliderKind.TAIL_LENGTH));

        for (int i = 0; i < trackingSpotlightRows; i++) {
            int row = i;
            Button button = addTrackingSpotlightStageBoxButton(Component.empty(), spotlightX, spotlightY + i * 20,
                    spotlightListButtonWidth, 18, btn -> selectVisibleTrackingSpotlight(row), ButtonStyle.LIST);
            trackingSpotlightButtons.add(button);
        }
        trackingSpotlightPrevButton = addTrackingSpotlightStageBoxButton(Component.literal("^"), spotlightX + spotlightListButtonWidth + 2,
                spotlightY, 18, 18, btn -> scrollTrackingSpotlights(-1), ButtonStyle.SMALL);
        trackingSpotlightNextButton = addTrackingSpotlightStageBoxButton(Component.literal("v"), spotlightX + spotlightListButtonWidth + 2,
                spotlightY + 20, 18, 18, btn -> scrollTrackingSpotlights(1), ButtonStyle.SMALL);
        trackingSpotlightRefreshButton = addTrackingSpotlightStageBoxButton(Component.translatable("gui.stagebox.tracking_spotlight_refresh"),
                spotlightX, topPos + 194, spotlightListWidth, 18, btn -> requestTrackingSpotlightList(), ButtonStyle.SECONDARY);
        trackingSpotlightPowerButton = addTrackingSpotlightStageBoxButton(Component.empty(), spotlightEditorX, topPos + 54,
                79, 18, btn -> toggleTrackingSpotlightPower(), ButtonStyle.PRIMARY);
        trackingSpotlightApplyButton = addTrackingSpotlightStageBoxButton(Component.translatable("gui.stagebox.tracking_spotlight_apply"),
                spotlightEditorX + 83, topPos + 54, 79, 18, btn -> sendTrackingSpotlightControl(), ButtonStyle.PRIMARY);
        trackingSpotlightSyncButton = addTrackingSpotlightStageBoxButton(Component.empty(), spotlightEditorX, topPos + 74,
                79, 18, btn -> toggleTrackingSpotlightSync(), ButtonStyle.SECONDARY);
        trackingSpotlightModeButton = addTrackingSpotlightStageBoxButton(Component.empty(), spotlightEditorX + 83, topPos + 74,
                79, 18, btn -> {
                    trackingSpotlightMode = (trackingSpotlightMode + 1) % TrackingSpotlightMode.values().length;
                    trackingSpotlightEditorDirty = true;
                    updateTrackingSpotlightEditorMessages();
                }, ButtonStyle.SECONDARY);
        trackingSpotlightTargetButton = addTrackingSpotlightStageBoxButton(Component.empty(), spotlightEditorX, topPos + 94,
                spotlightEditorWidth, 18, btn -> cycleTrackingSpotlightTarget(), ButtonStyle.SECONDARY);
        trackingSpotlightRangeSlider = addTrackingSpotlightWidget(new TrackingSpotlightSlider(spotlightEditorX, topPos + 114,
                79, 16, TrackingSpotlightSliderKind.TRACKING_RANGE));
        trackingSpotlightRotationSlider = addTrackingSpotlightWidget(new TrackingSpotlightSlider(spotlightEditorX + 83, topPos + 114,
                79, 16, TrackingSpotlightSliderKind.ROTATION_SPEED));
        trackingSpotlightColorButton = addTrackingSpotlightStageBoxButton(Component.empty(), spotlightEditorX, topPos + 134,
                spotlightEditorWidth, 18, btn -> {
                    trackingSpotlightColor = nextTrackingSpotlightColor(trackingSpotlightColor);
                    trackingSpotlightEditorDirty = true;
                    updateTrackingSpotlightEditorMessages();
                }, ButtonStyle.SECONDARY);
        trackingSpotlightBrightnessSlider = addTrackingSpotlightWidget(new TrackingSpotlightSlider(spotlightEditorX, topPos + 154,
                79, 16, TrackingSpotlightSliderKind.BRIGHTNESS));
        trackingSpotlightBeamSizeSlider = addTrackingSpotlightWidget(new TrackingSpotlightSlider(spotlightEditorX + 83, topPos + 154,
                79, 16, TrackingSpotlightSliderKind.BEAM_SIZE));
        trackingSpotlightBeamRangeSlider = addTrackingSpotlightWidget(new TrackingSpotlightSlider(spotlightEditorX, topPos + 174,
                spotlightEditorWidth, 16, TrackingSpotlightSliderKind.BEAM_RANGE));
        trackingSpotlightPanSlider = addTrackingSpotlightWidget(new TrackingSpotlightSlider(spotlightEditorX, topPos + 194,
                79, 16, TrackingSpotlightSliderKind.PAN));
        trackingSpotlightTiltSlider = addTrackingSpotlightWidget(new TrackingSpotlightSlider(spotlightEditorX + 83, topPos + 194,
                79, 16, TrackingSpotlightSliderKind.TILT));

        for (int i = 0; i < smokeMachineRows; i++) {
            int row = i;
            Button button = addSmokeMachineStageBoxButton(Component.empty(), smokeX, smokeY + i * 20,
                    smokeListButtonWidth, 18, btn -> selectVisibleSmokeMachine(row), ButtonStyle.LIST);
            smokeMachineButtons.add(button);
        }
        smokeMachinePrevButton = addSmokeMachineStageBoxButton(Component.literal("^"), smokeX + smokeListButtonWidth + 2,
                smokeY, 18, 18, btn -> scrollSmokeMachines(-1), ButtonStyle.SMALL);
        smokeMachineNextButton = addSmokeMachineStageBoxButton(Component.literal("v"), smokeX + smokeListButtonWidth + 2,
                smokeY + 20, 18, 18, btn -> scrollSmokeMachines(1), ButtonStyle.SMALL);
        smokeMachineRefreshButton = addSmokeMachineStageBoxButton(Component.translatable("gui.stagebox.smoke_refresh"),
                smokeX, topPos + 194, smokeListWidth, 18, btn -> requestSmokeMachineList(), ButtonStyle.SECONDARY);
        smokeMachinePowerButton = addSmokeMachineStageBoxButton(Component.empty(), smokeEditorX, topPos + 54,
                79, 18, btn -> toggleSmokeMachinePower(), ButtonStyle.PRIMARY);
        smokeMachineApplyButton = addSmokeMachineStageBoxButton(Component.translatable("gui.stagebox.smoke_apply"),
                smokeEditorX + 83, topPos + 54, 79, 18, btn -> sendSmokeMachineControl(), ButtonStyle.PRIMARY);
        smokeMachineSyncButton = addSmokeMachineStageBoxButton(Component.empty(), smokeEditorX, topPos + 74,
                162, 18, btn -> toggleSmokeMachineSync(), ButtonStyle.SECONDARY);
        smokeMachineModeButton = addSmokeMachineStageBoxButton(Component.empty(), smokeEditorX, topPos + 94,
                162, 18, btn -> {
                    smokeMachineMode = (smokeMachineMode + 1) % SmokeMachineMode.values().length;
                    smokeMachineEditorDirty = true;
                    updateSmokeMachineEditorMessages();
                }, ButtonStyle.SECONDARY);
        smokeMachineDensitySlider = addSmokeMachineWidget(new SmokeMachineSlider(smokeEditorX, topPos + 114, 79,
                16, SmokeMachineSliderKind.DENSITY));
        smokeMachineOutputSpeedSlider = addSmokeMachineWidget(new SmokeMachineSlider(smokeEditorX + 83, topPos + 114, 79,
                16, SmokeMachineSliderKind.OUTPUT_SPEED));
        smokeMachineSpreadSlider = addSmokeMachineWidget(new SmokeMachineSlider(smokeEditorX, topPos + 134, 79,
                16, SmokeMachineSliderKind.SPREAD));
        smokeMachineRiseSlider = addSmokeMachineWidget(new SmokeMachineSlider(smokeEditorX + 83, topPos + 134, 79,
                16, SmokeMachineSliderKind.RISE));
        smokeMachineLifetimeSlider = addSmokeMachineWidget(new SmokeMachineSlider(smokeEditorX, topPos + 154, 79,
                16, SmokeMachineSliderKind.LIFETIME));
        smokeMachineFrequencySlider = addSmokeMachineWidget(new SmokeMachineSlider(smokeEditorX + 83, topPos + 154, 79,
                16, SmokeMachineSliderKind.FREQUENCY));

        for (int i = 0; i < sparkFountainRows; i++) {
            int row = i;
            Button button = addSparkFountainStageBoxButton(Component.empty(), sparkX, sparkY + i * 20,
                    sparkListButtonWidth, 18, btn -> selectVisibleSparkFountain(row), ButtonStyle.LIST);
            sparkFountainButtons.add(button);
        }
        sparkFountainPrevButton = addSparkFountainStageBoxButton(Component.literal("^"), sparkX + sparkListButtonWidth + 2,
                sparkY, 18, 18, btn -> scrollSparkFountains(-1), ButtonStyle.SMALL);
        sparkFountainNextButton = addSparkFountainStageBoxButton(Component.literal("v"), sparkX + sparkListButtonWidth + 2,
                sparkY + 20, 18, 18, btn -> scrollSparkFountains(1), ButtonStyle.SMALL);
        sparkFountainRefreshButton = addSparkFountainStageBoxButton(Component.translatable("gui.stagebox.spark_refresh"),
                sparkX, topPos + 194, sparkListWidth, 18, btn -> requestSparkFountainList(), ButtonStyle.SECONDARY);
        sparkFountainPowerButton = addSparkFountainStageBoxButton(Component.empty(), sparkEditorX, topPos + 54,
                79, 18, btn -> toggleSparkFountainPower(), ButtonStyle.PRIMARY);
        sparkFountainApplyButton = addSparkFountainStageBoxButton(Component.translatable("gui.stagebox.spark_apply"),
                sparkEditorX + 83, topPos + 54, 79, 18, btn -> sendSparkFountainControl(), ButtonStyle.PRIMARY);
        sparkFountainSyncButton = addSparkFountainStageBoxButton(Component.empty(), sparkEditorX, topPos + 74,
                sparkEditorWidth, 18, btn -> toggleSparkFountainSync(), ButtonStyle.SECONDARY);
        sparkFountainModeButton = addSparkFountainStageBoxButton(Component.empty(), sparkEditorX, topPos + 94,
                sparkEditorWidth, 18, btn -> {
                    sparkFountainMode = (sparkFountainMode + 1) % SparkFountainMode.values().length;
                    sparkFountainEditorDirty = true;
                    updateSparkFountainEditorMessages();
                }, ButtonStyle.SECONDARY);
        sparkFountainColorButton = addSparkFountainStageBoxButton(Component.empty(), sparkEditorX, topPos + 114,
                sparkEditorWidth, 18, btn -> {
                    sparkFountainColor = (sparkFountainColor + 1) % SparkFountainColor.values().length;
                    sparkFountainEditorDirty = true;
                    updateSparkFountainEditorMessages();
                }, ButtonStyle.SECONDARY);
        sparkFountainHeightSlider = addSparkFountainWidget(new SparkFountainSlider(sparkEditorX, topPos + 134, sparkEditorWidth,
                16, SparkFountainSliderKind.HEIGHT));
        sparkFountainWidthSlider = addSparkFountainWidget(new SparkFountainSlider(sparkEditorX, topPos + 154, 79,
                16, SparkFountainSliderKind.WIDTH));
        sparkFountainIntensitySlider = addSparkFountainWidget(new SparkFountainSlider(sparkEditorX + 83, topPos + 154, 79,
                16, SparkFountainSliderKind.INTENSITY));
        sparkFountainDensitySlider = addSparkFountainWidget(new SparkFountainSlider(sparkEditorX, topPos + 174, 79,
                16, SparkFountainSliderKind.DENSITY));
        sparkFountainDurationSlider = addSparkFountainWidget(new SparkFountainSlider(sparkEditorX + 83, topPos + 174, 79,
                16, SparkFountainSliderKind.DURATION));
        sparkFountainFrequencySlider = addSparkFountainWidget(new SparkFountainSlider(sparkEditorX, topPos + 194, 79,
                16, SparkFountainSliderKind.FREQUENCY));
        sparkFountainSparkleSlider = addSparkFountainWidget(new SparkFountainSlider(sparkEditorX + 83, topPos + 194, 79,
                16, SparkFountainSliderKind.SPARKLE));

        for (int i = 0; i < djControllerRows; i++) {
            int row = i;
            Button button = addDjControllerStageBoxButton(Component.empty(), djX, djY + i * 20,
                    djListButtonWidth, 18, btn -> selectVisibleDjController(row), ButtonStyle.LIST);
            djControllerButtons.add(button);
        }
        djControllerPrevButton = addDjControllerStageBoxButton(Component.literal("^"), djX + djListButtonWidth + 2,
                djY, 18, 18, btn -> scrollDjControllers(-1), ButtonStyle.SMALL);
        djControllerNextButton = addDjControllerStageBoxButton(Component.literal("v"), djX + djListButtonWidth + 2,
                djY + 20, 18, 18, btn -> scrollDjControllers(1), ButtonStyle.SMALL);
        djControllerRefreshButton = addDjControllerStageBoxButton(Component.translatable("gui.stagebox.dj_controller_refresh"),
                djX, topPos + 194, djListWidth, 18, btn -> requestDjControllerList(), ButtonStyle.SECONDARY);
        initHubWidgets();

        closeButton = (Button) addRenderableWidget(
                new CloseStickerButton(leftPos + imageWidth - 40, topPos + 3, 32, 24));

        rebuildPageWidgets();
        syncLedEditorFromSelected();
        if (pendingLedText != null && ledTextBox != null) {
            ledTextBox.setValue(pendingLedText);
        }
        if (pendingManagerName != null) {
            managerNameBox.setValue(pendingManagerName);
        }
        if (pendingGroupName != null) {
            managerGroupNameBox.setValue(pendingGroupName);
        }
        rebuildSongList();
        if (((StageBoxSpeakerMenu) menu).hasConnectedSpeaker()) {
            requestLedScreenList();
            requestPixelLightList();
            requestTrackingSpotlightList();
            requestSmokeMachineList();
            requestSparkFountainList();
            requestDjControllerList();
            requestManagerList();
        }
        updateButtonState();
        if (selectedTab == ScreenTab.MUSIC) {
            setInitialFocus(searchBox);
        }
    }

}
