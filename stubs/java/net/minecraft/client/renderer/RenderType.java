// Stand-in for net.minecraft.client.renderer.RenderType (Minecraft 1.21.1), not the game's code: a named way of drawing (texture, vertex format, mode) that buffers are kept per.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceLocation;

/**
 * Each factory here builds a new QUADS type that holds no GL state and equals any type with the
 * same name and texture, whereas vanilla returns shared memoized instances.
 */
public abstract class RenderType {
    private final String name;
    @Nullable private final ResourceLocation texture;
    private final VertexFormat format;
    private final VertexFormat.Mode mode;

    protected RenderType(String name, @Nullable ResourceLocation texture, VertexFormat format, VertexFormat.Mode mode) {
        this.name = name;
        this.texture = texture;
        this.format = format;
        this.mode = mode;
    }

    private static RenderType of(String name, @Nullable ResourceLocation texture, VertexFormat format) {
        return new RenderType(name, texture, format, VertexFormat.Mode.QUADS) {
        };
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return of("entity_cutout_no_cull", texture, DefaultVertexFormat.NEW_ENTITY);
    }

    public static RenderType eyes(ResourceLocation texture) {
        return of("eyes", texture, DefaultVertexFormat.NEW_ENTITY);
    }

    public static RenderType solid() {
        return of("solid", null, DefaultVertexFormat.BLOCK);
    }

    public VertexFormat format() {
        return format;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType r && r.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "(" + texture + ")";
    }
}
