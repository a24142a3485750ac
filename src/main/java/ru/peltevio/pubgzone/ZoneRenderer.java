/*
 * Draws the zone boundary on the client as four vertical walls at the current X and Z edges of the
 * zone rectangle, once per frame after the weather stage. onRenderLevel returns early unless a
 * level is loaded, the synced zone is active and in the same dimension, and the lightning shader
 * exists. It then derives fade distances from the projection's far plane and clips each wall to a
 * range around the camera. segmentedWallAtX and segmentedWallAtZ cut that range into 16-block
 * patches, skip patches outside the frustum, and pass the rest to fadedDoubleSidedQuad, which
 * writes camera-relative vertices with distance-based alpha. The patches gather in one mesh, which
 * is uploaded into the shared static wallVertexBuffer and drawn.
 */
package ru.peltevio.pubgzone;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * Client-side zone boundary rendering.
 *
 * <p>The wall is drawn with the lightning shader; its soft edge is vertex
 * alpha, and every patch is drawn in both directions so it stays visible
 * from either side. Only visible wall patches are uploaded to one dynamic
 * VBO; large walls are split into patches.</p>
 */
@EventBusSubscriber(modid = PubgZoneMod.MOD_ID, value = Dist.CLIENT)
public final class ZoneRenderer {

    /**
     * Colour channels in the 0–255 range, applied to every vertex; only alpha varies from vertex
     * to vertex.
     */
    private static final int RED = 0x23;
    private static final int GREEN = 0x91;
    private static final int BLUE = 0xFF;
    /**
     * Alpha of any vertex within fadeStart of the camera; alphaForDistance scales down from this
     * value to zero.
     */
    private static final int BASE_ALPHA = 72;

    /**
     * Fractions of the far plane where fading starts and ends, before onRenderLevel clamps them.
     * For example, a far plane of 512 gives fadeStart = max(32, 296.96) = 296.96 and fadeEnd =
     * min(max(96, 409.6), 435.2) = 409.6.
     */
    private static final double FADE_START_FRACTION_OF_FAR = 0.58D;
    private static final double FADE_END_FRACTION_OF_FAR = 0.80D;
    /**
     * Far plane used when the projection matrix does not yield a finite value in the accepted
     * range.
     */
    private static final double FALLBACK_FAR_PLANE = 384.0D;
    /**
     * Lower bound for fadeEnd; onRenderLevel still caps fadeEnd at 85% of the far plane.
     */
    private static final double MIN_FADE_END = 96.0D;
    /**
     * Patch size in blocks along the wall and vertically; the last patch in each direction is cut
     * short at the range end. HORIZONTAL_SEGMENT also widens the distance cutoff that skips a
     * whole wall.
     */
    private static final double HORIZONTAL_SEGMENT = 16.0D;
    private static final double VERTICAL_SEGMENT = 16.0D;
    /**
     * Half-thickness of the box tested against the frustum, giving the flat wall patch a box with
     * volume.
     */
    private static final double CULL_THICKNESS = 0.25D;

    /**
     * A single VBO reused across frames; onRenderLevel replaces it when it is null or invalid.
     */
    private static VertexBuffer wallVertexBuffer;

