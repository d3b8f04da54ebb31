package com.example.stagebox.client.screen;
import com.example.stagebox.device.StageBoxDeviceId;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.network.SpeakerDjControllerListPacket;
import com.example.stagebox.network.SpeakerLedScreenListPacket;
import com.example.stagebox.network.SpeakerPixelLightListPacket;
import com.example.stagebox.network.SpeakerSmokeMachineListPacket;
import com.example.stagebox.network.SpeakerTrackingSpotlightListPacket;
import com.example.stagebox.network.StageBoxDevicePackets;
import com.example.stagebox.speaker.StageBoxMusicLibrary;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;

public class StageBoxSpeakerScreen extends AbstractContainerScreen<StageBoxSpeakerMenu> {
    private final Set<StageBoxDeviceId> quickSelected = new LinkedHashSet<>();
    private int hubControlScroll;
    private int hubControlTotal;
    private boolean hubQuick;
    private boolean hubDetail;
    private boolean hubRenameDevice;
    private boolean managerTruncated;
    private Button hubGroupSyncOffButton;
    private Button hubQuickSelectedNextButton;
    private StageBoxMusicLibrary.MusicLibrarySnapshot musicLibrary = StageBoxMusicLibrary.MusicLibrarySnapshot.empty();
    private List<SpeakerLedScreenListPacket.LedScreenSnapshot> ledScreens = List.of();
    private List<SpeakerPixelLightListPacket.PixelLightSnapshot> pixelLightGroups = List.of();
    private List<SpeakerTrackingSpotlightListPacket.SpotlightSnapshot> trackingSpotlights = List.of();
    private List<SpeakerSmokeMachineListPacket.SmokeMachineSnapshot> smokeMachines = List.of();
    private List<SpeakerDjControllerListPacket.DjControllerSnapshot> djControllers = List.of();
    private int selectedLedScreenIndex = -1;
    private int selectedPixelGroupIndex = -1;
    private int selectedTrackingSpotlightIndex = -1;
    private int selectedSmokeMachineIndex = -1;
    private int selectedDjControllerIndex = -1;
    private ScreenTab selectedTab = ScreenTab.MUSIC;
    private DeviceType selectedDeviceType = DeviceType.STAGE_LIGHTS;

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

    private enum ScreenTab {
        MUSIC,
        DEVICES,
        MANAGER
    }

