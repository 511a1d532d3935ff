/*
 * Builds the client-side trade grid for a merchant menu. initTradeOfferButtons splits the menu's
 * offers into two sections by whether the first buying item is Items.f_42616_, pages each section
 * ten at a time, and places one textless 28×28 button with a tooltip for each visible offer. The
 * button lists, the lists mapping page positions to full-list indices, and the page counters are
 * shared state that m_7286_, renderItems and the click handler read back. m_181908_ rebuilds the
 * grid whenever the offer count changes. A click on an offer button goes through m_6375_ to
 * processOfferClick, which picks a quantity from the mouse button and Shift, selects the offer on
 * the menu and sends a MerchantTradePacket with the offer's full-list index.
 */
package com.TallaRen.gui.merchantblock;

import com.TallaRen.block.entity.merchantblock.MerchantblockEntity;
import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.network.TallaRenNetworking;
import com.TallaRen.network.merchantblock.MerchantTradePacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * 商人精灵交易界面
 * 显示商人的出售和收购报价
 */
public class MerchantTradeScreen extends AbstractContainerScreen<MerchantTradeMenu> {
    /**
     * Ten offers per page, shown as two rows of five; maxPage, clampPage and both render loops all
     * depend on this value.
     */
    private static final int OFFERS_PER_PAGE = 10;

    private static final ResourceLocation CONTAINER_BACKGROUND = new ResourceLocation("tallaren:textures/gui/merchant_trade.png");
    private static final ResourceLocation SLOT_BACKGROUND = new ResourceLocation("tallaren:textures/gui/slot_background.png");

    // 引用
    private final MerchantblockEntity merchantBlock;
    /**
     * May be null; m_7286_ then shows a money value of 0.
     */
    private final SteveEntity merchantEntity;

    // UI组件
    private List<Button> sellOfferButtons;
    private List<Button> buyOfferButtons;
    /**
     * These run parallel to the button lists: entry i holds the full-list offer index for the i-th
     * button on the current page, so a click's page-local index can be turned into the index the
     * server expects.
     */
    private List<Integer> sellOfferIndices;
    private List<Integer> buyOfferIndices;
    private Button sellPreviousButton;
    private Button sellNextButton;
    private Button buyPreviousButton;
    private Button buyNextButton;
    
    // 当前页码
    private int sellPage = 0;
    /**
     * Zero-based pages; initTradeOfferButtons clamps them into range on each rebuild, so the
     * next-page actions can increment without a bound check.
     */
    private int buyPage = 0;
    
    // 报价总数
    private int sellOfferTotal = 0;
    /**
     * Section sizes from the last rebuild; they decide whether page controls and page labels
     * appear.
     */
    private int buyOfferTotal = 0;
    // 上次更新时的报价总数
    private int lastOfferCount = -1;
    
    // 选中的报价（当前页内的索引）
    private int selectedSellOfferIndex = -1;
    /**
     * Page-local position of the highlighted offer, or -1 for none; -1 never equals a
     * visibleIndex, so nothing is highlighted. Every page change resets them.
     */
    private int selectedBuyOfferIndex = -1;
    
    public MerchantTradeScreen(MerchantTradeMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.merchantBlock = menu.getMerchantBlock();
        this.merchantEntity = menu.getMerchantEntity(); // 从menu获取实体引用
        
        // 设置界面大小
        this.f_97726_ = 260;
        this.f_97727_ = 300;

        // 设置物品栏标签和标题的位置
        this.f_97731_ = 250;
        this.f_97729_ = 5;
    }
    
