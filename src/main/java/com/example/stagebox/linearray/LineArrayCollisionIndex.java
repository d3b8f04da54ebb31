/*
 * Indexes loaded line-array cabinets per level, first by chunk section and then by block position,
 * so that collision queries can add the cabinets' shapes. add and remove keep the index current as
 * cabinets appear and disappear. append scans the sections near a query box, prunes entries whose
 * cabinet is gone, removed or in another level, and returns the given shapes followed by each
 * cabinet shape whose bounds touch the box. The shared maps are not thread-safe, so every public
 * method synchronizes on the class; weak keys and weak references let levels and cabinets be
 * collected.
 */
package com.example.stagebox.linearray;

import com.example.stagebox.block.entity.LineArraySpeakerBlockEntity;
import com.google.common.collect.Iterables;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class LineArrayCollisionIndex {
    /** Radius in blocks by which queries are widened when looking for cabinet anchors. */
    public static final int SEARCH_MARGIN = 4;
    /**
     * Maps level to packed section key, then packed block position, then the cabinet; adding at an
     * occupied position replaces the earlier reference.
     */
    private static final Map<Level, Long2ObjectOpenHashMap<Map<Long,WeakReference<LineArraySpeakerBlockEntity>>>> LEVELS = new WeakHashMap<>();

    private LineArrayCollisionIndex() {}

    public static synchronized void add(LineArraySpeakerBlockEntity cabinet) {
        Level level = cabinet.getLevel();
        // Cabinets not yet in a level or already removed are not indexed.
        if (level == null || cabinet.isRemoved()) return;
        LEVELS.computeIfAbsent(level, ignored -> new Long2ObjectOpenHashMap<>())
                .computeIfAbsent(SectionPos.asLong(cabinet.getBlockPos()), ignored -> new HashMap<>())
                .put(cabinet.getBlockPos().asLong(), new WeakReference<>(cabinet));
    }

    public static synchronized void remove(LineArraySpeakerBlockEntity cabinet) {
        Long2ObjectOpenHashMap<Map<Long,WeakReference<LineArraySpeakerBlockEntity>>> sections = LEVELS.get(cabinet.getLevel());
        if (sections == null) return;
        long sectionKey = SectionPos.asLong(cabinet.getBlockPos());
        Map<Long,WeakReference<LineArraySpeakerBlockEntity>> entries = sections.get(sectionKey);
        if (entries != null) {
            // Only drop the entry if it still refers to this cabinet; another cabinet
            // may have been registered at the same position since.
            WeakReference<LineArraySpeakerBlockEntity> ref = entries.get(cabinet.getBlockPos().asLong());
            if (ref != null && ref.get() == cabinet) entries.remove(cabinet.getBlockPos().asLong());
            if (entries.isEmpty()) sections.remove(sectionKey);
        }
        // Empty maps are pruned on every level so that lookups stay small and a level with no
        // cabinets has no entry.
        if (sections.isEmpty()) LEVELS.remove(cabinet.getLevel());
    }

    /** Appends active loaded line-array collision shapes for direct collision queries. */
    public static synchronized Iterable<VoxelShape> append(Level level, AABB box, Iterable<VoxelShape> vanilla) {
        Long2ObjectOpenHashMap<Map<Long,WeakReference<LineArraySpeakerBlockEntity>>> sections = LEVELS.get(level);
        if (sections == null || sections.isEmpty()) return vanilla;
        List<VoxelShape> additional = new ArrayList<>();
        // Widen the searched sections by SEARCH_MARGIN so transformed cabinets anchored
        // outside the query box are still found; the bounds test below decides.
        int minSectionX = Mth.floor(box.minX - SEARCH_MARGIN) >> 4;
        int maxSectionX = Mth.floor(box.maxX + SEARCH_MARGIN) >> 4;
        int minSectionY = Mth.floor(box.minY - SEARCH_MARGIN) >> 4;
        int maxSectionY = Mth.floor(box.maxY + SEARCH_MARGIN) >> 4;
        int minSectionZ = Mth.floor(box.minZ - SEARCH_MARGIN) >> 4;
        int maxSectionZ = Mth.floor(box.maxZ + SEARCH_MARGIN) >> 4;
        for (int sectionX = minSectionX; sectionX <= maxSectionX; sectionX++) {
            for (int sectionY = minSectionY; sectionY <= maxSectionY; sectionY++) {
                for (int sectionZ = minSectionZ; sectionZ <= maxSectionZ; sectionZ++) {
                    long key = SectionPos.asLong(sectionX, sectionY, sectionZ);
                    Map<Long,WeakReference<LineArraySpeakerBlockEntity>> entries = sections.get(key);
                    if (entries == null) continue;
                    Iterator<WeakReference<LineArraySpeakerBlockEntity>> it = entries.values().iterator();
                    while (it.hasNext()) {
                        LineArraySpeakerBlockEntity cabinet = it.next().get();
                        // Drop stale entries while iterating.
                        if (cabinet == null || cabinet.isRemoved() || cabinet.getLevel() != level) {
                            it.remove();
                            continue;
                        }
                        BlockPos pos = cabinet.getBlockPos();
                        // Cheap anchor check before computing the shape.
                        if (pos.getX() < box.minX - SEARCH_MARGIN || pos.getX() > box.maxX + SEARCH_MARGIN
                                || pos.getY() < box.minY - SEARCH_MARGIN || pos.getY() > box.maxY + SEARCH_MARGIN
                                || pos.getZ() < box.minZ - SEARCH_MARGIN || pos.getZ() > box.maxZ + SEARCH_MARGIN) continue;
                        VoxelShape shape = cabinet.getWorldCollision();
                        // Contribute the shape only when its bounds touch the query box;
                        // normal collision logic performs the actual resolution.
                        if (shape.bounds().intersects(box)) additional.add(shape);
                    }
                    // Sections emptied by pruning are removed here, while the scan is still
                    // running.
                    if (entries.isEmpty()) sections.remove(key);
                }
            }
        }
        // When nothing matched, the caller gets its own iterable back; otherwise Guava's lazy
        // concatenation returns the vanilla shapes first and then the cabinet shapes.
        return additional.isEmpty() ? vanilla : Iterables.concat(vanilla, additional);
    }
}
