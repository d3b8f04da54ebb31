/*
 * Stores the settings of one module of a multi-block LED screen and works out the group of
 * connected modules that the module belongs to. applySettingsForGroup normalises the values once,
 * writes them to every module of the group and sends a block update for each module that changed.
 * Group layout is cached on each module and shared with all modules of the group. The cache stays
 * valid only while the level's revision in GROUP_REVISIONS is unchanged, and loading or removing
 * any module bumps that revision. hasStoredSettings marks a module that has been configured. A
 * new, unconfigured module on the server copies the settings of a configured neighbour when it
 * loads.
 */
package com.example.stagebox.block.entity;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.StageLedScreenBlock;
import com.example.stagebox.menu.StageLedScreenMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

// Every module keeps a copy of its group's settings; readers use the root's copy.
public final class StageLedScreenBlockEntity extends BlockEntity {
    public static final int MAX_TEXT_LENGTH = 256;
    public static final int MODE_COUNT = 12;
    /**
     * Lies just above the 24-bit RGB range, and clampColor keeps it unchanged rather than masking
     * it.
     */
    public static final int RAINBOW_COLOR = 0x1000000;
    public static final int DEFAULT_COLOR = 0xFFFFFF;
    public static final int DEFAULT_MODE = 2;
    public static final int DEFAULT_SPEED = 45;
    public static final int DEFAULT_BRIGHTNESS = 100;
    public static final int DEFAULT_TEXT_SCALE = 100;

    /**
     * Weakly held set of loaded modules. invalidateGroupCache(Level) iterates it while holding its
     * lock.
     */
    private static final Set<StageLedScreenBlockEntity> LOADED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    // Group caches are valid for one revision of their level's LED topology.
    private static final Map<Level, Long> GROUP_REVISIONS = Collections.synchronizedMap(new WeakHashMap<>());

    private String displayText = "";
    private int colorRgb = DEFAULT_COLOR;
    private int mode = DEFAULT_MODE;
    private int speedPercent = DEFAULT_SPEED;
    private int brightnessPercent = DEFAULT_BRIGHTNESS;
    private int textScalePercent = DEFAULT_TEXT_SCALE;
    private boolean screenOn = true;
    private boolean syncWithSpeaker;
    @Nullable
    private BlockPos syncControllerPos;
    /**
     * False for a module that has never been configured. Such a module saves no settings and may
     * adopt a neighbour's settings in onLoad.
     */
    private boolean hasStoredSettings;

    @Nullable
    private LedScreenGroupInfo groupInfo;
    /**
     * Revisions start at 0 and only increase, so -1 forces a rebuild on the first lookup.
     */
    private long groupInfoRevision = -1L;

    public StageLedScreenBlockEntity(BlockPos pos, BlockState state) {
        super(StageBox.STAGE_LED_SCREEN_BLOCK_ENTITY.get(), pos, state);
    }

