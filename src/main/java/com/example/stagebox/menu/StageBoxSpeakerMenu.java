/*
 * Slotless speaker control menu that mirrors speaker playback and connected stage-light settings
 * to the client through 24 integer data slots. The server constructor holds the block entity and
 * refreshes the slots before each broadcastChanges. The client constructor reads the two positions
 * and two flags written by open and gets a null speaker, so on that side the getters only read
 * synced slots. Light settings come from a network snapshot that is recomputed only when a
 * network, light or topology revision changes. The menu can be opened from the speaker itself or
 * from a DJ controller, which may have no speaker at all.
 */
package com.example.stagebox.menu;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.speaker.StageBoxPlaybackState;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class StageBoxSpeakerMenu extends AbstractContainerMenu {
    private static final double MAX_DISTANCE_SQR = 64.0D;

    private static final int VOLUME = 0;
    private static final int PLAYBACK_STATE = 1;
    private static final int ACTIVE = 2;
    /**
     * Each light type takes ten slots from its base, so lasers occupy slots 3 to 12 and disco
     * balls 13 to 22.
     */
    private static final int LASER_BASE = 3;
    private static final int DISCO_BASE = 13;
    // Per light type: count, active, synced, speed, colour low 16 bits, colour high bits, effect,
    // brightness, beam size, beam range.
    private static final int COUNT = 0;
    private static final int LIGHT_ACTIVE = 1;
    private static final int SYNCED = 2;
    private static final int SPEED = 3;
    private static final int COLOR_LOW = 4;
    private static final int COLOR_HIGH = 5;
    private static final int EFFECT = 6;
    private static final int BRIGHTNESS = 7;
    private static final int BEAM_SIZE = 8;
    private static final int BEAM_RANGE = 9;
    /**
     * Sits right after the disco block (13 + 10), and DATA_COUNT is one past it.
     */
    private static final int DISCO_WIDE_SPREAD = 23;
    private static final int DATA_COUNT = 24;

    /**
     * blockPos is the speaker when one is connected, otherwise the opened position; openedPos is
     * what the distance and air checks use.
     */
    private final BlockPos blockPos;
    private final BlockPos openedPos;
    private final boolean djControllerContext;
    private final boolean connectedSpeaker;
    private final ContainerData data;
    @Nullable
    private final StageBoxSpeakerBlockEntity speaker;
    /**
     * Cached between refreshes; it is replaced only when a revision recorded below no longer
     * matches.
     */
    private StageBoxSpeakerWireNetwork.StageLightNetworkSnapshot lightSnapshot =
            StageBoxSpeakerWireNetwork.StageLightNetworkSnapshot.empty();
    /**
     * Starting at -1 makes the first refresh always build a snapshot.
     */
    private long snapshotNetworkRevision = -1L;
    private long snapshotLightRevision = -1L;
    private long snapshotTopologyRevision = -1L;

    // Client side, from the bytes open writes.
    public StageBoxSpeakerMenu(int containerId, Inventory inventory, FriendlyByteBuf buf) {
        // Reads in the order open writes them: speaker position, opened position, DJ-controller
        // flag, connected flag.
        this(containerId, buf.readBlockPos(), buf.readBlockPos(), buf.readBoolean(), buf.readBoolean(),
                null, new SimpleContainerData(DATA_COUNT));
    }

    // Server side; speaker is null when a DJ controller has no speaker on its network.
    public StageBoxSpeakerMenu(
            int containerId,
            Inventory inventory,
            @Nullable StageBoxSpeakerBlockEntity speaker,
            BlockPos openedPos,
            boolean djControllerContext
    ) {
        // Without a speaker, blockPos falls back to the opened position and connectedSpeaker is
        // false.
        this(containerId,
                speaker == null ? openedPos.immutable() : speaker.getBlockPos().immutable(),
                openedPos.immutable(),
                djControllerContext,
                speaker != null,
                speaker,
                new SimpleContainerData(DATA_COUNT));
        // Sets the slots in the constructor, so they hold current values before the menu's first
        // sync.
        refreshData();
    }

    private StageBoxSpeakerMenu(
            int containerId,
            BlockPos blockPos,
            BlockPos openedPos,
            boolean djControllerContext,
            boolean connectedSpeaker,
            @Nullable StageBoxSpeakerBlockEntity speaker,
            ContainerData data
    ) {
        super(StageBox.STAGEBOX_SPEAKER_MENU.get(), containerId);
        this.blockPos = blockPos;
        this.openedPos = openedPos;
        this.djControllerContext = djControllerContext;
        this.connectedSpeaker = connectedSpeaker;
        this.speaker = speaker;
        this.data = data;
        // Registering the slots lets the container sync copy their values to the client menu.
        addDataSlots(data);
    }

    // openedPos is the speaker or DJ controller that was used.
    public static void open(
            ServerPlayer player,
            @Nullable StageBoxSpeakerBlockEntity speaker,
            BlockPos openedPos,
            boolean djControllerContext
    ) {
        // Uses the same fallback as the server constructor, so the client's blockPos matches the
        // server's.
        BlockPos speakerPos = speaker == null ? openedPos.immutable() : speaker.getBlockPos().immutable();
        BlockPos opened = openedPos.immutable();
        player.openMenu(
                new SimpleMenuProvider(
                        (containerId, inventory, menuPlayer) ->
                                new StageBoxSpeakerMenu(containerId, inventory, speaker, opened, djControllerContext),
                        Component.translatable("block.stagebox.stagebox_speaker")
                ),
                (FriendlyByteBuf buf) -> {
                    buf.writeBlockPos(speakerPos);
                    buf.writeBlockPos(opened);
                    buf.writeBoolean(djControllerContext);
                    buf.writeBoolean(speaker != null);
                }
        );
    }

    // Null unless the player's open speaker menu is for speakerPos and that speaker is loaded.
    @Nullable
    public static StageBoxSpeakerBlockEntity openSpeaker(ServerPlayer player, BlockPos speakerPos) {
        // Rejects requests unless this player's still-valid menu is on exactly this position and
        // has a connected speaker, which excludes a DJ controller menu with no speaker.
        if (!(player.containerMenu instanceof StageBoxSpeakerMenu menu) || !menu.stillValid(player)
                || !menu.hasConnectedSpeaker() || !menu.getBlockPos().equals(speakerPos)) {
            return null;
        }
        // The block entity is looked up only on a server level and in a loaded chunk.
        if (!(player.level() instanceof ServerLevel level) || !level.hasChunkAt(speakerPos)
                || !(level.getBlockEntity(speakerPos) instanceof StageBoxSpeakerBlockEntity speaker)) {
            return null;
        }
        return speaker;
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    public boolean hasConnectedSpeaker() {
        return connectedSpeaker;
    }

    public boolean isDjControllerContext() {
        return djControllerContext;
    }

    @Override
    public boolean stillValid(Player player) {
        Level level = player.level();
        // Server only: the menu closes when a connected speaker's block entity is gone or the
        // opened block has become air, while the client checks distance alone.
        if (connectedSpeaker && !level.isClientSide
                && !(level.getBlockEntity(blockPos) instanceof StageBoxSpeakerBlockEntity)) {
            return false;
        }
        if (!level.isClientSide && level.getBlockState(openedPos).isAir()) {
            return false;
        }
        // Distance is measured from the opened block, so a DJ controller menu stays valid by the
        // player's nearness to the controller, not to the speaker; 64 means 8 blocks.
        Vec3 center = new Vec3(openedPos.getX() + 0.5D, openedPos.getY() + 0.5D, openedPos.getZ() + 0.5D);
        return player.distanceToSqr(center) <= MAX_DISTANCE_SQR;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public void broadcastChanges() {
        // Refreshing first means the parent's change detection compares and sends this tick's
        // values.
        refreshData();
        super.broadcastChanges();
    }

    // Server: copies the speaker's playback values and the network's light snapshot into the data slots.
    private void refreshData() {
        // ACTIVE and every light slot are never written on this path, so they stay 0 and both
        // light counts read as none.
        if (speaker == null) {
            // A DJ controller with no speaker: nothing plays, at the screen's starting volume.
            data.set(VOLUME, 100);
            data.set(PLAYBACK_STATE, StageBoxPlaybackState.STOPPED.ordinal());
            return;
        }
        // A removed speaker leaves the previously written values in place.
        if (speaker.isRemoved()) {
            return;
        }
        data.set(VOLUME, speaker.getVolumePercent());
        data.set(PLAYBACK_STATE, speaker.getPlaybackState().ordinal());
        data.set(ACTIVE, speaker.isActive() ? 1 : 0);

        // The snapshot is rebuilt only when any of the three revisions differs from the ones
        // stored with it; for example, a light change alone moves lightRevision and still triggers
        // a rebuild.
        long networkRevision = StageBoxSpeakerWireNetwork.getNetworkRevision();
        long lightRevision = StageBoxSpeakerWireNetwork.getStageLightStateRevision();
        // A speaker with no level uses topology revision 0.
        long topologyRevision = speaker.getLevel() == null
                ? 0L
                : StageBoxSpeakerWireNetwork.getRuntimeTopologyRevision(speaker.getLevel());
        if (networkRevision != snapshotNetworkRevision
                || lightRevision != snapshotLightRevision
                || topologyRevision != snapshotTopologyRevision) {
            lightSnapshot = StageBoxSpeakerWireNetwork.findConnectedStageLightSnapshot(speaker);
            snapshotNetworkRevision = networkRevision;
            snapshotLightRevision = lightRevision;
            snapshotTopologyRevision = topologyRevision;
        }
        // Slots are rewritten on every refresh, even from an unchanged snapshot; the parent sync
        // compares them with the last values it sent.
        writeLightState(LASER_BASE, lightSnapshot.laserCount(), lightSnapshot.laserState());
        writeLightState(DISCO_BASE, lightSnapshot.discoBallCount(), lightSnapshot.discoBallState());
        data.set(DISCO_WIDE_SPREAD, lightSnapshot.discoBallState().discoWideSpread() ? 1 : 0);
    }

    private void writeLightState(int base, int count, StageBoxSpeakerWireNetwork.StageLightControlState state) {
        data.set(base + COUNT, count);
        data.set(base + LIGHT_ACTIVE, state.active() ? 1 : 0);
        data.set(base + SYNCED, state.syncWithSpeaker() ? 1 : 0);
        data.set(base + SPEED, state.speedPercent());
        // A data slot travels as a 16-bit short, so the colour takes two.
        data.set(base + COLOR_LOW, state.colorRgb() & 0xFFFF);
        // Example: 0xFF8800 splits into low 0x8800 and high 0x00FF, and the unsigned shift keeps
        // the high half free of sign bits.
        data.set(base + COLOR_HIGH, (state.colorRgb() >>> 16) & 0xFFFF);
        data.set(base + EFFECT, state.effectMode());
        data.set(base + BRIGHTNESS, state.brightnessPercent());
        data.set(base + BEAM_SIZE, state.beamSizePercent());
        data.set(base + BEAM_RANGE, state.beamRangeBlocks());
    }

    private int readColor(int base) {
        // Masking each half undoes the sign extension of a short slot: low 0x8800 arriving as
        // -30720 becomes 0x8800 again before the halves are joined.
        return ((data.get(base + COLOR_HIGH) & 0xFFFF) << 16) | (data.get(base + COLOR_LOW) & 0xFFFF);
    }

    public boolean isActive() {
        return data.get(ACTIVE) != 0;
    }

    public int getVolumePercent() {
        return data.get(VOLUME);
    }

    public StageBoxPlaybackState getPlaybackState() {
        StageBoxPlaybackState[] states = StageBoxPlaybackState.values();
        int ordinal = data.get(PLAYBACK_STATE);
        // Any ordinal outside the enum's range reads as STOPPED.
        return ordinal >= 0 && ordinal < states.length ? states[ordinal] : StageBoxPlaybackState.STOPPED;
    }

    public int getLaserCount() {
        return data.get(LASER_BASE + COUNT);
    }

    public int getDiscoBallCount() {
        return data.get(DISCO_BASE + COUNT);
    }

    public boolean hasLaserLights() {
        // False for a count of 0, which is all a menu without a speaker ever reports.
        return getLaserCount() > 0;
    }

    public boolean hasDiscoBallLights() {
        return getDiscoBallCount() > 0;
    }

    public boolean isLaserActive() {
        return data.get(LASER_BASE + LIGHT_ACTIVE) != 0;
    }

    public boolean isLaserSynced() {
        return data.get(LASER_BASE + SYNCED) != 0;
    }

    public int getLaserSpeedPercent() {
        return data.get(LASER_BASE + SPEED);
    }

    public int getLaserColorRgb() {
        return readColor(LASER_BASE);
    }

    public int getLaserEffectMode() {
        return data.get(LASER_BASE + EFFECT);
    }

    public int getLaserBrightnessPercent() {
        return data.get(LASER_BASE + BRIGHTNESS);
    }

    public int getLaserBeamSizePercent() {
        return data.get(LASER_BASE + BEAM_SIZE);
    }

    public int getLaserBeamRangeBlocks() {
        return data.get(LASER_BASE + BEAM_RANGE);
    }

    public boolean isDiscoBallActive() {
        return data.get(DISCO_BASE + LIGHT_ACTIVE) != 0;
    }

    public boolean isDiscoBallSynced() {
        return data.get(DISCO_BASE + SYNCED) != 0;
    }

    public int getDiscoBallSpeedPercent() {
        return data.get(DISCO_BASE + SPEED);
    }

    public int getDiscoBallColorRgb() {
        return readColor(DISCO_BASE);
    }

    public int getDiscoBallEffectMode() {
        return data.get(DISCO_BASE + EFFECT);
    }

    public int getDiscoBallBrightnessPercent() {
        return data.get(DISCO_BASE + BRIGHTNESS);
    }

    public int getDiscoBallBeamSizePercent() {
        return data.get(DISCO_BASE + BEAM_SIZE);
    }

    public int getDiscoBallBeamRangeBlocks() {
        return data.get(DISCO_BASE + BEAM_RANGE);
    }

    public boolean isDiscoBallWideSpread() {
        return data.get(DISCO_WIDE_SPREAD) != 0;
    }
}
