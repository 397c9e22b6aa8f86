/*
 * Reads merchant exchange definitions from JSON files under the merchant_exchanges data directory,
 * decodes them with the exchange data codec, and hands the whole decoded map to the registry on
 * each reload. The first event handler registers this listener for server reloads. The second
 * sends exchange data to players whenever data packs are synced.
 */
package com.brabemex.merchant;

import com.brabemex.BrabeMex;
import com.brabemex.network.MerchantExchangeSyncPayload;

import java.util.Map;

import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class MerchantExchangeReloadListener extends SimpleJsonResourceReloadListener<MerchantExchangeData> {
	public static final String DIRECTORY = "merchant_exchanges";
	public static final Identifier ID = BrabeMex.id(DIRECTORY);

	public MerchantExchangeReloadListener() {
		super(MerchantExchangeData.CODEC, FileToIdConverter.json(DIRECTORY));
	}

	@SubscribeEvent
	public static void onAddServerReloadListeners(AddServerReloadListenersEvent event) {
		event.addListener(ID, new MerchantExchangeReloadListener());
	}

	@SubscribeEvent
	public static void onDatapackSync(OnDatapackSyncEvent event) {
		// The payload is built once per sync and reused, so every relevant player receives the
		// same snapshot.
		MerchantExchangeSyncPayload payload = MerchantExchangeSyncPayload.current();
		event.getRelevantPlayers()
				.forEach(player -> PacketDistributor.sendToPlayer(player, payload));
	}

	@Override
	protected void apply(
			Map<Identifier, MerchantExchangeData> data,
			ResourceManager resourceManager,
			ProfilerFiller profiler) {
		// Rejecting bad data and keeping the old set are handled inside the registry.
		MerchantExchangeRegistry.replaceFromData(data);
	}
}
