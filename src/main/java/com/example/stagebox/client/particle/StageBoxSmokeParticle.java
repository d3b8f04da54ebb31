/*
 * Draws a grey smoke puff that drifts along its spawn velocity, slowed by friction and unaffected
 * by gravity, for 120 ticks. Each tick it grows from 0.25 to 1.1 in size, fades in over the first
 * 5 ticks, then fades out linearly until it expires. The Provider builds each particle with the
 * shared sprite set, and the frame follows the particle's age.
 */
package com.example.stagebox.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

public final class StageBoxSmokeParticle extends TextureSheetParticle {
    private static final float START_SIZE = 0.25F;
    private static final float END_SIZE = 1.1F;
    private static final float MAX_ALPHA = 0.55F;

    private final SpriteSet sprites;

    private StageBoxSmokeParticle(ClientLevel level, double x, double y, double z,
                                  double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        // The base particle tick multiplies each velocity component by this every tick, so motion
        // decays by 4% per tick.
        this.friction = 0.96F;
        this.gravity = 0.0F;
        this.lifetime = 120;
        this.quadSize = START_SIZE;
        // One random grey between 0.82 and 0.94 is used for all three channels, so puffs vary in
        // brightness but never in hue.
        float grey = 0.82F + this.random.nextFloat() * 0.12F;
        this.rCol = grey;
        this.gCol = grey;
        this.bCol = grey;
        // Starting fully transparent keeps the first frame invisible until tick() raises alpha.
        this.alpha = 0.0F;
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        // super.tick() ages the particle and may remove it; the early return skips updating a
        // particle that has already expired.
        super.tick();
        if (!this.isAlive()) {
            return;
        }
        // Progress runs from 0 to 1 over the lifetime: at age 60 it is 0.5, so the size is 0.25 +
        // 0.85 * 0.5 = 0.675 and alpha is 0.55 * 1 * 0.5 = 0.275.
        float progress = Math.min(1.0F, (float) this.age / (float) this.lifetime);
        this.quadSize = START_SIZE + (END_SIZE - START_SIZE) * progress;
        // Quick fade-in, then a linear fade-out towards the end of the lifetime.
        this.alpha = MAX_ALPHA * Math.min(1.0F, this.age / 5.0F) * (1.0F - progress);
        this.setSpriteFromAge(this.sprites);
    }

    @Override
    public ParticleRenderType getRenderType() {
        // The translucent sheet is needed because alpha changes every tick.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            return new StageBoxSmokeParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }
}
