// Stand-in for Minecraft 1.21.1 AbstractFurnaceBlockEntity (class_2609): input 0, fuel 1, result 2, plain vanilla cooking.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public abstract class class_2609 extends class_2624 implements class_1278 {
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_FUEL = 1;
    public static final int SLOT_RESULT = 2;
    private static final int[] SLOTS_FOR_UP = {SLOT_INPUT};
    private static final int[] SLOTS_FOR_DOWN = {SLOT_RESULT, SLOT_FUEL};
    private static final int[] SLOTS_FOR_SIDES = {SLOT_FUEL};
    private static Map<class_1792, class_1792> recipes;

    private int litTime;
    private int litDuration;
    private int cookingProgress;
    private int cookingTotalTime;

    protected class_2609(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state, 3);
    }

    protected abstract int getTotalCookTime();

    /**
     * A fixed table of five inputs stands in for the level's smelting recipes; cooking time comes
     * from the subclass, not from a recipe.
     */
    private static Map<class_1792, class_1792> recipes() {
        if (recipes == null) {
            Map<class_1792, class_1792> map = new HashMap<>();
            map.put(class_1802.RAW_IRON, class_2246.item("iron_ingot"));
            map.put(class_1802.RAW_COPPER, class_2246.item("copper_ingot"));
            map.put(class_1802.RAW_GOLD, class_2246.item("gold_ingot"));
            map.put(class_1802.IRON_ORE, class_2246.item("iron_ingot"));
            map.put(class_2246.COBBLESTONE.asItem(), class_2246.STONE.asItem());
            recipes = map;
        }
        return recipes;
    }

    /** The smelting result of one input item, or EMPTY. */
    public static class_1799 smeltingResult(class_1799 input) {
        class_1792 result = input.method_7960() ? null : recipes().get(input.method_7909());
        return result == null ? class_1799.field_8037 : new class_1799(result);
    }

    /** Burn ticks of one fuel item: coal 1600, logs 300, other items none. */
    public static int getBurnDuration(class_1799 fuel) {
        // Only coal and logs burn here; Minecraft's fuel table also has planks, lava buckets,
        // blaze rods and more.
        if (fuel.method_7960()) {
            return 0;
        }
        if (fuel.method_31574(class_1802.COAL)) {
            return 1600;
        }
        return fuel.method_7909() instanceof class_1747 blockItem && class_3481.LOGS.contains(blockItem.getBlock()) ? 300 : 0;
    }

    public static boolean isFuel(class_1799 stack) {
        return getBurnDuration(stack) > 0;
    }

    private boolean isLit() {
        return litTime > 0;
    }

    private boolean canBurn(class_1799 result) {
        if (items.get(SLOT_INPUT).method_7960() || result.method_7960()) {
            return false;
        }
        class_1799 out = items.get(SLOT_RESULT);
        if (out.method_7960()) {
            return true;
        }
        if (!class_1799.isSameItemSameComponents(out, result)) {
            return false;
        }
        return out.method_7947() + result.method_7947() <= Math.min(method_5444(), out.method_7914());
    }

    private void burn(class_1799 result) {
        class_1799 out = items.get(SLOT_RESULT);
        if (out.method_7960()) {
            items.set(SLOT_RESULT, result.method_7972());
        } else {
            out.method_7933(result.method_7947());
        }
        items.get(SLOT_INPUT).method_7934(1);
    }

    public static void serverTick(class_1937 level, class_2338 pos, class_2680 state, class_2609 furnace) {
        boolean wasLit = furnace.isLit();
        boolean changed = false;
        if (furnace.isLit()) {
            furnace.litTime--;
        }
        class_1799 fuel = furnace.items.get(SLOT_FUEL);
        boolean hasInput = !furnace.items.get(SLOT_INPUT).method_7960();
        if (furnace.isLit() || (!fuel.method_7960() && hasInput)) {
            class_1799 result = smeltingResult(furnace.items.get(SLOT_INPUT));
            if (furnace.cookingTotalTime <= 0) {
                furnace.cookingTotalTime = furnace.getTotalCookTime();
            }
            boolean canBurn = furnace.canBurn(result);
            if (!furnace.isLit() && canBurn) {
                furnace.litTime = getBurnDuration(fuel);
                furnace.litDuration = furnace.litTime;
                if (furnace.isLit()) {
                    changed = true;
                    fuel.method_7934(1);
                }
            }
            if (furnace.isLit() && canBurn) {
                furnace.cookingProgress++;
                if (furnace.cookingProgress >= furnace.cookingTotalTime) {
                    furnace.cookingProgress = 0;
                    furnace.cookingTotalTime = furnace.getTotalCookTime();
                    // No recipe use is recorded for experience here, unlike Minecraft.
                    furnace.burn(result);
                    changed = true;
                }
            } else {
                furnace.cookingProgress = 0;
            }
        } else if (furnace.cookingProgress > 0) {
            furnace.cookingProgress = Math.max(furnace.cookingProgress - 2, 0);
        }
        if (wasLit != furnace.isLit()) {
            changed = true;
            state = state.method_11657(class_2363.LIT, furnace.isLit());
            level.method_8652(pos, state, 3);
        }
        if (changed) {
            furnace.setChanged();
        }
    }

    // ---- container

    /** A new kind of input restarts the cooking with the full cooking time. */
    @Override
    public void method_5447(int slot, class_1799 stack) {
        boolean sameItem = !stack.method_7960() && class_1799.isSameItemSameComponents(items.get(slot), stack);
        super.method_5447(slot, stack);
        if (slot == SLOT_INPUT && !sameItem) {
            cookingTotalTime = getTotalCookTime();
            cookingProgress = 0;
        }
    }

    public boolean method_5437(int slot, class_1799 stack) {
        if (slot == SLOT_RESULT) {
            return false;
        }
        return slot != SLOT_FUEL || isFuel(stack);
    }

    public int[] method_5494(class_2350 side) {
        return side == class_2350.DOWN ? SLOTS_FOR_DOWN : side == class_2350.UP ? SLOTS_FOR_UP : SLOTS_FOR_SIDES;
    }

    public boolean method_5492(int slot, class_1799 stack, class_2350 side) {
        return method_5437(slot, stack);
    }

    public boolean method_5493(int slot, class_1799 stack, class_2350 side) {
        // Fuel never leaves through the bottom here; Minecraft lets water buckets and empty
        // buckets out that way.
        return side != class_2350.DOWN || slot != SLOT_FUEL;
    }

    // ---- saving

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        litTime = tag.method_10550("BurnTime");
        cookingProgress = tag.method_10550("CookTime");
        cookingTotalTime = tag.method_10550("CookTimeTotal");
        litDuration = getBurnDuration(items.get(SLOT_FUEL));
    }

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        // Written as int tags here; Minecraft writes these three as shorts and also saves the used
        // recipes.
        tag.method_10569("BurnTime", litTime);
        tag.method_10569("CookTime", cookingProgress);
        tag.method_10569("CookTimeTotal", cookingTotalTime);
    }
}
