// Stand-in for Minecraft 1.20.1's InteractionResultHolder: only the members TallaRen uses.
package net.minecraft.world;

public class InteractionResultHolder<T> {
    private final InteractionResult result;
    private final T object;

    public InteractionResultHolder(InteractionResult result, T object) {
        this.result = result;
        this.object = object;
    }

    public static <T> InteractionResultHolder<T> m_19090_(T object) { // success
        return new InteractionResultHolder<>(InteractionResult.SUCCESS, object);
    }

    public static <T> InteractionResultHolder<T> m_19098_(T object) { // pass
        return new InteractionResultHolder<>(InteractionResult.PASS, object);
    }

    /** Host: the result of eating (Item.use of a food). */
    public static <T> InteractionResultHolder<T> consume(T object) {
        return new InteractionResultHolder<>(InteractionResult.CONSUME, object);
    }

    public InteractionResult m_19089_() { // getResult
        return result;
    }
}
