// Stand-in for Minecraft 1.21.1 FurnaceBlockEntity (class_3866); as smoker or blast furnace it cooks twice as fast.
package net.minecraft;

public class class_3866 extends class_2609 {
    public class_3866(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    @Override
    protected int getTotalCookTime() {
        return getType() == class_2591.FURNACE ? 200 : 100;
    }
}
