// Stand-in for the Minecraft/Forge API (not part of StageBox): records playing sound instances; the host ticks them and reads their streams.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.valueproviders.ConstantFloat;

public class SoundManager {
    public static final Sound EMPTY_SOUND = new Sound(ResourceLocation.fromNamespaceAndPath("minecraft", "empty"),
            ConstantFloat.of(1.0F), ConstantFloat.of(1.0F), 1, Sound.Type.FILE, false, false, 16);

    private final Map<ResourceLocation, WeighedSoundEvents> registry = new HashMap<>();
    private final List<SoundInstance> active = new ArrayList<>();
    private final Map<SoundInstance, CompletableFuture<AudioStream>> streams = new HashMap<>();
    private final SoundBufferLibrary soundBuffers = new SoundBufferLibrary();

    public WeighedSoundEvents getSoundEvent(ResourceLocation location) {
        return registry.get(location);
    }

    public void play(SoundInstance sound) {
        WeighedSoundEvents events = sound.resolve(this);
        if (events == null || sound.getSound() == null || sound.getSound() == EMPTY_SOUND) {
            return;
        }
        if (sound.getVolume() <= 0.0F && !sound.canStartSilent()) {
            return;
        }
        if (!active.contains(sound)) {
            active.add(sound);
        }
    }

    public void stop(SoundInstance sound) {
        active.remove(sound);
        closeStream(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return active.contains(sound);
    }

    /** Host hook: ticks playing tickable instances and drops the stopped ones (call once per client tick). */
    public void tick(boolean paused) {
        if (paused) {
            return;
        }
        for (SoundInstance sound : List.copyOf(active)) {
            if (sound instanceof TickableSoundInstance tickable) {
                if (!tickable.isStopped()) {
                    tickable.tick();
                }
                if (tickable.isStopped()) {
                    stop(sound);
                    continue;
                }
            }
            readStream(sound);
        }
    }

    // Like the engine's streaming source: opens a streamed sound once, then pulls one buffer per tick.
    private void readStream(SoundInstance sound) {
        if (sound.getSound() == null || !sound.getSound().shouldStream()) {
            return;
        }
        CompletableFuture<AudioStream> stream = streams.computeIfAbsent(sound, this::openStream);
        try {
            stream.join().read(4096);
        } catch (IOException | RuntimeException e) {
            stop(sound);
        }
    }

    private void closeStream(SoundInstance sound) {
        CompletableFuture<AudioStream> stream = streams.remove(sound);
        if (stream != null) {
            stream.thenAccept(audio -> {
                try {
                    audio.close();
                } catch (IOException ignored) {
                }
            });
        }
    }

    /** Host hook: the playing instances, oldest first. */
    public List<SoundInstance> getActiveInstances() {
        return List.copyOf(active);
    }

    /** Host hook: opens the stream of a playing instance the way the engine would (Forge getStream). */
    public CompletableFuture<AudioStream> openStream(SoundInstance sound) {
        return sound.getStream(soundBuffers, sound.getSound(), sound.isLooping());
    }
}
