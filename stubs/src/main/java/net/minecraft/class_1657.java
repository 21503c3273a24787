// Stand-in for Minecraft 1.21.1 Player (class_1657): profile, inventory, hands, game mode, received chat.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class class_1657 extends class_1309 {
    private final GameProfile gameProfile;
    private final class_1661 inventory = new class_1661(this);
    private class_1799 offhandItem = class_1799.EMPTY;
    /**
     * This is a plain flag set through setCreative. Minecraft's Player has no such setter and
     * takes creative from the game mode.
     */
    private boolean creative;
    private final List<String> receivedMessages = new ArrayList<>();

    protected class_1657(class_1937 level, GameProfile gameProfile) {
        super(class_1299.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
    }

    public GameProfile method_7334() {
        return gameProfile;
    }

    public GameProfile getGameProfile() {
        return method_7334();
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public boolean method_7337() {
        return creative;
    }

    public boolean isCreative() {
        return method_7337();
    }

    /** The game mode: creative (true) or survival (false). */
    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    public class_1799 getItemInHand(class_1268 hand) {
        return hand == class_1268.MAIN_HAND ? inventory.getSelected() : offhandItem;
    }

    public void setItemInHand(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.MAIN_HAND) {
            inventory.setItem(inventory.selected, stack);
        } else {
            offhandItem = stack;
        }
    }

    public class_1799 getMainHandItem() {
        return getItemInHand(class_1268.MAIN_HAND);
    }

    /** Keeps each system message as the plain text the player would read in chat. */
    @Override
    public void method_43496(class_2561 message) {
        receivedMessages.add(message.getString());
    }

    public List<String> getReceivedMessages() {
        return Collections.unmodifiableList(receivedMessages);
    }
}
