/*
 * Connects the mod's menus and block entities to their client-side views once, during client
 * setup. Forge finds the class through its annotation and calls the one static handler, which
 * queues a single task. That task pairs eleven menu types with factories that build the matching
 * screen, then pairs seven block entity types with renderer constructors. The menu and block
 * entity holders are read through get() only when the task runs, so the registries they come from
 * must be filled by then.
 */
package com.TallaRen.client;

import com.TallaRen.block.entity.ModBlockEntities;
import com.TallaRen.client.render.BankblockRenderer;
import com.TallaRen.client.render.FarmblockRenderer;
import com.TallaRen.client.render.HomeblockRenderer;
import com.TallaRen.client.render.MerchantblockRenderer;
import com.TallaRen.client.render.ResourceblockRenderer;
import com.TallaRen.client.render.TownblockRenderer;
import com.TallaRen.client.render.WorkshopblockRenderer;
import com.TallaRen.gui.ModMenuTypes;
import com.TallaRen.gui.bankblock.BankblockMenu;
import com.TallaRen.gui.bankblock.BankblockScreen;
import com.TallaRen.gui.entityinteraction.EntityInteractionMenu;
import com.TallaRen.gui.entityinteraction.EntityInteractionScreen;
import com.TallaRen.gui.farmblock.FarmblockMenu;
import com.TallaRen.gui.farmblock.FarmblockScreen;
import com.TallaRen.gui.homeblock.HomeblockMenu;
import com.TallaRen.gui.homeblock.HomeblockScreen;
import com.TallaRen.gui.merchantblock.MerchantblockMenu;
import com.TallaRen.gui.merchantblock.MerchantblockScreen;
import com.TallaRen.gui.resourceblock.ResourceblockMenu;
import com.TallaRen.gui.resourceblock.ResourceblockScreen;
import com.TallaRen.gui.steveinfo.SteveInfoMenu;
import com.TallaRen.gui.steveinfo.SteveInfoScreen;
import com.TallaRen.gui.townblock.TownCurrencyMenu;
import com.TallaRen.gui.townblock.TownCurrencyScreen;
import com.TallaRen.gui.townblock.TownblockMenu;
import com.TallaRen.gui.townblock.TownblockScreen;
import com.TallaRen.gui.tutorialbook.TutorialBookMenu;
import com.TallaRen.gui.tutorialbook.TutorialBookScreen;
import com.TallaRen.gui.workshopblock.WorkshopblockMenu;
import com.TallaRen.gui.workshopblock.WorkshopblockScreen;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Listening on the mod bus with value CLIENT means the handler is only subscribed on the client,
 * which keeps the screen and renderer classes imported here off a dedicated server.
 */
@Mod.EventBusSubscriber(modid = "tallaren", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class TallaRenClient {

    /**
     * Kept static because the annotation subscribes the class, not an instance of it.
     */
    @SubscribeEvent
    public static void onClientSetup(final FMLClientSetupEvent event) {
        // The client setup event can run in parallel with other mods, so the pairing is handed to
        // enqueueWork, which runs it later on the main thread instead.
        event.enqueueWork(() -> {
            // Each factory gets the open menu, the player's inventory and the title, and hands all
            // three to the screen constructor unchanged. The typed lambda parameters tie each
            // factory to one menu class, so a new menu needs both a ModMenuTypes entry and a line
            // here, or no screen is paired with it.
            MenuScreens.m_96206_(ModMenuTypes.HOMEBLOCK_MENU.get(),
                    (HomeblockMenu menu, Inventory playerInv, Component title) -> new HomeblockScreen(menu, playerInv, title));

            MenuScreens.m_96206_(ModMenuTypes.BANKBLOCK_MENU.get(),
                    (BankblockMenu menu, Inventory playerInv, Component title) -> new BankblockScreen(menu, playerInv, title));

            MenuScreens.m_96206_(ModMenuTypes.FARMBLOCK_MENU.get(),
                    (FarmblockMenu menu, Inventory playerInv, Component title) -> new FarmblockScreen(menu, playerInv, title));

            MenuScreens.m_96206_(ModMenuTypes.MERCHANTBLOCK_MENU.get(),
                    (MerchantblockMenu menu, Inventory inv, Component title) -> new MerchantblockScreen(menu, inv, title));

            MenuScreens.m_96206_(ModMenuTypes.TOWNBLOCK_MENU.get(),
                    (TownblockMenu menu, Inventory inv, Component title) -> new TownblockScreen(menu, inv, title));

            // Townblock owns two menus, the main one above and this currency menu, each with its
            // own screen class.
            MenuScreens.m_96206_(ModMenuTypes.TOWN_CURRENCY_MENU.get(),
                    (TownCurrencyMenu menu, Inventory inv, Component title) -> new TownCurrencyScreen(menu, inv, title));

            MenuScreens.m_96206_(ModMenuTypes.WORKSHOPBLOCK_MENU.get(),
                    (WorkshopblockMenu menu, Inventory inv, Component title) -> new WorkshopblockScreen(menu, inv, title));

            MenuScreens.m_96206_(ModMenuTypes.RESOURCEBLOCK_MENU.get(),
                    (ResourceblockMenu menu, Inventory inv, Component title) -> new ResourceblockScreen(menu, inv, title));

            // From here on the menus have no counterpart among the block renderers below; only the
            // seven block types that draw a range box get a renderer.
            MenuScreens.m_96206_(ModMenuTypes.STEVE_INFO_MENU.get(),
                    (SteveInfoMenu menu, Inventory inv, Component title) -> new SteveInfoScreen(menu, inv, title));

            MenuScreens.m_96206_(ModMenuTypes.TUTORIAL_BOOK_MENU.get(),
                    (TutorialBookMenu menu, Inventory inv, Component title) -> new TutorialBookScreen(menu, inv, title));

            MenuScreens.m_96206_(ModMenuTypes.ENTITY_INTERACTION_MENU.get(),
                    (EntityInteractionMenu menu, Inventory inv, Component title) -> new EntityInteractionScreen(menu, inv, title));

            // Constructor references work because every renderer has a constructor taking only a
            // BlockEntityRendererProvider.Context, which each one ignores. The renderers keep no
            // state, so all drawing input comes from the block entity passed on each call.
            BlockEntityRenderers.m_173590_(ModBlockEntities.HOMEBLOCK_ENTITY.get(), HomeblockRenderer::new);
            BlockEntityRenderers.m_173590_(ModBlockEntities.BANKBLOCK_ENTITY.get(), BankblockRenderer::new);
            BlockEntityRenderers.m_173590_(ModBlockEntities.FARMBLOCK_ENTITY.get(), FarmblockRenderer::new);
            BlockEntityRenderers.m_173590_(ModBlockEntities.MERCHANTBLOCK_ENTITY.get(), MerchantblockRenderer::new);
            BlockEntityRenderers.m_173590_(ModBlockEntities.TOWNBLOCK_ENTITY.get(), TownblockRenderer::new);
            BlockEntityRenderers.m_173590_(ModBlockEntities.WORKSHOPBLOCK_ENTITY.get(), WorkshopblockRenderer::new);
            BlockEntityRenderers.m_173590_(ModBlockEntities.RESOURCEBLOCK_ENTITY.get(), ResourceblockRenderer::new);
        });
    }
}
