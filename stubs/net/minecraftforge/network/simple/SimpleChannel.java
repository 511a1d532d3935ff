// Stand-in for Forge 47's SimpleChannel: only the members TallaRen uses.
package net.minecraftforge.network.simple;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.network.NetworkEvent;

/** Delivers each message client -> server: index and fields are encoded into a buffer, decoded, and handed to the handler. */
public class SimpleChannel {
    private record Registration<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final Map<Integer, Registration<?>> byIndex = new LinkedHashMap<>();
    private final Map<Class<?>, Registration<?>> byType = new LinkedHashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Message index " + index + " is already used on " + name);
        if (byType.containsKey(messageType)) throw new IllegalArgumentException("Message type " + messageType.getName() + " is already registered on " + name);
        Registration<M> registration = new Registration<>(index, messageType, encoder, decoder, messageConsumer);
        byIndex.put(index, registration);
        byType.put(messageType, registration);
    }

    /** Sends from the client to the server's (single) player, as the game would over the connection. */
    public <M> void sendToServer(M message) {
        @SuppressWarnings("unchecked")
        Registration<M> out = (Registration<M>) byType.get(message.getClass());
        if (out == null) throw new IllegalArgumentException("Message " + message.getClass().getName() + " is not registered on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        // Forge writes the index as one unsigned byte, allowing at most 256 messages; this varint
        // takes any int.
        buf.m_130130_(out.index()); // writeVarInt
        out.encoder().accept(message, buf);
        // Decoded and handled at once on the calling thread, whereas Forge writes the packet to
        // the connection and the receiving side handles it later.
        receive(buf);
    }

    private <M> void receive(FriendlyByteBuf buf) {
        @SuppressWarnings("unchecked")
        Registration<M> in = (Registration<M>) byIndex.get(buf.m_130242_()); // readVarInt
        M decoded = in.decoder().apply(buf);
        // The sender is always the local server's single player; Forge takes it from the
        // connection that carried the packet.
        NetworkEvent.Context context = new NetworkEvent.Context(MinecraftServer.getInstance().getPlayer());
        in.handler().accept(decoded, () -> context);
    }

    /** Host: the message classes registered on this channel. */
    public Set<Class<?>> messageTypes() {
        return Collections.unmodifiableSet(byType.keySet());
    }
}
