// Stand-in for net.minecraft.world.InteractionResult (Minecraft 1.21.1), not the game's code.
package net.minecraft.world;

public enum InteractionResult {
    /**
     * Lacks CONSUME_PARTIAL and SUCCESS_NO_ITEM_USED.
     */
    SUCCESS, CONSUME, PASS, FAIL;

    /** Success that swings the arm on the client, consumed on the server. */
    public static InteractionResult sidedSuccess(boolean isClientSide) { return isClientSide ? SUCCESS : CONSUME; }
}
