// Stand-in for Minecraft 1.21.1 BlockBehaviour (class_4970), with Properties (class_2251) and BlockStateBase (class_4971).
package net.minecraft;

import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.function.Function;

public abstract class class_4970 {
    protected final class_2251 properties;

    protected class_4970(class_2251 properties) {
        this.properties = properties;
    }

    public static <B extends class_2248> MapCodec<B> method_54094(Function<class_2251, B> factory) {
        return new SimpleBlockCodec<>(factory);
    }

    public static <B extends class_2248> MapCodec<B> simpleCodec(Function<class_2251, B> factory) {
        return method_54094(factory);
    }

    /** The codec of a block: keeps the factory, nothing encodes with it here. */
    public static final class SimpleBlockCodec<B extends class_2248> extends MapCodec<B> {
        private final Function<class_2251, B> factory;

        SimpleBlockCodec(Function<class_2251, B> factory) {
            this.factory = factory;
        }
    }

    public MapCodec<? extends class_2248> codec() {
        return method_53969();
    }

    protected abstract MapCodec<? extends class_2248> method_53969();

    /** Block settings the stand-in reads: collision, replaceability, air, random ticking. */
    public static class class_2251 {
        boolean hasCollision = true;
        boolean replaceable;
        boolean isAir;
        boolean isRandomlyTicking;

        public class_2251() {
        }

        public static class_2251 method_9637() {
            return new class_2251();
        }

        public static class_2251 of() {
            return method_9637();
        }

        public class_2251 noCollission() {
            hasCollision = false;
            return this;
        }

        public class_2251 replaceable() {
            replaceable = true;
            return this;
        }

        public class_2251 air() {
            isAir = true;
            return this;
        }

        public class_2251 randomTicks() {
            isRandomlyTicking = true;
            return this;
        }
    }

    public abstract static class class_4971 extends class_2688<class_2248, class_2680> {
        protected class_4971(class_2248 owner, Map<class_2769<?>, Comparable<?>> values) {
            super(owner, values);
        }

        private class_2680 asState() {
            return (class_2680) this;
        }

        public class_2248 method_26204() {
            return owner;
        }

        public class_2248 getBlock() {
            return owner;
        }

        public boolean method_27852(class_2248 block) {
            return owner == block;
        }

        public boolean is(class_2248 block) {
            return method_27852(block);
        }

        /**
         * Asks the tag key's own member set, unlike Minecraft, which checks the block's registry
         * holder against the loaded tags.
         */
        public boolean method_26164(class_6862<class_2248> tag) {
            return tag.contains(owner);
        }

        public boolean method_26215() {
            return owner.properties.isAir;
        }

        public boolean isAir() {
            return method_26215();
        }

        public boolean hasBlockEntity() {
            return owner instanceof class_2343;
        }

        public boolean method_26166(class_1750 context) {
            return owner.canBeReplaced(asState(), context);
        }

        public boolean canBeReplaced(class_1750 context) {
            return method_26166(context);
        }

        public boolean method_26184(class_4538 level, class_2338 pos) {
            return owner.canSurvive(asState(), level, pos);
        }

        public boolean canSurvive(class_4538 level, class_2338 pos) {
            return method_26184(level, pos);
        }

        /**
         * Asks the block on every call, where Minecraft caches the answer in each state.
         */
        public boolean isRandomlyTicking() {
            return owner.isRandomlyTicking(asState());
        }

        public void randomTick(class_3218 level, class_2338 pos, class_5819 random) {
            owner.randomTick(asState(), level, pos, random);
        }

        public class_2680 updateShape(class_2350 direction, class_2680 neighborState, class_1936 level, class_2338 pos, class_2338 neighborPos) {
            return owner.updateShape(asState(), direction, neighborState, level, pos, neighborPos);
        }

        public void onPlace(class_1937 level, class_2338 pos, class_2680 oldState, boolean movedByPiston) {
            owner.onPlace(asState(), level, pos, oldState, movedByPiston);
        }

        public void onRemove(class_1937 level, class_2338 pos, class_2680 newState, boolean movedByPiston) {
            owner.onRemove(asState(), level, pos, newState, movedByPiston);
        }

        public java.util.List<class_1799> getDrops(class_8567.class_8568 builder) {
            return owner.getDrops(asState(), builder);
        }

        public class_265 getCollisionShape(class_1922 level, class_2338 pos) {
            return owner.getCollisionShape(asState(), level, pos, class_3726.empty());
        }

        /**
         * The entity is ignored: the shape comes from an empty collision context, unlike
         * Minecraft, which uses the entity's own context, so a shape that depends on the entity is
         * never seen.
         */
        public boolean method_26168(class_1922 level, class_2338 pos, class_1297 entity) {
            return getCollisionShape(level, pos).isFaceFull(class_2350.UP);
        }

        public boolean entityCanStandOn(class_1922 level, class_2338 pos, class_1297 entity) {
            return method_26168(level, pos, entity);
        }

        /**
         * The entity is ignored here too: the face is checked on the shape from an empty context,
         * not from the entity's context as in Minecraft.
         */
        public boolean method_26169(class_1922 level, class_2338 pos, class_1297 entity, class_2350 face) {
            return getCollisionShape(level, pos).isFaceFull(face);
        }

        public boolean entityCanStandOnFace(class_1922 level, class_2338 pos, class_1297 entity, class_2350 face) {
            return method_26169(level, pos, entity, face);
        }
    }
}
