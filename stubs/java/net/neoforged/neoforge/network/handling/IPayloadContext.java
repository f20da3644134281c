// Stand-in for net.neoforged.neoforge.network.handling.IPayloadContext (NeoForge 21.1), not NeoForge's code: the receiving side of a payload.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** Runs the task on the receiving side's next tick. */
    CompletableFuture<Void> enqueueWork(Runnable task);

    /** The receiving client's player, or the sending player on the server. */
    Player player();
}
