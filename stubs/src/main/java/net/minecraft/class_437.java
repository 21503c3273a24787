// Stand-in for Minecraft 1.21.1 Screen (class_437): a titled screen that closes itself.
package net.minecraft;

public abstract class class_437 {
    protected final class_2561 title;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    public void method_25419() {
        class_310.getInstance().setScreen(null);
    }
}
