/*
 * Network message that mirrors the zone's active flag, dimension id, start and target bounds and
 * phase ticks. STREAM_CODEC writes and reads the fields in one fixed order, and type returns TYPE
 * so the payload can be matched to its registration.
 */
package ru.peltevio.pubgzone;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client mirror of {@link ZoneSavedData}: start and target bounds plus the
 * phase ticks, so the client can interpolate the zone edges itself.
 */
public record ZoneSyncPayload(
        boolean active,
        String dimension,
        double startMinX,
        double startMaxX,
        double startMinZ,
        double startMaxZ,
        double targetMinX,
        double targetMaxX,
        double targetMinZ,
        double targetMaxZ,
        long phaseStartTick,
        long phaseEndTick
) implements CustomPacketPayload {

    /**
     * The path under the mod id namespace identifies this payload on the network.
     */
    public static final Type<ZoneSyncPayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath(PubgZoneMod.MOD_ID, "zone_sync"));

    /**
     * decode must read the same types in the same order that encode writes them: a boolean, a
     * string, eight doubles and two longs. A change to one side has to be matched on the other.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ZoneSyncPayload> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public ZoneSyncPayload decode(RegistryFriendlyByteBuf buf) {
                    return new ZoneSyncPayload(
                            buf.readBoolean(),
                            buf.readUtf(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readDouble(),
                            buf.readLong(),
                            buf.readLong()
                    );
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, ZoneSyncPayload payload) {
                    buf.writeBoolean(payload.active);
                    // The dimension is sent as text; ZoneRenderer compares it with the level's
                    // dimension id string.
                    buf.writeUtf(payload.dimension);
                    buf.writeDouble(payload.startMinX);
                    buf.writeDouble(payload.startMaxX);
                    buf.writeDouble(payload.startMinZ);
                    buf.writeDouble(payload.startMaxZ);
                    buf.writeDouble(payload.targetMinX);
                    buf.writeDouble(payload.targetMaxX);
                    buf.writeDouble(payload.targetMinZ);
                    buf.writeDouble(payload.targetMaxZ);
                    // The phase ticks go last, matching the two readLong calls at the end of
                    // decode.
                    buf.writeLong(payload.phaseStartTick);
                    buf.writeLong(payload.phaseEndTick);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
