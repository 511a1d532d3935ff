/*
 * Declares the deferred register for menu types and twelve entries in it. Each entry pairs a
 * registry path with a factory that builds the menu on the receiving side from a window id, the
 * player's inventory and the extra-data buffer sent when the menu is opened. The nine block menus
 * pass that buffer to their three-argument constructors through explicit lambdas, while the last
 * three use constructor references. Every entry is a static field created when this class loads,
 * but the MenuType objects themselves exist only after registration has run.
 */
package com.TallaRen.gui;

import com.TallaRen.gui.bankblock.BankblockMenu;
import com.TallaRen.gui.entityinteraction.EntityInteractionMenu;
import com.TallaRen.gui.farmblock.FarmblockMenu;
import com.TallaRen.gui.homeblock.HomeblockMenu;
import com.TallaRen.gui.merchantblock.MerchantTradeMenu;
import com.TallaRen.gui.merchantblock.MerchantblockMenu;
import com.TallaRen.gui.resourceblock.ResourceblockMenu;
import com.TallaRen.gui.steveinfo.SteveInfoMenu;
import com.TallaRen.gui.townblock.TownCurrencyMenu;
import com.TallaRen.gui.townblock.TownblockMenu;
import com.TallaRen.gui.tutorialbook.TutorialBookMenu;
import com.TallaRen.gui.workshopblock.WorkshopblockMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers every menu type of this mod under the "tallaren" namespace; the register must be
 * added to the mod event bus before registration runs, or every get() below fails.
 */
public class ModMenuTypes {
    /**
     * Each register call below only records its supplier under the given path; the supplier runs
     * once, when the menu-type registry is filled.
     */
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "tallaren");

    /**
     * The buffer handed to this lambda is read by the menu's constructor, so its contents must be
     * laid out as that constructor expects; for the bank menu that is a single block position.
     */
    public static final RegistryObject<MenuType<HomeblockMenu>> HOMEBLOCK_MENU =
            MENUS.register("homeblock_menu", () -> IForgeMenuType.create((id, inv, data) ->
                    new HomeblockMenu(id, inv, data)));

    public static final RegistryObject<MenuType<BankblockMenu>> BANKBLOCK_MENU =
            MENUS.register("bankblock_menu", () -> IForgeMenuType.create((id, inv, data) ->
                    new BankblockMenu(id, inv, data)));

    public static final RegistryObject<MenuType<FarmblockMenu>> FARMBLOCK_MENU =
            MENUS.register("farmblock_menu", () -> IForgeMenuType.create((id, inv, data) ->
                    new FarmblockMenu(id, inv, data)));

    public static final RegistryObject<MenuType<MerchantblockMenu>> MERCHANTBLOCK_MENU =
            MENUS.register("merchantblock_menu", () -> IForgeMenuType.create((id, inv, data) ->
                    new MerchantblockMenu(id, inv, data)));

    public static final RegistryObject<MenuType<MerchantTradeMenu>> MERCHANT_TRADE_MENU =
            MENUS.register("merchant_trade_menu", () -> IForgeMenuType.create((id, inv, data) ->
                    new MerchantTradeMenu(id, inv, data)));

    public static final RegistryObject<MenuType<TownblockMenu>> TOWNBLOCK_MENU =
            MENUS.register("townblock_menu", () -> IForgeMenuType.create((id, inv, data) ->
                    new TownblockMenu(id, inv, data)));

    public static final RegistryObject<MenuType<TownCurrencyMenu>> TOWN_CURRENCY_MENU =
            MENUS.register("town_currency_menu", () -> IForgeMenuType.create((id, inv, data) ->
                    new TownCurrencyMenu(id, inv, data)));

    public static final RegistryObject<MenuType<WorkshopblockMenu>> WORKSHOPBLOCK_MENU =
            MENUS.register("workshopblock_menu", () -> IForgeMenuType.create((id, inv, data) ->
                    new WorkshopblockMenu(id, inv, data)));

    public static final RegistryObject<MenuType<ResourceblockMenu>> RESOURCEBLOCK_MENU =
            MENUS.register("resourceblock_menu", () -> IForgeMenuType.create((id, inv, data) ->
                    new ResourceblockMenu(id, inv, data)));

    /**
     * A constructor reference compiles here only if the class has a constructor taking an int, an
     * Inventory and a FriendlyByteBuf, in that order.
     */
    public static final RegistryObject<MenuType<SteveInfoMenu>> STEVE_INFO_MENU =
            MENUS.register("steve_info_menu", () -> IForgeMenuType.create(SteveInfoMenu::new));

    public static final RegistryObject<MenuType<TutorialBookMenu>> TUTORIAL_BOOK_MENU =
            MENUS.register("tutorial_book_menu", () -> IForgeMenuType.create(TutorialBookMenu::new));

    /**
     * Registry paths must stay unique within this register, so reusing any of the names above
     * would clash at registration.
     */
    public static final RegistryObject<MenuType<EntityInteractionMenu>> ENTITY_INTERACTION_MENU =
            MENUS.register("entity_interaction_menu", () -> IForgeMenuType.create(EntityInteractionMenu::new));

}
