/*
 * Routes each kind of ambient villager talk to nearby listeners. Every method first requires
 * m_9236_ of its first entity to be a ServerLevel and returns silently otherwise. It then asks
 * DialogueCatalog to build the line from the same arguments. The result goes to
 * DialogueBroadcaster.near along with the entities the line is anchored on. The class holds no
 * state and cannot be instantiated, so calls need no particular order.
 */
package com.TallaRen.utils;

import com.TallaRen.entity.ai.trade.TradeRequest;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.dialogue.DialogueBroadcaster;
import com.TallaRen.utils.dialogue.DialogueCatalog;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class AmbientDialogue {
    private AmbientDialogue() {}

    public static void aiTrade(SteveEntity actor, SteveEntity merchant, TradeRequest.Type type, Item item, int quantity, int totalPrice) {
        if (!(actor.m_9236_() instanceof ServerLevel level)) return;
        DialogueBroadcaster.near(level, actor, merchant,
                DialogueCatalog.aiTrade(actor, merchant, type, item, quantity, totalPrice));
    }

    public static void playerTrade(Player player, SteveEntity merchant, boolean playerIsBuying, Item item, int quantity, int totalPrice) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        // Only the merchant is passed as an anchor to the broadcaster; the player serves just the
        // level check and the catalog call.
        DialogueBroadcaster.near(level, merchant,
                DialogueCatalog.playerTrade(player, merchant, playerIsBuying, item, quantity, totalPrice));
    }

    public static void playerChat(Player player, SteveEntity steve) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        DialogueBroadcaster.near(level, steve, DialogueCatalog.playerChat(player, steve));
    }

    public static void casualChat(SteveEntity first, SteveEntity second, int relationshipGain) {
        if (!(first.m_9236_() instanceof ServerLevel level)) return;
        DialogueBroadcaster.near(level, first, second,
                DialogueCatalog.casualChat(first, second, relationshipGain));
    }

    public static void casualChatLine(SteveEntity speaker, SteveEntity listener, int lineIndex, String topic) {
        if (!(speaker.m_9236_() instanceof ServerLevel level)) return;
        // lineIndex and topic pass straight through to the catalog; no bounds are checked on them
        // here.
        DialogueBroadcaster.near(level, speaker, listener,
                DialogueCatalog.casualChatLine(speaker, listener, lineIndex, topic));
    }

    public static void casualGift(SteveEntity giver, SteveEntity receiver, ItemStack gift) {
        // A gift for which m_41619_ is true also stops here, so the catalog is never asked to
        // describe it.
        if (!(giver.m_9236_() instanceof ServerLevel level) || gift.m_41619_()) return;
        DialogueBroadcaster.near(level, giver, receiver,
                DialogueCatalog.casualGift(giver, receiver, gift));
    }
}
