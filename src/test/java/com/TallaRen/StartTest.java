/*
 * Checks that booting the test host leaves the mod fully set up: the mod's own entries in each
 * Forge registry, its network channel, a screen for every menu type and the creative tab contents.
 * It also checks that the config file on disk is read again when the loader reloads configs.
 */
package com.TallaRen;

import com.TallaRen.entity.ModEntities;
import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.gui.ModMenuTypes;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The start: the host boots TallaRen through its @Mod constructor and fills what it registers. */
class StartTest extends HostTest {

    /**
     * Keeps only keys whose m_135827_ equals the mod id, so vanilla entries in the same registry
     * leave these totals unchanged.
     */
    private static long count(java.util.Collection<ResourceLocation> keys) {
        return keys.stream().filter(k -> k.m_135827_().equals(TallaRen.MODID)).count();
    }

    @Test
    void bootFillsRegistriesChannelScreensAndTab() {
        assertEquals(8, count(ForgeRegistries.BLOCKS.getKeys()));
        assertEquals(15, count(ForgeRegistries.ITEMS.getKeys()));
        assertEquals(7, count(ForgeRegistries.BLOCK_ENTITY_TYPES.getKeys()));
        assertEquals(12, count(ForgeRegistries.MENU_TYPES.getKeys()));
        assertEquals(new ResourceLocation("tallaren:steve"), ForgeRegistries.ENTITY_TYPES.getKey(ModEntities.STEVE.get()));

        // The channel is found by the mod id and the path main, and the expected 29 is its
        // registered message types, so adding or removing a packet changes this number.
        assertEquals(29, NetworkRegistry.getChannel(new ResourceLocation(TallaRen.MODID, "main")).messageTypes().size());
        for (RegistryObject<?> menu : ModMenuTypes.MENUS.getEntries()) {
            assertTrue(MenuScreens.hasScreen((net.minecraft.world.inventory.MenuType<?>) menu.get()), menu.getId() + " has no screen");
        }
        assertEquals(12, TallaRen.EXAMPLE_TAB.get().buildContents().size());
        assertTrue(ModLoader.get().getCreativeTabContents().get(CreativeModeTabs.f_256788_).stream()
                .map(ItemStack::m_41720_).anyMatch(i -> i == com.TallaRen.item.ModItem.EXAMPLE_BLOCK_ITEM.get()));
    }

    @Test
    void configFileIsWrittenAndAChangedValueIsUsed() throws Exception {
        Path file = Path.of("config", "tallaren.toml");
        String text = Files.readString(file);
        assertTrue(text.contains("statusReportInterval = " + AIConfig.AI_STATUS_REPORT_INTERVAL), text);
        int old = AIConfig.AI_STATUS_REPORT_INTERVAL;
        // The old value is kept so the finally block can restore the file and reload it even when
        // an assertion fails, leaving later tests on the original config.
        try {
            Files.writeString(file, text.replace("statusReportInterval = " + old, "statusReportInterval = 640"));
            ModLoader.get().reloadConfigs();
            assertEquals(640, AIConfig.AI_STATUS_REPORT_INTERVAL);
        } finally {
            Files.writeString(file, text);
            ModLoader.get().reloadConfigs();
        }
        // After the restore and reload the value must be back to the original, so the reload reads
        // the file and does not keep 640.
        assertEquals(old, AIConfig.AI_STATUS_REPORT_INTERVAL);
    }
}
