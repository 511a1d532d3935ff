// Stand-in for Minecraft 1.20.1's Level: only the members TallaRen uses.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/**
 * One world: block states by position over flat ground (dirt below GROUND_Y, air from there up),
 * block entities, entities, and day/game time. tick() runs block entity tickers and entity ticks.
 */
public abstract class Level implements LevelAccessor {
    /** Host: positions never set are dirt below this height and air from it up. */
    public static final int GROUND_Y = 64;

    public final boolean f_46443_; // isClientSide
    private final Map<BlockPos, BlockState> blocks;
    private final Map<BlockPos, BlockEntity> blockEntities;
    private final List<Entity> entities;
    /** Host: the client's own copies of block entities, read while the client builds a menu. */
    private final Map<BlockPos, BlockEntity> clientCopies;
    /** Host: true while client code reads this level (the client's level view). */
    public static boolean clientView;
    private final java.util.Set<BlockPos> clientUpdates;
    private final Random random;
    private long dayTime;
    private long gameTime;
    /** Host: the client's level over this world, made on first use. */
    private ClientLevel clientLevel;

    protected Level() {
        this.f_46443_ = false;
        this.blocks = new HashMap<>();
        this.blockEntities = new LinkedHashMap<>();
        this.entities = new ArrayList<>();
        this.clientCopies = new HashMap<>();
        this.clientUpdates = new java.util.LinkedHashSet<>();
        this.random = new Random(0L);
    }

    /** Host: the client's level: it reads the world's blocks and entities, and holds the client's block entity copies. */
    protected Level(Level world) {
        this.f_46443_ = true;
        this.blocks = world.blocks;
        this.blockEntities = world.blockEntities;
        this.entities = world.entities;
        this.clientCopies = world.clientCopies;
        this.clientUpdates = world.clientUpdates;
        this.random = world.random;
    }

    /** Host: the client's level over this world. */
    public Level client() {
        if (f_46443_) {
            return this;
        }
        if (clientLevel == null) {
            clientLevel = new ClientLevel(this);
        }
        return clientLevel;
    }

    // ---- blocks ----

    @Override
    public BlockState m_8055_(BlockPos pos) { // getBlockState
        BlockState state = blocks.get(pos);
        if (state != null) {
            return state;
        }
        return (pos.m_123342_() < GROUND_Y ? Blocks.DIRT : Blocks.AIR).m_49966_();
    }

    /**
     * Sets a block state. The old block's onRemove runs (a block entity whose block is replaced by
     * another block is removed); a new EntityBlock gets its block entity. False when nothing changed.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) { // setBlock
        // Unlike Minecraft, flags are ignored, so no neighbour updates, shape updates or client
        // sync follow from them.
        BlockPos key = new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
        BlockState old = m_8055_(key);
        if (old == state) {
            return false;
        }
        blocks.put(key, state);
        // The old block sees its replacement first; the base onRemove drops a block entity whose block changed.
        old.m_60734_().m_6810_(old, this, key, state, false);
        BlockEntity oldEntity = blockEntities.get(key);
        if (oldEntity != null) {
            oldEntity.setBlockState(state);
        }
        if (state.m_60734_() instanceof EntityBlock entityBlock && !blockEntities.containsKey(key)) {
            BlockEntity created = entityBlock.m_142194_(key, state);
            if (created != null) {
                created.setLevel(this);
                blockEntities.put(key, created);
            }
        }
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) { // setBlockAndUpdate
        return m_7731_(pos, state, 3);
    }

    /** Replaces the block with air. */
    public boolean m_7471_(BlockPos pos, boolean isMoving) { // removeBlock
        // Unlike Minecraft, a waterlogged block leaves air rather than its fluid, and isMoving is
        // ignored.
        return m_7731_(pos, Blocks.AIR.m_49966_(), 3);
    }

