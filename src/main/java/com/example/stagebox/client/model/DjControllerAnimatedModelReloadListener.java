/*
 * Loads a plain-text animated model from resources during a resource reload, parses it into
 * immutable bones (pivot plus tinted cubes) and named clips of keyframes, and publishes it for
 * readers. prepare reads and parses on the reload's background step, and apply then swaps the
 * result into the volatile field that getModel returns. A missing resource or any read or parse
 * failure logs a warning and yields EMPTY. Clip.sample turns a clip's sorted keys into a BonePose
 * for one bone at a given time by linear interpolation per channel.
 */
package com.example.stagebox.client.model;

import com.example.stagebox.StageBox;
import com.example.stagebox.block.entity.DjControllerBlockEntity;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

// The model file's header describes its plain text format.
public final class DjControllerAnimatedModelReloadListener
        extends SimplePreparableReloadListener<DjControllerAnimatedModelReloadListener.AnimatedModel> {
    /**
     * Single shared instance; the private constructor prevents others.
     */
    public static final DjControllerAnimatedModelReloadListener INSTANCE = new DjControllerAnimatedModelReloadListener();
    public static final ResourceLocation MODEL_LOCATION = StageBox.id("models/animated/dj_controller.txt");

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Volatile so any thread calling getModel sees the whole model set by apply; stays EMPTY until
     * the first reload finishes.
     */
    private volatile AnimatedModel model = AnimatedModel.EMPTY;

    private DjControllerAnimatedModelReloadListener() {
    }

    public AnimatedModel getModel() {
        return model;
    }

    @Override
    protected AnimatedModel prepare(ResourceManager resourceManager, ProfilerFiller profiler) {
        Optional<Resource> resource = resourceManager.getResource(MODEL_LOCATION);
        // A missing file returns EMPTY, which apply then installs in place of any model loaded
        // before.
        if (resource.isEmpty()) {
            LOGGER.warn("DJ controller model {} is missing", MODEL_LOCATION);
            return AnimatedModel.EMPTY;
        }
        try (BufferedReader reader = resource.get().openAsReader()) {
            AnimatedModel loaded = parse(reader);
            // Each animation phase's clip is checked, but a missing clip only warns; the model
            // still loads and clip() returns null for that name.
            for (DjControllerBlockEntity.DjControllerAnimationPhase phase : DjControllerBlockEntity.DjControllerAnimationPhase.values()) {
                if (loaded.clip(phase.clipName()) == null) {
                    LOGGER.warn("DJ controller model {} has no clip {}", MODEL_LOCATION, phase.clipName());
                }
            }
            return loaded;
        } catch (IOException | RuntimeException exception) {
            LOGGER.warn("Could not read DJ controller model {}: {}", MODEL_LOCATION, exception.toString());
            return AnimatedModel.EMPTY;
        }
    }

    @Override
    protected void apply(AnimatedModel prepared, ResourceManager resourceManager, ProfilerFiller profiler) {
        // Replaces the whole model in one assignment, so readers never see a half-built one.
        this.model = prepared;
    }

    // ── Parsing ──────────────────────────────────────────────────────────────

    public static AnimatedModel parse(BufferedReader reader) throws IOException {
        // Both maps are keyed by name in file order; a repeated bone or clip name replaces the
        // earlier builder, dropping its cubes or keys.
        Map<String, BoneBuilder> bones = new LinkedHashMap<>();
        Map<String, ClipBuilder> clips = new LinkedHashMap<>();
        String line;
        int lineNumber = 0;
        while ((line = reader.readLine()) != null) {
            // Counted before blank and comment lines are skipped, so error messages name the real
            // file line.
            lineNumber++;
            String trimmed = line.strip();
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }
            // Splits on runs of whitespace; for example "bone arm 0 12 0" gives five parts, with
            // parts[0] as the entry kind.
            String[] parts = trimmed.split("\\s+");
            try {
                switch (parts[0]) {
                    case "bone" -> {
                        expect(parts, 5);
                        bones.put(parts[1], new BoneBuilder(parts[1], parseFloat(parts[2]), parseFloat(parts[3]), parseFloat(parts[4])));
                    }
                    case "cube" -> {
                        expect(parts, 9);
                        // A cube must come after its bone's line, or the lookup fails.
                        BoneBuilder bone = bones.get(parts[1]);
                        if (bone == null) {
                            throw new IllegalArgumentException("unknown bone " + parts[1]);
                        }
                        bone.cubes.add(new Cube(parseFloat(parts[2]), parseFloat(parts[3]), parseFloat(parts[4]), parseFloat(parts[5]), parseFloat(parts[6]), parseFloat(parts[7]),
                                Tint.valueOf(parts[8].toUpperCase(Locale.ROOT))));
                    }
                    case "clip" -> {
                        expect(parts, 3);
                        parseFloat(parts[2]); // the length must be a number; playback does not use it
                        clips.put(parts[1], new ClipBuilder(parts[1]));
                    }
                    case "key" -> {
                        expect(parts, 8);
                        ClipBuilder clip = clips.get(parts[1]);
                        if (clip == null) {
                            throw new IllegalArgumentException("unknown clip " + parts[1]);
                        }
                        // The bone name in parts[2] is not checked against the declared bones;
                        // keys are grouped by bone, then by channel.
                        Channel channel = Channel.valueOf(parts[3].toUpperCase(Locale.ROOT));
                        clip.tracks.computeIfAbsent(parts[2], ignored -> new HashMap<>())
                                .computeIfAbsent(channel, ignored -> new ArrayList<>())
                                .add(new Key(parseFloat(parts[4]), parseFloat(parts[5]), parseFloat(parts[6]), parseFloat(parts[7])));
                    }
                    default -> throw new IllegalArgumentException("unknown entry " + parts[0]);
                }
            } catch (IllegalArgumentException exception) {
                throw new IOException("line " + lineNumber + ": " + exception.getMessage(), exception);
            }
        }

        List<Bone> builtBones = new ArrayList<>();
        for (BoneBuilder bone : bones.values()) {
            // The cube list is copied into an immutable list; bones keep their file order.
            builtBones.add(new Bone(bone.name, bone.pivotX, bone.pivotY, bone.pivotZ, List.copyOf(bone.cubes)));
        }
        Map<String, Clip> builtClips = new LinkedHashMap<>();
        for (ClipBuilder clip : clips.values()) {
            Map<String, Map<Channel, List<Key>>> tracks = new HashMap<>();
            clip.tracks.forEach((bone, channels) -> {
                Map<Channel, List<Key>> sorted = new HashMap<>();
                channels.forEach((channel, keys) -> {
                    List<Key> copy = new ArrayList<>(keys);
                    // Sorting by time lets sampleChannel scan keys in order; the sort is stable,
                    // so keys with equal times keep their file order.
                    copy.sort(Comparator.comparingDouble(Key::time));
                    sorted.put(channel, List.copyOf(copy));
                });
                tracks.put(bone, Map.copyOf(sorted));
            });
            builtClips.put(clip.name, new Clip(Map.copyOf(tracks)));
        }
        // Map.copyOf does not keep the insertion order of clips; lookup by name is unaffected.
        return new AnimatedModel(List.copyOf(builtBones), Map.copyOf(builtClips));
    }

    private static void expect(String[] parts, int count) {
        if (parts.length != count) {
            // The count excludes the keyword: expect(parts, 5) reports "bone needs 4 values".
            throw new IllegalArgumentException(parts[0] + " needs " + (count - 1) + " values");
        }
    }

    private static float parseFloat(String value) {
        return Float.parseFloat(value);
    }

    private static final class BoneBuilder {
        private final String name;
        private final float pivotX;
        private final float pivotY;
        private final float pivotZ;
        private final List<Cube> cubes = new ArrayList<>();

        private BoneBuilder(String name, float pivotX, float pivotY, float pivotZ) {
            this.name = name;
            this.pivotX = pivotX;
            this.pivotY = pivotY;
            this.pivotZ = pivotZ;
        }
    }

    private static final class ClipBuilder {
        private final String name;
        private final Map<String, Map<Channel, List<Key>>> tracks = new LinkedHashMap<>();

        private ClipBuilder(String name) {
            this.name = name;
        }
    }

    // ── Model data ───────────────────────────────────────────────────────────

    public enum Tint {
        BODY,
        DARK,
        ACCENT,
        LIGHT
    }

    public enum Channel {
        ROTATION,
        POSITION,
        SCALE
    }

    public record Cube(float x1, float y1, float z1, float x2, float y2, float z2, Tint tint) {
    }

    public record Bone(String name, float pivotX, float pivotY, float pivotZ, List<Cube> cubes) {
    }

    public record Key(float time, float x, float y, float z) {
    }

    // Offset from the rest pose: rotation in degrees, position in pixels, scale as a factor.
    public record BonePose(float rotX, float rotY, float rotZ, float posX, float posY, float posZ,
                           float scaleX, float scaleY, float scaleZ) {
        /**
         * Identity offset: no rotation or movement and unit scale.
         */
        public static final BonePose REST = new BonePose(0, 0, 0, 0, 0, 0, 1, 1, 1);
    }

    public record Clip(Map<String, Map<Channel, List<Key>>> tracks) {
        public BonePose sample(String bone, float timeSeconds) {
            // A bone with no track in this clip stays at rest; within a track, each missing
            // channel falls back to its own rest value.
            Map<Channel, List<Key>> channels = tracks.get(bone);
            if (channels == null) {
                return BonePose.REST;
            }
            float[] rotation = sampleChannel(channels.get(Channel.ROTATION), timeSeconds, 0.0F);
            float[] position = sampleChannel(channels.get(Channel.POSITION), timeSeconds, 0.0F);
            float[] scale = sampleChannel(channels.get(Channel.SCALE), timeSeconds, 1.0F);
            return new BonePose(rotation[0], rotation[1], rotation[2], position[0], position[1], position[2],
                    scale[0], scale[1], scale[2]);
        }

        /**
         * Holds the first key's value before it and the last key's value after it, and
         * interpolates linearly between the two keys around the time. Example: keys at 0 s (0,0,0)
         * and 2 s (90,0,0) sampled at 0.5 s give span 2, t 0.25, x 22.5.
         */
        private static float[] sampleChannel(@Nullable List<Key> keys, float time, float rest) {
            if (keys == null || keys.isEmpty()) {
                return new float[]{rest, rest, rest};
            }
            Key first = keys.get(0);
            if (time <= first.time()) {
                return new float[]{first.x(), first.y(), first.z()};
            }
            for (int i = 1; i < keys.size(); i++) {
                Key next = keys.get(i);
                if (time <= next.time()) {
                    Key previous = keys.get(i - 1);
                    float span = next.time() - previous.time();
                    // Two keys at the same time give a zero span; t is then 1, taking the later
                    // key instead of dividing by zero.
                    float t = span <= 0.0F ? 1.0F : (time - previous.time()) / span;
                    return new float[]{
                            previous.x() + (next.x() - previous.x()) * t,
                            previous.y() + (next.y() - previous.y()) * t,
                            previous.z() + (next.z() - previous.z()) * t
                    };
                }
            }
            Key last = keys.get(keys.size() - 1);
            return new float[]{last.x(), last.y(), last.z()};
        }
    }

    public record AnimatedModel(List<Bone> bones, Map<String, Clip> clips) {
        public static final AnimatedModel EMPTY = new AnimatedModel(List.of(), Map.of());

        public boolean isEmpty() {
            // Only bones decide emptiness, so a model with clips but no bones still counts as
            // empty.
            return bones.isEmpty();
        }

        @Nullable
        public Clip clip(String name) {
            return clips.get(name);
        }
    }
}
