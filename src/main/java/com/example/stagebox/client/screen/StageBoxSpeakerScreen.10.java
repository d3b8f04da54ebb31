package com.example.stagebox.client.screen;
import com.example.stagebox.device.StageBoxDeviceId;
import com.example.stagebox.light.StageLightType;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.network.SpeakerLedScreenListPacket;
import com.example.stagebox.network.SpeakerPixelLightListPacket;
import com.example.stagebox.network.StageBoxDevicePackets;
import com.example.stagebox.pixel.PixelLightMode;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class StageBoxSpeakerScreen extends AbstractContainerScreen<StageBoxSpeakerMenu> {
    private final List<Button> ledScreenButtons = new ArrayList<>();
    private final List<Button> pixelGroupButtons = new ArrayList<>();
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
    private boolean hubQuick;
    private boolean hubDetail;
    private boolean hubRenameDevice;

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

    private Button laserPowerButton;
    private Button laserSyncButton;
    private Button laserColorButton;
    private Button laserEffectButton;
    private Button discoPowerButton;
    private Button discoSyncButton;
    private Button discoColorButton;
    private Button discoEffectButton;
    private Button discoSpreadButton;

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

    private List<SpeakerLedScreenListPacket.LedScreenSnapshot> ledScreens = List.of();
    private List<SpeakerPixelLightListPacket.PixelLightSnapshot> pixelLightGroups = List.of();

    private int deviceTypeScroll;
    private int ledScreenScroll;
    private int pixelGroupScroll;
    private int deviceTypeRows;
    private int ledScreenRows;
    private int pixelGroupRows;
    private int selectedLedScreenIndex = -1;
    private int selectedPixelGroupIndex = -1;
    private boolean ledSyncWithSpeaker;
    private boolean pixelActive;
    private boolean pixelSyncWithSpeaker;
    private int pixelMode = PixelLightMode.SOLID.ordinal();
    private int pixelMainColorRgb = 0x32F6FF;
    private ScreenTab selectedTab = ScreenTab.MUSIC;
    private DeviceType selectedDeviceType = DeviceType.STAGE_LIGHTS;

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

    // The standalone stage light tab is never shown.
    private boolean isLightTabVisible() {
        return false;
    }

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
}
