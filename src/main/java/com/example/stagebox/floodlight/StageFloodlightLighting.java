/*
 * Per-level work queues that keep floodlight helper light blocks in step with sources. Chunk
 * loads, source loads and queue calls add positions to PENDING. processPending, run per tick,
 * handles at most 16 of them. A floodlight block entity is rebuilt by casting rays; a recorded
 * source without one has its projection cleared; any other position is reconciled. Reconciling
 * places a light block on air that some source owns and removes light blocks that no source owns.
 * FloodlightLightData holds the persistent ownership, while the weak-keyed maps hold transient
 * per-level state that clearLevel drops.
 */
package com.example.stagebox.floodlight;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.StageFloodlightBlock;
import com.example.stagebox.block.entity.DjControllerBlockEntity;
import com.example.stagebox.block.entity.FloodlightLightBlockEntity;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.block.entity.StageFloodlightBlockEntity;
import com.example.stagebox.light.StageBoxEmitterLighting;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

public final class StageFloodlightLighting {
    /**
     * Cap on helper positions per source, also checked by FloodlightLightData.replace and load.
     */
    public static final int MAX_HELPERS = 48;
    private static final int MAX_JOBS_PER_TICK = 16;
    /**
     * Insertion-ordered sets, so positions are processed oldest first and duplicates collapse into
     * one job.
     */
    private static final Map<ServerLevel, Set<BlockPos>> PENDING = new WeakHashMap<>();
    /**
     * Chunk key to loaded floodlight sources, used to requeue sources near a chunk that just
     * loaded.
     */
    private static final Map<ServerLevel, Map<Long, Set<BlockPos>>> LOADED_SOURCES = new WeakHashMap<>();
    private static final Map<ServerLevel, Set<Long>> PENDING_ACCESSIBLE_CHUNKS = new WeakHashMap<>();

    private StageFloodlightLighting() {
    }

    /**
     * Requeues everything the new chunk may affect: floodlight and helper block entities in it,
     * stored helper and cleanup positions, recorded sources located in it, and loaded sources
     * within four chunks. A ray from one of those sources may have stopped incomplete at this
     * chunk.
     */
    public static void onChunkLoad(ServerLevel level, LevelChunk chunk) {
        for (BlockEntity entity : chunk.getBlockEntities().values()) {
            if (entity instanceof StageFloodlightBlockEntity || entity instanceof FloodlightLightBlockEntity) {
                queue(level, entity.getBlockPos());
            }
        }
        FloodlightLightData data = FloodlightLightData.get(level);
        for (BlockPos pos : data.inChunk(chunk.getPos().toLong())) {
            queue(level, pos);
        }
        for (BlockPos source : data.sourcesInChunk(chunk.getPos().toLong())) {
            queue(level, source);
        }
        queueNearbySources(level, chunk.getPos().x, chunk.getPos().z);
    }

    public static void queueChunkAccessibility(ServerLevel level, long chunkPos) {
        PENDING_ACCESSIBLE_CHUNKS.computeIfAbsent(level, ignored -> new LinkedHashSet<>()).add(chunkPos);
    }

    /**
     * Drains the whole set at once. Chunks that are not loaded at this moment are dropped rather
     * than retried. Speakers and DJ controllers found in loaded chunks go to the emitter lighting
     * queue.
     */
    private static void processChunkAccessibility(ServerLevel level) {
        Set<Long> pending = PENDING_ACCESSIBLE_CHUNKS.remove(level);
        if (pending == null) {
            return;
        }
        for (long packed : pending) {
            ChunkPos pos = new ChunkPos(packed);
            LevelChunk chunk = level.getChunkSource().getChunkNow(pos.x, pos.z);
            if (chunk == null) {
                continue;
            }
            onChunkLoad(level, chunk);
            for (BlockEntity entity : chunk.getBlockEntities().values()) {
                if (entity instanceof StageBoxSpeakerBlockEntity || entity instanceof DjControllerBlockEntity) {
                    StageBoxEmitterLighting.queue(level, entity.getBlockPos());
                }
            }
        }
    }

    public static void clearLevel(ServerLevel level) {
        PENDING.remove(level);
        LOADED_SOURCES.remove(level);
        PENDING_ACCESSIBLE_CHUNKS.remove(level);
    }

