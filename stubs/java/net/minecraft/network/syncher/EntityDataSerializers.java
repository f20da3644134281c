// Stand-in for net.minecraft.network.syncher.EntityDataSerializers (Minecraft 1.21.1), not the game's code: the synched value types the mod uses.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    /**
     * Unlike the game's serializers, these carry no stream codec.
     */
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Long> LONG = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>() { };

    private EntityDataSerializers() {
    }
}
