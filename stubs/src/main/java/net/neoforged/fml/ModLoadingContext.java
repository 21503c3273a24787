// Stand-in for FML's ModLoadingContext (the container of the mod being constructed).
package net.neoforged.fml;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private ModContainer activeContainer;

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public ModContainer getActiveContainer() {
        return activeContainer;
    }

    /** Set by the loader while it constructs a mod. */
    public void setActiveContainer(ModContainer container) {
        this.activeContainer = container;
    }
}
