/*
 * Drives an entity through an evening routine of wandering, pausing, walking up to a nearby idle
 * entity and holding a three-line chat, ending after 2400 task ticks. tick() counts time and
 * dispatches on the phase. Pauses look for partners, approaches lead to chats, and chats or
 * failures fall back to pauses and new wanders. Static maps hold the chat sessions, chat
 * cooldowns, mutual approach locks and rejection-log throttles, and every task instance shares
 * them. Through these maps the partner's own task joins a chat it did not start, and a finished
 * chat lets both entities go.
 */
package com.TallaRen.entity.ai.task;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.entity.ai.core.AIConfig;
import com.TallaRen.entity.ai.navigation.NavigationTargetResolver;
import com.TallaRen.entity.ai.personality.Personality;
import com.TallaRen.entity.ai.profession.Profession;
import com.TallaRen.entity.ai.social.RelationshipTier;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.AmbientDialogue;
import com.TallaRen.utils.InventoryUtils;
import com.TallaRen.utils.MerchantFinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

public class EveningWanderTask implements AITask {
   private static final int DURATION_TICKS = 2400;
   private static final int MIN_PAUSE_TICKS = 50;
   private static final int MAX_PAUSE_TICKS = 110;
   private static final int WANDER_RADIUS = 8;
   private static final double CHAT_RANGE = 6.0;
   private static final double CHAT_RANGE_SQR = 36.0;
   private static final int APPROACH_TIMEOUT_TICKS = 100;
   private static final int REPATH_INTERVAL = 20;
   private static final int CHAT_LINE_MIN_DELAY = 35;
   private static final int CHAT_LINE_MAX_DELAY = 60;
   /**
    * Active chats, keyed by the order-independent sessionKey of the two UUIDs, so either entity
    * finds the same entry.
    */
   private static final Map<String, ChatSession> SESSIONS = new HashMap<>();
   /**
    * Absolute game tick, from currentTick, before which an entity may not start or continue a
    * chat; a missing entry reads as 0, meaning free.
    */
   private static final Map<UUID, Long> CHAT_COOLDOWNS = new HashMap<>();
   /**
    * Holds a pair as two entries pointing at each other; canContinueInteraction accepts a moving
    * partner only while both directions match.
    */
   private static final Map<UUID, UUID> APPROACH_LOCKS = new HashMap<>();
   /**
    * Keyed by the pair key plus "|" and a reason id, valued with the game tick until which that
    * rejection is not logged again.
    */
   private static final Map<String, Long> FAILED_CHAT_LOG_COOLDOWNS = new HashMap<>();
   private final Random random = new Random();
   private SteveEntity target;
   private Phase phase = Phase.WANDER;
   private int ticks;
   private int pauseTicks;
   private int approachTicks;
   private int repathCooldown;
   private int chatsCompleted;
   private int chatLinesSent;
   private int nextChatLineTick;
   private int chatEndTick;
   private SocialTopic chatTopic;
   private boolean done;

   public EveningWanderTask() {
      this.chatTopic = SocialTopic.TOWN;
   }

   public void start(SteveEntity steve) {
      this.ticks = 0;
      this.pauseTicks = 0;
      this.approachTicks = 0;
      this.repathCooldown = 0;
      this.chatsCompleted = 0;
      this.chatLinesSent = 0;
      this.nextChatLineTick = 0;
      this.chatEndTick = 0;
      this.chatTopic = SocialTopic.TOWN;
      this.target = null;
      this.phase = Phase.WANDER;
      this.done = false;
      this.startWander(steve);
   }

   public void tick(SteveEntity steve) {
      if (!this.done) {
         this.ticks++;
         // Any session naming this entity pulls it into CHAT, even if another task created it;
         // this is how the partner joins a chat. If the partner is not found within 32, the target
         // is null and tickChat ends the chat.
         ChatSession sharedSession = this.sessionFor(steve);
         if (sharedSession != null) {
            this.target = this.findSteveByUuid(steve, sharedSession.otherOf(steve.m_20148_()));
            this.phase = Phase.CHAT;
         }

         if (this.phase == Phase.CHAT) {
            this.tickChat(steve);
         } else if (this.phase == Phase.APPROACH) {
            this.tickApproach(steve);
         } else if (this.phase == Phase.PAUSE) {
            this.tickPause(steve);
         } else {
            this.tickWander(steve);
         }

         // The limit counts this task's own ticks, not game time, and ends any chat this entity is
         // still in.
         if (this.ticks >= 2400) {
            this.endChatSession(steve, false);
            this.done = true;
         }
      }
   }

   public boolean isDone() {
      return this.done;
   }

   public void stop(SteveEntity steve) {
      this.endChatSession(steve, false);
      if (steve != null && steve.m_21573_() != null) {
         steve.m_21573_().m_26573_();
      }
   }

