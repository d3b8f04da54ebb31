// Stand-in for the Minecraft/Forge API (not part of StageBox): a player with an inventory, an open menu and a game mode.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    protected GameType gameMode = GameType.SURVIVAL;
    // Stand-in record of every message shown to this player (displayClientMessage / sendSystemMessage).
    public final List<Component> displayedMessages = new ArrayList<>();

    protected Player(Level level, String name, UUID uuid) {
        super(EntityType.PLAYER, level);
        this.name = name;
        this.uuid = uuid;
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        this.containerMenu = inventoryMenu;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            inventory.items.set(inventory.selected, stack);
        } else {
            inventory.offhand.set(0, stack);
        }
    }

    @Override
    public float getEyeHeight() {
        return 1.62F;
    }

    public Component getName() {
        return Component.literal(name);
    }

    public boolean isSpectator() {
        return gameMode == GameType.SPECTATOR;
    }

    public boolean isCreative() {
        return gameMode == GameType.CREATIVE;
    }

    public boolean hasInfiniteMaterials() {
        return isCreative();
    }

    public boolean mayBuild() {
        return gameMode == GameType.SURVIVAL || gameMode == GameType.CREATIVE;
    }

    public boolean isSecondaryUseActive() {
        return isShiftKeyDown();
    }

    /**
     * Fixed reach in this stub; Minecraft reads it from the player's block interaction range
     * attribute, whose default is 4.5 and which creative mode raises by 0.5.
     */
    public double blockInteractionRange() {
        return isCreative() ? 5.0D : 4.5D;
    }

    // True when the block's box is within reach of the eyes (reach + extra).
    public boolean canInteractWithBlock(BlockPos pos, double extraRange) {
        double reach = blockInteractionRange() + extraRange;
        Vec3 eye = getEyePosition();
        double dx = Math.max(Math.max(pos.getX() - eye.x, eye.x - (pos.getX() + 1)), 0.0D);
        double dy = Math.max(Math.max(pos.getY() - eye.y, eye.y - (pos.getY() + 1)), 0.0D);
        double dz = Math.max(Math.max(pos.getZ() - eye.z, eye.z - (pos.getZ() + 1)), 0.0D);
        return dx * dx + dy * dy + dz * dz < reach * reach;
    }

    /**
     * The actionBar flag is ignored and the message is only recorded here; Minecraft shows it in
     * the player's chat or action bar.
     */
    public void displayClientMessage(Component message, boolean actionBar) {
        displayedMessages.add(message);
    }

    public void closeContainer() {
        containerMenu = inventoryMenu;
    }
}
