// Stand-in for net.minecraft.client.renderer.ShaderInstance (Minecraft 1.21.1 with NeoForge's constructor), not the game's code: a core shader read from its JSON (programs, samplers, uniforms); its GLSL is compiled and linked when a GL context exists.
package net.minecraft.client.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.shaders.AbstractUniform;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;
import host.client.Frame;
import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL20;

/**
 * Reads a core shader's JSON for its samplers and uniforms and, only when Frame.gl is set,
 * compiles and links its programs; otherwise the program id stays 0, and unlike vanilla the GLSL
 * is compiled exactly as read, with no #moj_import preprocessing. The name-only constructor has no
 * vanilla counterpart and makes just the model-view, projection and colour uniforms. A sampler
 * keeps a text label of what was bound rather than the bound object. setDefaultUniforms sets only
 * the two matrices and the shader colour, where vanilla's also takes the draw mode and window and
 * sets fog, screen-size and time uniforms.
 */
public class ShaderInstance implements AutoCloseable {
    private static final AbstractUniform DUMMY = new AbstractUniform();
    private final String name;
    private final Map<String, Uniform> uniforms = new LinkedHashMap<>();
    private final Map<String, String> samplers = new LinkedHashMap<>();
    private int programId;
    @Nullable public final Uniform MODEL_VIEW_MATRIX;
    @Nullable public final Uniform PROJECTION_MATRIX;
    @Nullable public final Uniform COLOR_MODULATOR;

    /** Reads {@code assets/<ns>/shaders/core/<path>.json} and, with a GL context, compiles its vertex and fragment programs. */
    public ShaderInstance(ResourceProvider provider, ResourceLocation id, VertexFormat format) throws IOException {
        this.name = id.toString();
        JsonObject json;
        try (Reader in = provider.getResourceOrThrow(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "shaders/core/" + id.getPath() + ".json")).openAsReader()) {
            json = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (JsonElement e : array(json, "samplers")) samplers.put(e.getAsJsonObject().get("name").getAsString(), "unset");
        for (JsonElement e : array(json, "uniforms")) {
            JsonObject u = e.getAsJsonObject();
            Uniform uniform = new Uniform(u.get("name").getAsString(), u.get("type").getAsString(), u.get("count").getAsInt());
            JsonArray values = u.getAsJsonArray("values");
            float[] v = new float[values.size()];
            for (int i = 0; i < v.length; i++) v[i] = values.get(i).getAsFloat();
            if (v.length == 16) uniform.set(new Matrix4f().set(v));
            else if (v.length > 0) uniform.set(v[0], v.length > 1 ? v[1] : 0, v.length > 2 ? v[2] : 0, v.length > 3 ? v[3] : 0);
            uniforms.put(uniform.getName(), uniform);
        }
        MODEL_VIEW_MATRIX = uniforms.get("ModelViewMat");
        PROJECTION_MATRIX = uniforms.get("ProjMat");
        COLOR_MODULATOR = uniforms.get("ColorModulator");
        if (Frame.gl) {
            int vertex = compile(provider, json.get("vertex").getAsString(), ".vsh", GL20.GL_VERTEX_SHADER);
            int fragment = compile(provider, json.get("fragment").getAsString(), ".fsh", GL20.GL_FRAGMENT_SHADER);
            programId = GL20.glCreateProgram();
            GL20.glAttachShader(programId, vertex);
            GL20.glAttachShader(programId, fragment);
            List<String> attributes = format.getElementAttributeNames();
            for (int i = 0; i < attributes.size(); i++) GL20.glBindAttribLocation(programId, i, attributes.get(i));
            GL20.glLinkProgram(programId);
            GL20.glDeleteShader(vertex);
            GL20.glDeleteShader(fragment);
            if (GL20.glGetProgrami(programId, GL20.GL_LINK_STATUS) == 0) {
                throw new IOException("Shader " + name + " failed to link: " + GL20.glGetProgramInfoLog(programId).trim());
            }
        }
    }

    /** A built-in vanilla shader (no JSON here): the standard matrices and colour, and its samplers. */
    public ShaderInstance(String name, VertexFormat format, String... samplerNames) {
        this.name = name;
        for (String s : samplerNames) samplers.put(s, "unset");
        uniforms.put("ModelViewMat", MODEL_VIEW_MATRIX = new Uniform("ModelViewMat", "matrix4x4", 16));
        uniforms.put("ProjMat", PROJECTION_MATRIX = new Uniform("ProjMat", "matrix4x4", 16));
        uniforms.put("ColorModulator", COLOR_MODULATOR = new Uniform("ColorModulator", "float", 4));
        COLOR_MODULATOR.set(1, 1, 1, 1);
    }

    private static JsonArray array(JsonObject json, String key) {
        return json.has(key) ? json.getAsJsonArray(key) : new JsonArray();
    }

    private int compile(ResourceProvider provider, String program, String extension, int type) throws IOException {
        ResourceLocation id = ResourceLocation.parse(program);
        StringWriter source = new StringWriter();
        try (Reader in = provider.getResourceOrThrow(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "shaders/core/" + id.getPath() + extension)).openAsReader()) {
            in.transferTo(source);
        }
        int shader = GL20.glCreateShader(type);
        GL20.glShaderSource(shader, source.toString());
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) == 0) {
            throw new IOException("Shader " + name + ": " + id + extension + " failed to compile: " + GL20.glGetShaderInfoLog(shader).trim());
        }
        return shader;
    }

    public String getName() {
        return name;
    }

    /** The GL program (0 without a GL context). */
    public int getId() {
        return programId;
    }

    @Nullable
    public Uniform getUniform(String name) {
        return uniforms.get(name);
    }

    public AbstractUniform safeGetUniform(String name) {
        Uniform u = uniforms.get(name);
        return u != null ? u : DUMMY;
    }

    public List<Uniform> uniforms() {
        return new ArrayList<>(uniforms.values());
    }

    /** Sampler names and what is bound to each (a GL texture id, a render target or a texture id). */
    public Map<String, String> samplers() {
        return Map.copyOf(samplers);
    }

    public void setSampler(String name, Object texture) {
        samplers.put(name, texture instanceof Integer id ? "gl#" + id
                : texture instanceof RenderTarget t ? "target#" + t.frameBufferId : String.valueOf(texture));
    }

    /** What a draw sets before drawing: the matrices and the shader colour. */
    public void setDefaultUniforms(Matrix4f modelView, Matrix4f projection) {
        if (MODEL_VIEW_MATRIX != null) MODEL_VIEW_MATRIX.set(modelView);
        if (PROJECTION_MATRIX != null) PROJECTION_MATRIX.set(projection);
        float[] c = RenderSystem.getShaderColor();
        if (COLOR_MODULATOR != null) COLOR_MODULATOR.set(c[0], c[1], c[2], c[3]);
    }

    @Override
    public void close() {
        if (Frame.gl && programId > 0) GL20.glDeleteProgram(programId);
        programId = 0;
    }
}
