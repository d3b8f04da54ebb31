/*
 * Keeps per-level queues of block positions waiting for a light recheck and of DJ controller
 * positions waiting for a collision and network repair, and works through both a bounded amount on
 * each call to process. Callers add work with queue and queueDjRepair, and cancelDjRepair
 * withdraws a controller before it runs. Each process call handles controller repairs first and
 * then light checks, oldest first, removing a level's set once it is drained. clear drops both
 * queues for a level at once.
 */
package com.example.stagebox.light;

import com.example.stagebox.block.DjControllerBlock;
import com.example.stagebox.block.entity.DjControllerBlockEntity;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;

public final class StageBoxEmitterLighting {
    /**
     * The cap applies to each queue separately, so one process call does at most 16 repairs plus
     * 16 light checks; whatever remains waits for the next call.
     */
    private static final int MAX_CHECKS_PER_TICK = 16;
    /**
     * LinkedHashSet values drop duplicate positions while keeping insertion order; weak keys let a
     * level's queue be collected along with the level.
     */
    private static final Map<ServerLevel, Set<BlockPos>> PENDING = new WeakHashMap<>();
    private static final Map<ServerLevel, Set<BlockPos>> PENDING_DJ_REPAIRS = new WeakHashMap<>();
    private StageBoxEmitterLighting() {}

    public static void queue(Level level, BlockPos pos) {
        // Positions are made immutable because a mutable position changed after insertion would no
        // longer be found by its hash; non-server levels are ignored.
        if (level instanceof ServerLevel serverLevel)
            PENDING.computeIfAbsent(serverLevel, ignored -> new LinkedHashSet<>()).add(pos.immutable());
    }

    public static void queueDjRepair(Level level, BlockPos controllerPos) {
        if (level instanceof ServerLevel serverLevel) PENDING_DJ_REPAIRS.computeIfAbsent(serverLevel, ignored -> new LinkedHashSet<>()).add(controllerPos.immutable());
    }

    public static void cancelDjRepair(Level level, BlockPos controllerPos) {
        Set<BlockPos> pending = PENDING_DJ_REPAIRS.get(level);
        if (pending == null) return;
        pending.remove(controllerPos);
        if (pending.isEmpty()) PENDING_DJ_REPAIRS.remove(level);
    }

    public static void process(ServerLevel level) {
        Set<BlockPos> djRepairs = PENDING_DJ_REPAIRS.get(level);
        if (djRepairs != null) {
            for (int i = 0; i < MAX_CHECKS_PER_TICK && !djRepairs.isEmpty(); i++) {
                // A fresh iterator takes the oldest entry, and it is removed before any work, so
                // an entry that is skipped or fails is not retried.
                Iterator<BlockPos> iterator = djRepairs.iterator();
                BlockPos controllerPos = iterator.next();
                iterator.remove();
                // Controllers in unloaded chunks are dropped rather than requeued.
                if (!level.hasChunkAt(controllerPos)) continue;
                if (level.getBlockEntity(controllerPos) instanceof DjControllerBlockEntity controller) {
                    DjControllerBlock.ensureCollisionParts(level, controllerPos, controller.getBlockState());
                    controller.refreshNetworkState();
                }
            }
            if (djRepairs.isEmpty()) PENDING_DJ_REPAIRS.remove(level);
        }

        Set<BlockPos> pending = PENDING.get(level);
        if (pending == null) return;
        for (int i = 0; i < MAX_CHECKS_PER_TICK && !pending.isEmpty(); i++) {
            Iterator<BlockPos> iterator = pending.iterator();
            BlockPos pos = iterator.next();
            iterator.remove();
            // Shifting right by 4 turns block coordinates into chunk coordinates, flooring
            // negatives (x = -1 gives chunk -1); getChunkNow does not load the chunk, and a null
            // result drops the check.
            LevelChunk chunk = level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
            if (chunk != null) level.getChunkSource().getLightEngine().checkBlock(pos);
        }
        if (pending.isEmpty()) PENDING.remove(level);
    }
    public static void clear(ServerLevel level) {
        PENDING.remove(level);
        PENDING_DJ_REPAIRS.remove(level);
    }
}
