/*
 * Registers the zone sync message as a server-to-client payload on the mod event bus and gives
 * every received one to ClientZoneState.
 */
package ru.peltevio.pubgzone;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

@EventBusSubscriber(modid = PubgZoneMod.MOD_ID, bus = EventBusSubscriber.Bus.MOD)
public final class ZoneNetwork {
    private ZoneNetwork() {
    }

    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The string is this registrar's network version for the sync payload.
        event.registrar("2")
                .playToClient(ZoneSyncPayload.TYPE, ZoneSyncPayload.STREAM_CODEC, new ZoneSyncHandler());
    }

    /**
     * Passes each received payload on unchanged, with no use of the context.
     */
    private static final class ZoneSyncHandler implements IPayloadHandler<ZoneSyncPayload> {
        @Override
        public void handle(ZoneSyncPayload payload, IPayloadContext context) {
            ClientZoneState.apply(payload);
        }
    }
}
