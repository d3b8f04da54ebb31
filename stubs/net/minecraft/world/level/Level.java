// Stand-in for the Minecraft/Forge API (not part of StageBox): a level as plain storage (block states, block entities, loaded chunks, entities, time) with vanilla setBlock steps.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    // Order in which a changed block asks its neighbours to update their shape / tells them it changed.
    private static final Direction[] SHAPE_UPDATE_ORDER = {
            Direction.WEST, Direction.EAST, Direction.NORTH, Direction.SOUTH, Direction.DOWN, Direction.UP};
    private static final Direction[] NEIGHBOUR_UPDATE_ORDER = {
            Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
    private static final int MAX_NEIGHBOUR_DEPTH = 512;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Long2ObjectOpenHashMap<BlockState> blockStates = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<BlockEntity> blockEntities = new Long2ObjectOpenHashMap<>();
    private final Long2ObjectOpenHashMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    // Block-entity data saved when its chunk was unloaded, restored when the chunk loads again (chunk key -> pos key -> tag).
    private final Long2ObjectOpenHashMap<Long2ObjectOpenHashMap<CompoundTag>> unloadedBlockEntityData = new Long2ObjectOpenHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final ChunkSource chunkSource;
    private long gameTime;
    private long dayTime;
    private int neighbourDepth;
    // Opaque registries token handed to save/load calls; the host may set one (null is accepted by the stand-in).
    @Nullable
    public HolderLookup.Provider registries;
    // Hook for the stand-in host: told about block changes, block updates and chunk (un)loads of this level.
    @Nullable
    public ChangeListener changeListener;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.chunkSource = createChunkSource();
    }

    protected ChunkSource createChunkSource() {
        return new ChunkSource(this);
    }

    // ---- identity, time, misc ----

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public long getGameTime() {
        return gameTime;
    }

    /**
     * Time moves only through these setters here; Minecraft's server advances game time as the
     * level ticks.
     */
    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public RandomSource getRandom() {
        return random;
    }

    @Nullable
    public HolderLookup.Provider registryAccess() {
        return registries;
    }

    // ---- chunks ----

    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    public LevelLightEngine getLightEngine() {
        return chunkSource.getLightEngine();
    }

    @Override
    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.containsKey(ChunkPos.asLong(chunkX, chunkZ));
    }

    // Returns the chunk, loading it first when needed (as the server does).
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        LevelChunk chunk = getLoadedChunk(chunkX, chunkZ);
        return chunk != null ? chunk : loadChunk(chunkX, chunkZ);
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Nullable
    public LevelChunk getLoadedChunk(int chunkX, int chunkZ) {
        return chunks.get(ChunkPos.asLong(chunkX, chunkZ));
    }

    public Collection<LevelChunk> getLoadedChunks() {
        return List.copyOf(chunks.values());
    }

    // Stand-in: marks a chunk loaded, restores block entities saved at its unload, then tells the listener.
    public LevelChunk loadChunk(int chunkX, int chunkZ) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        LevelChunk chunk = chunks.get(key);
        if (chunk != null) {
            return chunk;
        }
        chunk = new LevelChunk(this, new ChunkPos(chunkX, chunkZ));
        chunks.put(key, chunk);
        Long2ObjectOpenHashMap<CompoundTag> saved = unloadedBlockEntityData.remove(key);
        if (saved != null) {
            for (Map.Entry<Long, CompoundTag> entry : saved.entrySet()) {
                BlockPos pos = BlockPos.of(entry.getKey());
                BlockState state = getBlockState(pos);
                if (state.getBlock() instanceof EntityBlock entityBlock) {
                    BlockEntity blockEntity = entityBlock.newBlockEntity(pos, state);
                    if (blockEntity != null) {
                        blockEntity.loadWithComponents(entry.getValue(), registries);
                        setBlockEntity(blockEntity);
                    }
                }
            }
        }
        if (changeListener != null) {
            changeListener.chunkLoaded(this, chunk);
        }
        return chunk;
    }

    // Stand-in: saves and removes the chunk's block entities (onChunkUnloaded + setRemoved); block states stay stored.
    public void unloadChunk(int chunkX, int chunkZ) {
        long key = ChunkPos.asLong(chunkX, chunkZ);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null) {
            return;
        }
        if (changeListener != null) {
            changeListener.chunkUnloading(this, chunk);
        }
        Long2ObjectOpenHashMap<CompoundTag> saved = new Long2ObjectOpenHashMap<>();
        for (BlockEntity blockEntity : blockEntitiesInChunk(chunkX, chunkZ)) {
            long posKey = blockEntity.getBlockPos().asLong();
            saved.put(posKey, blockEntity.saveWithoutMetadata(registries));
            blockEntities.remove(posKey);
            blockEntity.onChunkUnloaded();
            blockEntity.setRemoved();
        }
        if (!saved.isEmpty()) {
            unloadedBlockEntityData.put(key, saved);
        }
        chunks.remove(key);
    }

    public List<BlockEntity> blockEntitiesInChunk(int chunkX, int chunkZ) {
        List<BlockEntity> result = new ArrayList<>();
        for (BlockEntity blockEntity : blockEntities.values()) {
            BlockPos pos = blockEntity.getBlockPos();
            if (pos.getX() >> 4 == chunkX && pos.getZ() >> 4 == chunkZ) {
                result.add(blockEntity);
            }
        }
        return result;
    }

    // Every block entity stored in this level (a copy).
    public List<BlockEntity> blockEntityList() {
        return new ArrayList<>(blockEntities.values());
    }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blockStates.get(pos.asLong());
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos.asLong());
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, MAX_NEIGHBOUR_DEPTH);
    }

    // Vanilla order: store, old.onRemove (server), surviving block entity gets the new state, new.onPlace (server),
    // new block entity when needed (setLevel, onLoad), host listener, client update, neighbour notifications and shapes.
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) {
            return false;
        }
        pos = pos.immutable();
        long key = pos.asLong();
        if (!hasChunkAt(pos)) {
            loadChunk(pos.getX() >> 4, pos.getZ() >> 4);
        }
        BlockState old = getBlockState(pos);
        if (old == state) {
            return false;
        }
        boolean moving = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        Block block = state.getBlock();
        if (state.isAir()) {
            blockStates.remove(key);
        } else {
            blockStates.put(key, state);
        }

        if (!isClientSide) {
            old.onRemove(this, pos, state, moving);
        } else if (!old.is(block) && old.hasBlockEntity()) {
            removeBlockEntity(pos);
        }
        if (!getBlockState(pos).is(block)) {
            return false;
        }

        BlockEntity existing = blockEntities.get(key);
        if (existing != null) {
            if (state.hasBlockEntity() && existing.getType().isValid(state)) {
                existing.setBlockState(state);
            } else {
                removeBlockEntity(pos);
            }
        }

        if (!isClientSide) {
            state.onPlace(this, pos, old, moving);
        }

        if (state.hasBlockEntity() && getBlockState(pos) == state && blockEntities.get(key) == null) {
            BlockEntity created = ((EntityBlock) block).newBlockEntity(pos, state);
            if (created != null) {
                setBlockEntity(created);
            }
        }

        if (!isClientSide && changeListener != null) {
            changeListener.blockChanged(this, pos, old, state, flags);
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0 && !isClientSide) {
            sendBlockUpdated(pos, old, state, flags);
        }
        if (!isClientSide) {
            if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
                blockUpdated(pos, old.getBlock());
            }
            if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
                updateNeighbourShapes(pos, state, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS), recursionLeft - 1);
            }
        }
        return true;
    }

    private void updateNeighbourShapes(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        for (Direction direction : SHAPE_UPDATE_ORDER) {
            BlockPos neighbourPos = pos.relative(direction);
            BlockState neighbour = getBlockState(neighbourPos);
            BlockState updated = neighbour.updateShape(direction.getOpposite(), state, this, neighbourPos, pos);
            if (updated != neighbour) {
                if (updated.isAir() && !neighbour.isAir()) {
                    destroyBlock(neighbourPos, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
                } else {
                    setBlock(neighbourPos, updated, flags & ~Block.UPDATE_SUPPRESS_DROPS, recursionLeft);
                }
            }
        }
    }

    /**
     * Always leaves air here; Minecraft leaves the block's fluid instead, such as water where a
     * waterlogged block was.
     */
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL | (isMoving ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity) {
        return destroyBlock(pos, dropBlock, entity, MAX_NEIGHBOUR_DEPTH);
    }

    // Drops are not simulated.
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity, int recursionLeft) {
        if (getBlockState(pos).isAir()) {
            return false;
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL, recursionLeft);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        if (!getBlockState(pos).hasBlockEntity()) {
            return;
        }
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        BlockEntity previous = blockEntities.put(pos.asLong(), blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
        blockEntity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(pos.asLong());
        if (removed != null) {
            removed.setRemoved();
        }
    }

    public void blockEntityChanged(BlockPos pos) {
        LevelChunk chunk = getLoadedChunk(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk != null) {
            chunk.setUnsaved(true);
        }
    }

    // Server: tells the host listener, which delivers the block entity's update packet to the client twin.
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        if (!isClientSide && changeListener != null) {
            changeListener.blockUpdated(this, pos.immutable(), oldState, newState, flags);
        }
    }

    public void blockUpdated(BlockPos pos, Block block) {
        updateNeighborsAt(pos, block);
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        for (Direction direction : NEIGHBOUR_UPDATE_ORDER) {
            neighborChanged(pos.relative(direction), block, pos);
        }
    }

    public void neighborChanged(BlockPos pos, Block sourceBlock, BlockPos sourcePos) {
        // Nested updates stop silently beyond 512 levels here; Minecraft's level queues neighbour
        // updates through a neighbour updater with a configurable chain limit.
        if (neighbourDepth >= MAX_NEIGHBOUR_DEPTH) {
            return;
        }
        neighbourDepth++;
        try {
            getBlockState(pos).handleNeighborChanged(this, pos, sourceBlock, sourcePos, false);
        } finally {
            neighbourDepth--;
        }
    }

    // Stand-in helper for the host: runs each block entity's ticker from EntityBlock.getTicker once.
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickBlockEntities() {
        for (BlockEntity blockEntity : blockEntityList()) {
            if (blockEntity.isRemoved() || blockEntities.get(blockEntity.getBlockPos().asLong()) != blockEntity) {
                continue;
            }
            BlockState state = blockEntity.getBlockState();
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntityTicker ticker = entityBlock.getTicker(this, state, (BlockEntityType) blockEntity.getType());
                if (ticker != null) {
                    ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
                }
            }
        }
    }

    // ---- entities ----

    public boolean addFreshEntity(Entity entity) {
        // Always reports success; Minecraft's server refuses an entity whose UUID is already in
        // the level.
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
        return true;
    }

    public List<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public List<? extends Player> players() {
        List<Player> result = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player) {
                result.add(player);
            }
        }
        return result;
    }

    @Nullable
    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> result = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)) {
                T typed = type.cast(entity);
                if (filter.test(typed)) {
                    result.add(typed);
                }
            }
        }
        return result;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    @Override
    public String toString() {
        return (isClientSide ? "ClientLevel" : "ServerLevel") + "[" + dimension + "]";
    }

    // Hook the stand-in host installs on the server level to mirror changes to the client level.
    public interface ChangeListener {
        // After a block changed through setBlock (state stored, block entity created or updated).
        default void blockChanged(Level level, BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        }

        // sendBlockUpdated: deliver the block entity's getUpdatePacket() to the client twin.
        default void blockUpdated(Level level, BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        }

        default void chunkLoaded(Level level, LevelChunk chunk) {
        }

        default void chunkUnloading(Level level, LevelChunk chunk) {
        }
    }
}
