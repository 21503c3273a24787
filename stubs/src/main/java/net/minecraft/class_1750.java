// Stand-in for Minecraft 1.21.1 BlockPlaceContext (class_1750).
package net.minecraft;

public class class_1750 extends class_1838 {
    private final boolean replaceClicked;

    public class_1750(class_1937 level, class_1657 player, class_1268 hand, class_1799 itemStack, class_3965 hitResult) {
        super(level, player, hand, itemStack, hitResult);
        this.replaceClicked = level.method_8320(hitResult.getBlockPos()).canBeReplaced(this);
    }

    public class_1750(class_1838 context) {
        this(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
    }

    /** The clicked block when it can be replaced, otherwise the block next to the clicked face. */
    @Override
    public class_2338 method_8037() {
        class_2338 clicked = getHitResult().getBlockPos();
        return replaceClicked ? clicked : clicked.method_10093(getClickedFace());
    }

    public boolean canPlace() {
        return replaceClicked || getLevel().method_8320(getClickedPos()).canBeReplaced(this);
    }
}
