// Stand-in launcher's host: boots the mod as the loader and server do, lets one player join, and runs console lines as that player.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.loot.LootModifierManager;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class Host {
    private static final String MOD_DESCRIPTOR = "Lnet/neoforged/fml/common/Mod;";
    // Where the player joins and respawns.
    static final int SPAWN_Y = ServerLevel.GROUND_Y + 1;
    private static IEventBus modBus;
    private static MinecraftServer server;
    private static ServerPlayer player;
    private static ResourceManager resources;
    // Runs after each server tick; the client launcher hangs its own tick here.
    public static Runnable afterTick = () -> { };
    // Runs on the mod bus once the registries are filled; the client launcher posts the client registration events here.
    public static Consumer<IEventBus> onModsLoaded = bus -> { };

    private Host() {
    }

    // Loads the mod and starts the server with one player (an operator unless op is false). Runs once per process.
    public static void boot(Dist dist, boolean op) throws Exception {
        if (server != null) {
            return;
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        FMLEnvironment.setup(dist, true);
        List.of(Blocks.class, Items.class, CreativeModeTabs.class, MenuType.class, EntityType.class, MobEffects.class, Attributes.class)
                .forEach(type -> initialize(type, loader));
        modBus = ModLoader.constructMod(findModClass(loader));
        ModLoader.register(modBus);
        Registry<CreativeModeTab> tabs = BuiltInRegistries.CREATIVE_MODE_TAB;
        for (Identifier id : List.copyOf(tabs.keySet())) {
            CreativeModeTab.Output contents = tabs.getValue(id).buildContents(new CreativeModeTab.ItemDisplayParameters(false));
            modBus.post(new BuildCreativeModeTabContentsEvent(ResourceKey.create(Registries.CREATIVE_MODE_TAB, id))).getEntries().forEach(contents::accept);
        }
        onModsLoaded.accept(modBus);
        ModLoader.loadConfigs(Path.of("config"));
        LootModifierManager.load(loader);

        server = new MinecraftServer();
        resources = ResourceManager.classpath(loader);
        server.getRecipeManager().reload(resources);
        NeoForge.EVENT_BUS.post(new AddServerReloadListenersEvent()).getListeners().values().forEach(listener -> listener.reload(resources));
        loadTags();
        VanillaCommands.register(server.getCommands().getDispatcher());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));

        ServerLevel overworld = server.overworld();
        player = new ServerPlayer(overworld, new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes()), "Player"));
        player.setPos(0.5D, SPAWN_Y, 0.5D);
        player.setPermissionLevel(op ? 4 : 0);
        server.getPlayerList().placeNewPlayer(player);
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(List.of(player)));
    }

    public static MinecraftServer server() {
        return server;
    }

    public static ServerPlayer player() {
        return player;
    }

    // One console line: `tick N` ticks N times; anything else is a command of the player's (a leading '/' optional), then one tick.
    public static void runLine(String line) {
        String command = line.strip();
        if (command.isEmpty() || command.startsWith("#")) {
            return;
        }
        String[] words = command.split("\\s+");
        if (words[0].equals("tick") && words.length <= 2) {
            try {
                tick(words.length == 2 ? Integer.parseInt(words[1]) : 1);
            } catch (NumberFormatException e) {
                System.out.println("Expected a number of ticks: " + words[1]);
            }
            return;
        }
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
        tick(1);
    }

    // Each server tick: the levels tick (their entities with them), then PlayerTickEvent.Post per player and ServerTickEvent.Post.
    public static void tick(int count) {
        for (int i = 0; i < count; i++) {
            // Only the Post tick events are posted; the game also posts ServerTickEvent.Pre and
            // PlayerTickEvent.Pre around each tick.
            server.tickServer();
            for (ServerPlayer each : server.getPlayerList().getPlayers()) {
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(each));
            }
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            afterTick.run();
        }
    }

    // Binds the tags in data/<namespace>/tags/<registry>/ to the entries that exist now; rerun after new entries appear.
    public static void loadTags() throws IOException {
        for (Identifier registryId : List.of(Identifier.withDefaultNamespace("block"), Identifier.withDefaultNamespace("item"),
                Identifier.withDefaultNamespace("entity_type"), Identifier.withDefaultNamespace("worldgen/structure"))) {
            bindTags(BuiltInRegistries.registry(ResourceKey.createRegistryKey(registryId)), registryId.getPath());
        }
    }

    private static <T> void bindTags(Registry<T> registry, String path) throws IOException {
        for (Map.Entry<Identifier, Resource> file : resources.listResources("tags/" + path, id -> id.getPath().endsWith(".json")).entrySet()) {
            String name = file.getKey().getPath().substring(path.length() + 6, file.getKey().getPath().length() - 5);
            List<T> values = new ArrayList<>();
            try (Reader reader = file.getValue().openAsReader()) {
                for (JsonElement value : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values")) {
                    String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                    // Entries naming another tag are skipped rather than expanded, and unknown ids
                    // are dropped silently, where the game resolves nested tags and fails to load
                    // a tag that names a missing required entry.
                    if (!id.startsWith("#")) {
                        registry.getOptional(Identifier.parse(id)).ifPresent(values::add);
                    }
                }
            }
            registry.bindTag(TagKey.create(registry.key(), Identifier.fromNamespaceAndPath(file.getKey().getNamespace(), name)), values);
        }
    }

    private static void initialize(Class<?> type, ClassLoader loader) {
        try {
            Class.forName(type.getName(), true, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // As the loader does: the class carrying @Mod in the classpath root that holds META-INF/neoforge.mods.toml.
    static Class<?> findModClass(ClassLoader loader) throws Exception {
        for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            List<String> classes = new ArrayList<>();
            if (toml.getProtocol().equals("jar")) {
                JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile();
                for (JarEntry entry : Collections.list(jar.entries())) {
                    if (entry.getName().endsWith(".class") && carriesMod(jar.getInputStream(entry))) {
                        classes.add(entry.getName());
                    }
                }
            } else {
                Path root = Path.of(toml.toURI()).getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                        if (carriesMod(Files.newInputStream(file))) {
                            classes.add(root.relativize(file).toString().replace('\\', '/'));
                        }
                    }
                }
            }
            for (String name : classes) {
                Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader);
                if (type.isAnnotationPresent(net.neoforged.fml.common.Mod.class)) {
                    return type;
                }
            }
        }
        throw new IllegalStateException("No @Mod class found next to META-INF/neoforge.mods.toml");
    }

    private static boolean carriesMod(InputStream in) throws IOException {
        try (in) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1).contains(MOD_DESCRIPTOR);
        }
    }
}
