// Stand-in for net.minecraft.world.entity.ai.control.LookControl (Minecraft 1.21.1), not the game's code: turns a mob's head toward a wanted point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected boolean lookAtPending;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(Vec3 pos) {
        wantedX = pos.x;
        wantedY = pos.y;
        wantedZ = pos.z;
        lookAtPending = true;
    }

    public void setLookAt(Entity entity) { setLookAt(entity.getEyePosition()); }

    /** Points the head yaw and pitch straight at the wanted point, once per request. */
    public void tick() {
        if (!lookAtPending) return;
        lookAtPending = false;
        Vec3 eye = mob.getEyePosition();
        double dx = wantedX - eye.x, dy = wantedY - eye.y, dz = wantedZ - eye.z;
        // Snaps at once here; the game turns the head a limited amount per tick.
        mob.setYHeadRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        mob.setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
    }
}
