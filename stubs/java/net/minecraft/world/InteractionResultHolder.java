// Stand-in for net.minecraft.world.InteractionResultHolder (Minecraft 1.21.1), not the game's code: a result with the object it returns.
package net.minecraft.world;

/**
 * Lacks the game's success, consume and fail factories; only sidedSuccess and pass exist.
 */
public class InteractionResultHolder<T> {
    private final InteractionResult result;
    private final T object;

    public InteractionResultHolder(InteractionResult result, T object) {
        this.result = result;
        this.object = object;
    }

    public static <T> InteractionResultHolder<T> sidedSuccess(T object, boolean isClientSide) {
        return new InteractionResultHolder<>(InteractionResult.sidedSuccess(isClientSide), object);
    }

    public static <T> InteractionResultHolder<T> pass(T object) { return new InteractionResultHolder<>(InteractionResult.PASS, object); }

    public InteractionResult getResult() { return result; }

    public T getObject() { return object; }
}