   private void tickWander(SteveEntity steve) {
      steve.setStatusKey("evening_wander");
      PathNavigation navigation = steve.m_21573_();
      // While m_26572_ is true, wandering continues. Once repathCooldown reaches 0, each tick has
      // a 1 in 90 chance to pause early. Without navigation, or once m_26572_ turns false, the
      // entity pauses at once.
      if (navigation != null && navigation.m_26572_()) {
         if (this.repathCooldown > 0) {
            this.repathCooldown--;
         }

         if (this.repathCooldown == 0 && this.random.nextInt(90) == 0) {
            this.startPause(steve);
         }
      } else {
         this.startPause(steve);
      }
   }

   private void tickPause(SteveEntity steve) {
      steve.setStatusKey("evening_pause");
      if (this.pauseTicks > 0) {
         this.pauseTicks--;
      }

      // pauseTicks starts at 50–110 in startPause. A failed search goes straight back to wandering
      // rather than pausing again.
      if (this.pauseTicks <= 0) {
         SteveEntity partner = this.findNearbyPartner(steve);
         if (partner != null) {
            this.beginApproach(steve, partner);
         } else {
            this.logNearbyRejection(steve);
            this.startWander(steve);
         }
      }
   }

   private void tickApproach(SteveEntity steve) {
      SteveEntity partner = this.target;
      // Failing checks include a partner that is gone or fails m_6084_, a cooldown, a lost lock or
      // stationary state, or an m_20280_ above 576.
      if (!this.isApproachValid(steve, partner)) {
         this.clearTarget();
         this.startPause(steve);
      } else {
         steve.setStatusKey("evening_approach");
         // Both entities are turned toward each other, so the partner faces the approacher even
         // though its own task may still be in another phase.
         steve.m_21563_().m_24960_(partner, 30.0F, 30.0F);
         partner.m_21563_().m_24960_(steve, 30.0F, 30.0F);
         if (steve.m_20280_(partner) <= 2.25) {
            this.beginChat(steve, partner);
         } else if (this.approachTicks++ > 100) {
            this.clearTarget();
            this.startPause(steve);
         } else {
            PathNavigation navigation = steve.m_21573_();
            if (navigation == null) {
               this.startPause(steve);
            } else if (!navigation.m_26572_() || this.repathCooldown <= 0) {
               BlockPos targetPos = NavigationTargetResolver.resolve(steve, partner.m_20183_(), 4);
               navigation.m_26519_(targetPos.m_123341_() + 0.5, targetPos.m_123342_(), targetPos.m_123343_() + 0.5, 0.9);
               this.repathCooldown = 20;
            } else {
               this.repathCooldown--;
            }
         }
      }
   }

   private void tickChat(SteveEntity steve) {
      SteveEntity partner = this.target;
      // Chat is much stricter than approach: m_20280_ must stay at or below 36, against 576 while
      // approaching.
      if (!this.isChatValid(steve, partner)) {
         this.endChatSession(steve, false);
         this.startPause(steve);
      } else {
         steve.setStatusKey("evening_pause");
         if (steve.m_21573_() != null) {
            steve.m_21573_().m_26573_();
         }

         steve.m_21563_().m_24960_(partner, 30.0F, 30.0F);
         ChatSession session = this.sessionFor(steve, partner);
         if (session == null) {
            this.endChatSession(steve, false);
            this.startPause(steve);
         } else if (session.owner().equals(steve.m_20148_())) {
            // On the first chat tick, the end tick is drawn from the configured second range and
            // the first line is due at once. For example, 20 seconds makes chatEndTick = ticks +
            // 400.
            if (this.chatLinesSent == 0) {
               this.chatEndTick = this.ticks + this.secondsToTicks(
                  this.randomRange(AIConfig.CHAT_MIN_DURATION_SECONDS, AIConfig.CHAT_MAX_DURATION_SECONDS)
               );
               this.nextChatLineTick = this.ticks;
            }

            if (this.chatLinesSent < 3 && this.ticks >= this.nextChatLineTick) {
               int variant = this.chatLinesSent + 1;
               SteveEntity speaker = this.chatLinesSent % 2 == 0 ? steve : partner;
               SteveEntity listener = speaker == steve ? partner : steve;
               AmbientDialogue.casualChatLine(speaker, listener, variant, session.topic().id());
               this.chatLinesSent++;
               this.nextChatLineTick = this.ticks + this.randomRange(35, 60);
            }

            // The chat ends only when both conditions hold: all three lines are sent and the drawn
            // duration has passed.
            if (this.chatLinesSent >= 3 && this.ticks >= this.chatEndTick) {
               this.finishChat(steve, partner);
            }
         }
      }
   }

