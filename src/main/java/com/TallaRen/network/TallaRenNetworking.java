/*
 * Builds one Forge SimpleChannel, registers 29 message types on it, each with its encode, decode
 * and handle methods, and offers a single path for sending from client to server. register must
 * run before sendToServer, because the channel field stays null until then. Each message's numeric
 * id comes from a counter that rises with every registration, so a message's wire id depends only
 * on its place in the list below.
 */
package com.TallaRen.network;

import com.TallaRen.network.bankblock.BankAreaPacket;
import com.TallaRen.network.bankblock.BankBindPacket;
import com.TallaRen.network.entityinteraction.EntityChatPacket;
import com.TallaRen.network.entityinteraction.EntityOpenTradePacket;
import com.TallaRen.network.farmblock.FarmAreaPacket;
import com.TallaRen.network.homeblock.HomeAreaPacket;
import com.TallaRen.network.homeblock.HomeBindPacket;
import com.TallaRen.network.merchantblock.MerchantAreaPacket;
import com.TallaRen.network.merchantblock.MerchantBindPacket;
import com.TallaRen.network.merchantblock.MerchantSetPricePacket;
import com.TallaRen.network.merchantblock.MerchantTradePacket;
import com.TallaRen.network.resourceblock.ResourceAreaPacket;
import com.TallaRen.network.resourceblock.ResourceBindPacket;
import com.TallaRen.network.resourceblock.ResourceDeleteRulePacket;
import com.TallaRen.network.resourceblock.ResourceSaveRulePacket;
import com.TallaRen.network.townblock.TownAreaPacket;
import com.TallaRen.network.townblock.TownOpenCurrencyMenuPacket;
import com.TallaRen.network.townblock.TownResidentRemovePacket;
import com.TallaRen.network.townblock.TownSaveCurrencyRulesPacket;
import com.TallaRen.network.townblock.TownSaveForceLoadPacket;
import com.TallaRen.network.townblock.TownSavePolicyPacket;
import com.TallaRen.network.townblock.TownSetOfficialWagePacket;
import com.TallaRen.network.workshopblock.WorkshopAreaPacket;
import com.TallaRen.network.workshopblock.WorkshopBindPacket;
import com.TallaRen.network.workshopblock.WorkshopDeleteRecipePacket;
import com.TallaRen.network.workshopblock.WorkshopSaveRecipePacket;
import com.TallaRen.TallaRen;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's one network channel. Every message goes from the client's screens to the server,
 * whose handlers check the sender and queue their work on the server thread.
 */
public class TallaRenNetworking {
    /**
     * Client and server must carry the same version, or the connection is refused.
     */
    private static final String PROTOCOL = "1";
    /**
     * Assigned only in register; until then, sendToServer throws a NullPointerException.
     */
    private static SimpleChannel CHANNEL;

