// Stand-in for com.mojang.blaze3d.vertex.VertexSorting (Minecraft 1.21.1), not the game's code: how translucent quads would be ordered (only named here).
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    VertexSorting DISTANCE_TO_ORIGIN = new VertexSorting() {
        @Override
        public String toString() {
            return "DISTANCE_TO_ORIGIN";
        }
    };
}
