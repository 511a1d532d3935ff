/*
 * Applies a client's Farm-Block area request on the server. encode and decode carry a position,
 * three range values and an action in one fixed order. handle queues the work on the server
 * thread, where it checks the sender, clamps each range and updates the FarmblockEntity at that
 * position.
 */
package com.TallaRen.network.farmblock;

import com.TallaRen.block.entity.farmblock.FarmblockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sync Farm-Block area and preview state from client to server.
 */
public class FarmAreaPacket {
    private static final int MAX_RANGE=64;
    private final BlockPos pos; private final int x, y, z; private final FarmAreaAction action;
    public FarmAreaPacket(BlockPos pos,int x,int y,int z,FarmAreaAction action){this.pos=pos;this.x=x;this.y=y;this.z=z;this.action=action;}
    /**
     * decode must read the fields in exactly this order: position, x, y, z, then the action.
     */
    public static void encode(FarmAreaPacket msg,FriendlyByteBuf buf){buf.m_130064_(msg.pos);buf.writeInt(msg.x);buf.writeInt(msg.y);buf.writeInt(msg.z);buf.m_130068_(msg.action);}
    public static FarmAreaPacket decode(FriendlyByteBuf buf){return new FarmAreaPacket(buf.m_130135_(),buf.readInt(),buf.readInt(),buf.readInt(),buf.m_130066_(FarmAreaAction.class));}
    /**
     * The request is ignored when there is no sender, when m_20275_ to the block's centre exceeds
     * 64.0, or when no FarmblockEntity sits at pos. Each range is clamped first, so -5 becomes 0
     * and 100 becomes 64.
     */
    public static void handle(FarmAreaPacket msg,Supplier<NetworkEvent.Context> ctx){ctx.get().enqueueWork(()->{ServerPlayer player=ctx.get().getSender();if(player==null)return;Level level=player.m_9236_();if(player.m_20275_(msg.pos.m_123341_()+0.5D,msg.pos.m_123342_()+0.5D,msg.pos.m_123343_()+0.5D)>64.0D)return;BlockEntity be=level.m_7702_(msg.pos);int x=clampRange(msg.x),y=clampRange(msg.y),z=clampRange(msg.z);if(be instanceof FarmblockEntity farm){switch(msg.action){case PREVIEW->{farm.setPreviewRange(x,y,z);farm.setPreviewing(true);}case CLEAR_PREVIEW->{farm.setPreviewing(false);farm.setAreaSelected(false);}case CONFIRM->{farm.setRangeX(x);farm.setRangeY(y);farm.setRangeZ(z);farm.setPreviewing(false);farm.confirmArea();}}
    // Runs after every action, so each one ends with m_6596_ and m_7260_ on the entity.
    farm.m_6596_();level.m_7260_(farm.m_58899_(),farm.m_58900_(),farm.m_58900_(),3);}}); ctx.get().setPacketHandled(true);}
    private static int clampRange(int value){return Math.max(0,Math.min(MAX_RANGE,value));}
    public BlockPos pos(){return pos;} public int x(){return x;} public int y(){return y;} public int z(){return z;} public FarmAreaAction action(){return action;}}