    /**
     * The four lists are created before anything else because initTradeOfferButtons iterates and
     * clears them. Page buttons are made before the offer buttons because updateButtonStates,
     * called at the end of each rebuild, writes to them.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        
        // 初始化按钮列表
        sellOfferButtons = new ArrayList<>();
        buyOfferButtons = new ArrayList<>();
        sellOfferIndices = new ArrayList<>();
        buyOfferIndices = new ArrayList<>();

        // 创建页面导航按钮
        initPageButtons();
        
        // 初始化交易选项按钮
        initTradeOfferButtons();
    }
    
    private void initPageButtons() {
        // 出售部分页面导航按钮
        sellPreviousButton = Button.m_253074_(Component.m_237113_("<"), button -> {
            // Going back only floors at 0; the rebuild then re-splits the offers and clamps again.
            sellPage = Math.max(0, sellPage - 1);
            selectedSellOfferIndex = -1; // 重置选中状态
            // 直接重新初始化交易选项
            initTradeOfferButtons();
        }).m_252987_(this.f_97735_ + 180, this.f_97736_ + 30, 20, 20).m_253136_();
        
        sellNextButton = Button.m_253074_(Component.m_237113_(">"), button -> {
            // There is no upper bound here: if the page passes the last one, clampPage in the
            // rebuild pulls it back, e.g. 11 offers with sellPage going from 1 to 2 is clamped to
            // 1.
            sellPage++;
            selectedSellOfferIndex = -1; // 重置选中状态
            // 直接重新初始化交易选项
            initTradeOfferButtons();
        }).m_252987_(this.f_97735_ + 204, this.f_97736_ + 30, 20, 20).m_253136_();
        
        // 收购部分页面导航按钮
        buyPreviousButton = Button.m_253074_(Component.m_237113_("<"), button -> {
            buyPage = Math.max(0, buyPage - 1);
            selectedBuyOfferIndex = -1; // 重置选中状态
            // 直接重新初始化交易选项
            initTradeOfferButtons();
        }).m_252987_(this.f_97735_ + 180, this.f_97736_ + 112, 20, 20).m_253136_();
        
        buyNextButton = Button.m_253074_(Component.m_237113_(">"), button -> {
            buyPage++;
            selectedBuyOfferIndex = -1; // 重置选中状态
            // 直接重新初始化交易选项
            initTradeOfferButtons();
        }).m_252987_(this.f_97735_ + 204, this.f_97736_ + 112, 20, 20).m_253136_();

        // The page buttons are added only here; initTradeOfferButtons removes and re-adds only the
        // offer buttons, so these survive every rebuild.
        this.m_142416_(sellPreviousButton);
        this.m_142416_(sellNextButton);
        this.m_142416_(buyPreviousButton);
        this.m_142416_(buyNextButton);
    }
    
    /**
     * 初始化交易报价按钮
     */
    private void initTradeOfferButtons() {
        // 清除所有现有交易按钮
        for (Button button : sellOfferButtons) {
            // Each old offer button is passed to m_169411_ before the lists are cleared, since the
            // lists are the only handle this class keeps on them.
            this.m_169411_(button);
        }
        sellOfferButtons.clear();
        
        for (Button button : buyOfferButtons) {
            this.m_169411_(button);
        }
        buyOfferButtons.clear();
        
        sellOfferIndices.clear();
        buyOfferIndices.clear();
        
        // 获取交易报价，按收购物品是否为绿宝石分为出售和收购两类
        List<MerchantOffer> sellOffers = new ArrayList<>();
        List<MerchantOffer> buyOffers = new ArrayList<>();
        
        // Offers are split in list order, so each section keeps the full list's order; renderItems
        // repeats the same split, which keeps its drawn items aligned with these buttons.
        MerchantOffers offers = this.f_97732_.getOffers();
        for (int realIndex = 0; realIndex < offers.getOffers().size(); realIndex++) {
            MerchantOffer offer = offers.getOffers().get(realIndex);
            
            ItemStack buyingItem = offer.getBuyingItem1();
            if (buyingItem.m_41720_() == Items.f_42616_) {
                sellOffers.add(offer);
            } else {
                buyOffers.add(offer);
            }
        }

        sellOfferTotal = sellOffers.size();
        buyOfferTotal = buyOffers.size();
        // Clamping keeps pages valid when offers shrink: with 25 sell offers on page 2, if the
        // list drops to 8 then maxPage gives 0 and the page falls back to 0.
        sellPage = clampPage(sellPage, sellOfferTotal);
        buyPage = clampPage(buyPage, buyOfferTotal);
        
        // 计算当前页的交易项范围
        int sellStart = sellPage * OFFERS_PER_PAGE;
        // Page slice bounds: page 1 of 23 offers gives start 10 and end min(20, 23) = 20; page 2
        // gives 20 to 23, so three buttons.
        int sellEnd = Math.min(sellStart + OFFERS_PER_PAGE, sellOffers.size());

        int buyStart = buyPage * OFFERS_PER_PAGE;
        int buyEnd = Math.min(buyStart + OFFERS_PER_PAGE, buyOffers.size());
        
        // 出售部分按钮起始Y坐标
        int sellInitialY = 30;
        // 收购部分按钮起始Y坐标
        int buyInitialY = 110;

        // 添加出售选项按钮
        for (int i = sellStart; i < sellEnd; i++) {
            MerchantOffer offer = sellOffers.get(i);
            // Finds the offer by identity in the full list rather than carrying the index from the
            // split loop; the result is -1 if the offer is not found.
            int realIndex = realOfferIndex(offer);

            // 存储原始索引
            sellOfferIndices.add(realIndex);
            
            int visibleIndex = i - sellStart; // 可见项的索引
            // Five columns per row with a 30-pixel pitch: visibleIndex 7 gives row 1, col 2, so
            // the button sits at x offset 20+60=80 and y offset 30+30=60 from f_97735_ and
            // f_97736_.
            int row = visibleIndex / 5;
            int col = visibleIndex % 5;
            
            int x = this.f_97735_ + 20 + col * 30;
            int y = this.f_97736_ + sellInitialY + row * 30;
            
            // 创建无文字的按钮
            Button button = Button.m_253074_(Component.m_237119_(), b -> {}).m_252987_(x, y, 28, 28).m_253136_();
            
            // 设置工具提示
            ItemStack sellingItem = offer.getSellingItem();
            ItemStack buyingItem = offer.getBuyingItem1();
            // Sell tooltip arguments are the selling item's count and name, then the first buying
            // item's count.
            button.m_257544_(Tooltip.m_257550_(Component.m_237110_("gui.tallaren.merchanttrade.sell_tooltip", 
                sellingItem.m_41613_(), sellingItem.m_41720_().m_7626_(sellingItem),
                buyingItem.m_41613_())));
            
            // The button is recorded so the next rebuild can remove it and m_6375_ can hit-test it
            // by list position; its own press action is empty, so the click is handled in m_6375_.
            this.m_142416_(button);
            sellOfferButtons.add(button);
        }
        
        // 添加收购选项按钮
        for (int i = buyStart; i < buyEnd; i++) {
            MerchantOffer offer = buyOffers.get(i);
            int realIndex = realOfferIndex(offer);

            // 存储原始索引
            buyOfferIndices.add(realIndex);

            // Same grid math as the sell loop, but starting at y offset 110 for the second
            // section.
            int visibleIndex = i - buyStart; // 可见项的索引
            int row = visibleIndex / 5;
            int col = visibleIndex % 5;
            
            int x = this.f_97735_ + 20 + col * 30;
            int y = this.f_97736_ + buyInitialY + row * 30;
            
            // 创建无文字的按钮
            Button button = Button.m_253074_(Component.m_237119_(), b -> {}).m_252987_(x, y, 28, 28).m_253136_();
            
            // 设置工具提示
            ItemStack buyingItem = offer.getBuyingItem1();
            ItemStack sellingItem = offer.getSellingItem();
            // The buy tooltip reverses the roles: the first buying item's count and name, then the
            // selling item's count.
            button.m_257544_(Tooltip.m_257550_(Component.m_237110_("gui.tallaren.merchanttrade.buy_tooltip", 
                buyingItem.m_41613_(), buyingItem.m_41720_().m_7626_(buyingItem),
                sellingItem.m_41613_())));
            
            this.m_142416_(button);
            buyOfferButtons.add(button);
        }
        
        // 更新页面按钮状态
        updateButtonStates();

        // Recorded after the rebuild, so m_181908_ triggers another rebuild only when the offer
        // list size differs from this value.
        lastOfferCount = this.f_97732_.getOffers().size();
    }
    
