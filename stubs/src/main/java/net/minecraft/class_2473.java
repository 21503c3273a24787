// Stand-in for Minecraft 1.21.1 SaplingBlock (class_2473); trees do not grow here (no world generation).
package net.minecraft;

public class class_2473 extends class_2261 {
    public class_2473(class_4970.class_2251 properties) {
        super(properties);
    }
}
