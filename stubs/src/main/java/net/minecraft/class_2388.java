// Stand-in for Minecraft 1.21.1 BlockParticleOption (class_2388).
package net.minecraft;

public record class_2388(class_2396<class_2388> type, class_2680 state) implements class_2394 {
    @Override
    public class_2396<class_2388> getType() {
        return type;
    }
}
