// Stand-in for the Minecraft/Forge API (not part of StageBox): looks up resources by id; the default reads assets/<ns>/<path> from the classpath.
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    ResourceManager CLASSPATH = location -> {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        if (ResourceManager.class.getClassLoader().getResource(path) == null) {
            return Optional.empty();
        }
        return Optional.of(new Resource(() -> {
            InputStream stream = ResourceManager.class.getClassLoader().getResourceAsStream(path);
            if (stream == null) {
                throw new java.io.FileNotFoundException(path);
            }
            return stream;
        }));
    };

    Optional<Resource> getResource(ResourceLocation location);
}
