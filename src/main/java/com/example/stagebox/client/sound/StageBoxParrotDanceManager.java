/*
 * Keeps parrots dancing near playing StageBox speakers on the client. tick builds a fresh map of
 * parrots found around each active, playing speaker's center and tells each one to dance toward
 * that speaker. It then compares that map with the previous tick's map in DANCING, stops parrots
 * that dropped out, and stores the new map. clear stops every tracked parrot and empties the map,
 * and tick calls it when no level is loaded.
 */
package com.example.stagebox.client.sound;

import com.example.stagebox.block.StageBoxSpeakerBlock;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

// A parrot stops dancing each tick unless a jukebox plays next to it, so the dance is renewed every client tick.
public final class StageBoxParrotDanceManager {
    private static final double DANCE_RADIUS = 6.0D;
    /**
     * Parrot-to-speaker map from the previous tick, keyed by identity; it lets the next tick find
     * parrots that are no longer near any playing speaker.
     */
    private static final Map<Parrot, BlockPos> DANCING = new IdentityHashMap<>();

    private StageBoxParrotDanceManager() {
    }

    public static void tick() {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            clear();
            return;
        }

        Map<Parrot, BlockPos> dancing = new IdentityHashMap<>();
        for (StageBoxSpeakerBlockEntity speaker : StageBoxSpeakerBlockEntity.getLoadedSpeakers(level)) {
            if (!speaker.isActive() || !speaker.getPlaybackState().isPlaying()) {
                continue;
            }
            BlockPos speakerPos = speaker.getBlockPos().immutable();
            BlockState state = speaker.getBlockState();
            // A state without FACING falls back to NORTH, so a center can still be computed.
            Direction facing = state.hasProperty(StageBoxSpeakerBlock.FACING)
                    ? state.getValue(StageBoxSpeakerBlock.FACING)
                    : Direction.NORTH;
            Vec3 center = StageBoxSpeakerBlock.getSpeakerCenter(speakerPos, facing);
            // A cube, not a sphere: the range is 6 blocks along each axis from the center, so its
            // corners reach about 10.4 blocks away.
            AABB area = new AABB(
                    center.x - DANCE_RADIUS, center.y - DANCE_RADIUS, center.z - DANCE_RADIUS,
                    center.x + DANCE_RADIUS, center.y + DANCE_RADIUS, center.z + DANCE_RADIUS);
            for (Parrot parrot : level.getEntitiesOfClass(Parrot.class, area)) {
                // A parrot in range of several speakers is bound to the first speaker the loop
                // reaches; later speakers skip it.
                if (!dancing.containsKey(parrot)) {
                    parrot.setRecordPlayingNearby(speakerPos, true);
                    dancing.put(parrot, speakerPos);
                }
            }
        }

        // Only parrots tracked last tick but absent from this tick's map are stopped, and removed
        // entities are skipped.
        for (Map.Entry<Parrot, BlockPos> entry : DANCING.entrySet()) {
            if (!dancing.containsKey(entry.getKey()) && !entry.getKey().isRemoved()) {
                entry.getKey().setRecordPlayingNearby(entry.getValue(), false);
            }
        }
        // The contents are replaced rather than the reference, so DANCING stays the single static
        // map that clear also uses.
        DANCING.clear();
        DANCING.putAll(dancing);
    }

    public static void clear() {
        for (Map.Entry<Parrot, BlockPos> entry : DANCING.entrySet()) {
            entry.getKey().setRecordPlayingNearby(entry.getValue(), false);
        }
        DANCING.clear();
    }
}