    private void updateButtonStates() {
        // 确保所有交易按钮都处于激活状态
        for (Button button : sellOfferButtons) {
            // Offer buttons are always set the same way; only the page controls vary.
            button.f_93623_ = true;
        }
        
        for (Button button : buyOfferButtons) {
            button.f_93623_ = true;
        }

        int maxSellPage = maxPage(sellOfferTotal);
        int maxBuyPage = maxPage(buyOfferTotal);

        // 只有在有多页时才显示上一页/下一页按钮
        sellPreviousButton.f_93624_ = sellOfferTotal > OFFERS_PER_PAGE;
        // f_93624_ on the page controls follows whether a section has more than one page (11 or
        // more offers), while f_93623_ follows page bounds: previous is off on page 0 and next is
        // off on the last page.
        sellNextButton.f_93624_ = sellOfferTotal > OFFERS_PER_PAGE;
        buyPreviousButton.f_93624_ = buyOfferTotal > OFFERS_PER_PAGE;
        buyNextButton.f_93624_ = buyOfferTotal > OFFERS_PER_PAGE;
        
        sellPreviousButton.f_93623_ = sellPage > 0;
        sellNextButton.f_93623_ = sellPage < maxSellPage;
        buyPreviousButton.f_93623_ = buyPage > 0;
        buyNextButton.f_93623_ = buyPage < maxBuyPage;
    }

