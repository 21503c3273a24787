// Stand-in for Minecraft 1.21.1 Entity (class_1297): position, box, tags, id and uuid in a level.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.server.MinecraftServer;

public abstract class class_1297 implements class_2165 {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final class_1299<?> type;
    private class_1937 level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private class_243 deltaMovement = class_243.ZERO;
    private class_4048 dimensions;
    private class_238 boundingBox;
    private final Set<String> tags = new HashSet<>();
    private boolean removed;

    protected class_1297(class_1299<?> type, class_1937 level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.boundingBox = dimensions.makeBoundingBox(0, 0, 0);
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public class_1937 method_37908() {
        return level;
    }

    public class_1937 level() {
        return method_37908();
    }

    void setLevel(class_1937 level) {
        this.level = level;
    }

    public MinecraftServer getServer() {
        return level == null ? null : level.getServer();
    }

    public class_5455 method_56673() {
        return level.registryAccess();
    }

    public class_5455 registryAccess() {
        return method_56673();
    }

    public int method_5628() {
        return id;
    }

    public int getId() {
        return method_5628();
    }

    public UUID method_5667() {
        return uuid;
    }

    public UUID getUUID() {
        return method_5667();
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    // ---- position and size

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        // Only the coordinates and the box change here. Minecraft's setPos also updates the cached
        // block and chunk position and tells the level about the move.
        this.boundingBox = dimensions.makeBoundingBox(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        method_5814(x, y, z);
    }

    public void method_33574(class_243 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void setPos(class_243 pos) {
        method_33574(pos);
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public class_2338 method_24515() {
        return class_2338.containing(x, y, z);
    }

    public class_2338 blockPosition() {
        return method_24515();
    }

    public double method_5649(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public float getYRot() {
        return yRot;
    }

    /** The horizontal direction the entity faces. */
    public class_2350 getDirection() {
        return class_2350.fromYRot(yRot);
    }

    public class_243 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(class_243 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public class_238 method_5829() {
        return boundingBox;
    }

    public class_238 getBoundingBox() {
        return method_5829();
    }

    public class_4048 method_18377(class_4050 pose) {
        return type.getDimensions();
    }

    public class_4048 getDimensions(class_4050 pose) {
        return method_18377(pose);
    }

    public void method_18382() {
        // This always uses the STANDING pose, whereas Minecraft uses the entity's current pose.
        dimensions = getDimensions(class_4050.STANDING);
        boundingBox = dimensions.makeBoundingBox(x, y, z);
    }

    public void refreshDimensions() {
        method_18382();
    }

    // ---- tags, life

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        // There is no limit here, unlike Minecraft, which refuses a new tag once the entity
        // already holds 1024.
        return tags.add(tag);
    }

    public boolean method_5805() {
        return !removed;
    }

    public boolean isAlive() {
        return method_5805();
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Removes the entity from its level for good. */
    public void method_31472() {
        removed = true;
        if (level != null) {
            level.removeEntity(this);
        }
    }

    public void discard() {
        method_31472();
    }

    /**
     * This is empty here, whereas Minecraft's Entity tick runs baseTick.
     */
    public void method_5773() {
    }

    public void tick() {
        method_5773();
    }

    /** Entities other than players ignore system messages. */
    @Override
    public void method_43496(class_2561 message) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type + " #" + id + " at " + x + ", " + y + ", " + z + "]";
    }
}
