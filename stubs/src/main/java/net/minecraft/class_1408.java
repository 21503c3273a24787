// Stand-in for Minecraft 1.21.1 PathNavigation (class_1408): no pathfinding; the mob arrives at once.
package net.minecraft;

public class class_1408 {
    protected final class_1308 mob;
    protected final class_1937 level;

    public class_1408(class_1308 mob, class_1937 level) {
        this.mob = mob;
        this.level = level;
    }

    /** Puts the mob at the target and reports success. */
    public boolean method_6337(double x, double y, double z, double speed) {
        mob.setPos(x, y, z);
        return true;
    }

    public void stop() {
    }
}
