/*
 * Wraps a speaker wire's baked model and reshapes the arms that point at floodlight neighbours.
 * getModelData, called per block position, records each connected side whose neighbour is a
 * floodlight, along with that floodlight's tier and facing. getQuads then takes the wrapped
 * model's quads and passes every vertex position through the endpoint transform for each recorded
 * end. Bent lists are cached per block state, side, render type and set of ends, so each layout is
 * bent once and then reused.
 */
package com.example.stagebox.client.model;

import com.example.stagebox.block.SpeakerWireBlock;
import com.example.stagebox.block.StageFloodlightBlock;
import com.example.stagebox.speaker.SpeakerWireEndpoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.model.BakedModelWrapper;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.client.model.data.ModelProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// Floodlights have no block model, so a wire arm toward one is bent onto its mount point.
public class SpeakerWireBakedModel extends BakedModelWrapper<BakedModel> {
    /**
     * Present in the model data only when at least one floodlight end exists; otherwise the
     * incoming data passes through unchanged.
     */
    private static final ModelProperty<FloodlightEnds> FLOODLIGHT_ENDS = new ModelProperty<>();
    // Ints per vertex of the block vertex format; the position is the first three (floats).
    private static final int VERTEX_STRIDE = 8;

    /**
     * A concurrent map, since getQuads may be called from several chunk-building threads at once.
     */
    private final Map<QuadKey, List<BakedQuad>> bentQuads = new ConcurrentHashMap<>();

    public SpeakerWireBakedModel(BakedModel originalModel) {
        super(originalModel);
    }

    @Override
    public @NotNull ModelData getModelData(
            @NotNull BlockAndTintGetter level,
            @NotNull BlockPos pos,
            @NotNull BlockState state,
            @NotNull ModelData modelData
    ) {
        List<FloodlightEnd> ends = new ArrayList<>();
        for (Direction direction : Direction.values()) {
            // A side is skipped only when its connection property exists and is false. A state
            // lacking that property still has every neighbour checked.
            if (state.hasProperty(SpeakerWireBlock.PROPERTY_BY_DIRECTION.get(direction))
                    && !state.getValue(SpeakerWireBlock.PROPERTY_BY_DIRECTION.get(direction))) {
                continue;
            }
            BlockState neighbor = level.getBlockState(pos.relative(direction));
            if (neighbor.getBlock() instanceof StageFloodlightBlock floodlight) {
                ends.add(new FloodlightEnd(direction, floodlight.tier(), neighbor.getValue(StageFloodlightBlock.FACING)));
            }
        }
        if (ends.isEmpty()) {
            return modelData;
        }
        // The copied list is immutable, so the record's equality stays stable while it is used as
        // a cache key.
        return ModelData.builder().with(FLOODLIGHT_ENDS, new FloodlightEnds(List.copyOf(ends))).build();
    }

    @Override
    public @NotNull List<BakedQuad> getQuads(
            @Nullable BlockState state,
            @Nullable Direction side,
            @NotNull RandomSource rand,
            @NotNull ModelData data,
            @Nullable RenderType renderType
    ) {
        List<BakedQuad> quads = super.getQuads(state, side, rand, data, renderType);
        FloodlightEnds ends = data.get(FLOODLIGHT_ENDS);
        // With no state (as when no block is given), no floodlight ends, or no quads, the wrapped
        // model's output is returned untouched.
        if (state == null || ends == null || quads.isEmpty()) {
            return quads;
        }
        // The ends are part of the key, so the same wire state next to differently oriented
        // floodlights gets separate cached lists.
        return bentQuads.computeIfAbsent(new QuadKey(state, side, renderType, ends), key -> bend(quads, ends));
    }

    private static List<BakedQuad> bend(List<BakedQuad> quads, FloodlightEnds ends) {
        List<BakedQuad> result = new ArrayList<>(quads.size());
        for (BakedQuad quad : quads) {
            // Working on a clone leaves the wrapped model's vertex arrays unchanged.
            int[] vertices = quad.getVertices().clone();
            // The offset + 2 bound guarantees that all three position ints of a vertex exist
            // before they are read.
            for (int offset = 0; offset + 2 < vertices.length; offset += VERTEX_STRIDE) {
                double x = Float.intBitsToFloat(vertices[offset]);
                double y = Float.intBitsToFloat(vertices[offset + 1]);
                double z = Float.intBitsToFloat(vertices[offset + 2]);
                // Ends are applied in sequence, each taking the previous output, so a wire
                // touching two floodlights gets both bends.
                for (FloodlightEnd end : ends.ends()) {
                    Vec3 moved = SpeakerWireEndpoint.floodlight(end.tier(), end.facing(), end.direction())
                            .transform(end.direction(), x, y, z);
                    x = moved.x;
                    y = moved.y;
                    z = moved.z;
                }
                // Writes the moved position back as raw float bits, the inverse of the
                // intBitsToFloat reads above.
                vertices[offset] = Float.floatToRawIntBits((float) x);
                vertices[offset + 1] = Float.floatToRawIntBits((float) y);
                vertices[offset + 2] = Float.floatToRawIntBits((float) z);
            }
            // Tint, face direction, sprite and shading are copied from the source quad; only the
            // positions differ.
            result.add(new BakedQuad(vertices, quad.getTintIndex(), quad.getDirection(), quad.getSprite(), quad.isShade()));
        }
        return List.copyOf(result);
    }

    private record FloodlightEnd(Direction direction, StageFloodlightBlock.Tier tier, Direction facing) {
    }

    private record FloodlightEnds(List<FloodlightEnd> ends) {
    }

    private record QuadKey(BlockState state, @Nullable Direction side, @Nullable RenderType renderType, FloodlightEnds ends) {
    }
}
