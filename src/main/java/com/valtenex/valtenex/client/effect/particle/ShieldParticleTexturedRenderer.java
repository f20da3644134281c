/*
 * Draws the shield particles held by ShieldParticleRenderManager as flat textured diamonds.
 * renderStyle draws in the live frame by shifting the pose stack by minus the camera position.
 * renderWithSavedMatrices swaps in a saved projection and an identity model-view stack, bakes the
 * saved model view into the vertex matrix, then restores the live state. Both end in drawGems,
 * which groups particles by the legacy texture frame their seed picks and uploads one additive
 * quad batch per frame that has visible gems. emitGem places each diamond with
 * ShieldParticleRenderer's centre, tumble, size and cell-axis helpers.
 */
package com.valtenex.valtenex.client.effect.particle;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;

/**
 * The "gem" particle style (STYLE_GEM): each particle is a textured diamond lying in its shell
 * cell, drawn additively with one batch per legacy texture frame.
 */
public class ShieldParticleTexturedRenderer {

    /**
     * Base half-size in blocks, before the break size multiplier; the corner offsets r and u are
     * scaled from it.
     */
    private static final float GEM_HALF_SIZE = 0.18F;

    public static void renderStyle(PoseStack poseStack, Camera camera, float partialTicks) {
        // A null camera falls back to the game renderer's main camera.
        Camera active = camera != null ? camera : Minecraft.getInstance().gameRenderer.getMainCamera();
        Vec3 cameraPos = active.getPosition();
        poseStack.pushPose();
        // Particle centres are world positions, so translating by minus the camera position makes
        // them camera-relative.
        poseStack.translate(-cameraPos.x, -cameraPos.y, -cameraPos.z);
        drawGems(poseStack.last().pose(), partialTicks);
        poseStack.popPose();
    }

    /**
     * Replays the frame captured earlier, as ShieldParticleRenderer does: the saved projection, an
     * identity model-view stack and the saved model view baked into the vertices.
     */
    public static void renderWithSavedMatrices(PoseStack poseStack, MultiBufferSource bufferSource,
                                               Camera camera, float partialTicks,
                                               Matrix4f savedProjection, Matrix4f savedModelView,
                                               Matrix4f savedPoseStackMat) {
        // Copied so the live projection can be put back after drawing.
        Matrix4f liveProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        RenderSystem.setProjectionMatrix(savedProjection, VertexSorting.DISTANCE_TO_ORIGIN);
        Matrix4fStack mvStack = RenderSystem.getModelViewStack();
        mvStack.pushMatrix();
        // With the model-view stack at identity, the whole view transform comes from the matrix
        // handed to drawGems.
        mvStack.identity();
        RenderSystem.applyModelViewMatrix();
        Vec3 cameraPos = (camera != null ? camera : Minecraft.getInstance().gameRenderer.getMainCamera()).getPosition();
        // The saved model view is copied before translate, so the caller's matrix stays as it was.
        drawGems(new Matrix4f(savedModelView).translate((float) -cameraPos.x, (float) -cameraPos.y, (float) -cameraPos.z),
                partialTicks);
        // The pop and re-apply restore the frame's model view; the live projection goes back last.
        mvStack.popMatrix();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.setProjectionMatrix(liveProjection, VertexSorting.DISTANCE_TO_ORIGIN);
    }