    private int clampPage(int page, int total) {
        // The result lies in 0..maxPage(total); a negative page becomes 0.
        return Math.max(0, Math.min(page, maxPage(total)));
    }

    private int maxPage(int total) {
        // Highest zero-based page: 0 offers gives (0−1)/10, which is 0 under Java's truncating
        // division; 10 gives 0, 11 gives 1 and 25 gives 2.
        return Math.max(0, (Math.max(0, total) - 1) / OFFERS_PER_PAGE);
    }

    /**
     * Uses identity comparison (==), so an equal but distinct offer object does not match; returns
     * -1 when the offer is absent.
     */
    private int realOfferIndex(MerchantOffer target) {
        List<MerchantOffer> allOffers = this.f_97732_.getOffers().getOffers();
        for (int i = 0; i < allOffers.size(); i++) {
            if (allOffers.get(i) == target) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Draws the static layout each frame: two 2×5 grids of translucent cells numbered +1 to +10
     * whatever the offer count, section titles, hints, page labels and the merchant's money.
     * renderItems then draws the offer items over the cells.
     */
    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // 不绘制背景纹理，绘制纯色背景
        m_280273_(guiGraphics);
        
        // 绘制一个黑色半透明背景
        guiGraphics.m_280509_(this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_, 0x80000000);
        
        // 绘制标题
        guiGraphics.m_280430_(this.f_96547_, Component.m_237115_("gui.tallaren.merchanttrade.title"), this.f_97735_ + 10, this.f_97736_ + 5, 0xFFFFFF);
        
        // 绘制出售部分标题
        guiGraphics.m_280430_(this.f_96547_, Component.m_237115_("gui.tallaren.merchanttrade.sell_section"), this.f_97735_ + 10, this.f_97736_ + 18, 0xFFFFFF);
        
        // 绘制出售选项网格
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 5; col++) {
                int x = this.f_97735_ + 20 + col * 30;
                int y = this.f_97736_ + 30 + row * 30;
                
                // 绘制背景，但稍微透明
                guiGraphics.m_280509_(x, y, x + 28, y + 28, 0x40FFFFFF);
                
                // 显示选项编号
                int index = row * 5 + col;
                guiGraphics.m_280488_(this.f_96547_, "+" + (index + 1), x + 2, y + 2, 0xFFFFFF);
            }
        }
        