    /** Replaces the block with air; with dropBlock its drops are spawned as item entities at its center. */
    @Override
    public boolean m_46961_(BlockPos pos, boolean dropBlock) { // destroyBlock
        // Unlike Minecraft, no break particles or sound are sent, and the drops never see the
        // block entity.
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) {
            return false;
        }
        if (dropBlock && this instanceof ServerLevel serverLevel) {
            Vec3 center = pos.m_252807_();
            List<ItemStack> drops = state.m_287290_(new LootParams.Builder(serverLevel)
                    .m_287286_(LootContextParams.f_81460_, center)
                    .m_287286_(LootContextParams.f_81463_, ItemStack.f_41583_));
            for (ItemStack drop : drops) {
                if (!drop.m_41619_()) {
                    m_7967_(new ItemEntity(this, center.x, center.y, center.z, drop));
                }
            }
        }
        return m_7471_(pos, false);
    }

    @Nullable
    @Override
    public BlockEntity m_7702_(BlockPos pos) { // getBlockEntity
        BlockEntity be = blockEntities.get(pos);
        return (clientView || f_46443_) && be != null ? clientCopy(be) : be;
    }

    /** Host: the client's copy, made from the server's update tag as a chunk's data makes it. */
    private BlockEntity clientCopy(BlockEntity server) {
        BlockEntity copy = clientCopies.get(server.m_58899_());
        if (copy == null || copy.getType() != server.getType()) {
            copy = server.getType().create(server.m_58899_(), server.m_58900_());
            copy.setLevel(client());
            copy.handleUpdateTag(server.m_5995_()); // getUpdateTag
            clientCopies.put(server.m_58899_(), copy);
        }
        return copy;
    }

    /** Takes the block entity at pos out of the level. */
    public void m_46747_(BlockPos pos) { // removeBlockEntity
        clientCopies.remove(pos);
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) {
            removed.setRemoved();
        }
    }

    /**
     * On a server this sends the block (and its block entity's update packet) to the clients; here
     * the position is marked for sendClientUpdates.
     */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) { // sendBlockUpdated
        clientUpdates.add(pos);
    }

    /**
     * Host: the server's end of tick: each client copy of a block entity marked by sendBlockUpdated
     * loads that block entity's update packet, as Forge's onDataPacket does.
     */
    public void sendClientUpdates() {
        for (BlockPos pos : clientUpdates) {
            BlockEntity server = blockEntities.get(pos), copy = clientCopies.get(pos);
            if (server != null && copy != null
                    && server.m_58483_() instanceof net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket packet
                    && packet.getTag() != null) {
                copy.m_142466_(packet.getTag()); // load
            }
        }
        clientUpdates.clear();
    }

    // ---- entities ----

    /** Puts the entity in this level; false if it is already in it. */
    @Override
    public boolean m_7967_(Entity entity) { // addFreshEntity
        if (entities.contains(entity)) {
            return false;
        }
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /** Host: every entity in the level, players included, in the order they were added. */
    public List<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    @Override
    public List<Entity> m_45933_(@Nullable Entity except, AABB box) { // getEntities
        List<Entity> found = new ArrayList<>();
        for (Entity e : entities) {
            if (e != except && !e.m_213877_() && e.m_20191_().intersects(box)) {
                found.add(e);
            }
        }
        return found;
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) { // getEntitiesOfClass
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().intersects(box)) {
                T t = type.cast(e);
                if (filter.test(t)) {
                    found.add(t);
                }
            }
        }
        return found;
    }

    @Override
    public List<? extends Player> m_6907_() { // players
        List<Player> players = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Player p && !p.m_213877_()) {
                players.add(p);
            }
        }
        return players;
    }

    @Nullable
    public Entity m_6815_(int id) { // getEntity
        for (Entity e : entities) {
            if (e.m_19879_() == id) {
                return e;
            }
        }
        return null;
    }

    /**
     * On a server this sends the event to the clients that see the entity; the client-side effect
     * (animations, particles) is not modelled, so there is nothing to do.
     */
    public void m_7605_(Entity entity, byte event) { // broadcastEntityEvent
    }

    // ---- time and ticking ----

    public long m_46468_() { // getDayTime
        return dayTime;
    }

    public long m_46467_() { // getGameTime
        return gameTime;
    }

    /** Host: sets the day time, as /time set does. */
    public void setDayTime(long time) {
        this.dayTime = time;
    }

    /** Host: the level's random source (fixed seed, so runs repeat). */
    public Random getRandom() {
        return random;
    }

    /** Host: the simulation distance in chunks (the game's default 10): only nearer chunks tick. */
    public static final int SIMULATION_DISTANCE = 10;

    /** Host: whether a chunk ticks: one within the simulation distance of a player (or force-loaded, on a server). */
    protected boolean isTickingChunk(int chunkX, int chunkZ) {
        for (Player p : m_6907_()) {
            int dx = Math.abs(((int) Math.floor(p.m_20185_()) >> 4) - chunkX);
            int dz = Math.abs(((int) Math.floor(p.m_20189_()) >> 4) - chunkZ);
            if (Math.max(dx, dz) <= SIMULATION_DISTANCE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Host: one game tick: time advances, block entity tickers and entities in ticking chunks run,
     * removed entities leave.
     */
    public void tick() {
        gameTime++;
        // Day time always advances here; in Minecraft it stops while the doDaylightCycle game rule
        // is off.
        dayTime++;
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved() || !isTickingChunk(be.m_58899_().m_123341_() >> 4, be.m_58899_().m_123343_() >> 4)) {
                continue;
            }
            BlockState state = m_8055_(be.m_58899_());
            if (state.m_60734_() instanceof EntityBlock entityBlock) {
                tickBlockEntity(entityBlock, state, be);
            }
        }
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.m_213877_() && isTickingChunk((int) Math.floor(e.m_20185_()) >> 4, (int) Math.floor(e.m_20189_()) >> 4)) {
                e.m_8119_();
            }
        }
        entities.removeIf(Entity::m_213877_);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(EntityBlock block, BlockState state, T be) {
        BlockEntityTicker<T> ticker = block.m_142354_(this, state, (BlockEntityType<T>) be.getType());
        if (ticker != null) {
            ticker.tick(this, be.m_58899_(), state, be);
        }
    }
}