   private void startWander(SteveEntity steve) {
      // This drops any approach lock so another entity can lock onto this one. It also resets
      // pause and approach state before choosing a new spot.
      this.clearApproachLock(steve.m_20148_());
      this.phase = Phase.WANDER;
      this.target = null;
      this.pauseTicks = 0;
      this.approachTicks = 0;
      steve.setStatusKey("evening_wander");
      BlockPos targetPos = NavigationTargetResolver.resolve(steve, this.randomNearbyPos(steve), 3);
      PathNavigation navigation = steve.m_21573_();
      // Any failure to get a destination turns into a pause: no navigation, a null resolved
      // position, or m_26519_ returning false. Otherwise repathCooldown = 20 keeps tickWander from
      // pausing early for the first 20 moving ticks.
      if (navigation == null || targetPos == null || !navigation.m_26519_(targetPos.m_123341_() + 0.5, targetPos.m_123342_(), targetPos.m_123343_() + 0.5, 0.75D)) {
         this.startPause(steve);
      } else {
         this.repathCooldown = 20;
      }
   }

   private void startPause(SteveEntity steve) {
      this.clearApproachLock(steve.m_20148_());
      this.phase = Phase.PAUSE;
      this.target = null;
      this.approachTicks = 0;
      if (steve.m_21573_() != null) {
         steve.m_21573_().m_26573_();
      }

      // With the inclusive range, the pause is 50 to 110 ticks, 61 possible values.
      this.pauseTicks = this.nextIntInclusive(50, 110);
      steve.setStatusKey("evening_pause");
   }

   private void beginApproach(SteveEntity steve, SteveEntity partner) {
      // Only the cooldown and continuation check runs here, since isCandidate already rolled
      // willingness for both sides. Reaching the per-wander chat limit is logged as NOT_IN_MOOD.
      RejectionReason rejection = this.canContinueInteraction(steve, partner) ? null : RejectionReason.COOLDOWN;
      if (rejection == null && this.chatsCompleted < AIConfig.CHAT_MAX_CHATS_PER_WANDER) {
         this.phase = Phase.APPROACH;
         this.target = partner;
         // Locks are written both ways. Once the partner starts moving and is no longer
         // stationary, isApproachLockedTogether still lets the approach continue.
         APPROACH_LOCKS.put(steve.m_20148_(), partner.m_20148_());
         APPROACH_LOCKS.put(partner.m_20148_(), steve.m_20148_());
         this.approachTicks = 0;
         this.repathCooldown = 0;
      } else {
         this.logRejectedChat(steve, partner, rejection == null ? RejectionReason.NOT_IN_MOOD : rejection);
         this.startPause(steve);
      }
   }

   private void beginChat(SteveEntity steve, SteveEntity partner) {
      // The check is repeated at arrival because cooldowns or goals may have changed during the
      // approach.
      if (!this.canContinueInteraction(steve, partner)) {
         this.startPause(steve);
      } else {
         this.phase = Phase.CHAT;
         this.target = partner;
         this.clearApproachLock(steve.m_20148_());
         this.clearApproachLock(partner.m_20148_());
         this.chatLinesSent = 0;
         this.nextChatLineTick = 0;
         this.chatEndTick = 0;
         this.chatTopic = this.chooseTopic(steve, partner);
         String key = sessionKey(steve.m_20148_(), partner.m_20148_());
         // The starter is recorded as owner, and startedAt stores this task's tick count rather
         // than game time.
         SESSIONS.put(key, new ChatSession(steve.m_20148_(), partner.m_20148_(), steve.m_20148_(), (long)this.ticks, this.chatTopic));
         if (steve.m_21573_() != null) {
            steve.m_21573_().m_26573_();
         }

         if (partner.m_21573_() != null) {
            partner.m_21573_().m_26573_();
         }

         steve.setStatusKey("evening_pause");
         partner.setStatusKey("evening_pause");
      }
   }

