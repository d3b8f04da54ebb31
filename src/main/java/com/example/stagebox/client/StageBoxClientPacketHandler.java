/*
 * Routes client-bound stagebox packets into client state. Most list packets are handed to the
 * speaker screen only while it is the open screen, and are dropped otherwise. The fixture editor
 * packet opens its own screen. Pixel light group state is applied to the current client level
 * whatever screen is open.
 */
package com.example.stagebox.client;

import com.example.stagebox.client.renderer.StageBoxLocateRenderer;
import com.example.stagebox.client.screen.FixtureEditorScreen;
import com.example.stagebox.client.screen.StageBoxSpeakerScreen;
import com.example.stagebox.network.FixtureEditorPackets;
import com.example.stagebox.network.PixelLightGroupStatePacket;
import com.example.stagebox.network.SpeakerDjControllerListPacket;
import com.example.stagebox.network.SpeakerLedScreenListPacket;
import com.example.stagebox.network.SpeakerPixelLightListPacket;
import com.example.stagebox.network.SpeakerSmokeMachineListPacket;
import com.example.stagebox.network.SpeakerSparkFountainListPacket;
import com.example.stagebox.network.SpeakerTrackingSpotlightListPacket;
import com.example.stagebox.network.StageBoxDevicePackets;
import com.example.stagebox.pixel.PixelLightNetworkManager;

import net.minecraft.client.Minecraft;

public final class StageBoxClientPacketHandler {
    private StageBoxClientPacketHandler() {
    }

    public static void handleFixtureEditorOpen(FixtureEditorPackets.Open packet) {
        // Opening the editor is left entirely to FixtureEditorScreen, which receives the whole
        // packet.
        FixtureEditorScreen.open(packet);
    }

    public static void handleDeviceList(StageBoxDevicePackets.ListState packet) {
        // If the player has closed the speaker screen or opened another one before the reply
        // arrives, the list is discarded; nothing is kept for later.
        if (Minecraft.getInstance().screen instanceof StageBoxSpeakerScreen speakerScreen) {
            speakerScreen.handleManagerList(packet);
        }
    }

    public static void handleLocate(StageBoxDevicePackets.Locate packet) {
        // The highlight is shown only while the speaker screen is open.
        // StageBoxLocateRenderer.render then draws it during level rendering, and it is cleared
        // when the level unloads.
        if (Minecraft.getInstance().screen instanceof StageBoxSpeakerScreen) {
            StageBoxLocateRenderer.show(packet.pos());
        }
    }

    public static void handleLedScreenList(SpeakerLedScreenListPacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof StageBoxSpeakerScreen screen) {
            // This handler does not compare the packet's speaker position with the open screen;
            // both are passed on as received.
            screen.handleLedScreenList(packet.speakerPos(), packet.screens());
        }
    }

    public static void handlePixelLightList(SpeakerPixelLightListPacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof StageBoxSpeakerScreen screen) {
            screen.handlePixelLightList(packet.speakerPos(), packet.groups());
        }
    }

    public static void handlePixelLightGroupState(PixelLightGroupStatePacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        // Unlike the list handlers, this one is not tied to a screen. The state is stored per
        // level, so it needs a loaded level and is dropped when none exists.
        if (minecraft.level != null) {
            PixelLightNetworkManager.applyRemoteGroupState(
                    minecraft.level,
                    packet.positions(),
                    packet.settings()
            );
        }
    }

    public static void handleTrackingSpotlightList(SpeakerTrackingSpotlightListPacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof StageBoxSpeakerScreen screen) {
            // Besides the spotlights, this packet carries a player list, and the screen receives
            // both with the speaker position.
            screen.handleTrackingSpotlightList(
                    packet.speakerPos(),
                    packet.spotlights(),
                    packet.players()
            );
        }
    }

    public static void handleSmokeMachineList(SpeakerSmokeMachineListPacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof StageBoxSpeakerScreen screen) {
            screen.handleSmokeMachineList(packet.speakerPos(), packet.machines());
        }
    }

    public static void handleSparkFountainList(SpeakerSparkFountainListPacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof StageBoxSpeakerScreen screen) {
            screen.handleSparkFountainList(packet.speakerPos(), packet.fountains());
        }
    }

    public static void handleDjControllerList(SpeakerDjControllerListPacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.screen instanceof StageBoxSpeakerScreen screen) {
            screen.handleDjControllerList(packet.speakerPos(), packet.controllers());
        }
    }
}
