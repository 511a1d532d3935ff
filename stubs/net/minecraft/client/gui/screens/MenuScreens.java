// Stand-in for Minecraft 1.20.1's MenuScreens: only the members TallaRen uses.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Which screen shows each menu type. */
public class MenuScreens {
    private static final Logger LOGGER = LoggerFactory.getLogger(MenuScreens.class);
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    static {
        // Host: the game's own container screens (chests and barrels).
        m_96206_(MenuType.GENERIC_9x3, net.minecraft.client.gui.screens.inventory.ContainerScreen::new);
    }

    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void m_96206_(
            MenuType<? extends M> type, ScreenConstructor<M, U> constructor) { // register
        // A second registration for a type replaces the first here; the game throws
        // IllegalStateException.
        SCREENS.put(type, constructor);
    }

    /** Host: the client opens the screen registered for this menu's type (none registered: a warning, no screen). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void openFor(MenuType<?> type, AbstractContainerMenu menu, Inventory inventory, Component title) {
        ScreenConstructor constructor = SCREENS.get(type);
        if (constructor == null) {
            LOGGER.warn("Failed to create screen for menu type: {}", type);
            return;
        }
        Minecraft.m_91087_().m_91152_((Screen) constructor.create(menu, inventory, title));
    }

    /** Host: whether a screen is registered for this menu type. */
    public static boolean hasScreen(MenuType<?> type) {
        return SCREENS.containsKey(type);
    }

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        U create(T menu, Inventory inventory, Component title);
    }
}
