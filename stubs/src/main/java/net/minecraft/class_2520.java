// Stand-in for Minecraft 1.21.1 Tag (class_2520), the NBT value.
package net.minecraft;

public interface class_2520 {
    byte TAG_BYTE = 1;
    byte TAG_INT = 3;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    class_2520 copy();
}
