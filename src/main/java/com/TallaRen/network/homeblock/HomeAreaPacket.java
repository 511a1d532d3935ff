/*
 * Applies a client's Home-Block area request on the server. encode and decode carry a position,
 * three range values and an action in one fixed order. handle queues the work on the server
 * thread, clamps each range and updates the HomeblockEntity at that position. It then prints the
 * action and the resulting preview state to standard output.
 */
package com.TallaRen.network.homeblock;

import com.TallaRen.block.entity.homeblock.HomeblockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sync Home-Block area and preview state from client to server.
 */
public class HomeAreaPacket {
    /**
     * Ceiling for clampRange, which keeps every axis within 0 to 64.
     */
    private static final int MAX_RANGE=64;
    private final BlockPos pos; private final int x, y, z; private final HomeAreaAction action;
    public HomeAreaPacket(BlockPos pos,int x,int y,int z,HomeAreaAction action){this.pos=pos;this.x=x;this.y=y;this.z=z;this.action=action;}
    public static void encode(HomeAreaPacket msg,FriendlyByteBuf buf){buf.m_130064_(msg.pos);buf.writeInt(msg.x);buf.writeInt(msg.y);buf.writeInt(msg.z);buf.m_130068_(msg.action);}
    /**
     * Java evaluates constructor arguments left to right, so the three readInt calls fill x, y and
     * z in the order encode wrote them.
     */
    public static HomeAreaPacket decode(FriendlyByteBuf buf){return new HomeAreaPacket(buf.m_130135_(),buf.readInt(),buf.readInt(),buf.readInt(),buf.m_130066_(HomeAreaAction.class));}
    /**
     * PREVIEW only sets the preview range and flag, CLEAR_PREVIEW also clears the selection flag,
     * and only CONFIRM writes the stored ranges and calls confirmArea. A request with no sender,
     * an m_20275_ result above 64.0 from the block centre, or no HomeblockEntity at pos is
     * ignored.
     */
    public static void handle(HomeAreaPacket msg,Supplier<NetworkEvent.Context> ctx){ctx.get().enqueueWork(()->{ServerPlayer player=ctx.get().getSender();if(player==null)return;Level level=player.m_9236_();if(player.m_20275_(msg.pos.m_123341_()+0.5D,msg.pos.m_123342_()+0.5D,msg.pos.m_123343_()+0.5D)>64.0D)return;BlockEntity be=level.m_7702_(msg.pos);int x=clampRange(msg.x),y=clampRange(msg.y),z=clampRange(msg.z);if(be instanceof HomeblockEntity home){switch(msg.action){                case PREVIEW->{System.out.println("[SERVER] Preview action: setting range " + x + ", " + y + ", " + z);home.setPreviewRange(x,y,z);home.setPreviewing(true);}                case CLEAR_PREVIEW->{System.out.println("[SERVER] Clear preview action");home.setPreviewing(false);home.setAreaSelected(false);}                case CONFIRM->{System.out.println("[SERVER] Confirm action: setting range " + x + ", " + y + ", " + z);home.setRangeX(x);home.setRangeY(y);home.setRangeZ(z);home.setPreviewing(false);home.confirmArea();}}
    home.m_6596_();level.m_7260_(home.m_58899_(),home.m_58900_(),home.m_58900_(),3);                System.out.println("[SERVER] Home area action: " + msg.action + " with range " + x + ", " + y + ", " + z);
                // These values are read back from the entity after the switch, so they show its
                // current state rather than the packet's contents.
                System.out.println("[SERVER] Previewing: " + home.isPreviewing() + ", Preview range: " + home.getPreviewRangeX() + ", " + home.getPreviewRangeY() + ", " + home.getPreviewRangeZ());}}); ctx.get().setPacketHandled(true);}
    private static int clampRange(int value){return Math.max(0,Math.min(MAX_RANGE,value));}
    public BlockPos pos(){return pos;} public int x(){return x;} public int y(){return y;} public int z(){return z;} public HomeAreaAction action(){return action;}}
