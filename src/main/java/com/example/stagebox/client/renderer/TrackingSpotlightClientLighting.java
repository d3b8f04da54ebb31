/*
 * Computes, on the client, the light beams that tracking spotlights cast, and how they light
 * entities. Once per frame, prepareFrame gathers the loaded spotlights and rebuilds a BeamData for
 * each one. A BeamData holds the beam's direction, its lens start point, a length found by ray
 * marching, the surface it hits and its cone radii. A generation counter marks which entries are
 * current, and stale ones are pruned. Renderers read beams through getRenderData, while entity
 * hooks test the active beams against an entity's interpolated box and a block sight line to raise
 * its block light and pick a tint. All state is static and tied to one cached level.
 */
package com.example.stagebox.client.renderer;

import com.example.stagebox.block.TrackingSpotlightBlock;
import com.example.stagebox.block.entity.TrackingSpotlightBlockEntity;
import com.example.stagebox.spotlight.TrackingSpotlightSettings;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.jetbrains.annotations.Nullable;

public final class TrackingSpotlightClientLighting {
    /**
     * The pivot is the block centre, and the beam starts LENS_OFFSET along its direction from it.
     * START_RADIUS is the cone radius at that start point.
     */
    static final double PIVOT_X = 0.5;
    static final double PIVOT_Y = 0.5;
    static final double PIVOT_Z = 0.5;
    static final double LENS_OFFSET = 0.385;
    static final double START_RADIUS = 0.075;
    /**
     * traceBeam samples the ray at every half block of distance.
     */
    private static final double RAY_STEP = 0.5D;
    /**
     * Caps the growth term, so outerEndRadius never exceeds 10.16.
     */
    private static final double MAX_BEAM_END_RADIUS = 10.0D;
    /**
     * Keyed by BlockPos.asLong of the spotlight. Entries are reused from frame to frame and
     * dropped once their generation falls behind.
     */
    private static final Long2ObjectOpenHashMap<BeamData> BEAMS_BY_POSITION = new Long2ObjectOpenHashMap<>();
    /**
     * Beams whose update succeeded in the current frame; the entity lighting hooks only look at
     * these.
     */
    private static final List<BeamData> ACTIVE_BEAMS = new ArrayList<>();
    /**
     * Reused buffer for collectLoadedSpotlights. It is emptied before and after use so it never
     * holds block entities between frames.
     */
    private static final List<TrackingSpotlightBlockEntity> SPOTLIGHT_SCRATCH = new ArrayList<>();

    /**
     * The level all cached beams belong to. A beam's position key only means something inside this
     * level.
     */
    @Nullable
    private static Level cachedLevel;
    /**
     * Bumped once per prepared frame. A BeamData whose generation equals this value was computed
     * for the current frame.
     */
    private static long frameGeneration;

    private TrackingSpotlightClientLighting() {
    }

    /**
     * The event fires at several render stages, so the work is done only at AFTER_SKY, once per
     * frame.
     */
    public static void prepareFrame(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) {
            return;
        }
        Level level = Minecraft.getInstance().level;
        if (level == null) {
            clearInternal();
            return;
        }
        // Switching worlds discards every beam, because position keys from the old level would
        // collide with the new one.
        if (cachedLevel != level) {
            clearInternal();
            cachedLevel = level;
        }
        // Bumping first means every updateBeam below stamps the new value. Any entry not stamped
        // afterwards belongs to a spotlight that was not collected.
        frameGeneration++;
        ACTIVE_BEAMS.clear();
        SPOTLIGHT_SCRATCH.clear();
        TrackingSpotlightBlockEntity.collectLoadedSpotlights(level, SPOTLIGHT_SCRATCH);
        for (TrackingSpotlightBlockEntity spotlight : SPOTLIGHT_SCRATCH) {
            updateBeam(level, spotlight, event.getPartialTick());
        }
        SPOTLIGHT_SCRATCH.clear();

