/*
 * Turns the mod's enums and stored status and activity-log strings into Components keyed under
 * tallaren namespaces. Enum helpers append the value's id to a fixed prefix, using a default for
 * null where one is coded. Status strings come in three shapes: payloads from statusPayload, older
 * plain texts matched by prefix, suffix or whole value, and anything else, shown as raw text.
 * logPayload and activityLog pack a key and arguments into one pipe-separated string and later
 * unpack it, turning some arguments into nested Components.
 */
package com.TallaRen.utils;

import com.TallaRen.entity.ai.personality.Personality;
import com.TallaRen.entity.ai.profession.Profession;
import com.TallaRen.entity.ai.social.RelationshipTier;
import com.TallaRen.entity.ai.social.RelationshipType;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class TallaRenText {
    public static final String STATUS_PREFIX = "status.tallaren.";

    private TallaRenText() {}

    public static Component profession(String profession) {
        return profession(Profession.fromString(profession));
    }

    /**
     * profession must not be null, since a switch on a null enum throws NullPointerException; the
     * switch expression covers every constant, so each maps to a key.
     */
    public static Component profession(Profession profession) {
        String id = switch (profession) {
            case FARMER -> "farmer";
            case MERCHANT -> "merchant";
            case WORKER -> "worker";
            case RESOURCE_WORKER -> "resource_worker";
            case OFFICIAL -> "official";
            case GUARD -> "guard";
            case NONE -> "none";
        };
        return Component.m_237115_("profession.tallaren." + id);
    }

    public static Component personality(String personality) {
        return personality(Personality.fromString(personality));
    }

    public static Component personality(Personality personality) {
        return Component.m_237115_("personality.tallaren." + personality.id());
    }

    public static Component personalitySummary(Personality personality) {
        // A null personality is summarised as SOCIAL; each of the five traits goes through
        // Math.round, so 3.5 becomes 4 and 3.49 becomes 3.
        Personality value = personality != null ? personality : Personality.SOCIAL;
        return Component.m_237110_("personality.tallaren.summary",
                personality(value), Math.round(value.sociability()), Math.round(value.generosity()), Math.round(value.intelligence()),
                Math.round(value.diligence()), Math.round(value.riskTolerance()));
    }

    public static Component relationshipType(RelationshipType type) {
        RelationshipType resolved = type == null ? RelationshipType.STRANGER : type;
        return Component.m_237115_("relationship.tallaren.type." + resolved.id());
    }

    public static Component relationshipTier(RelationshipTier tier) {
        RelationshipTier resolved = tier == null ? RelationshipTier.UNFAMILIAR : tier;
        return Component.m_237115_("relationship.tallaren.tier." + resolved.id());
    }

    public static Component status(String status) {
        // Checks run in order and the first match wins; only exact whole-string legacy texts reach
        // legacyStatusKey, and anything unmatched becomes raw text.
        if (status == null || status.isBlank()) {
            return Component.m_237115_(STATUS_PREFIX + "idle");
        }
        if (status.startsWith(STATUS_PREFIX)) {
            return statusFromPayload(status);
        }
        if (status.startsWith("加工中 ")) {
            // The remainder is passed unchanged rather than through digits, so "加工中 3/5" keeps
            // "3/5" as its argument.
            String progress = status.substring("加工中 ".length());
            return Component.m_237110_(STATUS_PREFIX + "processing_progress", progress);
        }
        if (status.startsWith("已出售作物，获得 ")) {
            return Component.m_237110_(STATUS_PREFIX + "sold_crops", digits(status));
        }
        // Prefix and suffix must both match; e.g. "已购买 5 个种子" gives bought_seeds with "5", while
        // the same prefix ending in " 个面包" falls through to the bread check.
        if (status.startsWith("已购买 ") && status.endsWith(" 个种子")) {
            return Component.m_237110_(STATUS_PREFIX + "bought_seeds", digits(status));
        }
        if (status.startsWith("已购买 ") && status.endsWith(" 个面包")) {
            return Component.m_237110_(STATUS_PREFIX + "bought_bread", digits(status));
        }
        if (status.startsWith("箱子空间不足，还有 ") && status.endsWith(" 钱未放回")) {
            return Component.m_237110_(STATUS_PREFIX + "not_enough_chest_space_money", digits(status));
        }
        if (status.startsWith("箱子空间不足，还有 ") && status.endsWith(" 作物未放回")) {
            return Component.m_237110_(STATUS_PREFIX + "not_enough_chest_space_crops", digits(status));
        }
        String key = legacyStatusKey(status);
        if (key != null) {
            return Component.m_237115_(STATUS_PREFIX + key);
        }
        return Component.m_237113_(status);
    }

    /**
     * The result always begins with STATUS_PREFIX, which routes it to statusFromPayload when fed
     * back into status; with no args it is just the prefixed key.
     */
    public static String statusPayload(String key, Object... args) {
        StringBuilder builder = new StringBuilder(STATUS_PREFIX).append(key);
        for (Object arg : args) {
            // "|" separates arguments, so any "|" inside an argument becomes "/" to keep the split
            // count right, e.g. key "x", args "a|b", 3 gives "status.tallaren.x|a/b|3".
            builder.append('|').append(String.valueOf(arg).replace("|", "/"));
        }
        return builder.toString();
    }

    /**
     * Uses statusPayload's encoding under log.tallaren.; activityLog splits this format and picks
     * argument handling by the full key.
     */
    public static String logPayload(String key, Object... args) {
        StringBuilder builder = new StringBuilder("log.tallaren.").append(key);
        for (Object arg : args) {
            builder.append('|').append(String.valueOf(arg).replace("|", "/"));
        }
        return builder.toString();
    }

    public static Component activityLog(String payload) {
        // The -1 limit keeps trailing empty fields, so "k|a|" yields two arguments, "a" and "",
        // rather than one.
        String[] parts = payload.split("\\|", -1);
        Object[] args = new Object[Math.max(0, parts.length - 1)];
        for (int i = 1; i < parts.length; i++) {
            String arg = parts[i];
            // Rules apply in order. Every became_profession argument becomes a profession key, and
            // the last argument of the failure and deferral keys becomes a reason key. Because the
            // topic rule precedes the rejection rule, a last social_chat_rejected argument
            // starting with topic. becomes a topic key.
            if (parts[0].equals("log.tallaren.became_profession")) {
                args[i - 1] = Component.m_237115_("profession.tallaren." + arg);
            } else if ((parts[0].equals("log.tallaren.trade_buy_failed") || parts[0].equals("log.tallaren.trade_sell_failed")) && i == parts.length - 1) {
                args[i - 1] = Component.m_237115_("log.tallaren.trade_failure_reason." + arg);
            } else if (parts[0].equals("log.tallaren.arbitrage_failed") && i == parts.length - 1) {
                args[i - 1] = Component.m_237115_("log.tallaren.trade_failure_reason." + arg);
            } else if (parts[0].equals("log.tallaren.trade_sell_deferred") && i == parts.length - 1) {
                args[i - 1] = Component.m_237115_("log.tallaren.trade_decision_reason." + arg);
            } else if (parts[0].startsWith("log.tallaren.social_chat") && arg.startsWith("topic.")) {
                args[i - 1] = Component.m_237115_("log.tallaren.social_topic." + arg.substring("topic.".length()));
            } else if (parts[0].equals("log.tallaren.social_chat_rejected") && i == parts.length - 1) {
                args[i - 1] = Component.m_237115_("log.tallaren.social_reject_reason." + arg);
            } else {
                // Any other argument containing ':' is taken as an item id, e.g.
                // "log.tallaren.x|minecraft:wheat|3" yields itemName's Component and the plain
                // string "3".
                args[i - 1] = arg.contains(":") ? itemName(arg) : arg;
            }
        }
        return Component.m_237110_(parts[0], args);
    }

    /**
     * Uses stackFromKey's stack when m_41619_ is false, else looks up the parsed id in
     * ForgeRegistries.ITEMS. An unparsable id, no entry or Items.f_41852_ falls back to the raw id
     * as text.
     */
    private static Component itemName(String itemId) {
        ItemStack stack = ItemStackKey.stackFromKey(itemId);
        if (!stack.m_41619_()) {
            return stack.m_41786_();
        }
        ResourceLocation key = ResourceLocation.m_135820_(ItemStackKey.itemId(itemId));
        Item item = key == null ? Items.f_41852_ : ForgeRegistries.ITEMS.getValue(key);
        return item != null && item != Items.f_41852_ ? item.m_41466_() : Component.m_237113_(itemId);
    }

    private static Component statusFromPayload(String payload) {
        // Every field after the first is a plain string argument, e.g. "status.tallaren.x|a/b|3"
        // gives key status.tallaren.x with "a/b" and "3".
        String[] parts = payload.split("\\|", -1);
        Object[] args = new Object[Math.max(0, parts.length - 1)];
        for (int i = 1; i < parts.length; i++) {
            args[i - 1] = parts[i];
        }
        return Component.m_237110_(parts[0], args);
    }

    private static String digits(String text) {
        // Keeps only digits and '-' from the whole text, so scattered digits join ("a1b2" gives
        // "12"); no digits gives "0".
        String value = text.replaceAll("[^0-9-]", "");
        return value.isBlank() ? "0" : value;
    }

    // Maps plain status texts to translation key suffixes; null when unknown.
    private static String legacyStatusKey(String status) {
        return switch (status) {
            case "空闲" -> "idle";
            case "Move failed" -> "move_failed";
            case "Arrived" -> "arrived";
            case "Harvesting" -> "harvesting";
            case "Putting items" -> "putting_items";
            case "准备加工" -> "preparing_process";
            case "没有工作方块" -> "no_work_block";
            case "农场方块不存在" -> "farm_block_missing";
            case "农场方块没有绑定镇方块" -> "farm_no_town";
            case "镇方块不存在" -> "town_block_missing";
            case "镇方块中没有商人方块" -> "town_no_merchant";
            case "找到愿意收购作物的商人" -> "found_crop_buyer";
            case "没有找到愿意收购作物的商人" -> "no_crop_buyer";
            case "找到愿意出售种子的商人" -> "found_seed_seller";
            case "没有找到愿意出售种子的商人" -> "no_seed_seller";
            case "商人方块不存在" -> "merchant_block_missing";
            case "商人实体不存在" -> "merchant_missing";
            case "没有作物可出售" -> "no_crops_to_sell";
            case "商人钱不够" -> "merchant_no_money";
            case "不需要购买种子" -> "no_need_seeds";
            case "商人不出售种子" -> "merchant_no_seed_sales";
            case "商人没有种子" -> "merchant_no_seeds";
            case "钱不够买种子" -> "not_enough_money_seeds";
            case "AI error" -> "ai_error";
            case "已从家箱子取出所有钱" -> "took_all_money_home";
            case "已将所有钱放回家箱子" -> "stored_all_money_home";
            case "已取出所有作物" -> "took_all_crops";
            case "作物已放回容器" -> "stored_crops";
            case "Trading" -> "trading";
            case "Wake up" -> "wake_up";
            case "Sleeping" -> "sleeping";
            case "Taking money" -> "taking_money";
            case "Putting money" -> "putting_money";
            case "Workshop trading" -> "workshop_trading";
            case "Taking merchant stock" -> "taking_merchant_stock";
            case "Taking seeds" -> "taking_seeds";
            case "Planting" -> "planting";
            case "逃跑中" -> "fleeing";
            case "安全了" -> "safe";
            case "Moving" -> "moving";
            case "Taking item" -> "taking_item";
            case "吃面包恢复饥饿值" -> "eating";
            case "吃饱了" -> "full";
            case "吃东西" -> "eating";
            default -> null;
        };
    }
}
