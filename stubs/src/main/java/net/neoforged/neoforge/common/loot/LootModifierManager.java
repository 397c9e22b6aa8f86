// Stand-in for the host's loot modifier manager: loads the listed global loot modifiers from data/ on the classpath and applies them to generated loot.
package net.neoforged.neoforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.AnyOfCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public final class LootModifierManager {
    // The loot conditions the mod's loot modifier JSON uses: neoforge:loot_table_id and minecraft:any_of.
    static final Codec<LootItemCondition> CONDITION_CODEC = dispatch("condition",
            LootModifierManager::conditionCodec, LootModifierManager::conditionType,
            condition -> conditionCodec(conditionType(condition)));
    private static final Identifier ANY_OF_ID = Identifier.withDefaultNamespace("any_of");
    private static final MapCodec<AnyOfCondition> ANY_OF_CODEC = CONDITION_CODEC.listOf().fieldOf("terms")
            .xmap(AnyOfCondition::new, AnyOfCondition::terms);

    private static final String LIST = "data/neoforge/loot_modifiers/global_loot_modifiers.json";
    private static final Map<Identifier, IGlobalLootModifier> MODIFIERS = new LinkedHashMap<>();

    private LootModifierManager() {
    }

    // Reads every global_loot_modifiers.json on the classpath; a list with "replace": true drops the entries listed before it.
    public static void load(ClassLoader loader) throws IOException {
        MODIFIERS.clear();
        List<Identifier> entries = new ArrayList<>();
        // The files come from the loader's classpath resources, not from data packs, so pack order
        // and reloads play no part; NeoForge's manager loads them as a server reload listener over
        // pack resources.
        for (URL url : Collections.list(loader.getResources(LIST))) {
            JsonElement list = read(url.openStream(), url.toString());
            if (list.getAsJsonObject().has("replace") && list.getAsJsonObject().get("replace").getAsBoolean()) {
                entries.clear();
            }
            for (JsonElement entry : list.getAsJsonObject().getAsJsonArray("entries")) {
                Identifier id = Identifier.parse(entry.getAsString());
                entries.remove(id);
                entries.add(id);
            }
        }
        for (Identifier id : entries) {
            String path = "data/" + id.getNamespace() + "/loot_modifiers/" + id.getPath() + ".json";
            InputStream in = loader.getResourceAsStream(path);
            if (in == null) {
                throw new IOException("Missing loot modifier " + id + " (" + path + ")");
            }
            JsonElement json = read(in, path);
            MODIFIERS.put(id, IGlobalLootModifier.DIRECT_CODEC.parse(JsonOps.INSTANCE, json)
                    .getOrThrow(message -> new IOException("Bad loot modifier " + id + ": " + message)));
        }
    }

    // Runs every loaded modifier over loot a loot table has just generated, in list order.
    public static ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        for (IGlobalLootModifier modifier : MODIFIERS.values()) {
            generatedLoot = modifier.apply(generatedLoot, context);
        }
        return generatedLoot;
    }

    private static MapCodec<? extends LootItemCondition> conditionCodec(Identifier type) {
        if (type.equals(LootTableIdCondition.ID)) {
            return LootTableIdCondition.CODEC;
        }
        // Any other condition type gives null here, which the dispatch codec reports as an unknown
        // condition; NeoForge decodes every registered loot condition type.
        return type.equals(ANY_OF_ID) ? ANY_OF_CODEC : null;
    }

    private static Identifier conditionType(LootItemCondition condition) {
        if (condition instanceof LootTableIdCondition) {
            return LootTableIdCondition.ID;
        }
        return condition instanceof AnyOfCondition ? ANY_OF_ID : null;
    }

    private static JsonElement read(InputStream in, String name) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        } catch (RuntimeException e) {
            throw new IOException("Can't read " + name + ": " + e.getMessage(), e);
        }
    }

    // A codec that writes the value's type id under the given key beside the fields of that type's own map codec.
    static <A> Codec<A> dispatch(String key, Function<Identifier, MapCodec<? extends A>> byId,
            Function<A, Identifier> idOf, Function<A, MapCodec<? extends A>> codecOf) {
        return new Codec<>() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                Identifier id = idOf.apply(value);
                if (id == null) {
                    return DataResult.error(() -> "Unregistered " + key + " " + value);
                }
                Map<String, T> fields = new LinkedHashMap<>();
                fields.put(key, ops.createString(id.toString()));
                return ((MapCodec<A>) codecOf.apply(value)).encode(value, ops, fields).map(ops::createMap);
            }

            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> {
                    if (!map.containsKey(key)) {
                        return DataResult.error(() -> "Missing " + key);
                    }
                    return ops.getStringValue(map.get(key)).flatMap(name -> {
                        MapCodec<? extends A> codec = byId.apply(Identifier.parse(name));
                        if (codec == null) {
                            return DataResult.error(() -> "Unknown " + key + " " + name);
                        }
                        return codec.decode(ops, map).map(Function.identity());
                    });
                });
            }
        };
    }
}
