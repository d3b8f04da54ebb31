/*
 * Collects the devices wired to a speaker controller, reads common values from the different
 * device block entities, and applies one numbered command to a device. connected() walks the
 * controller's wire network and returns an insertion-ordered map from StageBoxDeviceId to block
 * entity. applyGroupPower and apply work from that map. apply first checks the command against the
 * kind's capability mask, then rebuilds the device's settings with only the commanded field
 * replaced and passes the controller's position along. The read helpers return false or 0 for
 * block entity types they do not handle.
 */
package com.example.stagebox.device;

import com.example.stagebox.block.entity.PixelLightBlockEntity;
import com.example.stagebox.block.entity.SmokeMachineBlockEntity;
import com.example.stagebox.block.entity.SparkFountainBlockEntity;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.block.entity.StageFloodlightBlockEntity;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.block.entity.StageLightBlockEntity;
import com.example.stagebox.block.entity.TrackingSpotlightBlockEntity;
import com.example.stagebox.floodlight.StageFloodlightSettings;
import com.example.stagebox.light.StageLightType;
import com.example.stagebox.pixel.PixelLightSettings;
import com.example.stagebox.smoke.SmokeMachineSettings;
import com.example.stagebox.spark.SparkFountainSettings;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;
import com.example.stagebox.spotlight.TrackingSpotlightSettings;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public final class StageBoxDeviceControl {
    private StageBoxDeviceControl() {
    }

    /**
     * Each constant maps to one capability bit of StageBoxDeviceId in supports(). POWER, SYNC and
     * SPREAD read their int value as a flag, where any nonzero value means on.
     */
    public enum Command {
        POWER,
        SYNC,
        COLOR,
        BRIGHTNESS,
        SPEED,
        BEAM_SIZE,
        BEAM_RANGE,
        EFFECT,
        SPREAD,
        YAW,
        PITCH
    }

    /**
     * Entries are inserted in a fixed order: stage lights, LED screens, pixel lights, tracking
     * spotlights, smoke machines, spark fountains, then floodlights. The LinkedHashMap keeps that
     * order for callers. The key is kind plus position, so a second put with the same id replaces
     * the earlier entry.
     */
    public static Map<StageBoxDeviceId, BlockEntity> connected(StageBoxSpeakerBlockEntity controller) {
        Map<StageBoxDeviceId, BlockEntity> devices = new LinkedHashMap<>();
        StageBoxSpeakerWireNetwork.ConnectedNetworkSnapshot network = StageBoxSpeakerWireNetwork.findConnectedNetwork(controller);
        // The cast requires the controller to sit in a server level; on any other level it throws
        // ClassCastException.
        ServerLevel level = (ServerLevel) controller.getLevel();
        for (StageLightBlockEntity light : network.stageLights()) {
            // The LASER light type maps to the LASER kind, and every other stage light type maps
            // to DISCO, which adds the SPREAD capability.
            StageBoxDeviceId.Kind kind = light.getLightType() == StageLightType.LASER
                    ? StageBoxDeviceId.Kind.LASER
                    : StageBoxDeviceId.Kind.DISCO;
            devices.put(new StageBoxDeviceId(kind, light.getBlockPos()), light);
        }
        for (BlockPos rootPos : network.ledScreenRoots()) {
            // Screens and pixel lights arrive as root positions, not entities, so the block entity
            // is looked up here. Roots whose chunk is not loaded, or whose block entity is not the
            // expected type, are skipped rather than reported.
            if (level.hasChunkAt(rootPos)
                    && level.getBlockEntity(rootPos) instanceof StageLedScreenBlockEntity screen) {
                devices.put(new StageBoxDeviceId(StageBoxDeviceId.Kind.LED_SCREEN, rootPos), screen);
            }
        }
        for (BlockPos rootPos : network.pixelLightRoots()) {
            if (level.hasChunkAt(rootPos)
                    && level.getBlockEntity(rootPos) instanceof PixelLightBlockEntity light) {
                devices.put(new StageBoxDeviceId(StageBoxDeviceId.Kind.PIXEL_LIGHT, rootPos), light);
            }
        }
        for (TrackingSpotlightBlockEntity light : network.trackingSpotlights()) {
            devices.put(new StageBoxDeviceId(StageBoxDeviceId.Kind.SPOTLIGHT, light.getBlockPos()), light);
        }
        for (SmokeMachineBlockEntity machine : network.smokeMachines()) {
            devices.put(new StageBoxDeviceId(StageBoxDeviceId.Kind.SMOKE, machine.getBlockPos()), machine);
        }
        for (SparkFountainBlockEntity fountain : network.sparkFountains()) {
            devices.put(new StageBoxDeviceId(StageBoxDeviceId.Kind.SPARK, fountain.getBlockPos()), fountain);
        }
        for (StageFloodlightBlockEntity light : network.floodlights()) {
            devices.put(new StageBoxDeviceId(StageBoxDeviceId.Kind.FLOODLIGHT, light.getBlockPos()), light);
        }
        return devices;
    }

    /**
     * Anything that matches none of the branches gives false, including null, since instanceof is
     * false for null.
     */
    public static boolean active(BlockEntity device) {
        if (device instanceof StageLightBlockEntity light) {
            return light.isActive();
        }
        if (device instanceof StageLedScreenBlockEntity screen) {
            return screen.isScreenOn();
        }
        if (device instanceof PixelLightBlockEntity light) {
            return light.getSettings().active();
        }
        if (device instanceof TrackingSpotlightBlockEntity light) {
            return light.getSettings().active();
        }
        if (device instanceof StageFloodlightBlockEntity light) {
            return light.getSettings().active();
        }
        if (device instanceof SmokeMachineBlockEntity machine) {
            return machine.getSettings().active();
        }
        if (device instanceof SparkFountainBlockEntity fountain) {
            return fountain.getSettings().active();
        }
        return false;
    }

    /**
     * Same dispatch as active(). Each type reports its own speaker-sync flag, and unmatched input
     * gives false.
     */
    public static boolean synced(BlockEntity device) {
        if (device instanceof StageLightBlockEntity light) {
            return light.isSyncWithSpeaker();
        }
        if (device instanceof StageLedScreenBlockEntity screen) {
            return screen.isSyncWithSpeaker();
        }
        if (device instanceof PixelLightBlockEntity light) {
            return light.getSettings().syncWithSpeaker();
        }
        if (device instanceof TrackingSpotlightBlockEntity light) {
            return light.getSettings().syncWithSpeaker();
        }
        if (device instanceof StageFloodlightBlockEntity light) {
            return light.getSettings().syncWithSpeaker();
        }
        if (device instanceof SmokeMachineBlockEntity machine) {
            return machine.getSettings().syncWithSpeaker();
        }
        if (device instanceof SparkFountainBlockEntity fountain) {
            return fountain.getSettings().syncWithSpeaker();
        }
        return false;
    }

    /**
     * Pixel lights report their main color, not the secondary one. Smoke machines, spark fountains
     * and unknown input all fall through to 0.
     */
    public static int color(BlockEntity device) {
        if (device instanceof StageLightBlockEntity light) {
            return light.getColorRgb();
        }
        if (device instanceof StageLedScreenBlockEntity screen) {
            return screen.getColorRgb();
        }
        if (device instanceof PixelLightBlockEntity light) {
            return light.getSettings().mainColorRgb();
        }
        if (device instanceof TrackingSpotlightBlockEntity light) {
            return light.getSettings().colorRgb();
        }
        if (device instanceof StageFloodlightBlockEntity light) {
            return light.getSettings().colorRgb();
        }
        return 0;
    }

    /**
     * Floodlights, smoke machines and spark fountains have no brightness branch and give 0.
     */
    public static int brightness(BlockEntity device) {
        if (device instanceof StageLightBlockEntity light) {
            return light.getBrightnessPercent();
        }
        if (device instanceof StageLedScreenBlockEntity screen) {
            return screen.getBrightnessPercent();
        }
        if (device instanceof PixelLightBlockEntity light) {
            return light.getSettings().brightnessPercent();
        }
        if (device instanceof TrackingSpotlightBlockEntity light) {
            return light.getSettings().brightnessPercent();
        }
        return 0;
    }

    /**
     * Speed means rotation speed for tracking spotlights and output speed for smoke machines.
     * Floodlights and spark fountains give 0.
     */
    public static int speed(BlockEntity device) {
        if (device instanceof StageLightBlockEntity light) {
            return light.getSpeedPercent();
        }
        if (device instanceof StageLedScreenBlockEntity screen) {
            return screen.getSpeedPercent();
        }
        if (device instanceof PixelLightBlockEntity light) {
            return light.getSettings().speedPercent();
        }
        if (device instanceof TrackingSpotlightBlockEntity light) {
            return light.getSettings().rotationSpeedPercent();
        }
        if (device instanceof SmokeMachineBlockEntity machine) {
            return machine.getSettings().outputSpeedPercent();
        }
        return 0;
    }

    /**
     * Turns the command into its bit and tests it against the kind's mask. For example, SPARK has
     * mask POWER|SYNC = 3 and COLOR is 4, so 3 & 4 = 0 and the result is false. The switch covers
     * every constant, so a new Command needs a new case here.
     */
    public static boolean supports(StageBoxDeviceId id, Command command) {
        int capability = switch (command) {
            case POWER -> StageBoxDeviceId.POWER;
            case SYNC -> StageBoxDeviceId.SYNC;
            case COLOR -> StageBoxDeviceId.COLOR;
            case BRIGHTNESS -> StageBoxDeviceId.BRIGHTNESS;
            case SPEED -> StageBoxDeviceId.SPEED;
            case BEAM_SIZE -> StageBoxDeviceId.BEAM_SIZE;
            case BEAM_RANGE -> StageBoxDeviceId.BEAM_RANGE;
            case EFFECT -> StageBoxDeviceId.EFFECT;
            case SPREAD -> StageBoxDeviceId.SPREAD;
            case YAW -> StageBoxDeviceId.YAW;
            case PITCH -> StageBoxDeviceId.PITCH;
        };
        return id.kind().supports(capability);
    }

    /**
     * Convenience overload that powers the members of a stored group.
     */
    public static boolean applyGroupPower(
            StageBoxSpeakerBlockEntity controller,
            StageBoxDeviceData.Group group,
            Map<StageBoxDeviceId, BlockEntity> connected,
            boolean active
    ) {
        return applyGroupPower(controller, group.members(), connected, active);
    }

    /**
     * Loops over the connected map, not over members, so group members that are not currently
     * connected are skipped. The result is true when at least one device received a POWER command,
     * even if that device was already in the requested state.
     */
    public static boolean applyGroupPower(
            StageBoxSpeakerBlockEntity controller,
            Set<StageBoxDeviceId> members,
            Map<StageBoxDeviceId, BlockEntity> connected,
            boolean active
    ) {
        boolean changed = false;
        // Fetched once and shared by every apply call in the loop.
        StageBoxSpeakerBlockEntity.StageLightDeviceContext context = controller.getStageLightDeviceContext();
        for (Map.Entry<StageBoxDeviceId, BlockEntity> entry : connected.entrySet()) {
            if (!members.contains(entry.getKey()) || !supports(entry.getKey(), Command.POWER)) {
                continue;
            }
            apply(controller, context, entry.getKey(), entry.getValue(), Command.POWER, active ? 1 : 0);
            changed = true;
        }
        return changed;
    }

    /**
     * Unsupported command and kind pairs return without touching the device. This guard also keeps
     * the per-type branches from receiving commands their kind lacks.
     */
    public static void apply(
            StageBoxSpeakerBlockEntity controller,
            StageBoxSpeakerBlockEntity.StageLightDeviceContext context,
            StageBoxDeviceId id,
            BlockEntity device,
            Command command,
            int value
    ) {
        if (!supports(id, command)) {
            return;
        }
        // Read once up front. Synced devices take the speaker's active state, and several setters
        // need the controller's position.
        BlockPos controllerPos = controller.getBlockPos();
        boolean speakerActive = controller.isActive();
        if (device instanceof StageLightBlockEntity light) {
            // The light is marked as individually controlled before any command runs, once
            // supports() has passed. Its setters use the position from the light device context,
            // not this speaker's own position.
            light.markIndividuallyControlled();
            BlockPos lightController = context.controllerPos();
            switch (command) {
                case POWER -> light.applyPowerCommand(value != 0, lightController);
                case SYNC -> light.setSyncWithSpeaker(value != 0, lightController, context.logicallyPlaying());
                case COLOR -> light.setColorRgb(value, lightController);
                case BRIGHTNESS -> light.setBrightnessPercent(value, lightController);
                case SPEED -> light.setSpeedPercent(value, lightController);
                case BEAM_SIZE -> light.setBeamSizePercent(value, lightController);
                case BEAM_RANGE -> light.setBeamRangeBlocks(value, lightController);
                case EFFECT -> light.setEffectMode(value, lightController);
                case SPREAD -> light.setDiscoWideSpread(value != 0, lightController);
                // YAW and PITCH land here; neither LASER nor DISCO has those bits, so supports()
                // already filters them out.
                default -> {
                }
            }
        } else if (device instanceof StageLedScreenBlockEntity screen) {
            // Screen power goes through the group-wide helper and returns early, skipping the
            // settings rebuild below.
            if (command == Command.POWER) {
                StageLedScreenBlockEntity.applyPowerCommandForGroup(screen, value != 0);
                return;
            }
            // The sync flag becomes the commanded value for SYNC and otherwise stays as stored. A
            // synced screen follows the speaker's active state and is given the controller
            // position, while an unsynced one keeps its own on/off state and a null controller.
            // For example, an unsynced screen that gets SYNC 1 while the speaker is active ends up
            // synced, on, and bound to controllerPos.
            boolean sync = command == Command.SYNC ? value != 0 : screen.isSyncWithSpeaker();
            boolean active = sync ? speakerActive : screen.isScreenOn();
            StageLedScreenBlockEntity.applySettingsForGroup(
                    screen,
                    screen.getDisplayText(),
                    command == Command.COLOR ? value : screen.getColorRgb(),
                    screen.getMode(),
                    command == Command.SPEED ? value : screen.getSpeedPercent(),
                    command == Command.BRIGHTNESS ? value : screen.getBrightnessPercent(),
                    screen.getTextScalePercent(),
                    active,
                    sync,
                    sync ? controllerPos : null
            );
        } else if (device instanceof PixelLightBlockEntity light) {
            // A POWER command sets active directly. Any other command leaves a synced pixel light
            // matching the speaker's active state and an unsynced one keeping its own.
            PixelLightSettings current = light.getSettings();
            boolean sync = command == Command.SYNC ? value != 0 : current.syncWithSpeaker();
            PixelLightSettings updated = new PixelLightSettings(
                    command == Command.POWER ? value != 0 : (sync ? speakerActive : current.active()),
                    sync,
                    current.mode(),
                    command == Command.COLOR ? value : current.mainColorRgb(),
                    current.secondaryColorRgb(),
                    command == Command.SPEED ? value : current.speedPercent(),
                    command == Command.BRIGHTNESS ? value : current.brightnessPercent(),
                    current.reverse(),
                    current.tailLength()
            );
            // Goes through the group-wide helper with the rebuilt settings, as the screen branch
            // does.
            PixelLightBlockEntity.applySettingsForGroup(light, updated, controllerPos);
        } else if (device instanceof TrackingSpotlightBlockEntity light) {
            TrackingSpotlightSettings current = light.getSettings();
            boolean sync = command == Command.SYNC ? value != 0 : current.syncWithSpeaker();
            // The final argument is the commanded power state for POWER, and the speaker's active
            // state for every other command.
            light.applySettings(new TrackingSpotlightSettings(
                    command == Command.POWER ? value != 0 : (sync ? speakerActive : current.active()),
                    sync,
                    current.mode(),
                    current.selectedTargetUuid(),
                    current.selectedTargetName(),
                    current.trackingRangeBlocks(),
                    command == Command.SPEED ? value : current.rotationSpeedPercent(),
                    command == Command.COLOR ? value : current.colorRgb(),
                    command == Command.BRIGHTNESS ? value : current.brightnessPercent(),
                    current.beamSizePercent(),
                    current.beamRangeBlocks(),
                    current.homePanDegrees(),
                    current.homeTiltDegrees()
            ), controllerPos, command == Command.POWER ? value != 0 : speakerActive);
        } else if (device instanceof StageFloodlightBlockEntity light) {
            StageFloodlightSettings current = light.getSettings();
            boolean sync = command == Command.SYNC ? value != 0 : current.syncWithSpeaker();
            // Unlike the other settings-based branches, non-POWER commands keep the floodlight's
            // stored active flag even when it is synced. The COLOR case is never reached, because
            // the FLOODLIGHT kind has no COLOR bit.
            light.applySettings(new StageFloodlightSettings(
                    command == Command.POWER ? value != 0 : current.active(),
                    sync,
                    command == Command.COLOR ? value : current.colorRgb(),
                    command == Command.YAW ? value : current.yawDegrees(),
                    command == Command.PITCH ? value : current.pitchDegrees()
            ), controllerPos, command == Command.POWER ? value != 0 : speakerActive);
        } else if (device instanceof SmokeMachineBlockEntity machine) {
            SmokeMachineSettings current = machine.getSettings();
            boolean sync = command == Command.SYNC ? value != 0 : current.syncWithSpeaker();
            // Only active, sync and output speed can change here. Mode, density, spread, rise,
            // lifetime and frequency are copied unchanged.
            machine.applySettings(new SmokeMachineSettings(
                    command == Command.POWER ? value != 0 : (sync ? speakerActive : current.active()),
                    sync,
                    current.mode(),
                    current.densityPercent(),
                    command == Command.SPEED ? value : current.outputSpeedPercent(),
                    current.spreadPercent(),
                    current.risePercent(),
                    current.lifetimeTicks(),
                    current.frequencyPercent()
            ), controllerPos, command == Command.POWER ? value != 0 : speakerActive);
        } else if (device instanceof SparkFountainBlockEntity fountain) {
            SparkFountainSettings current = fountain.getSettings();
            boolean sync = command == Command.SYNC ? value != 0 : current.syncWithSpeaker();
            // A spark fountain supports only POWER and SYNC, so every other field is carried over
            // from the current settings.
            fountain.applySettings(new SparkFountainSettings(
                    command == Command.POWER ? value != 0 : (sync ? speakerActive : current.active()),
                    sync,
                    current.mode(),
                    current.heightBlocks(),
                    current.widthPercent(),
                    current.intensityPercent(),
                    current.densityPercent(),
                    current.durationTicks(),
                    current.frequencyPercent(),
                    current.sparklePercent(),
                    current.color()
            ), controllerPos, command == Command.POWER ? value != 0 : speakerActive);
        }
    }
}
