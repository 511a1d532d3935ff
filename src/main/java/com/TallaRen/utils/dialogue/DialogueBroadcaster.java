/*
 * Sends lists of chat lines to the server players standing near one or two Steve entities. Both
 * near overloads filter the level's players by squared distance to the speakers and pass the
 * result to send, which delivers every message to every listener in list order.
 */
package com.TallaRen.utils.dialogue;

import com.TallaRen.entity.custom.SteveEntity;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class DialogueBroadcaster {
  /**
   * The filters compare this against squared distances, so the 16-block radius needs no square
   * root.
   */
  private static final double CHAT_RANGE_SQR = 16.0D * 16.0D;

  private DialogueBroadcaster() {}

  public static void near(ServerLevel level, SteveEntity first, SteveEntity second, List<Component> messages) {
    List<ServerPlayer> listeners = level.m_6907_().stream()
        .filter(player -> player.m_20280_(first) <= CHAT_RANGE_SQR || player.m_20280_(second) <= CHAT_RANGE_SQR)
        .toList();
    send(listeners, messages);
  }

  public static void near(ServerLevel level, SteveEntity center, List<Component> messages) {
    List<ServerPlayer> listeners = level.m_6907_().stream()
        .filter(player -> player.m_20280_(center) <= CHAT_RANGE_SQR)
        .toList();
    send(listeners, messages);
  }

  private static void send(List<ServerPlayer> players, List<Component> messages) {
    // An empty listener list or an empty message list ends the call before any loop runs.
    if (players.isEmpty() || messages.isEmpty()) {
      return;
    }

    for (ServerPlayer player : players) {
      for (Component message : messages) {
        player.m_213846_(message);
      }
    }
  }
}
