// Stand-in for Minecraft 1.21.1 Mob (class_1308): a living entity with navigation.
package net.minecraft;

public abstract class class_1308 extends class_1309 {
    private final class_1408 navigation;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 level) {
        super(type, level);
        this.navigation = new class_1408(this, level);
    }

    public class_1408 method_5942() {
        return navigation;
    }

    public class_1408 getNavigation() {
        return method_5942();
    }
}
