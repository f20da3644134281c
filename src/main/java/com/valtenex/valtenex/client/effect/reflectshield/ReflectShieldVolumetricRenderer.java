/*
 * Renders reflect-shield waves as volumetric boxes with the drone-beam shader. renderWavesVanilla
 * takes the live pose, model-view and projection, and the scene depth from VolumetricDepthHelper.
 * renderWavesIris instead swaps in matrices saved earlier and samples the shader mod's depth
 * texture, restoring the live matrices in a finally block. Both hand off to drawWaves, which sets
 * the blend, cull and frame-wide uniforms once. For each unexpired wave it then works out
 * progress, animation and transform, and draws three layers through drawLayer. drawLayer culls
 * each box against the frustum, sets the per-box uniforms and emits it with emitRightHandedBox.
 */
package com.valtenex.valtenex.client.effect.reflectshield;

import com.valtenex.valtenex.client.compat.ShaderModCompat;
import com.valtenex.valtenex.client.effect.VolumetricBox;
import com.valtenex.valtenex.client.effect.VolumetricDepthHelper;
import com.valtenex.valtenex.client.shader.ModShaders;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL11;

/**
 * Draws the reflect ripples with the volumetric beam shader, as DroneBeamVolumetricRenderer draws
 * beams: each wave's main, diff and burst layers become one box each, sized by
 * {@link ReflectShieldVisualManager#computeAnimation} and faded through the shader colour.
 */
public final class ReflectShieldVolumetricRenderer {
    /** Corners of the six box faces, counter-clockwise seen from outside; bit 0 right, 1 up, 2 forward. */
    private static final int[][] FACES = {{4, 5, 7, 6}, {0, 2, 3, 1}, {1, 3, 7, 5}, {0, 4, 6, 2}, {2, 6, 7, 3}, {0, 1, 5, 4}};

    private ReflectShieldVolumetricRenderer() {
    }

    public static void renderWavesVanilla(RenderLevelStageEvent event, List<ReflectShieldVisualManager.ReflectWaveData> waves) {
        Minecraft mc = Minecraft.getInstance();
        ShaderInstance shader = ModShaders.getDroneBeamVolShader();
        if (mc.level == null || shader == null) {
            return;
        }
        // Copied, so the event's pose is left untouched by later matrix work.
        Matrix4f vertexMatrix = new Matrix4f(event.getPoseStack().last().pose());
        // The model-view stack times the pose is the full transform the vertices go through; its
        // inverse is handed to the shader.
        Matrix4f invModelView = new Matrix4f(RenderSystem.getModelViewStack()).mul(vertexMatrix).invert();
        Matrix4f invProj = new Matrix4f(RenderSystem.getProjectionMatrix()).invert();
        drawWaves(event, waves, shader, vertexMatrix, VolumetricDepthHelper.getSceneDepth(event, mc.getMainRenderTarget()),
                invProj, invModelView);
    }

    /** Draws with the matrices saved at AFTER_PARTICLES; nothing until all three exist. */
    public static void renderWavesIris(RenderLevelStageEvent event, List<ReflectShieldVisualManager.ReflectWaveData> waves,
                                       Matrix4f savedProjection, Matrix4f savedModelView, Matrix4f savedPoseStackMat) {
        Minecraft mc = Minecraft.getInstance();
        ShaderInstance shader = ModShaders.getDroneBeamVolShader();
        // If any saved matrix is missing, the call draws nothing and touches no render state.
        if (savedProjection == null || savedModelView == null || savedPoseStackMat == null
                || mc.level == null || shader == null) {
            return;
        }
        // The no-hand depth is preferred so the held item does not hide the ripple.
        int irisDepth = ShaderModCompat.getIrisNoHandDepthTexture();
        // An id of 0 or less (ShaderModCompat gives −1 without a backend) means there is no
        // no-hand depth, so the scene depth is tried next.
        if (irisDepth <= 0) {
            irisDepth = ShaderModCompat.getIrisDepthTexture();
        }
        // The current projection is copied so the finally block can restore it.
        Matrix4f irisProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        Matrix4fStack mvStack = RenderSystem.getModelViewStack();
        mvStack.pushMatrix();
        // The try keeps the model-view push matched with its pop, and the projection restored,
        // even if drawing throws.
        try {
            RenderSystem.setProjectionMatrix(savedProjection, VertexSorting.DISTANCE_TO_ORIGIN);
            mvStack.identity();
            RenderSystem.applyModelViewMatrix();
            // The saved model view times the saved pose matrix is the vertex transform. Since the
            // live stack is set to identity, its inverse serves as the shader's inverse model
            // view.
            Matrix4f vertexMatrix = new Matrix4f(savedModelView).mul(savedPoseStackMat);
            drawWaves(event, waves, shader, vertexMatrix, irisDepth,
                    new Matrix4f(savedProjection).invert(), new Matrix4f(vertexMatrix).invert());
        } finally {
            mvStack.popMatrix();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(irisProjection, VertexSorting.DISTANCE_TO_ORIGIN);
        }
    }

