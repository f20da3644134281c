// Stand-in for net.minecraft.client.renderer.MultiBufferSource (Minecraft 1.21.1), not the game's code: one buffer per render type; the buffer source records each batch in the frame when it ends.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;
import host.client.Frame;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return builders.computeIfAbsent(type, t -> new BufferBuilder(t.mode(), t.format()));
        }

        /** Draws (records) every batch begun since the last call, labelled with what drew it. */
        public void endBatch(String what) {
            // Unlike the game's endBatch, this takes a label to record batches under.
            builders.forEach((type, builder) -> {
                MeshData mesh = builder.build();
                if (mesh != null) Frame.drawBatch(what, type.toString(), mesh);
            });
            builders.clear();
        }
    }
}