   private void finishChat(SteveEntity steve, SteveEntity partner) {
      ChatSession session = this.sessionFor(steve, partner);
      SocialTopic topic = session != null ? session.topic() : this.chatTopic;
      // Values are read before adding so logCompletedChat can report the change actually stored,
      // which may differ from gain.
      int oldFirst = steve.getRelationshipValue(partner.m_20148_());
      int oldSecond = partner.getRelationshipValue(steve.m_20148_());
      int gain = this.relationshipGain(steve, partner);
      steve.addRelationship(partner.m_20148_(), partner.getSteveName(), gain);
      partner.addRelationship(steve.m_20148_(), steve.getSteveName(), gain);
      this.logCompletedChat(steve, partner, topic, oldFirst, gain);
      this.logCompletedChat(partner, steve, topic, oldSecond, gain);
      new RomanticBreakupTask(partner).start(steve);
      new RomanticConfessionTask(partner, this.random).start(steve);
      this.maybeGiveGift(steve, partner);
      this.maybeGiveGift(partner, steve);
      // Both entities get the same absolute cooldown end. For example, 5 minutes gives 300
      // seconds, or 6000 ticks from now.
      long cooldownUntil = this.currentTick(steve) + this.secondsToTicks(AIConfig.CHAT_COOLDOWN_MINUTES * 60);
      CHAT_COOLDOWNS.put(steve.m_20148_(), cooldownUntil);
      CHAT_COOLDOWNS.put(partner.m_20148_(), cooldownUntil);
      this.chatsCompleted++;
      // Removing the session while the partner's task still targets this entity in CHAT makes its
      // next isChatValid fail on the new cooldown. The partner then ends its side and pauses.
      this.removeSession(steve, partner);
      this.clearApproachLock(steve.m_20148_());
      this.clearApproachLock(partner.m_20148_());
      this.clearTarget();
      this.startPause(steve);
   }

   private void endChatSession(SteveEntity steve, boolean success) {
      if (steve != null) {
         if (!success) {
            // A failed end removes every session naming this entity, which also releases the
            // partner's task on its next tick.
            this.removeSessionsFor(steve.m_20148_());
         }

         if (this.target != null) {
            this.clearApproachLock(steve.m_20148_());
         }

         this.clearTarget();
         this.phase = Phase.PAUSE;
      }
   }

   private void removeSessionsFor(UUID id) {
      SESSIONS.entrySet().removeIf(entry -> ((ChatSession)entry.getValue()).has(id));
   }

   private void removeSession(SteveEntity first, SteveEntity second) {
      SESSIONS.remove(sessionKey(first.m_20148_(), second.m_20148_()));
   }

   private ChatSession sessionFor(SteveEntity first, SteveEntity second) {
      return SESSIONS.get(sessionKey(first.m_20148_(), second.m_20148_()));
   }

   /**
    * This is a linear scan over all sessions, and it returns the first session containing the
    * UUID.
    */
   private ChatSession sessionFor(SteveEntity steve) {
      for (ChatSession session : SESSIONS.values()) {
         if (session.has(steve.m_20148_())) {
            return session;
         }
      }

      return null;
   }

   private boolean isApproachValid(SteveEntity steve, SteveEntity partner) {
      // Used each approach tick, so the interaction rules are checked again while walking, not
      // only at the start.
      return partner != null
         && partner.m_6084_()
         && this.canContinueInteraction(steve, partner)
         && steve.m_20280_(partner) <= 576.0;
   }

   private boolean isChatValid(SteveEntity steve, SteveEntity partner) {
      return partner != null
         && partner.m_6084_()
         && this.canContinueInteraction(steve, partner)
         && steve.m_20280_(partner) <= 36.0;
   }

   private boolean canStartInteraction(SteveEntity steve, SteveEntity partner) {
      return this.startRejectionReason(steve, partner) == null;
   }

   private RejectionReason startRejectionReason(SteveEntity steve, SteveEntity partner) {
      if (!this.canContinueInteraction(steve, partner)) {
         return RejectionReason.COOLDOWN;
      } else {
         // The approacher's willingness is rolled first; the partner is only rolled if the
         // approacher agrees. Each call draws new random numbers, so repeated calls can disagree.
         RejectionReason first = this.willingnessRejection(steve, partner);
         if (first != null) {
            return first;
         } else {
            return this.willingnessRejection(partner, steve);
         }
      }
   }

   private RejectionReason willingnessRejection(SteveEntity steve, SteveEntity partner) {
      double willingness = this.socialWillingness(steve, partner);
      // This is a probability roll: willingness 0.65 accepts about 65% of the time. The rejection
      // reason is then chosen by personality first and relationship tier second.
      if (willingness > this.random.nextDouble()) {
         return null;
      } else if (steve.getPersonalityType().isLonerLeaning()) {
         return RejectionReason.LONER;
      } else {
         return !steve.getRelationshipTier(partner.m_20148_()).allowsChat()
            ? RejectionReason.COLD_RELATIONSHIP
            : RejectionReason.NOT_IN_MOOD;
      }
   }

   private boolean canContinueInteraction(SteveEntity steve, SteveEntity partner) {
      if (steve != null && partner != null && steve != partner) {
         // Only this entity's current goal must be "evening_wander"; the partner's goal is not
         // checked.
         if (!"evening_wander".equals(steve.getPlanExecutor().getCurrentGoalId())) {
            return false;
         } else {
            long now = this.currentTick(steve);
            // Both cooldowns must have expired. The pair must also already share a session, hold
            // mutual approach locks, or have a stationary partner, so an entity that is walking
            // elsewhere is never started on.
            return now >= CHAT_COOLDOWNS.getOrDefault(steve.m_20148_(), 0L)
                  && now >= CHAT_COOLDOWNS.getOrDefault(partner.m_20148_(), 0L)
                  && (
                     this.sessionFor(steve, partner) != null
                        || this.isApproachLockedTogether(steve, partner)
                        || this.isStationary(partner)
                  );
         }
      } else {
         return false;
      }
   }

