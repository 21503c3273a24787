// Stand-in for Minecraft 1.21.1 ParticleTypes (class_2398).
package net.minecraft;

public final class class_2398 {
    public static final class_2396<class_2388> BLOCK = new class_2396<>();
    public static final class_2400 CRIT = new class_2400();

    private class_2398() {
    }
}
