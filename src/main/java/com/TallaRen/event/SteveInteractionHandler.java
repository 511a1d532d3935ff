/*
 * Routes a player's right-click on the custom entity to that entity's handleRightClick on the
 * Forge event bus. A PASS result leaves the event untouched so normal interaction goes on. Any
 * other result is set as the event's cancellation result and the event is cancelled, so that
 * result is what the interaction reports and other handling is stopped.
 */
package com.TallaRen.event;

import com.TallaRen.entity.custom.SteveEntity;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tallaren", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SteveInteractionHandler {

    @SubscribeEvent
    public static void onPlayerInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getTarget() instanceof SteveEntity) {
            SteveEntity steve = (SteveEntity) event.getTarget();

            if (event.getEntity() instanceof Player) {
                Player player = event.getEntity();

                // The hand from the event is passed through, so the entity decides per hand
                // whether to act.
                InteractionResult result = steve.handleRightClick(player, event.getHand());

                if (result != InteractionResult.PASS) {
                    event.setCancellationResult(result);
                    event.setCanceled(true);
                }
            }
        }
    }
}