   private SteveEntity findNearbyPartner(SteveEntity steve) {
      // The search box is this entity's block grown by 6. The candidate filter rolls willingness
      // for each entity it tests, and one passing candidate is then picked at random.
      List<SteveEntity> nearby = steve.m_9236_()
         .m_6443_(SteveEntity.class, new AABB(steve.m_20183_()).m_82400_(6.0), other -> this.isCandidate(steve, other));
      return nearby.isEmpty() ? null : nearby.get(this.random.nextInt(nearby.size()));
   }

   private void logNearbyRejection(SteveEntity steve) {
      // Only one in four failed searches is examined. The fresh roll in startRejectionReason may
      // find the pair willing after all, and then nothing is logged.
      if (this.random.nextInt(4) == 0) {
         List<SteveEntity> nearby = steve.m_9236_()
            .m_6443_(
               SteveEntity.class,
               new AABB(steve.m_20183_()).m_82400_(6.0),
               other -> other != steve && other.m_6084_() && this.isStationary(other)
            );
         if (!nearby.isEmpty()) {
            SteveEntity partner = nearby.get(this.random.nextInt(nearby.size()));
            RejectionReason reason = this.startRejectionReason(steve, partner);
            if (reason != null) {
               this.logRejectedChat(steve, partner, reason);
            }
         }
      }
   }

   private boolean isCandidate(SteveEntity steve, SteveEntity other) {
      return other != steve && other.m_6084_() && this.canStartInteraction(steve, other) && this.isStationary(other);
   }

   private boolean isStationary(SteveEntity steve) {
      PathNavigation navigation = steve.m_21573_();
      // An entity counts as stationary when it has no navigation or m_26572_ is false.
      return navigation == null || !navigation.m_26572_();
   }

   private double socialWillingness(SteveEntity steve, SteveEntity partner) {
      Personality personality = steve.getPersonalityType();
      // Worked example: sociability 62, generosity 50, diligence 65 give 0.25 + 0.4 + 0.1 − 0.1 =
      // 0.65 before the relationship part.
      double base = 0.25 + personality.sociability() / 155.0 + personality.generosity() / 500.0 - personality.diligence() / 650.0;
      int relationship = steve.getRelationshipValue(partner.m_20148_());
      RelationshipTier tier = RelationshipTier.fromValue(relationship);
      if (!tier.allowsChat()) {
         return 0.0;
      } else {
         // The relationship term is value / 120 clamped to −0.25..0.3, so 24 gives 0.2. The tier
         // bonus is added and the total clamped to 0.05..0.98, which means any chat-allowing tier
         // always keeps some chance and never certainty.
         double relationshipBonus = Math.max(-0.25, Math.min(0.3, relationship / 120.0)) + tier.socialWillingnessBonus();
         return Math.max(0.05, Math.min(0.98, base + relationshipBonus));
      }
   }

   private int relationshipGain(SteveEntity steve, SteveEntity partner) {
      // A negative configured base is treated as 0. The random bonuses and one possible penalty
      // then adjust it, and the result is clamped to −2..5.
      int gain = Math.max(0, AIConfig.CHAT_BASE_RELATION_GAIN);
      Personality first = steve.getPersonalityType();
      Personality second = partner.getPersonalityType();
      if (first.isSocialLeaning() && second.isSocialLeaning()) {
         gain += this.random.nextInt(2);
      }

      if ((first.isLonerLeaning() || second.isLonerLeaning()) && this.random.nextInt(3) == 0) {
         gain++;
      }

      if ((first.isFrugalLeaning() && second.isSpendthriftLeaning()
            || first.isSpendthriftLeaning() && second.isFrugalLeaning())
         && this.random.nextInt(10) == 0) {
         gain--;
      }

      if (this.random.nextInt(5) == 0) {
         gain++;
      }

      if (RomanticConfessionTask.hasIntimateRomanticBehavior(steve, partner)) {
         gain++;
      }

      return Math.max(-2, Math.min(5, gain));
   }

