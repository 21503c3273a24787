// Stand-in for Minecraft 1.21.1 BaseEntityBlock (class_2237).
package net.minecraft;

public abstract class class_2237 extends class_2248 implements class_2343 {
    protected class_2237(class_4970.class_2251 properties) {
        super(properties);
    }

    /** The ticker when the asked type is the expected one, otherwise none. */
    @SuppressWarnings("unchecked")
    public static <E extends class_2586, A extends class_2586> class_5558<A> method_31618(
            class_2591<A> type, class_2591<E> expected, class_5558<? super E> ticker) {
        return expected == type ? (class_5558<A>) ticker : null;
    }

    public static <E extends class_2586, A extends class_2586> class_5558<A> createTickerHelper(
            class_2591<A> type, class_2591<E> expected, class_5558<? super E> ticker) {
        return method_31618(type, expected, ticker);
    }
}
