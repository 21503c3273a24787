// Stand-in for Minecraft 1.21.1 BlockTags (class_3481).
package net.minecraft;

public final class class_3481 {
    public static final class_6862<class_2248> LOGS = create("logs");
    public static final class_6862<class_2248> LEAVES = create("leaves");
    public static final class_6862<class_2248> SAPLINGS = create("saplings");

    public static final class_6862<class_2248> field_15475 = LOGS;
    public static final class_6862<class_2248> field_15503 = LEAVES;
    public static final class_6862<class_2248> field_15462 = SAPLINGS;

    private class_3481() {
    }

    private static class_6862<class_2248> create(String name) {
        return class_6862.create(class_7924.BLOCK, class_2960.withDefaultNamespace(name));
    }
}
