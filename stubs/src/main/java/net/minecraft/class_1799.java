// Stand-in for Minecraft 1.21.1 ItemStack (class_1799).
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class class_1799 implements class_9322 {
    public static final class_1799 EMPTY = new class_1799(null, 0, new LinkedHashMap<>());
    public static final class_1799 field_8037 = EMPTY;

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this(item.asItem(), count, new LinkedHashMap<>());
    }

    private class_1799(class_1792 item, int count, Map<class_9331<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = components;
    }

    public boolean isEmpty() {
        return item == null || item == class_1802.AIR || count <= 0;
    }

    public boolean method_7960() {
        return isEmpty();
    }

    public class_1792 getItem() {
        return isEmpty() ? class_1802.AIR : item;
    }

    public class_1792 method_7909() {
        return getItem();
    }

    public boolean is(class_1792 other) {
        return getItem() == other;
    }

    public boolean method_31574(class_1792 other) {
        return is(other);
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public int method_7947() {
        return getCount();
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void method_7939(int count) {
        setCount(count);
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    public int method_7914() {
        return getMaxStackSize();
    }

    public void grow(int amount) {
        setCount(getCount() + amount);
    }

    public void method_7933(int amount) {
        grow(amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public void method_7934(int amount) {
        shrink(amount);
    }

    public class_1799 copy() {
        return isEmpty() ? EMPTY : copyWithCount(count);
    }

    public class_1799 method_7972() {
        return copy();
    }

    public class_1799 copyWithCount(int count) {
        return isEmpty() ? EMPTY : new class_1799(item, count, new LinkedHashMap<>(components));
    }

    /** Takes up to amount items off this stack into a new one. */
    public class_1799 split(int amount) {
        int taken = Math.min(amount, getCount());
        class_1799 part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        // Only components set on this stack are found. Minecraft also falls back to the item's
        // default components.
        return (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(class_9331<? super T> type, T value) {
        if (this == EMPTY) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(class_9331<? extends T> type) {
        return this == EMPTY ? null : (T) components.remove(type);
    }

    public static boolean isSameItem(class_1799 a, class_1799 b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameComponents(class_1799 a, class_1799 b) {
        if (!isSameItem(a, b)) return false;
        return a.isEmpty() && b.isEmpty() || Objects.equals(a.components, b.components);
    }

    public static boolean method_31577(class_1799 a, class_1799 b) {
        return isSameItemSameComponents(a, b);
    }

    /** {id, count, components}; an empty stack saves as an empty tag. Only CustomData components are saved. */
    public class_2520 saveOptional(class_7225.class_7874 registries) {
        class_2487 tag = new class_2487();
        if (isEmpty()) return tag;
        tag.method_10582("id", class_7923.ITEM.getKey(item).toString());
        tag.method_10569("count", count);
        class_2487 saved = new class_2487();
        components.forEach((type, value) -> {
            if (value instanceof class_9279 data) saved.method_10566(type.toString(), data.copyTag());
        });
        if (!saved.method_33133()) tag.method_10566("components", saved);
        return tag;
    }

    public class_2520 method_57375(class_7225.class_7874 registries) {
        return saveOptional(registries);
    }

    /** Reads what saveOptional wrote; an empty, unknown or malformed tag gives EMPTY. */
    public static class_1799 parseOptional(class_7225.class_7874 registries, class_2487 tag) {
        class_1802.bootstrap();
        class_2960 id = class_2960.tryParse(tag.method_10558("id"));
        class_1792 item = id == null ? null : class_7923.ITEM.getOptional(id).orElse(null);
        // A tag without count gives EMPTY here, whereas Minecraft's codec takes a missing count as
        // 1.
        if (item == null || !tag.contains("count")) return EMPTY;
        class_1799 stack = new class_1799(item, tag.method_10550("count"), new LinkedHashMap<>());
        class_2487 saved = tag.method_10562("components");
        // Only BLOCK_ENTITY_DATA is read back and any other saved component is dropped, whereas
        // Minecraft restores every component its codec knows.
        if (saved.contains(class_9334.BLOCK_ENTITY_DATA.toString())) {
            stack.set(class_9334.BLOCK_ENTITY_DATA, class_9279.of(saved.method_10562(class_9334.BLOCK_ENTITY_DATA.toString())));
        }
        return stack;
    }

    public static class_1799 method_57359(class_7225.class_7874 registries, class_2487 tag) {
        return parseOptional(registries, tag);
    }

    /** The item's id, then the lines its item adds. */
    public List<class_2561> getTooltipLines(class_1792.class_9635 context, class_1657 player, class_1836 flag) {
        List<class_2561> lines = new ArrayList<>();
        // Minecraft puts the stack's hover name first, not the item id.
        lines.add(class_2561.literal(getItem().toString()));
        getItem().appendHoverText(this, context, lines, flag);
        return lines;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
