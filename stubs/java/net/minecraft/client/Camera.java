// Stand-in for net.minecraft.client.Camera (Minecraft 1.21.1), not the game's code: the first-person camera at an entity's eyes, its rotation and basis vectors.
package net.minecraft.client;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot, yRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0, 0, 1), up = new Vector3f(0, 1, 0), left = new Vector3f(1, 0, 0);
    @Nullable private Entity entity;
    private FogType fluid = FogType.NONE;

    /** Places the camera at the entity's eyes (interpolated) looking along its view rotation. */
    public void setup(Entity entity, float partialTick) {
        // Unlike the game's setup, which also takes the level and third-person flags, this always
        // gives a first-person view, and the eye height is read directly instead of being smoothed
        // between ticks.
        this.entity = entity;
        position = new Vec3(Mth.lerp(partialTick, entity.xOld, entity.getX()),
                Mth.lerp(partialTick, entity.yOld, entity.getY()) + entity.getEyeHeight(), Mth.lerp(partialTick, entity.zOld, entity.getZ()));
        yRot = Mth.rotLerp(partialTick, entity.yRotO, entity.getYRot());
        xRot = Mth.lerp(partialTick, entity.xRotO, entity.getXRot());
        // Yaw 0 looks along +z and -90 along +x; positive pitch looks down.
        rotation.rotationYXZ((float) Math.PI - yRot * Mth.DEG_TO_RAD, -xRot * Mth.DEG_TO_RAD, 0.0F);
        rotation.transform(new Vector3f(0, 0, -1), forwards);
        rotation.transform(new Vector3f(0, 1, 0), up);
        rotation.transform(new Vector3f(-1, 0, 0), left);
        BlockState at = entity.level().getBlockState(BlockPos.containing(position));
        // Only the block's identity is checked, so waterlogged blocks give NONE and powder snow is
        // never reported, unlike the game, which reads the fluid state and has POWDER_SNOW.
        fluid = at.is(Blocks.WATER) ? FogType.WATER : at.is(Blocks.LAVA) ? FogType.LAVA : FogType.NONE;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Vector3f getLookVector() {
        return forwards;
    }

    public Vector3f getUpVector() {
        return up;
    }

    public Vector3f getLeftVector() {
        return left;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    @Nullable
    public Entity getEntity() {
        return entity;
    }

    public FogType getFluidInCamera() {
        return fluid;
    }
}
