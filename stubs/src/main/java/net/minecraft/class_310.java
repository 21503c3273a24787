// Stand-in for Minecraft 1.21.1 Minecraft (class_310), the client: only the screen being shown.
package net.minecraft;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public class_437 screen;

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public static class_310 getInstance() {
        return method_1551();
    }

    public void method_1507(class_437 screen) {
        this.screen = screen;
    }

    public void setScreen(class_437 screen) {
        method_1507(screen);
    }
}
