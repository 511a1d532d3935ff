/*
 * Opens the merchant trade screen for a client who targets a merchant SteveEntity. The server
 * rejects the request unless the entity is a SteveEntity within 8 blocks whose profession parses
 * to MERCHANT and whose work position is set. It then opens a MerchantTradeMenu tied to that work
 * position and merchant, sending the position and the entity id as extra data to the client.
 */
package com.TallaRen.network.entityinteraction;

import com.TallaRen.entity.ai.profession.Profession;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.gui.merchantblock.MerchantTradeMenu;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkHooks;

public class EntityOpenTradePacket {
    private final int entityId;

    public EntityOpenTradePacket(int entityId) {
        this.entityId = entityId;
    }

    public static void encode(EntityOpenTradePacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.entityId);
    }

    public static EntityOpenTradePacket decode(FriendlyByteBuf buf) {
        return new EntityOpenTradePacket(buf.readInt());
    }

    public static void handle(EntityOpenTradePacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) {
                return;
            }

            Entity entity = player.m_9236_().m_6815_(msg.entityId);
            // The distance is squared, so 64.0 means 8 blocks.
            if (!(entity instanceof SteveEntity merchant) || merchant.m_213877_() || player.m_20280_(merchant) > 64.0) {
                return;
            }
            if (Profession.fromString(merchant.getProfession()) != Profession.MERCHANT) {
                return;
            }

            int[] workPos = merchant.getWorkPos();
            // The work position must be an x, y, z triple, and a y of -1 counts as no work
            // position, so no screen opens.
            if (workPos == null || workPos.length != 3 || workPos[1] == -1) {
                return;
            }

            BlockPos merchantBlockPos = new BlockPos(workPos[0], workPos[1], workPos[2]);
            NetworkHooks.openScreen(player, new MenuProvider() {
                @Override
                public Component m_5446_() {
                    // The title falls back to the translated merchant profession name when m_7770_
                    // returns null.
                    return merchant.m_7770_() != null ? merchant.m_7770_() : Component.m_237115_("profession.tallaren.merchant");
                }

                @Override
                public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player p) {
                    return new MerchantTradeMenu(id, inventory, merchantBlockPos, null, merchant);
                }
            }, (Consumer<FriendlyByteBuf>) buf -> {
                // Extra data for the client: the position first, then the entity id, and the
                // client's reader must take them in that order.
                buf.m_130064_(merchantBlockPos);
                buf.writeInt(merchant.m_19879_());
            });
        });
        ctx.get().setPacketHandled(true);
    }
}
