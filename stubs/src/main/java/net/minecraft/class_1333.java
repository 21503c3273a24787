// Stand-in for Minecraft 1.21.1 LookControl (class_1333): remembers where the mob was told to look.
package net.minecraft;

public class class_1333 {
    protected final class_1308 mob;
    private double wantedX;
    private double wantedY;
    private double wantedZ;
    private boolean lookAtSet;

    public class_1333(class_1308 mob) {
        this.mob = mob;
    }

    public void setLookAt(double x, double y, double z) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        lookAtSet = true;
    }
}
