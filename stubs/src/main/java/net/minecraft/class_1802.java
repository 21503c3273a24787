// Stand-in for Minecraft 1.21.1 Items (class_1802): the vanilla items the project names.
package net.minecraft;

public final class class_1802 {
    /**
     * This is a plain item here, whereas Minecraft's AIR is an AirItem made for the air block.
     */
    public static final class_1792 AIR = plain("air");

    static {
        // Blocks are registered first; AIR is the air block's item.
        class_1792.BY_BLOCK.put(class_2246.field_10124, AIR);
    }

    public static final class_1792 COAL = plain("coal");
    public static final class_1792 RAW_IRON = plain("raw_iron");
    public static final class_1792 RAW_COPPER = plain("raw_copper");
    public static final class_1792 RAW_GOLD = plain("raw_gold");
    public static final class_1792 REDSTONE = plain("redstone");
    public static final class_1792 LAPIS_LAZULI = plain("lapis_lazuli");
    public static final class_1792 DIAMOND = plain("diamond");
    public static final class_1792 EMERALD = plain("emerald");
    public static final class_1792 NETHERITE_SCRAP = plain("netherite_scrap");
    public static final class_1792 IRON_ORE = class_1792.byBlock(class_2246.IRON_ORE);
    public static final class_1792 DEEPSLATE_IRON_ORE = class_1792.byBlock(class_2246.DEEPSLATE_IRON_ORE);
    public static final class_1792 COPPER_ORE = class_1792.byBlock(class_2246.COPPER_ORE);
    public static final class_1792 DEEPSLATE_COPPER_ORE = class_1792.byBlock(class_2246.DEEPSLATE_COPPER_ORE);
    public static final class_1792 GOLD_ORE = class_1792.byBlock(class_2246.GOLD_ORE);
    public static final class_1792 DEEPSLATE_GOLD_ORE = class_1792.byBlock(class_2246.DEEPSLATE_GOLD_ORE);
    public static final class_1792 ANCIENT_DEBRIS = class_1792.byBlock(class_2246.ANCIENT_DEBRIS);

    public static final class_1792 field_8713 = COAL;
    public static final class_1792 field_33400 = RAW_IRON;
    public static final class_1792 field_33401 = RAW_COPPER;
    public static final class_1792 field_33402 = RAW_GOLD;
    public static final class_1792 field_8725 = REDSTONE;
    public static final class_1792 field_8759 = LAPIS_LAZULI;
    public static final class_1792 field_8477 = DIAMOND;
    public static final class_1792 field_8687 = EMERALD;
    public static final class_1792 field_22021 = NETHERITE_SCRAP;
    public static final class_1792 field_8599 = IRON_ORE;
    public static final class_1792 field_29020 = DEEPSLATE_IRON_ORE;
    public static final class_1792 field_27018 = COPPER_ORE;
    public static final class_1792 field_29211 = DEEPSLATE_COPPER_ORE;
    public static final class_1792 field_8775 = GOLD_ORE;
    public static final class_1792 field_29019 = DEEPSLATE_GOLD_ORE;
    public static final class_1792 field_22019 = ANCIENT_DEBRIS;

    private class_1802() {
    }

    static void bootstrap() {
    }

    /** A vanilla item that is no block's item, registered as minecraft:<name> (once). */
    private static class_1792 plain(String name) {
        class_2960 id = class_2960.withDefaultNamespace(name);
        return class_7923.ITEM.getOptional(id).orElseGet(() -> class_7923.ITEM.register(id, new class_1792(new class_1792.class_1793())));
    }
}
