// Host example's frame recorder (stands in for what the GPU would be given), not game code: the blaze3d stand-ins record each draw here (stage, mode, format, vertices, shader and uniform values) and the client prints a frame summary.
package host.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.MeshData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import javax.annotation.Nullable;
import net.minecraft.client.renderer.ShaderInstance;
import org.joml.Matrix4f;

public final class Frame {
    /** One recorded draw. Positions are x, y, z per vertex as given (world draws are relative to the camera). */
    public record Draw(String stage, String what, String shader, String mode, String format, float[] positions,
                       Map<String, String> uniforms, Map<String, String> textures, String state) {
        public int vertices() {
            return positions.length / 3;
        }

        /** The line the summary prints, without the vertex details. */
        public String key() {
            return "[" + stage + "] " + what + ": " + shader + " " + mode + " " + format
                    + (uniforms.isEmpty() ? "" : " " + uniforms) + (textures.isEmpty() ? "" : " textures " + textures) + " | " + state;
        }
    }

    /** True while a GL context is current on the render thread (the stand-ins then pass state and framebuffer calls to GL). */
    public static volatile boolean gl;
    private static String stage = "setup";
    private static String header = "no frame rendered yet";
    private static List<Draw> draws = new ArrayList<>();
    private static List<String> notes = new ArrayList<>();
    private static List<Draw> lastDraws = List.of();
    private static String lastSummary = "no frame rendered yet";
    private static final Map<Integer, float[]> CLEAR_COLORS = new HashMap<>();

    private Frame() {
    }

    public static void begin(String frameHeader) {
        header = frameHeader;
        draws = new ArrayList<>();
        notes = new ArrayList<>();
        stage = "setup";
    }

    public static void stage(String name) {
        stage = name;
    }

    public static String stage() {
        return stage;
    }

    /** Records a batch drawn with a shader (the standard matrices are set on it first, as the draw would). */
    public static void draw(String what, MeshData mesh, @Nullable ShaderInstance shader, Matrix4f modelView, Matrix4f projection) {
        Map<String, String> uniforms = new LinkedHashMap<>();
        Map<String, String> textures = new TreeMap<>();
        if (shader != null) {
            shader.setDefaultUniforms(modelView, projection);
            for (Uniform u : shader.uniforms()) {
                if (!u.getType().startsWith("matrix")) uniforms.put(u.getName(), u.toString());
            }
            textures.putAll(shader.samplers());
        }
        RenderSystem.shaderTextures().forEach((unit, tex) -> textures.putIfAbsent("unit" + unit, tex));
        float[] c = RenderSystem.getShaderColor();
        String state = RenderSystem.describeState() + (c[0] == 1 && c[1] == 1 && c[2] == 1 && c[3] == 1 ? ""
                : String.format(Locale.ROOT, ", colour (%.2f,%.2f,%.2f,%.2f)", c[0], c[1], c[2], c[3]));
        draws.add(new Draw(stage, what, shader == null ? "no shader" : shader.getName(), mesh.mode().name(), mesh.format().toString(),
                mesh.positions(), uniforms, textures, state));
    }

    /** Records a batch of a render type (entity and GUI buffers). */
    public static void drawBatch(String what, String renderType, MeshData mesh) {
        draws.add(new Draw(stage, what, renderType, mesh.mode().name(), mesh.format().toString(), mesh.positions(), Map.of(), Map.of(), "render type"));
    }

    /** A line for the summary (fog, particles, sounds, framebuffer copies). */
    public static void note(String line) {
        notes.add("[" + stage + "] " + line);
    }

    public static void clearColor(RenderTarget target, float r, float g, float b, float a) {
        CLEAR_COLORS.put(target.frameBufferId, new float[]{r, g, b, a});
    }

    /** The colour the target was last cleared to (what a screenshot shows without GL). */
    public static float[] clearColorOf(RenderTarget target) {
        return CLEAR_COLORS.getOrDefault(target.frameBufferId, new float[]{0, 0, 0, 1});
    }

    public static void end() {
        lastDraws = List.copyOf(draws);
        StringBuilder sb = new StringBuilder(header).append("\n  ").append(draws.size()).append(" draw(s), ")
                .append(draws.stream().mapToInt(Draw::vertices).sum()).append(" vertices");
        for (int i = 0; i < draws.size(); ) {
            Draw d = draws.get(i);
            int j = i, verts = 0;
            float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE}, max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            while (j < draws.size() && draws.get(j).key().equals(d.key())) {
                float[] p = draws.get(j++).positions();
                verts += p.length / 3;
                for (int k = 0; k < p.length; k++) {
                    min[k % 3] = Math.min(min[k % 3], p[k]);
                    max[k % 3] = Math.max(max[k % 3], p[k]);
                }
            }
            sb.append("\n  ").append(d.key()).append(j - i > 1 ? " x" + (j - i) : "").append(", ").append(verts).append(" vertices");
            if (verts > 0) {
                sb.append(String.format(Locale.ROOT, " in (%.2f..%.2f, %.2f..%.2f, %.2f..%.2f)", min[0], max[0], min[1], max[1], min[2], max[2]));
            }
            i = j;
        }
        notes.forEach(n -> sb.append("\n  ").append(n));
        lastSummary = sb.toString();
    }

    public static List<Draw> lastDraws() {
        return lastDraws;
    }

    public static String lastSummary() {
        return lastSummary;
    }
}
