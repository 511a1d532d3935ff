/*
 * Builds translatable chat lines for Steve entities: trades with other Steves or with players,
 * player chat, casual talk and gifts. Most public methods gather names and pick a mood from the
 * relationship value, and several also pick a variant from 1 to 3. They then assemble a key and
 * its arguments through line. At index 2 with a topic, casual talk may look up the speaker's
 * merchant block and report a price trend, falling back to a topic line when no usable price is
 * found. Every result is an immutable list.
 */
package com.TallaRen.utils.dialogue;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.entity.ai.personality.Personality;
import com.TallaRen.entity.ai.social.RelationshipTier;
import com.TallaRen.entity.ai.trade.TradeRequest;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.MerchantFinder;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class DialogueCatalog {
  /**
   * Raw relationship values at or above 20 read as friendly, and values at or below -10 read as
   * cold, whatever the tier says.
   */
  private static final int FRIENDLY_RELATIONSHIP = 20;
  private static final int COLD_RELATIONSHIP = -10;

  private DialogueCatalog() {}

  public static List<Component> aiTrade(
      SteveEntity actor,
      SteveEntity merchant,
      TradeRequest.Type type,
      Item item,
      int amount,
      int totalPrice
  ) {
    Component actorName = Component.m_237113_(actor.getSteveName());
    Component merchantName = Component.m_237113_(merchant.getSteveName());
    Component itemName = item.m_41466_();
    // The value is taken from the actor's view of the merchant, so the merchant's reply line uses
    // the actor's mood too.
    int relationship = actor.getRelationshipValue(merchant.m_20148_());
    String mood = relationshipMood(relationship);

    // A SELL request pairs actor_sell with merchant_buy, and any other type pairs actor_buy with
    // merchant_sell. For example, a friendly sell uses ai_trade.actor_sell.friendly and
    // ai_trade.merchant_buy.friendly.
    Component first = line(
        type == TradeRequest.Type.SELL ? key("ai_trade.actor_sell", mood) : key("ai_trade.actor_buy", mood),
        actorName,
        amount,
        itemName
    );
    Component second = line(
        type == TradeRequest.Type.SELL ? key("ai_trade.merchant_buy", mood) : key("ai_trade.merchant_sell", mood),
        merchantName,
        totalPrice
    );

    return List.of(first, second);
  }

  public static List<Component> playerTrade(
      Player player,
      SteveEntity steve,
      boolean playerBuying,
      Item item,
      int amount,
      int totalPrice
  ) {
    Component steveName = Component.m_237113_(steve.getSteveName());
    Component playerName = player.m_5446_();
    Component itemName = item.m_41466_();
    int relationship = steve.getRelationshipValue(player.m_20148_());
    String mood = relationshipMood(relationship);

    // The placeholders are filled in this order: Steve name, player name, amount, item name, total
    // price.
    return List.of(
        line(
            key(playerBuying ? "player_trade.player_bought" : "player_trade.player_sold", mood),
            steveName,
            playerName,
            amount,
            itemName,
            totalPrice
        )
    );
  }

  public static List<Component> playerChat(Player player, SteveEntity steve) {
    Component steveName = Component.m_237113_(steve.getSteveName());
    Component playerName = player.m_5446_();
    int relationship = steve.getRelationshipValue(player.m_20148_());
    String mood = relationshipMood(relationship);
    // Picks one of three line variants, stable for a given pair of entities
    int variant = Math.floorMod(steve.m_19879_() + player.m_19879_(), 3) + 1;

    // Example: entity ids 7 and 11 give floorMod(18, 3) + 1 = 1, so a friendly pair gets
    // player_chat.friendly.1. floorMod keeps the variant in 1..3 even if the id sum overflows to a
    // negative number.
    return List.of(line("player_chat." + mood + "." + variant, steveName, playerName));
  }

  public static List<Component> casualChat(SteveEntity first, SteveEntity second, int relationshipDelta) {
    Component firstName = Component.m_237113_(first.getSteveName());
    Component secondName = Component.m_237113_(second.getSteveName());
    // The delta only fills a placeholder and does not change the key.
    return List.of(line("casual_chat.relationship", firstName, secondName, relationshipDelta));
  }

  public static List<Component> casualChatLine(SteveEntity first, SteveEntity second, int index, String topic) {
    Component firstName = Component.m_237113_(first.getSteveName());
    Component secondName = Component.m_237113_(second.getSteveName());
    int relationship = first.getRelationshipValue(second.m_20148_());
    String mood = relationshipMood(relationship);
    String personality = personalityKey(first.getPersonalityType());
    // Adding index rotates the variant across one conversation. Ids summing to 10 give variants 2,
    // 3 and 1 for index 0, 1 and 2.
    int variant = Math.floorMod(first.m_19879_() + second.m_19879_() + index, 3) + 1;

    // Only the third line (index 2) with a non-blank topic is topic-driven. A price snapshot wins;
    // otherwise the key is built from the raw topic string.
    if (index == 2 && topic != null && !topic.isBlank()) {
      PriceSnapshot snapshot = priceSnapshot(first, topic);
      if (snapshot != null) {
        return List.of(line(
            "casual_chat.price." + snapshot.direction().id() + "." + variant,
            firstName,
            snapshot.itemName(),
            snapshot.currentPrice(),
            snapshot.previousPrice(),
            snapshot.averagePrice()
        ));
      }
      return List.of(line("casual_chat.topic." + topic + "." + variant, firstName, secondName));
    }

    // All other lines combine mood and the speaker's personality, for example
    // casual_chat.cold.loner.2.
    return List.of(line("casual_chat." + mood + "." + personality + "." + variant, firstName, secondName));
  }

  /**
   * The placeholders are filled in this order: giver name, recipient name, stack count, item name.
   */
  public static List<Component> casualGift(SteveEntity giver, SteveEntity recipient, ItemStack gift) {
    Component giverName = Component.m_237113_(giver.getSteveName());
    Component recipientName = Component.m_237113_(recipient.getSteveName());
    return List.of(line(
        "casual_chat.gift",
        giverName,
        recipientName,
        gift.m_41613_(),
        gift.m_41720_().m_41466_()
    ));
  }

  private static String key(String prefix, String mood) {
    return prefix + "." + mood;
  }

  private static String relationshipMood(int relationshipValue) {
    RelationshipTier tier = RelationshipTier.fromValue(relationshipValue);
    // Friendly conditions are tested before cold ones, so friendly wins if both hold.
    if (tier == RelationshipTier.ENTHUSIASTIC || tier == RelationshipTier.CLOSE || relationshipValue >= FRIENDLY_RELATIONSHIP) {
      return "friendly";
    }
    if (tier == RelationshipTier.COLD || tier == RelationshipTier.REJECTED || relationshipValue <= COLD_RELATIONSHIP) {
      return "cold";
    }
    return "neutral";
  }

  private static String personalityKey(Personality personality) {
    // Leanings are checked in a fixed order, so a personality that leans both loner and frugal
    // yields loner; social is the fallback.
    if (personality.isLonerLeaning()) {
      return "loner";
    }
    if (personality.isFrugalLeaning()) {
      return "frugal";
    }
    if (personality.isSpendthriftLeaning()) {
      return "spendthrift";
    }
    return "social";
  }

  /**
   * Every key is prefixed with dialogue.tallaren.; args fill the translation's placeholders in
   * the order given.
   */
  private static Component line(String key, Object... args) {
    return Component.m_237110_("dialogue.tallaren." + key, args);
  }

  /**
   * Returns null when no merchant block is found or no item has a usable price, which sends the
   * caller to the topic line.
   */
  private static PriceSnapshot priceSnapshot(SteveEntity speaker, String topic) {
    MerchantblockEntity merchant = MerchantFinder.findMerchantBlock(speaker);
    if (merchant == null) {
      return null;
    }

    String preferredItemId = preferredItemId(topic);
    // The topic's preferred item is tried first. Topics without a preferred id get null from
    // snapshotFor and go straight to the scan.
    PriceSnapshot preferredSnapshot = snapshotFor(merchant, preferredItemId, isSellTopic(topic));
    if (preferredSnapshot != null) {
      return preferredSnapshot;
    }

    // Fall back to the item whose price moved the most since yesterday
    PriceSnapshot bestSnapshot = null;
    boolean sellTopic = isSellTopic(topic);
    for (String itemId : merchant.getEconomyItemIds()) {
      PriceSnapshot candidate = snapshotFor(merchant, itemId, sellTopic);
      // Strict greater-than keeps the first of equally large changes, in the order
      // getEconomyItemIds returns them.
      if (candidate != null && (bestSnapshot == null || candidate.changeMagnitude() > bestSnapshot.changeMagnitude())) {
        bestSnapshot = candidate;
      }
    }
    return bestSnapshot;
  }

  private static PriceSnapshot snapshotFor(MerchantblockEntity merchant, String itemId, boolean sellTopic) {
    if (itemId == null || itemId.isBlank()) {
      return null;
    }

    // A missing price defaults to 0 and, like any non-positive price, rejects the item.
    int currentPrice = sellTopic
        ? merchant.getSellPrices().getOrDefault(itemId, 0)
        : merchant.getBuyPrices().getOrDefault(itemId, 0);
    if (currentPrice <= 0) {
      return null;
    }

    // A missing yesterday price defaults to the current price, which gives STEADY and a change of
    // 0.
    int previousPrice = sellTopic
        ? merchant.getYesterdaySellPrices().getOrDefault(itemId, currentPrice)
        : merchant.getYesterdayBuyPrices().getOrDefault(itemId, currentPrice);
    int averagePrice = (int) Math.round(sellTopic
        ? merchant.getAverageSellPrice(itemId)
        : merchant.getAverageBuyPrice(itemId));
    // Example: an average of 0.4 rounds to 0 and is replaced by the current price.
    if (averagePrice <= 0) {
      averagePrice = currentPrice;
    }

    Item item = itemFromId(itemId);
    // Ids that cannot be parsed or are absent from the registry come back as the fallback item and
    // are rejected here.
    if (item == Items.f_41852_) {
      return null;
    }

    PriceDirection direction = PriceDirection.from(currentPrice, previousPrice);
    return new PriceSnapshot(item.m_41466_(), currentPrice, previousPrice, averagePrice, direction);
  }

  private static boolean isSellTopic(String topic) {
    // Only these four topics read sell prices; every other topic, including wheat_price and
    // harvest, reads buy prices.
    return "prices".equals(topic)
        || "meal".equals(topic)
        || "materials".equals(topic)
        || "seeds".equals(topic);
  }

  private static String preferredItemId(String topic) {
    // A String switch throws NullPointerException on null, but the only caller passes a non-blank
    // topic.
    return switch (topic) {
      case "seeds" -> "minecraft:wheat_seeds";
      case "meal" -> "minecraft:bread";
      case "materials" -> "minecraft:cobblestone";
      case "wheat_price", "harvest" -> "minecraft:wheat";
      case "workshop", "resource_demand", "resources" -> "minecraft:cobblestone";
      default -> null;
    };
  }

  private static Item itemFromId(String itemId) {
    ResourceLocation itemLocation = ResourceLocation.m_135820_(itemId);
    // A null parse result, like a registry miss below, returns the same fallback item that
    // snapshotFor rejects.
    if (itemLocation == null) {
      return Items.f_41852_;
    }

    Item item = ForgeRegistries.ITEMS.getValue(itemLocation);
    return item != null ? item : Items.f_41852_;
  }

  private enum PriceDirection {
    UP("up"),
    DOWN("down"),
    STEADY("steady");

    private final String id;

    PriceDirection(String id) {
      this.id = id;
    }

    private String id() {
      return id;
    }

    /**
     * Compares only against yesterday's price, not the average.
     */
    private static PriceDirection from(int currentPrice, int previousPrice) {
      if (currentPrice > previousPrice) {
        return UP;
      }
      if (currentPrice < previousPrice) {
        return DOWN;
      }
      return STEADY;
    }
  }

  /**
   * Holds the price line's placeholders in order (item name, current, previous, average), while
   * direction selects the key.
   */
  private record PriceSnapshot(Component itemName, int currentPrice, int previousPrice, int averagePrice, PriceDirection direction) {
    private int changeMagnitude() {
      // Example: a current price of 12 against 9 yesterday gives 3, and the fallback scan keeps
      // the largest such value.
      return Math.abs(currentPrice - previousPrice);
    }
  }
}