    private static void queueNearbySources(ServerLevel level, int chunkX, int chunkZ) {
        Map<Long, Set<BlockPos>> sources = LOADED_SOURCES.get(level);
        if (sources == null) {
            return;
        }
        // Scans a 9 by 9 chunk square centred on the loaded chunk.
        for (int x = chunkX - 4; x <= chunkX + 4; x++) {
            for (int z = chunkZ - 4; z <= chunkZ + 4; z++) {
                for (BlockPos source : sources.getOrDefault(ChunkPos.asLong(x, z), Set.of())) {
                    queue(level, source);
                }
            }
        }
    }

    /**
     * Records the source in the loaded index, then queues its stored helpers and the source
     * itself, which causes a rebuild.
     */
    public static void onSourceLoad(ServerLevel level, StageFloodlightBlockEntity light) {
        BlockPos source = light.getBlockPos();
        LOADED_SOURCES.computeIfAbsent(level, ignored -> new HashMap<>())
            .computeIfAbsent(ChunkPos.asLong(source.getX() >> 4, source.getZ() >> 4), ignored -> new HashSet<>())
            .add(source.immutable());
        for (BlockPos pos : FloodlightLightData.get(level).projection(source)) {
            queue(level, pos);
        }
        queue(level, source);
    }

    public static void onSourceUnload(ServerLevel level, BlockPos source) {
        Set<BlockPos> pending = PENDING.get(level);
        if (pending != null) {
            pending.remove(source);
        }
        Map<Long, Set<BlockPos>> chunks = LOADED_SOURCES.get(level);
        if (chunks == null) {
            return;
        }
        long key = ChunkPos.asLong(source.getX() >> 4, source.getZ() >> 4);
        Set<BlockPos> positions = chunks.get(key);
        if (positions != null) {
            positions.remove(source);
            if (positions.isEmpty()) {
                chunks.remove(key);
            }
        }
        // Empty maps are removed so the level has no leftover entry.
        if (chunks.isEmpty()) {
            LOADED_SOURCES.remove(level);
        }
    }

    /**
     * Calls on client levels do nothing. The position is made immutable so a mutable position
     * changing later cannot corrupt the set.
     */
    public static void queue(Level level, BlockPos pos) {
        if (level instanceof ServerLevel server) {
            PENDING.computeIfAbsent(server, ignored -> new LinkedHashSet<>()).add(pos.immutable());
        }
    }

