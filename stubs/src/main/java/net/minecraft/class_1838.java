// Stand-in for Minecraft 1.21.1 UseOnContext (class_1838).
package net.minecraft;

/**
 * Lacks UseOnContext's getClickLocation, getRotation and isSecondaryUseActive, so code under test
 * cannot read the exact hit point or whether the player sneaks.
 */
public class class_1838 {
    private final class_1937 level;
    private final class_1657 player;
    private final class_1268 hand;
    private final class_1799 itemStack;
    private final class_3965 hitResult;

    public class_1838(class_1937 level, class_1657 player, class_1268 hand, class_1799 itemStack, class_3965 hitResult) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.itemStack = itemStack;
        this.hitResult = hitResult;
    }

    protected class_3965 getHitResult() {
        return hitResult;
    }

    public class_1937 method_8045() {
        return level;
    }

    public class_1937 getLevel() {
        return method_8045();
    }

    public class_1657 getPlayer() {
        return player;
    }

    public class_1268 getHand() {
        return hand;
    }

    public class_1799 getItemInHand() {
        return itemStack;
    }

    public class_2338 method_8037() {
        return hitResult.getBlockPos();
    }

    public class_2338 getClickedPos() {
        return method_8037();
    }

    public class_2350 getClickedFace() {
        return hitResult.getDirection();
    }

    public class_2350 method_8042() {
        return player == null ? class_2350.NORTH : class_2350.fromYRot(player.getYRot());
    }

    public class_2350 getHorizontalDirection() {
        return method_8042();
    }
}
