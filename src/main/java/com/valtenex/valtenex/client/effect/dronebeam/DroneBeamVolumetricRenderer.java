/*
 * Draws each visible drone beam as a box mesh run through the drone beam volumetric shader. The
 * shader receives inverse matrices, viewport size and, when available, a scene depth texture. The
 * two entry points differ in where depth and matrices come from. The vanilla path copies the main
 * target's depth and uses the current matrices. The shader-pack path takes a depth texture from
 * ShaderModCompat and uses matrices saved earlier in the frame. Both set shared GL state once,
 * draw each beam with its own uniforms, and reset state in a finally block.
 */
package com.valtenex.valtenex.client.effect.dronebeam;

import com.valtenex.valtenex.client.compat.ShaderModCompat;
import com.valtenex.valtenex.client.effect.VolumetricBox;
import com.valtenex.valtenex.client.effect.VolumetricDepthHelper;
import com.valtenex.valtenex.client.effect.reflectshield.ReflectShieldVolumetricRenderer;
import com.valtenex.valtenex.client.shader.ModShaders;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.GlStateManager;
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
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL11;

public final class DroneBeamVolumetricRenderer {
    private DroneBeamVolumetricRenderer() {
    }

    public static void renderBeamsVanilla(RenderLevelStageEvent event, List<DroneBeamVisualManager.BeamVisualData> beamList) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        ShaderInstance shader = ModShaders.getDroneBeamVolShader();
        if (shader == null) {
            return;
        }

        long currentTime = mc.level.getGameTime();
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 camPos = event.getCamera().getPosition();
        List<DroneBeamVisualManager.BeamVisualData> visible = visibleBeams(event, beamList, currentTime);
        if (visible.isEmpty()) {
            return;
        }

        RenderTarget main = mc.getMainRenderTarget();
        // A -1 result from a null or empty target turns scene depth off in setup.
        int sceneDepthTex = VolumetricDepthHelper.getSceneDepth(event, main);

        Matrix4f invProj = new Matrix4f(RenderSystem.getProjectionMatrix()).invert();

        Matrix4f vertexMatrix = new Matrix4f(event.getPoseStack().last().pose());
        // Vertices pass through the pose matrix, so inverting model-view times pose maps view
        // space back to the camera-relative space the boxes are built in.
        Matrix4f invModelView = new Matrix4f(RenderSystem.getModelViewStack()).mul(vertexMatrix).invert();

