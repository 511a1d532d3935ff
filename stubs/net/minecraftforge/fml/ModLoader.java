// Stand-in for Forge 47's ModLoader: host work that loads TallaRen as Forge would.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;

/**
 * Host: loads one @Mod class the way Forge does. The game loads a mod once per process, and the
 * mod keeps its registers in static fields, so a second load() returns the first loader.
 */
public class ModLoader {
    private static ModLoader loaded;

    private final String modId;
    private final Object mod;
    private final EventBus modBus;
    private final FMLJavaModLoadingContext context;
    private final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> creativeTabContents = new LinkedHashMap<>();

    private ModLoader(String modId, Object mod, EventBus modBus, FMLJavaModLoadingContext context) {
        this.modId = modId;
        this.mod = mod;
        this.modBus = modBus;
        this.context = context;
    }

    public static synchronized ModLoader load(Class<?> modClass, Path gameDir) {
        if (loaded != null) return loaded;
        Mod annotation = modClass.getAnnotation(Mod.class);
        if (annotation == null) throw new IllegalArgumentException(modClass.getName() + " has no @Mod annotation");
        String modId = annotation.value();

        // Bootstrap: the vanilla blocks and items register themselves when their classes initialise.
        initialise("net.minecraft.world.level.block.Blocks");
        initialise("net.minecraft.world.item.Items");

        EventBus modBus = new EventBus();
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modId, modBus);
        Object mod;
        try {
            mod = modClass.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException("Failed to construct mod " + modId, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + modId, e);
        }
        ModLoader loader = new ModLoader(modId, mod, modBus, context);
        loaded = loader;
        loader.registerSubscribers(modClass);
        loader.fillRegisters();

        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        loader.loadConfigs(gameDir);

        FMLCommonSetupEvent common = new FMLCommonSetupEvent();
        modBus.post(common);
        common.runEnqueuedWork();
        // Posted unconditionally, whereas Forge posts FMLClientSetupEvent only on the physical
        // client and FMLDedicatedServerSetupEvent on a dedicated server.
        FMLClientSetupEvent client = new FMLClientSetupEvent();
        modBus.post(client);
        client.runEnqueuedWork();
        BlockEntityRenderers.createAll();
        EntityRenderersEvent.RegisterRenderers.createAll();

        loader.buildCreativeTabs();
        return loader;
    }

    /** Host: the loader of the mod loaded in this process, or null. */
    public static synchronized ModLoader get() {
        return loaded;
    }

    private static void initialise(String className) {
        try {
            Class.forName(className, true, ModLoader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Missing " + className, e);
        }
    }

    /** Registers each @Mod.EventBusSubscriber class of the mod (in the mod class's package, from its directory or jar) on its bus. */
    private void registerSubscribers(Class<?> modClass) {
        for (String className : classesInPackage(modClass)) {
            Class<?> type;
            try {
                type = Class.forName(className, false, modClass.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            // The subscriber's Dist sides are not checked, so a client-only subscriber is
            // registered anyway, unlike Forge, which registers it only on its listed sides.
            if (subscriber == null || !(subscriber.modid().isEmpty() || subscriber.modid().equals(modId))) continue;
            IEventBus bus = subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS;
            bus.register(type);
        }
    }

    private static List<String> classesInPackage(Class<?> modClass) {
        // Only classes under the mod class's package and its subpackages are found, whereas
        // Forge's annotation scan covers every class in the mod file.
        String prefix = modClass.getPackageName().replace('.', '/') + "/";
        List<String> names = new ArrayList<>();
        try {
            Path location = Paths.get(modClass.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isDirectory(location)) {
                Path root = location.resolve(prefix);
                try (Stream<Path> files = Files.walk(root)) {
                    files.filter(p -> p.toString().endsWith(".class"))
                            .forEach(p -> names.add(location.relativize(p).toString().replace('\\', '/')));
                }
            } else {
                try (JarFile jar = new JarFile(location.toFile())) {
                    jar.stream().map(e -> e.getName()).filter(n -> n.startsWith(prefix) && n.endsWith(".class")).forEach(names::add);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        names.sort(null);
        List<String> classNames = new ArrayList<>();
        for (String name : names) classNames.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
        return classNames;
    }

    /** Fills the deferred registers: blocks, items, entity types, block entity types, menu types, creative tabs. */
    private void fillRegisters() {
        List<DeferredRegister<?>> registers = modBus.registers();
        for (IForgeRegistry<?> registry : ForgeRegistries.all()) {
            for (DeferredRegister<?> register : registers) {
                if (register.getRegistry() == registry) register.fill();
            }
        }
        registers.forEach(DeferredRegister::fill);
    }

    /** Writes each config file with its defaults if missing, reads it, and tells the mod. */
    private void loadConfigs(Path gameDir) {
        for (ModConfig config : context.getConfigs()) {
            // Every config goes under gameDir/config whatever its type, while Forge reads SERVER
            // configs from the world's serverconfig folder when a server starts.
            Path file = gameDir.resolve("config").resolve(config.getFileName());
            ((ForgeConfigSpec) config.getSpec()).loadFrom(file);
            config.setFullPath(file);
            modBus.post(new ModConfigEvent.Loading(config));
        }
    }

    /** Host: reads the config files again (after they were edited) and posts ModConfigEvent.Reloading. */
    public void reloadConfigs() {
        for (ModConfig config : context.getConfigs()) {
            ((ForgeConfigSpec) config.getSpec()).loadFrom(config.getFullPath());
            modBus.post(new ModConfigEvent.Reloading(config));
        }
    }

    /** Posts BuildCreativeModeTabContentsEvent for every registered tab and for the vanilla building blocks tab. */
    private void buildCreativeTabs() {
        // Each tab's event is posted once at load, while Forge posts it whenever that tab's
        // display items are rebuilt, such as when the feature flags or operator permissions
        // change.
        Set<ResourceKey<CreativeModeTab>> keys = new LinkedHashSet<>();
        for (CreativeModeTab tab : ForgeRegistries.CREATIVE_MODE_TABS.getValues()) {
            keys.add(ResourceKey.m_135785_(Registries.f_279569_, ForgeRegistries.CREATIVE_MODE_TABS.getKey(tab)));
        }
        keys.add(CreativeModeTabs.f_256788_);
        for (ResourceKey<CreativeModeTab> key : keys) {
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(key);
            modBus.post(event);
            creativeTabContents.put(key, event.getEntries());
        }
    }

    /** Host: posts ServerStartingEvent on the game bus, as the game does when the integrated server starts. */
    public static void startServer(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
    }

    /** Host: what listeners added to each creative tab through BuildCreativeModeTabContentsEvent. */
    public Map<ResourceKey<CreativeModeTab>, List<ItemStack>> getCreativeTabContents() {
        return creativeTabContents;
    }
}
