/*
 * Holds a line-array speaker's cabinet transform, saves it under "CabinetTransform" and sends it
 * to clients through block updates. It also caches a collision shape built from the block's facing
 * and that transform, in local and world-offset forms. While it is in a level, it keeps itself
 * listed in LineArrayCollisionIndex. setLevel re-registers it around a level change, clearRemoved
 * adds it back and setRemoved takes it out.
 */
package com.example.stagebox.block.entity;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.LineArraySpeakerBlock;
import com.example.stagebox.linearray.LineArrayCollision;
import com.example.stagebox.linearray.LineArrayCollisionIndex;
import com.example.stagebox.linearray.LineArrayTransform;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class LineArraySpeakerBlockEntity extends BlockEntity {
    /**
     * A new random token is made for each instance and is never saved, so a reloaded block entity
     * gets a different one.
     */
    private final UUID editorToken = UUID.randomUUID();
    private LineArrayTransform transform;
    /**
     * These two fields record which transform and facing built the cached shapes. They start null,
     * so the first call to getLocalCollision always builds the shapes.
     */
    private LineArrayTransform collisionTransform;
    private Direction collisionFacing;
    private VoxelShape localCollision;
    private VoxelShape worldCollision;

    public LineArraySpeakerBlockEntity(BlockPos pos, BlockState state) {
        super(StageBox.LINE_ARRAY_SPEAKER_BLOCK_ENTITY.get(), pos, state);
        // The transform starts from the block state's tilt, and loadAdditional replaces it when
        // saved data has one.
        this.transform = legacyTransform(state);
    }

    // Derives a transform from the block state's tilt for blocks saved without one.
    private static LineArrayTransform legacyTransform(BlockState state) {
        // Only the second argument is non-zero: a TILT of 3 gives -15 there.
        return new LineArrayTransform(0.0F, -state.getValue(LineArraySpeakerBlock.TILT) * 5, 0.0F, 0.0F, 0.0F, 0.0F);
    }

    public AABB getRenderBoundingBox() {
        // The block's unit cube is grown by 4 on every side, giving a 9 by 9 by 9 box centred on
        // the block.
        return new AABB(worldPosition).inflate(4.0D);
    }

    public UUID getEditorToken() { return editorToken; }

    public LineArrayTransform getTransform() { return transform; }

    // Rebuilds the cached shapes only when the transform or facing changed.
    public VoxelShape getLocalCollision() {
        Direction facing = getBlockState().getValue(LineArraySpeakerBlock.FACING);
        // On the first call, equals(null) is false, so the shapes are built; after that they are
        // rebuilt only when the inputs differ.
        if (!transform.equals(collisionTransform) || facing != collisionFacing) {
            localCollision = LineArrayCollision.shape(facing, transform);
            // Both cached shapes are rebuilt together, so the world shape is always the current
            // local shape moved by the block position.
            worldCollision = localCollision.move(worldPosition.getX(), worldPosition.getY(), worldPosition.getZ());
            collisionTransform = transform;
            collisionFacing = facing;
        }
        return localCollision;
    }

    public VoxelShape getWorldCollision() {
        // Called only for its side effect of refreshing worldCollision before that field is
        // returned.
        getLocalCollision();
        return worldCollision;
    }

    @Override
    public void setLevel(Level next) {
        // Removing before the level changes and adding after means the index holds this entry
        // under the new level.
        LineArrayCollisionIndex.remove(this);
        super.setLevel(next);
        LineArrayCollisionIndex.add(this);
    }

    @Override
    public void clearRemoved() {
        super.clearRemoved();
        LineArrayCollisionIndex.add(this);
    }

    @Override
    public void setRemoved() {
        LineArrayCollisionIndex.remove(this);
        super.setRemoved();
    }

    public void setTransform(LineArrayTransform next) {
        // An equal transform returns early, so nothing is marked for saving and no packet goes
        // out.
        if (this.transform.equals(next)) return;
        this.transform = next;
        setChanged();
        // On the client, the change is only local; on the server, the block update makes clients
        // receive getUpdatePacket's data.
        if (level != null && !level.isClientSide) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) { super.saveAdditional(tag, registries); tag.put("CabinetTransform", transform.save()); }
    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) { super.loadAdditional(tag, registries); transform = tag.contains("CabinetTransform", Tag.TAG_COMPOUND) ? LineArrayTransform.load(tag.getCompound("CabinetTransform")) : legacyTransform(getBlockState()); }
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }
    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
