package com.example.stagebox.client.screen;
import com.example.stagebox.device.StageBoxDeviceId;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.network.SpeakerDjControllerListPacket;
import com.example.stagebox.network.SpeakerSmokeMachineListPacket;
import com.example.stagebox.network.SpeakerSparkFountainListPacket;
import com.example.stagebox.network.SpeakerTrackingSpotlightListPacket;
import com.example.stagebox.smoke.SmokeMachineMode;
import com.example.stagebox.spark.SparkFountainColor;
import com.example.stagebox.spark.SparkFountainMode;
import com.example.stagebox.spotlight.TrackingSpotlightMode;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public class StageBoxSpeakerScreen extends AbstractContainerScreen<StageBoxSpeakerMenu> {
    private final List<Button> trackingSpotlightButtons = new ArrayList<>();
    private final List<Button> smokeMachineButtons = new ArrayList<>();
    private final List<Button> sparkFountainButtons = new ArrayList<>();
    private final List<Button> djControllerButtons = new ArrayList<>();
    private final List<AbstractWidget> trackingSpotlightWidgets = new ArrayList<>();
    private final List<AbstractWidget> smokeMachineWidgets = new ArrayList<>();
    private final List<AbstractWidget> sparkFountainWidgets = new ArrayList<>();
    private Button ledPowerButton;
    private Button ledColorButton;
    private Button ledModeButton;
    private Button ledSyncButton;
    private Button trackingSpotlightRefreshButton;
    private Button trackingSpotlightPrevButton;
    private Button trackingSpotlightNextButton;
    private Button trackingSpotlightPowerButton;
    private Button trackingSpotlightSyncButton;
    private Button trackingSpotlightModeButton;
    private Button trackingSpotlightTargetButton;
    private Button trackingSpotlightColorButton;
    private Button smokeMachineRefreshButton;
    private Button smokeMachinePrevButton;
    private Button smokeMachineNextButton;
    private Button smokeMachinePowerButton;
    private Button smokeMachineSyncButton;
    private Button smokeMachineModeButton;
    private Button sparkFountainRefreshButton;
    private Button sparkFountainPrevButton;
    private Button sparkFountainNextButton;
    private Button sparkFountainPowerButton;
    private Button sparkFountainSyncButton;
    private Button sparkFountainModeButton;
    private Button sparkFountainColorButton;
    private Button djControllerRefreshButton;
    private Button djControllerPrevButton;
    private Button djControllerNextButton;
    private LedScreenSlider ledSpeedSlider;
    private LedScreenSlider ledBrightnessSlider;
    private LedScreenSlider ledTextScaleSlider;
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
    private List<SpeakerTrackingSpotlightListPacket.SpotlightSnapshot> trackingSpotlights = List.of();
    private List<SpeakerSmokeMachineListPacket.SmokeMachineSnapshot> smokeMachines = List.of();
    private List<SpeakerSparkFountainListPacket.SparkFountainSnapshot> sparkFountains = List.of();
    private List<SpeakerDjControllerListPacket.DjControllerSnapshot> djControllers = List.of();
    private int trackingSpotlightScroll;
    private int smokeMachineScroll;
    private int sparkFountainScroll;
    private int djControllerScroll;
    private int trackingSpotlightRows;
    private int smokeMachineRows;
    private int sparkFountainRows;
    private int djControllerRows;
    private int selectedTrackingSpotlightIndex = -1;
    private int selectedSmokeMachineIndex = -1;
    private int selectedSparkFountainIndex = -1;
    private int selectedDjControllerIndex = -1;
    private int ledColorRgb = 0xFFFFFF;
    private int ledMode = 2;
    private boolean trackingSpotlightActive;
    private boolean trackingSpotlightSync;
    private int trackingSpotlightMode = TrackingSpotlightMode.FIXED.ordinal();
    private String trackingSpotlightSelectedTargetName = "";
    private int trackingSpotlightColor = 0xFFFFFF;
    private boolean smokeMachineActive;
    private boolean smokeMachineSync;
    private int smokeMachineMode = SmokeMachineMode.CONTINUOUS.ordinal();
    private boolean sparkFountainActive;
    private boolean sparkFountainSync;
    private int sparkFountainMode = SparkFountainMode.FOUNTAIN.ordinal();
    private int sparkFountainColor = SparkFountainColor.GOLD.ordinal();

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
}
