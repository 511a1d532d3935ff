/*
 * Applies a client's Merchant-Block area request on the server. The encode and decode pair fixes
 * the wire order. handle runs on the server thread, where it filters the request, clamps each
 * range to 0..64, updates the MerchantblockEntity and prints what it did.
 */
package com.TallaRen.network.merchantblock;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sync Merchant-Block area and preview state from client to server.
 */
public class MerchantAreaPacket {
    private static final int MAX_RANGE=64;
    private final BlockPos pos; private final int x, y, z; private final MerchantAreaAction action;
    public MerchantAreaPacket(BlockPos pos,int x,int y,int z,MerchantAreaAction action){this.pos=pos;this.x=x;this.y=y;this.z=z;this.action=action;}
    public static void encode(MerchantAreaPacket msg,FriendlyByteBuf buf){buf.m_130064_(msg.pos);buf.writeInt(msg.x);buf.writeInt(msg.y);buf.writeInt(msg.z);buf.m_130068_(msg.action);}
    public static MerchantAreaPacket decode(FriendlyByteBuf buf){return new MerchantAreaPacket(buf.m_130135_(),buf.readInt(),buf.readInt(),buf.readInt(),buf.m_130066_(MerchantAreaAction.class));}
    /**
     * setPacketHandled is called as soon as the work is queued, so the checks inside the lambda
     * only decide whether the entity changes. A missing sender, an m_20275_ result above 64.0 from
     * the block centre, or a block entity that is not a MerchantblockEntity ends the work without
     * any output.
     */
    public static void handle(MerchantAreaPacket msg,Supplier<NetworkEvent.Context> ctx){ctx.get().enqueueWork(()->{ServerPlayer player=ctx.get().getSender();if(player==null)return;Level level=player.m_9236_();if(player.m_20275_(msg.pos.m_123341_()+0.5D,msg.pos.m_123342_()+0.5D,msg.pos.m_123343_()+0.5D)>64.0D)return;BlockEntity be=level.m_7702_(msg.pos);int x=clampRange(msg.x),y=clampRange(msg.y),z=clampRange(msg.z);if(be instanceof MerchantblockEntity mb){switch(msg.action){
        case PREVIEW->{System.out.println("[SERVER] Preview action: setting range " + x + ", " + y + ", " + z);mb.setPreviewRange(x,y,z);mb.setPreviewing(true);}
        case CLEAR_PREVIEW->{System.out.println("[SERVER] Clear preview action");mb.setPreviewing(false);mb.setAreaSelected(false);}
        // CONFIRM copies the clamped values into the stored ranges and turns previewing off before
        // confirmArea runs.
        case CONFIRM->{System.out.println("[SERVER] Confirm action: setting range " + x + ", " + y + ", " + z);mb.setRangeX(x);mb.setRangeY(y);mb.setRangeZ(z);mb.setPreviewing(false);mb.confirmArea();}}
    // Reached for every action, so each one ends with m_6596_ and an m_7260_ call given m_58899_,
    // m_58900_ twice, and 3.
    mb.m_6596_();level.m_7260_(mb.m_58899_(),mb.m_58900_(),mb.m_58900_(),3);
    System.out.println("[SERVER] Merchant area action: " + msg.action + " with range " + x + ", " + y + ", " + z);
    System.out.println("[SERVER] Previewing: " + mb.isPreviewing() + ", Preview range: " + mb.getPreviewRangeX() + ", " + mb.getPreviewRangeY() + ", " + mb.getPreviewRangeZ());}}); ctx.get().setPacketHandled(true);}
    /**
     * For example, 70 gives 64, -1 gives 0, and 12 is kept.
     */
    private static int clampRange(int value){return Math.max(0,Math.min(MAX_RANGE,value));}
    public BlockPos pos(){return pos;} public int x(){return x;} public int y(){return y;} public int z(){return z;} public MerchantAreaAction action(){return action;}}
