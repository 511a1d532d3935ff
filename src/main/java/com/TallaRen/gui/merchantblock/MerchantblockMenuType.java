/*
 * Registers, under the tallaren namespace, one menu type whose factory passes the window id,
 * inventory and extra buffer straight to the MerchantTradeMenu constructor; MENUS holds the entry
 * until registration runs.
 */
package com.TallaRen.gui.merchantblock;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class MerchantblockMenuType {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "tallaren");

    public static final RegistryObject<MenuType<MerchantTradeMenu>> MERCHANT_TRADE_MENU =
            MENUS.register("merchant_trade_menu", () -> IForgeMenuType.create(
                    (windowId, inv, data) -> new MerchantTradeMenu(windowId, inv, data)
            ));
}
