package com.example.stagebox.client.screen;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.client.sound.StageBoxOggAudioCache;
import com.example.stagebox.device.StageBoxDeviceControl;
import com.example.stagebox.device.StageBoxDeviceData;
import com.example.stagebox.device.StageBoxDeviceId;
import com.example.stagebox.light.StageLightType;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.network.SpeakerActionPacket;
import com.example.stagebox.network.SpeakerDjControllerListPacket;
import com.example.stagebox.network.SpeakerDjControllerListRequestPacket;
import com.example.stagebox.network.SpeakerLedScreenControlPacket;
import com.example.stagebox.network.SpeakerLedScreenListPacket;
import com.example.stagebox.network.SpeakerLedScreenListRequestPacket;
import com.example.stagebox.network.SpeakerPixelLightControlPacket;
import com.example.stagebox.network.SpeakerPixelLightListPacket;
import com.example.stagebox.network.SpeakerPixelLightListRequestPacket;
import com.example.stagebox.network.SpeakerSmokeMachineControlPacket;
import com.example.stagebox.network.SpeakerSmokeMachineListPacket;
import com.example.stagebox.network.SpeakerSmokeMachineListRequestPacket;
import com.example.stagebox.network.SpeakerSparkFountainControlPacket;
import com.example.stagebox.network.SpeakerSparkFountainListPacket;
import com.example.stagebox.network.SpeakerSparkFountainListRequestPacket;
import com.example.stagebox.network.SpeakerTrackingSpotlightControlPacket;
import com.example.stagebox.network.SpeakerTrackingSpotlightListPacket;
import com.example.stagebox.network.SpeakerTrackingSpotlightListRequestPacket;
import com.example.stagebox.network.StageBoxDevicePackets;
import com.example.stagebox.network.StageBoxNetwork;
import com.example.stagebox.network.StageLightControlPacket;
import com.example.stagebox.pixel.PixelLightColor;
import com.example.stagebox.pixel.PixelLightMode;
import com.example.stagebox.pixel.PixelLightSettings;
import com.example.stagebox.smoke.SmokeMachineMode;
import com.example.stagebox.smoke.SmokeMachineSettings;
import com.example.stagebox.spark.SparkFountainColor;
import com.example.stagebox.spark.SparkFountainMode;
import com.example.stagebox.spark.SparkFountainSettings;
import com.example.stagebox.speaker.StageBoxMusicLibrary;
import com.example.stagebox.speaker.StageBoxPlaybackState;
import com.example.stagebox.spotlight.TrackingSpotlightMode;
import com.example.stagebox.spotlight.TrackingSpotlightSettings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.IntConsumer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.lwjgl.glfw.GLFW;

/**
 * Container screen for one speaker block, with three tabs. The music tab browses playlists and
 * songs and drives playback. The devices tab is a hub that lists devices by kind, shows inline
 * controls, and has per-kind editor pages plus a DJ controller detail view. The groups tab is the
 * manager. Every change goes to the server as a packet. Server lists come back through the public
 * handle*List methods, and each of those ignores packets meant for another speaker position.
 * Widgets are kept in per-page lists, and rebuildPageWidgets mounts only the lists for the current
 * page.
 */
public class StageBoxSpeakerScreen extends AbstractContainerScreen<StageBoxSpeakerMenu> {
    /**
     * MANAGER is the groups tab; its tab button uses the "manager.groups" translation key.
     */
    private enum ScreenTab { MUSIC, DEVICES, MANAGER }

    /**
     * Editor pages the hub can open. The declaration order is also the order of the device type
     * sidebar, which updateDeviceTypeButtonState always keeps hidden.
     */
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

    /**
     * Minimum panel size. init grows imageWidth up to 520 and imageHeight up to 332, and the
     * layout helpers below turn the growth over these two values into extra rows and wider
     * columns.
     */
    private static final int GUI_WIDTH = 420;
    private static final int GUI_HEIGHT = 252;
    private static final int HEADER_HEIGHT = 28;
    private static final int CONTENT_TOP = 32;
    private static final int NAVIGATION_HEIGHT = 26;
    private static final int SIDEBAR_WIDTH = 112;
    private static final int DEVICE_CONTENT_LEFT = 124;
    private static final int DEVICE_CONTENT_WIDTH = 288;
    /**
     * ROW_STEP is ROW_HEIGHT plus ROW_GAP (18 + 2). Every list lays out its rows 20 pixels apart.
     */
    private static final int ROW_HEIGHT = 18;
    private static final int ROW_GAP = 2;
    private static final int ROW_STEP = 20;
    /**
     * Left edge and first row of the hub control column, relative to the panel origin.
     */
    private static final int HUB_CONTROL_X = 260;
    private static final int HUB_CONTROL_TOP = 53;
    /**
     * Height reserved under the group and member lists for their navigation and action buttons:
     * nav at +0, then rows at +22, +43 and +63, each 18 tall. 63 + 18 = 81.
     */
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
    /**
     * Panel and accent colors are ARGB ints written as signed decimals.
     */
    private static final int COLOR_PANEL = -300869854;
    private static final int COLOR_PANEL_DARK = -268039923;
    private static final int COLOR_PANEL_SOFT = -300408787;
    private static final int COLOR_NEON_CYAN = -13437185;
    private static final int COLOR_NEON_PINK = -45149;
    private static final int COLOR_NEON_GREEN = -10289254;
    private static final int COLOR_NEON_ORANGE = -22963;
    private static final int COLOR_TEXT_MUTED = -6443585;
    /**
     * Cycle order for the laser and disco ball color buttons. The last two entries, 16777216 and
     * 16777217, equal 0x1000000 and 0x1000001, which hubColorName labels rainbow and cycle.
     * resolveGuiStageLightColor's cycle mode walks only the first six entries.
     */
    private static final int[] STAGE_LIGHT_COLORS = {
        16777215, 16728385, 16751154, 16767334, 6487962,
        3340031, 4381183, 11565055, 16732067, 16777216, 16777217
    };
    /**
     * Ends with 0x1000000, which getLedTextColorName shows as rainbow. nextLedTextColor leaves
     * that value unmasked so it can still be found in this table.
     */
    private static final int[] LED_TEXT_COLORS = {
        16777215, 16728385, 16767334, 6487962, 4381183, 11565055, 3340031, 16777216
    };
    /**
     * Has no special values, so nextTrackingSpotlightColor masks to 24 bits before searching.
     * nextHubValue also uses this table as the color palette for devices that are not lasers or
     * disco balls.
     */
    private static final int[] TRACKING_SPOTLIGHT_COLORS = {
        16777215, 16728385, 16751154, 16767334, 6487962,
        3340031, 4381183, 11565055, 16732067
    };

    /**
     * Same entries as STAGE_LIGHT_COLORS. The hub uses it when cycling the color of lasers and
     * disco balls.
     */
    private static final int[] HUB_STAGE_COLORS = {
        16777215, 16728385, 16751154, 16767334, 6487962,
        3340031, 4381183, 11565055, 16732067, 16777216, 16777217
    };
    /**
     * Cached Command.values(). Its order sets the order of the quick-adjust setting rows.
     */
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
    /**
     * Insertion order is kept, so the selected column and the member list sent with each selection
     * command follow the order devices were added. addQuickDevice caps the set at 256, the same
     * limit sendHubRequest enforces.
     */
    private final Set<StageBoxDeviceId> quickSelected = new LinkedHashSet<>();
    /**
     * Quick-adjust values not yet sent, keyed by command. An entry exists only while it differs
     * from the shared snapshot of the selection. It is cleared whenever the selection changes,
     * because the snapshot it was compared with no longer applies.
     */
    private final EnumMap<StageBoxDeviceControl.Command, Integer> quickDirty =
        new EnumMap<>(StageBoxDeviceControl.Command.class);
    private List<StageBoxDevicePackets.Device> managerDevices = List.of();
    private List<StageBoxDevicePackets.Group> managerGroups = List.of();
    /**
     * Both maps are rebuilt from each manager list packet. managerOrdinals holds each device's
     * 1-based position among devices of its kind in sorted order, which default names display.
     */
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
    /**
     * Number of controls in the current inline control list. It drives the scrollbar, the wheel
     * and the scroll clamp; 0 means there is nothing to lay out.
     */
    private int hubControlTotal;
    private boolean hubQuick;
    private boolean hubDetail;
    private boolean hubRenameDevice;
    private boolean musicMarkerOnSong;
    private boolean deviceMarkerOnType;
    /**
     * 0 = not editing a group name, 1 = creating a new group, 2 = renaming the selected group.
     */
    private int hubGroupNameMode;
    /**
     * Device to select once its editor list arrives. The list handler clears it when the reply
     * contains that device; picking a row by hand also clears it.
     */
    private StageBoxDeviceId hubDetailTarget;
    /**
     * Last revision reported by the server; every hub request carries it back. It is -1 until the
     * first list packet arrives.
     */
    private int managerRevision = -1;
    private boolean managerTruncated;
    /**
     * Countdown for re-requesting the manager list. A request happens on the tick the counter is
     * at 0, and the counter is then reset to 40, so requests come every 41 ticks while a hub list
     * view is open.
     */
    private int hubListRefreshTicks = 40;
    private EditBox managerNameBox;
    private EditBox managerGroupNameBox;
    private Button hubDevicePrevButton;
    private Button hubDeviceNextButton;
    private Button hubQuickButton;
    private Button hubLocateButton;
    private Button hubPowerButton;
    private Button hubSyncButton;
    private Button hubColorButton;
    private Button hubEffectButton;
    private Button hubSpreadButton;
    private HubDeviceSlider hubSpeedSlider;
    private HubDeviceSlider hubBrightnessSlider;
    private HubDeviceSlider hubBeamSizeSlider;
    private HubDeviceSlider hubBeamRangeSlider;
    private HubDeviceSlider hubYawSlider;
    private HubDeviceSlider hubPitchSlider;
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
    /**
     * Set by init so the first LED list reply after a resize keeps the text that was typed before,
     * instead of loading the screen's stored text.
     */
    private boolean keepLedTextOnList;
    private int selectedPixelGroupIndex = -1;
    private int selectedTrackingSpotlightIndex = -1;
    private int selectedSmokeMachineIndex = -1;
    private int selectedSparkFountainIndex = -1;
    private int selectedDjControllerIndex = -1;
    /**
     * May hold 0x1000000, which is shown as rainbow, as well as a plain 24-bit color.
     */
    private int ledColorRgb = 0xFFFFFF;
    /**
     * The mode button cycles this through 0..11; getLedModeName maps each value to its label.
     */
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
    /**
     * True while local edits have not been applied. While set, list refreshes for the same group
     * leave the editor values alone.
     */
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
    /**
     * Both start at values the server will not report, so the first sync always copies the
     * playback position.
     */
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
        // Pushes the vanilla inventory label far below the panel so it is never drawn.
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

    /**
     * Control rows that fit between HUB_CONTROL_TOP and the rename button, never fewer than 6. At
     * height 252 the rename row is at 179, giving (179 - 53 - 4) / 20 = 6. At 332 it gives (259 -
     * 57) / 20 = 10.
     */
    private int hubControlRows() {
        return Math.max(6, (this.hubRenameY() - HUB_CONTROL_TOP - 4) / ROW_STEP);
    }


    /**
     * At the minimum height, 6 rows starting at 59 put the nav row at 179. The second button row
     * then ends at 179 + 19 + 18 = 216, exactly contentBottom.
     */
    private int hubDeviceRows() {
        return 6 + this.extraRows();
    }

    /**
     * Whole 20-pixel rows gained from height growth: 0 at 252, 4 at 332.
     */
    private int extraRows() {
        return (this.imageHeight - GUI_HEIGHT) / ROW_STEP;
    }

    /**
     * Half of the extra width goes to the song list. At width 520 this is (520 - 420) / 2 = 50.
     */
    private int musicMiddleExtra() {
        return (this.imageWidth - GUI_WIDTH) / 2;
    }

    private int musicControlX() {
        return 314 + musicMiddleExtra();
    }

    /**
     * The control column takes whatever extra width the song list did not. At width 520: 92 + 100
     * - 50 = 142.
     */
    private int musicControlWidth() {
        return 92 + imageWidth - GUI_WIDTH - musicMiddleExtra();
    }

    private int musicControlYOffset() {
        return (imageHeight - GUI_HEIGHT) / 2;
    }

    /**
     * Y of the navigation buttons placed right under `rows` list rows. Example: 6 rows give 53 +
     * 120 + 2 = 175.
     */
    private static int listNavY(int rows) {
        return HUB_CONTROL_TOP + rows * ROW_STEP + ROW_GAP;
    }

    /**
     * Never less than 1, so the nav buttons of an empty list stay one row below the header instead
     * of on top of it.
     */
    private static int occupiedRows(int count, int capacity) {
        return Math.max(1, Math.min(count, capacity));
    }