   private SocialTopic chooseTopic(SteveEntity first, SteveEntity second) {
      Profession firstProfession = Profession.fromString(first.getProfession());
      Profession secondProfession = Profession.fromString(second.getProfession());
      // Checks run in a fixed order, and the first match wins. Any frugal entity gives PRICES, any
      // spendthrift gives MEAL, two farmers give HARVEST or SEEDS, and merchant pairs give their
      // trade topics. Otherwise, any worker gives WORKSHOP and any resource worker gives
      // RESOURCES, with TOWN or EVENING for the rest. For example, a farmer and a worker get
      // WORKSHOP.
      if (!first.getPersonalityType().isFrugalLeaning() && !second.getPersonalityType().isFrugalLeaning()) {
         if (first.getPersonalityType().isSpendthriftLeaning() || second.getPersonalityType().isSpendthriftLeaning()) {
            return SocialTopic.MEAL;
         } else if (firstProfession == Profession.FARMER && secondProfession == Profession.FARMER) {
            return this.random.nextBoolean() ? SocialTopic.HARVEST : SocialTopic.SEEDS;
         } else if (!this.isPair(firstProfession, secondProfession, Profession.FARMER, Profession.MERCHANT)) {
            if (this.isPair(firstProfession, secondProfession, Profession.WORKER, Profession.MERCHANT)) {
               return SocialTopic.MATERIALS;
            } else if (this.isPair(firstProfession, secondProfession, Profession.RESOURCE_WORKER, Profession.MERCHANT)) {
               return SocialTopic.RESOURCE_DEMAND;
            } else if (firstProfession != Profession.WORKER && secondProfession != Profession.WORKER) {
               if (firstProfession != Profession.RESOURCE_WORKER && secondProfession != Profession.RESOURCE_WORKER) {
                  return this.random.nextBoolean() ? SocialTopic.TOWN : SocialTopic.EVENING;
               } else {
                  return SocialTopic.RESOURCES;
               }
            } else {
               return SocialTopic.WORKSHOP;
            }
         } else {
            return SocialTopic.WHEAT_PRICE;
         }
      } else {
         return SocialTopic.PRICES;
      }
   }

   private boolean isPair(Profession first, Profession second, Profession expectedFirst, Profession expectedSecond) {
      return first == expectedFirst && second == expectedSecond || first == expectedSecond && second == expectedFirst;
   }

   private void logCompletedChat(SteveEntity actor, SteveEntity partner, SocialTopic topic, int oldRelationship, int gain) {
      int newRelationship = actor.getRelationshipValue(partner.m_20148_());
      // When gain was positive but the stored value did not move, a separate "capacity" entry is
      // logged instead of a neutral one.
      int actualChange = newRelationship - oldRelationship;
      PriceLog price = this.priceLog(actor, topic);
      if (price != null) {
         actor.addActivityLog(
            "social_chat_price", partner.getSteveName(), price.itemId(), price.currentPrice(), price.previousPrice()
         );
      }

      if (actualChange > 0) {
         actor.addActivityLog("social_chat_positive", partner.getSteveName(), "topic." + topic.id(), actualChange);
      } else if (actualChange < 0) {
         actor.addActivityLog("social_chat_negative", partner.getSteveName(), "topic." + topic.id(), actualChange);
      } else if (gain > 0) {
         actor.addActivityLog("social_chat_capacity", partner.getSteveName(), "topic." + topic.id());
      } else {
         actor.addActivityLog("social_chat_neutral", partner.getSteveName(), "topic." + topic.id());
      }
   }

   private PriceLog priceLog(SteveEntity actor, SocialTopic topic) {
      MerchantblockEntity merchant = MerchantFinder.findMerchantBlock(actor);
      if (merchant == null) {
         return null;
      } else {
         // Topics about goods one buys read sell prices; all other topics read the merchant's buy
         // prices.
         boolean sellPrice = topic == SocialTopic.MEAL
            || topic == SocialTopic.MATERIALS
            || topic == SocialTopic.SEEDS
            || topic == SocialTopic.PRICES;
         String preferred = this.preferredPriceItem(topic);
         PriceLog preferredLog = this.priceLogFor(merchant, preferred, sellPrice);
         // With no preferred item, or no positive price for it, the item with the largest
         // day-to-day change is used. On ties the earlier item is kept, and the result is null if
         // no item has a positive price.
         if (preferredLog != null) {
            return preferredLog;
         } else {
            PriceLog best = null;

            for (String itemId : merchant.getEconomyItemIds()) {
               PriceLog candidate = this.priceLogFor(merchant, itemId, sellPrice);
               if (candidate != null && (best == null || candidate.changeMagnitude() > best.changeMagnitude())) {
                  best = candidate;
               }
            }

            return best;
         }
      }
   }

   private PriceLog priceLogFor(MerchantblockEntity merchant, String itemId, boolean sellPrice) {
      if (itemId != null && !itemId.isBlank()) {
         // A missing or non-positive current price gives no log. A missing yesterday price
         // defaults to the current one, so the change is 0; for example, 12 now and 9 before gives
         // a magnitude of 3.
         int current = sellPrice ? merchant.getSellPrices().getOrDefault(itemId, 0) : merchant.getBuyPrices().getOrDefault(itemId, 0);
         if (current <= 0) {
            return null;
         } else {
            int previous = sellPrice
               ? merchant.getYesterdaySellPrices().getOrDefault(itemId, current)
               : merchant.getYesterdayBuyPrices().getOrDefault(itemId, current);
            return new PriceLog(itemId, current, previous);
         }
      } else {
         return null;
      }
   }

