// Stand-in for the Minecraft/Forge API (not part of StageBox): provider table and live particle list, ticked by the host.
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceLocation;

/**
 * Maps each particle type to the provider built from its registration, spawns particles through
 * that provider into one list, and on tick advances each and drops the dead ones.
 */
public class ParticleEngine {
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private ClientLevel level;

    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        providers.put(type, registration.create(new SimpleSpriteSet()));
    }

    /** Host hook: installs every registration collected by RegisterParticleProvidersEvent. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void registerAll(Map<ParticleType<?>, SpriteParticleRegistration<?>> registrations) {
        for (Map.Entry<ParticleType<?>, SpriteParticleRegistration<?>> entry : registrations.entrySet()) {
            register((ParticleType) entry.getKey(), (SpriteParticleRegistration) entry.getValue());
        }
    }

    public void add(Particle particle) {
        particles.add(particle);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public Particle createParticle(ParticleOptions options, double x, double y, double z,
                                   double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider provider = providers.get(options.getType());
        ClientLevel target = level != null ? level : Minecraft.getInstance().level;
        if (provider == null || target == null) {
            return null;
        }
        Particle particle = provider.createParticle(options, target, x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null) {
            add(particle);
        }
        return particle;
    }

    public void tick() {
        for (Iterator<Particle> it = particles.iterator(); it.hasNext(); ) {
            Particle particle = it.next();
            particle.tick();
            if (!particle.isAlive()) {
                it.remove();
            }
        }
    }

    /** Host hook: whether a provider is registered for the type. */
    public boolean hasProvider(ParticleType<?> type) {
        return providers.containsKey(type);
    }

    /** Host hook: the live particles. */
    public List<Particle> standinParticles() {
        return particles;
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    static final class SimpleSpriteSet implements SpriteSet {
        private final TextureAtlasSprite sprite = new TextureAtlasSprite(TextureAtlas.LOCATION_PARTICLES,
                ResourceLocation.fromNamespaceAndPath("minecraft", "missingno"));

        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            // Each sprite set returns this same missing-texture sprite for any age, unlike
            // Minecraft, whose sets pick loaded atlas sprites.
            return sprite;
        }
    }
}
