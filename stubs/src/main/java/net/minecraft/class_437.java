// Stand-in for Minecraft 1.21.1 Screen (class_437): a screen that closes itself.
package net.minecraft;

public abstract class class_437 {
    public void method_25419() {
        class_310.getInstance().setScreen(null);
    }
}