   private String preferredPriceItem(SocialTopic topic) {
      return switch (topic) {
         case WHEAT_PRICE, HARVEST -> "minecraft:wheat";
         case SEEDS -> "minecraft:wheat_seeds";
         case MATERIALS, WORKSHOP, RESOURCE_DEMAND, RESOURCES -> "minecraft:cobblestone";
         case MEAL -> "minecraft:bread";
         default -> null;
      };
   }

   private void logRejectedChat(SteveEntity steve, SteveEntity partner, RejectionReason reason) {
      if (steve != null && partner != null && reason != null) {
         long now = this.currentTick(steve);
         // The pair key ignores order, so both directions of a pair share one throttle per reason.
         // A logged rejection blocks the same entry for 300 seconds, or 6000 ticks.
         String key = sessionKey(steve.m_20148_(), partner.m_20148_()) + "|" + reason.id();
         if (now < FAILED_CHAT_LOG_COOLDOWNS.getOrDefault(key, 0L)) {
            return;
         }

         FAILED_CHAT_LOG_COOLDOWNS.put(key, now + this.secondsToTicks(300));
         steve.addActivityLog("social_chat_rejected", partner.getSteveName(), reason.id());
         new RomanticBreakupTask(partner).start(steve);
      }
   }

   private void maybeGiveGift(SteveEntity giver, SteveEntity receiver) {
      // A romantic pair without intimate behavior never exchanges gifts here.
      if (RomanticConfessionTask.isRomanticPair(giver, receiver) && !RomanticConfessionTask.hasIntimateRomanticBehavior(giver, receiver)) {
         return;
      }
      RelationshipTier tier = giver.getRelationshipTier(receiver.m_20148_());
      // Worked example: base chance 0.1 and a tier multiplier of 1.5 give 0.15. Intimate behavior
      // doubles it to 0.3, before the relationship threshold and a random roll below the chance
      // are also required.
      double giftChance = AIConfig.CHAT_GIFT_CHANCE * tier.giftChanceMultiplier();
      if (RomanticConfessionTask.hasIntimateRomanticBehavior(giver, receiver)) {
         giftChance *= 2.0;
      }

      if (giver.getRelationshipValue(receiver.m_20148_()) >= AIConfig.CHAT_GIFT_RELATION_THRESHOLD && !(giftChance <= 0.0) && !(this.random.nextDouble() >= giftChance)) {
         Item giftItem = this.chooseGiftItem(giver);
         if (giftItem != null) {
            // The item is taken from the giver first. If the receiver cannot take it, the
            // remainder goes back to the giver, and no dialogue or log entry is made.
            if (InventoryUtils.removeItem(giver, giftItem, 1) == 1) {
               ItemStack gift = new ItemStack(giftItem, 1);
               ItemStack remaining = InventoryUtils.addItemSafe(receiver, gift);
               if (!remaining.m_41619_()) {
                  InventoryUtils.addItemSafe(giver, remaining);
               } else {
                  com.TallaRen.utils.AmbientDialogue.casualGift(giver, receiver, gift);
                  String giftId = BuiltInRegistries.f_257033_.m_7981_(giftItem).toString();
                  giver.addActivityLog("social_gift_given", receiver.getSteveName(), giftId, 1);
                  receiver.addActivityLog("social_gift_received", giftId, 1, giver.getSteveName());
               }
            }
         }
      }
   }

   private Item chooseGiftItem(SteveEntity giver) {
      List<Item> candidates = new ArrayList<>();

      for (ItemStack stack : giver.getInventory()) {
         Item item = stack.m_41720_();
         // Only stacks with m_41613_ above 1 qualify, so the giver keeps at least one of the item.
         // Eligible items are the seven listed ones, plus any whose id's m_135815_ text contains
         // "seed".
         if (!stack.m_41619_() && item != Items.f_41852_ && stack.m_41613_() > 1) {
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
            if (item == Items.f_42406_
               || item == Items.f_42404_
               || item == Items.f_42733_
               || item == Items.f_42405_
               || item == Items.f_42619_
               || item == Items.f_42620_
               || item == Items.f_42732_
               || id.m_135815_().contains("seed")) {
               candidates.add(item);
            }
         }
      }

      return candidates.isEmpty() ? null : candidates.get(this.random.nextInt(candidates.size()));
   }