    private static void drawGems(Matrix4f matrix, float partialTicks) {
        var particles = ShieldParticleRenderManager.getInstance().getParticles();
        Minecraft mc = Minecraft.getInstance();
        // With no particles or no client level, nothing is drawn and no GL state is changed.
        if (particles.isEmpty() || mc.level == null) return;

        RenderSystem.enableBlend();
        RenderSystem.enableDepthTest();
        // Depth is tested but not written, so blocks hide the gems, but the gems do not hide each
        // other.
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        // SRC_ALPHA with ONE is additive blending, so overlapping gems brighten and the drawing
        // order does not matter.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        int frames = ShieldParticleRenderer.LEGACY_TEXTURES.length;
        // The tesselator builds one mesh at a time, so each texture frame is gathered in its own pass.
        for (int frame = 0; frame < frames; frame++) {
            BufferBuilder builder = null;
            for (ShieldParticleData p : particles) {
                // Each particle keeps the frame its seed picks.
                if (Math.min((int) (p.seedA * frames), frames - 1) != frame) continue;
                Entity e = mc.level.getEntity(p.entityId);
                // A particle whose entity is not loaded is still drawn if it is anchored.
                if (e == null && !p.anchored) continue;
                float alpha = ShieldParticleRenderer.particleAlpha(p, partialTicks);
                // Gems below about one 8-bit colour step (0.004 × 255 ≈ 1) are skipped.
                if (alpha <= 0.004F) continue;
                // The builder is begun lazily, so a frame with no visible gems issues no draw
                // call.
                if (builder == null) {
                    builder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
                }
                emitGem(builder, matrix, p, e, partialTicks, alpha);
            }
            if (builder != null) {
                // The texture is bound just before its batch is drawn, so it matches the frame the
                // particles were filtered for.
                RenderSystem.setShaderTexture(0, ShieldParticleRenderer.LEGACY_TEXTURES[frame]);
                BufferUploader.drawWithShader(builder.buildOrThrow());
            }
        }
        // Puts back the depth, cull and blend settings changed above; the shader is left as it was
        // set.
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.defaultBlendFunc();
    }

    /** One diamond: the texture's corners sit on the cell's right and up axes, tumbled with the shard. */
    private static void emitGem(BufferBuilder builder, Matrix4f m, ShieldParticleData p, Entity e,
                                float partialTicks, float alpha) {
        // Age plus partial tick, the same value a that the break curves take.
        float a = p.age + partialTicks;
        // A scratch array from CENTER, which particleCenter fills in place with the particle's
        // position.
        float[] c = ShieldParticleRenderer.CENTER.get();
        ShieldParticleRenderer.particleCenter(p, e, partialTicks, c);
        Vector3f normal = new Vector3f((float) p.offsetX, (float) p.offsetY, (float) p.offsetZ);
        // A near-zero offset has no direction, so up is used as the normal rather than normalising
        // a zero vector.
        if (normal.lengthSquared() > 1.0e-8F) normal.normalize(); else normal.set(0.0F, 1.0F, 0.0F);
        // Turns the normal in place by the shard's tumble at age a.
        ShieldParticleRenderer.tumbleDirection(p, a, normal.x, normal.y, normal.z, normal);
        float half = GEM_HALF_SIZE * ShieldParticleRenderer.breakSizeMul(p, partialTicks);
        Vector3f r = ShieldParticleRenderer.cellRight(p, a, new Vector3f()).mul(half);
        // u = r × normal is perpendicular to both vectors, which gives the diamond's second axis
        // in the cell plane.
        Vector3f u = new Vector3f(r).cross(normal);
        // White, carrying only alpha; the colour comes from the texture.
        int color = ShieldShardMesh.packColor(1.0F, 1.0F, 1.0F, alpha);
        // The corners run up, right, down, left while the UVs go round the texture square, so the
        // texture is drawn as a diamond turned 45 degrees.
        builder.addVertex(m, c[0] + u.x, c[1] + u.y, c[2] + u.z).setUv(0.0F, 0.0F).setColor(color);
        builder.addVertex(m, c[0] + r.x, c[1] + r.y, c[2] + r.z).setUv(1.0F, 0.0F).setColor(color);
        builder.addVertex(m, c[0] - u.x, c[1] - u.y, c[2] - u.z).setUv(1.0F, 1.0F).setColor(color);
        builder.addVertex(m, c[0] - r.x, c[1] - r.y, c[2] - r.z).setUv(0.0F, 1.0F).setColor(color);
    }
}