        // 绘制收购提示
        guiGraphics.m_280430_(this.f_96547_, Component.m_237115_("gui.tallaren.merchanttrade.buy_hint"), this.f_97735_ + 20, this.f_97736_ + 90, 0xAAAAAA);

        // 绘制页码信息
        if (sellOfferTotal > OFFERS_PER_PAGE) {
            // The page label is one-based, e.g. sellPage 1 of 25 offers reads as page 2 of 3.
            guiGraphics.m_280430_(this.f_96547_, Component.m_237110_("gui.tallaren.merchanttrade.page", sellPage + 1, maxPage(sellOfferTotal) + 1), this.f_97735_ + 180, this.f_97736_ + 54, 0xFFFFFF);
        }
        
        // 绘制收购部分标题
        guiGraphics.m_280430_(this.f_96547_, Component.m_237115_("gui.tallaren.merchanttrade.buy_section"), this.f_97735_ + 10, this.f_97736_ + 100, 0xFFFFFF);
        
        // 绘制收购选项网格
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 5; col++) {
                int x = this.f_97735_ + 20 + col * 30;
                int y = this.f_97736_ + 112 + row * 30;
                
                // 绘制背景，但稍微透明
                guiGraphics.m_280509_(x, y, x + 28, y + 28, 0x40FFFFFF);
                
                // 显示选项编号
                int index = row * 5 + col;
                guiGraphics.m_280488_(this.f_96547_, "+" + (index + 1), x + 2, y + 2, 0xFFFFFF);
            }
        }

        // 绘制出售提示
        guiGraphics.m_280430_(this.f_96547_, Component.m_237115_("gui.tallaren.merchanttrade.sell_hint"), this.f_97735_ + 20, this.f_97736_ + 172, 0xAAAAAA);

        if (buyOfferTotal > OFFERS_PER_PAGE) {
            guiGraphics.m_280430_(this.f_96547_, Component.m_237110_("gui.tallaren.merchanttrade.page", buyPage + 1, maxPage(buyOfferTotal) + 1), this.f_97735_ + 180, this.f_97736_ + 136, 0xFFFFFF);
        }
        
        // 显示商人金钱
        int merchantMoney = 0;
        if (merchantEntity != null) {
            merchantMoney = merchantEntity.getMoney();
        }

        guiGraphics.m_280430_(this.f_96547_, Component.m_237110_("gui.tallaren.merchanttrade.money", merchantMoney), this.f_97735_ + 10, this.f_97736_ + 180, 0xFFFFFF);
        guiGraphics.m_280430_(this.f_96547_, Component.m_237115_("gui.tallaren.merchanttrade.money_hint"), this.f_97735_ + 10, this.f_97736_ + 190, 0xAAAAAA);
        
        // 渲染物品
        renderItems(guiGraphics);
    }
    
    /**
     * Re-splits the offers every frame instead of using the button lists, with the same rule and
     * order as initTradeOfferButtons. It draws each item at a 2-pixel inset (x +22, y +32 or +114)
     * inside its 28-pixel cell.
     */
    private void renderItems(GuiGraphics guiGraphics) {
        // 分离出售和收购交易
        List<MerchantOffer> sellOffers = new ArrayList<>();
        List<MerchantOffer> buyOffers = new ArrayList<>();
        
        MerchantOffers offers = this.f_97732_.getOffers();
        for (MerchantOffer offer : offers.getOffers()) {
            ItemStack buyingItem = offer.getBuyingItem1();
            
            if (buyingItem.m_41720_() == Items.f_42616_) {
                sellOffers.add(offer);
            } else {
                buyOffers.add(offer);
            }
        }

        // 渲染出售选项物品
        int sellStart = sellPage * OFFERS_PER_PAGE;
        int sellEnd = Math.min(sellStart + OFFERS_PER_PAGE, sellOffers.size());
        
        // 出售物品渲染位置的起始Y坐标
        int sellInitialY = 32;
        for (int i = sellStart; i < sellEnd; i++) {
            MerchantOffer offer = sellOffers.get(i);
            ItemStack sellingItem = offer.getSellingItem();
            
            int visibleIndex = i - sellStart;
            int row = visibleIndex / 5;
            int col = visibleIndex % 5;
            
            int x = this.f_97735_ + 22 + col * 30;
            int y = this.f_97736_ + sellInitialY + row * 30;
            
            // 如果这是已选中的物品，绘制选中框
            if (visibleIndex == selectedSellOfferIndex) {
                // The selected index is page-local, so it is compared with visibleIndex rather
                // than i; the highlight spans 32 pixels starting from x−2, y−2.
                guiGraphics.m_280509_(x - 2, y - 2, x + 30, y + 30, 0x80FFFF00);
            }
            
            // The sell section shows the item the offer gives (getSellingItem); the buy section
            // below shows the first buying item instead.
            guiGraphics.m_280480_(sellingItem, x, y);
            guiGraphics.m_280370_(this.f_96547_, sellingItem, x, y);
        }
        
        // 渲染收购选项物品
        int buyStart = buyPage * OFFERS_PER_PAGE;
        int buyEnd = Math.min(buyStart + OFFERS_PER_PAGE, buyOffers.size());
        
        // 收购物品渲染位置的起始Y坐标
        int buyInitialY = 114;
        for (int i = buyStart; i < buyEnd; i++) {
            MerchantOffer offer = buyOffers.get(i);
            ItemStack buyingItem = offer.getBuyingItem1();
            
            int visibleIndex = i - buyStart;
            int row = visibleIndex / 5;
            int col = visibleIndex % 5;
            
            int x = this.f_97735_ + 22 + col * 30;
            int y = this.f_97736_ + buyInitialY + row * 30;
            
            // 如果这是已选中的物品，绘制选中框
            if (visibleIndex == selectedBuyOfferIndex) {
                guiGraphics.m_280509_(x - 2, y - 2, x + 30, y + 30, 0x80FFFF00);
            }
            
            guiGraphics.m_280480_(buyingItem, x, y);
            guiGraphics.m_280370_(this.f_96547_, buyingItem, x, y);
        }
    }
    
    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.m_280072_(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // 不绘制默认标签
    }
    
    @Override
    public void m_181908_() {
        super.m_181908_();

        // 检查offers是否变化，如果变化则重新初始化交易选项
        if (this.lastOfferCount != this.f_97732_.getOffers().size()) {
            // Only the offer count is compared, so the grid is rebuilt when offers are added or
            // removed; the rebuild refreshes lastOfferCount itself.
            initTradeOfferButtons();
        }
    }

    /**
     * Sell buttons are checked before buy buttons, and the first hit returns true, so
     * super.m_6375_ never sees that click; clicks outside every offer button fall through to
     * super.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // 检查是否点击了任何交易按钮
        for (int i = 0; i < sellOfferButtons.size(); i++) {
            Button sellButton = sellOfferButtons.get(i);
            if (sellButton.m_5953_(mouseX, mouseY)) {
                // 处理出售部分点击
                processOfferClick(i, true, button);
                return true;
            }
        }
        
        for (int i = 0; i < buyOfferButtons.size(); i++) {
            Button buyButton = buyOfferButtons.get(i);
            if (buyButton.m_5953_(mouseX, mouseY)) {
                // 处理收购部分点击
                processOfferClick(i, false, button);
                return true;
            }
        }
        
        // 如果没有点击按钮，则调用父类方法处理事件
        return super.m_6375_(mouseX, mouseY, button);
    }
    
    /**
     * 处理报价项点击事件
     * 
     * @param index 报价项在显示列表中的索引
     * @param isSellOffer 是否为出售报价
     * @param button 鼠标按钮 (0=左键, 1=右键)
     */
    private void processOfferClick(int index, boolean isSellOffer, int button) {
        // 检查Shift
        boolean isShiftDown = false;
        // Without f_96541_, Shift is treated as not held.
        if (this.f_96541_ != null) {
            isShiftDown = this.f_96541_.f_91066_.f_92090_.m_90857_();
        }
        
        // 获取当前选中报价的物品
        ItemStack stack = null;
        if (isSellOffer && index < sellOfferIndices.size()) {
            int realIndex = sellOfferIndices.get(index);
            stack = this.f_97732_.getOffers().getOffers().get(realIndex).getSellingItem();
        } else if (!isSellOffer && index < buyOfferIndices.size()) {
            int realIndex = buyOfferIndices.get(index);
            stack = this.f_97732_.getOffers().getOffers().get(realIndex).getBuyingItem1();
        }
        
        // 确定数量
        int quantity = 1; // 默认数量
        // Quantity comes from the item's m_41741_ value max. Right click gives max with Shift or
        // min(8, max) without; left click gives max/2 (at least 1) with Shift or 1 without. For
        // max 64 that is 64, 8, 32 and 1; for max 1 every case gives 1. Other mouse buttons keep
        // 1.
        if (stack != null) {
            int max = stack.m_41741_();
            if (button == 1) {
                // 鼠标右键： 有Shift最大，没Shift是8个
                quantity = isShiftDown ? max : Math.min(8, max);
            } else if (button == 0) {
                // 鼠标左键： 有Shift是一半最大值，没Shift是1
                if (isShiftDown) {
                    quantity = Math.max(1, max / 2);
                } else {
                    quantity = 1;
                }
            }
        } else {
            // 如果无法获取物品信息，使用备用逻辑
            if (button == 1) {
                // Fixed fallback when no stack was found: 64 or 8 for right click, 32 or 1 for
                // left click.
                quantity = isShiftDown ? 64 : 8;
            } else if (button == 0) {
                quantity = isShiftDown ? 32 : 1;
            }
        }
        
        // 获取原始报价索引
        int actualIndex = -1;
        // Same lookup as above; an index beyond the current page's list leaves -1 and the click is
        // dropped.
        if (isSellOffer && index < sellOfferIndices.size()) {
            actualIndex = sellOfferIndices.get(index);
        } else if (!isSellOffer && index < buyOfferIndices.size()) {
            actualIndex = buyOfferIndices.get(index);
        }
        
        if (actualIndex == -1) {
            return; // 无效的索引
        }
        
        // 输出调试信息
        System.out.println("点击报价，类型: " + (isSellOffer ? "出售" : "收购") + 
                          " 索引: " + index + " 实际索引: " + actualIndex + 
                          " 数量: " + quantity);
        
        // 在本地更新选中的报价索引
        this.f_97732_.selectOffer(actualIndex);
        
        // 保存选中状态，以便于渲染
        if (isSellOffer) {
            // Selection is per section and page-local; choosing an offer in one section clears the
            // other, so only one highlight shows.
            selectedSellOfferIndex = index;
            selectedBuyOfferIndex = -1;
        } else {
            selectedBuyOfferIndex = index;
            selectedSellOfferIndex = -1;
        }
        
        // 更新按钮状态
        updateButtonStates();
        
        // 确保玩家不为空，然后发送交易数据包
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            System.out.println("自动执行交易，数量: " + quantity);
            // Sends the full-list offer index, not the page-local one, together with the computed
            // quantity; nothing is sent when f_96541_ or its f_91074_ is null.
            TallaRenNetworking.sendToServer(new MerchantTradePacket(actualIndex, quantity));
        }
    }
}
