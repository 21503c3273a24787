// Stand-in for Minecraft 1.21.1 AirBlock (class_2189).
package net.minecraft;

/**
 * This keeps the inherited MODEL render shape, where Minecraft's air gives INVISIBLE.
 */
public class class_2189 extends class_2248 {
    public class_2189(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return class_259.method_1073();
    }
}