    private ZoneRenderer() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing happens once per frame at this stage; the event fires for other stages too, and
        // those return here.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) {
            return;
        }

        ZoneSyncPayload data = ClientZoneState.get();
        if (!data.active()) {
            return;
        }
        // The payload's dimension string must equal the level's dimension id in text form, so a
        // zone set in another dimension is not drawn.
        if (!minecraft.level.dimension().location().toString().equals(data.dimension())) {
            return;
        }

        ShaderInstance shader = GameRenderer.getRendertypeLightningShader();
        if (shader == null) {
            return;
        }

        Vec3 camera = event.getCamera().getPosition();
        double camX = camera.x();
        double camY = camera.y();
        double camZ = camera.z();

        // fadeEnd is at least MIN_FADE_END but never more than 85% of the far plane, so the wall
        // has faded out before geometry is clipped.
        double farPlane = extractPerspectiveFarPlane(event.getProjectionMatrix());
        double fadeEnd = Math.min(
                Math.max(MIN_FADE_END, farPlane * FADE_END_FRACTION_OF_FAR),
                farPlane * 0.85D
        );
        double fadeStart = Math.max(32.0D, farPlane * FADE_START_FRACTION_OF_FAR);
        if (fadeStart >= fadeEnd) {
            fadeStart = fadeEnd * 0.70D;
        }

        // Zone edges are evaluated at the level's current game time from the synced payload.
        long gameTime = minecraft.level.getGameTime();
        double minX = ClientZoneState.minXAt(data, gameTime);
        double maxX = ClientZoneState.maxXAt(data, gameTime);
        double minZ = ClientZoneState.minZAt(data, gameTime);
        double maxZ = ClientZoneState.maxZAt(data, gameTime);
        // Written as a negation so that NaN bounds also return here; a zone collapsed to zero
        // width or depth draws nothing.
        if (!(maxX > minX && maxZ > minZ)) {
            return;
        }
        // Walls span the full build height of the level.
        double minY = minecraft.level.getMinBuildHeight();
        double maxY = minecraft.level.getMaxBuildHeight();

        // Only run the wall loops over the part of each wall near the camera,
        // so huge zones stay cheap.
        double nearRange = fadeEnd + 32.0D;
        // Each wall is clipped lengthwise to nearRange around the camera. For example, with the
        // camera at z = 0, fadeEnd 300 and the zone from z = -1000 to 1000, the X walls run from z
        // = -332 to 332.
        double zStart = Math.max(minZ, camZ - nearRange);
        double zEnd = Math.min(maxZ, camZ + nearRange);
        double xStart = Math.max(minX, camX - nearRange);
        double xEnd = Math.min(maxX, camX + nearRange);

        Frustum frustum = event.getFrustum();
        // Position-and-colour quads; each counted patch adds eight vertices, one quad per facing.
        BufferBuilder buffer = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        int patches = 0;
        // The walls at minX and maxX run along Z. The flip flags only reverse the corner order,
        // and both windings are emitted either way.
        if (zEnd > zStart) {
            patches += segmentedWallAtX(buffer, frustum, minX, zStart, zEnd, minY, maxY, camX, camY, camZ, false, fadeStart, fadeEnd);
            patches += segmentedWallAtX(buffer, frustum, maxX, zStart, zEnd, minY, maxY, camX, camY, camZ, true, fadeStart, fadeEnd);
        }
        if (xEnd > xStart) {
            patches += segmentedWallAtZ(buffer, frustum, minZ, xStart, xEnd, minY, maxY, camX, camY, camZ, true, fadeStart, fadeEnd);
            patches += segmentedWallAtZ(buffer, frustum, maxZ, xStart, xEnd, minY, maxY, camX, camY, camZ, false, fadeStart, fadeEnd);
        }

        // The mesh is closed on every path after build, including when no patch was counted.
        MeshData mesh = buffer.build();
        if (mesh == null) {
            return;
        }
        if (patches == 0) {
            mesh.close();
            return;
        }

        // The lightning render type's state is set before drawing and cleared in the finally
        // block.
        RenderType renderType = RenderType.lightning();
        renderType.setupRenderState();
        try {
            if (wallVertexBuffer == null || wallVertexBuffer.isInvalid()) {
                wallVertexBuffer = new VertexBuffer(VertexBuffer.Usage.DYNAMIC);
            }
            wallVertexBuffer.bind();
            // The mesh is uploaded again each frame because the visible patches and their alpha
            // depend on the camera.
            wallVertexBuffer.upload(mesh);
            // The vertices are already camera-relative, so the event's model-view matrix is used
            // as it is.
            wallVertexBuffer.drawWithShader(event.getModelViewMatrix(), event.getProjectionMatrix(), shader);
        } finally {
            // Unbinding the VBO and invalidating BufferUploader's cached state keeps later draws
            // from assuming this buffer is still bound.
            VertexBuffer.unbind();
            BufferUploader.invalidate();
            renderType.clearRenderState();
            mesh.close();
        }
    }

    /**
     * Recovers the far distance from an OpenGL-style perspective matrix, where m22 = -(f+n)/(f-n)
     * and m32 = -2fn/(f-n). This makes m22 + 1 = -2n/(f-n), and m32 divided by it equals f.
     * Results that are not finite or fall outside 128 to 131072 fall back to FALLBACK_FAR_PLANE.
     */
    private static double extractPerspectiveFarPlane(Matrix4f projection) {
        double m22 = projection.m22();
        double m32 = projection.m32();
        double denominator = m22 + 1.0D;
        // A denominator near zero would make the division blow up, so the fallback is used
        // instead.
        if (!Double.isFinite(m22) || !Double.isFinite(m32) || Math.abs(denominator) <= 0.000001D) {
            return FALLBACK_FAR_PLANE;
        }
        double far = Math.abs(m32 / denominator);
        return Double.isFinite(far) && far >= 128.0D && far <= 131_072.0D
                ? far
                : FALLBACK_FAR_PLANE;
    }

    /**
     * Emits the patches of the wall on the plane x = wallX between zStart and zEnd. It returns how
     * many patches had any nonzero alpha; each counted patch wrote two quads.
     */
    private static int segmentedWallAtX(
            BufferBuilder buffer, Frustum frustum, double wallX, double zStart, double zEnd,
            double minY, double maxY,
            double camX, double camY, double camZ, boolean flip,
            double fadeStart, double fadeEnd) {
        int count = 0;
        double xLocal = wallX - camX;
        // Skips the whole wall when its plane lies at least fadeEnd plus one segment away from the
        // camera in X. For example, with fadeEnd 300, a wall 316 or more blocks away is skipped.
        if (Math.abs(xLocal) >= fadeEnd + HORIZONTAL_SEGMENT) {
            return 0;
        }
        // Steps by 16 from zStart. For example, the range 0 to 40 gives the patches 0–16, 16–32
        // and 32–40.
        for (double z0 = zStart; z0 < zEnd; z0 += HORIZONTAL_SEGMENT) {
            double z1 = Math.min(z0 + HORIZONTAL_SEGMENT, zEnd);
            double zLocal0 = z0 - camZ;
            double zLocal1 = z1 - camZ;
            for (double y0 = minY; y0 < maxY; y0 += VERTICAL_SEGMENT) {
                double y1 = Math.min(y0 + VERTICAL_SEGMENT, maxY);
                // The frustum test uses world coordinates, while the vertices written below are
                // camera-relative.
                if (!frustum.isVisible(new AABB(wallX - CULL_THICKNESS, y0, z0, wallX + CULL_THICKNESS, y1, z1))) {
                    continue;
                }
                double yLocal0 = y0 - camY;
                double yLocal1 = y1 - camY;
                boolean drawn;
                // flip reverses the corner order along Z; fadedDoubleSidedQuad then writes both
                // windings anyway.
                if (flip) {
                    drawn = fadedDoubleSidedQuad(buffer, xLocal, yLocal0, zLocal1, xLocal, yLocal0, zLocal0,
                            xLocal, yLocal1, zLocal0, xLocal, yLocal1, zLocal1, fadeStart, fadeEnd);
                } else {
                    drawn = fadedDoubleSidedQuad(buffer, xLocal, yLocal0, zLocal0, xLocal, yLocal0, zLocal1,
                            xLocal, yLocal1, zLocal1, xLocal, yLocal1, zLocal0, fadeStart, fadeEnd);
                }
                // A patch that has faded out completely writes no vertices and is not counted.
                if (drawn) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Mirrors segmentedWallAtX for the wall on the plane z = wallZ, stepping along X between
     * xStart and xEnd.
     */
    private static int segmentedWallAtZ(
            BufferBuilder buffer, Frustum frustum, double wallZ, double xStart, double xEnd,
            double minY, double maxY,
            double camX, double camY, double camZ, boolean flip,
            double fadeStart, double fadeEnd) {
        int count = 0;
        double zLocal = wallZ - camZ;
        if (Math.abs(zLocal) >= fadeEnd + HORIZONTAL_SEGMENT) {
            return 0;
        }
        for (double x0 = xStart; x0 < xEnd; x0 += HORIZONTAL_SEGMENT) {
            double x1 = Math.min(x0 + HORIZONTAL_SEGMENT, xEnd);
            double xLocal0 = x0 - camX;
            double xLocal1 = x1 - camX;
            for (double y0 = minY; y0 < maxY; y0 += VERTICAL_SEGMENT) {
                double y1 = Math.min(y0 + VERTICAL_SEGMENT, maxY);
                if (!frustum.isVisible(new AABB(x0, y0, wallZ - CULL_THICKNESS, x1, y1, wallZ + CULL_THICKNESS))) {
                    continue;
                }
                double yLocal0 = y0 - camY;
                double yLocal1 = y1 - camY;
                boolean drawn;
                // flip swaps xLocal0 and xLocal1 in the corner order.
                if (flip) {
                    drawn = fadedDoubleSidedQuad(buffer, xLocal1, yLocal0, zLocal, xLocal0, yLocal0, zLocal,
                            xLocal0, yLocal1, zLocal, xLocal1, yLocal1, zLocal, fadeStart, fadeEnd);
                } else {
                    drawn = fadedDoubleSidedQuad(buffer, xLocal0, yLocal0, zLocal, xLocal1, yLocal0, zLocal,
                            xLocal1, yLocal1, zLocal, xLocal0, yLocal1, zLocal, fadeStart, fadeEnd);
                }
                if (drawn) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Computes the alpha of each corner. If any corner is visible, it writes the quad forward and
     * then in reverse order, and returns whether anything was written.
     */
    private static boolean fadedDoubleSidedQuad(BufferBuilder buffer,
            double x0, double y0, double z0,
            double x1, double y1, double z1,
            double x2, double y2, double z2,
            double x3, double y3, double z3,
            double fadeStart, double fadeEnd) {
        int a0 = alphaForDistance(x0, y0, z0, fadeStart, fadeEnd);
        int a1 = alphaForDistance(x1, y1, z1, fadeStart, fadeEnd);
        int a2 = alphaForDistance(x2, y2, z2, fadeStart, fadeEnd);
        int a3 = alphaForDistance(x3, y3, z3, fadeStart, fadeEnd);
        // The OR of the alphas is zero only when all four are zero, because alphaForDistance never
        // returns a negative value.
        if ((a0 | a1 | a2 | a3) == 0) {
            return false;
        }
        quad(buffer, x0, y0, z0, a0, x1, y1, z1, a1, x2, y2, z2, a2, x3, y3, z3, a3);
        quad(buffer, x3, y3, z3, a3, x2, y2, z2, a2, x1, y1, z1, a1, x0, y0, z0, a0);
        return true;
    }

    /**
     * Smoothstep fade on the straight-line distance from the camera; the coordinates passed in are
     * already camera-relative. For example, with fadeStart 200, fadeEnd 300 and distance 250,
     * normalized is 0.5, smooth is 0.5 and the alpha is round(72 × 0.5) = 36.
     */
    private static int alphaForDistance(double x, double y, double z,
            double fadeStart, double fadeEnd) {
        double distance = Math.sqrt(x * x + y * y + z * z);
        if (distance <= fadeStart) {
            return BASE_ALPHA;
        }
        if (distance >= fadeEnd) {
            return 0;
        }
        double normalized = (fadeEnd - distance) / (fadeEnd - fadeStart);
        double smooth = normalized * normalized * (3.0D - 2.0D * normalized);
        int alpha = (int) Math.round(BASE_ALPHA * smooth);
        // The clamp keeps the rounded result within 0 to BASE_ALPHA.
        return alpha < 0 ? 0 : Math.min(BASE_ALPHA, alpha);
    }

    private static void quad(BufferBuilder buffer,
            double x0, double y0, double z0, int a0,
            double x1, double y1, double z1, int a1,
            double x2, double y2, double z2, int a2,
            double x3, double y3, double z3, int a3) {
        vertex(buffer, x0, y0, z0, a0);
        vertex(buffer, x1, y1, z1, a1);
        vertex(buffer, x2, y2, z2, a2);
        vertex(buffer, x3, y3, z3, a3);
    }

    /**
     * Coordinates are narrowed to float for the vertex format; because they are camera-relative,
     * they stay small even at large world coordinates.
     */
    private static void vertex(BufferBuilder buffer, double x, double y, double z, int alpha) {
        buffer.addVertex((float) x, (float) y, (float) z)
                .setColor(RED, GREEN, BLUE, alpha);
    }
}
