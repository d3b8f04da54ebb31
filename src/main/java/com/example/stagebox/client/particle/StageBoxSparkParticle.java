/*
 * Client spark particle that drifts with friction and full gravity, lives 30 ticks, fades out
 * quadratically and may randomly dim each tick according to its sparkle setting. It is always
 * drawn at full brightness on the translucent sheet. Provider builds each spark with the sprite
 * set passed to its constructor.
 */
package com.example.stagebox.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.particles.SimpleParticleType;

public final class StageBoxSparkParticle extends TextureSheetParticle {
    private final SpriteSet sprites;
    private float sparkle;

    private StageBoxSparkParticle(ClientLevel level, double x, double y, double z,
                                  double xd, double yd, double zd, SpriteSet sprites) {
        super(level, x, y, z);
        this.sprites = sprites;
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        this.friction = 0.98F;
        this.gravity = 1.0F;
        this.lifetime = 30;
        this.quadSize = 0.06F;
        // Sets the sprite for age 0 so the first frame has a texture before any tick.
        this.setSpriteFromAge(sprites);
    }

    // 0 is steady, 2 flickers strongly.
    public void setSparkle(float sparkle) {
        this.sparkle = sparkle;
    }

    @Override
    public void tick() {
        super.tick();
        // super.tick removes the particle once its age reaches the lifetime, so nothing is updated
        // after that.
        if (!this.isAlive()) {
            return;
        }
        // Alpha falls as 1 − progress²: at age 15 of 30, progress is 0.5 and alpha 0.75.
        float progress = Math.min(1.0F, (float) this.age / (float) this.lifetime);
        // Chance per tick is sparkle × 0.25, so sparkle 2 dims half the ticks to a quarter of the
        // alpha, and 0 never dims.
        boolean flicker = this.random.nextFloat() < this.sparkle * 0.25F;
        this.alpha = (flicker ? 0.25F : 1.0F) * (1.0F - progress * progress);
        this.setSpriteFromAge(this.sprites);
    }

    // Sparks glow in the dark.
    @Override
    protected int getLightColor(float partialTick) {
        return LightTexture.FULL_BRIGHT;
    }

    @Override
    public ParticleRenderType getRenderType() {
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
            return new StageBoxSparkParticle(level, x, y, z, xd, yd, zd, this.sprites);
        }
    }
}