    /**
     * At height 252 the group actions start at 216 - 81 = 135, so (133 - 53 + 2) / 20 = 4 group
     * rows fit.
     */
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
        return contentBottom() - GROUP_ACTION_HEIGHT;
    }

    /**
     * At the minimum width the member column is 420 - 274 = 146 pixels, so the sync buttons stack.
     * At 520 it is 246 and they sit side by side.
     */
    private boolean stackGroupSyncButtons() {
        return groupMemberWidth() < 210;
    }

    /**
     * Stacked sync buttons need one more 20-pixel row, so the member list ends 20 pixels higher.
     */
    private int memberActionTop() {
        return contentBottom() - GROUP_ACTION_HEIGHT - (stackGroupSyncButtons() ? 20 : 0);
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
        return imageWidth - HUB_CONTROL_X - 22;
    }

    /**
     * Track height equals the control rows minus the trailing gap: 6 rows give 118 pixels.
     */
    private int hubScrollbarTrackHeight() {
        return hubControlRows() * ROW_STEP - ROW_GAP;
    }

    private int hubScrollbarThumbHeight() {
        // Thumb length is proportional to visible rows over total rows, at least 16 and never
        // longer than the track. Example: a 118-pixel track with 6 of 11 rows visible gives 118 *
        // 6 / 11 = 64.
        return Math.min(hubScrollbarTrackHeight(), Math.max(16, hubScrollbarTrackHeight() * hubControlRows() / Math.max(1, hubControlTotal)));
    }

    @Override
    protected void init() {
        // Keep text typed into the edit boxes across a re-init.
        String pendingLedText = ledTextBox == null ? null : ledTextBox.getValue();
        String pendingManagerName = managerNameBox == null ? null : managerNameBox.getValue();
        String pendingGroupName = managerGroupNameBox == null ? null : managerGroupNameBox.getValue();
        // The panel follows the window but stays within 420..520 by 252..332. Windows smaller than
        // the minimum still get the minimum size.
        imageWidth = Math.min(520, Math.max(GUI_WIDTH, width - 24));
        imageHeight = Math.min(332, Math.max(GUI_HEIGHT, height - 16));
        draggingHubScrollbar = false;
        // super.init() centres leftPos and topPos from imageWidth and imageHeight, so the size
        // must be set first.
        super.init();
        // Every widget is created again below, so the group lists must start empty or they would
        // hold widgets from the previous layout.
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

        // Row counts depend on the panel height just set. At height 252 there are 8 playlist rows
        // and 7 song rows.
        playlistRows = calculateVisibleRows(PLAYLIST_LIST_TOP, contentBottom() - 4);
        songRows = calculateVisibleRows(SONG_LIST_TOP, contentBottom() - 8);
        deviceTypeRows = calculateVisibleRows(DEVICE_LIST_TOP, DEVICE_LIST_BOTTOM);
        ledScreenRows = calculateVisibleRows(LED_LIST_TOP, LED_LIST_BOTTOM);
        pixelGroupRows = calculateVisibleRows(LED_LIST_TOP, LED_LIST_BOTTOM);
        trackingSpotlightRows = calculateVisibleRows(LED_LIST_TOP, LED_LIST_BOTTOM);
        smokeMachineRows = calculateVisibleRows(LED_LIST_TOP, LED_LIST_BOTTOM);
        sparkFountainRows = calculateVisibleRows(LED_LIST_TOP, LED_LIST_BOTTOM);
        djControllerRows = calculateVisibleRows(LED_LIST_TOP, LED_LIST_BOTTOM);
        // Order matters. ensureBrowsePlaylist falls back to selectedPlaylistName, which
        // syncStateFromBlockEntity fills in from the block entity.
        reloadLibrary();
        syncStateFromBlockEntity();
        ensureBrowsePlaylist();

        int playlistX = leftPos + 12;
        int songsX = leftPos + 136;
        int controlsX = leftPos + musicControlX();
        int controlsY = topPos + musicControlYOffset();
        int controlsWidth = musicControlWidth();
        int playlistY = topPos + PLAYLIST_LIST_TOP;
        int songsY = topPos + SONG_LIST_TOP;
        int songListWidth = 150 + musicMiddleExtra();
        int laserX = leftPos + 124 + 6;
        int discoX = leftPos + 124 + 153;
        int lightsY = topPos + 58;
        int lightControlWidth = 129;
        int lightToggleWidth = 62;
        int ledX = leftPos + 124 + 6;
        int ledY = topPos + LED_LIST_TOP;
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
        musicTabButton = addStageBoxButton(Component.translatable("gui.stagebox.tab_music"), navigationX, navigationY, tabWidth, TAB_HEIGHT, btn -> selectTab(ScreenTab.MUSIC), ButtonStyle.TAB);
        devicesTabButton = addStageBoxButton(Component.translatable("gui.stagebox.tab_devices"), navigationX + tabWidth + TAB_GAP, navigationY, tabWidth, TAB_HEIGHT, btn -> selectTab(ScreenTab.DEVICES), ButtonStyle.TAB);
        managerTabButton = addStageBoxButton(Component.translatable("gui.stagebox.manager.groups"), navigationX + (tabWidth + TAB_GAP) * 2, navigationY, tabWidth, TAB_HEIGHT, btn -> selectTab(ScreenTab.MANAGER), ButtonStyle.TAB);

        // The device type sidebar buttons are still created. updateTabVisibility and
        // updateDeviceTypeButtonState keep them hidden.
        for (int i = 0; i < deviceTypeRows; i++) {
            int row = i;
            Button button = addDeviceSidebarStageBoxButton(Component.empty(), leftPos + 12, topPos + 58 + i * 20, 88, 18, btn -> selectVisibleDeviceType(row), ButtonStyle.LIST);
            deviceTypeButtons.add(button);
        }
        devicePrevButton = addDeviceSidebarStageBoxButton(Component.literal("^"), leftPos + 102, topPos + 58, 14, 18, btn -> scrollDeviceTypes(-1), ButtonStyle.SMALL);
        deviceNextButton = addDeviceSidebarStageBoxButton(Component.literal("v"), leftPos + 102, topPos + 58 + 20, 14, 18, btn -> scrollDeviceTypes(1), ButtonStyle.SMALL);
        searchBox = new EditBox(font, songsX, topPos + 46, songListWidth, 18, Component.translatable("gui.stagebox.search"));
        searchBox.setMaxLength(60);
        // Filtering changes the list size, so the song list returns to the top before it is
        // rebuilt.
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
        int sortWidth = (controlsWidth - 2) / 2;
        sortAzButton = addMusicStageBoxButton(Component.translatable("gui.stagebox.sort_az"), controlsX, controlsY + 140, sortWidth, 18, btn -> {
            shuffleSongs = false;
            rebuildSongList();
            updateButtonState();
        }, ButtonStyle.SECONDARY);
        shuffleButton = addMusicStageBoxButton(Component.translatable("gui.stagebox.sort_random"), controlsX + sortWidth + 2, controlsY + 140, controlsWidth - sortWidth - 2, 18, btn -> {
            shuffleSongs = true;
            rebuildSongList();
            updateButtonState();
        }, ButtonStyle.SECONDARY);

        volumeSlider = addMusicWidget(new VolumeSlider(controlsX, controlsY + 162, controlsWidth, 18, volumePercent));
        progressSlider = addMusicWidget(new ProgressSlider(controlsX, controlsY + 182, controlsWidth, 18));

        // Each light button sends the opposite of the menu's current state, or the next color or
        // effect after the current one.
        laserPowerButton = addLightStageBoxButton(Component.empty(), laserX, lightsY, lightToggleWidth, 18,
                btn -> sendLightControl(StageLightType.LASER, StageLightControlPacket.Action.ACTIVE,
                        menu.isLaserActive() ? 0 : 1), ButtonStyle.PRIMARY);
        laserSyncButton = addLightStageBoxButton(Component.empty(), laserX + lightToggleWidth + 5, lightsY, lightToggleWidth, 18,
                btn -> sendLightControl(StageLightType.LASER, StageLightControlPacket.Action.SYNC,
                        menu.isLaserSynced() ? 0 : 1), ButtonStyle.SECONDARY);
        laserSpeedSlider = addLightWidget(new StageLightSpeedSlider(StageLightType.LASER, laserX, lightsY + 20, lightControlWidth, 18));
        laserBrightnessSlider = addLightWidget(new StageLightBrightnessSlider(StageLightType.LASER, laserX, lightsY + 40, lightControlWidth, 18));
        laserBeamSizeSlider = addLightWidget(new StageLightBeamSizeSlider(StageLightType.LASER, laserX, lightsY + 60, lightControlWidth, 18));
        laserBeamRangeSlider = addLightWidget(new StageLightBeamRangeSlider(StageLightType.LASER, laserX, lightsY + 80, lightControlWidth, 18));
        laserColorButton = addLightStageBoxButton(Component.empty(), laserX, lightsY + 100, lightControlWidth, 18,
                btn -> sendLightControl(StageLightType.LASER, StageLightControlPacket.Action.COLOR,
                        nextStageLightColor(menu.getLaserColorRgb())), ButtonStyle.SECONDARY);
        laserEffectButton = addLightStageBoxButton(Component.empty(), laserX, lightsY + 120, lightControlWidth, 18,
                btn -> sendLightControl(StageLightType.LASER, StageLightControlPacket.Action.EFFECT,
                        nextEffectMode(menu.getLaserEffectMode())), ButtonStyle.SECONDARY);

        discoPowerButton = addLightStageBoxButton(Component.empty(), discoX, lightsY, lightToggleWidth, 18,
                btn -> sendLightControl(StageLightType.DISCO_BALL, StageLightControlPacket.Action.ACTIVE,
                        menu.isDiscoBallActive() ? 0 : 1), ButtonStyle.PRIMARY);
        discoSyncButton = addLightStageBoxButton(Component.empty(), discoX + lightToggleWidth + 5, lightsY, lightToggleWidth, 18,
                btn -> sendLightControl(StageLightType.DISCO_BALL, StageLightControlPacket.Action.SYNC,
                        menu.isDiscoBallSynced() ? 0 : 1), ButtonStyle.SECONDARY);
        discoSpeedSlider = addLightWidget(new StageLightSpeedSlider(StageLightType.DISCO_BALL, discoX, lightsY + 20, lightControlWidth, 18));
        discoBrightnessSlider = addLightWidget(new StageLightBrightnessSlider(StageLightType.DISCO_BALL, discoX, lightsY + 40, lightControlWidth, 18));
        discoBeamSizeSlider = addLightWidget(new StageLightBeamSizeSlider(StageLightType.DISCO_BALL, discoX, lightsY + 60, lightControlWidth, 18));
        discoBeamRangeSlider = addLightWidget(new StageLightBeamRangeSlider(StageLightType.DISCO_BALL, discoX, lightsY + 80, lightControlWidth, 18));
        discoColorButton = addLightStageBoxButton(Component.empty(), discoX, lightsY + 100, lightControlWidth, 18,
                btn -> sendLightControl(StageLightType.DISCO_BALL, StageLightControlPacket.Action.COLOR,
                        nextStageLightColor(menu.getDiscoBallColorRgb())), ButtonStyle.SECONDARY);
        discoEffectButton = addLightStageBoxButton(Component.empty(), discoX, lightsY + 120, lightControlWidth, 18,
                btn -> sendLightControl(StageLightType.DISCO_BALL, StageLightControlPacket.Action.EFFECT,
                        nextEffectMode(menu.getDiscoBallEffectMode())), ButtonStyle.SECONDARY);
        discoSpreadButton = addLightStageBoxButton(Component.empty(), discoX, lightsY + 140, lightControlWidth, 18,
                btn -> sendLightControl(StageLightType.DISCO_BALL, StageLightControlPacket.Action.DISCO_SPREAD,
                        menu.isDiscoBallWideSpread() ? 0 : 1), ButtonStyle.SECONDARY);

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
            // The twelve LED modes, 0..11, wrap around.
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

        // The close button goes through addRenderableWidget but into no group list, so
        // rebuildPageWidgets never removes it.
        closeButton = (Button) addRenderableWidget(
                new CloseStickerButton(leftPos + imageWidth - 40, topPos + 3, 32, 24));

        // Every widget above was added to the screen when it was created. This first rebuild
        // removes all group widgets and mounts back only those for the current page.
        rebuildPageWidgets();
        syncLedEditorFromSelected();
        // syncLedEditorFromSelected just overwrote the LED box, so the text typed before the
        // re-init is put back afterwards.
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
        // List requests are only sent while a speaker is connected.
        if (menu.hasConnectedSpeaker()) {
            // The LED list reply arrives later and would load the screen's stored text again. This
            // flag tells handleLedScreenList to keep the restored text.
            keepLedTextOnList = pendingLedText != null;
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

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        float time = getVisualTime(partialTick);
        // Height of the content panels, from y 32 down to contentBottom.
        int dynamicHeight = contentBottom() - 32;
        guiGraphics.fill(x, y, x + imageWidth, y + imageHeight, 0xF004060A);
        guiGraphics.fill(x + 1, y + 1, x + imageWidth - 1, y + imageHeight - 1, 0xF00B1018);
        drawNeonBorder(guiGraphics, x + 3, y + 3, imageWidth - 6, imageHeight - 6,
                menu.isActive() ? COLOR_NEON_GREEN : 0xFF283446);
        guiGraphics.fill(x + 5, y + 5, x + imageWidth - 5, y + 28 - 1, 0xF0141C2A);
        guiGraphics.fill(x + 5, y + 28 - 1, x + imageWidth - 5, y + imageHeight - 5, 0xEA0A0D14);
        // The detail view draws the sidebar and a background for the chosen kind. Otherwise the
        // hub tabs draw three columns, whose widths change in quick-adjust mode to match the quick
        // lists.
        if (selectedTab == ScreenTab.DEVICES && hubDetail) {
            drawPanel(guiGraphics, x + 8, y + CONTENT_TOP, SIDEBAR_WIDTH, dynamicHeight, COLOR_PANEL_DARK, 0xFF243144);
            if (selectedDeviceType == DeviceType.STAGE_LIGHTS) {
                drawStageLightsBackground(guiGraphics, x, y, time);
            } else if (selectedDeviceType == DeviceType.LED_SCREEN) {
                drawLedScreensBackground(guiGraphics, x, y, time);
            } else if (selectedDeviceType == DeviceType.PIXEL_LIGHT) {
                drawPixelLightsBackground(guiGraphics, x, y, time);
            } else if (selectedDeviceType == DeviceType.TRACKING_SPOTLIGHT) {
                drawTrackingSpotlightBackground(guiGraphics, x, y);
            } else if (selectedDeviceType == DeviceType.SMOKE_MACHINE) {
                drawSmokeMachineBackground(guiGraphics, x, y);
            } else if (selectedDeviceType == DeviceType.SPARK_FOUNTAIN) {
                drawSparkFountainBackground(guiGraphics, x, y);
            } else {
                drawPanel(guiGraphics, x + DEVICE_CONTENT_LEFT, y + CONTENT_TOP, DEVICE_CONTENT_WIDTH, dynamicHeight, COLOR_PANEL, 0xFF253246);
            }
        } else if (selectedTab == ScreenTab.DEVICES || selectedTab == ScreenTab.MANAGER) {
            drawPanel(guiGraphics, x + 8, y + CONTENT_TOP, hubQuick ? 134 : SIDEBAR_WIDTH,
                    dynamicHeight, COLOR_PANEL_DARK, 0xFF243144);
            drawPanel(guiGraphics, x + (hubQuick ? 143 : 120), y + CONTENT_TOP,
                    hubQuick ? 132 : 136, dynamicHeight, COLOR_PANEL, 0xFF253246);
            drawPanel(guiGraphics, x + (hubQuick ? 276 : 258), y + CONTENT_TOP,
                    imageWidth - (hubQuick ? 284 : 266),
                    dynamicHeight, COLOR_PANEL_SOFT, 0xFF314258);
        } else {
            drawPanel(guiGraphics, x + 8, y + CONTENT_TOP, 122, dynamicHeight, COLOR_PANEL_DARK, 0xFF243144);
            drawPanel(guiGraphics, x + 132, y + CONTENT_TOP, 174 + musicMiddleExtra(), dynamicHeight, COLOR_PANEL, 0xFF253246);
            drawPanel(guiGraphics, x + 308 + musicMiddleExtra(), y + CONTENT_TOP, imageWidth - 316 - musicMiddleExtra(), dynamicHeight,
                    COLOR_PANEL_SOFT, 0xFF314258);
            drawPlaybackAura(guiGraphics, x + musicControlX() - 2, y + 202 + musicControlYOffset(), musicControlWidth() + 4, 14, time);
        }
        drawPanel(guiGraphics, x + 8, y + navigationTop(), imageWidth - 16, NAVIGATION_HEIGHT, 0xF0111720, 0xFF314258);
        drawHeaderLights(guiGraphics, x, y, time);
        if (menu.isDjControllerContext()) {
            drawVinyl(guiGraphics, x + 160, y + 14, 11, time);
            drawVinyl(guiGraphics, x + 312, y + 14, 11, -time);
        }
    }

    @Override
    protected void renderLabels(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        guiGraphics.drawString(font, title, 12, 10, 0xFFFFFFFF, false);
        guiGraphics.drawString(font, Component.translatable(getPlaybackStateTranslationKey()), imageWidth - 94, 10,
                getPlaybackStateColor(), false);
        if (selectedTab == ScreenTab.DEVICES && hubDetail) {
            guiGraphics.drawString(font, Component.translatable("gui.stagebox.dj_controllers"), 12, 38,
                    COLOR_NEON_CYAN, false);
            if (selectedDeviceType == DeviceType.STAGE_LIGHTS) {
                renderStageLightLabels(guiGraphics);
            } else if (selectedDeviceType == DeviceType.LED_SCREEN) {
                renderLedScreenLabels(guiGraphics);
            } else if (selectedDeviceType == DeviceType.PIXEL_LIGHT) {
                renderPixelLightLabels(guiGraphics);
            } else if (selectedDeviceType == DeviceType.TRACKING_SPOTLIGHT) {
                renderTrackingSpotlightLabels(guiGraphics);
            } else if (selectedDeviceType == DeviceType.SMOKE_MACHINE) {
                renderSmokeMachineLabels(guiGraphics);
            } else if (selectedDeviceType == DeviceType.SPARK_FOUNTAIN) {
                renderSparkFountainLabels(guiGraphics);
            } else {
                renderDjControllerLabels(guiGraphics);
            }
        } else if (selectedTab == ScreenTab.DEVICES || selectedTab == ScreenTab.MANAGER) {
            if (managerTruncated) {
                guiGraphics.drawString(font, Component.translatable("gui.stagebox.manager.list_limited"), 12, 25,
                        COLOR_NEON_ORANGE, false);
            }
            if (hubQuick) {
                guiGraphics.drawString(font, Component.translatable("gui.stagebox.manager.quick_available"), 12, 38,
                        COLOR_NEON_CYAN, false);
                guiGraphics.drawString(font, Component.translatable("gui.stagebox.manager.selected_devices"),
                        145, 38,
                        COLOR_NEON_PINK, false);
                guiGraphics.drawString(font, Component.translatable("gui.stagebox.manager.quick_adjust"),
                        278, 38,
                        COLOR_NEON_GREEN, false);
                // The count is drawn 24 pixels below the selected list's nav button, which moves
                // with the list length.
                guiGraphics.drawString(font, Component.translatable("gui.stagebox.manager.quick_count", quickSelected.size()),
                        145, hubQuickSelectedNextButton.getY() - topPos + 24,
                        COLOR_TEXT_MUTED, false);
            } else if (selectedTab == ScreenTab.DEVICES) {
                guiGraphics.drawString(font, Component.translatable("gui.stagebox.manager.device_types"), 12, 38,
                        COLOR_NEON_CYAN, false);
                guiGraphics.drawString(font, Component.translatable("gui.stagebox.manager.devices"),
                        122, 38,
                        COLOR_NEON_PINK, false);
                guiGraphics.drawString(font, Component.translatable("gui.stagebox.manager.controls"),
                        260, 38,
                        COLOR_NEON_GREEN, false);
                StageBoxDevicePackets.Device selectedDevice = selectedManagerDevice();
                guiGraphics.drawString(font, fitComponentToWidth(
                                selectedDevice == null ? Component.translatable("gui.stagebox.manager.select_device")
                                        : managerDeviceName(selectedDevice), hubControlWidth()),
                        260, hubStatusY(), COLOR_TEXT_MUTED, false);
                // Scrollbar beside the control list when it holds more rows than fit
                if (!hubRenameDevice && hubControlTotal > hubControlRows()) {
                    int trackTop = HUB_CONTROL_TOP;
                    int trackHeight = hubScrollbarTrackHeight();
                    int thumbHeight = hubScrollbarThumbHeight();
                    // updateButtonState keeps hubControlScroll within 0..total - rows, and this
                    // branch runs only when total > rows, so the divisor is positive. Example:
                    // travel 54, scroll 2 of 5 gives thumb offset 21.
                    int thumbY = trackTop + (trackHeight - thumbHeight) * hubControlScroll
                            / (hubControlTotal - hubControlRows());
                    int trackX = imageWidth - 18;
                    guiGraphics.fill(trackX, trackTop, trackX + 4, trackTop + trackHeight, 0xFF283446);
                    guiGraphics.fill(trackX, thumbY, trackX + 4, thumbY + thumbHeight, COLOR_NEON_CYAN);
                }
            } else {
                guiGraphics.drawString(font, Component.translatable("gui.stagebox.manager.groups"), 12, 38,
                        COLOR_NEON_CYAN, false);
                guiGraphics.drawString(font, Component.translatable("gui.stagebox.manager.available_devices"),
                        124, 38,
                        COLOR_NEON_PINK, false);
                guiGraphics.drawString(font, Component.translatable("gui.stagebox.manager.members"),
                        262, 38,
                        COLOR_NEON_GREEN, false);
                StageBoxDevicePackets.Group selectedGroup = selectedManagerGroup();
                // Drawn under the sync-off button, which sits one row lower when the sync buttons
                // are stacked.
                guiGraphics.drawString(font, selectedGroup == null
                                ? Component.translatable("gui.stagebox.manager.select_group")
                                : Component.translatable("gui.stagebox.manager.member_count", selectedGroup.members().size()),
                        262, hubGroupSyncOffButton.getY() - topPos + 24,
                        COLOR_TEXT_MUTED, false);
            }
        } else {
            guiGraphics.drawString(font, Component.translatable("gui.stagebox.playlists"), 12, 38,
                    COLOR_NEON_CYAN, false);
            guiGraphics.drawString(font, Component.translatable("gui.stagebox.songs"),
                    132, 38,
                    COLOR_NEON_PINK, false);
            guiGraphics.drawString(font, Component.translatable("gui.stagebox.search"),
                    234 + musicMiddleExtra(), 38,
                    COLOR_TEXT_MUTED, false);
            guiGraphics.drawString(font, fitComponentToWidth(Component.literal(getPlayingSongLabel()), musicControlWidth()),
                    musicControlX(), 204 + musicControlYOffset(), getPlayingTextColor(), false);
            if (!musicLibrary.hasSongs()) {
                guiGraphics.drawWordWrap(font, Component.translatable("gui.stagebox.music_empty"), 140, 72,
                        146 + musicMiddleExtra(), 0xFFB0B0);
            }
            if (menu.isDjControllerContext() && !menu.hasConnectedSpeaker()) {
                guiGraphics.drawWordWrap(font, Component.translatable("gui.stagebox.dj_no_speaker"), musicControlX(),
                        184 + musicControlYOffset(), musicControlWidth(), 0xFFFF6868);
            }
        }
    }

    private void renderDjControllerLabels(GuiGraphics guiGraphics) {
        guiGraphics.drawString(font, Component.translatable("gui.stagebox.dj_controllers"), 130, 38,
                COLOR_NEON_CYAN, false);
        guiGraphics.drawString(font, Component.translatable("gui.stagebox.dj_controller_count", djControllers.size()),
                130, 48,
                COLOR_TEXT_MUTED, false);
        if (djControllers.isEmpty()) {
            guiGraphics.drawWordWrap(font, Component.translatable("gui.stagebox.dj_controllers_empty"), 130,
                    82, 96, 0xFFB0B0);
            return;
        }
        SpeakerDjControllerListPacket.DjControllerSnapshot selected = getSelectedDjController();
        if (selected != null) {
            guiGraphics.drawString(font, Component.translatable("gui.stagebox.dj_controller_entry", selectedDjControllerIndex + 1),
                    244, 38,
                    COLOR_NEON_PINK, false);
            guiGraphics.drawString(font, Component.translatable("gui.stagebox.dj_controller_position",
                            selected.pos().getX(), selected.pos().getY(), selected.pos().getZ()),
                    244, 50,
                    COLOR_TEXT_MUTED, false);
            guiGraphics.drawString(font, Component.translatable(selected.playing()
                            ? "gui.stagebox.dj_controller_playing" : "gui.stagebox.dj_controller_idle"),
                    244, 64,
                    selected.playing() ? COLOR_NEON_GREEN : COLOR_TEXT_MUTED, false);
        }
    }

    private void renderStageLightLabels(GuiGraphics guiGraphics) {
        guiGraphics.drawString(font, Component.translatable("gui.stagebox.laser_light"), 130, 38,
                COLOR_NEON_CYAN, false);
        guiGraphics.drawString(font, Component.translatable("gui.stagebox.light_count", menu.getLaserCount()),
                130, 48,
                COLOR_TEXT_MUTED, false);
        guiGraphics.drawString(font, Component.translatable("gui.stagebox.disco_ball_light"),
                277, 38,
                COLOR_NEON_PINK, false);
        guiGraphics.drawString(font, Component.translatable("gui.stagebox.light_count", menu.getDiscoBallCount()),
                277, 48,
                COLOR_TEXT_MUTED, false);
    }

    private void renderLedScreenLabels(GuiGraphics guiGraphics) {
        guiGraphics.drawString(font, Component.translatable("gui.stagebox.led_screens"), 130, 38,
                COLOR_NEON_CYAN, false);
        guiGraphics.drawString(font, Component.translatable("gui.stagebox.led_screen_count", ledScreens.size()),
                130, 48,
                COLOR_TEXT_MUTED, false);
        if (ledScreens.isEmpty()) {
            guiGraphics.drawWordWrap(font, Component.translatable("gui.stagebox.led_screens_empty"), 130,
                    82, 96, 0xFFB0B0);
            return;
        }
        SpeakerLedScreenListPacket.LedScreenSnapshot selected = getSelectedLedScreen();
        if (selected != null) {
            guiGraphics.drawString(font, fitComponentToWidth(hubDetailName(
                            StageBoxDeviceId.Kind.LED_SCREEN,
                            selected.rootPos(),
                            Component.translatable("gui.stagebox.led_screen_entry", selectedLedScreenIndex + 1)),
                    160),
                    244, 38,
                    COLOR_NEON_PINK, false);
        }
    }

    private void renderPixelLightLabels(GuiGraphics guiGraphics) {
        guiGraphics.drawString(font, Component.translatable("gui.stagebox.pixel_groups"), 130, 38,
                COLOR_NEON_CYAN, false);
        guiGraphics.drawString(font, Component.translatable("gui.stagebox.pixel_group_count", pixelLightGroups.size()),
                130, 48,
                COLOR_TEXT_MUTED, false);
        if (pixelLightGroups.isEmpty()) {
            guiGraphics.drawWordWrap(font, Component.translatable("gui.stagebox.pixel_groups_empty"), 130,
                    82, 96, 0xFFB0B0);
            return;
        }
        SpeakerPixelLightListPacket.PixelLightSnapshot selected = getSelectedPixelGroup();
        if (selected != null) {
            guiGraphics.drawString(font, fitComponentToWidth(hubDetailName(
                            StageBoxDeviceId.Kind.PIXEL_LIGHT,
                            selected.rootPos(),
                            Component.translatable("gui.stagebox.pixel_group_entry", selectedPixelGroupIndex + 1)),
                    160),
                    244, 38,
                    COLOR_NEON_PINK, false);
            guiGraphics.drawString(font, Component.translatable("gui.stagebox.pixel_block_count", selected.blockCount()),
                    244, 46,
                    COLOR_TEXT_MUTED, false);
        }
    }

    private void renderTrackingSpotlightLabels(GuiGraphics guiGraphics) {
        guiGraphics.drawString(font, Component.translatable("gui.stagebox.tracking_spotlights"), 130, 38,
                COLOR_NEON_CYAN, false);
        guiGraphics.drawString(font, Component.translatable("gui.stagebox.tracking_spotlight_count", trackingSpotlights.size()),
                130, 48,
                COLOR_TEXT_MUTED, false);
        if (trackingSpotlights.isEmpty()) {
            guiGraphics.drawWordWrap(font, Component.translatable("gui.stagebox.tracking_spotlights_empty"), 130,
                    82, 96, 0xFFB0B0);
            return;
        }
        SpeakerTrackingSpotlightListPacket.SpotlightSnapshot selected = getSelectedTrackingSpotlight();
        if (selected != null) {
            guiGraphics.drawString(font, fitComponentToWidth(hubDetailName(
                            StageBoxDeviceId.Kind.SPOTLIGHT,
                            selected.pos(),
                            Component.translatable("gui.stagebox.tracking_spotlight_entry", selectedTrackingSpotlightIndex + 1)),
                    160),
                    244, 38,
                    COLOR_NEON_PINK, false);
            guiGraphics.drawString(font, Component.translatable("gui.stagebox.tracking_spotlight_position",
                            selected.pos().getX(), selected.pos().getY(), selected.pos().getZ()),
                    244, 48,
                    COLOR_TEXT_MUTED, false);
        }
    }

    private void renderSmokeMachineLabels(GuiGraphics guiGraphics) {
        guiGraphics.drawString(font, Component.translatable("gui.stagebox.smoke_machines"), 130, 38,
                COLOR_NEON_CYAN, false);
        guiGraphics.drawString(font, Component.translatable("gui.stagebox.smoke_machine_count", smokeMachines.size()),
                130, 48,
                COLOR_TEXT_MUTED, false);
        if (smokeMachines.isEmpty()) {
            guiGraphics.drawWordWrap(font, Component.translatable("gui.stagebox.smoke_machines_empty"), 130,
                    82, 96, 0xFFB0B0);
            return;
        }
        SpeakerSmokeMachineListPacket.SmokeMachineSnapshot selected = getSelectedSmokeMachine();
        if (selected != null) {
            guiGraphics.drawString(font, fitComponentToWidth(hubDetailName(
                            StageBoxDeviceId.Kind.SMOKE,
                            selected.pos(),
                            Component.translatable("gui.stagebox.smoke_machine_entry", selectedSmokeMachineIndex + 1)),
                    160),
                    244, 38,
                    COLOR_NEON_PINK, false);
            guiGraphics.drawString(font, Component.translatable("gui.stagebox.smoke_machine_position",
                            selected.pos().getX(), selected.pos().getY(), selected.pos().getZ()),
                    244, 48,
                    COLOR_TEXT_MUTED, false);
        }
    }

    private void renderSparkFountainLabels(GuiGraphics graphics) {
        graphics.drawString(font, Component.translatable("gui.stagebox.spark_fountains"), 130, 38, COLOR_NEON_CYAN, false);
        graphics.drawString(font, Component.translatable("gui.stagebox.spark_fountain_count", sparkFountains.size()), 130, 48, COLOR_TEXT_MUTED, false);
        if (sparkFountains.isEmpty()) {
            graphics.drawWordWrap(font, Component.translatable("gui.stagebox.spark_fountains_empty"), 130, 82, 96, 16756912);
            return;
        }
        var fountain = getSelectedSparkFountain();
        if (fountain != null) {
            graphics.drawString(font, fitComponentToWidth(hubDetailName(
                    StageBoxDeviceId.Kind.SPARK, fountain.pos(),
                    Component.translatable("gui.stagebox.spark_fountain_entry", selectedSparkFountainIndex + 1)), 160),
                    244, 38, COLOR_NEON_PINK, false);
            graphics.drawString(font, Component.translatable("gui.stagebox.spark_fountain_position",
                    fountain.pos().getX(), fountain.pos().getY(), fountain.pos().getZ()), 244, 48, COLOR_TEXT_MUTED, false);
        }
    }

    @Override
    public void containerTick() {
        super.containerTick();
        // Each tick the screen reads the block entity state, advances the displayed playback
        // position locally, then polls the list for whichever view is open.
        syncStateFromBlockEntity();
        tickDisplayProgress();
        if (!menu.hasConnectedSpeaker()) {
            updateButtonState();
            return;
        }
        // The manager list refreshes only in the hub list views, not in a detail page.
        if ((selectedTab == ScreenTab.DEVICES || selectedTab == ScreenTab.MANAGER) && !hubDetail) {
            if (hubListRefreshTicks <= 0) {
                requestManagerList();
                hubListRefreshTicks = 40;
            } else {
                hubListRefreshTicks--;
            }
        }
        // Each open editor page polls its own list. A counter at 0 requests at once, then every 21
        // ticks.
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
        // Drawn after super.render so the guide marker sits on top of the widgets.
        renderGuidanceSticker(graphics);
        renderTooltip(graphics, mouseX, mouseY);
    }
    private void renderGuidanceSticker(GuiGraphics graphics) {
        if (selectedTab == ScreenTab.MUSIC) {
            // The marker follows the list last clicked: songs or playlists on the music tab,
            // devices or kinds on the devices tab.
            renderSelectedMarker(graphics, musicMarkerOnSong ? songButtons : playlistButtons,
                    topPos + (musicMarkerOnSong ? SONG_LIST_TOP : PLAYLIST_LIST_TOP));
        } else if (selectedTab == ScreenTab.DEVICES && !hubQuick && !hubDetail) {
            renderSelectedMarker(graphics, !deviceMarkerOnType && managerSelectedDevice != null
                    ? hubDeviceButtons : hubTypeButtons, topPos + 53);
        } else if (isDjControllerTabVisible()) {
            renderSelectedMarker(graphics, djControllerButtons, topPos + LED_LIST_TOP);
        } else if (selectedTab == ScreenTab.MANAGER && !hubQuick) {
            renderSelectedMarker(graphics, hubGroupButtons, topPos + 53);
        }
    }
    /**
     * Marks only the first visible, selected StageBoxButton that lies wholly inside the viewport.
     * The 512x512 texture is scaled to 30x30 and drawn 18 pixels above the row, but never above
     * topPos + 40.
     */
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
        // A press on the scrollbar track starts a drag. The thumb's x and width match the track
        // drawn in renderLabels.
        if (button == 0 && hasHubScrollbar()
                && isInside(mouseX, mouseY, leftPos + imageWidth - 18, topPos + HUB_CONTROL_TOP,
                4, hubScrollbarTrackHeight())) {
            // Commit a focused slider before its row can scroll away.
            if (getFocused() instanceof HubDeviceSlider slider) slider.commit();
            // Pressing on the thumb keeps the grab point under the mouse. Pressing elsewhere on
            // the track centres the thumb on the mouse, and the first drag step jumps there.
            int trackY = topPos + HUB_CONTROL_TOP;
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
    /**
     * Maps the thumb offset back to a scroll row. Example: travel 54, maxScroll 5, offset 27 gives
     * round(135 / 54) = round(2.5) = 3.
     */
    private void dragHubScrollbar(double mouseY) {
        int travel = hubScrollbarTrackHeight() - hubScrollbarThumbHeight();
        int maxScroll = hubControlTotal - hubControlRows();
        if (travel <= 0 || maxScroll <= 0) return;
        int thumbOffset = Mth.clamp((int) mouseY - topPos - HUB_CONTROL_TOP - hubScrollbarGrabY, 0, travel);
        // Rounding lets the thumb snap to the nearest row rather than always the row above.
        int scroll = Math.round((float) (thumbOffset * maxScroll) / travel);
        if (scroll != hubControlScroll) {
            hubControlScroll = scroll;
            updateButtonState();
        }
    }
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double delta) {
        // Wheel up (positive delta) scrolls toward the top of a list.
        int step = delta > 0.0D ? -1 : 1;
        // The detail-view lists are hit-tested against a fixed 184-pixel region that does not grow
        // with the panel.
        int legacyContentHeight = 184;

        // Keep wheel input inside each visual column instead of spilling into neighbouring widgets.
        boolean insideHub = isInside(mouseX, mouseY, leftPos + 8, topPos + 32,
                imageWidth - 16, contentBottom() - 32);
        if ((selectedTab == ScreenTab.MANAGER || selectedTab == ScreenTab.DEVICES) && hubQuick) {
            if (!insideHub) return super.mouseScrolled(mouseX, mouseY, scrollX, delta);
            // Column borders at 143 and 276 match the quick-adjust panels drawn in renderBg.
            if (mouseX < leftPos + 143) scrollQuickAvailable(step);
            else if (mouseX < leftPos + 276) scrollQuickSelected(step);
            else scrollQuickSettings(step);
            return true;
        }
        if (selectedTab == ScreenTab.MANAGER) {
            if (!insideHub) return super.mouseScrolled(mouseX, mouseY, scrollX, delta);
            // Column borders at 120 and 258 match the group panels drawn in renderBg.
            if (mouseX < leftPos + 120) scrollHubGroups(step);
            else if (mouseX < leftPos + 258) scrollHubAvailable(step);
            else scrollHubMembers(step);
            return true;
        }
        if (selectedTab == ScreenTab.DEVICES) {
            if (!hubDetail) {
                if (!insideHub) return super.mouseScrolled(mouseX, mouseY, scrollX, delta);
                // The middle column scrolls the device list. The right column scrolls the
                // controls, but only over the control rows and not while renaming. The wheel is
                // consumed anywhere inside the hub either way.
                if (mouseX >= leftPos + 120 && mouseX < leftPos + 258) scrollHubDevices(step);
                else if (mouseX >= leftPos + 258 && mouseY >= topPos + HUB_CONTROL_TOP
                        && mouseY < topPos + HUB_CONTROL_TOP + hubControlRows() * ROW_STEP && !hubRenameDevice) {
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

    /**
     * Reads the menu first and then the client-side block entity. A focused volume slider is left
     * alone so an ongoing drag is not overwritten.
     */
    private void syncStateFromBlockEntity() {
        volumePercent = menu.getVolumePercent();
        playbackState = menu.getPlaybackState();
        if (volumeSlider != null && !volumeSlider.isFocused()) {
            volumeSlider.setVolumePercent(volumePercent);
        }
        BlockEntity blockEntity = minecraft != null && minecraft.level != null
                ? minecraft.level.getBlockEntity(menu.getBlockPos())
                : null;
        // Without a loaded block entity, only the volume and playback state from the menu are
        // updated.
        if (!(blockEntity instanceof StageBoxSpeakerBlockEntity speaker)) return;
        selectedPlaylistName = speaker.getSelectedPlaylistName();
        selectedSongPath = speaker.getSelectedSongPath();
        playingPlaylistName = speaker.getPlayingPlaylistName();
        playingSongPath = speaker.getPlayingSongPath();
        volumePercent = speaker.getVolumePercent();
        autoPaused = speaker.isAutoPaused();
        // When the server reports no duration, the length is read from the local audio cache for
        // the playing path.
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

    /**
     * Advances the displayed position by one per tick between server syncs. It stops while paused
     * or auto-paused, when the length is unknown, or while the user drags the progress slider.
     */
    private void tickDisplayProgress() {
        if (!playbackState.isPlaying() || autoPaused || durationTicks <= 0) return;
        if (progressSlider != null && progressSlider.isSeeking()) return;
        displayPlaybackTicks = clampPlaybackTicks(displayPlaybackTicks + 1);
        if (progressSlider != null) {
            progressSlider.setProgressTicks(displayPlaybackTicks, durationTicks);
        }
    }

    /**
     * Keeps the browsed playlist if it still exists. Otherwise it uses the speaker's selected
     * playlist, then the first playlist, then "" when there are none.
     */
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

    /**
     * Songs of the browsed playlist are filtered, sorted by display name ignoring case, then
     * shuffled if shuffle is on. Every rebuild reshuffles, so shuffled order is not stable across
     * rebuilds.
     */
    private void rebuildSongList() {
        ensureBrowsePlaylist();
        rebuildPlaylistList();
        List<StageBoxMusicLibrary.MusicSong> rebuiltSongs = new ArrayList<>();
        String filter = getSearchFilter();
        for (StageBoxMusicLibrary.MusicSong song : musicLibrary.songsForPlaylist(browsePlaylistName)) {
            if (matchesSearch(song, filter)) rebuiltSongs.add(song);
        }
        // Sorting first gives the A-Z order when shuffle is off, and a fixed starting point when
        // it is on.
        rebuiltSongs.sort(Comparator.comparing(song -> song.displayName().toLowerCase(Locale.ROOT)));

        if (shuffleSongs) {
            // Fisher-Yates: each position from the last down to 1 swaps with a random position in
            // 0..i.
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

    /**
     * Lower-cased with Locale.ROOT so matching does not change with the player's language
     * settings.
     */
    private String getSearchFilter() {
        return searchBox == null ? "" : searchBox.getValue().trim().toLowerCase(Locale.ROOT);
    }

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
        // A null field never matches a non-empty filter.
        return text != null && text.toLowerCase(Locale.ROOT).contains(filter);
    }

    /**
     * Central refresh, run after nearly every state change. Visibility is set first, then each
     * group's contents and active state. The offline pass comes last so it overrides everything
     * before it.
     */
    private void updateButtonState() {
        updateTabVisibility();
        final boolean showMusicTab = this.selectedTab == ScreenTab.MUSIC;
        this.playlistScroll = Mth.clamp(this.playlistScroll, 0, Math.max(0, this.visiblePlaylists.size() - this.playlistRows));
        this.songScroll = Mth.clamp(this.songScroll, 0, Math.max(0, this.visibleSongs.size() - this.songRows));

        for (int i = 0; i < this.playlistButtons.size(); i++) {
            int index = this.playlistScroll + i;
            Button button = this.playlistButtons.get(i);
            // Row i shows item scroll + i. The highlighted row is made inactive so clicking it
            // again does nothing. Names are compared ignoring case.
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
            // Play needs a selected song, or at least one visible song to fall back on.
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

    /**
     * Switching tabs drops quick-adjust, detail and rename modes. The hub tabs ask for a fresh
     * manager list at once and restart the refresh countdown.
     */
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
    private enum ButtonStyle {
        PRIMARY,
        SECONDARY,
        DANGER,
        LIST,
        SMALL,
        TAB
    }

    private enum GroupIcon {
        CREATE,
        RENAME,
        DELETE,
        QUICK,
        POWER_ON,
        POWER_OFF,
        SYNC_ON,
        SYNC_OFF
    }

    /**
     * Builds every hub widget once. Many share a position, and updateHubButtons shows only the set
     * that belongs to the current mode.
     */
    private void initHubWidgets() {
        int left = this.leftPos;
        int top = this.topPos;

        // One row per device kind, plus a final row for DJ controllers.
        addHubRows(hubTypeButtons, StageBoxDeviceId.Kind.values().length + 1, left + 12, top + 53, 104,
            this::selectHubType);
        // If the kind rows do not fit at 20 pixels each, the step shrinks to fit and each button
        // is 2 pixels shorter than the step, at most 18. Example: 9 rows in 163 pixels give step
        // 18 and height 16.
        int typeStep = Math.min(20, (contentBottom() - 53) / hubTypeButtons.size());
        for (int index = 0; index < hubTypeButtons.size(); index++) {
            hubTypeButtons.get(index).setY(top + 53 + index * typeStep);
            hubTypeButtons.get(index).setHeight(Math.min(18, typeStep - 2));
        }

        int deviceRowTop = 59;
        // The device list starts at 59 rather than 53. Its nav row is at 59 + rows * 20, with a
        // second button row 19 pixels below.
        int deviceNavY = deviceRowTop + hubDeviceRows() * 20;
        addHubRows(hubDeviceButtons, hubDeviceRows(), left + 122, top + deviceRowTop, 130, this::selectHubDevice);
        hubDevicePrevButton =
            addManagerButton("^", left + 122, top + deviceNavY, 30, button -> scrollHubDevices(-1), ButtonStyle.SMALL);
        hubDeviceNextButton =
            addManagerButton("v", left + 155, top + deviceNavY, 30, button -> scrollHubDevices(1), ButtonStyle.SMALL);
        addManagerButton(
            "refresh", left + 188, top + deviceNavY, 64, button -> requestManagerList(), ButtonStyle.SECONDARY);
        hubQuickButton =
            addManagerButton("quick_adjust", left + 122, top + deviceNavY + 19, 64, button -> openQuickAdjust(false), ButtonStyle.PRIMARY);
        hubLocateButton =
            addManagerButton("locate", left + 188, top + deviceNavY + 19, 64, button -> locateHubDevice(), ButtonStyle.SECONDARY);
        // The five buttons and six sliders below all start on the first control row;
        // layoutHubControls moves the ones in use into their own rows.
        hubPowerButton =
            addManagerButton("power_on", left + HUB_CONTROL_X, top + HUB_CONTROL_TOP, hubControlWidth(), button -> changeHubDevice(StageBoxDeviceControl.Command.POWER), ButtonStyle.PRIMARY);
        hubSyncButton =
            addManagerButton("sync_on", left + HUB_CONTROL_X, top + HUB_CONTROL_TOP, hubControlWidth(), button -> changeHubDevice(StageBoxDeviceControl.Command.SYNC), ButtonStyle.SECONDARY);
        hubColorButton =
            addManagerButton("color", left + HUB_CONTROL_X, top + HUB_CONTROL_TOP, hubControlWidth(), button -> changeHubDevice(StageBoxDeviceControl.Command.COLOR), ButtonStyle.SECONDARY);
        hubEffectButton =
            addManagerButton("effect", left + HUB_CONTROL_X, top + HUB_CONTROL_TOP, hubControlWidth(), button -> changeHubDevice(StageBoxDeviceControl.Command.EFFECT), ButtonStyle.SECONDARY);
        hubSpreadButton =
            addManagerButton("spread_on", left + HUB_CONTROL_X, top + HUB_CONTROL_TOP, hubControlWidth(), button -> changeHubDevice(StageBoxDeviceControl.Command.SPREAD), ButtonStyle.SECONDARY);
        hubSpeedSlider = addHubSlider(StageBoxDeviceControl.Command.SPEED);
        hubBrightnessSlider = addHubSlider(StageBoxDeviceControl.Command.BRIGHTNESS);
        hubBeamSizeSlider = addHubSlider(StageBoxDeviceControl.Command.BEAM_SIZE);
        hubBeamRangeSlider = addHubSlider(StageBoxDeviceControl.Command.BEAM_RANGE);
        hubYawSlider = addHubSlider(StageBoxDeviceControl.Command.YAW);
        hubPitchSlider = addHubSlider(StageBoxDeviceControl.Command.PITCH);
        hubRenameButton =
            addManagerButton("rename_device", left + HUB_CONTROL_X, top + hubRenameY(), this.imageWidth - 272, button -> beginHubRename(), ButtonStyle.SECONDARY);
        // The name box covers the first control row. Rename mode shows it instead of the controls.
        managerNameBox = new EditBox(
            this.font, left + HUB_CONTROL_X, top + HUB_CONTROL_TOP, this.imageWidth - 272, 18, Component.translatable("gui.stagebox.manager.name_hint")
        );
        managerNameBox.setMaxLength(32);
        managerNameBox.setResponder(value -> updateHubButtons());
        managerWidgets.add(addRenderableWidget(managerNameBox));
        hubNameSaveButton =
            addManagerButton("save", left + 260, top + 75, 72, button -> saveHubRename(), ButtonStyle.PRIMARY);
        hubNameCancelButton =
            addManagerButton("back", left + 336, top + 75, 72, button -> {
                hubRenameDevice = false;
                updateButtonState();
            }, ButtonStyle.SECONDARY);

        int groupNavY = groupActionTop();
        addHubRows(hubGroupButtons, groupRows(), left + 12, top + 53, 106, this::selectHubGroup);
        hubGroupPrevButton =
            addManagerButton("^", left + 12, top + groupNavY, 30, button -> scrollHubGroups(-1), ButtonStyle.SMALL);
        hubGroupNextButton =
            addManagerButton("v", left + 45, top + groupNavY, 30, button -> scrollHubGroups(1), ButtonStyle.SMALL);
        hubCreateButton =
            addManagerButton("create_group", left + 12, top + groupNavY + 22, 106, button -> beginHubGroupName(1), ButtonStyle.PRIMARY);
        hubGroupRenameButton =
            addManagerButton("rename_short", left + 12, top + groupNavY + 43, 52, button -> beginHubGroupName(2), ButtonStyle.SECONDARY);
        hubDeleteButton =
            addManagerButton("delete_group", left + 66, top + groupNavY + 43, 52, button -> deleteHubGroup(), ButtonStyle.DANGER);
        hubGroupQuickButton =
            addManagerButton("quick_adjust", left + 12, top + groupNavY + 63, 106, button -> openQuickAdjust(true), ButtonStyle.PRIMARY);
        managerGroupNameBox = new EditBox(
            this.font, left + 12, top + groupNavY + 22, 106, 18, Component.translatable("gui.stagebox.manager.group_name_hint")
        );
        managerGroupNameBox.setMaxLength(32);
        managerGroupNameBox.setHint(Component.translatable("gui.stagebox.manager.group_name_placeholder"));
        managerGroupNameBox.setResponder(value -> updateHubButtons());
        managerWidgets.add(addRenderableWidget(managerGroupNameBox));
        hubGroupNameSaveButton =
            addManagerButton("save", left + 12, top + groupNavY + 43, 52, button -> saveHubGroupName(), ButtonStyle.PRIMARY);
        hubGroupNameCancelButton =
            addManagerButton("back", left + 66, top + groupNavY + 43, 52, button -> {
                hubGroupNameMode = 0;
                updateHubButtons();
            }, ButtonStyle.SECONDARY);

        int availableNavY = listNavY(availableRows());
        addHubRows(hubAvailableButtons, availableRows(), left + 124, top + 53, 130, this::addHubMember);
        hubAvailablePrevButton =
            addManagerButton("^", left + 124, top + availableNavY, 30, button -> scrollHubAvailable(-1), ButtonStyle.SMALL);
        hubAvailableNextButton =
            addManagerButton("v", left + 157, top + availableNavY, 30, button -> scrollHubAvailable(1), ButtonStyle.SMALL);

        int memberNavY = memberActionTop();
        int memberHalf = (groupMemberWidth() - 2) / 2;
        boolean stackGroupSync = stackGroupSyncButtons();
        addHubRows(hubMemberButtons, memberRows(), left + 262, top + 53, groupMemberWidth(), this::removeHubMember);
        hubMemberPrevButton =
            addManagerButton("^", left + 262, top + memberNavY, 30, button -> scrollHubMembers(-1), ButtonStyle.SMALL);
        hubMemberNextButton =
            addManagerButton("v", left + 295, top + memberNavY, 30, button -> scrollHubMembers(1), ButtonStyle.SMALL);
        hubGroupPowerOnButton =
            addManagerButton("all_power_on", left + 262, top + memberNavY + 22, memberHalf, button -> commandHubGroup(StageBoxDeviceControl.Command.POWER, 1), ButtonStyle.PRIMARY);
        hubGroupPowerOffButton =
            addManagerButton("all_power_off", left + 264 + memberHalf, top + memberNavY + 22, memberHalf, button -> commandHubGroup(StageBoxDeviceControl.Command.POWER, 0), ButtonStyle.DANGER);
        hubGroupSyncOnButton =
            addManagerButton("sync_on", left + 262, top + memberNavY + 43, stackGroupSync ? groupMemberWidth() : memberHalf, button -> commandHubGroup(StageBoxDeviceControl.Command.SYNC, 1), ButtonStyle.SECONDARY);
        hubGroupSyncOffButton =
            addManagerButton("sync_off", stackGroupSync ? left + 262 : left + 264 + memberHalf, top + memberNavY + (stackGroupSync ? 63 : 43), stackGroupSync ? groupMemberWidth() : memberHalf, button -> commandHubGroup(StageBoxDeviceControl.Command.SYNC, 0), ButtonStyle.SECONDARY);
        // Narrow group buttons get compact labels, with the full wording as tooltip.
        hubGroupRenameButton.setMessage(Component.translatable("gui.stagebox.manager.rename_compact"));
        hubGroupRenameButton.setTooltip(Tooltip.create(Component.translatable("gui.stagebox.manager.rename_short")));
        hubDeleteButton.setMessage(Component.translatable("gui.stagebox.manager.delete_compact"));
        hubDeleteButton.setTooltip(Tooltip.create(Component.translatable("gui.stagebox.manager.delete_group")));
        hubGroupQuickButton.setMessage(Component.translatable("gui.stagebox.manager.quick_compact"));
        hubGroupQuickButton.setTooltip(Tooltip.create(Component.translatable("gui.stagebox.manager.quick_adjust")));
        hubGroupSyncOnButton.setMessage(Component.translatable("gui.stagebox.manager.sync_enable_compact"));
        hubGroupSyncOnButton.setTooltip(Tooltip.create(Component.translatable("gui.stagebox.manager.sync_on")));
        hubGroupSyncOffButton.setMessage(Component.translatable("gui.stagebox.manager.sync_disable_compact"));
        hubGroupSyncOffButton.setTooltip(Tooltip.create(Component.translatable("gui.stagebox.manager.sync_off")));
        // Enables the press flash on these buttons. A null icon gives the flash without an icon.
        markGroupButton(hubCreateButton, GroupIcon.CREATE);
        markGroupButton(hubGroupRenameButton, GroupIcon.RENAME);
        markGroupButton(hubDeleteButton, GroupIcon.DELETE);
        markGroupButton(hubGroupQuickButton, GroupIcon.QUICK);
        markGroupButton(hubGroupNameSaveButton, null);
        markGroupButton(hubGroupNameCancelButton, null);
        markGroupButton(hubGroupPowerOnButton, GroupIcon.POWER_ON);
        markGroupButton(hubGroupPowerOffButton, GroupIcon.POWER_OFF);
        markGroupButton(hubGroupSyncOnButton, GroupIcon.SYNC_ON);
        markGroupButton(hubGroupSyncOffButton, GroupIcon.SYNC_OFF);
        for (Button button : hubAvailableButtons) {
            markGroupButton(button, null);
        }
        for (Button button : hubMemberButtons) {
            markGroupButton(button, null);
        }

        // Quick-adjust mode uses three columns, each with quickRows rows. Apply and back share the
        // row under the settings list, each half of its width: 63 pixels at the minimum width.
        int quickNavY = listNavY(quickRows());
        int quickHalf = (quickSettingWidth() - 4) / 2;
        addHubRows(hubQuickAvailableButtons, quickRows(), left + 12, top + 53, 128, this::addQuickDevice);
        addHubRows(hubQuickSelectedButtons, quickRows(), left + 145, top + 53, 128, this::removeQuickDevice);
        addHubRows(hubQuickSettingButtons, quickRows(), left + 278, top + 53, quickSettingWidth(), this::changeQuickSetting);
        hubQuickAvailablePrevButton =
            addManagerButton("^", left + 12, top + quickNavY, 30, button -> scrollQuickAvailable(-1), ButtonStyle.SMALL);
        hubQuickAvailableNextButton =
            addManagerButton("v", left + 45, top + quickNavY, 30, button -> scrollQuickAvailable(1), ButtonStyle.SMALL);
        hubQuickSelectedPrevButton =
            addManagerButton("^", left + 145, top + quickNavY, 30, button -> scrollQuickSelected(-1), ButtonStyle.SMALL);
        hubQuickSelectedNextButton =
            addManagerButton("v", left + 178, top + quickNavY, 30, button -> scrollQuickSelected(1), ButtonStyle.SMALL);
        hubQuickSettingPrevButton =
            addManagerButton("^", left + 278, top + quickNavY, 30, button -> scrollQuickSettings(-1), ButtonStyle.SMALL);
        hubQuickSettingNextButton =
            addManagerButton("v", left + 311, top + quickNavY, 30, button -> scrollQuickSettings(1), ButtonStyle.SMALL);
        hubQuickApplyButton =
            addManagerButton("apply", left + 278, top + quickNavY + 22, quickHalf, button -> applyQuickAdjust(), ButtonStyle.PRIMARY);
        hubQuickBackButton =
            addManagerButton("back", left + 282 + quickHalf, top + quickNavY + 22, quickHalf, button -> {
                hubQuick = false;
                quickDirty.clear();
                updateButtonState();
            }, ButtonStyle.SECONDARY);

        // Leaving a detail page clears its target, asks for a fresh manager list and remounts the
        // hub list widgets.
        hubDetailBackButton =
            addManagerButton("back", left + 12, top + 53, 104, button -> {
                hubDetail = false;
                hubDetailTarget = null;
                requestManagerList();
                rebuildPageWidgets();
                updateButtonState();
            }, ButtonStyle.SECONDARY);
    }

    /**
     * Each button captures its row index, and the callback adds the current scroll offset.
     */
    private void addHubRows(List<Button> rows, int count, int x, int y, int width, IntConsumer onRow) {
        for (int index = 0; index < count; index++) {
            int row = index;
            rows.add(addManagerButton(
                "", x, y + index * 20, width, button -> onRow.accept(row), ButtonStyle.LIST
            ));
        }
    }

    private static void markGroupButton(Button button, GroupIcon icon) {
        if (button instanceof StageBoxButton stageButton) {
            stageButton.setGroupFeedback(icon);
        }
    }

    /**
     * Drops packets for another speaker. Devices are sorted by kind, then x, y, z, so row order
     * stays stable between refreshes. Selections of devices or groups that no longer exist are
     * cleared.
     */
    public void handleManagerList(StageBoxDevicePackets.ListState packet) {
        if (!this.menu.getBlockPos().equals(packet.speakerPos())) {
            return;
        }
        this.managerRevision = packet.revision();
        this.managerTruncated = packet.truncated();
        List<StageBoxDevicePackets.Device> ordered = new ArrayList<>(packet.devices());
        ordered.sort(
            Comparator.comparing((StageBoxDevicePackets.Device device) -> device.id().kind().ordinal())
                .thenComparingInt(device -> device.id().pos().getX())
                .thenComparingInt(device -> device.id().pos().getY())
                .thenComparingInt(device -> device.id().pos().getZ())
        );
        this.managerDevices = List.copyOf(ordered);
        Map<StageBoxDeviceId, StageBoxDevicePackets.Device> deviceIndex = new HashMap<>();
        for (StageBoxDevicePackets.Device device : ordered) {
            deviceIndex.put(device.id(), device);
        }
        this.managerDeviceIndex = Map.copyOf(deviceIndex);
        this.managerGroups = packet.groups();
        // Only the selected ids are cleared. Scroll positions are clamped later by the update
        // methods.
        if (this.managerSelectedDevice != null && deviceById(this.managerSelectedDevice) == null) {
            this.managerSelectedDevice = null;
        }
        if (this.managerSelectedGroup != null && selectedManagerGroup() == null) {
            this.managerSelectedGroup = null;
            this.hubGroupNameMode = 0;
        }
        // Offline or missing devices leave the quick selection. Pending quick edits are then
        // discarded, because they were judged against the old selection.
        boolean selectionChanged = this.quickSelected.removeIf(id -> {
            StageBoxDevicePackets.Device device = deviceById(id);
            return device == null || !device.online();
        });
        if (selectionChanged) {
            this.quickDirty.clear();
        }
        Map<StageBoxDeviceId, Integer> ordinals = new HashMap<>();
        EnumMap<StageBoxDeviceId.Kind, Integer> counts = new EnumMap<>(StageBoxDeviceId.Kind.class);
        for (StageBoxDevicePackets.Device device : ordered) {
            // merge returns the updated count, so the first device of each kind gets ordinal 1.
            int ordinal = counts.merge(device.id().kind(), 1, Integer::sum);
            ordinals.put(device.id(), ordinal);
        }
        this.managerOrdinals = Map.copyOf(ordinals);
        // The name boxes are refilled from the new list only while unfocused, so text being typed
        // is not overwritten.
        if (this.hubRenameDevice && this.managerNameBox != null && !this.managerNameBox.isFocused()
            && selectedManagerDevice() != null) {
            this.managerNameBox.setValue(managerEditableDeviceName(selectedManagerDevice()));
        }
        if (this.hubGroupNameMode == 2 && this.managerGroupNameBox != null && !this.managerGroupNameBox.isFocused()
            && selectedManagerGroup() != null) {
            this.managerGroupNameBox.setValue(selectedManagerGroup().name());
        }
        updateButtonState();
    }

    private Button addManagerButton(String key, int x, int y, int width, Button.OnPress onPress,
        ButtonStyle style) {
        // Empty keys and the arrow labels are shown as-is; every other key is a translation key suffix.
        Component message = !key.isEmpty() && !key.equals("^") && !key.equals("v")
            ? Component.translatable("gui.stagebox.manager." + key) : Component.literal(key);
        Button button = addStageBoxButton(message, x, y, width, 18, onPress, style);
        managerWidgets.add(button);
        return button;
    }

    private HubDeviceSlider addHubSlider(StageBoxDeviceControl.Command command) {
        HubDeviceSlider slider = new HubDeviceSlider(this.leftPos + HUB_CONTROL_X, this.topPos + HUB_CONTROL_TOP, hubControlWidth(), 18, command);
        managerWidgets.add(addRenderableWidget(slider));
        return slider;
    }

    private void requestManagerList() {
        if (this.menu.hasConnectedSpeaker()) {
            StageBoxNetwork.sendToServer(StageBoxDevicePackets.Request.list(this.menu.getBlockPos()));
        }
    }

    /**
     * Sends nothing for more than 256 members or without a connected speaker. Every request
     * carries the last seen managerRevision.
     */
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

    /**
     * Devices of the selected kind, in managerDevices order.
     */
    private List<StageBoxDevicePackets.Device> hubDevices()
    {
        List<StageBoxDevicePackets.Device> result = new ArrayList<>();
        for (StageBoxDevicePackets.Device device : managerDevices)
        {
            if (device.id().kind() == hubKind) result.add(device);
        }
        return result;
    }

    /**
     * Online devices not yet in the selected group. Empty when no group is selected.
     */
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

    /**
     * Group members in device-list order, including offline ones. Member ids missing from the
     * current device list are not shown.
     */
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

    /**
     * Follows selection order and skips devices that are now missing or offline.
     */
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

    /**
     * Choosing a device starts its controls at the top, leaves rename mode and points the matching
     * editor page at it.
     */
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

    /**
     * A device has its default name when the name equals its kind label, a space and
     * pos.toShortString().
     */
    private static boolean hasDefaultDeviceName(StageBoxDevicePackets.Device device)
    {
        return device.name().equals(device.id().kind().label() + " " + device.id().pos().toShortString());
    }

    /**
     * The default name is shown as empty in the rename box, so the field starts blank.
     */
    private static String managerEditableDeviceName(StageBoxDevicePackets.Device device)
    {
        return hasDefaultDeviceName(device) ? "" : device.name();
    }

    /**
     * Default names are replaced by the translated kind name and the device's ordinal within its
     * kind. A missing ordinal falls back to 1.
     */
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

    /**
     * Rows 0..kinds-1 select a kind and clear the device selection. The extra last row goes
     * straight into the DJ controller detail page.
     */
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

    /**
     * Sends the next value for a button control, using the stage palette for lasers and disco
     * balls.
     */
    private void changeHubDevice(StageBoxDeviceControl.Command command)
    {
        StageBoxDevicePackets.Device device = selectedManagerDevice();
        if (device == null || !device.online() || !StageBoxDeviceControl.supports(device.id(), command)) return;
        // Power cannot change while the device follows the speaker's sync.
        if (command == StageBoxDeviceControl.Command.POWER && device.sync()) return;
        int value = nextHubValue(command, hubValue(device, command),
                device.id().kind() == StageBoxDeviceId.Kind.LASER || device.id().kind() == StageBoxDeviceId.Kind.DISCO);
        sendHubRequest(StageBoxDevicePackets.Action.DEVICE_COMMAND, device.id(), null, "", List.of(), command, value);
    }

    /**
     * Rename is offered only for online devices.
     */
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
        // The name is sent as typed. The command slot is filled with POWER and 0, as in the other
        // requests that carry no command.
        sendHubRequest(StageBoxDevicePackets.Action.RENAME_DEVICE, device.id(), null,
                managerNameBox.getValue(), List.of(), StageBoxDeviceControl.Command.POWER, 0);
        hubRenameDevice = false;
        updateButtonState();
    }

    private void locateHubDevice() {
        StageBoxDevicePackets.Device device = selectedManagerDevice();
        if (device == null || !device.online()) return;
        sendHubRequest(StageBoxDevicePackets.Action.LOCATE, device.id(), null, "", List.of(), StageBoxDeviceControl.Command.POWER, 0);
    }

    /**
     * Lasers, disco balls and floodlights use the inline controls and have no editor page. Other
     * kinds map to their page, become the detail target, and have their list requested so the
     * reply can select them.
     */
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
        // Selects the entry if it is already in the loaded list, scrolls it into view and discards
        // unapplied edits. Otherwise the list handler finishes the selection when the reply
        // arrives.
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
                    // The scroll tries to put the selected row first. Example: index 7 with 10
                    // screens and 6 rows clamps to 4.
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

    /**
     * Choosing a group resets both device columns to the top and leaves name editing.
     */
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

    /**
     * Sends the whole new member list. Nothing changes locally; the next list packet from the
     * server shows the result.
     */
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

    /**
     * A rename keeps the current members. The mode ends even when the group has gone.
     */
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

    /**
     * Only power and sync can be sent to a whole group.
     */
    private void commandHubGroup(StageBoxDeviceControl.Command command, int value)
    {
        StageBoxDevicePackets.Group group = selectedManagerGroup();
        if (group != null && (command == StageBoxDeviceControl.Command.POWER || command == StageBoxDeviceControl.Command.SYNC))
        {
            sendHubRequest(StageBoxDevicePackets.Action.GROUP_COMMAND, null, group.id(), "", List.of(), command, value);
        }
    }

    /**
     * Opening from a group preselects its online members. Opening from the device list starts with
     * an empty selection.
     */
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
        // Stops at 256 devices, the most sendHubRequest will send.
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

    /**
     * A command is common only if every chosen device has its capability bit. An empty selection
     * has none.
     */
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

    /**
     * One bit per command. These bits are tested against Device.capabilities(), so they must use
     * the same layout.
     */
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
        // A pending value wins over the snapshot of the current device values.
        return quickDirty.getOrDefault(command, quickSnapshotValue(command));
    }

    /**
     * Power is locked when the selection's sync value is anything but 0. A mixed sync value (-1)
     * therefore also locks power.
     */
    private boolean quickPowerLocked() {
        return !quickSelected.isEmpty() && quickValue(StageBoxDeviceControl.Command.SYNC) != 0;
    }

    /**
     * Returns the first option above current and wraps to the first option. Example with
     * brightness: 60 gives 75, 100 gives 0, and -1 (mixed) gives 0.
     */
    private static int nextOption(int current, int[] options) {
        for (int option : options) {
            if (option > current) {
                return option;
            }
        }
        return options[0];
    }

    /**
     * Shared by the inline buttons and quick-adjust.
     */
    private static int nextHubValue(StageBoxDeviceControl.Command command, int current, boolean stageColors) {
        return switch (command) {
            // Anything other than 1, including a mixed -1, turns the toggle on.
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
                // A color not in the palette has index -1 and restarts at the first entry.
                yield palette[(index + 1) % palette.length];
            }
            case BRIGHTNESS -> nextOption(current, new int[]{0, 25, 50, 75, 100});
            case SPEED -> nextOption(current, new int[]{25, 50, 75, 100});
            case BEAM_SIZE -> nextOption(current, new int[]{25, 50, 75, 100});
            case BEAM_RANGE -> nextOption(current, new int[]{32, 64, 128, 192, 256});
            // Effects cycle 0, 1, 2. A mixed -1 becomes 0.
            case EFFECT -> (current + 1) % 3;
            // Angles are set by their sliders, so cycling leaves them unchanged.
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
        // The stage palette is used only when every selected device is a laser or disco ball.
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
        // Cycling back to the snapshot value drops the pending entry, so apply sends only real
        // changes.
        if (value == quickSnapshotValue(command)) {
            quickDirty.remove(command);
        } else {
            quickDirty.put(command, value);
        }
        // Turning sync on locks power, so any pending power change is dropped.
        if (command == StageBoxDeviceControl.Command.SYNC && quickPowerLocked()) {
            quickDirty.remove(StageBoxDeviceControl.Command.POWER);
        }
        updateHubButtons();
    }

    /**
     * Power is dropped if sync still locks it. Nothing is sent without a selection and at least
     * one pending change.
     */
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
        // Sync off goes out first because power changes are locked while devices are synced.
        boolean syncOffFirst = syncChange != null && syncChange == 0
                && (commonHubCapabilities() & hubCapability(StageBoxDeviceControl.Command.SYNC)) != 0;
        if (syncOffFirst) {
            sendHubRequest(StageBoxDevicePackets.Action.SELECTION_COMMAND, null, null, "", members,
                    StageBoxDeviceControl.Command.SYNC, 0);
        }
        // EnumMap iterates in Command order. Commands that are no longer common to the selection
        // are skipped.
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

    /**
     * A button is active only when shown, allowed and the speaker is connected. Hidden buttons
     * lose their selected highlight.
     */
    private void showHubButton(Button button, boolean visible, boolean active) {
        button.visible = visible;
        button.active = visible && active && menu.hasConnectedSpeaker();
        if (!visible) {
            setButtonSelected(button, false);
        }
    }

    /**
     * Returns early until initHubWidgets has run. It then hides every manager widget and shows
     * only the set for the current tab and mode.
     */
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
            // The extra last row is the DJ controller entry and is never marked selected.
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
            // The selected device's own row is inactive.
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
        showHubButton(hubLocateButton, true, online);
        if (hubRenameDevice) {
            managerNameBox.visible = true;
            managerNameBox.active = true;
            showHubButton(hubNameSaveButton, true, online);
            showHubButton(hubNameCancelButton, true, true);
            return;
        }
        // Lasers, disco balls and floodlights get inline controls, in this fixed order, for the
        // commands their id supports.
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
            addHubControl(controls, selected, StageBoxDeviceControl.Command.YAW, hubYawSlider);
            addHubControl(controls, selected, StageBoxDeviceControl.Command.PITCH, hubPitchSlider);
            addHubControl(controls, selected, StageBoxDeviceControl.Command.COLOR, hubColorButton);
            addHubControl(controls, selected, StageBoxDeviceControl.Command.EFFECT, hubEffectButton);
            addHubControl(controls, selected, StageBoxDeviceControl.Command.SPREAD, hubSpreadButton);
            layoutHubControls(controls, false);
            // Set after layoutHubControls, which would otherwise make power active again. Power
            // stays locked while the device is synced.
            hubPowerButton.active = hubPowerButton.visible && menu.hasConnectedSpeaker() && !selected.sync();
            setPowerLockTooltip(hubPowerButton, selected.sync());
        } else if (online) {
            // Other kinds reuse their editor widgets in the control column, keeping each widget's
            // own visible and active state. The apply button moves next to the rename button.
            refreshLegacyEditorVisuals();
            layoutHubControls(hubLegacyEditorWidgets(), true);
            var apply = hubLegacyApplyButton();
            if (apply != null) {
                // Apply is shown only while the editor page has something visible to lay out.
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
        // Rename shrinks to 72 pixels when the apply button shares its row.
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

    /**
     * Apply is placed separately. List, nav and refresh widgets sit left of the editor column (x <
     * left + 244) and are hidden rather than laid out.
     */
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

    /**
     * Sync only ever deactivates power here. Being unsynced does not turn it back on.
     */
    private static void setPowerLockTooltip(Button button, boolean synced) {
        if (button == null) return;
        if (synced) button.active = false;
        button.setTooltip(Tooltip.create(synced
                ? Component.translatable("gui.stagebox.power_sync_locked")
                : button.getMessage()));
    }

    /**
     * Rainbow values show a striped swatch; other values show their 24-bit color.
     */
    private static void setLegacySwatch(Button button, int rgb, boolean rainbow) {
        if (button instanceof StageBoxButton stageButton) {
            stageButton.setSwatchColor(rainbow ? null : rgb & 0xFFFFFF);
            stageButton.setRainbowSwatch(rainbow);
            button.setTooltip(Tooltip.create(button.getMessage()));
        }
    }

    /**
     * Puts controls into viewport rows with scroll applied. With preserveEditorState, each
     * widget's own visible and active flags from the editor update are kept and only masked by the
     * viewport. If no editor widget is visible yet, the total becomes 0 and nothing moves.
     */
    private void layoutHubControls(List<AbstractWidget> controls, boolean preserveEditorState) {
        if (preserveEditorState && controls.stream().noneMatch(control -> control.visible)) {
            hubControlTotal = 0;
            return;
        }
        hubControlTotal = controls.size();
        hubControlScroll = Mth.clamp(hubControlScroll, 0, Math.max(0, hubControlTotal - hubControlRows()));
        for (int index = 0; index < controls.size(); index++) {
            AbstractWidget control = controls.get(index);
            // Rows above the scroll or past the last control row are hidden.
            boolean inViewport = index >= hubControlScroll && index < hubControlScroll + hubControlRows();
            boolean previousVisible = control.visible;
            boolean previousActive = control.active;
            control.setX(leftPos + HUB_CONTROL_X);
            control.setY(topPos + HUB_CONTROL_TOP + (index - hubControlScroll) * ROW_STEP);
            control.setWidth(hubControlWidth());
            control.visible = inViewport && (!preserveEditorState || previousVisible);
            control.active = control.visible && menu.hasConnectedSpeaker() && (!preserveEditorState || previousActive);
            // A focused widget that scrolls out of view loses focus, so keys no longer reach it.
            if (!control.visible && getFocused() == control) setFocused(null);
        }
    }

    /**
     * Group list, name editing, both device columns and the group command buttons.
     */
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
            // Save is enabled only when the cleaned name is non-null and non-empty.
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
        // The available list's nav buttons follow the rows actually shown.
        int availableNavY = topPos + listNavY(occupiedRows(available.size(), hubAvailableButtons.size()));
        hubAvailablePrevButton.setY(availableNavY);
        hubAvailableNextButton.setY(availableNavY);
        updateHubDeviceRows(hubAvailableButtons, available, hubAvailableScroll, '+');
        updateHubDeviceRows(hubMemberButtons, members, hubMemberScroll, '-');
        showHubButton(hubAvailablePrevButton, hasSelection, hubAvailableScroll > 0);
        showHubButton(hubAvailableNextButton, hasSelection, hubAvailableScroll + hubAvailableButtons.size() < available.size());
        showHubButton(hubMemberPrevButton, hasSelection, hubMemberScroll > 0);
        showHubButton(hubMemberNextButton, hasSelection, hubMemberScroll + hubMemberButtons.size() < members.size());

        // Group power and sync are enabled when at least one online member supports them.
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
                // Every row passed here was made by addStageBoxButton, so the cast below holds.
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

    /**
     * Three columns: available devices, chosen devices and the settings common to all chosen
     * devices. The nav and apply rows follow the length of each list.
     */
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
        // A pending power change is dropped for as long as sync locks it.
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
        // Integer.MIN_VALUE shows "unavailable". -1 shows "mixed" except for yaw and pitch, where
        // -1 is a real angle. Any other value is formatted per command.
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

    /**
     * Colors outside the named set are shown as a hex code of their low 24 bits.
     */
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

    /**
     * A toggle indicator appears only for exact 0 or 1, so mixed values show none. The swatch
     * shows plain 24-bit colors, a rainbow swatch stands for 0x1000000 and 0x1000001, and -1 shows
     * no swatch.
     */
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

    // The standalone stage light tab is never shown.
    private boolean isLightTabVisible() {
        return false;
    }

    /**
     * An editor page is open only in the device list view, with an online device of that kind
     * selected and no rename in progress.
     */
    private boolean isHubLegacyEditor(StageBoxDeviceId.Kind kind) {
        StageBoxDevicePackets.Device device = selectedManagerDevice();
        return selectedTab == ScreenTab.DEVICES && !hubQuick && !hubDetail && !hubRenameDevice
                && device != null && device.online() && device.id().kind() == kind;
    }

    private boolean isLedScreensTabVisible() {
        return isHubLegacyEditor(StageBoxDeviceId.Kind.LED_SCREEN);
    }

    private boolean isPixelLightTabVisible() {
        return isHubLegacyEditor(StageBoxDeviceId.Kind.PIXEL_LIGHT);
    }

    private boolean isTrackingSpotlightTabVisible() {
        return isHubLegacyEditor(StageBoxDeviceId.Kind.SPOTLIGHT);
    }

    private boolean isSmokeMachineTabVisible() {
        return isHubLegacyEditor(StageBoxDeviceId.Kind.SMOKE);
    }

    private boolean isSparkFountainTabVisible() {
        return isHubLegacyEditor(StageBoxDeviceId.Kind.SPARK);
    }

    private boolean isDjControllerTabVisible() {
        return selectedTab == ScreenTab.DEVICES && hubDetail && selectedDeviceType == DeviceType.DJ_CONTROLLER;
    }

    /**
     * Each tab button is disabled while its tab is open. Each group's visibility follows its page,
     * and manager widgets are shown on both hub tabs; updateHubButtons then hides the ones not in
     * use.
     */
    private void updateTabVisibility() {
        boolean showMusicTab = selectedTab == ScreenTab.MUSIC;
        boolean showDeviceTab = selectedTab == ScreenTab.DEVICES;
        boolean showLightTab = isLightTabVisible();
        boolean showLedScreensTab = isLedScreensTabVisible();
        boolean showPixelLightTab = isPixelLightTabVisible();
        boolean showTrackingSpotlightTab = isTrackingSpotlightTabVisible();
        boolean showSmokeMachineTab = isSmokeMachineTabVisible();
        boolean showSparkFountainTab = isSparkFountainTabVisible();
        boolean showDjControllerTab = isDjControllerTabVisible();
        if (musicTabButton != null) {
            musicTabButton.visible = true;
            musicTabButton.active = !showMusicTab;
        }
        if (devicesTabButton != null) {
            devicesTabButton.visible = true;
            devicesTabButton.active = !showDeviceTab;
        }
        if (managerTabButton != null) {
            managerTabButton.visible = true;
            managerTabButton.active = selectedTab != ScreenTab.MANAGER;
        }
        setWidgetGroupVisible(musicWidgets, showMusicTab);
        setWidgetGroupVisible(deviceSidebarWidgets, false);
        setWidgetGroupVisible(lightWidgets, showLightTab);
        setWidgetGroupVisible(ledWidgets, showLedScreensTab);
        setWidgetGroupVisible(pixelWidgets, showPixelLightTab);
        setWidgetGroupVisible(trackingSpotlightWidgets, showTrackingSpotlightTab);
        setWidgetGroupVisible(smokeMachineWidgets, showSmokeMachineTab);
        setWidgetGroupVisible(sparkFountainWidgets, showSparkFountainTab);
        setWidgetGroupVisible(djControllerWidgets, showDjControllerTab);
        setWidgetGroupVisible(managerWidgets, selectedTab == ScreenTab.MANAGER || showDeviceTab);
    }

    private void updateDeviceTypeButtonState() {
        DeviceType[] deviceTypes = DeviceType.values();
        // The device type sidebar is always hidden.
        boolean showDeviceTab = false;
        deviceTypeScroll = Mth.clamp(deviceTypeScroll, 0, Math.max(0, deviceTypes.length - deviceTypeRows));
        for (int i = 0; i < deviceTypeButtons.size(); i++) {
            Button button = deviceTypeButtons.get(i);
            int index = deviceTypeScroll + i;
            if (showDeviceTab && index < deviceTypes.length) {
                DeviceType deviceType = deviceTypes[index];
                boolean selected = deviceType == selectedDeviceType;
                button.visible = true;
                button.active = !selected;
                setButtonSelected(button, selected);
                button.setMessage(Component.literal(selected ? "> " : "  ").append(Component.translatable(deviceType.translationKey)));
            } else {
                button.visible = false;
                button.active = false;
                setButtonSelected(button, false);
                button.setMessage(Component.empty());
            }
        }
        if (devicePrevButton != null) {
            devicePrevButton.visible = showDeviceTab;
            devicePrevButton.active = showDeviceTab && deviceTypeScroll > 0;
        }
        if (deviceNextButton != null) {
            deviceNextButton.visible = showDeviceTab;
            deviceNextButton.active = showDeviceTab && deviceTypeScroll + deviceTypeRows < deviceTypes.length;
        }
    }

    private void updateLightButtonState() {
        boolean showLightTab = isLightTabVisible();
        updateLightGroup(showLightTab,
                menu.hasLaserLights(),
                menu.isLaserActive(),
                menu.isLaserSynced(),
                menu.getLaserSpeedPercent(),
                menu.getLaserColorRgb(),
                menu.getLaserEffectMode(),
                menu.getLaserBrightnessPercent(),
                menu.getLaserBeamSizePercent(),
                menu.getLaserBeamRangeBlocks(),
                StageLightType.LASER,
                laserPowerButton,
                laserSyncButton,
                laserColorButton,
                laserEffectButton,
                laserSpeedSlider,
                laserBrightnessSlider,
                laserBeamSizeSlider,
                laserBeamRangeSlider);
        updateLightGroup(showLightTab,
                menu.hasDiscoBallLights(),
                menu.isDiscoBallActive(),
                menu.isDiscoBallSynced(),
                menu.getDiscoBallSpeedPercent(),
                menu.getDiscoBallColorRgb(),
                menu.getDiscoBallEffectMode(),
                menu.getDiscoBallBrightnessPercent(),
                menu.getDiscoBallBeamSizePercent(),
                menu.getDiscoBallBeamRangeBlocks(),
                StageLightType.DISCO_BALL,
                discoPowerButton,
                discoSyncButton,
                discoColorButton,
                discoEffectButton,
                discoSpeedSlider,
                discoBrightnessSlider,
                discoBeamSizeSlider,
                discoBeamRangeSlider);
        if (discoSpreadButton != null) {
            discoSpreadButton.visible = showLightTab;
            discoSpreadButton.active = showLightTab && menu.hasDiscoBallLights();
            discoSpreadButton.setMessage(Component.translatable("gui.stagebox.light_spread",
                    Component.translatable(menu.isDiscoBallWideSpread()
                            ? "gui.stagebox.light_spread_360"
                            : "gui.stagebox.light_spread_directional")));
        }
    }

    /**
     * List rows, nav and refresh follow the page. The editor appears only once a screen is
     * selected.
     */
    private void updateLedScreenButtonState() {
        boolean showLedTab = isLedScreensTabVisible();
        ledScreenScroll = Mth.clamp(ledScreenScroll, 0, Math.max(0, ledScreens.size() - ledScreenRows));
        boolean showEditor = showLedTab && getSelectedLedScreen() != null;
        for (int i = 0; i < ledScreenButtons.size(); i++) {
            Button button = ledScreenButtons.get(i);
            int index = ledScreenScroll + i;
            if (showLedTab && index < ledScreens.size()) {
                boolean selected = index == selectedLedScreenIndex;
                button.visible = true;
                button.active = !selected;
                setButtonSelected(button, selected);
                button.setMessage(hubDetailName(StageBoxDeviceId.Kind.LED_SCREEN, ledScreens.get(index).rootPos(),
                        Component.translatable("gui.stagebox.led_screen_entry", index + 1)));
            } else {
                button.visible = false;
                button.active = false;
                setButtonSelected(button, false);
                button.setMessage(Component.empty());
            }
        }
        if (ledPrevPageButton != null) {
            ledPrevPageButton.visible = showLedTab;
            ledPrevPageButton.active = showLedTab && ledScreenScroll > 0;
        }
        if (ledNextPageButton != null) {
            ledNextPageButton.visible = showLedTab;
            ledNextPageButton.active = showLedTab && ledScreenScroll + ledScreenRows < ledScreens.size();
        }
        if (ledRefreshButton != null) {
            ledRefreshButton.visible = showLedTab;
            ledRefreshButton.active = showLedTab;
        }
        setLedEditorVisible(showEditor);
        if (showEditor) {
            updateLedEditorMessages();
        }
    }

    /**
     * Power stays disabled while the screen follows the speaker's sync.
     */
    private void setLedEditorVisible(boolean visible) {
        if (ledTextBox != null) {
            ledTextBox.visible = visible;
            ledTextBox.active = visible;
            ledTextBox.setEditable(visible);
        }
        if (ledPowerButton != null) {
            ledPowerButton.visible = visible;
            ledPowerButton.active = visible && !ledSyncWithSpeaker;
        }
        if (ledSyncButton != null) {
            ledSyncButton.visible = visible;
            ledSyncButton.active = visible;
        }
        if (ledColorButton != null) {
            ledColorButton.visible = visible;
            ledColorButton.active = visible;
        }
        if (ledModeButton != null) {
            ledModeButton.visible = visible;
            ledModeButton.active = visible;
        }
        if (ledApplyButton != null) {
            ledApplyButton.visible = visible;
            ledApplyButton.active = visible;
        }
        if (ledSpeedSlider != null) {
            ledSpeedSlider.visible = visible;
            ledSpeedSlider.active = visible;
        }
        if (ledBrightnessSlider != null) {
            ledBrightnessSlider.visible = visible;
            ledBrightnessSlider.active = visible;
        }
        if (ledTextScaleSlider != null) {
            ledTextScaleSlider.visible = visible;
            ledTextScaleSlider.active = visible;
        }
    }

    private void updatePixelLightButtonState() {
        boolean showPixelTab = isPixelLightTabVisible();
        pixelGroupScroll = Mth.clamp(pixelGroupScroll, 0, Math.max(0, pixelLightGroups.size() - pixelGroupRows));
        boolean showEditor = showPixelTab && getSelectedPixelGroup() != null;
        for (int i = 0; i < pixelGroupButtons.size(); i++) {
            Button button = pixelGroupButtons.get(i);
            int index = pixelGroupScroll + i;
            if (showPixelTab && index < pixelLightGroups.size()) {
                SpeakerPixelLightListPacket.PixelLightSnapshot group = pixelLightGroups.get(index);
                boolean selected = index == selectedPixelGroupIndex;
                button.visible = true;
                button.active = !selected;
                setButtonSelected(button, selected);
                button.setMessage(hubDetailName(StageBoxDeviceId.Kind.PIXEL_LIGHT, group.rootPos(),
                        Component.translatable("gui.stagebox.pixel_group_row", index + 1, group.blockCount())));
            } else {
                button.visible = false;
                button.active = false;
                setButtonSelected(button, false);
                button.setMessage(Component.empty());
            }
        }
        if (pixelPrevPageButton != null) {
            pixelPrevPageButton.visible = showPixelTab;
            pixelPrevPageButton.active = showPixelTab && pixelGroupScroll > 0;
        }
        if (pixelNextPageButton != null) {
            pixelNextPageButton.visible = showPixelTab;
            pixelNextPageButton.active = showPixelTab && pixelGroupScroll + pixelGroupRows < pixelLightGroups.size();
        }
        if (pixelRefreshButton != null) {
            pixelRefreshButton.visible = showPixelTab;
            pixelRefreshButton.active = showPixelTab;
        }
        setPixelEditorVisible(showEditor);
        if (showEditor) {
            updatePixelEditorMessages();
        }
    }

    private void setPixelEditorVisible(boolean visible) {
        if (pixelPowerButton != null) {
            pixelPowerButton.visible = visible;
            pixelPowerButton.active = visible && !pixelSyncWithSpeaker;
        }
        if (pixelApplyButton != null) {
            pixelApplyButton.visible = visible;
            pixelApplyButton.active = visible;
        }
        if (pixelSyncButton != null) {
            pixelSyncButton.visible = visible;
            pixelSyncButton.active = visible;
        }
        if (pixelModeButton != null) {
            pixelModeButton.visible = visible;
            pixelModeButton.active = visible;
        }
        if (pixelMainColorButton != null) {
            pixelMainColorButton.visible = visible;
            pixelMainColorButton.active = visible;
        }
        if (pixelSecondaryColorButton != null) {
            pixelSecondaryColorButton.visible = visible;
        }
        if (pixelSpeedSlider != null) {
            pixelSpeedSlider.visible = visible;
            pixelSpeedSlider.active = visible;
        }
        if (pixelBrightnessSlider != null) {
            pixelBrightnessSlider.visible = visible;
            pixelBrightnessSlider.active = visible;
        }
        if (pixelDirectionButton != null) {
            pixelDirectionButton.visible = visible;
            pixelDirectionButton.active = visible;
        }
        if (pixelTailSlider != null) {
            pixelTailSlider.visible = visible;
        }
    }

    /**
     * Secondary color, direction and tail are enabled only for modes that use them. Sliders are
     * refreshed only while unfocused.
     */
    private void updatePixelEditorMessages() {
        PixelLightMode mode = PixelLightMode.byId(pixelMode);
        if (pixelPowerButton != null) {
            pixelPowerButton.setMessage(Component.translatable(pixelActive
                    ? "gui.stagebox.pixel_power_on"
                    : "gui.stagebox.pixel_power_off"));
            pixelPowerButton.active = pixelPowerButton.visible && !pixelSyncWithSpeaker;
        }
        if (pixelSyncButton != null) {
            pixelSyncButton.setMessage(Component.translatable(pixelSyncWithSpeaker
                    ? "gui.stagebox.pixel_sync_on"
                    : "gui.stagebox.pixel_sync_off"));
        }
        if (pixelModeButton != null) {
            pixelModeButton.setMessage(Component.translatable("gui.stagebox.pixel_mode",
                    Component.translatable(mode.translationKey())));
        }
        if (pixelMainColorButton != null) {
            pixelMainColorButton.setMessage(Component.translatable("gui.stagebox.pixel_main_color",
                    getPixelColorName(pixelMainColorRgb)));
        }
        if (pixelSecondaryColorButton != null) {
            pixelSecondaryColorButton.setMessage(Component.translatable("gui.stagebox.pixel_secondary_color",
                    getPixelColorName(pixelSecondaryColorRgb)));
            pixelSecondaryColorButton.active = pixelSecondaryColorButton.visible && mode.usesSecondaryColor();
        }
        if (pixelDirectionButton != null) {
            pixelDirectionButton.setMessage(Component.translatable("gui.stagebox.pixel_direction",
                    Component.translatable(pixelReverse ? "gui.stagebox.pixel_reverse" : "gui.stagebox.pixel_forward")));
            pixelDirectionButton.active = pixelDirectionButton.visible && mode.usesDirection();
        }
        if (pixelSpeedSlider != null && !pixelSpeedSlider.isFocused()) {
            pixelSpeedSlider.syncValue();
        }
        if (pixelBrightnessSlider != null && !pixelBrightnessSlider.isFocused()) {
            pixelBrightnessSlider.syncValue();
        }
        if (pixelTailSlider != null && !pixelTailSlider.isFocused()) {
            pixelTailSlider.syncValue();
        }
        if (pixelTailSlider != null) {
            pixelTailSlider.active = pixelTailSlider.visible && mode.usesTailLength();
        }
    }

    private void updateTrackingSpotlightButtonState() {
        boolean showTab = isTrackingSpotlightTabVisible();
        trackingSpotlightScroll = Mth.clamp(trackingSpotlightScroll, 0,
                Math.max(0, trackingSpotlights.size() - trackingSpotlightRows));
        boolean showEditor = showTab && getSelectedTrackingSpotlight() != null;
        for (int i = 0; i < trackingSpotlightButtons.size(); i++) {
            Button button = trackingSpotlightButtons.get(i);
            int index = trackingSpotlightScroll + i;
            if (!showTab || index >= trackingSpotlights.size()) {
                button.visible = false;
                button.active = false;
                setButtonSelected(button, false);
                button.setMessage(Component.empty());
            } else {
                boolean selected = index == selectedTrackingSpotlightIndex;
                button.visible = true;
                button.active = !selected;
                setButtonSelected(button, selected);
                button.setMessage(hubDetailName(StageBoxDeviceId.Kind.SPOTLIGHT, trackingSpotlights.get(index).pos(),
                        Component.translatable("gui.stagebox.tracking_spotlight_row", index + 1)));
            }
        }
        if (trackingSpotlightPrevButton != null) {
            trackingSpotlightPrevButton.visible = showTab;
            trackingSpotlightPrevButton.active = showTab && trackingSpotlightScroll > 0;
        }
        if (trackingSpotlightNextButton != null) {
            trackingSpotlightNextButton.visible = showTab;
            trackingSpotlightNextButton.active = showTab
                    && trackingSpotlightScroll + trackingSpotlightRows < trackingSpotlights.size();
        }
        if (trackingSpotlightRefreshButton != null) {
            trackingSpotlightRefreshButton.visible = showTab;
            trackingSpotlightRefreshButton.active = showTab;
        }
        setTrackingSpotlightEditorVisible(showEditor);
        if (showEditor)
            updateTrackingSpotlightEditorMessages();
    }

    /**
     * Everything except the list rows, nav and refresh belongs to the editor.
     */
    private void setTrackingSpotlightEditorVisible(boolean visible) {
        for (AbstractWidget widget : trackingSpotlightWidgets) {
            if (widget == trackingSpotlightRefreshButton
                    || widget == trackingSpotlightPrevButton
                    || widget == trackingSpotlightNextButton
                    || trackingSpotlightButtons.contains(widget))
                continue;
            widget.visible = visible;
            widget.active = visible;
        }
        if (trackingSpotlightPowerButton != null)
            trackingSpotlightPowerButton.active = visible && !trackingSpotlightSync;
    }

    private void updateTrackingSpotlightEditorMessages() {
        TrackingSpotlightMode mode = TrackingSpotlightMode.byId(trackingSpotlightMode);
        if (trackingSpotlightPowerButton != null) {
            trackingSpotlightPowerButton.setMessage(Component.translatable(trackingSpotlightActive
                    ? "gui.stagebox.tracking_spotlight_power_on"
                    : "gui.stagebox.tracking_spotlight_power_off"));
            trackingSpotlightPowerButton.active = trackingSpotlightPowerButton.visible && !trackingSpotlightSync;
        }
        if (trackingSpotlightSyncButton != null)
            trackingSpotlightSyncButton.setMessage(Component.translatable(trackingSpotlightSync
                    ? "gui.stagebox.tracking_spotlight_sync_on"
                    : "gui.stagebox.tracking_spotlight_sync_off"));
        if (trackingSpotlightModeButton != null)
            trackingSpotlightModeButton.setMessage(Component.translatable(
                    "gui.stagebox.tracking_spotlight_mode_short", Component.translatable(mode.translationKey())));
        if (trackingSpotlightTargetButton != null) {
            String targetName;
            if (mode == TrackingSpotlightMode.SELECTED_PLAYER) {
                targetName = trackingSpotlightSelectedTargetName.isBlank()
                        ? Component.translatable("gui.stagebox.tracking_spotlight_target_none").getString()
                        : trackingSpotlightSelectedTargetName;
            } else {
                SpeakerTrackingSpotlightListPacket.SpotlightSnapshot selected = getSelectedTrackingSpotlight();
                targetName = selected == null || selected.resolvedTargetName().isBlank()
                        ? Component.translatable("gui.stagebox.tracking_spotlight_target_none").getString()
                        : selected.resolvedTargetName();
            }
            trackingSpotlightTargetButton.setMessage(Component.translatable(
                    "gui.stagebox.tracking_spotlight_target", targetName));
            // The target can only be picked by hand in the selected-player mode
            trackingSpotlightTargetButton.active = trackingSpotlightTargetButton.visible
                    && mode == TrackingSpotlightMode.SELECTED_PLAYER;
        }
        if (trackingSpotlightColorButton != null)
            trackingSpotlightColorButton.setMessage(Component.translatable(
                    "gui.stagebox.tracking_spotlight_color", getTrackingSpotlightColorName(trackingSpotlightColor)));
        syncTrackingSpotlightSliders();
    }

    private void syncTrackingSpotlightSliders() {
        for (TrackingSpotlightSlider slider : new TrackingSpotlightSlider[]{
                trackingSpotlightRangeSlider,
                trackingSpotlightRotationSlider,
                trackingSpotlightBrightnessSlider,
                trackingSpotlightBeamSizeSlider,
                trackingSpotlightBeamRangeSlider,
                trackingSpotlightPanSlider,
                trackingSpotlightTiltSlider
        }) {
            if (slider != null && !slider.isFocused())
                slider.syncValue();
        }
    }

    private void updateSmokeMachineButtonState() {
        boolean showTab = isSmokeMachineTabVisible();
        smokeMachineScroll = Mth.clamp(smokeMachineScroll, 0,
                Math.max(0, smokeMachines.size() - smokeMachineRows));
        boolean showEditor = showTab && getSelectedSmokeMachine() != null;
        for (int i = 0; i < smokeMachineButtons.size(); i++) {
            Button button = smokeMachineButtons.get(i);
            int index = smokeMachineScroll + i;
            if (!showTab || index >= smokeMachines.size()) {
                button.visible = false;
                button.active = false;
                setButtonSelected(button, false);
                button.setMessage(Component.empty());
            } else {
                boolean selected = index == selectedSmokeMachineIndex;
                button.visible = true;
                button.active = !selected;
                setButtonSelected(button, selected);
                button.setMessage(hubDetailName(StageBoxDeviceId.Kind.SMOKE, smokeMachines.get(index).pos(),
                        Component.translatable("gui.stagebox.smoke_machine_row", index + 1)));
            }
        }
        if (smokeMachinePrevButton != null) {
            smokeMachinePrevButton.visible = showTab;
            smokeMachinePrevButton.active = showTab && smokeMachineScroll > 0;
        }
        if (smokeMachineNextButton != null) {
            smokeMachineNextButton.visible = showTab;
            smokeMachineNextButton.active = showTab && smokeMachineScroll + smokeMachineRows < smokeMachines.size();
        }
        if (smokeMachineRefreshButton != null) {
            smokeMachineRefreshButton.visible = showTab;
            smokeMachineRefreshButton.active = showTab;
        }
        setSmokeMachineEditorVisible(showEditor);
        if (showEditor)
            updateSmokeMachineEditorMessages();
    }

    private void setSmokeMachineEditorVisible(boolean visible) {
        for (AbstractWidget widget : smokeMachineWidgets) {
            if (widget == smokeMachineRefreshButton || widget == smokeMachinePrevButton
                    || widget == smokeMachineNextButton || smokeMachineButtons.contains(widget)) {
                continue;
            }
            widget.visible = visible;
            widget.active = visible;
        }
        if (smokeMachinePowerButton != null)
            smokeMachinePowerButton.active = visible && !smokeMachineSync;
    }

    private void updateSmokeMachineEditorMessages() {
        SmokeMachineMode mode = SmokeMachineMode.byId(smokeMachineMode);
        if (smokeMachinePowerButton != null) {
            smokeMachinePowerButton.setMessage(Component.translatable(smokeMachineActive
                    ? "gui.stagebox.smoke_power_on"
                    : "gui.stagebox.smoke_power_off"));
            smokeMachinePowerButton.active = smokeMachinePowerButton.visible && !smokeMachineSync;
        }
        if (smokeMachineSyncButton != null)
            smokeMachineSyncButton.setMessage(Component.translatable(smokeMachineSync
                    ? "gui.stagebox.smoke_sync_on"
                    : "gui.stagebox.smoke_sync_off"));
        if (smokeMachineModeButton != null)
            smokeMachineModeButton.setMessage(Component.translatable(
                    "gui.stagebox.smoke_mode", Component.translatable(mode.translationKey())));
        for (SmokeMachineSlider slider : new SmokeMachineSlider[]{
                smokeMachineDensitySlider,
                smokeMachineOutputSpeedSlider,
                smokeMachineSpreadSlider,
                smokeMachineRiseSlider,
                smokeMachineLifetimeSlider,
                smokeMachineFrequencySlider
        }) {
            if (slider != null && !slider.isFocused())
                slider.syncValue();
        }
        if (smokeMachineFrequencySlider != null)
            smokeMachineFrequencySlider.active = smokeMachineFrequencySlider.visible && mode.usesFrequency();
    }

    private void updateSparkFountainButtonState() {
        boolean showTab = isSparkFountainTabVisible();
        sparkFountainScroll = Mth.clamp(sparkFountainScroll, 0,
                Math.max(0, sparkFountains.size() - sparkFountainRows));
        boolean showEditor = showTab && getSelectedSparkFountain() != null;
        for (int i = 0; i < sparkFountainButtons.size(); i++) {
            Button button = sparkFountainButtons.get(i);
            int index = sparkFountainScroll + i;
            if (!showTab || index >= sparkFountains.size()) {
                button.visible = false;
                button.active = false;
                setButtonSelected(button, false);
                button.setMessage(Component.empty());
            } else {
                boolean selected = index == selectedSparkFountainIndex;
                button.visible = true;
                button.active = !selected;
                setButtonSelected(button, selected);
                button.setMessage(hubDetailName(StageBoxDeviceId.Kind.SPARK, sparkFountains.get(index).pos(),
                        Component.translatable("gui.stagebox.spark_fountain_row", index + 1)));
            }
        }
        if (sparkFountainPrevButton != null) {
            sparkFountainPrevButton.visible = showTab;
            sparkFountainPrevButton.active = showTab && sparkFountainScroll > 0;
        }
        if (sparkFountainNextButton != null) {
            sparkFountainNextButton.visible = showTab;
            sparkFountainNextButton.active = showTab && sparkFountainScroll + sparkFountainRows < sparkFountains.size();
        }
        if (sparkFountainRefreshButton != null) {
            sparkFountainRefreshButton.visible = showTab;
            sparkFountainRefreshButton.active = showTab;
        }
        setSparkFountainEditorVisible(showEditor);
        if (showEditor)
            updateSparkFountainEditorMessages();
    }

    private void setSparkFountainEditorVisible(boolean visible) {
        for (AbstractWidget widget : sparkFountainWidgets) {
            if (widget == sparkFountainRefreshButton || widget == sparkFountainPrevButton
                    || widget == sparkFountainNextButton || sparkFountainButtons.contains(widget)) {
                continue;
            }
            widget.visible = visible;
            widget.active = visible;
        }
        if (sparkFountainPowerButton != null)
            sparkFountainPowerButton.active = visible && !sparkFountainSync;
    }

    private void updateDjControllerButtonState() {
        boolean showTab = isDjControllerTabVisible();
        djControllerScroll = Mth.clamp(djControllerScroll, 0,
                Math.max(0, djControllers.size() - djControllerRows));
        for (int i = 0; i < djControllerButtons.size(); i++) {
            Button button = djControllerButtons.get(i);
            int index = djControllerScroll + i;
            if (!showTab || index >= djControllers.size()) {
                button.visible = false;
                button.active = false;
                setButtonSelected(button, false);
                button.setMessage(Component.empty());
            } else {
                boolean selected = index == selectedDjControllerIndex;
                button.visible = true;
                button.active = !selected;
                setButtonSelected(button, selected);
                button.setMessage(Component.literal(selected ? "> " : "  ")
                        .append(Component.translatable("gui.stagebox.dj_controller_entry", index + 1)));
            }
        }
        if (djControllerPrevButton != null) {
            djControllerPrevButton.visible = showTab;
            djControllerPrevButton.active = showTab && djControllerScroll > 0;
        }
        if (djControllerNextButton != null) {
            djControllerNextButton.visible = showTab;
            djControllerNextButton.active = showTab && djControllerScroll + djControllerRows < djControllers.size();
        }
        if (djControllerRefreshButton != null) {
            djControllerRefreshButton.visible = showTab;
            djControllerRefreshButton.active = showTab;
        }
    }

    private void updateSparkFountainEditorMessages() {
        SparkFountainMode mode = SparkFountainMode.byId(sparkFountainMode);
        if (sparkFountainPowerButton != null) {
            sparkFountainPowerButton.setMessage(Component.translatable(sparkFountainActive
                    ? "gui.stagebox.spark_power_on"
                    : "gui.stagebox.spark_power_off"));
            sparkFountainPowerButton.active = sparkFountainPowerButton.visible && !sparkFountainSync;
        }
        if (sparkFountainSyncButton != null)
            sparkFountainSyncButton.setMessage(Component.translatable(sparkFountainSync
                    ? "gui.stagebox.spark_sync_on"
                    : "gui.stagebox.spark_sync_off"));
        if (sparkFountainModeButton != null)
            sparkFountainModeButton.setMessage(Component.translatable(
                    "gui.stagebox.spark_mode", Component.translatable(mode.translationKey())));
        if (sparkFountainColorButton != null)
            sparkFountainColorButton.setMessage(Component.translatable("gui.stagebox.spark_color",
                    Component.translatable(SparkFountainColor.byId(sparkFountainColor).translationKey())));
        for (SparkFountainSlider slider : new SparkFountainSlider[]{
                sparkFountainHeightSlider,
                sparkFountainWidthSlider,
                sparkFountainIntensitySlider,
                sparkFountainDensitySlider,
                sparkFountainDurationSlider,
                sparkFountainFrequencySlider,
                sparkFountainSparkleSlider
        }) {
            if (slider != null && !slider.isFocused())
                slider.syncValue();
        }
        if (sparkFountainFrequencySlider != null)
            sparkFountainFrequencySlider.active = sparkFountainFrequencySlider.visible && mode.usesFrequency();
    }

    private void updateLedEditorMessages() {
        if (ledPowerButton != null) {
            ledPowerButton.setMessage(Component.translatable(ledScreenOn
                    ? "gui.stagebox.led_screen_on"
                    : "gui.stagebox.led_screen_off"));
            ledPowerButton.active = ledPowerButton.visible && !ledSyncWithSpeaker;
        }
        if (ledSyncButton != null)
            ledSyncButton.setMessage(Component.translatable(ledSyncWithSpeaker
                    ? "gui.stagebox.led_sync_on"
                    : "gui.stagebox.led_sync_off"));
        if (ledColorButton != null)
            ledColorButton.setMessage(Component.translatable("gui.stagebox.led_color", getLedTextColorName(ledColorRgb)));
        if (ledModeButton != null)
            ledModeButton.setMessage(Component.translatable("gui.stagebox.led_mode", getLedModeName(ledMode)));
        if (ledSpeedSlider != null && !ledSpeedSlider.isFocused())
            ledSpeedSlider.syncValue();
        if (ledBrightnessSlider != null && !ledBrightnessSlider.isFocused())
            ledBrightnessSlider.syncValue();
        if (ledTextScaleSlider != null && !ledTextScaleSlider.isFocused())
            ledTextScaleSlider.syncValue();
    }

    /**
     * Shared by the laser and disco columns. Power is disabled while synced, and a focused slider
     * is not moved under the user.
     */
    private void updateLightGroup(
            boolean enabled,
            boolean hasLights,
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
            powerButton.active = enabled && hasLights && !syncEnabled;
            powerButton.setMessage(Component.translatable(poweredOn ? "gui.stagebox.light_power_on" : "gui.stagebox.light_power_off"));
        }
        if (syncButton != null) {
            syncButton.visible = enabled;
            syncButton.active = enabled && hasLights;
            syncButton.setMessage(Component.translatable(syncEnabled ? "gui.stagebox.light_sync_on" : "gui.stagebox.light_sync_off"));
        }
        if (colorButton != null) {
            colorButton.visible = enabled;
            colorButton.active = enabled && hasLights;
            colorButton.setMessage(Component.translatable("gui.stagebox.light_color", getStageLightColorName(colorRgb)));
        }
        if (effectButton != null) {
            effectButton.visible = enabled;
            effectButton.active = enabled && hasLights;
            effectButton.setMessage(Component.translatable("gui.stagebox.light_effect", getStageLightEffectName(lightType, effectMode)));
        }
        if (speedSlider != null) {
            speedSlider.visible = enabled;
            speedSlider.active = enabled && hasLights;
            if (!speedSlider.isFocused()) {
                speedSlider.setSpeedPercent(speedPercent);
            }
        }
        if (brightnessSlider != null) {
            brightnessSlider.visible = enabled;
            brightnessSlider.active = enabled && hasLights;
            if (!brightnessSlider.isFocused()) {
                brightnessSlider.setBrightnessPercent(brightnessPercent);
            }
        }
        if (beamWidthSlider != null) {
            beamWidthSlider.visible = enabled;
            beamWidthSlider.active = enabled && hasLights;
            if (!beamWidthSlider.isFocused()) {
                beamWidthSlider.setBeamSizePercent(beamAnglePercent);
            }
        }
        if (beamDistanceSlider != null) {
            beamDistanceSlider.visible = enabled;
            beamDistanceSlider.active = enabled && hasLights;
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

    /**
     * Zeroing the counter makes the next tick's poll request again, on top of the immediate
     * request.
     */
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

    /**
     * Removes every group, then mounts what the current page needs. The hub list view also mounts
     * the editor group of the selected online device's kind, since its widgets are reused as
     * controls.
     */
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
        // Example: a list from 62 to 192 gives (130 + 2) / 20 = 6 rows; a region shorter than one
        // row still gives 1.
        return Math.max(1, (Math.max(0, listBottom - listTop) + ROW_GAP) / ROW_STEP);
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

    /**
     * While music is playing, clicking a song plays it. Otherwise it is only selected on the
     * speaker.
     */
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

    /**
     * Starts from the playing song, else the selected one. If that song is not in the visible
     * list, the first song plays. The end wraps to the start.
     */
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
        // Stepping back from index 0 wraps to the last song.
        int previousIndex = currentIndex < 0 ? 0 : (currentIndex - 1 + visibleSongs.size()) % visibleSongs.size();
        playSong(visibleSongs.get(previousIndex));
    }

    private void togglePauseResume() {
        if (!menu.hasConnectedSpeaker()) {
            return;
        }
        if (playbackState.isPlaying()) {
            // Pause and resume send the locally displayed position and length with the request.
            StageBoxNetwork.sendToServer(new SpeakerActionPacket(menu.getBlockPos(), SpeakerActionPacket.Action.PAUSE, "", "", volumePercent, displayPlaybackTicks, durationTicks));
        } else if (playbackState.isPaused()) {
            StageBoxNetwork.sendToServer(new SpeakerActionPacket(menu.getBlockPos(), SpeakerActionPacket.Action.RESUME, "", "", volumePercent, displayPlaybackTicks, durationTicks));
        }
    }

    private void playSong(StageBoxMusicLibrary.MusicSong song) {
        if (song == null || !menu.hasConnectedSpeaker()) {
            return;
        }

        // Rebuilding would reshuffle the list that next and previous walk.
        if (!song.playlistName().equals(browsePlaylistName)) {
            browsePlaylistName = song.playlistName();
            rebuildSongList();
        }
        applyLocalSongSelection(song);
        // Always starts at tick 0, with the length taken from the local audio cache.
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

    /**
     * Seeking needs a playing song path. The position is clamped into the song length before
     * sending.
     */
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

    /**
     * Keeps the selection on the same root position across refreshes. A pending detail target
     * takes priority; if the target is missing from the reply, nothing is selected.
     */
    public void handleLedScreenList(BlockPos speakerPos, List<SpeakerLedScreenListPacket.LedScreenSnapshot> screens) {
        if (!menu.getBlockPos().equals(speakerPos)) {
            return;
        }
        BlockPos previousRoot = hubDetailTarget != null && hubDetailTarget.kind() == StageBoxDeviceId.Kind.LED_SCREEN
                ? hubDetailTarget.pos()
                : getSelectedLedScreenRoot();
        ledScreens = List.copyOf(screens);
        // A detail target whose root is missing falls back to the clamped old index here, which
        // the next check then undoes.
        selectedLedScreenIndex = resolveSelectedLedScreenIndex(previousRoot);
        if (hubDetailTarget != null && hubDetailTarget.kind() == StageBoxDeviceId.Kind.LED_SCREEN
                && !hubDetailTarget.pos().equals(getSelectedLedScreenRoot())) {
            selectedLedScreenIndex = -1;
        }
        ledScreenScroll = Mth.clamp(ledScreenScroll, 0, Math.max(0, ledScreens.size() - ledScreenRows));
        // Read before the editor sync overwrites the box.
        String typedText = ledTextBox == null ? "" : ledTextBox.getValue();
        syncLedEditorFromSelected();
        // The list that a re-init asks for keeps the text typed before it.
        if (keepLedTextOnList && Objects.equals(previousRoot, getSelectedLedScreenRoot())) {
            ledTextBox.setValue(typedText);
        }
        keepLedTextOnList = false;
        // previousRoot is the detail target's position here, so it is non-null.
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

    /**
     * With no selection, only the text box and the sync flag are reset. Other editor values keep
     * their last values.
     */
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

    /**
     * Sends the whole editor state for the selected screen in one packet.
     */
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

    private SpeakerLedScreenListPacket.LedScreenSnapshot getSelectedLedScreen() {
        return selectedLedScreenIndex >= 0 && selectedLedScreenIndex < ledScreens.size()
                ? ledScreens.get(selectedLedScreenIndex) : null;
    }

    private BlockPos getSelectedLedScreenRoot() {
        SpeakerLedScreenListPacket.LedScreenSnapshot screen = getSelectedLedScreen();
        return screen == null ? null : screen.rootPos();
    }

    /**
     * Finds the previous root in the new list. If it is absent, the old index is clamped into
     * range, so an old -1 selects the first entry. An empty list gives -1.
     */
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

    /**
     * Edits are kept only when they are unapplied, no detail target is pending and the same group
     * is still selected after the refresh.
     */
    public void handlePixelLightList(BlockPos speakerPos,
            List<SpeakerPixelLightListPacket.PixelLightSnapshot> groups) {
        if (!menu.getBlockPos().equals(speakerPos)) {
            return;
        }
        BlockPos previousRoot = hubDetailTarget != null
                && hubDetailTarget.kind() == StageBoxDeviceId.Kind.PIXEL_LIGHT
                ? hubDetailTarget.pos()
                : getSelectedPixelGroupRoot();
        // Decided before the list is replaced, while the old selection still applies.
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

    /**
     * Loads every editor field from the selected group's settings and marks the editor clean.
     */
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

    /**
     * Sends the full settings for the selected group. Applying clears the dirty flag, so later
     * refreshes load the server values again.
     */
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

    /**
     * Same selection rules as the pixel list. The list of players to choose from is replaced as
     * well.
     */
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
        // Decided before the lists are replaced.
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

    /**
     * Cycles through the player list, then to no target, then back to the first player. A saved
     * target missing from the list restarts at the first player.
     */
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
        // Past the last player the target becomes empty.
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

    /**
     * Unlike the LED, pixel and spotlight editors, the smoke power toggle applies at once. Other
     * pending edits are sent along with it.
     */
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
        // Applies at once and sends every other pending edit with it.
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

    /**
     * Keeps the selection on the same controller position across refreshes.
     */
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

    /**
     * Prefix "> " when playing, "[] " when stopped with a song still set, "|| " when paused or
     * auto-paused. A blank path shows "-".
     */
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
            case PLAYING -> COLOR_NEON_GREEN;
            case PAUSED -> 0xFFD966;
            case STOPPED -> COLOR_TEXT_MUTED;
        };
    }

    /**
     * A positive length from the server wins; otherwise the local cache gives it.
     */
    private int resolveDurationTicks(int syncedDurationTicks, String songPath) {
        if (syncedDurationTicks > 0) {
            return syncedDurationTicks;
        }
        return StageBoxOggAudioCache.getDurationTicks(songPath);
    }

    /**
     * The last valid position is the length minus 1. Example: 200 ticks allows 0..199. With an
     * unknown length only negatives are cut.
     */
    private int clampPlaybackTicks(int playbackTicks) {
        if (durationTicks > 0) {
            return Mth.clamp(playbackTicks, 0, Math.max(0, durationTicks - 1));
        }
        return Math.max(0, playbackTicks);
    }

    /**
     * Example: maxLength 12 with a 15-character name keeps 9 characters plus "...", 12 in all.
     * Limits below 3 give just "...".
     */
    private static String trimText(String text, int maxLength) {
        return text.length() > maxLength ? text.substring(0, Math.max(0, maxLength - 3)) + "..." : text;
    }

    /**
     * A cut component becomes plain text; the part kept is measured in pixels, leaving room for
     * "...".
     */
    private Component fitComponentToWidth(Component component, int maxWidth) {
        if (font.width(component) <= maxWidth) {
            return component;
        }

        String ellipsis = "...";
        int prefixWidth = Math.max(0, maxWidth - font.width(ellipsis));
        // Only the string form is kept after cutting, so styling is lost.
        return Component.literal(font.plainSubstrByWidth(component.getString(), prefixWidth) + ellipsis);
    }

    /**
     * A value not in the table restarts at the first entry.
     */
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

    /**
     * Keeps the rainbow value as it is and masks everything else to 24 bits before searching.
     * Unknown colors restart at the first entry.
     */
    private static int nextLedTextColor(int currentColor) {
        int normalizedColor = currentColor == 0x1000000
            ? currentColor
            : currentColor & 0x00FFFFFF;
        for (int i = 0; i < LED_TEXT_COLORS.length; i++) {
            if (LED_TEXT_COLORS[i] == normalizedColor) {
                return LED_TEXT_COLORS[(i + 1) % LED_TEXT_COLORS.length];
            }
        }
        return LED_TEXT_COLORS[0];
    }

    private static int nextTrackingSpotlightColor(int currentColor) {
        int normalized = currentColor & 0x00FFFFFF;
        for (int i = 0; i < TRACKING_SPOTLIGHT_COLORS.length; i++) {
            if (TRACKING_SPOTLIGHT_COLORS[i] == normalized) {
                return TRACKING_SPOTLIGHT_COLORS[(i + 1) % TRACKING_SPOTLIGHT_COLORS.length];
            }
        }
        return TRACKING_SPOTLIGHT_COLORS[0];
    }

    private static Component getTrackingSpotlightColorName(int colorRgb) {
        return switch (colorRgb & 0x00FFFFFF) {
            case 0xFFFFFF -> Component.translatable("gui.stagebox.tracking_spotlight_color_white");
            case 0xFF4141 -> Component.translatable("gui.stagebox.tracking_spotlight_color_red");
            case 0xFF9A32 -> Component.translatable("gui.stagebox.tracking_spotlight_color_orange");
            case 0xFFD966 -> Component.translatable("gui.stagebox.tracking_spotlight_color_yellow");
            case 0x62FF9A -> Component.translatable("gui.stagebox.tracking_spotlight_color_green");
            case 0x32F6FF -> Component.translatable("gui.stagebox.tracking_spotlight_color_cyan");
            case 0x42D9FF -> Component.translatable("gui.stagebox.tracking_spotlight_color_blue");
            case 0xB077FF -> Component.translatable("gui.stagebox.tracking_spotlight_color_purple");
            case 0xFF4FA3 -> Component.translatable("gui.stagebox.tracking_spotlight_color_pink");
            default -> Component.literal("#" + String.format(Locale.ROOT, "%06X", colorRgb & 0x00FFFFFF));
        };
    }

    private static Component getPixelColorName(int colorRgb) {
        int normalized = colorRgb & 0x00FFFFFF;
        for (PixelLightColor color : PixelLightColor.values()) {
            if (color.rgb() == normalized) {
                return Component.translatable(color.translationKey());
            }
        }

        return Component.literal(String.format(Locale.ROOT, "#%06X", normalized));
    }

    private static Component getLedTextColorName(int colorRgb) {
        if (colorRgb == 0x1000000) {
            return Component.translatable("gui.stagebox.led_color_rainbow");
        }

        return switch (colorRgb & 0x00FFFFFF) {
            case 0xFFFFFF -> Component.translatable("gui.stagebox.led_color_white");
            case 0xFF4141 -> Component.translatable("gui.stagebox.led_color_red");
            case 0xFFD966 -> Component.translatable("gui.stagebox.led_color_yellow");
            case 0x62FF9A -> Component.translatable("gui.stagebox.led_color_green");
            case 0x42D9FF -> Component.translatable("gui.stagebox.led_color_blue");
            case 0xB077FF -> Component.translatable("gui.stagebox.led_color_purple");
            case 0x32F6FF -> Component.translatable("gui.stagebox.led_color_cyan");
            default -> Component.literal("#"
                + String.format(Locale.ROOT, "%06X", colorRgb & 0x00FFFFFF));
        };
    }

    /**
     * clampMode decides the range. Mode 0, and any value it maps outside 1..11, shows
     * right-to-left.
     */
    private static Component getLedModeName(int mode) {
        return Component.translatable(switch (StageLedScreenBlockEntity.clampMode(mode)) {
            case 1 -> "gui.stagebox.led_mode_left_to_right";
            case 2 -> "gui.stagebox.led_mode_still";
            case 3 -> "gui.stagebox.led_mode_blink";
            case 4 -> "gui.stagebox.led_mode_bounce";
            case 5 -> "gui.stagebox.led_mode_rainbow";
            case 6 -> "gui.stagebox.led_mode_up";
            case 7 -> "gui.stagebox.led_mode_down";
            case 8 -> "gui.stagebox.led_mode_vertical_bounce";
            case 9 -> "gui.stagebox.led_mode_diagonal_bounce";
            case 10 -> "gui.stagebox.led_mode_typewriter";
            case 11 -> "gui.stagebox.led_mode_wave";
            default -> "gui.stagebox.led_mode_right_to_left";
        });
    }

    /**
     * Out-of-range modes are clamped first, so 5 is treated as 2 and wraps to 0.
     */
    private static int nextEffectMode(int currentMode) {
        return (Mth.clamp(currentMode, 0, 2) + 1) % 3;
    }

    private static Component getStageLightColorName(int colorRgb) {
        if (colorRgb == 0x1000000) {
            return Component.translatable("gui.stagebox.light_color_rainbow");
        }

        if (colorRgb == 0x1000001) {
            return Component.translatable("gui.stagebox.light_color_cycle");
        }

        return switch (colorRgb & 0x00FFFFFF) {
            case 0x32F6FF -> Component.translatable("gui.stagebox.light_color_cyan");
            case 0x42D9FF -> Component.translatable("gui.stagebox.light_color_blue");
            case 0x62FF9A -> Component.translatable("gui.stagebox.light_color_green");
            case 0xB077FF -> Component.translatable("gui.stagebox.light_color_purple");
            case 0xFF4141 -> Component.translatable("gui.stagebox.light_color_red");
            case 0xFF4FA3 -> Component.translatable("gui.stagebox.light_color_pink");
            case 0xFF9A32 -> Component.translatable("gui.stagebox.light_color_orange");
            case 0xFFD966 -> Component.translatable("gui.stagebox.light_color_yellow");
            case 0xFFFFFF -> Component.translatable("gui.stagebox.light_color_white");
            default -> Component.literal("#"
                + String.format(Locale.ROOT, "%06X", colorRgb & 0x00FFFFFF));
        };
    }

    private static Component getStageLightEffectName(StageLightType lightType, int effectMode) {
        int clampedMode = Mth.clamp(effectMode, 0, 2);
        if (lightType == StageLightType.DISCO_BALL) {
            return switch (clampedMode) {
                case 1 -> Component.translatable("gui.stagebox.light_effect_sparkle");
                case 2 -> Component.translatable("gui.stagebox.light_effect_orbit");
                default -> Component.translatable("gui.stagebox.light_effect_spin");
            };
        }

        return switch (clampedMode) {
            case 1 -> Component.translatable("gui.stagebox.light_effect_pulse");
            case 2 -> Component.translatable("gui.stagebox.light_effect_fan");
            default -> Component.translatable("gui.stagebox.light_effect_sweep");
        };
    }

    private static boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    // Beam range of 32..256 blocks maps linearly onto slider values 0..1
    private static double beamRangeToSliderValue(int beamRangeBlocks) {
        // Example: 128 blocks gives 96 / 224, about 0.43.
        int clampedRange = Mth.clamp(beamRangeBlocks, 32, 256);
        return (clampedRange - 32) / 224.0;
    }

    private static int sliderValueToBeamRange(double value) {
        // Example: 0.5 gives 32 + 112 = 144 blocks.
        int range = 32 + (int) Math.round(Mth.clamp(value, 0.0, 1.0) * 224.0);
        return Mth.clamp(range, 32, 256);
    }

    private <T extends AbstractWidget> T addMusicWidget(T widget) {
        T added = addRenderableWidget(widget);
        musicWidgets.add(added);
        return added;
    }

    private <T extends AbstractWidget> T addDeviceSidebarWidget(T widget) {
        T added = addRenderableWidget(widget);
        deviceSidebarWidgets.add(added);
        return added;
    }

    private <T extends AbstractWidget> T addLightWidget(T widget) {
        T added = addRenderableWidget(widget);
        lightWidgets.add(added);
        return added;
    }

    private <T extends AbstractWidget> T addLedWidget(T widget) {
        T added = addRenderableWidget(widget);
        ledWidgets.add(added);
        return added;
    }

    private <T extends AbstractWidget> T addPixelWidget(T widget) {
        T added = addRenderableWidget(widget);
        pixelWidgets.add(added);
        return added;
    }

    private <T extends AbstractWidget> T addTrackingSpotlightWidget(T widget) {
        T added = addRenderableWidget(widget);
        trackingSpotlightWidgets.add(added);
        return added;
    }

    private <T extends AbstractWidget> T addSmokeMachineWidget(T widget) {
        T added = addRenderableWidget(widget);
        smokeMachineWidgets.add(added);
        return added;
    }

    private <T extends AbstractWidget> T addSparkFountainWidget(T widget) {
        T added = addRenderableWidget(widget);
        sparkFountainWidgets.add(added);
        return added;
    }

    private <T extends AbstractWidget> T addDjControllerWidget(T widget) {
        T added = addRenderableWidget(widget);
        djControllerWidgets.add(added);
        return added;
    }

    private Button addMusicStageBoxButton(
        Component message,
        int x,
        int y,
        int width,
        int height,
        Button.OnPress onPress,
        ButtonStyle style
    ) {
        Button button = addStageBoxButton(message, x, y, width, height, onPress, style);
        musicWidgets.add(button);
        return button;
    }

    private Button addDeviceSidebarStageBoxButton(
        Component message,
        int x,
        int y,
        int width,
        int height,
        Button.OnPress onPress,
        ButtonStyle style
    ) {
        Button button = addStageBoxButton(message, x, y, width, height, onPress, style);
        deviceSidebarWidgets.add(button);
        return button;
    }

    private Button addLightStageBoxButton(
        Component message,
        int x,
        int y,
        int width,
        int height,
        Button.OnPress onPress,
        ButtonStyle style
    ) {
        Button button = addStageBoxButton(message, x, y, width, height, onPress, style);
        lightWidgets.add(button);
        return button;
    }

    private Button addLedStageBoxButton(
        Component message,
        int x,
        int y,
        int width,
        int height,
        Button.OnPress onPress,
        ButtonStyle style
    ) {
        Button button = addStageBoxButton(message, x, y, width, height, onPress, style);
        ledWidgets.add(button);
        return button;
    }

    private Button addPixelStageBoxButton(
        Component message,
        int x,
        int y,
        int width,
        int height,
        Button.OnPress onPress,
        ButtonStyle style
    ) {
        Button button = addStageBoxButton(message, x, y, width, height, onPress, style);
        pixelWidgets.add(button);
        return button;
    }

    private Button addTrackingSpotlightStageBoxButton(
        Component message,
        int x,
        int y,
        int width,
        int height,
        Button.OnPress onPress,
        ButtonStyle style
    ) {
        Button button = addStageBoxButton(message, x, y, width, height, onPress, style);
        trackingSpotlightWidgets.add(button);
        return button;
    }

    private Button addSmokeMachineStageBoxButton(
        Component message,
        int x,
        int y,
        int width,
        int height,
        Button.OnPress onPress,
        ButtonStyle style
    ) {
        Button button = addStageBoxButton(message, x, y, width, height, onPress, style);
        smokeMachineWidgets.add(button);
        return button;
    }

    private Button addSparkFountainStageBoxButton(
        Component message,
        int x,
        int y,
        int width,
        int height,
        Button.OnPress onPress,
        ButtonStyle style
    ) {
        Button button = addStageBoxButton(message, x, y, width, height, onPress, style);
        sparkFountainWidgets.add(button);
        return button;
    }

    private Button addDjControllerStageBoxButton(
        Component message,
        int x,
        int y,
        int width,
        int height,
        Button.OnPress onPress,
        ButtonStyle style
    ) {
        Button button = addStageBoxButton(message, x, y, width, height, onPress, style);
        djControllerWidgets.add(button);
        return button;
    }

    private Button addStageBoxButton(
        Component message,
        int x,
        int y,
        int width,
        int height,
        Button.OnPress onPress,
        ButtonStyle style
    ) {
        return addRenderableWidget(new StageBoxButton(x, y, width, height, message, onPress, style));
    }

    private void setButtonSelected(Button button, boolean selected) {
        if (button instanceof StageBoxButton stageBoxButton) {
            stageBoxButton.setSelected(selected);
        }
    }

    /**
     * Animations run on game time plus the partial tick. Without a level they stand still.
     */
    private float getVisualTime(float partialTick) {
        if (minecraft != null && minecraft.level != null) {
            return minecraft.level.getGameTime() + partialTick;
        }

        return partialTick;
    }

    private void drawStageLightsBackground(GuiGraphics guiGraphics, int x, int y, float time) {
        int contentHeight = contentBottom() - 32;
        drawPanel(guiGraphics, x + DEVICE_CONTENT_LEFT, y + CONTENT_TOP, 141, contentHeight, COLOR_PANEL, 0xFF253246);
        drawPanel(guiGraphics, x + DEVICE_CONTENT_LEFT + 147, y + CONTENT_TOP, 141, contentHeight, COLOR_PANEL_SOFT, 0xFF314258);

        int laserGlow = menu.hasLaserLights()
            ? 0x66000000 | resolveGuiStageLightColor(menu.getLaserColorRgb(), time, true)
            : 0x2232F6FF;
        int discoGlow = menu.hasDiscoBallLights()
            ? 0x66000000 | resolveGuiStageLightColor(menu.getDiscoBallColorRgb(), time, false)
            : 0x22FF4FA3;
        guiGraphics.fill(x + 124 + 2, y + 32 + 2, x + 124 + 139, y + 32 + 4, laserGlow);
        guiGraphics.fill(x + 124 + 149, y + 32 + 2, x + 124 + 286, y + 32 + 4, discoGlow);
    }

    private void drawLedScreensBackground(GuiGraphics guiGraphics, int x, int y, float time) {
        int contentHeight = contentBottom() - 32;
        drawPanel(guiGraphics, x + DEVICE_CONTENT_LEFT, y + CONTENT_TOP, 108, contentHeight, COLOR_PANEL, 0xFF253246);
        drawPanel(guiGraphics, x + DEVICE_CONTENT_LEFT + 114, y + CONTENT_TOP, 174, contentHeight, COLOR_PANEL_SOFT, 0xFF314258);
        guiGraphics.fill(x + 124 + 120, y + 52, x + 124 + 282, y + 210, 0x3305070A);
        int glow = ledScreens.isEmpty()
            ? 0x2232F6FF
            : 0x6632F6FF;
        guiGraphics.fill(x + 124 + 116, y + 32 + 2, x + 124 + 286, y + 32 + 4, glow);
    }

    private void drawPixelLightsBackground(GuiGraphics guiGraphics, int x, int y, float time) {
        int contentHeight = contentBottom() - 32;
        drawPanel(guiGraphics, x + DEVICE_CONTENT_LEFT, y + CONTENT_TOP, 108, contentHeight, COLOR_PANEL, 0xFF253246);
        drawPanel(guiGraphics, x + DEVICE_CONTENT_LEFT + 114, y + CONTENT_TOP, 174, contentHeight, COLOR_PANEL_SOFT, 0xFF314258);
        guiGraphics.fill(x + 124 + 120, y + 52, x + 124 + 282, y + 210, 0x3305070A);
        int color = getSelectedPixelGroup() == null
            ? COLOR_NEON_CYAN
            : PixelLightColor.isRainbow(pixelMainColorRgb)
                ? rainbowColor(time * 0.018F)
                : pixelMainColorRgb;
        int alpha = 0x38 + (int) ((Mth.sin(time * 0.08F) + 1.0F) * 0x12);
        guiGraphics.fill(x + 124 + 116, y + 32 + 2, x + 124 + 286, y + 32 + 4, (alpha << 24) | (color & 0x00FFFFFF));
    }

    private void drawTrackingSpotlightBackground(GuiGraphics guiGraphics, int x, int y) {
        int contentHeight = contentBottom() - 32;
        drawPanel(guiGraphics, x + DEVICE_CONTENT_LEFT, y + CONTENT_TOP, 108, contentHeight, COLOR_PANEL, 0xFF253246);
        drawPanel(guiGraphics, x + DEVICE_CONTENT_LEFT + 114, y + CONTENT_TOP, 174, contentHeight, COLOR_PANEL_SOFT, 0xFF314258);
        guiGraphics.fill(x + 124 + 120, y + 52, x + 124 + 282, y + 210, 0x3305070A);
        int color = getSelectedTrackingSpotlight() == null ? COLOR_NEON_CYAN : trackingSpotlightColor;
        guiGraphics.fill(x + 124 + 116, y + 32 + 2, x + 124 + 286, y + 32 + 4,
            0x66000000 | (color & 0x00FFFFFF));
    }

    private void drawSmokeMachineBackground(GuiGraphics guiGraphics, int x, int y) {
        int contentHeight = contentBottom() - 32;
        drawPanel(guiGraphics, x + DEVICE_CONTENT_LEFT, y + CONTENT_TOP, 108, contentHeight, COLOR_PANEL, 0xFF253246);
        drawPanel(guiGraphics, x + DEVICE_CONTENT_LEFT + 114, y + CONTENT_TOP, 174, contentHeight, COLOR_PANEL_SOFT, 0xFF314258);
        guiGraphics.fill(x + 124 + 120, y + 52, x + 124 + 282, y + 174, 0x3305070A);
        int glow = getSelectedSmokeMachine() == null
            ? 0x2232F6FF
            : smokeMachineActive
                ? 0x665BD6D0
                : 0x333A4652;
        guiGraphics.fill(x + 124 + 116, y + 32 + 2, x + 124 + 286, y + 32 + 4, glow);
    }

    private void drawSparkFountainBackground(GuiGraphics guiGraphics, int x, int y) {
        int contentHeight = contentBottom() - 32;
        drawPanel(guiGraphics, x + DEVICE_CONTENT_LEFT, y + CONTENT_TOP, 108, contentHeight, COLOR_PANEL, 0xFF253246);
        drawPanel(guiGraphics, x + DEVICE_CONTENT_LEFT + 114, y + CONTENT_TOP, 174, contentHeight, COLOR_PANEL_SOFT, 0xFF314258);
        guiGraphics.fill(x + 124 + 120, y + 52, x + 124 + 282, y + 194, 0x3305070A);
        int color = SparkFountainColor.byId(sparkFountainColor).rgb();
        int glow = getSelectedSparkFountain() == null
            ? 0x22FFD25A
            : sparkFountainActive
                ? 0x66000000 | color
                : 0x333A4652;
        guiGraphics.fill(x + 124 + 116, y + 32 + 2, x + 124 + 286, y + 32 + 4, glow);
    }

    /**
     * Rainbow turns the hue over time, a little slower for disco balls. Cycle steps through the
     * first six palette colors, every 18 ticks for lasers and every 24 for disco balls.
     */
    private static int resolveGuiStageLightColor(int colorValue, float time, boolean laser) {
        if (colorValue == 0x1000000) {
            return rainbowColor(time * (laser ? 0.018F : 0.014F));
        }

        if (colorValue == 0x1000001) {
            // floorMod keeps the index in 0..5.
            int index = Math.floorMod((int) (time / (laser ? 18.0F : 24.0F)), 6);
            return STAGE_LIGHT_COLORS[index] & 0x00FFFFFF;
        }

        return colorValue & 0x00FFFFFF;
    }

    /**
     * Only the fractional part of the phase is used as the hue.
     */
    private static int rainbowColor(float phase) {
        return Mth.hsvToRgb(phase - Mth.floor(phase), 0.85F, 1.0F) & 0x00FFFFFF;
    }

    /**
     * Border first, then the fill inset by 1 pixel, then a faint highlight line near the top.
     */
    private void drawPanel(GuiGraphics guiGraphics, int x, int y, int width, int height, int fillColor, int borderColor) {
        guiGraphics.fill(x, y, x + width, y + height, borderColor);
        guiGraphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, fillColor);
        guiGraphics.fill(x + 2, y + 2, x + width - 2, y + 3, 0x28FFFFFF);
    }

    private void drawNeonBorder(GuiGraphics guiGraphics, int x, int y, int width, int height, int color) {
        guiGraphics.fill(x, y, x + width, y + 1, color);
        guiGraphics.fill(x, y + height - 1, x + width, y + height, color);
        guiGraphics.fill(x, y, x + 1, y + height, color);
        guiGraphics.fill(x + width - 1, y, x + width, y + height, color);
    }
    private void drawHeaderLights(GuiGraphics guiGraphics, int x, int y, float time) {
        final int startX = x + 180;
        for (int i = 0; i < 18; i++) {
            final float wave = (float) Math.sin(time * 0.18F + i * 0.65F);
            final int color = wave > 0.35F
                    ? COLOR_NEON_CYAN
                    : wave < -0.35F ? COLOR_NEON_PINK : 0xFF354254;
            guiGraphics.fill(startX + i * 6, y + 13, startX + i * 6 + 3, y + 16, color);
        }
    }

    /**
     * Three spokes rotate while the speaker is active and stay still otherwise.
     */
    private void drawVinyl(GuiGraphics guiGraphics, int centerX, int centerY, int radius, float time) {
        drawCircle(guiGraphics, centerX, centerY, radius + 4, this.menu.isActive() ? 0x2232F6FF : 0x182A3444);
        drawCircle(guiGraphics, centerX, centerY, radius, 0xFF05070A);
        drawCircle(guiGraphics, centerX, centerY, radius - 5, 0xFF111824);
        drawCircle(guiGraphics, centerX, centerY, 8, this.menu.isActive() ? 0xFF2AF2FF : 0xFF516071);
        drawCircle(guiGraphics, centerX, centerY, 3, 0xFF080A0E);

        final float spin = this.menu.isActive() ? time * 0.18F : 0.8F;
        for (int i = 0; i < 3; i++) {
            // 2.094 radians is about 120 degrees, so the three spokes are evenly spaced.
            final double angle = spin + i * 2.094;
            final int x1 = centerX + (int) Math.round(Math.cos(angle) * 12.0);
            final int y1 = centerY + (int) Math.round(Math.sin(angle) * 12.0);
            final int x2 = centerX + (int) Math.round(Math.cos(angle) * 23.0);
            final int y2 = centerY + (int) Math.round(Math.sin(angle) * 23.0);
            drawLine(guiGraphics, x1, y1, x2, y2, 0xFF344456);
        }
    }

    private void drawEqualizer(GuiGraphics guiGraphics, int x, int y, int width, int height, float time) {
        final int bars = 12;
        final int gap = 2;
        final int barWidth = Math.max(2, (width - gap * (bars - 1)) / bars);
        for (int i = 0; i < bars; i++) {
            final float wave = this.menu.isActive()
                    ? (float) Math.sin(time * 0.32F + i * 0.9F)
                    : -0.55F;
            final int barHeight = 5 + (int) ((wave + 1.0F) * 0.5F * (height - 6));
            final int barX = x + i * (barWidth + gap);
            final int color = i % 3 == 0 ? COLOR_NEON_CYAN : i % 3 == 1 ? COLOR_NEON_PINK : COLOR_NEON_GREEN;
            guiGraphics.fill(barX, y + height - barHeight, barX + barWidth, y + height, color);
            guiGraphics.fill(barX, y + height - barHeight - 1, barX + barWidth, y + height - barHeight, 0x66FFFFFF);
        }
    }

    private void drawPlaybackAura(GuiGraphics guiGraphics, int x, int y, int width, int height, float time) {
        if (!this.menu.isActive()) {
            return;
        }
        final int alpha = 34 + (int) ((Math.sin(time * 0.22F) + 1.0) * 16.0);
        final int color = (alpha << 24) | 0x32F6FF;
        guiGraphics.fill(x, y, x + width, y + 1, color);
        guiGraphics.fill(x, y + height - 1, x + width, y + height, color);
    }

    /**
     * Filled circle drawn one row at a time, each row floor(sqrt(r^2 - dy^2)) pixels to each side
     * of the centre.
     */
    private void drawCircle(GuiGraphics guiGraphics, int centerX, int centerY, int radius, int color) {
        for (int dy = -radius; dy <= radius; dy++) {
            final int halfWidth = (int) Math.sqrt(radius * radius - dy * dy);
            guiGraphics.fill(centerX - halfWidth, centerY + dy, centerX + halfWidth + 1, centerY + dy + 1, color);
        }
    }

    /**
     * Plots steps + 1 evenly spaced pixels, where steps is the longer of the two axis distances.
     */
    private void drawLine(GuiGraphics guiGraphics, int x1, int y1, int x2, int y2, int color) {
        final int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1));
        if (steps == 0) {
            guiGraphics.fill(x1, y1, x1 + 1, y1 + 1, color);
            return;
        }
        for (int i = 0; i <= steps; i++) {
            final int x = x1 + Math.round((x2 - x1) * (i / (float) steps));
            final int y = y1 + Math.round((y2 - y1) * (i / (float) steps));
            guiGraphics.fill(x, y, x + 1, y + 1, color);
        }
    }

    private enum LedSliderKind {
        SPEED, BRIGHTNESS, TEXT_SCALE
    }

    private enum PixelSliderKind { SPEED, BRIGHTNESS, TAIL_LENGTH }

    private enum TrackingSpotlightSliderKind { TRACKING_RANGE, ROTATION_SPEED, BRIGHTNESS, BEAM_SIZE, BEAM_RANGE, PAN, TILT }

    private enum SmokeMachineSliderKind { DENSITY, OUTPUT_SPEED, SPREAD, RISE, LIFETIME, FREQUENCY }

    private enum SparkFountainSliderKind { HEIGHT, WIDTH, INTENSITY, DENSITY, DURATION, FREQUENCY, SPARKLE }

    /**
     * Slider for one hub device setting. Dragging only stores a pending value. commit sends it on
     * mouse release, on a handled key, or before the control list scrolls. After a commit, the
     * slider keeps showing the sent value until the server reports it or the wait runs out.
     */
    private class HubDeviceSlider extends AbstractSliderButton {
        private final StageBoxDeviceControl.Command command;
        private StageBoxDeviceId boundDevice;
        private boolean changing;
        private int pendingValue;
        /**
         * awaitingTicks counts syncFromDevice calls, not game ticks.
         */
        private int awaitingValue = Integer.MIN_VALUE;
        private int awaitingTicks;

        HubDeviceSlider(int x, int y, int width, int height, StageBoxDeviceControl.Command command) {
            super(x, y, width, height, Component.empty(), 0.0D);
            this.command = command;
            updateMessage();
        }

        /**
         * Ranges per command: yaw -180..180, pitch -80..80, speed 1..300, beam range 32..256,
         * everything else 0..100.
         */
        private int minimum() {
            if (this.command == StageBoxDeviceControl.Command.YAW) return -180;
            if (this.command == StageBoxDeviceControl.Command.PITCH) return -80;
            return this.command == StageBoxDeviceControl.Command.SPEED ? 1 : this.command == StageBoxDeviceControl.Command.BEAM_RANGE ? 32 : 0;
        }

        private int maximum() {
            if (this.command == StageBoxDeviceControl.Command.YAW) return 180;
            if (this.command == StageBoxDeviceControl.Command.PITCH) return 80;
            return this.command == StageBoxDeviceControl.Command.SPEED ? 300 : this.command == StageBoxDeviceControl.Command.BEAM_RANGE ? 256 : 100;
        }

        /**
         * Example: speed at 0.5 gives 1 + round(149.5) = 151.
         */
        private int currentValue() {
            return minimum() + (int) Math.round(this.value * (maximum() - minimum()));
        }

        /**
         * Switching to another device drops any drag and any wait for the server.
         */
        void syncFromDevice(StageBoxDevicePackets.Device device) {
            if (!device.id().equals(boundDevice)) {
                boundDevice = device.id();
                changing = false;
                awaitingTicks = 0;
            }
            final int serverValue = hubValue(device, this.command);
            // While the user is dragging, server values are ignored.
            if (changing) {
                return;
            }
            // Hold the committed value until the server reports it or the wait runs out.
            if (awaitingTicks > 0 && serverValue != awaitingValue) {
                awaitingTicks--;
                return;
            }
            awaitingTicks = 0;
            this.value = Mth.clamp((serverValue - minimum()) / (double) (maximum() - minimum()), 0.0D, 1.0D);
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            setMessage(hubSettingLabel(this.command, currentValue()));
        }

        @Override
        protected void applyValue() {
            pendingValue = currentValue();
            changing = true;
        }

        /**
         * Sends only when the same device is still selected and online and the value actually
         * differs from the server's.
         */
        private void commit() {
            if (!changing) return;
            changing = false;
            final StageBoxDevicePackets.Device device = selectedManagerDevice();
            if (device != null && device.online() && device.id().equals(boundDevice)
                    && pendingValue != hubValue(device, this.command)) {
                awaitingValue = pendingValue;
                awaitingTicks = 40;
                sendHubRequest(StageBoxDevicePackets.Action.DEVICE_COMMAND, device.id(), null, "", List.of(), this.command, pendingValue);
            }
        }
        @Override public boolean mouseReleased(double mouseX, double mouseY, int button) { final boolean handled = super.mouseReleased(mouseX, mouseY, button); if (button == 0) commit(); return handled; }
        /**
         * Keys the slider handles change its value, so they commit at once.
         */
        @Override public boolean keyPressed(int keyCode, int scanCode, int modifiers) { final boolean handled = super.keyPressed(keyCode, scanCode, modifiers); if (handled) commit(); return handled; }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            final int accent = switch (this.command) { case BRIGHTNESS -> COLOR_NEON_GREEN; case SPEED -> COLOR_NEON_CYAN; case BEAM_SIZE -> COLOR_NEON_ORANGE; default -> 0xFF6CCBFF; };
            renderStageBoxSlider(guiGraphics, this, this.value, accent);
        }
    }

    private class CloseStickerButton extends Button {
        CloseStickerButton(int x, int y, int width, int height) {
            super(x, y, width, height, Component.translatable("gui.stagebox.close"), button -> StageBoxSpeakerScreen.this.onClose(), DEFAULT_NARRATION);
            this.setTooltip(Tooltip.create(Component.translatable("gui.stagebox.close")));
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            if (this.isHoveredOrFocused()) {
                graphics.fill(this.getX(), this.getY(), this.getX() + this.getWidth(), this.getY() + this.getHeight(), 0x5532F6FF);
            }
            graphics.blit(GUIDE_CANCEL, this.getX() - 6, this.getY() - 9, 44, 44, 0.0F, 0.0F, 512, 512, 512, 512);
        }
    }

    /**
     * Button with the screen's own look: selection, toggle indicator, color swatch, add/remove
     * marker and optional group icon with a press flash.
     */
    private class StageBoxButton extends Button {
        private final ButtonStyle style;
        private boolean selected;
        private char actionSymbol;
        private Boolean toggleState;
        private Integer swatchColor;
        private boolean rainbowSwatch;
        private boolean groupFeedback;
        private GroupIcon groupIcon;
        private long pressedUntilNanos;

        StageBoxButton(int x, int y, int width, int height, Component message, Button.OnPress onPress, ButtonStyle style) {
            super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
            this.style = style;
        }

        void setSelected(boolean selected) {
            this.selected = selected;
        }

        void setActionSymbol(char actionSymbol) {
            this.actionSymbol = actionSymbol;
        }

        void setGroupFeedback(GroupIcon icon) {
            this.groupFeedback = true;
            this.groupIcon = icon;
        }

        @Override
        public void onPress() {
            if (this.groupFeedback) {
                // Group buttons flash for 180 ms after a press.
                this.pressedUntilNanos = System.nanoTime() + 180_000_000L;
            }
            super.onPress();
        }

        void setToggleState(Boolean toggleState) {
            this.toggleState = toggleState;
        }

        /**
         * A color swatch and a rainbow swatch exclude each other; setting one clears the other.
         */
        void setSwatchColor(Integer swatchColor) {
            this.swatchColor = swatchColor;
            this.rainbowSwatch = false;
        }

        void setRainbowSwatch(boolean rainbowSwatch) {
            this.rainbowSwatch = rainbowSwatch;
            if (rainbowSwatch) {
                this.swatchColor = null;
            }
        }

        @Override
        protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            final boolean selectedListButton = this.style == ButtonStyle.LIST && this.selected;
            final boolean selectedTabButton = this.style == ButtonStyle.TAB
                    && (this == musicTabButton && selectedTab == ScreenTab.MUSIC
                    || this == devicesTabButton && selectedTab == ScreenTab.DEVICES
                    || this == managerTabButton && selectedTab == ScreenTab.MANAGER);
            final boolean selected = selectedListButton || selectedTabButton;
            final boolean hovered = this.isHoveredOrFocused();
            final boolean pressed = this.groupFeedback && this.active && System.nanoTime() < this.pressedUntilNanos;
            final int accent = switch (this.style) {
                case PRIMARY -> COLOR_NEON_GREEN;
                case SECONDARY -> COLOR_NEON_PINK;
                case DANGER -> 0xFFFF5A5A;
                case LIST -> COLOR_NEON_CYAN;
                case SMALL -> 0xFF7A8CA5;
                case TAB -> this == musicTabButton ? COLOR_NEON_CYAN : COLOR_NEON_PINK;
            };
            final int fill = selected
                    ? hovered ? 0xF0296874 : 0xF01C4B59
                    : this.active ? 0xEE17202E : 0xAA0B0E13;
            // Toggle buttons ignore the selected fill and use their own colors.
            final int fillWithToggle = this.toggleState == null ? fill
                    : this.active ? (hovered ? 0xF0223040 : 0xEE17202E) : 0xAA0B0E13;
            final int stateFill = hovered && this.active && !selected
                    ? (this.toggleState == null ? 0xF0212C3D : 0xF0223040)
                    : pressed ? 0xF00A121A : fillWithToggle;
            if (hovered && this.active && !selected) {
                guiGraphics.fill(this.getX() - 1, this.getY() - 1, this.getX() + this.getWidth() + 1, this.getY() + this.getHeight() + 1, 0x5532F6FF);
            } else if (hovered && selected) {
                guiGraphics.fill(this.getX() - 1, this.getY() - 1, this.getX() + this.getWidth() + 1, this.getY() + this.getHeight() + 1, 0x6648F7FF);
            }
            final int border = this.toggleState != null
                    ? this.active ? (this.toggleState ? COLOR_NEON_CYAN : 0xFF98647C) : 0xFF394352
                    : selected ? accent : this.active || selected ? 0xFF314258 : 0xFF1A2230;
            final int renderedBorder = this.groupFeedback && this.active && (hovered || pressed) ? accent : border;
            drawPanel(guiGraphics, this.getX(), this.getY(), this.getWidth(), this.getHeight(), stateFill, renderedBorder);
            if (this.toggleState != null) {
                final int indicator = !this.active ? 0xFF536170 : this.toggleState ? COLOR_NEON_CYAN : 0xFF98647C;
                guiGraphics.fill(this.getX() + 6, this.getY() + 6, this.getX() + 12, this.getY() + 12, indicator);
                if (!this.toggleState) {
                    guiGraphics.fill(this.getX() + 8, this.getY() + 8, this.getX() + 10, this.getY() + 10, stateFill);
                }
            }
            if (selectedListButton) {
                guiGraphics.fill(this.getX() + 1, this.getY() + 2, this.getX() + 4, this.getY() + this.getHeight() - 2, accent);
            }
            guiGraphics.fill(this.getX() + 2, this.getY() + this.getHeight() - 3, this.getX() + this.getWidth() - 2,
                    this.getY() + this.getHeight() - 2, !this.active && !selected ? 0xFF2D3642 : (pressed ? 0xFFFFFFFF : accent));
            final int textColor = !this.active && !selected ? 0xFF677384 : 0xFFFFFFFF;
            if (this.groupIcon != null) {
                renderGroupIcon(guiGraphics, this.active ? accent : 0xFF536170);
            }
            if (this.actionSymbol != 0) {
                final int marker = !this.active ? 0xFF536170 : pressed ? 0xFFFFFFFF : this.actionSymbol == '+' ? COLOR_NEON_GREEN : 0xFFFF8C94;
                // The marker takes the rightmost 17 pixels, so the left-aligned label gets the
                // width minus 25.
                final int markerX = this.getX() + this.getWidth() - 17;
                guiGraphics.fill(markerX, this.getY() + 3, markerX + 13, this.getY() + 15, marker);
                guiGraphics.drawCenteredString(font, Character.toString(this.actionSymbol), markerX + 6, this.getY() + 5, 0xFF102027);
                final Component renderMessage = fitComponentToWidth(this.getMessage(), Math.max(0, this.getWidth() - 25));
                guiGraphics.drawString(font, renderMessage, this.getX() + 5, this.getY() + (this.getHeight() - 8) / 2, textColor, false);
            } else {
                final int swatchSpace = this.swatchColor == null && !this.rainbowSwatch ? 0 : 16;
                // The toggle indicator takes 13 pixels and the group icon 10. The label is centred
                // in the space left after these and the swatch.
                final int indicatorSpace = (this.toggleState == null ? 0 : 13) + (this.groupIcon == null ? 0 : 10);
                final Component renderMessage = fitComponentToWidth(this.getMessage(), Math.max(0, this.getWidth() - 6 - swatchSpace - indicatorSpace));
                guiGraphics.drawCenteredString(font, renderMessage, this.getX() + (this.getWidth() + indicatorSpace - swatchSpace) / 2, this.getY() + (this.getHeight() - 8) / 2, textColor);
                if (this.swatchColor != null || this.rainbowSwatch) {
                    final int swatchX = this.getX() + this.getWidth() - 15;
                    guiGraphics.fill(swatchX, this.getY() + 3, swatchX + 12, this.getY() + 15, 0xFFFFFFFF);
                    if (this.rainbowSwatch) {
                        guiGraphics.fill(swatchX + 1, this.getY() + 4, swatchX + 4, this.getY() + 14, 0xFFFF4141);
                        guiGraphics.fill(swatchX + 4, this.getY() + 4, swatchX + 8, this.getY() + 14, COLOR_NEON_GREEN);
                        guiGraphics.fill(swatchX + 8, this.getY() + 4, swatchX + 11, this.getY() + 14, 0xFF42D9FF);
                    } else {
                        guiGraphics.fill(swatchX + 1, this.getY() + 4, swatchX + 11, this.getY() + 14, 0xFF000000 | this.swatchColor);
                    }
                }
            }
        }

        private void renderGroupIcon(GuiGraphics graphics, int color) {
            final int x = this.getX() + 3;
            final int y = this.getY() + 5;
            switch (this.groupIcon) {
                case CREATE -> {
                    graphics.fill(x + 1, y + 3, x + 8, y + 5, color);
                    graphics.fill(x + 4, y, x + 6, y + 8, color);
                }
                case RENAME -> {
                    for (int i = 0; i < 6; i++) graphics.fill(x + i, y + 7 - i, x + i + 2, y + 9 - i, color);
                }
                case DELETE -> {
                    for (int i = 0; i < 7; i++) {
                        graphics.fill(x + i, y + i, x + i + 1, y + i + 1, color);
                        graphics.fill(x + 6 - i, y + i, x + 7 - i, y + i + 1, color);
                    }
                }
                case QUICK -> {
                    graphics.fill(x, y + 1, x + 8, y + 2, color);
                    graphics.fill(x, y + 4, x + 8, y + 5, color);
                    graphics.fill(x, y + 7, x + 8, y + 8, color);
                    graphics.fill(x + 2, y, x + 4, y + 3, color);
                    graphics.fill(x + 5, y + 3, x + 7, y + 6, color);
                }
                case POWER_ON -> graphics.fill(x + 1, y + 1, x + 8, y + 8, color);
                case POWER_OFF -> {
                    graphics.fill(x + 1, y + 1, x + 8, y + 2, color);
                    graphics.fill(x + 1, y + 7, x + 8, y + 8, color);
                    graphics.fill(x + 1, y + 2, x + 2, y + 7, color);
                    graphics.fill(x + 7, y + 2, x + 8, y + 7, color);
                }
                case SYNC_ON, SYNC_OFF -> {
                    graphics.fill(x, y + 1, x + 7, y + 2, color);
                    graphics.fill(x + 2, y + 5, x + 9, y + 6, color);
                    graphics.fill(x + 6, y, x + 8, y + 3, color);
                    graphics.fill(x + 1, y + 4, x + 3, y + 7, color);
                    if (this.groupIcon == GroupIcon.SYNC_OFF) {
                        graphics.fill(x + 3, y + 3, x + 6, y + 4, 0xFF17202E);
                    }
                }
            }
        }
    }
    private class PixelLightSlider extends AbstractSliderButton {
        private final PixelSliderKind kind;

        PixelLightSlider(int x, int y, int width, int height, PixelSliderKind kind) {
            super(x, y, width, height, Component.empty(), 0.0);
            this.kind = kind;
            this.syncValue();
        }

        void syncValue() {
            // Speed uses a square-root curve so low speeds get more slider travel.
            this.value = switch (this.kind) {
                case SPEED -> Math.sqrt(Mth.clamp((StageBoxSpeakerScreen.this.pixelSpeedPercent - 1) / 999.0, 0.0, 1.0));
                case BRIGHTNESS -> StageBoxSpeakerScreen.this.pixelBrightnessPercent / 100.0;
                case TAIL_LENGTH -> (StageBoxSpeakerScreen.this.pixelTailLength - 1) / 199.0;
            };
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            switch (this.kind) {
                case SPEED -> this.setMessage(Component.translatable("gui.stagebox.pixel_speed", StageBoxSpeakerScreen.this.pixelSpeedPercent));
                case BRIGHTNESS -> this.setMessage(Component.translatable("gui.stagebox.pixel_brightness", StageBoxSpeakerScreen.this.pixelBrightnessPercent));
                case TAIL_LENGTH -> this.setMessage(Component.translatable("gui.stagebox.pixel_tail_length", StageBoxSpeakerScreen.this.pixelTailLength));
            }
        }

        @Override
        protected void applyValue() {
            switch (this.kind) {
                // Inverse of the square-root curve. Example: 250% maps to sqrt(249 / 999), about
                // 0.499, and back to 1 + round(0.499^2 * 999) = 250.
                case SPEED -> StageBoxSpeakerScreen.this.pixelSpeedPercent = Mth.clamp(
                        1 + (int)Math.round(this.value * this.value * 999.0),
                        1,
                        1000
                );
                case BRIGHTNESS -> StageBoxSpeakerScreen.this.pixelBrightnessPercent = Mth.clamp(
                        (int)Math.round(this.value * 100.0),
                        0,
                        100
                );
                case TAIL_LENGTH -> StageBoxSpeakerScreen.this.pixelTailLength = Mth.clamp(
                        1 + (int)Math.round(this.value * 199.0),
                        1,
                        200
                );
            }
            StageBoxSpeakerScreen.this.pixelEditorDirty = true;
            this.updateMessage();
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            int accent = switch (this.kind) {
                case SPEED -> COLOR_NEON_CYAN;
                case BRIGHTNESS -> COLOR_NEON_GREEN;
                case TAIL_LENGTH -> COLOR_NEON_PINK;
            };
            renderStageBoxSlider(guiGraphics, this, this.value, accent);
        }
    }
    private class TrackingSpotlightSlider extends AbstractSliderButton {
        private final TrackingSpotlightSliderKind kind;

        TrackingSpotlightSlider(int x, int y, int width, int height, TrackingSpotlightSliderKind kind) {
            super(x, y, width, height, Component.empty(), 0.0);
            this.kind = kind;
            this.syncValue();
        }

        void syncValue() {
            this.value = switch (this.kind) {
                case TRACKING_RANGE -> normalized(StageBoxSpeakerScreen.this.trackingSpotlightRange, 8, 256);
                case ROTATION_SPEED -> normalized(StageBoxSpeakerScreen.this.trackingSpotlightRotationSpeed, 10, 300);
                case BRIGHTNESS -> normalized(StageBoxSpeakerScreen.this.trackingSpotlightBrightness, 0, 200);
                case BEAM_SIZE -> normalized(StageBoxSpeakerScreen.this.trackingSpotlightBeamSize, 10, 200);
                case BEAM_RANGE -> normalized(StageBoxSpeakerScreen.this.trackingSpotlightBeamRange, 8, 256);
                case PAN -> normalized(StageBoxSpeakerScreen.this.trackingSpotlightPan, -180, 180);
                case TILT -> normalized(StageBoxSpeakerScreen.this.trackingSpotlightTilt, -15, 90);
            };
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            switch (this.kind) {
                case TRACKING_RANGE -> this.setMessage(Component.translatable("gui.stagebox.tracking_spotlight_tracking_range_short", StageBoxSpeakerScreen.this.trackingSpotlightRange));
                case ROTATION_SPEED -> this.setMessage(Component.translatable("gui.stagebox.tracking_spotlight_rotation_speed_short", StageBoxSpeakerScreen.this.trackingSpotlightRotationSpeed));
                case BRIGHTNESS -> this.setMessage(Component.translatable("gui.stagebox.tracking_spotlight_brightness_short", StageBoxSpeakerScreen.this.trackingSpotlightBrightness));
                case BEAM_SIZE -> this.setMessage(Component.translatable("gui.stagebox.tracking_spotlight_beam_size_short", StageBoxSpeakerScreen.this.trackingSpotlightBeamSize));
                case BEAM_RANGE -> this.setMessage(Component.translatable("gui.stagebox.tracking_spotlight_beam_range", StageBoxSpeakerScreen.this.trackingSpotlightBeamRange));
                case PAN -> this.setMessage(Component.translatable("gui.stagebox.tracking_spotlight_pan", StageBoxSpeakerScreen.this.trackingSpotlightPan));
                case TILT -> this.setMessage(Component.translatable("gui.stagebox.tracking_spotlight_tilt", StageBoxSpeakerScreen.this.trackingSpotlightTilt));
            }
        }

        @Override
        protected void applyValue() {
            switch (this.kind) {
                case TRACKING_RANGE -> StageBoxSpeakerScreen.this.trackingSpotlightRange = denormalized(this.value, 8, 256);
                case ROTATION_SPEED -> StageBoxSpeakerScreen.this.trackingSpotlightRotationSpeed = denormalized(this.value, 10, 300);
                case BRIGHTNESS -> StageBoxSpeakerScreen.this.trackingSpotlightBrightness = denormalized(this.value, 0, 200);
                case BEAM_SIZE -> StageBoxSpeakerScreen.this.trackingSpotlightBeamSize = denormalized(this.value, 10, 200);
                case BEAM_RANGE -> StageBoxSpeakerScreen.this.trackingSpotlightBeamRange = denormalized(this.value, 8, 256);
                case PAN -> StageBoxSpeakerScreen.this.trackingSpotlightPan = denormalized(this.value, -180, 180);
                case TILT -> StageBoxSpeakerScreen.this.trackingSpotlightTilt = denormalized(this.value, -15, 90);
            }
            StageBoxSpeakerScreen.this.trackingSpotlightEditorDirty = true;
            this.updateMessage();
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            int accent = switch (this.kind) {
                case TRACKING_RANGE, BEAM_RANGE -> COLOR_NEON_CYAN;
                case ROTATION_SPEED, PAN, TILT -> COLOR_NEON_PINK;
                case BRIGHTNESS, BEAM_SIZE -> COLOR_NEON_GREEN;
            };
            renderStageBoxSlider(guiGraphics, this, this.value, accent, true);
        }

        /**
         * The range is clamped, so values outside min..max pin the slider to an end.
         */
        private static double normalized(int value, int min, int max) {
            return Mth.clamp((double)(value - min) / (max - min), 0.0, 1.0);
        }

        /**
         * Maps 0..1 back to min..max, rounded. Example: 0.5 on 10..200 gives 105.
         */
        private static int denormalized(double value, int min, int max) {
            return Mth.clamp(
                    min + (int)Math.round(Mth.clamp(value, 0.0, 1.0) * (max - min)),
                    min,
                    max
            );
        }
    }
    private class SmokeMachineSlider extends AbstractSliderButton {
        private final SmokeMachineSliderKind kind;

        SmokeMachineSlider(int x, int y, int width, int height, SmokeMachineSliderKind kind) {
            super(x, y, width, height, Component.empty(), 0.0);
            this.kind = kind;
            this.syncValue();
        }

        void syncValue() {
            this.value = switch (this.kind) {
                case DENSITY -> normalized(StageBoxSpeakerScreen.this.smokeMachineDensity, 10, 200);
                case OUTPUT_SPEED -> normalized(StageBoxSpeakerScreen.this.smokeMachineOutputSpeed, 10, 200);
                case SPREAD -> normalized(StageBoxSpeakerScreen.this.smokeMachineSpread, 0, 200);
                case RISE -> normalized(StageBoxSpeakerScreen.this.smokeMachineRise, 0, 200);
                case LIFETIME -> normalized(StageBoxSpeakerScreen.this.smokeMachineLifetime, 40, 300);
                case FREQUENCY -> normalized(StageBoxSpeakerScreen.this.smokeMachineFrequency, 10, 200);
            };
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            switch (this.kind) {
                case DENSITY -> this.setMessage(Component.translatable("gui.stagebox.smoke_density", StageBoxSpeakerScreen.this.smokeMachineDensity));
                case OUTPUT_SPEED -> this.setMessage(Component.translatable("gui.stagebox.smoke_output_speed", StageBoxSpeakerScreen.this.smokeMachineOutputSpeed));
                case SPREAD -> this.setMessage(Component.translatable("gui.stagebox.smoke_spread", StageBoxSpeakerScreen.this.smokeMachineSpread));
                case RISE -> this.setMessage(Component.translatable("gui.stagebox.smoke_rise", StageBoxSpeakerScreen.this.smokeMachineRise));
                case LIFETIME -> this.setMessage(
                        Component.translatable(
                                "gui.stagebox.smoke_lifetime",
                                String.format(Locale.ROOT, "%.1f", StageBoxSpeakerScreen.this.smokeMachineLifetime / 20.0)
                        )
                );
                case FREQUENCY -> this.setMessage(Component.translatable("gui.stagebox.smoke_frequency", StageBoxSpeakerScreen.this.smokeMachineFrequency));
            }
        }

        @Override
        protected void applyValue() {
            switch (this.kind) {
                case DENSITY -> StageBoxSpeakerScreen.this.smokeMachineDensity = denormalized(this.value, 10, 200);
                case OUTPUT_SPEED -> StageBoxSpeakerScreen.this.smokeMachineOutputSpeed = denormalized(this.value, 10, 200);
                case SPREAD -> StageBoxSpeakerScreen.this.smokeMachineSpread = denormalized(this.value, 0, 200);
                case RISE -> StageBoxSpeakerScreen.this.smokeMachineRise = denormalized(this.value, 0, 200);
                case LIFETIME -> StageBoxSpeakerScreen.this.smokeMachineLifetime = denormalized(this.value, 40, 300);
                case FREQUENCY -> StageBoxSpeakerScreen.this.smokeMachineFrequency = denormalized(this.value, 10, 200);
            }
            StageBoxSpeakerScreen.this.smokeMachineEditorDirty = true;
            this.updateMessage();
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            int accent = switch (this.kind) {
                case DENSITY, LIFETIME -> COLOR_NEON_CYAN;
                case OUTPUT_SPEED, FREQUENCY -> COLOR_NEON_PINK;
                case SPREAD, RISE -> COLOR_NEON_GREEN;
            };
            renderStageBoxSlider(guiGraphics, this, this.value, accent, true);
        }

        private static double normalized(int value, int min, int max) {
            return Mth.clamp((double)(value - min) / (max - min), 0.0, 1.0);
        }

        private static int denormalized(double value, int min, int max) {
            return Mth.clamp(
                    min + (int)Math.round(Mth.clamp(value, 0.0, 1.0) * (max - min)),
                    min,
                    max
            );
        }
    }
    private class SparkFountainSlider extends AbstractSliderButton {
        private final SparkFountainSliderKind kind;

        SparkFountainSlider(int x, int y, int width, int height, SparkFountainSliderKind kind) {
            super(x, y, width, height, Component.empty(), 0.0);
            this.kind = kind;
            this.syncValue();
        }

        void syncValue() {
            this.value = switch (this.kind) {
                case HEIGHT -> normalized(StageBoxSpeakerScreen.this.sparkFountainHeight, 2, 20);
                case WIDTH -> normalized(StageBoxSpeakerScreen.this.sparkFountainWidth, 25, 200);
                case INTENSITY -> normalized(StageBoxSpeakerScreen.this.sparkFountainIntensity, 10, 200);
                case DENSITY -> densityNormalized(StageBoxSpeakerScreen.this.sparkFountainDensity);
                case DURATION -> normalized(StageBoxSpeakerScreen.this.sparkFountainDuration, 5, 100);
                case FREQUENCY -> normalized(StageBoxSpeakerScreen.this.sparkFountainFrequency, 10, 200);
                case SPARKLE -> normalized(StageBoxSpeakerScreen.this.sparkFountainSparkle, 0, 200);
            };
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            switch (this.kind) {
                case HEIGHT -> this.setMessage(Component.translatable("gui.stagebox.spark_height", StageBoxSpeakerScreen.this.sparkFountainHeight));
                case WIDTH -> this.setMessage(Component.translatable("gui.stagebox.spark_width", StageBoxSpeakerScreen.this.sparkFountainWidth));
                case INTENSITY -> this.setMessage(Component.translatable("gui.stagebox.spark_intensity", StageBoxSpeakerScreen.this.sparkFountainIntensity));
                case DENSITY -> this.setMessage(Component.translatable("gui.stagebox.spark_density", StageBoxSpeakerScreen.this.sparkFountainDensity));
                case DURATION -> this.setMessage(
                        Component.translatable(
                                "gui.stagebox.spark_duration",
                                String.format(Locale.ROOT, "%.2f", StageBoxSpeakerScreen.this.sparkFountainDuration / 20.0)
                        )
                );
                case FREQUENCY -> this.setMessage(Component.translatable("gui.stagebox.spark_frequency", StageBoxSpeakerScreen.this.sparkFountainFrequency));
                case SPARKLE -> this.setMessage(Component.translatable("gui.stagebox.spark_sparkle", StageBoxSpeakerScreen.this.sparkFountainSparkle));
            }
        }

        @Override
        protected void applyValue() {
            switch (this.kind) {
                case HEIGHT -> StageBoxSpeakerScreen.this.sparkFountainHeight = denormalized(this.value, 2, 20);
                case WIDTH -> StageBoxSpeakerScreen.this.sparkFountainWidth = denormalized(this.value, 25, 200);
                case INTENSITY -> StageBoxSpeakerScreen.this.sparkFountainIntensity = denormalized(this.value, 10, 200);
                case DENSITY -> StageBoxSpeakerScreen.this.sparkFountainDensity = densityDenormalized(this.value);
                case DURATION -> StageBoxSpeakerScreen.this.sparkFountainDuration = denormalized(this.value, 5, 100);
                case FREQUENCY -> StageBoxSpeakerScreen.this.sparkFountainFrequency = denormalized(this.value, 10, 200);
                case SPARKLE -> StageBoxSpeakerScreen.this.sparkFountainSparkle = denormalized(this.value, 0, 200);
            }
            StageBoxSpeakerScreen.this.sparkFountainEditorDirty = true;
            this.updateMessage();
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            int accent = switch (this.kind) {
                case HEIGHT, DENSITY -> COLOR_NEON_CYAN;
                case WIDTH, DURATION -> COLOR_NEON_GREEN;
                case INTENSITY -> COLOR_NEON_ORANGE;
                case FREQUENCY, SPARKLE -> COLOR_NEON_PINK;
            };
            renderStageBoxSlider(guiGraphics, this, this.value, accent, true);
        }

        private static double normalized(int value, int min, int max) {
            return Mth.clamp((double)(value - min) / (max - min), 0.0, 1.0);
        }

        private static int denormalized(double value, int min, int max) {
            return Mth.clamp(
                    min + (int)Math.round(Mth.clamp(value, 0.0, 1.0) * (max - min)),
                    min,
                    max
            );
        }

        // The lower half of the slider covers 10..200, the upper half 200..1000.
        private static double densityNormalized(int density) {
            // Example: density 600 gives 0.5 + 0.5 * 400 / 800 = 0.75.
            int clamped = Mth.clamp(density, 10, 1000);
            if (clamped <= 200) {
                return 0.5 * (clamped - 10) / 190.0;
            }

            return 0.5 + 0.5 * (clamped - 200.0) / 800.0;
        }

        private static int densityDenormalized(double sliderValue) {
            double clamped = Mth.clamp(sliderValue, 0.0, 1.0);
            if (clamped <= 0.5) {
                // Example: slider 0.25 gives round(lerp(0.5, 10, 200)) = 105.
                return Mth.clamp((int)Math.round(Mth.lerp(clamped * 2.0, 10.0, 200.0)), 10, 200);
            }

            return Mth.clamp((int)Math.round(Mth.lerp((clamped - 0.5) * 2.0, 200.0, 1000.0)), 200, 1000);
        }
    }

    private class LedScreenSlider extends AbstractSliderButton {
        private final LedSliderKind kind;

        LedScreenSlider(int x, int y, int width, int height, LedSliderKind kind) {
            super(x, y, width, height, Component.empty(), 0.0D);
            this.kind = kind;
            syncValue();
        }

        void syncValue() {
            this.value = switch (kind) {
                case SPEED -> ledSpeedPercent / 100.0D;
                case BRIGHTNESS -> ledBrightnessPercent / 100.0D;
                // Text scale maps 50..2000 linearly. Example: 100% gives 50 / 1950, about 0.026.
                case TEXT_SCALE -> (ledTextScalePercent - 50) / 1950.0D;
            };
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            switch (kind) {
                case SPEED -> this.setMessage(Component.translatable("gui.stagebox.led_speed", ledSpeedPercent));
                case BRIGHTNESS -> this.setMessage(Component.translatable("gui.stagebox.led_brightness", ledBrightnessPercent));
                case TEXT_SCALE -> this.setMessage(Component.translatable("gui.stagebox.led_text_scale", ledTextScalePercent));
            }
        }

        @Override
        protected void applyValue() {
            switch (kind) {
                case SPEED -> ledSpeedPercent = StageLedScreenBlockEntity.clampSpeed((int) Math.round(this.value * 100.0D));
                case BRIGHTNESS -> ledBrightnessPercent = StageLedScreenBlockEntity.clampBrightness((int) Math.round(this.value * 100.0D));
                // Speed and brightness go through the block entity's clamps, so the stored value
                // can differ from the slider position.
                case TEXT_SCALE -> ledTextScalePercent = StageLedScreenBlockEntity.clampTextScale(50 + (int) Math.round(Mth.clamp(this.value, 0.0D, 1.0D) * 1950.0D));
            }
            this.updateMessage();
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            int accent = switch (kind) {
                case SPEED -> COLOR_NEON_CYAN;
                case BRIGHTNESS -> COLOR_NEON_GREEN;
                case TEXT_SCALE -> COLOR_NEON_PINK;
            };
            renderStageBoxSlider(guiGraphics, this, this.value, accent);
        }
    }

    private class VolumeSlider extends AbstractSliderButton {
        VolumeSlider(int x, int y, int width, int height, int volumePercent) {
            super(x, y, width, height, Component.empty(), Mth.clamp(volumePercent, 0, 100) / 100.0D);
            this.updateMessage();
        }

        void setVolumePercent(int volumePercent) {
            this.value = Mth.clamp(volumePercent, 0, 100) / 100.0D;
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            int percent = Mth.clamp((int) Math.round(this.value * 100.0D), 0, 100);
            this.setMessage(Component.translatable("gui.stagebox.volume", percent));
        }

        /**
         * Sends a volume packet on every value change, so a drag sends many.
         */
        @Override
        protected void applyValue() {
            int percent = Mth.clamp((int) Math.round(this.value * 100.0D), 0, 100);
            sendVolumeUpdate(percent);
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            renderStageBoxSlider(guiGraphics, this, this.value, COLOR_NEON_CYAN);
        }
    }

    private class StageLightSpeedSlider extends AbstractSliderButton {
        private final StageLightType lightType;

        StageLightSpeedSlider(StageLightType lightType, int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty(), 0.5D);
            this.lightType = lightType;
            this.updateMessage();
        }

        void setSpeedPercent(int speedPercent) {
            // Speed maps 1..300 onto 0..1. Example: 150% gives 149 / 299, about 0.498.
            this.value = (Mth.clamp(speedPercent, 1, 300) - 1) / 299.0D;
            this.updateMessage();
        }

        private int speedPercent() {
            return 1 + (int) Math.round(this.value * 299.0D);
        }

        @Override
        protected void updateMessage() {
            this.setMessage(Component.translatable("gui.stagebox.light_speed", speedPercent()));
        }

        @Override
        protected void applyValue() {
            sendLightControl(lightType, StageLightControlPacket.Action.SPEED, speedPercent());
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            renderStageBoxSlider(guiGraphics, this, this.value, lightType == StageLightType.DISCO_BALL ? COLOR_NEON_PINK : COLOR_NEON_CYAN);
        }
    }

    private class StageLightBrightnessSlider extends AbstractSliderButton {
        private final StageLightType lightType;

        StageLightBrightnessSlider(StageLightType lightType, int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty(), 1.0D);
            this.lightType = lightType;
            this.updateMessage();
        }

        void setBrightnessPercent(int brightnessPercent) {
            this.value = Mth.clamp(brightnessPercent, 0, 100) / 100.0D;
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            int percent = Mth.clamp((int) Math.round(this.value * 100.0D), 0, 100);
            this.setMessage(Component.translatable("gui.stagebox.light_brightness", percent));
        }

        @Override
        protected void applyValue() {
            int percent = Mth.clamp((int) Math.round(this.value * 100.0D), 0, 100);
            sendLightControl(lightType, StageLightControlPacket.Action.BRIGHTNESS, percent);
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            renderStageBoxSlider(guiGraphics, this, this.value, COLOR_NEON_GREEN);
        }
    }

    private class StageLightBeamSizeSlider extends AbstractSliderButton {
        private final StageLightType lightType;

        StageLightBeamSizeSlider(StageLightType lightType, int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty(), 0.65D);
            this.lightType = lightType;
            this.updateMessage();
        }

        void setBeamSizePercent(int beamSizePercent) {
            this.value = Mth.clamp(beamSizePercent, 0, 100) / 100.0D;
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            int percent = Mth.clamp((int) Math.round(this.value * 100.0D), 0, 100);
            this.setMessage(Component.translatable("gui.stagebox.light_beam_size", percent));
        }

        @Override
        protected void applyValue() {
            int percent = Mth.clamp((int) Math.round(this.value * 100.0D), 0, 100);
            sendLightControl(lightType, StageLightControlPacket.Action.BEAM_SIZE, percent);
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            renderStageBoxSlider(guiGraphics, this, this.value, COLOR_NEON_ORANGE);
        }
    }

    private class StageLightBeamRangeSlider extends AbstractSliderButton {
        private final StageLightType lightType;

        StageLightBeamRangeSlider(StageLightType lightType, int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty(), beamRangeToSliderValue(128));
            this.lightType = lightType;
            this.updateMessage();
        }

        void setBeamRangeBlocks(int beamRangeBlocks) {
            this.value = beamRangeToSliderValue(beamRangeBlocks);
            this.updateMessage();
        }

        @Override
        protected void updateMessage() {
            this.setMessage(Component.translatable("gui.stagebox.light_beam_range", sliderValueToBeamRange(this.value)));
        }

        @Override
        protected void applyValue() {
            sendLightControl(lightType, StageLightControlPacket.Action.BEAM_RANGE, sliderValueToBeamRange(this.value));
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            renderStageBoxSlider(guiGraphics, this, this.value, 0xFF6CCBFF);
        }
    }

    /**
     * Playback position slider. It counts as seeking from click to release, and
     * tickDisplayProgress and the block-entity sync leave it alone meanwhile. Only the release
     * sends a seek.
     */
    private class ProgressSlider extends AbstractSliderButton {
        private boolean seeking;

        ProgressSlider(int x, int y, int width, int height) {
            super(x, y, width, height, Component.empty(), 0.0D);
            this.updateMessage();
        }

        boolean isSeeking() {
            return this.seeking;
        }

        void setProgressTicks(int playbackTicks, int durationTicks) {
            if (durationTicks > 0) {
                this.value = Mth.clamp(playbackTicks / (double) durationTicks, 0.0D, 1.0D);
            } else {
                this.value = 0.0D;
            }

            this.updateMessage();
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            // Set before super.onClick, which already moves the value.
            this.seeking = true;
            super.onClick(mouseX, mouseY);
        }

        @Override
        protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
            super.onDrag(mouseX, mouseY, dragX, dragY);
        }

        @Override
        public void onRelease(double mouseX, double mouseY) {
            // A release without an earlier click on this slider sends nothing.
            if (this.seeking) {
                this.seeking = false;
                sendSeekUpdate(this.ticksFromValue());
            }
        }

        @Override
        protected void updateMessage() {
            this.setMessage(Component.literal(
                    StageBoxOggAudioCache.formatTicks(this.ticksFromValue())
                            + " / "
                            + StageBoxOggAudioCache.formatTicks(durationTicks)
            ));
        }

        @Override
        protected void applyValue() {
            // During a drag only the local display follows the slider.
            displayPlaybackTicks = this.ticksFromValue();
            this.updateMessage();
        }

        private int ticksFromValue() {
            if (durationTicks <= 0) {
                return 0;
            }

            // Example: value 1.0 with a 200-tick song gives 199, the last valid tick. An unknown
            // length gives 0.
            return Mth.clamp((int) Math.round(this.value * durationTicks), 0, Math.max(0, durationTicks - 1));
        }

        @Override
        public void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            renderStageBoxSlider(guiGraphics, this, this.value, COLOR_NEON_PINK);
        }
    }

    private void renderStageBoxSlider(GuiGraphics guiGraphics, AbstractSliderButton slider, double value, int accentColor) {
        renderStageBoxSlider(guiGraphics, slider, value, accentColor, false);
    }

    /**
     * Flat track with an accent fill and a white knob. With fitMessage, labels wider than the
     * slider are scaled down rather than cut.
     */
    private void renderStageBoxSlider(GuiGraphics guiGraphics, AbstractSliderButton slider, double value, int accentColor, boolean fitMessage) {
        int x = slider.getX();
        int y = slider.getY();
        int width = slider.getWidth();
        int height = slider.getHeight();
        this.drawPanel(guiGraphics, x, y, width, height, COLOR_PANEL, slider.active ? 0xFF314258 : 0xFF1A2230);

        int trackX = x + 6;
        int trackY = y + height - 6;
        int trackWidth = width - 12;
        guiGraphics.fill(trackX, trackY, trackX + trackWidth, trackY + 3, 0xFF253246);
        // Example: a 67-pixel track at 0.5 fills round(33.5) = 34 pixels.
        int filled = (int) Math.round(trackWidth * Mth.clamp(value, 0.0D, 1.0D));
        guiGraphics.fill(trackX, trackY, trackX + filled, trackY + 3, accentColor);
        int knobX = trackX + filled;
        guiGraphics.fill(knobX - 2, trackY - 2, knobX + 3, trackY + 5, 0xFFFFFFFF);

        int textColor = slider.active ? 0xFFFFFFFF : 0xFF677384;
        int messageWidth = this.font.width(slider.getMessage());
        // Shrink the label to fit the slider width when requested
        if (fitMessage && messageWidth > width - 4) {
            // The label is scaled around its centre point so it stays centred.
            float scale = (float) (width - 4) / messageWidth;
            guiGraphics.pose().pushPose();
            guiGraphics.pose().translate(x + width / 2.0F, y + 4.0F, 0.0F);
            guiGraphics.pose().scale(scale, scale, 1.0F);
            guiGraphics.drawCenteredString(this.font, slider.getMessage(), 0, 0, textColor);
            guiGraphics.pose().popPose();
        } else {
            guiGraphics.drawCenteredString(this.font, slider.getMessage(), x + width / 2, y + 4, textColor);
        }
    }
}
