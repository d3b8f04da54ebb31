/*
 * Spawns client-side smoke particles for one smoke machine per call. Each call adds a tick's worth
 * of smoke. A per-machine emitter keeps an age counter for pulse timing and a fractional carry, so
 * rates below one particle per tick still average out. Pulsing modes concentrate the smoke into
 * the first third of each period. Spawn point, velocity and lifetime come from the settings'
 * percentages, and clear drops all emitters belonging to a given level.
 */
package com.example.stagebox.client.particle;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.SmokeMachineBlock;
import com.example.stagebox.block.entity.SmokeMachineBlockEntity;
import com.example.stagebox.smoke.SmokeMachineMode;
import com.example.stagebox.smoke.SmokeMachineSettings;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class SmokeMachineClientManager {
    // Puffs per tick at 100 % density.
    private static final float BASE_RATE = 2.0F;
    // Pulse period at 100 % frequency.
    private static final int BASE_PERIOD_TICKS = 40;
    // Keyed by block entity so removed machines drop out with it.
    private static final Map<SmokeMachineBlockEntity, Emitter> EMITTERS = new WeakHashMap<>();

    private SmokeMachineClientManager() {
    }

    public static void processMachine(SmokeMachineBlockEntity machine) {
        Level level = machine.getLevel();
        SmokeMachineSettings settings = machine.getSettings();
        BlockState state = machine.getBlockState();
        // Dropping the emitter whenever the machine is not emitting means that reactivation
        // restarts the pulse at the start of a period with zero carry.
        if (level == null || !level.isClientSide || !settings.active() || !state.hasProperty(SmokeMachineBlock.FACING)) {
            EMITTERS.remove(machine);
            return;
        }

        Emitter emitter = EMITTERS.computeIfAbsent(machine, ignored -> new Emitter());
        // Post-increment, so the first call sees tick 0.
        int tick = emitter.age++;
        float rate = BASE_RATE * settings.densityPercent() / 100.0F;
        if (SmokeMachineMode.byId(settings.mode()).usesFrequency()) {
            // Smoke for the first third of each period, at three times the rate.
            int period = Math.max(6, Math.round(BASE_PERIOD_TICKS * 100.0F / settings.frequencyPercent()));
            // At 100 % frequency the period is 40 and the burst 13; at 50 % they are 80 and 26.
            // The minimum period of 6 keeps the burst at least 2 ticks long.
            int burst = period / 3;
            if (tick % period >= burst) {
                return;
            }
            // Scaling by period / burst keeps the average output near the base. For example, 40 /
            // 13 ≈ 3.08, so 100 % density gives about 6.15 puffs per tick during the burst.
            rate *= (float) period / burst;
        }
        emitter.carry += rate;
        // The whole part is spawned and the fraction carried over. A rate of 0.5 therefore spawns
        // one puff every other tick.
        int count = (int) emitter.carry;
        emitter.carry -= count;
        if (count == 0) {
            return;
        }

        Direction facing = state.getValue(SmokeMachineBlock.FACING);
        BlockPos pos = machine.getBlockPos();
        RandomSource random = level.getRandom();
        double speed = 0.3 * settings.outputSpeedPercent() / 100.0;
        double spread = 0.05 * settings.spreadPercent() / 100.0;
        double rise = 0.03 * settings.risePercent() / 100.0;
        // Puffs start 0.55 blocks from the centre along the facing, just past the front face, at
        // 0.35 blocks up.
        double x = pos.getX() + 0.5 + facing.getStepX() * 0.55;
        double y = pos.getY() + 0.35;
        double z = pos.getZ() + 0.5 + facing.getStepZ() * 0.55;
        Minecraft minecraft = Minecraft.getInstance();
        for (int i = 0; i < count; i++) {
            // Forward speed varies between 85 % and 115 % of the set speed.
            double forward = speed * (0.85 + random.nextDouble() * 0.3);
            Particle particle = minecraft.particleEngine.createParticle(
                    StageBox.STAGEBOX_SMOKE_PARTICLE.get(),
                    x, y, z,
                    facing.getStepX() * forward + random.nextGaussian() * spread,
                    rise + random.nextGaussian() * spread * 0.5,
                    facing.getStepZ() * forward + random.nextGaussian() * spread);
            if (particle != null) {
                // Lifetime varies between 80 % and 120 % of the set value.
                particle.setLifetime(Math.round(settings.lifetimeTicks() * (0.8F + random.nextFloat() * 0.4F)));
            }
        }
    }

    public static void clear(Level level) {
        // Emitters are also dropped when their machine is garbage-collected, because the map's
        // keys are weak.
        EMITTERS.keySet().removeIf(machine -> machine.getLevel() == level);
    }

    private static final class Emitter {
        private int age;
        private float carry;
    }
}
