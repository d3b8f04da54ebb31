/*
 * Walks chains of speaker-wire blocks outward from a speaker, a single wire or a DJ controller,
 * and collects the devices wired to them; it also keeps revision counters that other code can poll
 * to notice network changes. Each search is a breadth-first walk over wire positions that checks a
 * neighbour's chunk is loaded before reading its block state. Speakers, LED screens, smoke
 * machines and spark fountains join only through the wire directly behind them, while stage
 * lights, pixel lights, tracking spotlights and floodlights join through any side. A speaker or DJ
 * controller found during the walk adds its own wires back to the queue, so the network keeps
 * growing through it. The traversal collects positions, and the public finders turn them into
 * block entities sorted by Y, then X, then Z. On the server, the mark methods only queue a level;
 * processPendingNetworkChanges must later run for that level to bump the global revisions and
 * notify the device block entities.
 */
package com.example.stagebox.speaker;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.DjControllerBlock;
import com.example.stagebox.block.DjControllerPartBlock;
import com.example.stagebox.block.GroupSwitchBlock;
import com.example.stagebox.block.PixelLightBlock;
import com.example.stagebox.block.SmokeMachineBlock;
import com.example.stagebox.block.SparkFountainBlock;
import com.example.stagebox.block.SpeakerWireBlock;
import com.example.stagebox.block.StageBoxSpeakerBlock;
import com.example.stagebox.block.StageBoxSpeakerPartBlock;
import com.example.stagebox.block.StageFloodlightBlock;
import com.example.stagebox.block.StageLedScreenBlock;
import com.example.stagebox.block.StageLightBlock;
import com.example.stagebox.block.TrackingSpotlightBlock;
import com.example.stagebox.block.entity.DjControllerBlockEntity;
import com.example.stagebox.block.entity.PixelLightBlockEntity;
import com.example.stagebox.block.entity.SmokeMachineBlockEntity;
import com.example.stagebox.block.entity.SparkFountainBlockEntity;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.block.entity.StageFloodlightBlockEntity;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.block.entity.StageLightBlockEntity;
import com.example.stagebox.block.entity.TrackingSpotlightBlockEntity;
import com.example.stagebox.light.StageLightType;
import com.example.stagebox.pixel.PixelLightNetworkManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Finds the components connected to a speaker through speaker wires and tracks network revisions.
 */