    static boolean usable(ServerLevel level, BlockPos pos) {
        // getChunkNow only reports an already loaded chunk and never loads one.
        return level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4) != null;
    }

    public static void processPending(ServerLevel level) {
        processChunkAccessibility(level);
        Set<BlockPos> pending = PENDING.get(level);
        if (pending == null) {
            return;
        }
        for (int jobs = 0; jobs < MAX_JOBS_PER_TICK && !pending.isEmpty(); jobs++) {
            // Takes the oldest queued position.
            Iterator<BlockPos> iterator = pending.iterator();
            BlockPos pos = iterator.next();
            iterator.remove();
            // Positions in unloaded chunks are dropped. onChunkLoad queues them again through the
            // stored data when the chunk loads.
            if (!usable(level, pos)) {
                continue;
            }
            if (level.getBlockEntity(pos) instanceof StageFloodlightBlockEntity light) {
                rebuild(level, light);
                continue;
            }
            FloodlightLightData data = FloodlightLightData.get(level);
            // A recorded source without a floodlight entity means the floodlight is gone. Its
            // projection is cleared and each affected helper is queued instead of being changed
            // here.
            if (data.hasSource(pos)) {
                for (BlockPos helper : data.replace(pos, Set.of())) {
                    queue(level, helper);
                }
                continue;
            }
            reconcile(level, pos, data);
        }
        if (pending.isEmpty()) {
            PENDING.remove(level);
        }
    }

    /**
     * Clears a source's projection and reconciles the affected positions immediately instead of
     * through the queue.
     */
    public static void remove(Level level, BlockPos source) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        FloodlightLightData data = FloodlightLightData.get(server);
        for (BlockPos pos : data.replace(source, Set.of())) {
            reconcile(server, pos, data);
        }
        Set<BlockPos> pending = PENDING.get(server);
        if (pending != null) {
            pending.remove(source);
        }
    }

    /**
     * Casts 7 rays for the standard tier and 13 otherwise, in a cone around the beam axis. Ray 0
     * runs along the axis. Standard rays 1 to 6 sit at 60 degree steps on the outer ring. For the
     * other tier, rays 1 to 8 sit at 45 degree steps on the outer ring and rays 9 to 12 at 90
     * degree steps on a half-radius ring. An inactive floodlight gets an empty set, which removes
     * its helpers.
     */
    private static void rebuild(ServerLevel level, StageFloodlightBlockEntity light) {
        Set<BlockPos> desired = new LinkedHashSet<>();
        BlockPos source = light.getBlockPos();
        FloodlightLightData data = FloodlightLightData.get(level);
        level.getChunkSource().getLightEngine().checkBlock(source);
        if (light.getSettings().active()) {
            StageFloodlightBlock.Tier tier = ((StageFloodlightBlock) light.getBlockState().getBlock()).tier();
            Vec3 start = StageFloodlightGeometry.origin(source);
            Vec3 direction = StageFloodlightGeometry.direction(light.getBlockState().getValue(StageFloodlightBlock.FACING), light.getSettings());
            // side and up form a basis across the beam. A nearly vertical beam (|y| > 0.95) uses
            // the x axis as reference, because a cross product with the world up vector would be
            // close to zero.
            Vec3 side = direction.cross(Math.abs(direction.y) > 0.95D ? new Vec3(1.0D, 0.0D, 0.0D) : new Vec3(0.0D, 1.0D, 0.0D)).normalize();
            Vec3 up = side.cross(direction).normalize();
            int rays = tier == StageFloodlightBlock.Tier.STANDARD ? 7 : 13;
            // Offsets of tan(angle) across a unit axis put the outer ring at spreadDegrees from
            // the axis.
            double spread = Math.tan(Math.toRadians(tier.spreadDegrees));
            for (int ray = 0; ray < rays; ray++) {
                double phase = tier == StageFloodlightBlock.Tier.STANDARD
                    ? (ray - 1) * Math.PI / 3.0D
                    : (ray < 9 ? ray - 1 : ray - 9) * Math.PI / (ray < 9 ? 4.0D : 2.0D);
                double radius = ray >= 9 ? spread * 0.5D : spread;
                Vec3 aim = ray == 0
                    ? direction
                    : direction.add(side.scale(Math.cos(phase) * radius)).add(up.scale(Math.sin(phase) * radius)).normalize();
                StageFloodlightGeometry.TraceResult trace = StageFloodlightGeometry.trace(
                    level, source, start, start.add(aim.scale(tier.range))
                );
                // A ray crossing an unloaded chunk keeps the previous projection until it loads
                if (!trace.complete()) {
                    // Returning before replace keeps the stored projection unchanged.
                    return;
                }
                // Subtracting 0.25 keeps samples just short of the hit surface. For example, a hit
                // 12 blocks away gives length 11.75 and samples at 8.81, 10.58 and 11.75 along the
                // ray.
                double length = Math.max(0.0D, start.distanceTo(trace.end()) - 0.25D);
                if (length >= 8.0D) {
                    addPosition(level, source, start.add(aim.scale(length * 0.75D)), desired);
                    addPosition(level, source, start.add(aim.scale(length * 0.9D)), desired);
                }
                if (length >= 1.0D && desired.size() < MAX_HELPERS) {
                    addPosition(level, source, start.add(aim.scale(length)), desired);
                }
            }
        }
        // Reconciling the union places new helpers and removes light blocks no longer owned.
        for (BlockPos pos : data.replace(source, desired)) {
            reconcile(level, pos, data);
        }
    }

    /**
     * Only air or an existing floodlight light block can become a helper. The set collapses
     * samples that land in the same block.
     */
    private static void addPosition(ServerLevel level, BlockPos source, Vec3 sample, Set<BlockPos> desired) {
        if (desired.size() >= MAX_HELPERS) {
            return;
        }
        BlockPos pos = BlockPos.containing(sample);
        if (pos.equals(source) || level.isOutsideBuildHeight(pos) || !usable(level, pos)) {
            return;
        }
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.is(StageBox.FLOODLIGHT_LIGHT.get())) {
            desired.add(pos);
        }
    }

    /**
     * Unloaded positions return before reconciled, so their cleanup entries remain for the next
     * chunk load. A light block is placed only on air, and only floodlight light blocks are
     * removed.
     */
    private static void reconcile(ServerLevel level, BlockPos pos, FloodlightLightData data) {
        if (!usable(level, pos) || level.isOutsideBuildHeight(pos)) {
            return;
        }
        BlockState state = level.getBlockState(pos);
        if (data.desired(pos)) {
            if (state.isAir()) {
                level.setBlock(pos, StageBox.FLOODLIGHT_LIGHT.get().defaultBlockState(), Block.UPDATE_ALL);
            }
        } else if (state.is(StageBox.FLOODLIGHT_LIGHT.get())) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        level.getChunkSource().getLightEngine().checkBlock(pos);
        data.reconciled(pos);
    }
}
