/*
 * Groups face-adjacent pixel-light blocks of a level into strips and keeps one shared settings
 * state per strip. Callers mark a level dirty with markChunkTopologyChanged, and
 * processPendingTopologyChanges later rebuilds the strips under that level's lock. Each strip is
 * found by breadth-first search from its lowest block, so every member gets a distance from the
 * root. On the server a rebuild also copies settings to members that joined or reloaded, sends
 * group-state packets to the dimension and marks the speaker-wire network changed when strips
 * differ.
 */
package com.example.stagebox.pixel;

import com.example.stagebox.block.PixelLightBlock;
import com.example.stagebox.block.entity.PixelLightBlockEntity;
import com.example.stagebox.network.PixelLightGroupStatePacket;
import com.example.stagebox.network.StageBoxNetwork;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class PixelLightNetworkManager {
    /**
     * sendGroupState splits longer lists, so 10000 positions go out as 4096, 4096 and 1808.
     */
    private static final int MAX_POSITIONS_PER_PACKET = 4096;
    /**
     * Sorting by y, then x, then z puts the lowest block first, and the rebuild uses that block as
     * the root.
     */
    private static final Comparator<BlockPos> POSITION_ORDER = Comparator.comparingInt(BlockPos::getY)
            .thenComparingInt(BlockPos::getX)
            .thenComparingInt(BlockPos::getZ);
    /**
     * Keyed weakly by level, so a discarded level's state can be collected; WeakHashMap is not
     * thread-safe, so every access locks STATES.
     */
    private static final Map<Level, LevelState> STATES = new WeakHashMap<>();

    private PixelLightNetworkManager() {
    }

    // Members are listed root first, then in breadth-first order along the strip.
    public static final class PixelLightComponent {
        private final BlockPos rootPos;
        private final List<BlockPos> positions;
        /**
         * Holds each member's breadth-first step count from the root; the map built by rebuild is
         * kept as is.
         */
        private final Map<BlockPos, Integer> distances;
        private final int length;

        private PixelLightComponent(BlockPos rootPos, List<BlockPos> positions, Map<BlockPos, Integer> distances) {
            this.rootPos = rootPos;
            this.positions = List.copyOf(positions);
            this.distances = distances;
            int maxDistance = 0;
            for (int distance : distances.values()) {
                maxDistance = Math.max(maxDistance, distance);
            }
            // A strip whose distances are 0, 1, 1 and 2 has size 4 but length 3, since two blocks
            // share a distance.
            this.length = maxDistance + 1;
        }

        public BlockPos rootPos() {
            return this.rootPos;
        }

        public List<BlockPos> positions() {
            return this.positions;
        }

        // Counts every block of the strip, loaded or not.
        public int size() {
            return this.positions.size();
        }

        // Pixels from the root to the far end of the strip.
        public int length() {
            return this.length;
        }

        public int indexOf(BlockPos pos) {
            // Two blocks on different branches at the same distance return the same index, and
            // non-members give -1.
            Integer distance = this.distances.get(pos);
            return distance == null ? -1 : distance;
        }

        public PixelLightSettings settings(Level level) {
            PixelLightBlockEntity source = findSettingsSource(level, this, null);
            // Falls back to the defaults when no loaded member holds stored settings.
            return source == null ? PixelLightSettings.defaults() : source.getSettings();
        }

        @Nullable
        public BlockPos controllerPos(Level level) {
            PixelLightBlockEntity source = findSettingsSource(level, this, null);
            // Null when no loaded member holds stored settings.
            return source == null ? null : source.getSyncControllerPos();
        }
    }

    /**
     * Holds one level's dirty flag and the snapshot from its last rebuild; a rebuild replaces each
     * field whole, under the state's own lock.
     */
    private static final class LevelState {
        private boolean dirty;
        private Map<BlockPos, PixelLightComponent> componentsByPos = new HashMap<>();
        private List<PixelLightComponent> components = List.of();
        /**
         * Positions that had a loaded pixel at the last rebuild, used to pick a settings source
         * the next time.
         */
        private Set<BlockPos> loadedAtLastRebuild = Set.of();
    }

    private static LevelState state(Level level) {
        synchronized (STATES) {
            // Creates the state on demand, unlike existingState, so readers see nothing for a
            // level that was never marked.
            return STATES.computeIfAbsent(level, ignored -> new LevelState());
        }
    }

    @Nullable
    private static LevelState existingState(Level level) {
        synchronized (STATES) {
            return STATES.get(level);
        }
    }

    public static void markChunkTopologyChanged(Level level, BlockPos pos) {
        if (level == null) {
            return;
        }
        // Only the dirty flag is set, and the next rebuild covers the whole level whatever
        // position changed.
        LevelState state = state(level);
        synchronized (state) {
            state.dirty = true;
        }
    }

    // A server rebuild also syncs settings to joined blocks, tells clients and marks the speaker-wire
    // network changed, since pixel blocks do not mark it on load. The client renderer calls this too.
    public static void processPendingTopologyChanges(Level level) {
        if (level == null) {
            return;
        }
        LevelState state = existingState(level);
        if (state == null) {
            return;
        }
        synchronized (state) {
            if (!state.dirty) {
                return;
            }
            // The flag is cleared under the same lock that markChunkTopologyChanged takes, so a
            // mark from another thread during the rebuild waits, then sets the flag again and
            // forces another rebuild.
            state.dirty = false;
            rebuild(level, state);
        }
    }

    @Nullable
    public static PixelLightComponent findComponent(Level level, BlockPos pos) {
        LevelState state = existingState(level);
        if (state == null) {
            return null;
        }
        synchronized (state) {
            // Members in unloaded chunks, kept from earlier rebuilds, are found here too.
            return state.componentsByPos.get(pos);
        }
    }

    public static Iterable<PixelLightComponent> getLoadedComponents(Level level) {
        LevelState state = existingState(level);
        if (state == null) {
            return List.of();
        }
        synchronized (state) {
            // A rebuild swaps in a new unmodifiable list rather than changing this one, so a
            // caller keeps a fixed snapshot.
            return state.components;
        }
    }

    public static void applySettings(Level level, PixelLightComponent component, PixelLightSettings settings,
                                     @Nullable BlockPos controllerPos) {
        if (level == null || component == null || settings == null) {
            return;
        }
        List<BlockPos> loadedPositions = new ArrayList<>();
        boolean changed = false;
        // Unloaded members are skipped; once they load, the next rebuild copies the state to them
        // from a member that was loaded before.
        for (BlockPos pos : component.positions()) {
            if (level.hasChunkAt(pos) && level.getBlockEntity(pos) instanceof PixelLightBlockEntity pixel) {
                loadedPositions.add(pos);
                // storeGroupState reports a change, and one changed block is enough to send the
                // whole loaded list, unchanged blocks included.
                changed |= pixel.storeGroupState(settings, controllerPos);
            }
        }
        if (changed && level instanceof ServerLevel serverLevel) {
            sendGroupState(serverLevel, loadedPositions, settings);
        }
    }

    // Client side: applies a strip state received from the server.
    public static void applyRemoteGroupState(Level level, Iterable<BlockPos> positions, PixelLightSettings settings) {
        if (level == null || positions == null || settings == null) {
            return;
        }
        for (BlockPos pos : positions) {
            if (level.hasChunkAt(pos) && level.getBlockEntity(pos) instanceof PixelLightBlockEntity pixel) {
                // The packet carries no controller, so each block keeps its own.
                pixel.storeGroupState(settings, pixel.getSyncControllerPos());
            }
        }
    }

    public static void clearLevel(Level level) {
        synchronized (STATES) {
            STATES.remove(level);
        }
    }

    private static void rebuild(Level level, LevelState state) {
        Map<BlockPos, PixelLightBlockEntity> loaded = new HashMap<>();
        // A block entity counts only if the block at its position is still a pixel light.
        for (PixelLightBlockEntity pixel : PixelLightBlockEntity.getLoadedPixels(level)) {
            BlockPos pos = pixel.getBlockPos().immutable();
            if (level.getBlockState(pos).getBlock() instanceof PixelLightBlock) {
                loaded.put(pos, pixel);
            }
        }

        // Former members in unloaded chunks stay; former members in loaded chunks without a pixel were removed.
        Set<BlockPos> nodes = new HashSet<>(loaded.keySet());
        for (BlockPos pos : state.componentsByPos.keySet()) {
            if (!loaded.containsKey(pos) && !level.hasChunkAt(pos)) {
                nodes.add(pos);
            }
        }

        List<BlockPos> ordered = new ArrayList<>(nodes);
        ordered.sort(POSITION_ORDER);
        Set<BlockPos> visited = new HashSet<>();
        List<PixelLightComponent> components = new ArrayList<>();
        Map<BlockPos, PixelLightComponent> componentsByPos = new HashMap<>();
        for (BlockPos start : ordered) {
            if (visited.contains(start)) {
                continue;
            }
            // The first unvisited position in (y, x, z) order is the lowest block of its strip: the root.
            List<BlockPos> members = new ArrayList<>();
            Map<BlockPos, Integer> distances = new LinkedHashMap<>();
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            queue.add(start);
            visited.add(start);
            distances.put(start, 0);
            boolean anyLoaded = false;
            while (!queue.isEmpty()) {
                BlockPos pos = queue.removeFirst();
                members.add(pos);
                anyLoaded |= loaded.containsKey(pos);
                int distance = distances.get(pos);
                // All six faces are checked, so blocks touching only at an edge or corner form
                // separate strips.
                for (Direction direction : Direction.values()) {
                    BlockPos neighbor = pos.relative(direction).immutable();
                    // visited.add is false for a position seen before, so each position is queued
                    // once and its first distance, the shortest, stands.
                    if (nodes.contains(neighbor) && visited.add(neighbor)) {
                        distances.put(neighbor, distance + 1);
                        queue.add(neighbor);
                    }
                }
            }
            // A strip whose blocks are all unloaded is left out, so its positions are not carried
            // into later rebuilds.
            if (!anyLoaded) {
                continue;
            }
            PixelLightComponent component = new PixelLightComponent(start, members, distances);
            components.add(component);
            for (BlockPos member : members) {
                componentsByPos.put(member, component);
            }
        }

        // The old snapshot is kept for comparison and for settings reconciliation before the new
        // one replaces it.
        List<PixelLightComponent> previous = state.components;
        Set<BlockPos> previouslyLoaded = state.loadedAtLastRebuild;
        state.components = Collections.unmodifiableList(components);
        state.componentsByPos = componentsByPos;
        state.loadedAtLastRebuild = Set.copyOf(loaded.keySet());

        // A client rebuild only refreshes the lookup.
        if (level.isClientSide || !(level instanceof ServerLevel serverLevel)) {
            return;
        }

        for (PixelLightComponent component : components) {
            // Blocks loaded at the rebuild before this one are tried first as the source, so a
            // block loaded for the first time does not override a strip that already had loaded
            // members.
            reconcileSettings(serverLevel, component, previouslyLoaded);
        }

        // Strips are matched by root position, so a strip whose lowest block changed counts as
        // changed even with the same members.
        Map<BlockPos, Set<BlockPos>> previousMembers = new HashMap<>();
        for (PixelLightComponent component : previous) {
            previousMembers.put(component.rootPos(), new HashSet<>(component.positions()));
        }
        boolean topologyChanged = false;
        BlockPos changedPos = null;
        for (PixelLightComponent component : components) {
            Set<BlockPos> before = previousMembers.remove(component.rootPos());
            // Adding one block to a strip keeps its root but changes the member set, which counts
            // as a change.
            if (before == null || !before.equals(new HashSet<>(component.positions()))) {
                topologyChanged = true;
                changedPos = component.rootPos();
            }
        }
        for (BlockPos oldRoot : previousMembers.keySet()) {
            // A strip that vanished only because its chunks unloaded is not a change.
            if (level.hasChunkAt(oldRoot)) {
                topologyChanged = true;
                changedPos = oldRoot;
            }
        }
        if (topologyChanged) {
            // Only the last changed root found is passed on.
            StageBoxSpeakerWireNetwork.markNetworkChanged(level, changedPos);
        }
    }

    // Gives every loaded block of a strip the strip's settings, taken from a block that was already loaded
    // before this change so reloaded or newly joined blocks take the strip's current state.
    private static void reconcileSettings(ServerLevel level, PixelLightComponent component, Set<BlockPos> previouslyLoaded) {
        PixelLightBlockEntity source = findSettingsSource(level, component, previouslyLoaded);
        if (source == null) {
            // On the first rebuild the previous loaded set is empty, so this fallback picks any
            // loaded member with stored settings.
            source = findSettingsSource(level, component, null);
        }
        if (source == null) {
            // When no member holds stored settings, nothing is written or sent.
            return;
        }
        PixelLightSettings settings = source.getSettings();
        BlockPos controllerPos = source.getSyncControllerPos();
        List<BlockPos> loadedPositions = new ArrayList<>();
        boolean changed = false;
        for (BlockPos pos : component.positions()) {
            if (level.hasChunkAt(pos) && level.getBlockEntity(pos) instanceof PixelLightBlockEntity pixel) {
                loadedPositions.add(pos);
                changed |= pixel.storeGroupState(settings, controllerPos);
            }
        }
        if (changed) {
            sendGroupState(level, loadedPositions, settings);
        }
    }

    // The first loaded block (root first) that holds stored settings, optionally limited to a set of positions.
    @Nullable
    private static PixelLightBlockEntity findSettingsSource(Level level, PixelLightComponent component,
                                                            @Nullable Set<BlockPos> allowed) {
        for (BlockPos pos : component.positions()) {
            // A null set allows every member.
            if (allowed != null && !allowed.contains(pos)) {
                continue;
            }
            if (level.hasChunkAt(pos)
                    && level.getBlockEntity(pos) instanceof PixelLightBlockEntity pixel
                    && pixel.hasStoredSettings()) {
                return pixel;
            }
        }
        return null;
    }

    private static void sendGroupState(ServerLevel level, List<BlockPos> positions, PixelLightSettings settings) {
        for (int start = 0; start < positions.size(); start += MAX_POSITIONS_PER_PACKET) {
            // subList is a view, so the packet gets its own copy.
            List<BlockPos> part = positions.subList(start, Math.min(positions.size(), start + MAX_POSITIONS_PER_PACKET));
            StageBoxNetwork.sendToDimension(level, new PixelLightGroupStatePacket(List.copyOf(part), settings));
        }
    }
}
