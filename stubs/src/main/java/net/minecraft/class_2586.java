// Stand-in for Minecraft 1.21.1 BlockEntity (class_2586).
package net.minecraft;

public abstract class class_2586 {
    private final class_2591<?> type;
    private final class_2338 worldPosition;
    private class_2680 blockState;
    protected class_1937 field_11863;
    private boolean remove;
    private boolean changed;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.worldPosition = pos.method_10062();
        this.blockState = state;
    }

    public class_2591<?> getType() {
        return type;
    }

    public class_1937 method_10997() {
        return field_11863;
    }

    public class_1937 getLevel() {
        return method_10997();
    }

    public void setLevel(class_1937 level) {
        this.field_11863 = level;
    }

    public class_2338 method_11016() {
        return worldPosition;
    }

    public class_2338 getBlockPos() {
        return method_11016();
    }

    public class_2680 method_11010() {
        return blockState;
    }

    public void setBlockState(class_2680 state) {
        this.blockState = state;
    }

    /**
     * Only sets a flag here; with a level set, Minecraft also marks the chunk unsaved and updates
     * comparators.
     */
    public void method_5431() {
        changed = true;
    }

    public void setChanged() {
        method_5431();
    }

    public boolean method_11015() {
        return remove;
    }

    public boolean isRemoved() {
        return method_11015();
    }

    public void setRemoved() {
        remove = true;
    }

    public void clearRemoved() {
        remove = false;
    }

    public void loadAdditional(class_2487 tag, class_7225.class_7874 registries) {
        method_11014(tag, registries);
    }

    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
    }

    public void saveAdditional(class_2487 tag, class_7225.class_7874 registries) {
        method_11007(tag, registries);
    }

    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
    }

    /**
     * Neither this nor saveWithoutMetadata handles data components here; Minecraft also loads and
     * saves the block entity's components.
     */
    public final void loadWithComponents(class_2487 tag, class_7225.class_7874 registries) {
        loadAdditional(tag, registries);
    }

    public final class_2487 saveWithoutMetadata(class_7225.class_7874 registries) {
        class_2487 tag = new class_2487();
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + worldPosition;
    }
}
