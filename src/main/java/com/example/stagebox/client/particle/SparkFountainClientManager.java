/*
 * Spawns client-side spark particles for one spark fountain per call, with each call covering one
 * tick. A per-fountain emitter keeps an age for burst timing and a fractional carry so that
 * non-integer rates average out over ticks. Bursting modes fire only in the first quarter of each
 * period. The upward launch speed is derived from the target height, and colour, size, lifetime
 * and sparkle come from the settings. clear drops the emitters belonging to a given level.
 */
package com.example.stagebox.client.particle;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.entity.SparkFountainBlockEntity;
import com.example.stagebox.spark.SparkFountainColor;
import com.example.stagebox.spark.SparkFountainMode;
import com.example.stagebox.spark.SparkFountainSettings;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

public final class SparkFountainClientManager {
    // Sparks per tick at 100 % density.
    private static final float BASE_RATE = 3.0F;
    // Burst period at 100 % frequency.
    private static final int BASE_PERIOD_TICKS = 40;
    // Particle gravity per tick (gravity 1.0) and a margin for air friction.
    private static final double GRAVITY = 0.04;
    private static final double FRICTION_MARGIN = 1.1;
    // Keyed by block entity so removed fountains drop out with it.
    private static final Map<SparkFountainBlockEntity, Emitter> EMITTERS = new WeakHashMap<>();

    private SparkFountainClientManager() {
    }

    public static void processFountain(SparkFountainBlockEntity fountain) {
        Level level = fountain.getLevel();
        SparkFountainSettings settings = fountain.getSettings();
        // Removing the emitter when inactive makes a restarted fountain begin at the start of a
        // period with zero carry.
        if (level == null || !level.isClientSide || !settings.active()) {
            EMITTERS.remove(fountain);
            return;
        }

        Emitter emitter = EMITTERS.computeIfAbsent(fountain, ignored -> new Emitter());
        // Post-increment, so the first call sees tick 0.
        int tick = emitter.age++;
        float rate = BASE_RATE * settings.densityPercent() / 100.0F;
        if (SparkFountainMode.byId(settings.mode()).usesFrequency()) {
            // Fire for the first quarter of each period, at four times the rate.
            int period = Math.max(8, Math.round(BASE_PERIOD_TICKS * 100.0F / settings.frequencyPercent()));
            // At 100 % frequency the period is 40 and the burst 10, so 100 % density fires 3 × 4 =
            // 12 sparks per tick during the burst. The minimum period of 8 keeps the burst at
            // least 2 ticks long.
            int burst = period / 4;
            if (tick % period >= burst) {
                return;
            }
            rate *= (float) period / burst;
        }
        emitter.carry += rate;
        // The whole part is spawned and the fraction carried over. A rate of 0.25 therefore spawns
        // one spark every fourth tick.
        int count = (int) emitter.carry;
        emitter.carry -= count;
        if (count == 0) {
            return;
        }

        BlockPos pos = fountain.getBlockPos();
        RandomSource random = level.getRandom();
        // Launch speed that reaches heightBlocks under gravity: v = sqrt(2 g h).
        double lift = Math.sqrt(2.0 * GRAVITY * settings.heightBlocks()) * FRICTION_MARGIN;
        double width = 0.025 * settings.widthPercent() / 100.0;
        // 100 % intensity gives a scale of 1.5, and 0 % gives 0.5.
        float scale = 0.5F + settings.intensityPercent() / 100.0F;
        float sparkle = settings.sparklePercent() / 100.0F;
        SparkFountainColor color = SparkFountainColor.byId(settings.color());
        double x = pos.getX() + 0.5;
        double y = pos.getY() + 0.55;
        double z = pos.getZ() + 0.5;
        Minecraft minecraft = Minecraft.getInstance();
        for (int i = 0; i < count; i++) {
            // Sideways speed is Gaussian, scaled by width; vertical speed is 90 % to 100 % of
            // lift.
            Particle particle = minecraft.particleEngine.createParticle(
                    StageBox.SPARK_PARTICLE.get(),
                    x, y, z,
                    random.nextGaussian() * width,
                    lift * (0.9 + random.nextDouble() * 0.1),
                    random.nextGaussian() * width);
            if (particle == null) {
                continue;
            }
            // Rainbow picks a random hue for each spark at saturation 0.85 and full value.
            int rgb = color == SparkFountainColor.RAINBOW
                    ? Mth.hsvToRgb(random.nextFloat(), 0.85F, 1.0F)
                    : color.rgb();
            // Splits the packed 0xRRGGBB value into red, green and blue channels scaled to 0..1.
            particle.setColor(((rgb >> 16) & 0xFF) / 255.0F, ((rgb >> 8) & 0xFF) / 255.0F, (rgb & 0xFF) / 255.0F);
            particle.setLifetime(Math.round(settings.durationTicks() * (0.8F + random.nextFloat() * 0.4F)));
            particle.scale(scale);
            // Sparkle is set only when the engine returned the mod's own spark particle type.
            if (particle instanceof StageBoxSparkParticle spark) {
                spark.setSparkle(sparkle);
            }
        }
    }

    public static void clear(Level level) {
        // Emitters are also dropped when their fountain is garbage-collected, because the map's
        // keys are weak.
        EMITTERS.keySet().removeIf(fountain -> fountain.getLevel() == level);
    }

    private static final class Emitter {
        private int age;
        private float carry;
    }
}