    private static void drawWaves(RenderLevelStageEvent event, List<ReflectShieldVisualManager.ReflectWaveData> waves,
                                  ShaderInstance shader, Matrix4f vertexMatrix, int depthTex, Matrix4f invProj, Matrix4f invModelView) {
        Minecraft mc = Minecraft.getInstance();
        long time = mc.level.getGameTime();
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 camPos = event.getCamera().getPosition();
        // The beams' state: premultiplied blend, the shader's own depth test, back faces only.
        RenderSystem.enableBlend();
        // Colour uses ONE and ONE_MINUS_SRC_ALPHA (premultiplied); alpha uses ZERO and ONE, so the
        // target's alpha is not changed.
        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ZERO, GlStateManager.DestFactor.ONE);
        // The fixed-function depth test is off because the shader does its own depth comparison.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableCull();
        // Culling front faces keeps only the back faces, so the box still draws when the camera is
        // inside it.
        GL11.glCullFace(GL11.GL_FRONT);
        // Each uniform is set only if the shader declares it, so a shader without one still draws.
        if (shader.getUniform("InvModelViewMat") != null) {
            shader.getUniform("InvModelViewMat").set(invModelView);
        }
        if (shader.getUniform("InvProjMat") != null) {
            shader.getUniform("InvProjMat").set(invProj);
        }
        // The max keeps the viewport size at least 1 by 1, even if the render target reports 0.
        uniform(shader, "ViewportSize", Math.max(mc.getMainRenderTarget().width, 1), Math.max(mc.getMainRenderTarget().height, 1));
        if (depthTex > 0) {
            // The sampler is bound only for a positive texture id; UseSceneDepth tells the shader
            // whether one was bound.
            shader.setSampler("SceneDepth", depthTex);
        }
        uniform(shader, "UseSceneDepth", depthTex > 0 ? 1.0F : 0.0F);
        // Reflect waves always draw with IsCommander set to 0.
        uniform(shader, "IsCommander", 0.0F);
        // The finally resets the shader colour, cull face, depth and blend state even if a layer
        // throws.
        try {
            for (ReflectShieldVisualManager.ReflectWaveData wave : waves) {
                if (wave.isExpired(time)) {
                    continue;
                }
                float progress = ReflectShieldVisualManager.getProgress(wave, time, partialTick);
                ReflectShieldVisualManager.ReflectAnim anim =
                        ReflectShieldVisualManager.computeAnimation(progress, wave.targetLen, wave.sizeScale);
                ReflectShieldVisualManager.WaveTransform at = ReflectShieldVisualManager.resolveTransform(wave, partialTick);
                // The main and diff layers pass half their length, reaching that far each side of
                // the wave; a mainLen of 4 gives a box 4 long. The burst passes its radius for
                // both span and half-length, so its box spans 2 × radius along every axis.
                drawLayer(event, shader, vertexMatrix, at, camPos, anim.mainHW(), anim.mainLen() * 0.5F, anim.mainAlpha(), progress, wave.seed);
                drawLayer(event, shader, vertexMatrix, at, camPos, anim.diffHW(), anim.diffLen() * 0.5F, anim.diffAlpha(), progress, wave.seed);
                drawLayer(event, shader, vertexMatrix, at, camPos, anim.burstRadius(), anim.burstRadius(), anim.burstAlpha(), progress, wave.seed);
            }
        } finally {
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            GL11.glCullFace(GL11.GL_BACK);
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
        }
    }

    /** One layer as a box of half-width span reaching halfLen either side of the wave's position. */
    private static void drawLayer(RenderLevelStageEvent event, ShaderInstance shader, Matrix4f vertexMatrix,
                                  ReflectShieldVisualManager.WaveTransform at, Vec3 camPos,
                                  float span, float halfLen, float alpha, float progress, float seed) {
        // Skips a layer at or below alpha 0.004, or with a span or half-length of zero or less,
        // since it would draw nothing visible.
        if (alpha <= 0.004F || span <= 0.0F || halfLen <= 0.0F) {
            return;
        }
        VolumetricBox box = VolumetricBox.along(at.position(), at.direction(), span, halfLen, halfLen);
        // Boxes whose bounds are outside the frustum get no uniforms and no draw call.
        if (!VolumetricBox.isVisible(event.getFrustum(), box.bounds())) {
            return;
        }
        // Camera-relative origin keeps the vertices small for float precision.
        Vec3 origin = box.origin().subtract(camPos);
        uniform(shader, "MaxSpan", span);
        uniform(shader, "MaxBack", halfLen);
        uniform(shader, "MaxForward", halfLen);
        uniform(shader, "DetailScale", VolumetricBox.detailScale(box.bounds(), camPos));
        // BeamLength is the box's whole length: back plus forward, which is twice halfLen.
        uniform(shader, "BeamLength", halfLen * 2.0F);
        uniform(shader, "Progress", progress);
        uniform(shader, "Seed", seed);
        uniform(shader, "CamRight", (float) box.right().x, (float) box.right().y, (float) box.right().z);
        uniform(shader, "CamUp", (float) box.up().x, (float) box.up().y, (float) box.up().z);
        uniform(shader, "Forward", (float) box.forward().x, (float) box.forward().y, (float) box.forward().z);
        uniform(shader, "BeamOrigin", (float) origin.x, (float) origin.y, (float) origin.z);
        // The layer fades through the shader colour's alpha, because POSITION_TEX vertices have no
        // colour.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha);
        // Each layer gets its own mesh and draw, because the uniforms above change from layer to
        // layer.
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_TEX);
        emitRightHandedBox(vertexMatrix, buffer, origin, box.right(), box.up(), box.forward(), span, halfLen, halfLen);
        // The shader is set after the mesh is built and before the upload that draws with it.
        RenderSystem.setShader(() -> shader);
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * The box origin + right·[−span, span] + up·[−span, span] + forward·[−back, front] as 12
     * POSITION_TEX triangles, wound counter-clockwise seen from outside when (right, up, forward)
     * is right-handed. The texture coordinates are the corner's right and forward sides, 0 or 1.
     */
    public static void emitRightHandedBox(Matrix4f matrix, BufferBuilder buffer, Vec3 origin, Vec3 right, Vec3 up,
                                          Vec3 forward, float span, float back, float front) {
        for (int[] face : FACES) {
            // Each face's four corners are split into the triangles (0,1,2) and (0,2,3), so the
            // six faces make 36 vertices.
            for (int corner : new int[] {face[0], face[1], face[2], face[0], face[2], face[3]}) {
                // The corner's bits pick a side on each axis: bit 0 for right, bit 1 for up and
                // bit 2 for forward (front rather than back). Corner 5 is +span right, −span up
                // and +front forward.
                double r = (corner & 1) != 0 ? span : -span;
                double u = (corner & 2) != 0 ? span : -span;
                double f = (corner & 4) != 0 ? front : -back;
                buffer.addVertex(matrix,
                        (float) (origin.x + right.x * r + up.x * u + forward.x * f),
                        (float) (origin.y + right.y * r + up.y * u + forward.y * f),
                        (float) (origin.z + right.z * r + up.z * u + forward.z * f))
                        .setUv(corner & 1, (corner >> 2) & 1);
            }
        }
    }

    /** Uniforms the shader does not declare are skipped. */
    private static void uniform(ShaderInstance shader, String name, float... values) {
        Uniform u = shader.getUniform(name);
        if (u == null) {
            return;
        }
        // Only counts of 1, 2 and 3 are passed here; any other count falls through to the
        // three-value setter.
        switch (values.length) {
            case 1 -> u.set(values[0]);
            case 2 -> u.set(values[0], values[1]);
            default -> u.set(values[0], values[1], values[2]);
        }
    }
}
