// Stand-in for the Minecraft/Forge API (not part of StageBox): the client's mirror level (isClientSide = true); particles go to the particle engine.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final DimensionSpecialEffects effects = new DimensionSpecialEffects(192.0F);

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    public DimensionSpecialEffects effects() {
        return effects;
    }

    @Override
    public List<? extends Player> players() {
        return super.players();
    }
}
