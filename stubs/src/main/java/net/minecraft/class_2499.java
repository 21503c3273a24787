// Stand-in for Minecraft 1.21.1 ListTag (class_2499).
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> list = new ArrayList<>();

    /** The type id of the elements (that of the first), 0 while empty. */
    public byte getElementType() {
        return list.isEmpty() ? 0 : list.get(0).getId();
    }

    public class_2487 getCompound(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof class_2487 tag ? tag : new class_2487();
    }

    public class_2487 method_10602(int index) {
        return getCompound(index);
    }

    @Override
    public class_2520 get(int index) {
        return list.get(index);
    }

    @Override
    public class_2520 set(int index, class_2520 tag) {
        return list.set(index, tag);
    }

    @Override
    public void add(int index, class_2520 tag) {
        // Accepts a tag of any type here, unlike Minecraft's ListTag, which throws when its type
        // differs from the list's element type.
        list.add(index, tag);
    }

    @Override
    public class_2520 remove(int index) {
        return list.remove(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public class_2499 copy() {
        class_2499 copy = new class_2499();
        for (class_2520 tag : list) copy.add(tag.copy());
        return copy;
    }
}
