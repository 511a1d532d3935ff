// Stand-in for Forge 47's FMLJavaModLoadingContext: only the members TallaRen uses.
package net.minecraftforge.fml.javafmlmod;

import java.util.ArrayList;
import java.util.List;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class FMLJavaModLoadingContext {
    private final String modId;
    private final IEventBus modEventBus;
    private final List<ModConfig> configs = new ArrayList<>();

    public FMLJavaModLoadingContext(String modId, IEventBus modEventBus) {
        this.modId = modId;
        this.modEventBus = modEventBus;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec<?> spec, String fileName) {
        // Only kept in a list here, whereas Forge hands each config to its config tracker, which
        // then loads the file.
        configs.add(new ModConfig(type, spec, modId, fileName));
    }

    /** Host: the configs the mod registered, in order. */
    public List<ModConfig> getConfigs() {
        return configs;
    }
}