        setupVolumetricState(shader, main.width, main.height, sceneDepthTex, invProj, invModelView);
        // The finally block resets GL state even if a draw throws.
        try {
            for (DroneBeamVisualManager.BeamVisualData beam : visible) {
                drawSingleBeam(shader, vertexMatrix, beam, currentTime, partialTick, camPos);
            }
        } finally {
            restoreVolumetricState();
        }
    }

    public static void renderBeamsIris(RenderLevelStageEvent event, List<DroneBeamVisualManager.BeamVisualData> beamList,
                                       Matrix4f savedProjection, Matrix4f savedModelView, Matrix4f savedPoseStackMat) {
        // Nothing is drawn until matrices have been captured at AFTER_PARTICLES in this frame or
        // an earlier one.
        if (savedProjection == null || savedModelView == null || savedPoseStackMat == null) {
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }

        ShaderInstance shader = ModShaders.getDroneBeamVolShader();
        if (shader == null) {
            return;
        }

        long currentTime = mc.level.getGameTime();
        float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 camPos = event.getCamera().getPosition();
        List<DroneBeamVisualManager.BeamVisualData> visible = visibleBeams(event, beamList, currentTime);
        if (visible.isEmpty()) {
            return;
        }

        RenderTarget main = mc.getMainRenderTarget();
        // Prefers the depth texture without the hand and falls back to the full depth texture. A
        // result of 0 or below leaves UseSceneDepth off.
        int irisDepth = ShaderModCompat.getIrisNoHandDepthTexture();
        if (irisDepth <= 0) {
            irisDepth = ShaderModCompat.getIrisDepthTexture();
        }

        // The current projection is kept so the finally block can put it back.
        Matrix4f irisProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        Matrix4fStack mvStack = RenderSystem.getModelViewStack();
        mvStack.pushMatrix();
        try {
            // The saved projection takes over and the model-view stack is set to identity, because
            // vertexMatrix below already folds in the saved model-view and pose.
            RenderSystem.setProjectionMatrix(savedProjection, VertexSorting.DISTANCE_TO_ORIGIN);
            mvStack.identity();
            RenderSystem.applyModelViewMatrix();

            Matrix4f vertexMatrix = new Matrix4f(savedModelView).mul(savedPoseStackMat);
            Matrix4f invModelView = new Matrix4f(vertexMatrix).invert();
            Matrix4f invProj = new Matrix4f(savedProjection).invert();

            setupVolumetricState(shader, main.width, main.height, irisDepth, invProj, invModelView);
            for (DroneBeamVisualManager.BeamVisualData beam : visible) {
                drawSingleBeam(shader, vertexMatrix, beam, currentTime, partialTick, camPos);
            }
        } finally {
            // State is undone in reverse order: GL state first, then the stack pop and reapply,
            // then the original projection.
            restoreVolumetricState();
            mvStack.popMatrix();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(irisProjection, VertexSorting.DISTANCE_TO_ORIGIN);
        }
    }

    private static List<DroneBeamVisualManager.BeamVisualData> visibleBeams(RenderLevelStageEvent event,
                                                                            List<DroneBeamVisualManager.BeamVisualData> beams, long time) {
        Frustum frustum = event.getFrustum();
        // Drops beams already expired at this tick and beams whose bounds lie outside the frustum.
        // A null frustum keeps every unexpired beam.
        return beams.stream()
                .filter(beam -> !beam.isExpired(time) && VolumetricBox.isVisible(frustum, beam.box.bounds()))
                .toList();
    }

    private static void setupVolumetricState(ShaderInstance shader, int width, int height, int depthTexId,
                                             Matrix4f invProj, Matrix4f invModelView) {
        RenderSystem.enableBlend();
        // Colour is blended with the source added and the destination scaled by one minus source
        // alpha, while destination alpha stays unchanged.
        RenderSystem.blendFuncSeparate(
                GlStateManager.SourceFactor.ONE,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SourceFactor.ZERO,
                GlStateManager.DestFactor.ONE
        );
        // With depth testing and writing off, the box neither hides nor is hidden by scene
        // geometry through the depth buffer.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableCull();
        // Culling front faces draws only the box's far sides, so the box still rasterizes when the
        // camera is inside it.
        GL11.glCullFace(GL11.GL_FRONT);

        if (shader.getUniform("InvModelViewMat") != null) {
            shader.getUniform("InvModelViewMat").set(invModelView);
        }
        if (shader.getUniform("InvProjMat") != null) {
            shader.getUniform("InvProjMat").set(invProj);
        }

        // Both sizes are clamped to at least 1 so the shader never receives a zero dimension.
        setUniformSafe(shader, "ViewportSize", Math.max(width, 1), Math.max(height, 1));
        if (depthTexId > 0) {
            shader.setSampler("SceneDepth", depthTexId);
            setUniformSafe(shader, "UseSceneDepth", 1.0F);
        } else {
            setUniformSafe(shader, "UseSceneDepth", 0.0F);
        }
    }

    private static void restoreVolumetricState() {
        // Resets to fixed values, not to whatever state existed before setup: back-face culling,
        // depth test and writes on, default blend function, blending off.
        GL11.glCullFace(GL11.GL_BACK);
        RenderSystem.enableCull();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    private static void drawSingleBeam(ShaderInstance shader, Matrix4f vertexMatrix,
                                       DroneBeamVisualManager.BeamVisualData beam, long currentTime, float partialTick, Vec3 camPos) {
        float progress = DroneBeamVisualManager.getProgress(beam, currentTime, partialTick);
        // A progress of 1 means the beam's lifetime is used up, so nothing is drawn.
        if (progress >= 1.0F) {
            return;
        }

        VolumetricBox box = beam.box;
        // The origin is made camera-relative, so the box vertices and BeamOrigin share the space
        // the inverse matrices map back to.
        Vec3 beamOrigin = box.origin().subtract(camPos);
        Vec3 forward = box.forward();
        Vec3 right = box.right();
        Vec3 up = box.up();

        setUniformSafe(shader, "MaxSpan", box.span());
        setUniformSafe(shader, "MaxBack", box.back());
        setUniformSafe(shader, "MaxForward", box.front());
        setUniformSafe(shader, "DetailScale", VolumetricBox.detailScale(box.bounds(), camPos));
        setUniformSafe(shader, "BeamLength", beam.length);
        setUniformSafe(shader, "Progress", progress);
        setUniformSafe(shader, "Seed", beam.seed);
        setUniformSafe(shader, "IsCommander", beam.isCommander ? 1.0F : 0.0F);
        // CamRight and CamUp receive the box's own side axes from VolumetricBox, not the camera's.
        setUniformSafe(shader, "CamRight", (float) right.x, (float) right.y, (float) right.z);
        setUniformSafe(shader, "CamUp", (float) up.x, (float) up.y, (float) up.z);
        setUniformSafe(shader, "Forward", (float) forward.x, (float) forward.y, (float) forward.z);
        setUniformSafe(shader, "BeamOrigin", (float) beamOrigin.x, (float) beamOrigin.y, (float) beamOrigin.z);

        // Each beam uploads and draws its own triangle box in position-texture format, so the
        // uniforms set above apply to this beam only.
        BufferBuilder buffer = Tesselator.getInstance().begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_TEX);
        ReflectShieldVolumetricRenderer.emitRightHandedBox(vertexMatrix, buffer, beamOrigin, right, up, forward,
                box.span(), box.back(), box.front());
        // setShader comes before the draw so drawWithShader uses this instance with the uniforms
        // just set.
        RenderSystem.setShader(() -> shader);
        BufferUploader.drawWithShader(buffer.buildOrThrow());
    }

    /**
     * Uniforms the shader does not declare are skipped rather than dereferencing null.
     */
    private static void setUniformSafe(ShaderInstance shader, String name, float value) {
        if (shader.getUniform(name) != null) {
            shader.getUniform(name).set(value);
        }
    }

    /**
     * Two-component variant, used for ViewportSize.
     */
    private static void setUniformSafe(ShaderInstance shader, String name, float x, float y) {
        if (shader.getUniform(name) != null) {
            shader.getUniform(name).set(x, y);
        }
    }

    /**
     * Three-component variant, used for the axis and origin vectors.
     */
    private static void setUniformSafe(ShaderInstance shader, String name, float x, float y, float z) {
        if (shader.getUniform(name) != null) {
            shader.getUniform(name).set(x, y, z);
        }
    }
}
