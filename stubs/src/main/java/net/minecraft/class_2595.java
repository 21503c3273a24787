// Stand-in for Minecraft 1.21.1 ChestBlockEntity (class_2595): 27 slots.
package net.minecraft;

public class class_2595 extends class_2624 {
    public class_2595(class_2338 pos, class_2680 state) {
        super(class_2591.CHEST, pos, state, 27);
    }
}
