/*
 * Slotless menu for a multi-block LED screen that records two positions: the group's root,
 * returned by getBlockPos, and the module the player actually used. The buffer constructor reads
 * them in that order. stillValid requires the root to still be an LED screen block and measures
 * the 8-block reach from the used module, so on a large screen reach is judged from the part the
 * player clicked.
 */
package com.example.stagebox.menu;

import com.example.stagebox.StageBox;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

// No slots or data slots: the screen reads the client block entity at the group's root.
public class StageLedScreenMenu extends AbstractContainerMenu {
    private static final double MAX_DISTANCE_SQR = 8.0D * 8.0D;

    private final BlockPos rootPos;
    private final BlockPos openedPos;

    // Client side: StageLedScreenBlock writes the root position, then the module that was used.
    public StageLedScreenMenu(int containerId, Inventory inventory, FriendlyByteBuf buf) {
        this(containerId, inventory, buf.readBlockPos(), buf.readBlockPos());
    }

    public StageLedScreenMenu(int containerId, Inventory inventory, BlockPos rootPos, BlockPos openedPos) {
        super(StageBox.STAGE_LED_SCREEN_MENU.get(), containerId);
        // immutable() copies a mutable position, so a caller reusing its BlockPos cannot move the
        // menu's stored positions.
        this.rootPos = rootPos.immutable();
        this.openedPos = openedPos.immutable();
    }

    public BlockPos getBlockPos() {
        return this.rootPos;
    }

    @Override
    public boolean stillValid(Player player) {
        return player.level().getBlockState(this.rootPos).is(StageBox.STAGE_LED_SCREEN.get())
                && player.distanceToSqr(Vec3.atCenterOf(this.openedPos)) <= MAX_DISTANCE_SQR;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