    @Override
    protected void renderBg(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        int x = leftPos;
        int y = topPos;
        float time = getVisualTime(partialTick);
        int dynamicHeight = contentBottom() - 32;
        guiGraphics.fill(x, y, x + imageWidth, y + imageHeight, 0xF004060A);
        guiGraphics.fill(x + 1, y + 1, x + imageWidth - 1, y + imageHeight - 1, 0xF00B1018);
        drawNeonBorder(guiGraphics, x + 3, y + 3, imageWidth - 6, imageHeight - 6,
                menu.isActive() ? 0xFF62FF9A : 0xFF283446);
        guiGraphics.fill(x + 5, y + 5, x + imageWidth - 5, y + 28 - 1, 0xF0141C2A);
        guiGraphics.fill(x + 5, y + 28 - 1, x + imageWidth - 5, y + imageHeight - 5, 0xEA0A0D14);
        if (selectedTab == ScreenTab.DEVICES && hubDetail) {
            drawPanel(guiGraphics, x + 8, y + 32, 112, dynamicHeight, 0xF006090D, 0xFF243144);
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
                drawPanel(guiGraphics, x + 124, y + 32, 288, dynamicHeight, 0xEE111722, 0xFF253246);
            }
        } else if (selectedTab == ScreenTab.DEVICES || selectedTab == ScreenTab.MANAGER) {
            drawPanel(guiGraphics, x + 8, y + 32, hubQuick ? 134 : 112,
                    dynamicHeight, 0xF006090D, 0xFF243144);
            drawPanel(guiGraphics, x + (hubQuick ? 143 : 120), y + 32,
                    hubQuick ? 132 : 136, dynamicHeight, 0xEE111722, 0xFF253246);
            drawPanel(guiGraphics, x + (hubQuick ? 276 : 258), y + 32,
                    imageWidth - (hubQuick ? 284 : 266),
                    dynamicHeight, 0xEE18202D, 0xFF314258);
        } else {
            drawPanel(guiGraphics, x + 8, y + 32, 122, dynamicHeight, 0xF006090D, 0xFF243144);
            drawPanel(guiGraphics, x + 132, y + 32, 174 + musicMiddleExtra(), dynamicHeight, 0xEE111722, 0xFF253246);
            drawPanel(guiGraphics, x + 308 + musicMiddleExtra(), y + 32, imageWidth - 316 - musicMiddleExtra(), dynamicHeight,
                    0xEE18202D, 0xFF314258);
            drawPlaybackAura(guiGraphics, x + musicControlX() - 2, y + 202 + musicControlYOffset(), musicControlWidth() + 4, 14, time);
        }
        drawPanel(guiGraphics, x + 8, y + navigationTop(), imageWidth - 16, 26, 0xF0111720, 0xFF314258);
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
                    0xFF32F6FF, false);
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
                        0xFFFFA64D, false);
            }
            if (hubQuick) {
                guiGraphics.drawString(font, Component.translatable("gui.stagebox.manager.quick_available"), 12, 38,
                        0xFF32F6FF, false);
                guiGraphics.drawString(font, Component.translatable("gui.stagebox.manager.selected_devices"),
                        145, 38,
                        0xFFFF4FA3, false);
                guiGraphics.drawString(font, Component.translatable("gui.stagebox.manager.quick_adjust"),
                        278, 38,
                        0xFF62FF9A, false);
                guiGraphics.drawString(font, Component.translatable("gui.stagebox.manager.quick_count", quickSelected.size()),
                        145, hubQuickSelectedNextButton.getY() - topPos + 24,
                        0xFF9DADBF, false);
            } else if (selectedTab == ScreenTab.DEVICES) {
                guiGraphics.drawString(font, Component.translatable("gui.stagebox.manager.device_types"), 12, 38,
                        0xFF32F6FF, false);
                guiGraphics.drawString(font, Component.translatable("gui.stagebox.manager.devices"),
                        122, 38,
                        0xFFFF4FA3, false);
                guiGraphics.drawString(font, Component.translatable("gui.stagebox.manager.controls"),
                        260, 38,
                        0xFF62FF9A, false);
                StageBoxDevicePackets.Device selectedDevice = selectedManagerDevice();
                guiGraphics.drawString(font, fitComponentToWidth(
                                selectedDevice == null ? Component.translatable("gui.stagebox.manager.select_device")
                                        : managerDeviceName(selectedDevice), hubControlWidth()),
                        260, hubStatusY(), 0xFF9DADBF, false);
                // Scrollbar beside the control list when it holds more rows than fit
                if (!hubRenameDevice && hubControlTotal > hubControlRows()) {
                    int trackTop = 53;
                    int trackHeight = hubScrollbarTrackHeight();
                    int thumbHeight = hubScrollbarThumbHeight();
                    int thumbY = trackTop + (trackHeight - thumbHeight) * hubControlScroll
                            / (hubControlTotal - hubControlRows());
                    int trackX = imageWidth - 18;
                    guiGraphics.fill(trackX, trackTop, trackX + 4, trackTop + trackHeight, 0xFF283446);
                    guiGraphics.fill(trackX, thumbY, trackX + 4, thumbY + thumbHeight, 0xFF32F6FF);
                }
            } else {
                guiGraphics.drawString(font, Component.translatable("gui.stagebox.manager.groups"), 12, 38,
                        0xFF32F6FF, false);
                guiGraphics.drawString(font, Component.translatable("gui.stagebox.manager.available_devices"),
                        124, 38,
                        0xFFFF4FA3, false);
                guiGraphics.drawString(font, Component.translatable("gui.stagebox.manager.members"),
                        262, 38,
                        0xFF62FF9A, false);
                StageBoxDevicePackets.Group selectedGroup = selectedManagerGroup();
                guiGraphics.drawString(font, selectedGroup == null
                                ? Component.translatable("gui.stagebox.manager.select_group")
                                : Component.translatable("gui.stagebox.manager.member_count", selectedGroup.members().size()),
                        262, hubGroupSyncOffButton.getY() - topPos + 24,
                        0xFF9DADBF, false);
            }
        } else {
            guiGraphics.drawString(font, Component.translatable("gui.stagebox.playlists"), 12, 38,
                    0xFF32F6FF, false);
            guiGraphics.drawString(font, Component.translatable("gui.stagebox.songs"),
                    132, 38,
                    0xFFFF4FA3, false);
            guiGraphics.drawString(font, Component.translatable("gui.stagebox.search"),
                    234 + musicMiddleExtra(), 38,
                    0xFF9DADBF, false);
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
                0xFF32F6FF, false);
        guiGraphics.drawString(font, Component.translatable("gui.stagebox.dj_controller_count", djControllers.size()),
                130, 48,
                0xFF9DADBF, false);
        if (djControllers.isEmpty()) {
            guiGraphics.drawWordWrap(font, Component.translatable("gui.stagebox.dj_controllers_empty"), 130,
                    82, 96, 0xFFB0B0);
            return;
        }
        SpeakerDjControllerListPacket.DjControllerSnapshot selected = getSelectedDjController();
        if (selected != null) {
            guiGraphics.drawString(font, Component.translatable("gui.stagebox.dj_controller_entry", selectedDjControllerIndex + 1),
                    244, 38,
                    0xFFFF4FA3, false);
            guiGraphics.drawString(font, Component.translatable("gui.stagebox.dj_controller_position",
                            selected.pos().getX(), selected.pos().getY(), selected.pos().getZ()),
                    244, 50,
                    0xFF9DADBF, false);
            guiGraphics.drawString(font, Component.translatable(selected.playing()
                            ? "gui.stagebox.dj_controller_playing" : "gui.stagebox.dj_controller_idle"),
                    244, 64,
                    selected.playing() ? 0xFF62FF9A : 0xFF9DADBF, false);
        }
    }

    private void renderStageLightLabels(GuiGraphics guiGraphics) {
        guiGraphics.drawString(font, Component.translatable("gui.stagebox.laser_light"), 130, 38,
                0xFF32F6FF, false);
        guiGraphics.drawString(font, Component.translatable("gui.stagebox.light_count", menu.getLaserCount()),
                130, 48,
                0xFF9DADBF, false);
        guiGraphics.drawString(font, Component.translatable("gui.stagebox.disco_ball_light"),
                277, 38,
                0xFFFF4FA3, false);
        guiGraphics.drawString(font, Component.translatable("gui.stagebox.light_count", menu.getDiscoBallCount()),
                277, 48,
                0xFF9DADBF, false);
    }

    private void renderLedScreenLabels(GuiGraphics guiGraphics) {
        guiGraphics.drawString(font, Component.translatable("gui.stagebox.led_screens"), 130, 38,
                0xFF32F6FF, false);
        guiGraphics.drawString(font, Component.translatable("gui.stagebox.led_screen_count", ledScreens.size()),
                130, 48,
                0xFF9DADBF, false);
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
                    0xFFFF4FA3, false);
        }
    }

    private void renderPixelLightLabels(GuiGraphics guiGraphics) {
        guiGraphics.drawString(font, Component.translatable("gui.stagebox.pixel_groups"), 130, 38,
                0xFF32F6FF, false);
        guiGraphics.drawString(font, Component.translatable("gui.stagebox.pixel_group_count", pixelLightGroups.size()),
                130, 48,
                0xFF9DADBF, false);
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
                    0xFFFF4FA3, false);
            guiGraphics.drawString(font, Component.translatable("gui.stagebox.pixel_block_count", selected.blockCount()),
                    244, 46,
                    0xFF9DADBF, false);
        }
    }

    private void renderTrackingSpotlightLabels(GuiGraphics guiGraphics) {
        guiGraphics.drawString(font, Component.translatable("gui.stagebox.tracking_spotlights"), 130, 38,
                0xFF32F6FF, false);
        guiGraphics.drawString(font, Component.translatable("gui.stagebox.tracking_spotlight_count", trackingSpotlights.size()),
                130, 48,
                0xFF9DADBF, false);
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
                    0xFFFF4FA3, false);
            guiGraphics.drawString(font, Component.translatable("gui.stagebox.tracking_spotlight_position",
                            selected.pos().getX(), selected.pos().getY(), selected.pos().getZ()),
                    244, 48,
                    0xFF9DADBF, false);
        }
    }

    private void renderSmokeMachineLabels(GuiGraphics guiGraphics) {
        guiGraphics.drawString(font, Component.translatable("gui.stagebox.smoke_machines"), 130, 38,
                0xFF32F6FF, false);
        guiGraphics.drawString(font, Component.translatable("gui.stagebox.smoke_machine_count", smokeMachines.size()),
                130, 48,
                0xFF9DADBF, false);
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
                    0xFFFF4FA3, false);
            guiGraphics.drawString(font, Component.translatable("gui.stagebox.smoke_machine_position",
                            selected.pos().getX(), selected.pos().getY(), selected.pos().getZ()),
                    244, 48,
                    0xFF9DADBF, false);
        }
    }
}
