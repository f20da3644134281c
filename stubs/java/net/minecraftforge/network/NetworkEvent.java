// Stand-in for net.minecraftforge.network.NetworkEvent (Forge 1.19/1.20), not Forge's code: the context handed to an old SimpleChannel message handler.
package net.minecraftforge.network;

import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class NetworkEvent {
    public static class Context {
        @Nullable
        private final ServerPlayer sender;
        private final Queue<Runnable> work;
        private boolean packetHandled;

        /** sender is the sending player for server-bound messages, null for client-bound ones; work is the receiving side's queue. */
        public Context(@Nullable ServerPlayer sender, Queue<Runnable> work) {
            this.sender = sender;
            this.work = work;
        }

        /** Runs the work on the receiving side's next tick. */
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            return NetworkRegistry.enqueue(work, task);
        }

        @Nullable
        public ServerPlayer getSender() {
            return sender;
        }

        public void setPacketHandled(boolean handled) {
            this.packetHandled = handled;
        }
    }
}
