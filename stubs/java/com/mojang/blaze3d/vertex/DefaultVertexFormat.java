// Stand-in for com.mojang.blaze3d.vertex.DefaultVertexFormat (Minecraft 1.21.1), not the game's code: the vanilla vertex formats by name and element list.
package com.mojang.blaze3d.vertex;

import java.util.List;

/**
 * Each format carries element names only, without the element types, counts and byte offsets that
 * the game's formats have.
 */
public class DefaultVertexFormat {
    public static final VertexFormat POSITION = new VertexFormat("POSITION", List.of("Position"));
    public static final VertexFormat POSITION_COLOR = new VertexFormat("POSITION_COLOR", List.of("Position", "Color"));
    public static final VertexFormat POSITION_TEX = new VertexFormat("POSITION_TEX", List.of("Position", "UV0"));
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("POSITION_TEX_COLOR", List.of("Position", "UV0", "Color"));
    public static final VertexFormat POSITION_TEX_COLOR_NORMAL = new VertexFormat("POSITION_TEX_COLOR_NORMAL", List.of("Position", "UV0", "Color", "Normal"));
    public static final VertexFormat NEW_ENTITY = new VertexFormat("NEW_ENTITY", List.of("Position", "Color", "UV0", "UV1", "UV2", "Normal"));
    public static final VertexFormat BLOCK = new VertexFormat("BLOCK", List.of("Position", "Color", "UV0", "UV2", "Normal"));
}
