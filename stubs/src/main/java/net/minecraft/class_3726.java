// Stand-in for Minecraft 1.21.1 CollisionContext (class_3726).
package net.minecraft;

public interface class_3726 {
    class_3726 EMPTY = new class_3726() {
    };

    static class_3726 empty() {
        return EMPTY;
    }
}