        // Failed updates are still stamped, so inactive spotlights keep their entry; only
        // spotlights missing from the scan are removed.
        ObjectIterator<BeamData> iterator = BEAMS_BY_POSITION.values().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().generation != frameGeneration) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns the beam computed this frame, or computes it on the spot when the entry is missing
     * or stale. Returns null for inactive beams and for beams shorter than 0.02.
     */
    @Nullable
    static BeamData getRenderData(TrackingSpotlightBlockEntity spotlight, float partialTick) {
        Level level = spotlight.getLevel();
        if (level == null) {
            return null;
        }
        if (cachedLevel != level) {
            clearInternal();
            cachedLevel = level;
            // clearInternal left the counter at 0, so entries built from here on carry generation
            // 1 until the next prepareFrame.
            frameGeneration++;
        }
        BeamData data = BEAMS_BY_POSITION.get(spotlight.getBlockPos().asLong());
        if (data == null || data.generation != frameGeneration) {
            data = updateBeam(level, spotlight, partialTick);
        }
        // A failed update leaves length at most 0.02, so an entry that is stamped current but
        // inactive is filtered out here.
        return data != null && data.length > 0.02D ? data : null;
    }

    /**
     * Raises only the block-light half of the packed value and keeps sky light as it was. For
     * example, a beam strength of 0.6 gives round(9.0) = 9, so original block light 4 becomes 9.
     * Strengths above 1 can occur at brightness over 100 percent, so the level is clamped to 15.
     */
    public static int adjustPackedLight(Entity entity, float partialTick, int originalPackedLight) {
        if (entity.level() != cachedLevel || ACTIVE_BEAMS.isEmpty()) {
            return originalPackedLight;
        }

        // Interpolates between the previous and current tick so the lit position matches where the
        // entity is drawn.
        double entityX = Mth.lerp(partialTick, entity.xo, entity.getX());
        double entityFeetY = Mth.lerp(partialTick, entity.yo, entity.getY());
        double entityZ = Mth.lerp(partialTick, entity.zo, entity.getZ());
        // Half the bounding-box width, but at least 0.2, so thin entities still get a usable
        // radius.
        double entityRadius = Math.max(0.2D, entity.getBbWidth() * 0.5D);
        int enhancedBlockLight = LightTexture.block(originalPackedLight);

        for (BeamData beam : ACTIVE_BEAMS) {
            float strength = beam.getEntityStrength(
                    entity.level(),
                    entityX,
                    entityFeetY,
                    entityZ,
                    entity.getBbHeight(),
                    entityRadius
            );
            enhancedBlockLight = Math.max(enhancedBlockLight, Mth.clamp(Math.round(15.0F * strength), 0, 15));
            // No beam can push the value past 15, so the remaining beams are skipped.
            if (enhancedBlockLight >= 15) {
                break;
            }
        }

        // Returns the original int unchanged when no beam raised block light.
        if (enhancedBlockLight == LightTexture.block(originalPackedLight)) {
            return originalPackedLight;
        }
        return LightTexture.pack(enhancedBlockLight, LightTexture.sky(originalPackedLight));
    }

    /**
     * Returns an ARGB overlay coloured like the strongest beam. Alpha is 255 times min(0.55, 0.35
     * × strength), so strength 1 gives 89 and strength 2 hits the cap at 140. Each channel is
     * scaled by 0.45, so a red of 255 becomes 115. When no beam touches the entity, strongest
     * stays 0 and the result is 0.
     */
    public static int getEntityHighlightColor(Entity entity, float partialTick) {
        if (entity.level() != cachedLevel || ACTIVE_BEAMS.isEmpty()) {
            return 0;
        }

        double x = Mth.lerp(partialTick, entity.xo, entity.getX());
        double y = Mth.lerp(partialTick, entity.yo, entity.getY());
        double z = Mth.lerp(partialTick, entity.zo, entity.getZ());
        double radius = Math.max(0.2D, entity.getBbWidth() * 0.5D);
        float strongest = 0.0F;
        int color = 0;
        for (BeamData beam : ACTIVE_BEAMS) {
            float strength = beam.getEntityStrength(entity.level(), x, y, z, entity.getBbHeight(), radius);
            if (strength > strongest) {
                strongest = strength;
                color = beam.colorRgb;
            }
        }

        int alpha = Math.round(255.0F * Math.min(0.55F, 0.35F * strongest));
        float tintStrength = 0.45F;
        int red = Math.round((color >> 16 & 255) * tintStrength);
        int green = Math.round((color >> 8 & 255) * tintStrength);
        int blue = Math.round((color & 255) * tintStrength);
        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    /**
     * Only acts when the given level is the cached one, so unloading some other level leaves the
     * cache in place.
     */
    public static void clear(Level level) {
        if (cachedLevel == level) {
            clearInternal();
        }
    }

    /**
     * Stamps the entry's generation even when the update fails, so it is neither pruned nor
     * recomputed again this frame. Only successful beams join ACTIVE_BEAMS.
     */
    @Nullable
    private static BeamData updateBeam(Level level, TrackingSpotlightBlockEntity spotlight, float partialTick) {
        TrackingSpotlightSettings settings = spotlight.getSettings();
        long positionKey = spotlight.getBlockPos().asLong();
        BeamData data = BEAMS_BY_POSITION.get(positionKey);
        if (data == null) {
            data = new BeamData(positionKey);
            BEAMS_BY_POSITION.put(positionKey, data);
        }
        data.generation = frameGeneration;
        if (!data.update(level, spotlight, partialTick, settings)) {
            return null;
        }
        ACTIVE_BEAMS.add(data);
        return data;
    }

    /**
     * Resetting the counter to 0 is consistent because the map is emptied too, so no entry carries
     * an old stamp.
     */
    private static void clearInternal() {
        cachedLevel = null;
        frameGeneration = 0L;
        BEAMS_BY_POSITION.clear();
        ACTIVE_BEAMS.clear();
        SPOTLIGHT_SCRATCH.clear();
    }

    /**
     * A mutable per-spotlight snapshot that update rewrites each time. The direction is a unit
     * vector: x² + z² = cos²(tilt) and y² = sin²(tilt).
     */
    static final class BeamData {
        final long sourcePosition;
        /**
         * Reused by traceBeam for every sample so the march allocates no positions.
         */
        final BlockPos.MutableBlockPos samplePos = new BlockPos.MutableBlockPos();
        long generation;
        double startX;
        double startY;
        double startZ;
        double directionX;
        double directionY;
        double directionZ;
        double length;
        double outerEndRadius;
        /**
         * The surface point and the face's axis normal are only meaningful while hasSurfaceHit is
         * true.
         */
        boolean hasSurfaceHit;
        double surfaceX;
        double surfaceY;
        double surfaceZ;
        int surfaceNormalX;
        int surfaceNormalY;
        int surfaceNormalZ;
        int brightnessPercent;
        int colorRgb;
        /**
         * The aim coordinates are written only when tracking aim is present; otherwise they keep
         * their old values.
         */
        boolean hasTrackingAim;
        double aimX;
        double aimY;
        double aimZ;
        @Nullable
        UUID targetUuid;

        private BeamData(long sourcePosition) {
            this.sourcePosition = sourcePosition;
        }

        /**
         * Returns false, and leaves the beam out of the active set, when the spotlight is off,
         * brightness is not positive, or the traced length is at most 0.02.
         */
        private boolean update(Level level, TrackingSpotlightBlockEntity spotlight, float partialTick, TrackingSpotlightSettings settings) {
            if (!settings.active() || settings.brightnessPercent() <= 0) {
                this.length = 0.0D;
                this.hasSurfaceHit = false;
                return false;
            }
            BlockState state = spotlight.getBlockState();
            Direction facing = state.hasProperty(TrackingSpotlightBlock.FACING)
                    ? state.getValue(TrackingSpotlightBlock.FACING)
                    : Direction.NORTH;
            // Yaw 0 points toward +Z, with x = -sin(yaw). Facing north (toYRot 180) with no pan or
            // tilt gives direction (0, 0, -1). Because y = -sin(tilt), positive tilt aims
            // downward, and a tilt of 90 points straight down.
            double worldYaw = Math.toRadians(facing.toYRot() + spotlight.getRenderPan(partialTick));
            double tilt = Math.toRadians(spotlight.getRenderTilt(partialTick));
            double horizontal = Math.cos(tilt);
            this.directionX = -Math.sin(worldYaw) * horizontal;
            this.directionY = -Math.sin(tilt);
            this.directionZ = Math.cos(worldYaw) * horizontal;
            this.startX = spotlight.getBlockPos().getX() + PIVOT_X + this.directionX * LENS_OFFSET;
            this.startY = spotlight.getBlockPos().getY() + PIVOT_Y + this.directionY * LENS_OFFSET;
            this.startZ = spotlight.getBlockPos().getZ() + PIVOT_Z + this.directionZ * LENS_OFFSET;
            this.brightnessPercent = settings.brightnessPercent();
            this.colorRgb = settings.colorRgb();
            this.hasTrackingAim = spotlight.hasClientTrackingAim();
            this.targetUuid = this.hasTrackingAim ? spotlight.getResolvedTargetUuid() : null;
            if (this.hasTrackingAim) {
                this.aimX = spotlight.getRenderAimX(partialTick);
                this.aimY = spotlight.getRenderAimY(partialTick);
                this.aimZ = spotlight.getRenderAimZ(partialTick);
            }

            // Clamps the size setting to a scale from 0.1 to 2.0.
            double sizeScale = Mth.clamp(settings.beamSizePercent(), 10, 200) / 100.0D;
            double requestedLength = settings.beamRangeBlocks();
            // For example, range 32 at 100 percent size gives 0.16 + 32 × 0.023 = 0.896. Range 500
            // at 200 percent would give 19, which is capped at 10, making 10.16.
            this.outerEndRadius = 0.16D + Math.min(
                    MAX_BEAM_END_RADIUS,
                    requestedLength * (0.008D + sizeScale * 0.015D)
            );
            traceBeam(level, spotlight.getBlockPos(), requestedLength);
            if (this.length <= 0.02D) {
                return false;
            }
            // Recomputes the end radius from the shortened length, so a blocked beam ends narrower
            // in proportion to how far it reached.
            if (this.length < requestedLength) {
                this.outerEndRadius = 0.16D + Math.min(MAX_BEAM_END_RADIUS, this.length * (0.008D + sizeScale * 0.015D));
            }
            return true;
        }

        /**
         * Marches the ray from the lens in half-block steps. Reaching an unloaded chunk ends the
         * beam at the last good sample, with no surface. The first solid block ends it at a
         * surface. If neither happens, length stays at the requested range and there is no
         * surface.
         */
        private void traceBeam(Level level, BlockPos sourcePos, double requestedLength) {
            this.hasSurfaceHit = false;
            this.length = requestedLength;
            double previousDistance = 0.0D;

            // Sampling starts one step past the lens and never goes beyond the requested length.
            for (double distance = RAY_STEP; distance <= requestedLength; distance += RAY_STEP) {
                double sampleX = this.startX + this.directionX * distance;
                double sampleY = this.startY + this.directionY * distance;
                double sampleZ = this.startZ + this.directionZ * distance;
                this.samplePos.set(Mth.floor(sampleX), Mth.floor(sampleY), Mth.floor(sampleZ));
                if (!level.hasChunkAt(this.samplePos)) {
                    this.length = previousDistance;
                    return;
                }
                // The first samples can still fall inside the spotlight's own block, so that block
                // is skipped.
                if (this.samplePos.equals(sourcePos)) {
                    previousDistance = distance;
                    continue;
                }

                VoxelShape collisionShape = level.getBlockState(this.samplePos).getCollisionShape(level, this.samplePos);
                if (!collisionShape.isEmpty()) {
                    // Clipping the full requested segment against this block's shape gives the
                    // exact entry point. The 0.012 pullback keeps the beam end just in front of
                    // the face.
                    Vec3 rayStart = new Vec3(this.startX, this.startY, this.startZ);
                    Vec3 rayEnd = new Vec3(
                            this.startX + this.directionX * requestedLength,
                            this.startY + this.directionY * requestedLength,
                            this.startZ + this.directionZ * requestedLength
                    );
                    BlockHitResult hit = collisionShape.clip(rayStart, rayEnd, this.samplePos);
                    if (hit != null) {
                        Vec3 hitLocation = hit.getLocation();
                        this.surfaceX = hitLocation.x;
                        this.surfaceY = hitLocation.y;
                        this.surfaceZ = hitLocation.z;
                        Direction normal = hit.getDirection();
                        this.surfaceNormalX = normal.getStepX();
                        this.surfaceNormalY = normal.getStepY();
                        this.surfaceNormalZ = normal.getStepZ();
                        this.length = Math.max(0.0D, hitLocation.distanceTo(rayStart) - 0.012D);
                    } else {
                        // When the ray misses this block's partial shape, the surface is placed
                        // 0.275 before the sample but never before the previous sample, and the
                        // march still stops here.
                        setFallbackSurface(Math.max(previousDistance, distance - 0.275D));
                    }
                    this.hasSurfaceHit = true;
                    return;
                }
                previousDistance = distance;
            }
        }

        /**
         * Uses as the normal the axis direction closest to the reversed beam, which is the face
         * turned toward the light.
         */
        private void setFallbackSurface(double hitDistance) {
            this.length = Math.max(0.0D, hitDistance - 0.012D);
            this.surfaceX = this.startX + this.directionX * hitDistance;
            this.surfaceY = this.startY + this.directionY * hitDistance;
            this.surfaceZ = this.startZ + this.directionZ * hitDistance;
            Direction normal = Direction.getNearest((float) -this.directionX, (float) -this.directionY, (float) -this.directionZ);
            this.surfaceNormalX = normal.getStepX();
            this.surfaceNormalY = normal.getStepY();
            this.surfaceNormalZ = normal.getStepZ();
        }

        /**
         * Tapers linearly from START_RADIUS to outerEndRadius. For example, with length 10, end
         * radius 0.4 and axial distance 5, the radius is 0.075 + 0.5 × 0.325 = 0.2375.
         */
        double radiusAt(double axialDistance) {
            if (this.length <= 1.0E-5D) {
                return START_RADIUS;
            }
            double progress = Mth.clamp(axialDistance / this.length, 0.0D, 1.0D);
            return Mth.lerp(progress, START_RADIUS, this.outerEndRadius);
        }

        /**
         * Returns a fade factor for a camera position: near 0 close to the lens, 0.055 to 0.18
         * inside the cone, rising to 1 within 0.35 outside it, and 1 further away. Beyond the ends
         * of the beam, only the lens fade applies.
         */
        float getCameraFade(double cameraX, double cameraY, double cameraZ) {
            double relativeX = cameraX - this.startX;
            double relativeY = cameraY - this.startY;
            double relativeZ = cameraZ - this.startZ;
            double distanceSqr = relativeX * relativeX + relativeY * relativeY + relativeZ * relativeZ;
            float lensFade = smoothStep(0.18D, 1.35D, Math.sqrt(distanceSqr));
            double axial = relativeX * this.directionX + relativeY * this.directionY + relativeZ * this.directionZ;
            if (axial < -0.35D || axial > this.length + 0.35D) {
                return lensFade;
            }

            double clampedAxial = Mth.clamp(axial, 0.0D, this.length);
            // Perpendicular distance by Pythagoras, which works because the direction is a unit
            // vector. Negative values from rounding are clamped to 0.
            double radialSqr = Math.max(0.0D, distanceSqr - axial * axial);
            double radial = Math.sqrt(radialSqr);
            double radius = radiusAt(clampedAxial);
            float coneFade = 1.0F;
            if (radial <= radius) {
                // For example, being halfway out (ratio 0.5) gives smoothStep of about 0.369, so
                // the fade is 0.055 + 0.369 × 0.125, about 0.101.
                float centerToEdge = radius <= 1.0E-5D ? 0.0F : (float) (radial / radius);
                coneFade = Mth.lerp(smoothStep(0.15D, 1.0D, centerToEdge), 0.055F, 0.18F);
            } else if (radial < radius + 0.35D) {
                coneFade = Mth.lerp(smoothStep(0.0D, 0.35D, radial - radius), 0.18F, 1.0F);
            }
            return Math.min(lensFade, coneFade);
        }

        /**
         * Treats the entity as a vertical segment from feet to head with a radius. It returns 0
         * when the whole segment lies before the lens or beyond the beam end. Otherwise it takes
         * the largest overlap at three axial points and requires a clear block path from the lens
         * to the body centre. The result is scaled by brightness / 100, clamped to 0..2.
         */
        private float getEntityStrength(Level level,
                                        double entityX,
                                        double entityFeetY,
                                        double entityZ,
                                        double entityHeight,
                                        double entityRadius) {
            double entityHeadY = entityFeetY + entityHeight;
            double feetAxial = (entityX - this.startX) * this.directionX
                    + (entityFeetY - this.startY) * this.directionY
                    + (entityZ - this.startZ) * this.directionZ;
            // The head is the feet point moved up by the height, so its axial distance only gains
            // height × directionY.
            double headAxial = feetAxial + entityHeight * this.directionY;
            if (Math.max(feetAxial, headAxial) <= 0.0D || Math.min(feetAxial, headAxial) >= this.length) {
                return 0.0F;
            }

            double horizontalDirectionSqr = this.directionX * this.directionX
                    + this.directionZ * this.directionZ;
            // Finds the axial distance where the beam passes closest to the entity's vertical axis
            // in the XZ plane. For a beam pointing nearly straight up or down, which has almost no
            // horizontal part, it uses the feet-head midpoint instead.
            double closestHorizontalAxial = horizontalDirectionSqr > 1.0E-6D
                    ? ((entityX - this.startX) * this.directionX
                    + (entityZ - this.startZ) * this.directionZ) / horizontalDirectionSqr
                    : (feetAxial + headAxial) * 0.5D;

            float overlap = Math.max(
                    entityOverlapAt(closestHorizontalAxial, entityX, entityFeetY, entityHeadY, entityZ, entityRadius),
                    Math.max(
                            entityOverlapAt(feetAxial, entityX, entityFeetY, entityHeadY, entityZ, entityRadius),
                            entityOverlapAt(headAxial, entityX, entityFeetY, entityHeadY, entityZ, entityRadius)
                    )
            );
            if (overlap <= 0.0F) {
                return 0.0F;
            }

            double centerY = entityFeetY + entityHeight * 0.5D;
            if (!hasEntitySightLine(level, entityX, centerY, entityZ)) {
                return 0.0F;
            }
            return overlap * Mth.clamp(this.brightnessPercent / 100.0F, 0.0F, 2.0F);
        }

        /**
         * traverseBlocks stops at the first non-null result. An unloaded chunk, or any block other
         * than the spotlight whose collision shape the segment crosses, gives false. Otherwise the
         * fallback result is true.
         */
        private boolean hasEntitySightLine(Level level, double x, double y, double z) {
            Vec3 from = new Vec3(this.startX, this.startY, this.startZ);
            Vec3 to = new Vec3(x, y, z);
            return BlockGetter.traverseBlocks(from, to, level, (rayLevel, pos) -> {
                if (!rayLevel.hasChunkAt(pos)) {
                    return Boolean.FALSE;
                }
                if (pos.asLong() != this.sourcePosition) {
                    VoxelShape shape = rayLevel.getBlockState(pos).getCollisionShape(rayLevel, pos);
                    if (!shape.isEmpty() && shape.clip(from, to, pos) != null) {
                        return Boolean.FALSE;
                    }
                }
                return null;
            }, rayLevel -> Boolean.TRUE);
        }

        /**
         * Measures the distance from the beam point at this axial position to the entity's
         * vertical segment. Full overlap lasts up to radius − entityRadius and fades to 0 at
         * radius + entityRadius. For example, radius 0.5 and entityRadius 0.3 give full overlap up
         * to 0.2 and none from 0.8.
         */
        private float entityOverlapAt(double axial,
                                      double entityX,
                                      double entityFeetY,
                                      double entityHeadY,
                                      double entityZ,
                                      double entityRadius) {
            if (axial <= 0.0D || axial >= this.length) {
                return 0.0F;
            }
            double beamX = this.startX + this.directionX * axial;
            double beamY = this.startY + this.directionY * axial;
            double beamZ = this.startZ + this.directionZ * axial;
            double deltaX = beamX - entityX;
            double deltaY = beamY - Mth.clamp(beamY, entityFeetY, entityHeadY);
            double deltaZ = beamZ - entityZ;
            double distance = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
            double radius = radiusAt(axial);
            return 1.0F - smoothStep(Math.max(0.0D, radius - entityRadius), radius + entityRadius, distance);
        }

        /**
         * Hermite smoothstep 3t² − 2t³ on the clamped position between the edges; edge1 must be
         * larger than edge0.
         */
        private static float smoothStep(double edge0, double edge1, double value) {
            double normalized = Mth.clamp((value - edge0) / (edge1 - edge0), 0.0D, 1.0D);
            return (float) (normalized * normalized * (3.0D - 2.0D * normalized));
        }
    }
}
