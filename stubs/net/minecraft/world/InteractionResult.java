// Stand-in for Minecraft 1.20.1's InteractionResult: only the members TallaRen uses.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL;

    public static InteractionResult m_19078_(boolean clientSide) { // sidedSuccess
        return clientSide ? SUCCESS : CONSUME;
    }

    /** Host: true when the click was used up (SUCCESS or CONSUME), so the next handler is skipped. */
    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME;
    }
}