public final class StageBoxSpeakerWireNetwork {
    /**
     * Process-wide counter shared by every level, read and written only inside static synchronized
     * methods, so it is guarded by the class lock. It is bumped once for each
     * processPendingNetworkChanges call that finds a pending load invalidation.
     */
    private static long networkRevision;
    /**
     * Also process-wide and guarded by the class lock. It is bumped together with networkRevision
     * on a load invalidation, and on its own by markStageLightStateChanged.
     */
    private static long stageLightStateRevision;
    /**
     * Per-level topology counter. Weak keys let an unloaded level be collected without an explicit
     * clearLevel. The synchronized wrapper protects single calls, but the read-then-put in
     * incrementRuntimeTopologyRevision still locks the map itself so two increments cannot both
     * read the same old value.
     */
    private static final Map<Level, Long> RUNTIME_TOPOLOGY_REVISIONS = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Levels whose device block entities must be told about a topology change on the next
     * processPendingNetworkChanges call. As a set, marking a level twice before processing still
     * yields one reconciliation.
     */
    private static final Set<Level> PENDING_NETWORK_RECONCILIATIONS = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<>()));
    /**
     * Levels waiting for a single bump of both global revisions. markNetworkChanged also adds to
     * this set, so every topology change bumps the global revisions as well.
     */
    private static final Set<Level> PENDING_LOAD_INVALIDATIONS = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<>()));

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private StageBoxSpeakerWireNetwork() {
    }

    /**
     * Returns a process global revision. Per-level changes are tracked by {@link #getRuntimeTopologyRevision(Level)}.
     */
    public static synchronized long getNetworkRevision() {
        return networkRevision;
    }

    /**
     * Changes whenever a queued load invalidation is processed or markStageLightStateChanged is
     * called. Callers can compare an older value with the current one to decide whether cached
     * light state is stale.
     */
    public static synchronized long getStageLightStateRevision() {
        return stageLightStateRevision;
    }

    /**
     * A level that has never been marked reads 0. Increments wrap from Long.MAX_VALUE to 1, so 0
     * only ever means that no change has been recorded.
     */
    public static long getRuntimeTopologyRevision(Level level) {
        synchronized (RUNTIME_TOPOLOGY_REVISIONS) {
            return RUNTIME_TOPOLOGY_REVISIONS.getOrDefault(level, 0L);
        }
    }

    /**
     * Marks the server level's network as changed. Reconciliation runs in {@link #processPendingNetworkChanges(Level)}.
     */
    public static void markNetworkChanged(Level level, BlockPos pos) {
        // Client-side levels are ignored, so all revision and reconciliation bookkeeping lives on
        // the server. The pos argument is only passed through and is not otherwise used here.
        if (level == null || level.isClientSide) {
            return;
        }

        // Queuing a load invalidation first means the later processing bumps the global revisions
        // as well as running reconciliation.
        markNetworkLoaded(level, pos);
        // The per-level revision goes up immediately, unlike the global ones, which wait for
        // processPendingNetworkChanges.
        incrementRuntimeTopologyRevision(level);
        PENDING_NETWORK_RECONCILIATIONS.add(level);
    }

    /**
     * Marks the server level for a revision bump. This does not force a full reconciliation by itself.
     */
    public static void markNetworkLoaded(Level level, BlockPos pos) {
        if (level == null || level.isClientSide) {
            return;
        }

        PENDING_LOAD_INVALIDATIONS.add(level);
    }

    public static void processPendingNetworkChanges(Level level) {
        if (level == null || level.isClientSide) {
            return;
        }

        // remove returns true only if the level was queued, so any number of marks between two
        // calls lead to exactly one bump of each global revision.
        if (PENDING_LOAD_INVALIDATIONS.remove(level)) {
            incrementNetworkRevision();
            incrementStageLightStateRevision();
        }

        boolean shouldReconcile;
        // Removing under the set's own lock makes checking for and clearing the flag a single
        // step. A level marked again after this point stays queued for the next call.
        synchronized (PENDING_NETWORK_RECONCILIATIONS) {
            shouldReconcile = PENDING_NETWORK_RECONCILIATIONS.remove(level);
        }
        if (!shouldReconcile) {
            return;
        }
        // Each device type gets a callback to re-check its connections for this level, in this
        // fixed order. Because the flag was cleared first, a change marked by one of these
        // handlers is queued for the next call and does not loop within this one.
        StageLightBlockEntity.handleNetworkChanged(level);
        PixelLightBlockEntity.handleNetworkChanged(level);
        TrackingSpotlightBlockEntity.handleNetworkChanged(level);
        SmokeMachineBlockEntity.handleNetworkChanged(level);
        SparkFountainBlockEntity.handleNetworkChanged(level);
        DjControllerBlockEntity.handleNetworkChanged(level);
        StageFloodlightBlockEntity.handleNetworkChanged(level);
    }

    public static void markStageLightStateChanged() {
        // Bumps only the light-state revision. The network revision and the per-level revisions
        // stay unchanged.
        incrementStageLightStateRevision();
    }

    /**
     * Drops all per-level state right away instead of waiting for the weak keys to clear. Pending
     * work for the level is discarded without running.
     */
    public static void clearLevel(Level level) {
        RUNTIME_TOPOLOGY_REVISIONS.remove(level);
        PENDING_NETWORK_RECONCILIATIONS.remove(level);
        PENDING_LOAD_INVALIDATIONS.remove(level);
    }

    /**
     * Runs the action once for each speaker in findConnectedSpeakers, source included, in that
     * method's sorted order.
     */
    public static void forConnectedSpeakers(
            StageBoxSpeakerBlockEntity source,
            Consumer<StageBoxSpeakerBlockEntity> action) {
        for (StageBoxSpeakerBlockEntity speaker : findConnectedSpeakers(source)) {
            action.accept(speaker);
        }
    }

    /**
     * This method has no client-side check. With a level it delegates to findLoadedSpeakerNetwork,
     * which returns an empty list when the source chunk is not loaded. Without a level it falls
     * back to just the source speaker.
     */
    public static List<StageBoxSpeakerBlockEntity> findConnectedSpeakers(StageBoxSpeakerBlockEntity source) {
        Level level = source.getLevel();
        if (level == null) {
            return List.of(source);
        }

        return findLoadedSpeakerNetwork(level, source.getBlockPos()).speakers();
    }

    /**
     * Runs a single traversal and resolves every device category from it, which costs less than
     * calling each findConnected* method separately. On the client, with no level, or with the
     * source chunk not loaded, it returns the source speaker alone and eight empty lists.
     */
    public static ConnectedNetworkSnapshot findConnectedNetwork(StageBoxSpeakerBlockEntity source) {
        Level level = source.getLevel();
        if (level == null || level.isClientSide || !level.hasChunkAt(source.getBlockPos())) {
            return new ConnectedNetworkSnapshot(List.of(source), List.of(), List.of(), List.of(), List.of(), List.of(),
                    List.of(), List.of(), List.of());
        }

        NetworkTraversal traversal = traverseFromSpeaker(level, source.getBlockPos());

        List<StageBoxSpeakerBlockEntity> speakers = new ArrayList<>();
        // The source position is always in the traversal's speaker set. The instanceof check drops
        // it, and any other position, when no speaker block entity is present there.
        for (BlockPos speakerPos : traversal.speakerPositions()) {
            if (level.getBlockEntity(speakerPos) instanceof StageBoxSpeakerBlockEntity speakerBlockEntity) {
                speakers.add(speakerBlockEntity);
            }
        }
        speakers.sort((first, second) -> compareBlockPos(first.getBlockPos(), second.getBlockPos()));

        List<StageLightBlockEntity> lights = new ArrayList<>();
        for (BlockPos lightPos : traversal.lightPositions()) {
            if (level.getBlockEntity(lightPos) instanceof StageLightBlockEntity lightBlockEntity) {
                lights.add(lightBlockEntity);
            }
        }
        lights.sort((first, second) -> compareBlockPos(first.getBlockPos(), second.getBlockPos()));

        // LED screen and pixel light entries are group root positions, not block entities, so they
        // are sorted directly with the comparator.
        List<BlockPos> ledScreenRoots = new ArrayList<>(traversal.ledScreenRootPositions());
        ledScreenRoots.sort(StageBoxSpeakerWireNetwork::compareBlockPos);

        List<BlockPos> pixelLightRoots = new ArrayList<>(traversal.pixelLightRootPositions());
        pixelLightRoots.sort(StageBoxSpeakerWireNetwork::compareBlockPos);

        List<TrackingSpotlightBlockEntity> trackingSpotlights = new ArrayList<>();
        for (BlockPos spotlightPos : traversal.trackingSpotlightPositions()) {
            if (level.getBlockEntity(spotlightPos) instanceof TrackingSpotlightBlockEntity spotlight) {
                trackingSpotlights.add(spotlight);
            }
        }
        trackingSpotlights.sort((first, second) -> compareBlockPos(first.getBlockPos(), second.getBlockPos()));

        List<SmokeMachineBlockEntity> smokeMachines = new ArrayList<>();
        for (BlockPos machinePos : traversal.smokeMachinePositions()) {
            if (level.getBlockEntity(machinePos) instanceof SmokeMachineBlockEntity machine) {
                smokeMachines.add(machine);
            }
        }
        smokeMachines.sort((first, second) -> compareBlockPos(first.getBlockPos(), second.getBlockPos()));

        List<SparkFountainBlockEntity> sparkFountains = new ArrayList<>();
        for (BlockPos fountainPos : traversal.sparkFountainPositions()) {
            if (level.getBlockEntity(fountainPos) instanceof SparkFountainBlockEntity fountain) {
                sparkFountains.add(fountain);
            }
        }
        sparkFountains.sort((first, second) -> compareBlockPos(first.getBlockPos(), second.getBlockPos()));

        List<DjControllerBlockEntity> djControllers = new ArrayList<>();
        for (BlockPos controllerPos : traversal.djControllerPositions()) {
            if (level.getBlockEntity(controllerPos) instanceof DjControllerBlockEntity controller) {
                djControllers.add(controller);
            }
        }
        djControllers.sort((first, second) -> compareBlockPos(first.getBlockPos(), second.getBlockPos()));

        List<StageFloodlightBlockEntity> floodlights = new ArrayList<>();
        for (BlockPos pos : traversal.floodlightPositions()) {
            if (level.getBlockEntity(pos) instanceof StageFloodlightBlockEntity floodlight) {
                floodlights.add(floodlight);
            }
        }
        floodlights.sort((a, b) -> compareBlockPos(a.getBlockPos(), b.getBlockPos()));

        // List.copyOf makes every list in the snapshot unmodifiable.
        return new ConnectedNetworkSnapshot(
                List.copyOf(speakers),
                List.copyOf(lights),
                List.copyOf(ledScreenRoots),
                List.copyOf(pixelLightRoots),
                List.copyOf(trackingSpotlights),
                List.copyOf(smokeMachines),
                List.copyOf(sparkFountains),
                List.copyOf(djControllers),
                List.copyOf(floodlights));
    }

    /**
     * The source chunk must be loaded. Otherwise the snapshot carries an immutable copy of
     * sourcePos as its root and an empty speaker list.
     */
    public static SpeakerNetworkSnapshot findLoadedSpeakerNetwork(Level level, BlockPos sourcePos) {
        if (level == null || !level.hasChunkAt(sourcePos)) {
            return new SpeakerNetworkSnapshot(sourcePos.immutable(), List.of());
        }

        NetworkTraversal traversal = traverseFromSpeaker(level, sourcePos);
        List<StageBoxSpeakerBlockEntity> speakers = new ArrayList<>();
        for (BlockPos speakerPos : traversal.speakerPositions()) {
            if (level.getBlockEntity(speakerPos) instanceof StageBoxSpeakerBlockEntity speakerBlockEntity) {
                speakers.add(speakerBlockEntity);
            }
        }

        speakers.sort((first, second) -> compareBlockPos(first.getBlockPos(), second.getBlockPos()));
        // The root is the first speaker after sorting by Y, then X, then Z, so every speaker in
        // the same network reports the same root. For example, with speakers at (5,64,0) and
        // (2,65,3), the root is (5,64,0) because Y 64 sorts before 65. If no speaker block entity
        // resolves, the source position is used instead.
        BlockPos rootPos = speakers.isEmpty() ? sourcePos.immutable() : speakers.get(0).getBlockPos().immutable();
        return new SpeakerNetworkSnapshot(rootPos, List.copyOf(speakers));
    }

    /**
     * This method does not check whether the source chunk is loaded. The returned list stays in
     * breadth-first discovery order and is not sorted or copied. StageLightNetworkSnapshot.from
     * relies on that order to pick the first laser and the first disco ball.
     */
    public static List<StageLightBlockEntity> findConnectedStageLights(StageBoxSpeakerBlockEntity source) {
        Level level = source.getLevel();
        if (level == null || level.isClientSide) {
            return List.of();
        }

        NetworkTraversal traversal = traverseFromSpeaker(level, source.getBlockPos());

        List<StageLightBlockEntity> lights = new ArrayList<>();
        for (BlockPos lightPos : traversal.lightPositions()) {
            if (level.getBlockEntity(lightPos) instanceof StageLightBlockEntity lightBlockEntity) {
                lights.add(lightBlockEntity);
            }
        }

        return lights;
    }

    /**
     * Returns the distinct root positions of the LED screen groups wired to the network, sorted by
     * Y, then X, then Z, in a new mutable list.
     */
    public static List<BlockPos> findConnectedLedScreenRoots(StageBoxSpeakerBlockEntity source) {
        Level level = source.getLevel();
        if (level == null || level.isClientSide) {
            return List.of();
        }

        NetworkTraversal traversal = traverseFromSpeaker(level, source.getBlockPos());
        List<BlockPos> roots = new ArrayList<>(traversal.ledScreenRootPositions());
        roots.sort(StageBoxSpeakerWireNetwork::compareBlockPos);
        return roots;
    }

    /**
     * Pixel light roots come from PixelLightNetworkManager components found during the walk. Each
     * root appears once even if several lights of the same component touch wires.
     */
    public static List<BlockPos> findConnectedPixelLightRoots(StageBoxSpeakerBlockEntity source) {
        Level level = source.getLevel();
        if (level == null || level.isClientSide) {
            return List.of();
        }

        NetworkTraversal traversal = traverseFromSpeaker(level, source.getBlockPos());
        List<BlockPos> roots = new ArrayList<>(traversal.pixelLightRootPositions());
        roots.sort(StageBoxSpeakerWireNetwork::compareBlockPos);
        return roots;
    }

    /**
     * Like the other device finders, this filters positions to live block entities, sorts them and
     * returns an unmodifiable copy. On the client, or without a level, the result is empty.
     */
    public static List<TrackingSpotlightBlockEntity> findConnectedTrackingSpotlights(
            StageBoxSpeakerBlockEntity source) {
        Level level = source.getLevel();
        if (level == null || level.isClientSide) {
            return List.of();
        }

        NetworkTraversal traversal = traverseFromSpeaker(level, source.getBlockPos());
        List<TrackingSpotlightBlockEntity> spotlights = new ArrayList<>();
        for (BlockPos spotlightPos : traversal.trackingSpotlightPositions()) {
            if (level.getBlockEntity(spotlightPos) instanceof TrackingSpotlightBlockEntity spotlight) {
                spotlights.add(spotlight);
            }
        }

        spotlights.sort((first, second) -> compareBlockPos(first.getBlockPos(), second.getBlockPos()));
        return List.copyOf(spotlights);
    }

    public static List<SmokeMachineBlockEntity> findConnectedSmokeMachines(StageBoxSpeakerBlockEntity source) {
        Level level = source.getLevel();
        if (level == null || level.isClientSide) {
            return List.of();
        }

        NetworkTraversal traversal = traverseFromSpeaker(level, source.getBlockPos());
        List<SmokeMachineBlockEntity> machines = new ArrayList<>();
        for (BlockPos machinePos : traversal.smokeMachinePositions()) {
            if (level.getBlockEntity(machinePos) instanceof SmokeMachineBlockEntity machine) {
                machines.add(machine);
            }
        }

        machines.sort((first, second) -> compareBlockPos(first.getBlockPos(), second.getBlockPos()));
        return List.copyOf(machines);
    }

    public static List<SparkFountainBlockEntity> findConnectedSparkFountains(StageBoxSpeakerBlockEntity source) {
        Level level = source.getLevel();
        if (level == null || level.isClientSide) {
            return List.of();
        }

        NetworkTraversal traversal = traverseFromSpeaker(level, source.getBlockPos());
        List<SparkFountainBlockEntity> fountains = new ArrayList<>();
        for (BlockPos fountainPos : traversal.sparkFountainPositions()) {
            if (level.getBlockEntity(fountainPos) instanceof SparkFountainBlockEntity fountain) {
                fountains.add(fountain);
            }
        }

        fountains.sort((first, second) -> compareBlockPos(first.getBlockPos(), second.getBlockPos()));
        return List.copyOf(fountains);
    }

    public static List<DjControllerBlockEntity> findConnectedDjControllers(StageBoxSpeakerBlockEntity source) {
        Level level = source.getLevel();
        if (level == null || level.isClientSide) {
            return List.of();
        }

        NetworkTraversal traversal = traverseFromSpeaker(level, source.getBlockPos());
        List<DjControllerBlockEntity> controllers = new ArrayList<>();
        for (BlockPos controllerPos : traversal.djControllerPositions()) {
            if (level.getBlockEntity(controllerPos) instanceof DjControllerBlockEntity controller) {
                controllers.add(controller);
            }
        }

        controllers.sort((first, second) -> compareBlockPos(first.getBlockPos(), second.getBlockPos()));
        return List.copyOf(controllers);
    }

    /**
     * Walks the wire network starting from the controller rather than from a speaker, and collects
     * only speakers. visitedControllers starts with this controller so its wires are not queued
     * again when a wire leads back to it.
     */
    public static List<StageBoxSpeakerBlockEntity> findConnectedSpeakersFromDj(Level level, BlockPos controllerPos) {
        if (level == null || level.isClientSide || !level.hasChunkAt(controllerPos)) {
            return List.of();
        }
        BlockState controllerState = level.getBlockState(controllerPos);
        if (!(controllerState.getBlock() instanceof DjControllerBlock)) {
            return List.of();
        }

        Set<BlockPos> visitedWires = new HashSet<>();
        Set<BlockPos> visitedControllers = new HashSet<>();
        visitedControllers.add(controllerPos.immutable());
        LinkedHashSet<BlockPos> speakerPositions = new LinkedHashSet<>();
        ArrayDeque<BlockPos> wireQueue = new ArrayDeque<>();
        // The walk starts from the wires beside the controller's valid wing parts and below it. If
        // none exist, the controller is unwired and the result is empty.
        enqueueDjControllerWires(level, controllerPos, controllerState, visitedWires, wireQueue);
        if (wireQueue.isEmpty()) {
            return List.of();
        }

        while (!wireQueue.isEmpty()) {
            BlockPos wirePos = wireQueue.removeFirst();
            // A wire can be queued more than once before it is first processed. Adding to
            // visitedWires on removal is what makes each wire get expanded only once.
            if (!visitedWires.add(wirePos)) {
                continue;
            }
            for (Direction direction : Direction.values()) {
                BlockPos neighborPos = wirePos.relative(direction);
                if (!level.hasChunkAt(neighborPos)) {
                    continue;
                }
                BlockState neighborState = level.getBlockState(neighborPos);
                if (neighborState.getBlock() instanceof SpeakerWireBlock) {
                    if (!visitedWires.contains(neighborPos)) {
                        wireQueue.add(neighborPos.immutable());
                    }
                    continue;
                }

                // Unlike traverseNetwork, both the speaker check and the controller check run for
                // every non-wire neighbour. A newly found speaker or controller pushes its own
                // wires, so speakers reachable only through another speaker or controller are
                // still found.
                BlockPos speakerPos = getSpeakerConnectedToWire(level, wirePos, neighborPos, neighborState);
                if (speakerPos != null && speakerPositions.add(speakerPos.immutable())) {
                    enqueueBackWires(level, speakerPos, visitedWires, wireQueue);
                }
                BlockPos connectedControllerPos = getDjControllerConnectedToWire(level, wirePos, direction);
                if (connectedControllerPos != null && visitedControllers.add(connectedControllerPos.immutable())) {
                    enqueueDjControllerWires(
                            level,
                            connectedControllerPos,
                            level.getBlockState(connectedControllerPos),
                            visitedWires,
                            wireQueue);
                }
            }
        }

        List<StageBoxSpeakerBlockEntity> speakers = new ArrayList<>();
        for (BlockPos speakerPos : speakerPositions) {
            if (level.getBlockEntity(speakerPos) instanceof StageBoxSpeakerBlockEntity speaker) {
                speakers.add(speaker);
            }
        }
        speakers.sort((first, second) -> compareBlockPos(first.getBlockPos(), second.getBlockPos()));
        return List.copyOf(speakers);
    }

    /**
     * Accepts a switch only when every wire on its non-facing sides reaches the same non-empty set
     * of speakers. In other words, the switch must sit inside one speaker network and must not
     * join two of them.
     */
    public static List<StageBoxSpeakerBlockEntity> findConnectedSpeakersFromGroupSwitch(
            Level level,
            BlockPos switchPos) {
        if (level == null || level.isClientSide || !level.hasChunkAt(switchPos)) {
            return List.of();
        }
        BlockState state = level.getBlockState(switchPos);
        if (!(state.getBlock() instanceof GroupSwitchBlock)) {
            return List.of();
        }

        // This stays null until the first wired side is found. If it is still null after the loop,
        // no side had a wire and the result is empty.
        Set<BlockPos> networkSpeakers = null;
        for (Direction side : Direction.values()) {
            // The facing side is never treated as a wire connection.
            if (side == state.getValue(GroupSwitchBlock.FACING)) {
                continue;
            }
            BlockPos wire = switchPos.relative(side);
            if (!level.hasChunkAt(wire)
                    || !(level.getBlockState(wire).getBlock() instanceof SpeakerWireBlock)) {
                continue;
            }
            // The speaker set is built from wire connections only. Unlike traverseFromSpeaker, it
            // holds no source position that could make it non-empty.
            Set<BlockPos> speakers = traverseFromWire(level, wire).speakerPositions();
            // One side that reaches no speaker makes the whole switch count as disconnected.
            if (speakers.isEmpty()) {
                return List.of();
            }
            if (networkSpeakers == null) {
                networkSpeakers = speakers;
            } else if (!networkSpeakers.equals(speakers)) {
                return List.of();
            }
        }
        if (networkSpeakers == null) {
            return List.of();
        }

        List<StageBoxSpeakerBlockEntity> speakers = new ArrayList<>();
        for (BlockPos pos : networkSpeakers) {
            if (level.getBlockEntity(pos) instanceof StageBoxSpeakerBlockEntity speaker) {
                speakers.add(speaker);
            }
        }
        speakers.sort((first, second) -> compareBlockPos(first.getBlockPos(), second.getBlockPos()));
        return List.copyOf(speakers);
    }

    /**
     * On the client, or with no level, this summarises an empty list, which gives the same counts
     * and states as StageLightNetworkSnapshot.empty().
     */
    public static StageLightNetworkSnapshot findConnectedStageLightSnapshot(StageBoxSpeakerBlockEntity source) {
        return StageLightNetworkSnapshot.from(findConnectedStageLights(source));
    }

    /**
     * Runs a full traversal from the speaker and compares positions, so the cost grows with the
     * size of the network. It returns false when the speaker chunk is not loaded or no speaker
     * block entity is present at speakerPos.
     */
    public static boolean isLightConnectedToSpeaker(StageLightBlockEntity light, BlockPos speakerPos) {
        Level level = light.getLevel();
        if (level == null || level.isClientSide || !level.hasChunkAt(speakerPos)) {
            return false;
        }

        if (!(level.getBlockEntity(speakerPos) instanceof StageBoxSpeakerBlockEntity speaker)) {
            return false;
        }

        for (StageLightBlockEntity connectedLight : findConnectedStageLights(speaker)) {
            if (connectedLight.getBlockPos().equals(light.getBlockPos())) {
                return true;
            }
        }

        return false;
    }

    /**
     * The speaker position itself is always recorded and the wires behind it start the walk.
     */
    private static NetworkTraversal traverseFromSpeaker(Level level, BlockPos sourcePos) {
        return traverseNetwork(level, sourcePos, null);
    }

    /**
     * Nothing is recorded for the start position, so a wire that reaches no device yields empty
     * sets.
     */
    private static NetworkTraversal traverseFromWire(Level level, BlockPos wirePos) {
        return traverseNetwork(level, null, wirePos);
    }

    /**
     * Exactly one of sourcePos and sourceWire is expected to be non-null. A non-null sourcePos
     * takes precedence. Every output is a LinkedHashSet, so each position is kept once and in the
     * order it was first reached.
     */
    private static NetworkTraversal traverseNetwork(Level level, BlockPos sourcePos, BlockPos sourceWire) {
        LinkedHashSet<BlockPos> speakerPositions = new LinkedHashSet<>();
        LinkedHashSet<BlockPos> lightPositions = new LinkedHashSet<>();
        LinkedHashSet<BlockPos> ledScreenRootPositions = new LinkedHashSet<>();
        LinkedHashSet<BlockPos> pixelLightRootPositions = new LinkedHashSet<>();
        LinkedHashSet<BlockPos> trackingSpotlightPositions = new LinkedHashSet<>();
        LinkedHashSet<BlockPos> smokeMachinePositions = new LinkedHashSet<>();
        LinkedHashSet<BlockPos> sparkFountainPositions = new LinkedHashSet<>();
        LinkedHashSet<BlockPos> djControllerPositions = new LinkedHashSet<>();
        LinkedHashSet<BlockPos> floodlightPositions = new LinkedHashSet<>();
        Set<BlockPos> visitedWires = new HashSet<>();
        ArrayDeque<BlockPos> wireQueue = new ArrayDeque<>();

        if (sourcePos != null) {
            BlockPos immutableSourcePos = sourcePos.immutable();
            speakerPositions.add(immutableSourcePos);
            // If sourcePos holds no speaker block, enqueueBackWires adds nothing, and the result
            // contains only the source position.
            enqueueBackWires(level, immutableSourcePos, visitedWires, wireQueue);
        } else {
            enqueueWireIfPresent(level, sourceWire, visitedWires, wireQueue);
        }

        while (!wireQueue.isEmpty()) {
            BlockPos wirePos = wireQueue.removeFirst();
            if (!visitedWires.add(wirePos)) {
                continue;
            }

            // All six neighbours of each wire are examined, including those above and below it.
            for (Direction direction : Direction.values()) {
                BlockPos neighborPos = wirePos.relative(direction);
                // A neighbour in an unloaded chunk is skipped without being read. Devices or wires
                // beyond it stay unfound until that chunk loads.
                if (!level.hasChunkAt(neighborPos)) {
                    continue;
                }

                BlockState neighborState = level.getBlockState(neighborPos);
                // A wire neighbour only extends the queue. It is never also tested as a device.
                if (neighborState.getBlock() instanceof SpeakerWireBlock) {
                    if (!visitedWires.contains(neighborPos)) {
                        wireQueue.add(neighborPos.immutable());
                    }
                    continue;
                }

                BlockPos connectedSpeakerPos = getSpeakerConnectedToWire(
                        level,
                        wirePos,
                        neighborPos,
                        neighborState);
                // A newly found speaker adds the wires behind its main and part halves, and the
                // other device checks are skipped for that neighbour. A speaker that was already
                // known falls through to them, where, given the checks below, only the pixel-light
                // lookup and the DJ controller lookup call out to other code.
                if (connectedSpeakerPos != null && speakerPositions.add(connectedSpeakerPos.immutable())) {
                    enqueueBackWires(level, connectedSpeakerPos, visitedWires, wireQueue);
                } else {
                    BlockPos connectedLightPos = getStageLightConnectedToWire(
                            neighborPos,
                            neighborState);
                    if (connectedLightPos != null) {
                        lightPositions.add(connectedLightPos.immutable());
                    }
                    // The direction is passed along so the screen check can require that the step
                    // from wire to screen points along the screen's facing, that is, the wire is
                    // behind the screen.
                    BlockPos connectedLedScreenRootPos = getLedScreenRootConnectedToWire(
                            level,
                            wirePos,
                            neighborPos,
                            neighborState,
                            direction);
                    if (connectedLedScreenRootPos != null) {
                        ledScreenRootPositions.add(connectedLedScreenRootPos.immutable());
                    }
                    // Any pixel light touching any wire side maps to its component's root. A null
                    // component adds nothing.
                    if (neighborState.getBlock() instanceof PixelLightBlock) {
                        PixelLightNetworkManager.PixelLightComponent component = PixelLightNetworkManager.findComponent(
                                level, neighborPos);
                        if (component != null) {
                            pixelLightRootPositions.add(component.rootPos());
                        }
                    }
                    if (neighborState.getBlock() instanceof TrackingSpotlightBlock) {
                        trackingSpotlightPositions.add(neighborPos.immutable());
                    }
                    if (neighborState.getBlock() instanceof StageFloodlightBlock) {
                        floodlightPositions.add(neighborPos.immutable());
                    }
                    BlockPos connectedSmokeMachinePos = getSmokeMachineConnectedToWire(
                            wirePos,
                            neighborPos,
                            neighborState,
                            direction);
                    if (connectedSmokeMachinePos != null) {
                        smokeMachinePositions.add(connectedSmokeMachinePos.immutable());
                    }
                    BlockPos connectedSparkFountainPos = getSparkFountainConnectedToWire(
                            wirePos,
                            neighborPos,
                            neighborState,
                            direction);
                    if (connectedSparkFountainPos != null) {
                        sparkFountainPositions.add(connectedSparkFountainPos.immutable());
                    }
                    // DjControllerBlock.findConnectedMain decides whether this wire and direction
                    // reach a controller. The first time a given controller is found, its wires
                    // are queued so the walk continues through it.
                    BlockPos connectedDjControllerPos = getDjControllerConnectedToWire(
                            level,
                            wirePos,
                            direction);
                    if (connectedDjControllerPos != null
                            && djControllerPositions.add(connectedDjControllerPos.immutable())) {
                        enqueueDjControllerWires(
                                level,
                                connectedDjControllerPos,
                                level.getBlockState(connectedDjControllerPos),
                                visitedWires,
                                wireQueue);
                    }
                }
            }
        }

        return new NetworkTraversal(
                speakerPositions,
                lightPositions,
                ledScreenRootPositions,
                pixelLightRootPositions,
                trackingSpotlightPositions,
                smokeMachinePositions,
                sparkFountainPositions,
                djControllerPositions,
                floodlightPositions);
    }

    /**
     * A speaker occupies a main block and a part block at getPartPos(speakerPos, facing). The wire
     * directly behind each half, opposite the facing, is queued. For example, a speaker facing
     * north checks the blocks one step south of both halves.
     */
    private static void enqueueBackWires(
            Level level,
            BlockPos speakerPos,
            Set<BlockPos> visitedWires,
            ArrayDeque<BlockPos> wireQueue) {
        if (!level.hasChunkAt(speakerPos)) {
            return;
        }

        BlockState state = level.getBlockState(speakerPos);
        // Positions without a main speaker block queue nothing. This covers a stale or broken
        // source position.
        if (!state.is(StageBox.STAGEBOX_SPEAKER.get())) {
            return;
        }

        Direction facing = state.getValue(StageBoxSpeakerBlock.FACING);
        Direction back = facing.getOpposite();

        enqueueWireIfPresent(level, speakerPos.relative(back), visitedWires, wireQueue);
        enqueueWireIfPresent(
                level,
                StageBoxSpeakerBlock.getPartPos(speakerPos, facing).relative(back),
                visitedWires,
                wireQueue);
    }

    private static void enqueueWireIfPresent(
            Level level,
            BlockPos pos,
            Set<BlockPos> visitedWires,
            ArrayDeque<BlockPos> wireQueue) {
        // The loaded-chunk check runs before the block state is read. The contains test only trims
        // duplicates, since the walk's own visitedWires.add is what guarantees single processing.
        if (level.hasChunkAt(pos)
                && level.getBlockState(pos).getBlock() instanceof SpeakerWireBlock
                && !visitedWires.contains(pos)) {
            wireQueue.add(pos.immutable());
        }
    }

    /**
     * Wires are queued from the side wire and the lateral bottom wire of each main-row wing, but
     * only when that wing's part is valid for this controller. The bottom wire at offset 0 is
     * always queued, whatever the state of the parts.
     */
    private static void enqueueDjControllerWires(
            Level level,
            BlockPos controllerPos,
            BlockState controllerState,
            Set<BlockPos> visitedWires,
            ArrayDeque<BlockPos> wireQueue) {
        if (!(controllerState.getBlock() instanceof DjControllerBlock)) {
            return;
        }
        Direction facing = controllerState.getValue(DjControllerBlock.FACING);
        for (DjControllerPartBlock.Side side : DjControllerBlock.getMainRowWings()) {
            BlockPos partPos = DjControllerBlock.getPartPos(controllerPos, facing, side);
            if (!level.hasChunkAt(partPos)) {
                continue;
            }
            BlockState partState = level.getBlockState(partPos);
            if (!DjControllerPartBlock.isValidPart(level, partPos, partState, controllerPos)) {
                continue;
            }
            enqueueWireIfPresent(
                    level,
                    DjControllerBlock.getSideWirePos(controllerPos, facing, side),
                    visitedWires,
                    wireQueue);
            enqueueWireIfPresent(
                    level,
                    DjControllerBlock.getBottomWirePos(controllerPos, facing, side.lateralOffset()),
                    visitedWires,
                    wireQueue);
        }
        enqueueWireIfPresent(
                level,
                DjControllerBlock.getBottomWirePos(controllerPos, facing, 0),
                visitedWires,
                wireQueue);
    }

    /**
     * A neighbour counts as a speaker only when the wire sits directly behind it. Both halves
     * resolve to the main position, so a speaker reached through either half is recorded once.
     */
    private static BlockPos getSpeakerConnectedToWire(
            Level level,
            BlockPos wirePos,
            BlockPos neighborPos,
            BlockState neighborState) {
        if (neighborState.is(StageBox.STAGEBOX_SPEAKER.get())) {
            Direction facing = neighborState.getValue(StageBoxSpeakerBlock.FACING);
            // The speaker's back is the opposite of its facing. A speaker facing north at (0,64,0)
            // connects only to a wire at (0,64,1).
            if (wirePos.equals(neighborPos.relative(facing.getOpposite()))) {
                return neighborPos;
            }
        }

        if (neighborState.is(StageBox.STAGEBOX_SPEAKER_PART.get())) {
            Direction facing = neighborState.getValue(StageBoxSpeakerPartBlock.FACING);
            // The part is accepted only if its main block is loaded, is a speaker, and has the
            // same facing, so a part left over from a broken speaker is ignored.
            BlockPos mainPos = StageBoxSpeakerBlock.getMainPos(neighborPos, facing);
            if (!level.hasChunkAt(mainPos)) {
                return null;
            }

            BlockState mainState = level.getBlockState(mainPos);
            if (mainState.is(StageBox.STAGEBOX_SPEAKER.get())
                    && mainState.getValue(StageBoxSpeakerBlock.FACING) == facing
                    && wirePos.equals(neighborPos.relative(facing.getOpposite()))) {
                return mainPos;
            }
        }

        return null;
    }

    /**
     * Stage lights connect through any side. No orientation is checked.
     */
    private static BlockPos getStageLightConnectedToWire(BlockPos neighborPos, BlockState neighborState) {
        if (neighborState.getBlock() instanceof StageLightBlock) {
            return neighborPos;
        }
        return null;
    }

    private static BlockPos getLedScreenRootConnectedToWire(
            Level level,
            BlockPos wirePos,
            BlockPos neighborPos,
            BlockState neighborState,
            Direction direction) {
        // The hasProperty guard avoids reading FACING from a screen state that lacks it.
        if (!neighborState.is(StageBox.STAGE_LED_SCREEN.get())
                || !neighborState.hasProperty(StageLedScreenBlock.FACING)) {
            return null;
        }

        Direction facing = neighborState.getValue(StageLedScreenBlock.FACING);
        // Both conditions say the same thing, namely that the wire is directly behind the screen.
        if (direction != facing || !wirePos.equals(neighborPos.relative(facing.getOpposite()))) {
            return null;
        }

        BlockPos rootPos;
        // The group info cached on the block entity is used first. A null cache falls back to the
        // screen's own position as the root. Without a block entity, the root is found with
        // StageLedScreenBlock.findGroupRoot.
        if (level.getBlockEntity(neighborPos) instanceof StageLedScreenBlockEntity screen) {
            StageLedScreenBlockEntity.LedScreenGroupInfo groupInfo = screen.getCachedGroupInfo();
            rootPos = groupInfo == null ? neighborPos : groupInfo.rootPos();
        } else {
            rootPos = StageLedScreenBlock.findGroupRoot(level, neighborPos, facing);
        }
        // The root is reported only if StageLedScreenBlock.isMatchingMain accepts it for this
        // facing. Otherwise the screen contributes nothing.
        return StageLedScreenBlock.isMatchingMain(level, rootPos, facing) ? rootPos : null;
    }

    /**
     * This has the same behind-only rule as the LED screen: the wire must be directly opposite the
     * machine's facing.
     */
    private static BlockPos getSmokeMachineConnectedToWire(
            BlockPos wirePos,
            BlockPos neighborPos,
            BlockState neighborState,
            Direction direction) {
        if (!(neighborState.getBlock() instanceof SmokeMachineBlock)) {
            return null;
        }

        Direction facing = neighborState.getValue(SmokeMachineBlock.FACING);
        return direction == facing && wirePos.equals(neighborPos.relative(facing.getOpposite()))
                ? neighborPos
                : null;
    }

    /**
     * Spark fountains connect only through the wire directly behind them, using the same check as
     * smoke machines.
     */
    private static BlockPos getSparkFountainConnectedToWire(
            BlockPos wirePos,
            BlockPos neighborPos,
            BlockState neighborState,
            Direction direction) {
        if (!(neighborState.getBlock() instanceof SparkFountainBlock)) {
            return null;
        }
        Direction facing = neighborState.getValue(SparkFountainBlock.FACING);
        return direction == facing && wirePos.equals(neighborPos.relative(facing.getOpposite()))
                ? neighborPos
                : null;
    }

    /**
     * A thin wrapper, so the traversal and the DJ-start walk share the same controller lookup.
     */
    private static BlockPos getDjControllerConnectedToWire(
            Level level,
            BlockPos wirePos,
            Direction direction) {
        return DjControllerBlock.findConnectedMain(level, wirePos, direction);
    }

    /**
     * Orders by Y first, then X, then Z. For example, (9,10,0) sorts before (0,11,0) because 10 <
     * 11. The order it gives is stable across calls, which makes the root choice and the list
     * order predictable.
     */
    private static int compareBlockPos(BlockPos first, BlockPos second) {
        int yCompare = Integer.compare(first.getY(), second.getY());
        if (yCompare != 0) {
            return yCompare;
        }

        int xCompare = Integer.compare(first.getX(), second.getX());
        if (xCompare != 0) {
            return xCompare;
        }

        return Integer.compare(first.getZ(), second.getZ());
    }

    private static synchronized void incrementNetworkRevision() {
        // On overflow the counter wraps to 1 rather than to Long.MIN_VALUE or 0, so the value
        // stays positive and changes on every bump.
        networkRevision = networkRevision == Long.MAX_VALUE ? 1 : networkRevision + 1;
    }

    /**
     * The map's default of 0 means the first change for a level stores 1.
     */
    private static void incrementRuntimeTopologyRevision(Level level) {
        synchronized (RUNTIME_TOPOLOGY_REVISIONS) {
            long revision = RUNTIME_TOPOLOGY_REVISIONS.getOrDefault(level, 0L);
            RUNTIME_TOPOLOGY_REVISIONS.put(level, revision == Long.MAX_VALUE ? 1 : revision + 1);
        }
    }

    private static synchronized void incrementStageLightStateRevision() {
        stageLightStateRevision = stageLightStateRevision == Long.MAX_VALUE ? 1 : stageLightStateRevision + 1;
    }

    /**
     * These are raw traversal results: positions in discovery order, with each set owned by the
     * traversal that built it.
     */
    private record NetworkTraversal(
            LinkedHashSet<BlockPos> speakerPositions,
            LinkedHashSet<BlockPos> lightPositions,
            LinkedHashSet<BlockPos> ledScreenRootPositions,
            LinkedHashSet<BlockPos> pixelLightRootPositions,
            LinkedHashSet<BlockPos> trackingSpotlightPositions,
            LinkedHashSet<BlockPos> smokeMachinePositions,
            LinkedHashSet<BlockPos> sparkFountainPositions,
            LinkedHashSet<BlockPos> djControllerPositions,
            LinkedHashSet<BlockPos> floodlightPositions) {
    }

    /**
     * rootPos is the lowest-sorted speaker, or the source position when no speaker block entity
     * resolved. speakers is unmodifiable and sorted.
     */
    public record SpeakerNetworkSnapshot(
            BlockPos rootPos,
            List<StageBoxSpeakerBlockEntity> speakers) {
    }

    /**
     * Every list is unmodifiable and sorted by Y, then X, then Z. ledScreenRoots and
     * pixelLightRoots hold group root positions, not block entities.
     */
    public record ConnectedNetworkSnapshot(
            List<StageBoxSpeakerBlockEntity> speakers,
            List<StageLightBlockEntity> stageLights,
            List<BlockPos> ledScreenRoots,
            List<BlockPos> pixelLightRoots,
            List<TrackingSpotlightBlockEntity> trackingSpotlights,
            List<SmokeMachineBlockEntity> smokeMachines,
            List<SparkFountainBlockEntity> sparkFountains,
            List<DjControllerBlockEntity> djControllers,
            List<StageFloodlightBlockEntity> floodlights) {
    }

    /**
     * A value copy of the control settings that describe one light of a network, used for each of
     * the two light types.
     */
    public record StageLightControlState(
            boolean active,
            boolean syncWithSpeaker,
            int speedPercent,
            int colorRgb,
            int effectMode,
            int brightnessPercent,
            int beamSizePercent,
            int beamRangeBlocks,
            boolean discoWideSpread) {
        /**
         * Reads each setting from the light's getters at call time. Later changes to the light do
         * not affect the record.
         */
        public static StageLightControlState from(StageLightBlockEntity light) {
            return new StageLightControlState(
                    light.isManualActive(),
                    light.isSyncWithSpeaker(),
                    light.getSpeedPercent(),
                    light.getColorRgb(),
                    light.getEffectMode(),
                    light.getBrightnessPercent(),
                    light.getBeamSizePercent(),
                    light.getBeamRangeBlocks(),
                    light.isDiscoWideSpread());
        }

        /**
         * The values used when a network has no light of a type: inactive, not synced, speed 50,
         * brightness 100, beam size 65, range 128, effect mode 0. The colour depends on the type,
         * so a disco ball gets the disco default colour and any other type gets the laser default.
         */
        public static StageLightControlState defaults(StageLightType type) {
            return new StageLightControlState(
                    false,
                    false,
                    50,
                    type == StageLightType.DISCO_BALL ? StageLightBlockEntity.DISCO_DEFAULT_COLOR : StageLightBlockEntity.LASER_DEFAULT_COLOR,
                    0,
                    100,
                    65,
                    128,
                    false);
        }
    }

    /**
     * Counts the lasers and disco balls in a network and keeps one representative control state
     * for each type.
     */
    public record StageLightNetworkSnapshot(
            boolean hasLaser,
            boolean hasDiscoBall,
            int laserCount,
            int discoBallCount,
            StageLightControlState laserState,
            StageLightControlState discoBallState) {
        /**
         * No lights of either type, each with its type's default control state.
         */
        public static StageLightNetworkSnapshot empty() {
            return new StageLightNetworkSnapshot(
                    false,
                    false,
                    0,
                    0,
                    StageLightControlState.defaults(StageLightType.LASER),
                    StageLightControlState.defaults(StageLightType.DISCO_BALL));
        }

        /**
         * The first laser and the first disco ball in list order supply the states, and light
         * types other than these two are not counted. For example, [laser A, disco B, laser C]
         * gives laserCount 2 with A's settings, and discoBallCount 1 with B's. An empty list gives
         * the same result as empty().
         */
        public static StageLightNetworkSnapshot from(List<StageLightBlockEntity> lights) {
            int laserCount = 0;
            int discoBallCount = 0;
            StageLightControlState laserState = StageLightControlState.defaults(
                    StageLightType.LASER);
            StageLightControlState discoBallState = StageLightControlState.defaults(
                    StageLightType.DISCO_BALL);

            for (StageLightBlockEntity light : lights) {
                if (light.getLightType() == StageLightType.LASER) {
                    laserCount++;
                    // Only the first match copies its state. Later lights of the same type only
                    // raise the count.
                    if (laserCount == 1) {
                        laserState = StageLightControlState.from(light);
                    }
                } else if (light.getLightType() == StageLightType.DISCO_BALL) {
                    discoBallCount++;
                    if (discoBallCount == 1) {
                        discoBallState = StageLightControlState.from(light);
                    }
                }
            }

            // The has-flags come from the counts, so hasLaser is true exactly when laserCount is
            // above 0.
            return new StageLightNetworkSnapshot(
                    laserCount > 0,
                    discoBallCount > 0,
                    laserCount,
                    discoBallCount,
                    laserState,
                    discoBallState);
        }
    }
}
