/*
 * Entry point of the mod. The constructor attaches the deferred registers for blocks, items,
 * entities, block entities, menus and the creative tab to the mod event bus. It then adds
 * listeners for common setup, Steve attributes, renderers and creative-tab contents, and registers
 * networking and the common config. Forge fires those events later in its loading order, so the
 * listeners can safely call get() on the registered objects. The instance is also put on the game
 * bus for onServerStarting, and a nested client-only subscriber binds the merchant trade screen to
 * its menu type.
 */
package com.TallaRen;

import com.TallaRen.block.ModBlock;
import com.TallaRen.block.entity.ModBlockEntities;
import com.TallaRen.entity.ModEntities;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.entity.renderer.SteveEntityRenderer;
import com.TallaRen.gui.ModMenuTypes;
import com.TallaRen.gui.merchantblock.MerchantTradeScreen;
import com.TallaRen.item.ModItem;
import com.TallaRen.network.TallaRenNetworking;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loader.FMLEnvironment;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

@Mod(TallaRen.MODID)
public class TallaRen
{
    public static final String MODID = "tallaren";
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(Registries.f_279569_, MODID);
    /**
     * The icon and the item list are passed as suppliers, so they run when the tab is built rather
     * than when the class loads, and by then the item registry objects are filled. The output
     * callback adds the twelve entries in the order written, and the tab shows them in that order.
     */
    public static final RegistryObject<CreativeModeTab> EXAMPLE_TAB = CREATIVE_MODE_TABS.register("example_tab", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.tallaren"))
            .withTabsBefore(CreativeModeTabs.f_256797_)
            .m_257737_(() -> ModItem.TUTORIAL_BOOK.get().m_7968_())
            .m_257501_((parameters, output) -> {
                output.m_246326_(ModItem.HOME_BLOCK_ITEM.get());
                output.m_246326_(ModItem.FARM_BLOCK_ITEM.get());
                output.m_246326_(ModItem.MERCHANT_BLOCK_ITEM.get());
                output.m_246326_(ModItem.TOWN_BLOCK_ITEM.get());
                output.m_246326_(ModItem.WORKSHOP_BLOCK_ITEM.get());
                output.m_246326_(ModItem.RESOURCE_BLOCK_ITEM.get());
                output.m_246326_(ModItem.BANK_BLOCK_ITEM.get());
                output.m_246326_(ModItem.STEVE_WAND.get());
                output.m_246326_(ModItem.BLOCK_WAND.get());
                output.m_246326_(ModItem.STEVE_INFO_BOOK.get());
                output.m_246326_(ModItem.TUTORIAL_BOOK.get());
                output.m_246326_(ModItem.STEVE_SPAWN_EGG.get());
            }).m_257652_());

    public TallaRen(FMLJavaModLoadingContext context)
    {
        IEventBus modEventBus = context.getModEventBus();
        modEventBus.addListener(this::commonSetup);
        // Each call attaches a deferred register to the mod bus. This must happen in the
        // constructor, before the registry events fire, or those entries are never created.
        ModBlock.BLOCKS.register(modEventBus);
        ModItem.ITEMS.register(modEventBus);
        ModEntities.ENTITIES.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ModMenuTypes.MENUS.register(modEventBus);
        modEventBus.addListener(this::registerAttributes);
        // The renderer listener is wired only on the physical client, so a dedicated server never
        // references the renderer class.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modEventBus.addListener(this::registerRenderers);
        }
        CREATIVE_MODE_TABS.register(modEventBus);
        // Registering the instance on the game bus is what lets the @SubscribeEvent method
        // onServerStarting receive events. The mod-bus listeners above are hooked up separately
        // through addListener.
        MinecraftForge.EVENT_BUS.register(this);
        modEventBus.addListener(this::addCreative);
        TallaRenNetworking.register();
        // Common config is written to tallaren.toml and read through Config.SPEC.
        context.registerConfig(ModConfig.Type.COMMON, Config.SPEC, "tallaren.toml");
    }

    /**
     * A living entity type gets its default attribute set from this event; the builder from
     * createAttributes is built here into the set stored for STEVE.
     */
    private void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.STEVE.get(), SteveEntity.createAttributes().m_22265_());
    }

    private void registerRenderers(EntityRenderersEvent.RegisterRenderers event){
        event.registerEntityRenderer(ModEntities.STEVE.get(), SteveEntityRenderer::new);
    }

    private void commonSetup(final FMLCommonSetupEvent event)
    {
        LOGGER.info("TallaRen common setup complete");
    }

    /**
     * Called once for each creative tab. The key check adds the example block item to one vanilla
     * tab only and leaves every other tab unchanged.
     */
    private void addCreative(BuildCreativeModeTabContentsEvent event)
    {
        if (event.getTabKey() == CreativeModeTabs.f_256788_) {
            event.m_246326_(ModItem.EXAMPLE_BLOCK_ITEM.get());
        }
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event)
    {
        LOGGER.info("HELLO from server starting");
    }

    /**
     * Forge registers this static subscriber on the mod bus only for the client distribution, so a
     * server never loads the screen class.
     */
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents
    {
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event)
        {
            LOGGER.info("HELLO FROM CLIENT SETUP");
            LOGGER.info("MINECRAFT NAME >> {}", Minecraft.m_91087_().m_91094_().m_92546_());

            // Client setup may run off the main thread, so the screen binding is queued with
            // enqueueWork. After it runs, opening the merchant trade menu on the client shows a
            // MerchantTradeScreen.
            event.enqueueWork(() -> {
                LOGGER.info("Registering Merchant Trade screen");
                MenuScreens.m_96206_(ModMenuTypes.MERCHANT_TRADE_MENU.get(), MerchantTradeScreen::new);
            });
        }
    }
}
