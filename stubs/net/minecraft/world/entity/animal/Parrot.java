// Stand-in for the Minecraft/Forge API (not part of StageBox): a parrot that dances while a record plays nearby.
package net.minecraft.world.entity.animal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class Parrot extends LivingEntity {
    @Nullable
    private BlockPos jukebox;
    private boolean partyParrot;

    public Parrot(EntityType<? extends Parrot> type, Level level) {
        super(type, level);
    }

    public void setRecordPlayingNearby(BlockPos pos, boolean playing) {
        this.jukebox = pos;
        this.partyParrot = playing;
    }

    public boolean isPartyParrot() {
        return partyParrot;
    }

    @Nullable
    public BlockPos getRecordPlayingPos() {
        return jukebox;
    }
}