    // rootPos is the lowest module, then the one with the lowest side coordinate;
    // columns count along StageLedScreenBlock.getHorizontalDirection from the root.
    public record LedScreenGroupInfo(
            BlockPos rootPos,
            Direction facing,
            List<BlockPos> modules,
            int widthBlocks,
            int heightBlocks,
            int minColumn,
            boolean truncated
    ) {
        /**
         * For example, minColumn -2 and widthBlocks 5 give maxColumn 2.
         */
        public int maxColumn() {
            return minColumn + widthBlocks - 1;
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        LOADED.add(this);
        if (this.level == null) {
            return;
        }
        // Block.onPlace/onRemove run on the server only; the block entity keeps the client's caches right.
        invalidateGroupCache(this.level, this.worldPosition, facing());
        // Only the server adopts settings, and only for modules without settings of their own, so
        // a module loaded from saved data keeps its settings.
        if (!this.level.isClientSide && !this.hasStoredSettings) {
            adoptNeighbourSettings();
        }
    }

    @Override
    public void setRemoved() {
        LOADED.remove(this);
        if (this.level != null) {
            invalidateGroupCache(this.level, this.worldPosition, facing());
        }
        super.setRemoved();
    }

    private Direction facing() {
        BlockState state = this.getBlockState();
        // Falls back to NORTH when the state has no FACING property.
        return state.hasProperty(StageLedScreenBlock.FACING) ? state.getValue(StageLedScreenBlock.FACING) : Direction.NORTH;
    }

    // A module added to a configured group takes the group's settings, so a root that moves keeps them.
    private void adoptNeighbourSettings() {
        Direction facing = facing();
        Direction side = StageLedScreenBlock.getHorizontalDirection(facing);
        // Checks the two neighbours along the row first, then the module above and the one below.
        // The first configured match wins.
        BlockPos[] neighbours = {
                this.worldPosition.relative(side),
                this.worldPosition.relative(side.getOpposite()),
                this.worldPosition.above(),
                this.worldPosition.below()
        };
        for (BlockPos neighbour : neighbours) {
            if (StageLedScreenBlock.isMatchingMain(this.level, neighbour, facing)
                    && this.level.getBlockEntity(neighbour) instanceof StageLedScreenBlockEntity other
                    && other.hasStoredSettings) {
                // Copies the neighbour's already-normalised values as they are. storeSettings
                // marks this module configured and dirty but does not call sync.
                this.storeSettings(other.displayText, other.colorRgb, other.mode, other.speedPercent,
                        other.brightnessPercent, other.textScalePercent, other.screenOn, other.syncWithSpeaker,
                        other.syncControllerPos);
                return;
            }
        }
    }

    // ── Group cache ──────────────────────────────────────────────────────────

    @Nullable
    public LedScreenGroupInfo getCachedGroupInfo() {
        Level level = this.level;
        if (level == null) {
            return null;
        }
        long revision = groupRevision(level);
        // The cache is used only if it was built, or received from another module, at the level's
        // current revision.
        if (this.groupInfo != null && this.groupInfoRevision == revision) {
            return this.groupInfo;
        }

        Direction facing = facing();
        List<BlockPos> modules = StageLedScreenBlock.collectGroup(level, this.worldPosition, facing);
        // An empty group is not cached, so each call collects it again.
        if (modules.isEmpty()) {
            return null;
        }
        BlockPos rootPos = modules.get(0);
        // Starts at 0 and only decreases, so the result is never positive. Modules at columns 0,
        // -1 and 1 give minColumn -1.
        int minColumn = 0;
        for (BlockPos module : modules) {
            minColumn = Math.min(minColumn, StageLedScreenBlock.getModuleColumn(rootPos, module, facing));
        }
        LedScreenGroupInfo info = new LedScreenGroupInfo(
                rootPos,
                facing,
                List.copyOf(modules),
                StageLedScreenBlock.getGroupWidthBlocks(rootPos, modules, facing),
                StageLedScreenBlock.getGroupHeightBlocks(rootPos, modules),
                minColumn,
                StageLedScreenBlock.hasUnvisitedConnectedScreens(level, modules, facing));
        // Every module of the group shares the result.
        for (BlockPos module : modules) {
            // Modules without a loaded entity of this type are skipped and build their own cache
            // when they ask for it.
            if (level.getBlockEntity(module) instanceof StageLedScreenBlockEntity screen) {
                screen.groupInfo = info;
                screen.groupInfoRevision = revision;
            }
        }
        this.groupInfo = info;
        this.groupInfoRevision = revision;
        return info;
    }

    private static long groupRevision(Level level) {
        // Takes the same lock as invalidateGroupCache, so a revision read here is never half way
        // through an increment.
        synchronized (GROUP_REVISIONS) {
            return GROUP_REVISIONS.getOrDefault(level, 0L);
        }
    }

    // Any group of the level may have changed shape, so every cache of the level goes stale.
    public static void invalidateGroupCache(Level level, BlockPos pos, Direction facing) {
        synchronized (GROUP_REVISIONS) {
            // The read and the write happen under one lock, and the nested lock in groupRevision
            // is reentrant, so concurrent invalidations each add one.
            GROUP_REVISIONS.put(level, groupRevision(level) + 1L);
        }
    }

    /**
     * Bumps the revision like the other overload and also drops the cached record of every loaded
     * module in the level.
     */
    public static void invalidateGroupCache(Level level) {
        synchronized (GROUP_REVISIONS) {
            GROUP_REVISIONS.put(level, groupRevision(level) + 1L);
        }
        synchronized (LOADED) {
            for (StageLedScreenBlockEntity screen : LOADED) {
                if (screen.level == level) {
                    screen.groupInfo = null;
                }
            }
        }
    }

    // ── Menu ─────────────────────────────────────────────────────────────────

    public AbstractContainerMenu createMenuForOpenedPos(int containerId, Inventory inventory, BlockPos openedPos) {
        // The menu is given both this entity's position and the position the player opened.
        return new StageLedScreenMenu(containerId, inventory, this.worldPosition, openedPos);
    }

    public Component getDisplayName() {
        return Component.translatable("block.stagebox.stage_led_screen");
    }

    // ── Settings ─────────────────────────────────────────────────────────────

    public String getDisplayText() {
        return this.displayText;
    }

    public int getColorRgb() {
        return this.colorRgb;
    }

    public int getMode() {
        return this.mode;
    }

    public int getSpeedPercent() {
        return this.speedPercent;
    }

    public int getBrightnessPercent() {
        return this.brightnessPercent;
    }

    public int getTextScalePercent() {
        return this.textScalePercent;
    }

    public boolean isScreenOn() {
        return this.screenOn;
    }

    public boolean isSyncWithSpeaker() {
        return this.syncWithSpeaker;
    }

    @Nullable
    public BlockPos getSyncControllerPos() {
        return this.syncControllerPos;
    }

    /**
     * Removes characters below space, DEL and the section sign, and stops once 256 characters are
     * kept, counting kept characters and not input characters. For example, "A\nB§c" becomes
     * "ABc", and null becomes the empty string.
     */
    public static String sanitizeText(@Nullable String text) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(Math.min(text.length(), MAX_TEXT_LENGTH));
        for (int i = 0; i < text.length() && builder.length() < MAX_TEXT_LENGTH; i++) {
            char c = text.charAt(i);
            if (c >= ' ' && c != 0x7F && c != '\u00A7') {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Modes run from 0 to MODE_COUNT - 1, so for example 15 becomes 11 and -3 becomes 0.
     */
    public static int clampMode(int mode) {
        return Mth.clamp(mode, 0, MODE_COUNT - 1);
    }

    public static int clampSpeed(int speedPercent) {
        // Speed runs from 1 to 300 percent, so a value of 0 becomes 1.
        return Mth.clamp(speedPercent, 1, 300);
    }

    public static int clampBrightness(int brightnessPercent) {
        return Mth.clamp(brightnessPercent, 0, 100);
    }

    public static int clampTextScale(int textScalePercent) {
        // Text scale runs from 50 to 2000 percent.
        return Mth.clamp(textScalePercent, 50, 2000);
    }

    private static int clampColor(int colorRgb) {
        // Keeps RAINBOW_COLOR and masks any other value to 24 bits, so for example 0x12345678
        // becomes 0x345678.
        return colorRgb == RAINBOW_COLOR ? RAINBOW_COLOR : colorRgb & 0xFFFFFF;
    }

    public static void applySettingsForGroup(
            StageLedScreenBlockEntity root,
            String text,
            int colorRgb,
            int mode,
            int speedPercent,
            int brightnessPercent,
            int textScalePercent,
            boolean screenOn
    ) {
        // Keeps the root's sync flag and controller. While the root syncs with a speaker, the
        // screenOn argument is ignored and the root's current power is kept, so only the speaker
        // switches it.
        applySettingsForGroup(root, text, colorRgb, mode, speedPercent, brightnessPercent, textScalePercent,
                root.syncWithSpeaker ? root.screenOn : screenOn,
                root.syncWithSpeaker,
                root.syncControllerPos);
    }

    public static void applySettingsForGroup(
            StageLedScreenBlockEntity root,
            String text,
            int colorRgb,
            int mode,
            int speedPercent,
            int brightnessPercent,
            int textScalePercent,
            boolean screenOn,
            boolean syncWithSpeaker,
            @Nullable BlockPos controllerPos
    ) {
        // Only the server changes group settings; clients receive them through the block updates
        // sent by sync.
        Level level = root.getLevel();
        if (level == null || level.isClientSide) {
            return;
        }

        String sanitized = sanitizeText(text);
        int color = clampColor(colorRgb);
        int clampedMode = clampMode(mode);
        int speed = clampSpeed(speedPercent);
        int brightness = clampBrightness(brightnessPercent);
        int textScale = clampTextScale(textScalePercent);
        // Each module stores its own copy, and only modules whose values actually changed send an
        // update.
        for (StageLedScreenBlockEntity module : groupModules(root)) {
            if (module.storeSettings(sanitized, color, clampedMode, speed, brightness, textScale, screenOn,
                    syncWithSpeaker, controllerPos)) {
                module.sync();
            }
        }
    }

    public static void applyPowerCommandForGroup(StageLedScreenBlockEntity root, boolean on) {
        // Applies the root's current settings again with only the power changed. Clamping the
        // stored values a second time leaves them unchanged.
        applySettingsForGroup(root, root.displayText, root.colorRgb, root.mode, root.speedPercent,
                root.brightnessPercent, root.textScalePercent, on, root.syncWithSpeaker, root.syncControllerPos);
    }

    public static void applySpeakerSyncForGroup(StageLedScreenBlockEntity root, BlockPos controllerPos, boolean speakerActive) {
        // Does nothing unless the root syncs, the call comes from its controller and the power
        // state would change.
        if (!root.syncWithSpeaker || !controllerPos.equals(root.syncControllerPos) || root.screenOn == speakerActive) {
            return;
        }
        applyPowerCommandForGroup(root, speakerActive);
    }

    private static List<StageLedScreenBlockEntity> groupModules(StageLedScreenBlockEntity root) {
        List<StageLedScreenBlockEntity> modules = new ArrayList<>();
        LedScreenGroupInfo info = root.getCachedGroupInfo();
        // With no group found, only the root is updated.
        if (info == null) {
            modules.add(root);
            return modules;
        }
        for (BlockPos pos : info.modules()) {
            // info is non-null only when the level is set, so root.level is non-null here.
            if (root.level.getBlockEntity(pos) instanceof StageLedScreenBlockEntity module) {
                modules.add(module);
            }
        }
        // Makes sure the root is updated even if its entity is not among the listed group modules.
        if (!modules.contains(root)) {
            modules.add(root);
        }
        return modules;
    }

    private boolean storeSettings(
            String text,
            int colorRgb,
            int mode,
            int speedPercent,
            int brightnessPercent,
            int textScalePercent,
            boolean screenOn,
            boolean syncWithSpeaker,
            @Nullable BlockPos controllerPos
    ) {
        // Stores an immutable copy, because the caller may pass a mutable position.
        BlockPos controller = controllerPos == null ? null : controllerPos.immutable();
        // The comparison applies only once the module is configured, so the first call always
        // stores, even when the values equal the defaults. The return value tells the caller
        // whether to send a sync.
        if (this.hasStoredSettings
                && this.displayText.equals(text)
                && this.colorRgb == colorRgb
                && this.mode == mode
                && this.speedPercent == speedPercent
                && this.brightnessPercent == brightnessPercent
                && this.textScalePercent == textScalePercent
                && this.screenOn == screenOn
                && this.syncWithSpeaker == syncWithSpeaker
                && Objects.equals(this.syncControllerPos, controller)) {
            return false;
        }
        this.hasStoredSettings = true;
        this.displayText = text;
        this.colorRgb = colorRgb;
        this.mode = mode;
        this.speedPercent = speedPercent;
        this.brightnessPercent = brightnessPercent;
        this.textScalePercent = textScalePercent;
        this.screenOn = screenOn;
        this.syncWithSpeaker = syncWithSpeaker;
        this.syncControllerPos = controller;
        this.setChanged();
        return true;
    }

    private void sync() {
        if (this.level != null && !this.level.isClientSide) {
            BlockState state = this.getBlockState();
            // Sends the same old and new state, which only pushes the entity data to clients.
            this.level.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_ALL);
        }
    }

    // ── Rendering, saving and client sync ────────────────────────────────────

    @Override
    public AABB getRenderBoundingBox() {
        // The root draws the text across the whole group.
        LedScreenGroupInfo info = this.level != null && this.level.isClientSide ? this.getCachedGroupInfo() : null;
        // Only the root gets the enlarged box; the other modules keep their own block.
        if (info == null || !info.rootPos().equals(this.worldPosition)) {
            return new AABB(this.worldPosition);
        }
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (BlockPos pos : info.modules()) {
            minX = Math.min(minX, pos.getX());
            minY = Math.min(minY, pos.getY());
            minZ = Math.min(minZ, pos.getZ());
            maxX = Math.max(maxX, pos.getX());
            maxY = Math.max(maxY, pos.getY());
            maxZ = Math.max(maxZ, pos.getZ());
        }
        // For example, modules from (0,64,0) to (2,65,0) give a box from (0,64,0) to (3,66,1),
        // grown by 0.1 on each side.
        return new AABB(minX, minY, minZ, maxX + 1.0D, maxY + 1.0D, maxZ + 1.0D).inflate(0.1D);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An unconfigured module saves no settings, so on load it stays unconfigured.
        if (!this.hasStoredSettings) {
            return;
        }
        tag.putBoolean("HasScreenSettings", true);
        tag.putString("Text", this.displayText);
        tag.putInt("ColorRgb", this.colorRgb);
        tag.putInt("Mode", this.mode);
        tag.putInt("SpeedPercent", this.speedPercent);
        tag.putInt("BrightnessPercent", this.brightnessPercent);
        tag.putInt("TextScalePercent", this.textScalePercent);
        tag.putBoolean("ScreenOn", this.screenOn);
        tag.putBoolean("SyncWithSpeaker", this.syncWithSpeaker);
        if (this.syncControllerPos != null) {
            tag.putLong("SyncControllerPos", this.syncControllerPos.asLong());
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.hasStoredSettings = tag.getBoolean("HasScreenSettings");
        if (!this.hasStoredSettings) {
            return;
        }
        // Loaded values go through the same sanitizing and clamping as new ones, and missing keys
        // take the defaults.
        this.displayText = sanitizeText(tag.getString("Text"));
        this.colorRgb = tag.contains("ColorRgb") ? clampColor(tag.getInt("ColorRgb")) : DEFAULT_COLOR;
        this.mode = tag.contains("Mode") ? clampMode(tag.getInt("Mode")) : DEFAULT_MODE;
        this.speedPercent = tag.contains("SpeedPercent") ? clampSpeed(tag.getInt("SpeedPercent")) : DEFAULT_SPEED;
        this.brightnessPercent = tag.contains("BrightnessPercent")
                ? clampBrightness(tag.getInt("BrightnessPercent"))
                : DEFAULT_BRIGHTNESS;
        this.textScalePercent = tag.contains("TextScalePercent")
                ? clampTextScale(tag.getInt("TextScalePercent"))
                : DEFAULT_TEXT_SCALE;
        // A missing ScreenOn key means the screen is on; a stored false turns it off.
        this.screenOn = !tag.contains("ScreenOn") || tag.getBoolean("ScreenOn");
        this.syncWithSpeaker = tag.getBoolean("SyncWithSpeaker");
        this.syncControllerPos = tag.contains("SyncControllerPos") ? BlockPos.of(tag.getLong("SyncControllerPos")) : null;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the full saved tag, so they get HasScreenSettings together with all the
        // values.
        return this.saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
