// Stand-in for Minecraft 1.21.1 ParticleOptions (class_2394).
package net.minecraft;

public interface class_2394 {
    class_2396<?> getType();
}