    /**
     * Called once from the mod constructor. Ids follow registration order, so both sides must
     * register the same messages in the same order.
     */
    public static void register() {
        // The three PROTOCOL arguments are the version this side announces, then the checks
        // applied to the remote version when acting as client and as server. Both checks are plain
        // string equality, so "1" is the only version accepted.
        CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation(TallaRen.MODID, "main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
        // Post-incremented in each call below, so the first message gets 0 and the last, the
        // twenty-ninth, gets 28.
        int id = 0;
        // The three shared binding messages come first, at ids 0, 1 and 2.
        CHANNEL.registerMessage(id++, BindingCapacityPacket.class, BindingCapacityPacket::encode, BindingCapacityPacket::decode, BindingCapacityPacket::handle);
        CHANNEL.registerMessage(id++, BindingUnbindPacket.class, BindingUnbindPacket::encode, BindingUnbindPacket::decode, BindingUnbindPacket::handle);
        CHANNEL.registerMessage(id++, SteveInfoOpenPacket.class, SteveInfoOpenPacket::encode, SteveInfoOpenPacket::decode, SteveInfoOpenPacket::handle);
        // From here on, messages follow their packages in alphabetical order, from bank through
        // workshop, with class names in alphabetical order within each package. The bank messages
        // take ids 3 and 4.
        CHANNEL.registerMessage(id++, BankAreaPacket.class, BankAreaPacket::encode, BankAreaPacket::decode, BankAreaPacket::handle);
        CHANNEL.registerMessage(id++, BankBindPacket.class, BankBindPacket::encode, BankBindPacket::decode, BankBindPacket::handle);
        // The entity interaction messages, chat and trade opening, take ids 5 and 6.
        CHANNEL.registerMessage(id++, EntityChatPacket.class, EntityChatPacket::encode, EntityChatPacket::decode, EntityChatPacket::handle);
        CHANNEL.registerMessage(id++, EntityOpenTradePacket.class, EntityOpenTradePacket::encode, EntityOpenTradePacket::decode, EntityOpenTradePacket::handle);
        // Farm takes id 7, and the two home messages take 8 and 9.
        CHANNEL.registerMessage(id++, FarmAreaPacket.class, FarmAreaPacket::encode, FarmAreaPacket::decode, FarmAreaPacket::handle);
        CHANNEL.registerMessage(id++, HomeAreaPacket.class, HomeAreaPacket::encode, HomeAreaPacket::decode, HomeAreaPacket::handle);
        CHANNEL.registerMessage(id++, HomeBindPacket.class, HomeBindPacket::encode, HomeBindPacket::decode, HomeBindPacket::handle);
        // The four merchant block messages take ids 10 to 13.
        CHANNEL.registerMessage(id++, MerchantAreaPacket.class, MerchantAreaPacket::encode, MerchantAreaPacket::decode, MerchantAreaPacket::handle);
        CHANNEL.registerMessage(id++, MerchantBindPacket.class, MerchantBindPacket::encode, MerchantBindPacket::decode, MerchantBindPacket::handle);
        CHANNEL.registerMessage(id++, MerchantSetPricePacket.class, MerchantSetPricePacket::encode, MerchantSetPricePacket::decode, MerchantSetPricePacket::handle);
        CHANNEL.registerMessage(id++, MerchantTradePacket.class, MerchantTradePacket::encode, MerchantTradePacket::decode, MerchantTradePacket::handle);
        // The four resource block messages take ids 14 to 17.
        CHANNEL.registerMessage(id++, ResourceAreaPacket.class, ResourceAreaPacket::encode, ResourceAreaPacket::decode, ResourceAreaPacket::handle);
        CHANNEL.registerMessage(id++, ResourceBindPacket.class, ResourceBindPacket::encode, ResourceBindPacket::decode, ResourceBindPacket::handle);
        CHANNEL.registerMessage(id++, ResourceDeleteRulePacket.class, ResourceDeleteRulePacket::encode, ResourceDeleteRulePacket::decode, ResourceDeleteRulePacket::handle);
        CHANNEL.registerMessage(id++, ResourceSaveRulePacket.class, ResourceSaveRulePacket::encode, ResourceSaveRulePacket::decode, ResourceSaveRulePacket::handle);
        // The seven town block messages take ids 18 to 24.
        CHANNEL.registerMessage(id++, TownAreaPacket.class, TownAreaPacket::encode, TownAreaPacket::decode, TownAreaPacket::handle);
        CHANNEL.registerMessage(id++, TownOpenCurrencyMenuPacket.class, TownOpenCurrencyMenuPacket::encode, TownOpenCurrencyMenuPacket::decode, TownOpenCurrencyMenuPacket::handle);
        CHANNEL.registerMessage(id++, TownResidentRemovePacket.class, TownResidentRemovePacket::encode, TownResidentRemovePacket::decode, TownResidentRemovePacket::handle);
        CHANNEL.registerMessage(id++, TownSaveCurrencyRulesPacket.class, TownSaveCurrencyRulesPacket::encode, TownSaveCurrencyRulesPacket::decode, TownSaveCurrencyRulesPacket::handle);
        CHANNEL.registerMessage(id++, TownSaveForceLoadPacket.class, TownSaveForceLoadPacket::encode, TownSaveForceLoadPacket::decode, TownSaveForceLoadPacket::handle);
        CHANNEL.registerMessage(id++, TownSavePolicyPacket.class, TownSavePolicyPacket::encode, TownSavePolicyPacket::decode, TownSavePolicyPacket::handle);
        CHANNEL.registerMessage(id++, TownSetOfficialWagePacket.class, TownSetOfficialWagePacket::encode, TownSetOfficialWagePacket::decode, TownSetOfficialWagePacket::handle);
        // The four workshop block messages take ids 25 to 28.
        CHANNEL.registerMessage(id++, WorkshopAreaPacket.class, WorkshopAreaPacket::encode, WorkshopAreaPacket::decode, WorkshopAreaPacket::handle);
        CHANNEL.registerMessage(id++, WorkshopBindPacket.class, WorkshopBindPacket::encode, WorkshopBindPacket::decode, WorkshopBindPacket::handle);
        CHANNEL.registerMessage(id++, WorkshopDeleteRecipePacket.class, WorkshopDeleteRecipePacket::encode, WorkshopDeleteRecipePacket::decode, WorkshopDeleteRecipePacket::handle);
        // New messages added after this line leave every existing id as it is. Inserting one
        // earlier shifts all later ids, and because PROTOCOL alone decides whether a connection is
        // accepted, a build with the older list and the same version string would still connect
        // with mismatched ids.
        CHANNEL.registerMessage(id++, WorkshopSaveRecipePacket.class, WorkshopSaveRecipePacket::encode, WorkshopSaveRecipePacket::decode, WorkshopSaveRecipePacket::handle);
    }

    /**
     * Meant for client code; each message object passed here must be of a class registered above.
     */
    public static <MSG> void sendToServer(MSG msg) {
        // Goes over the client's connection, and the matching handle method then runs on the
        // server.
        CHANNEL.sendToServer(msg);
    }
}
