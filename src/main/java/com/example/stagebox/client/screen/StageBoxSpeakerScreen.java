package com.example.stagebox.client.screen;
import com.example.stagebox.device.StageBoxDeviceControl;
import com.example.stagebox.device.StageBoxDeviceId;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.network.SpeakerDjControllerListPacket;
import com.example.stagebox.network.SpeakerLedScreenListPacket;
import com.example.stagebox.network.SpeakerPixelLightListPacket;
import com.example.stagebox.network.SpeakerSmokeMachineListPacket;
import com.example.stagebox.network.SpeakerSparkFountainListPacket;
import com.example.stagebox.network.SpeakerTrackingSpotlightListPacket;
import com.example.stagebox.network.StageBoxDevicePackets;
import com.example.stagebox.pixel.PixelLightMode;
import com.example.stagebox.smoke.SmokeMachineMode;
import com.example.stagebox.spark.SparkFountainColor;
import com.example.stagebox.spark.SparkFountainMode;
import com.example.stagebox.speaker.StageBoxMusicLibrary;
import com.example.stagebox.speaker.StageBoxPlaybackState;
import com.example.stagebox.spotlight.TrackingSpotlightMode;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;

public class StageBoxSpeakerScreen extends AbstractContainerScreen<StageBoxSpeakerMenu> {
    private enum ScreenTab { MUSIC, DEVICES, MANAGER }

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
            return this.id;
        }
    }

    private static final int GUI_WIDTH = 420;
    private static final int GUI_HEIGHT = 252;
    private static final int HEADER_HEIGHT = 28;
    private static final int CONTENT_TOP = 32;
    private static final int NAVIGATION_HEIGHT = 26;
    private static final int SIDEBAR_WIDTH = 112;
    private static final int DEVICE_CONTENT_LEFT = 124;
    private static final int DEVICE_CONTENT_WIDTH = 288;
    private static final int ROW_HEIGHT = 18;
    private static final int ROW_GAP = 2;
    private static final int ROW_STEP = 20;
    private static final int HUB_CONTROL_X = 260;
    private static final int HUB_CONTROL_TOP = 53;
    private static final int GROUP_ACTION_HEIGHT = 81;
    private static final int TAB_GAP = 12;
    private static final int TAB_HEIGHT = 20;
    private static final ResourceLocation GUIDE_POINT_DOWN =
        ResourceLocation.fromNamespaceAndPath("stagebox", "textures/gui/guide_point_down.png");
    private static final ResourceLocation GUIDE_CANCEL =
        ResourceLocation.fromNamespaceAndPath("stagebox", "textures/gui/guide_cancel.png");
    private static final int PLAYLIST_LIST_TOP = 54;
    private static final int SONG_LIST_TOP = 68;
    private static final int DEVICE_LIST_TOP = 58;
    private static final int DEVICE_LIST_BOTTOM = 206;
    private static final int LED_LIST_TOP = 62;
    private static final int LED_LIST_BOTTOM = 192;
    private static final int COLOR_PANEL = -300869854;
    private static final int COLOR_PANEL_DARK = -268039923;
    private static final int COLOR_PANEL_SOFT = -300408787;
    private static final int COLOR_NEON_CYAN = -13437185;
    private static final int COLOR_NEON_PINK = -45149;
    private static final int COLOR_NEON_GREEN = -10289254;
    private static final int COLOR_NEON_ORANGE = -22963;
    private static final int COLOR_TEXT_MUTED = -6443585;
    private static final int[] STAGE_LIGHT_COLORS = {
        16777215, 16728385, 16751154, 16767334, 6487962,
        3340031, 4381183, 11565055, 16732067, 16777216, 16777217
    };
    private static final int[] LED_TEXT_COLORS = {
        16777215, 16728385, 16767334, 6487962, 4381183, 11565055, 3340031, 16777216
    };
    private static final int[] TRACKING_SPOTLIGHT_COLORS = {
        16777215, 16728385, 16751154, 16767334, 6487962,
        3340031, 4381183, 11565055, 16732067
    };

    private static final int[] HUB_STAGE_COLORS = {
        16777215, 16728385, 16751154, 16767334, 6487962,
        3340031, 4381183, 11565055, 16732067, 16777216, 16777217
    };
    private static final StageBoxDeviceControl.Command[] HUB_COMMANDS =
        StageBoxDeviceControl.Command.values();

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
    private final Set<StageBoxDeviceId> quickSelected = new LinkedHashSet<>();
    private final EnumMap<StageBoxDeviceControl.Command, Integer> quickDirty =
        new EnumMap<>(StageBoxDeviceControl.Command.class);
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
    private int hubQuickAvailableScroll;
    private int hubQuickSelectedScroll;
    private int hubQuickSettingScroll;
    private int hubControlScroll;
    private int hubControlTotal;
    private boolean hubQuick;
    private boolean hubDetail;
    private boolean hubRenameDevice;
    private boolean musicMarkerOnSong;
    private boolean deviceMarkerOnType;
    private int hubGroupNameMode;
    private StageBoxDeviceId hubDetailTarget;
    private int managerRevision = -1;
    private boolean managerTruncated;
    private int hubListRefreshTicks = 40;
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
    private final RandomSource random = RandomSource.create();
    private StageBoxMusicLibrary.MusicLibrarySnapshot musicLibrary = StageBoxMusicLibrary.MusicLibrarySnapshot.empty();
    private List<StageBoxMusicLibrary.MusicPlaylist> visiblePlaylists = List.of();
    private List<StageBoxMusicLibrary.MusicSong> visibleSongs = List.of();
    private EditBox searchBox;
    private Button playButton;
    private Button pauseResumeButton;
    private Button stopButton;
    private Button nextButton;
    private Button previousButton;
    private Button sortAzButton;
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
    private StageLightBeamSizeSlider discoBeamSizeSlider;
    private StageLightBeamRangeSlider discoBeamRangeSlider;
    private EditBox ledTextBox;
    private LedScreenSlider ledSpeedSlider;
    private LedScreenSlider ledBrightnessSlider;
    private LedScreenSlider ledTextScaleSlider;
    private PixelLightSlider pixelSpeedSlider;
    private PixelLightSlider pixelBrightnessSlider;
    private PixelLightSlider pixelTailSlider;
    private TrackingSpotlightSlider trackingSpotlightRangeSlider;
    private TrackingSpotlightSlider trackingSpotlightRotationSlider;
    private TrackingSpotlightSlider trackingSpotlightBrightnessSlider;
    private TrackingSpotlightSlider trackingSpotlightBeamSizeSlider;
    private TrackingSpotlightSlider trackingSpotlightBeamRangeSlider;
    private TrackingSpotlightSlider trackingSpotlightPanSlider;
    private TrackingSpotlightSlider trackingSpotlightTiltSlider;
    private SmokeMachineSlider smokeMachineDensitySlider;
    private SmokeMachineSlider smokeMachineOutputSpeedSlider;
    private SmokeMachineSlider smokeMachineSpreadSlider;
    private SmokeMachineSlider smokeMachineRiseSlider;
    private SmokeMachineSlider smokeMachineLifetimeSlider;
    private SmokeMachineSlider smokeMachineFrequencySlider;
    private SparkFountainSlider sparkFountainHeightSlider;
    private SparkFountainSlider sparkFountainWidthSlider;
    private SparkFountainSlider sparkFountainIntensitySlider;
    private SparkFountainSlider sparkFountainDensitySlider;
    private SparkFountainSlider sparkFountainDurationSlider;
    private SparkFountainSlider sparkFountainFrequencySlider;
    private SparkFountainSlider sparkFountainSparkleSlider;
    private String browsePlaylistName = "";
    private String selectedPlaylistName = "";
    private String selectedSongPath = "";
    private String playingPlaylistName = "";
    private String playingSongPath = "";
    private List<SpeakerLedScreenListPacket.LedScreenSnapshot> ledScreens = List.of();
    private List<SpeakerPixelLightListPacket.PixelLightSnapshot> pixelLightGroups = List.of();
    private List<SpeakerTrackingSpotlightListPacket.SpotlightSnapshot> trackingSpotlights = List.of();
    private List<SpeakerSmokeMachineListPacket.SmokeMachineSnapshot> smokeMachines = List.of();
    private List<SpeakerSparkFountainListPacket.SparkFountainSnapshot> sparkFountains = List.of();
    private List<SpeakerDjControllerListPacket.DjControllerSnapshot> djControllers = List.of();
    private List<SpeakerTrackingSpotlightListPacket.PlayerChoice> trackingSpotlightPlayers = List.of();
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
    private int selectedLedScreenIndex = -1;
    private int selectedPixelGroupIndex = -1;
    private int selectedTrackingSpotlightIndex = -1;
    private int selectedSmokeMachineIndex = -1;
    private int selectedSparkFountainIndex = -1;
    private int selectedDjControllerIndex = -1;
    private int ledColorRgb = 0xFFFFFF;
    private int ledMode = 2;
    private int ledSpeedPercent = 45;
    private int ledBrightnessPercent = 100;
    private int ledTextScalePercent = 100;
    private boolean ledScreenOn = true;
    private boolean ledSyncWithSpeaker;
    private boolean pixelActive;
    private boolean pixelSyncWithSpeaker;
    private int pixelMode = PixelLightMode.SOLID.ordinal();
    private int pixelMainColorRgb = 3340031;
    private int pixelSecondaryColorRgb = 16732067;
    private int pixelSpeedPercent = 50;
    private int pixelBrightnessPercent = 100;
    private boolean pixelReverse;
    private int pixelTailLength = 6;
    private int pixelListRefreshTicks;
    private boolean pixelEditorDirty;
    private boolean trackingSpotlightActive;
    private boolean trackingSpotlightSync;
    private int trackingSpotlightMode = TrackingSpotlightMode.FIXED.ordinal();
    private UUID trackingSpotlightSelectedTargetUuid;
    private String trackingSpotlightSelectedTargetName = "";
    private int trackingSpotlightRange = 64;
    private int trackingSpotlightRotationSpeed = 100;
    private int trackingSpotlightColor = 0xFFFFFF;
    private int trackingSpotlightBrightness = 100;
    private int trackingSpotlightBeamSize = 55;
    private int trackingSpotlightBeamRange = 128;
    private int trackingSpotlightPan;
    private int trackingSpotlightTilt = 45;
    private int trackingSpotlightListRefreshTicks;
    private boolean trackingSpotlightEditorDirty;
    private boolean smokeMachineActive;
    private boolean smokeMachineSync;
    private int smokeMachineMode = SmokeMachineMode.CONTINUOUS.ordinal();
    private int smokeMachineDensity = 100;
    private int smokeMachineOutputSpeed = 100;
    private int smokeMachineSpread = 75;
    private int smokeMachineRise = 60;
    private int smokeMachineLifetime = 120;
    private int smokeMachineFrequency = 100;
    private int smokeMachineListRefreshTicks;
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
    private int sparkFountainListRefreshTicks;
    private int djControllerListRefreshTicks;
    private boolean sparkFountainEditorDirty;
    private int volumePercent = 100;
    private int displayPlaybackTicks;
    private int durationTicks;
    private int lastSyncedPlaybackTicks = -1;
    private int lastSyncedPlaybackRevision = Integer.MIN_VALUE;
    private StageBoxPlaybackState playbackState = StageBoxPlaybackState.STOPPED;
    private boolean autoPaused;
    private boolean shuffleSongs;
    private ScreenTab selectedTab = ScreenTab.MUSIC;
    private DeviceType selectedDeviceType = DeviceType.STAGE_LIGHTS;
    private Button closeButton;
    private boolean draggingHubScrollbar;
    private int hubScrollbarGrabY;

    public StageBoxSpeakerScreen(StageBoxSpeakerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.imageWidth = GUI_WIDTH;
        this.imageHeight = GUI_HEIGHT;
        this.inventoryLabelY = 1000;
    }

    private int contentBottom() {
        return this.imageHeight - 36;
    }

    private int navigationTop() {
        return this.imageHeight - 32;
    }

    private int hubRenameY() {
        return this.imageHeight - 73;
    }

    private int hubStatusY() {
        return this.imageHeight - 50;
    }

    private int hubControlRows() {
        return Math.max(6, (this.hubRenameY() - HUB_CONTROL_TOP - 4) / ROW_STEP);
    }


    private int hubDeviceRows() {
        return 6 + this.extraRows();
    }

    private int extraRows() {
        return (this.imageHeight - GUI_HEIGHT) / ROW_STEP;
    }

    private int musicMiddleExtra() {
        return (this.imageWidth - GUI_WIDTH) / 2;
    }

}
