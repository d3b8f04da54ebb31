/*
 * Persists, per server level, the helper positions each floodlight source wants lit, plus reverse
 * indexes from position to owning sources and from chunk to owned positions. replace is the only
 * method that changes projections, owners and chunks. It compares a source's old and new sets,
 * updates both indexes, and moves any position that loses its last owner into pendingCleanup. The
 * position stays there until reconciled removes it. Chunk keys are ChunkPos.asLong of the block x
 * and z shifted right by 4. load rebuilds through replace so the indexes are regenerated, and save
 * writes only the projections and the cleanup list.
 */
package com.example.stagebox.floodlight;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public final class FloodlightLightData extends SavedData {
    /**
     * The data fixer type is null; get uses this factory to create or load the data under its
     * storage key.
     */
    private static final SavedData.Factory<FloodlightLightData> FACTORY = new SavedData.Factory<>(
        FloodlightLightData::new, FloodlightLightData::load, null
    );

    /**
     * Source position to the immutable set of helper positions it currently projects into.
     */
    private final Map<BlockPos, Set<BlockPos>> projections = new HashMap<>();
    /**
     * Helper position to the sources that want it. An entry exists only while at least one source
     * owns the position, which desired relies on.
     */
    private final Map<BlockPos, Set<BlockPos>> owners = new HashMap<>();
    private final Map<Long, Set<BlockPos>> chunks = new HashMap<>();
    /**
     * Positions that lost every owner but may still hold a placed light block, grouped by chunk
     * key. They are saved so cleanup survives a restart and are returned by inChunk when the chunk
     * loads.
     */
    private final Map<Long, Set<BlockPos>> pendingCleanup = new HashMap<>();

    public static FloodlightLightData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(FACTORY, "stagebox_floodlight_lights");
    }

    /**
     * Returns the union of the old and new sets so the caller can reconcile every position whose
     * block may change. For example, previous {A,B} and desired {B,C} returns {A,B,C}, and A, with
     * no other owner, goes to pendingCleanup. More than MAX_HELPERS (48) positions throws.
     */
    public Set<BlockPos> replace(BlockPos source, Set<BlockPos> desired) {
        source = source.immutable();
        if (desired.size() > StageFloodlightLighting.MAX_HELPERS) {
            throw new IllegalArgumentException("Too many floodlight sources");
        }
        Set<BlockPos> previous = projections.getOrDefault(source, Set.of());
        Set<BlockPos> affected = new HashSet<>(previous);
        affected.addAll(desired);
        // An unchanged set skips all bookkeeping and does not mark the data dirty, but still
        // returns the positions for reconciling.
        if (previous.equals(desired)) {
            return affected;
        }
        // Each previous position was registered in owners and chunks when it was added, so these
        // lookups find sets. Positions kept in desired are dropped here and added again below.
        for (BlockPos pos : previous) {
            Set<BlockPos> currentOwners = owners.get(pos);
            currentOwners.remove(source);
            if (currentOwners.isEmpty()) {
                owners.remove(pos);
                long chunk = ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4);
                Set<BlockPos> positions = chunks.get(chunk);
                positions.remove(pos);
                if (positions.isEmpty()) {
                    chunks.remove(chunk);
                }
                pendingCleanup.computeIfAbsent(chunk, ignored -> new HashSet<>()).add(pos);
            }
        }
        if (desired.isEmpty()) {
            projections.remove(source);
        } else {
            // The stored copy is immutable, so later changes to the caller's set have no effect
            // here.
            Set<BlockPos> copy = Set.copyOf(desired);
            projections.put(source, copy);
            for (BlockPos pos : copy) {
                long chunk = ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4);
                // A position that gains an owner again no longer needs its light block removed.
                Set<BlockPos> cleanup = pendingCleanup.get(chunk);
                if (cleanup != null) {
                    cleanup.remove(pos);
                    if (cleanup.isEmpty()) {
                        pendingCleanup.remove(chunk);
                    }
                }
                owners.computeIfAbsent(pos, ignored -> new HashSet<>()).add(source);
                chunks.computeIfAbsent(chunk, ignored -> new HashSet<>()).add(pos);
            }
        }
        setDirty();
        return affected;
    }

    public boolean desired(BlockPos pos) {
        return owners.containsKey(pos);
    }

    public Set<BlockPos> ownersAt(BlockPos pos) {
        return Set.copyOf(owners.getOrDefault(pos, Set.of()));
    }

    public Set<BlockPos> projection(BlockPos source) {
        return projections.getOrDefault(source, Set.of());
    }

    public boolean hasSource(BlockPos source) {
        return projections.containsKey(source);
    }

    public Set<BlockPos> sourcesInChunk(long chunk) {
        Set<BlockPos> sources = new HashSet<>();
        for (BlockPos source : projections.keySet()) {
            if (ChunkPos.asLong(source.getX() >> 4, source.getZ() >> 4) == chunk) {
                sources.add(source);
            }
        }
        return sources;
    }

    /**
     * Merges owned positions with pending cleanup so a loading chunk gets every position that may
     * need a block placed or removed.
     */
    public Set<BlockPos> inChunk(long chunk) {
        Set<BlockPos> positions = new HashSet<>(chunks.getOrDefault(chunk, Set.of()));
        positions.addAll(pendingCleanup.getOrDefault(chunk, Set.of()));
        return positions;
    }

    /**
     * Marks the data dirty only when a pending cleanup entry was actually removed.
     */
    public void reconciled(BlockPos pos) {
        long chunk = ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4);
        Set<BlockPos> positions = pendingCleanup.get(chunk);
        if (positions != null && positions.remove(pos)) {
            if (positions.isEmpty()) {
                pendingCleanup.remove(chunk);
            }
            setDirty();
        }
    }

    /**
     * Caps each projection at MAX_HELPERS and drops entries equal to the source or farther than 60
     * blocks (3600 is 60 squared), so replace cannot throw on stored data. Cleanup positions that
     * are owned again are skipped.
     */
    private static FloodlightLightData load(CompoundTag tag, HolderLookup.Provider registries) {
        FloodlightLightData data = new FloodlightLightData();
        ListTag entries = tag.getList("Projections", Tag.TAG_COMPOUND);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag entry = entries.getCompound(i);
            BlockPos source = BlockPos.of(entry.getLong("Source"));
            Set<BlockPos> positions = new HashSet<>();
            long[] stored = entry.getLongArray("Lights");
            for (int j = 0; j < stored.length && positions.size() < StageFloodlightLighting.MAX_HELPERS; j++) {
                BlockPos pos = BlockPos.of(stored[j]);
                if (!pos.equals(source) && pos.distSqr(source) <= 3600.0D) {
                    positions.add(pos);
                }
            }
            data.replace(source, positions);
        }
        for (long packed : tag.getLongArray("PendingCleanup")) {
            BlockPos pos = BlockPos.of(packed);
            if (!data.desired(pos)) {
                data.pendingCleanup.computeIfAbsent(
                    ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4), ignored -> new HashSet<>()
                ).add(pos);
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag entries = new ListTag();
        for (Map.Entry<BlockPos, Set<BlockPos>> entry : projections.entrySet()) {
            CompoundTag projection = new CompoundTag();
            projection.putLong("Source", entry.getKey().asLong());
            projection.putLongArray("Lights", entry.getValue().stream().mapToLong(BlockPos::asLong).toArray());
            entries.add(projection);
        }
        tag.put("Projections", entries);
        tag.putLongArray(
            "PendingCleanup",
            pendingCleanup.values().stream().flatMap(Collection::stream).mapToLong(BlockPos::asLong).toArray()
        );
        return tag;
    }
}