   private long currentTick(SteveEntity steve) {
      // Cooldowns are stored against this level tick rather than the task's own counter, so they
      // carry across task instances.
      return steve.m_9236_().m_46468_();
   }

   private int nextIntInclusive(int min, int max) {
      // Both bounds are inclusive and max must be at least min; for example, (−8, 8) yields one of
      // 17 values.
      return min + this.random.nextInt(max - min + 1);
   }

   private int randomRange(int min, int max) {
      return this.nextIntInclusive(min, max);
   }

   private int secondsToTicks(int seconds) {
      // Results are floored at 20 ticks, so zero or negative seconds still give 20, and 300
      // seconds gives 6000.
      return Math.max(20, seconds * 20);
   }

   private BlockPos randomNearbyPos(SteveEntity steve) {
      BlockPos origin = steve.m_20183_();

      // The method makes up to 12 random tries within ±8 horizontally and ±1 vertically. A spot
      // failing m_60795_ is shifted once to m_7494_, and a spot is accepted only if it and the
      // position m_7494_ of it both pass. After 12 failures the entity's own block is returned.
      for (int attempt = 0; attempt < 12; attempt++) {
         int x = origin.m_123341_() + this.nextIntInclusive(-8, 8);
         int z = origin.m_123343_() + this.nextIntInclusive(-8, 8);
         int y = origin.m_123342_() + this.nextIntInclusive(-1, 1);
         BlockPos pos = new BlockPos(x, y, z);
         if (!steve.m_9236_().m_8055_(pos).m_60795_()) {
            pos = pos.m_7494_();
         }

         if (steve.m_9236_().m_8055_(pos).m_60795_() && steve.m_9236_().m_8055_(pos.m_7494_()).m_60795_()) {
            return pos;
         }
      }

      return origin;
   }

   private void clearTarget() {
      this.target = null;
   }

   private void clearApproachLock(UUID id) {
      // The partner's entry is removed only if it still points back, so a partner that has since
      // locked onto someone else keeps that lock.
      UUID other = APPROACH_LOCKS.remove(id);
      if (other != null && id.equals(APPROACH_LOCKS.get(other))) {
         APPROACH_LOCKS.remove(other);
      }
   }

   private boolean isApproachLockedTogether(SteveEntity first, SteveEntity second) {
      return second.m_20148_().equals(APPROACH_LOCKS.get(first.m_20148_()))
         && first.m_20148_().equals(APPROACH_LOCKS.get(second.m_20148_()));
   }

   private SteveEntity findSteveByUuid(SteveEntity steve, UUID id) {
      if (id == null) {
         return null;
      } else {
         List<SteveEntity> nearby = steve.m_9236_()
            .m_6443_(SteveEntity.class, new AABB(steve.m_20183_()).m_82400_(32.0), other -> other.m_20148_().equals(id));
         return nearby.isEmpty() ? null : nearby.get(0);
      }
   }

   private static String sessionKey(UUID first, UUID second) {
      // Ordering by UUID comparison makes (a, b) and (b, a) produce the same key.
      return first.compareTo(second) <= 0 ? first + "|" + second : second + "|" + first;
   }

   private enum Phase {
      WANDER, PAUSE, APPROACH, CHAT;
   }

   private enum RejectionReason {
      LONER("loner"),
      COLD_RELATIONSHIP("cold_relationship"),
      NOT_IN_MOOD("not_in_mood"),
      COOLDOWN("cooldown");

      private final String id;

      RejectionReason(String id) {
         this.id = id;
      }

      /**
       * Used both in the throttle key and in the rejection activity log.
       */
      private String id() {
         return this.id;
      }
   }

   private enum SocialTopic {
      TOWN("town"),
      EVENING("evening"),
      HARVEST("harvest"),
      SEEDS("seeds"),
      WHEAT_PRICE("wheat_price"),
      MATERIALS("materials"),
      WORKSHOP("workshop"),
      RESOURCE_DEMAND("resource_demand"),
      RESOURCES("resources"),
      PRICES("prices"),
      MEAL("meal");

      private final String id;

      SocialTopic(String id) {
         this.id = id;
      }

      /**
       * Passed to the chat dialogue and written to logs with a "topic." prefix.
       */
      private String id() {
         return this.id;
      }
   }

   private record ChatSession(UUID first, UUID second, UUID owner, long startedAt, SocialTopic topic) {
      private boolean has(UUID id) {
         return this.first.equals(id) || this.second.equals(id);
      }

      private UUID otherOf(UUID id) {
         // Returns first for any id that is not first, including an id that belongs to neither
         // entity.
         return this.first.equals(id) ? this.second : this.first;
      }
   }

   private record PriceLog(String itemId, int currentPrice, int previousPrice) {
      private int changeMagnitude() {
         return Math.abs(this.currentPrice - this.previousPrice);
      }
   }
}
