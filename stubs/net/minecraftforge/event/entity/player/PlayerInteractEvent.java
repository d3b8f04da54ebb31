// Stand-in for the Minecraft/Forge API (not part of StageBox): player interaction events (right-click on a block).
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.eventbus.api.Event;

public class PlayerInteractEvent extends Event {
    private final Player player;
    private final InteractionHand hand;
    private final BlockPos pos;
    private final Level level;
    private InteractionResult cancellationResult = InteractionResult.PASS;

    /**
     * The face is dropped, so this stub has no getFace, unlike Forge's event, which keeps it.
     */
    protected PlayerInteractEvent(Player player, Level level, InteractionHand hand, BlockPos pos, Direction face) {
        this.player = player;
        this.level = level;
        this.hand = hand;
        this.pos = pos;
    }

    public Player getEntity() {
        return player;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public BlockPos getPos() {
        return pos;
    }

    public Level getLevel() {
        return level;
    }

    public InteractionResult getCancellationResult() {
        return cancellationResult;
    }

    public void setCancellationResult(InteractionResult result) {
        this.cancellationResult = result;
    }

    /** Right click on a block, fired before the block's own use path; cancel to skip that path. */
    public static class RightClickBlock extends PlayerInteractEvent {
        /**
         * This stub keeps only the hit result's direction. Forge's RightClickBlock also keeps the
         * hit result itself, along with separate use-block and use-item results.
         */
        public RightClickBlock(Player player, Level level, InteractionHand hand, BlockPos pos, BlockHitResult hitVec) {
            super(player, level, hand, pos, hitVec == null ? null : hitVec.getDirection());
        }

        @Override
        public boolean isCancelable() {
            return true;
        }
    }
}
