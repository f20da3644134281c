// Stand-in for net.minecraft.network.syncher.EntityDataAccessor (Minecraft 1.21.1), not the game's code: the id and type of one synched entity field.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
