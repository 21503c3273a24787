// Stand-in for Minecraft 1.21.1 Blocks (class_2246): the vanilla blocks, registered as minecraft:<name>, with their tags and loot.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class class_2246 {
    /** The drops of one block, as its loot table would give them. */
    @FunctionalInterface
    public interface Loot {
        List<class_1799> drops(class_2680 state, class_8567.class_8568 builder, class_5819 random);
    }

    private static final Map<class_2248, Loot> LOOT = new HashMap<>();

    public static final class_2248 AIR = register("air", new class_2189(props().noCollission().replaceable().air()));
    public static final class_2248 STONE = register("stone", new class_2248(props()));
    public static final class_2248 COBBLESTONE = register("cobblestone", new class_2248(props()));
    public static final class_2248 SMOOTH_STONE = register("smooth_stone", new class_2248(props()));
    public static final class_2248 DIRT = register("dirt", new class_2248(props()));
    public static final class_2248 GRASS_BLOCK = register("grass_block", new class_2248(props()));
    public static final class_2248 FARMLAND = register("farmland", new class_2344(props().randomTicks()));
    public static final class_2248 WATER = register("water", new class_2404(props().noCollission().replaceable()));
    public static final class_2248 WHEAT = register("wheat", new class_2302(props().noCollission().randomTicks()));
    public static final class_2248 CARROTS = register("carrots", new class_2302(props().noCollission().randomTicks()));
    public static final class_2248 POTATOES = register("potatoes", new class_2302(props().noCollission().randomTicks()));
    public static final class_2248 BEETROOTS = register("beetroots", new class_2190(props().noCollission().randomTicks()));
    /**
     * Ores here have no loot entry, so each drops its own block, whereas in Minecraft the iron,
     * copper and gold ores, deepslate ones included, drop raw metal.
     */
    public static final class_2248 IRON_ORE = register("iron_ore", new class_2248(props()));
    public static final class_2248 DEEPSLATE_IRON_ORE = register("deepslate_iron_ore", new class_2248(props()));
    public static final class_2248 COPPER_ORE = register("copper_ore", new class_2248(props()));
    public static final class_2248 DEEPSLATE_COPPER_ORE = register("deepslate_copper_ore", new class_2248(props()));
    public static final class_2248 GOLD_ORE = register("gold_ore", new class_2248(props()));
    public static final class_2248 DEEPSLATE_GOLD_ORE = register("deepslate_gold_ore", new class_2248(props()));
    public static final class_2248 ANCIENT_DEBRIS = register("ancient_debris", new class_2248(props()));
    public static final class_2248 OAK_LOG = log("oak_log");
    public static final class_2248 OAK_WOOD = log("oak_wood");
    public static final class_2248 STRIPPED_OAK_LOG = log("stripped_oak_log");
    public static final class_2248 STRIPPED_OAK_WOOD = log("stripped_oak_wood");
    public static final class_2248 OAK_LEAVES = leaves("oak_leaves");
    public static final class_2248 OAK_SAPLING = sapling("oak_sapling");
    public static final class_2248 SPRUCE_LOG = log("spruce_log");
    public static final class_2248 SPRUCE_WOOD = log("spruce_wood");
    public static final class_2248 STRIPPED_SPRUCE_LOG = log("stripped_spruce_log");
    public static final class_2248 STRIPPED_SPRUCE_WOOD = log("stripped_spruce_wood");
    public static final class_2248 SPRUCE_LEAVES = leaves("spruce_leaves");
    public static final class_2248 SPRUCE_SAPLING = sapling("spruce_sapling");
    public static final class_2248 BIRCH_LOG = log("birch_log");
    public static final class_2248 BIRCH_WOOD = log("birch_wood");
    public static final class_2248 STRIPPED_BIRCH_LOG = log("stripped_birch_log");
    public static final class_2248 STRIPPED_BIRCH_WOOD = log("stripped_birch_wood");
    public static final class_2248 BIRCH_LEAVES = leaves("birch_leaves");
    public static final class_2248 BIRCH_SAPLING = sapling("birch_sapling");
    public static final class_2248 JUNGLE_LOG = log("jungle_log");
    public static final class_2248 JUNGLE_WOOD = log("jungle_wood");
    public static final class_2248 STRIPPED_JUNGLE_LOG = log("stripped_jungle_log");
    public static final class_2248 STRIPPED_JUNGLE_WOOD = log("stripped_jungle_wood");
    public static final class_2248 JUNGLE_LEAVES = leaves("jungle_leaves");
    public static final class_2248 JUNGLE_SAPLING = sapling("jungle_sapling");
    public static final class_2248 ACACIA_LOG = log("acacia_log");
    public static final class_2248 ACACIA_WOOD = log("acacia_wood");
    public static final class_2248 STRIPPED_ACACIA_LOG = log("stripped_acacia_log");
    public static final class_2248 STRIPPED_ACACIA_WOOD = log("stripped_acacia_wood");
    public static final class_2248 ACACIA_LEAVES = leaves("acacia_leaves");
    public static final class_2248 ACACIA_SAPLING = sapling("acacia_sapling");
    public static final class_2248 DARK_OAK_LOG = log("dark_oak_log");
    public static final class_2248 DARK_OAK_WOOD = log("dark_oak_wood");
    public static final class_2248 STRIPPED_DARK_OAK_LOG = log("stripped_dark_oak_log");
    public static final class_2248 STRIPPED_DARK_OAK_WOOD = log("stripped_dark_oak_wood");
    public static final class_2248 DARK_OAK_LEAVES = leaves("dark_oak_leaves");
    public static final class_2248 DARK_OAK_SAPLING = sapling("dark_oak_sapling");
    public static final class_2248 MANGROVE_LOG = log("mangrove_log");
    public static final class_2248 MANGROVE_WOOD = log("mangrove_wood");
    public static final class_2248 STRIPPED_MANGROVE_LOG = log("stripped_mangrove_log");
    public static final class_2248 STRIPPED_MANGROVE_WOOD = log("stripped_mangrove_wood");
    public static final class_2248 MANGROVE_LEAVES = leaves("mangrove_leaves");
    public static final class_2248 MANGROVE_PROPAGULE = sapling("mangrove_propagule");
    public static final class_2248 CHERRY_LOG = log("cherry_log");
    public static final class_2248 CHERRY_WOOD = log("cherry_wood");
    public static final class_2248 STRIPPED_CHERRY_LOG = log("stripped_cherry_log");
    public static final class_2248 STRIPPED_CHERRY_WOOD = log("stripped_cherry_wood");
    public static final class_2248 CHERRY_LEAVES = leaves("cherry_leaves");
    public static final class_2248 CHERRY_SAPLING = sapling("cherry_sapling");
    public static final class_2248 CHEST = register("chest", new class_2281(props()));
    public static final class_2248 FURNACE = register("furnace", new class_3865(props(), () -> class_2591.FURNACE));
    public static final class_2248 SMOKER = register("smoker", new class_3865(props(), () -> class_2591.SMOKER));
    public static final class_2248 BLAST_FURNACE = register("blast_furnace", new class_3865(props(), () -> class_2591.BLAST_FURNACE));

    public static final class_2248 field_10431 = OAK_LOG;
    public static final class_2248 field_10126 = OAK_WOOD;
    public static final class_2248 field_10519 = STRIPPED_OAK_LOG;
    public static final class_2248 field_10250 = STRIPPED_OAK_WOOD;
    public static final class_2248 field_10394 = OAK_SAPLING;
    public static final class_2248 field_10037 = SPRUCE_LOG;
    public static final class_2248 field_10155 = SPRUCE_WOOD;
    public static final class_2248 field_10436 = STRIPPED_SPRUCE_LOG;
    public static final class_2248 field_10558 = STRIPPED_SPRUCE_WOOD;
    public static final class_2248 field_10217 = SPRUCE_SAPLING;
    public static final class_2248 field_10511 = BIRCH_LOG;
    public static final class_2248 field_10307 = BIRCH_WOOD;
    public static final class_2248 field_10366 = STRIPPED_BIRCH_LOG;
    public static final class_2248 field_10204 = STRIPPED_BIRCH_WOOD;
    public static final class_2248 field_10575 = BIRCH_SAPLING;
    public static final class_2248 field_10306 = JUNGLE_LOG;
    public static final class_2248 field_10303 = JUNGLE_WOOD;
    public static final class_2248 field_10254 = STRIPPED_JUNGLE_LOG;
    public static final class_2248 field_10084 = STRIPPED_JUNGLE_WOOD;
    public static final class_2248 field_10276 = JUNGLE_SAPLING;
    public static final class_2248 field_10533 = ACACIA_LOG;
    public static final class_2248 field_9999 = ACACIA_WOOD;
    public static final class_2248 field_10622 = STRIPPED_ACACIA_LOG;
    public static final class_2248 field_10103 = STRIPPED_ACACIA_WOOD;
    public static final class_2248 field_10385 = ACACIA_SAPLING;
    public static final class_2248 field_10010 = DARK_OAK_LOG;
    public static final class_2248 field_10178 = DARK_OAK_WOOD;
    public static final class_2248 field_10244 = STRIPPED_DARK_OAK_LOG;
    public static final class_2248 field_10374 = STRIPPED_DARK_OAK_WOOD;
    public static final class_2248 field_10160 = DARK_OAK_SAPLING;
    public static final class_2248 field_37545 = MANGROVE_LOG;
    public static final class_2248 field_37549 = MANGROVE_WOOD;
    public static final class_2248 field_37548 = STRIPPED_MANGROVE_LOG;
    public static final class_2248 field_37550 = STRIPPED_MANGROVE_WOOD;
    public static final class_2248 field_37544 = MANGROVE_PROPAGULE;
    public static final class_2248 field_42729 = CHERRY_LOG;
    public static final class_2248 field_42733 = CHERRY_WOOD;
    public static final class_2248 field_42732 = STRIPPED_CHERRY_LOG;
    public static final class_2248 field_42730 = STRIPPED_CHERRY_WOOD;
    public static final class_2248 field_42727 = CHERRY_SAPLING;
    public static final class_2248 field_10124 = AIR;
    public static final class_2248 field_10340 = STONE;
    public static final class_2248 field_10360 = SMOOTH_STONE;
    public static final class_2248 field_10445 = COBBLESTONE;

    static {
        // Crops are planted from these items (block items of the crop blocks).
        cropItem("wheat_seeds", WHEAT);
        cropItem("carrot", CARROTS);
        cropItem("potato", POTATOES);
        cropItem("beetroot_seeds", BEETROOTS);

        noLoot(AIR);
        noLoot(WATER);
        // The builder is ignored, so stone and grass block give cobblestone and dirt even to a
        // silk touch tool; in Minecraft silk touch drops the block itself.
        loot(STONE, (state, builder, random) -> stacks(new class_1799(COBBLESTONE)));
        loot(GRASS_BLOCK, (state, builder, random) -> stacks(new class_1799(DIRT)));
        loot(FARMLAND, (state, builder, random) -> stacks(new class_1799(DIRT)));
        loot(WHEAT, (state, builder, random) -> cropDrops(state, item("wheat"), WHEAT, random));
        loot(BEETROOTS, (state, builder, random) -> cropDrops(state, item("beetroot"), BEETROOTS, random));
        loot(CARROTS, (state, builder, random) -> rootDrops(state, CARROTS, random));
        loot(POTATOES, (state, builder, random) -> rootDrops(state, POTATOES, random));
        leavesLoot(OAK_LEAVES, OAK_SAPLING, true);
        leavesLoot(SPRUCE_LEAVES, SPRUCE_SAPLING, false);
        leavesLoot(BIRCH_LEAVES, BIRCH_SAPLING, false);
        leavesLoot(JUNGLE_LEAVES, JUNGLE_SAPLING, false);
        leavesLoot(ACACIA_LEAVES, ACACIA_SAPLING, false);
        leavesLoot(DARK_OAK_LEAVES, DARK_OAK_SAPLING, true);
        leavesLoot(MANGROVE_LEAVES, null, false);
        leavesLoot(CHERRY_LEAVES, CHERRY_SAPLING, false);
    }

    private class_2246() {
    }

    private static class_4970.class_2251 props() {
        return class_4970.class_2251.of();
    }

    private static <B extends class_2248> B register(String name, B block) {
        return class_7923.BLOCK.register(class_2960.withDefaultNamespace(name), block);
    }

    /**
     * Logs and wood are plain blocks here, without the axis property that Minecraft's logs have.
     */
    private static class_2248 log(String name) {
        class_2248 block = register(name, new class_2248(props()));
        class_3481.LOGS.add(block);
        return block;
    }

    private static class_2248 leaves(String name) {
        class_2248 block = register(name, new class_2397(props()));
        class_3481.LEAVES.add(block);
        return block;
    }

    private static class_2248 sapling(String name) {
        class_2248 block = register(name, new class_2473(props().noCollission()));
        class_3481.SAPLINGS.add(block);
        return block;
    }

    private static void cropItem(String name, class_2248 crop) {
        class_7923.ITEM.register(class_2960.withDefaultNamespace(name), new class_1747(crop, new class_1792.class_1793()));
    }

    /** A vanilla item that is not a block's item (wheat, stick, ingots ...): Items' own if it has one, else registered here once. */
    static class_1792 item(String name) {
        class_1802.bootstrap();
        class_2960 id = class_2960.withDefaultNamespace(name);
        return class_7923.ITEM.getOptional(id)
                .orElseGet(() -> class_7923.ITEM.register(id, new class_1792(new class_1792.class_1793())));
    }

    // ---- loot

    public static void loot(class_2248 block, Loot loot) {
        LOOT.put(block, loot);
    }

    private static void noLoot(class_2248 block) {
        loot(block, (state, builder, random) -> new ArrayList<>());
    }

    /** The drops of a block: its loot, or the block itself as an item. */
    static List<class_1799> lootFor(class_2680 state, class_8567.class_8568 builder) {
        Loot loot = LOOT.get(state.getBlock());
        if (loot == null) {
            return stacks(new class_1799(state.getBlock()));
        }
        return loot.drops(state, builder, builder.getLevel().field_9229);
    }

    private static List<class_1799> stacks(class_1799... stacks) {
        List<class_1799> list = new ArrayList<>();
        for (class_1799 stack : stacks) {
            if (!stack.method_7960()) {
                list.add(stack);
            }
        }
        return list;
    }

    /** 0..3: three tries at 4 in 7, as vanilla's seed bonus. */
    private static int bonus(class_5819 random) {
        int count = 0;
        for (int i = 0; i < 3; i++) {
            if (random.method_43048(7) < 4) {
                count++;
            }
        }
        return count;
    }

    /** Ripe: the produce and 0..3 seeds; unripe: one seed. */
    private static List<class_1799> cropDrops(class_2680 state, class_1792 produce, class_2248 crop, class_5819 random) {
        class_1792 seeds = crop.asItem();
        if (!((class_2302) crop).isMaxAge(state)) {
            return stacks(new class_1799(seeds));
        }
        return stacks(new class_1799(produce), new class_1799(seeds, bonus(random)));
    }

    /** Ripe: 1..4; unripe: 1. */
    private static List<class_1799> rootDrops(class_2680 state, class_2248 crop, class_5819 random) {
        int count = ((class_2302) crop).isMaxAge(state) ? 1 + bonus(random) : 1;
        return stacks(new class_1799(crop.asItem(), count));
    }

    /** A sapling 1 in 20, a stick 1 in 50, an apple 1 in 200 (oak and dark oak). */
    private static void leavesLoot(class_2248 leaves, class_2248 sapling, boolean apples) {
        loot(leaves, (state, builder, random) -> {
            List<class_1799> drops = new ArrayList<>();
            if (sapling != null && random.method_43048(20) == 0) {
                drops.add(new class_1799(sapling));
            }
            if (random.method_43048(50) == 0) {
                drops.add(new class_1799(item("stick")));
            }
            if (apples && random.method_43048(200) == 0) {
                drops.add(new class_1799(item("apple")));
            }
            return drops;
        });
    }
}
