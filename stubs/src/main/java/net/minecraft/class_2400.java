// Stand-in for Minecraft 1.21.1 SimpleParticleType (class_2400).
package net.minecraft;

public class class_2400 extends class_2396<class_2400> implements class_2394 {
    @Override
    public class_2400 getType() {
        return this;
    }
}
