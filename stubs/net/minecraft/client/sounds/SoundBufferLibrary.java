// Stand-in for the Minecraft/Forge API (not part of StageBox): sound file loader; the stand-in has no sound files.
package net.minecraft.client.sounds;

import java.io.FileNotFoundException;
import java.util.concurrent.CompletableFuture;

import net.minecraft.resources.ResourceLocation;

public class SoundBufferLibrary {
    public CompletableFuture<AudioStream> getStream(ResourceLocation location, boolean looping) {
        return CompletableFuture.failedFuture(new FileNotFoundException(location.toString()));
    }
}
