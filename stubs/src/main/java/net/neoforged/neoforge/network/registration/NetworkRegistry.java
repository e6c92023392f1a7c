// Stand-in for NeoForge's network registry: carries a payload to the other side in process. It is
// encoded with its registered codec into a buffer, decoded, and handed to the registered handler.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private record Registration(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {}

    private static final Map<Identifier, Registration> TO_SERVER = new HashMap<>();
    private static final Map<Identifier, Registration> TO_CLIENT = new HashMap<>();

    private NetworkRegistry() {}

    static void register(boolean toServer, CustomPacketPayload.Type<?> type,
            StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {
        (toServer ? TO_SERVER : TO_CLIENT).put(type.id(), new Registration(codec, handler));
    }

    public static boolean hasHandler(boolean toServer, Identifier id) {
        return (toServer ? TO_SERVER : TO_CLIENT).containsKey(id);
    }

    /** Fails when the receiving side registered no handler for the payload. */
    public static void checkRegistered(boolean toServer, CustomPacketPayload payload) {
        if (!hasHandler(toServer, payload.type().id())) {
            throw new IllegalStateException("No " + (toServer ? "server" : "client") + " handler for payload "
                    + payload.type().id());
        }
    }

    /**
     * Runs the handler before returning, with a context that gives only the receiving player;
     * NeoForge instead delivers over the connection, and its context also exposes that connection.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void deliver(boolean toServer, CustomPacketPayload payload, Player receiver) {
        checkRegistered(toServer, payload);
        Registration reg = (toServer ? TO_SERVER : TO_CLIENT).get(payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        ((StreamCodec) reg.codec()).encode(buf, payload);
        Object decoded = reg.codec().decode(buf);
        if (buf.isReadable()) throw new IllegalStateException("Payload " + payload.type().id() + " left bytes unread");
        ((IPayloadHandler) reg.handler()).handle(decoded, () -> receiver);
    }
}
