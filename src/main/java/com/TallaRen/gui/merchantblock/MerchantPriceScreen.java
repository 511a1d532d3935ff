/*
 * Client-side screen where a player sets a buy price and a sell price for the items held in slots
 * 0 and 1 of a MerchantblockMenu. Two digit-only edit boxes feed two confirm buttons. Each confirm
 * button sends a MerchantSetPricePacket to the server with the block position, the slot's stack,
 * the price, a buy/sell flag and the result of m_96638_(). It then shows a local message. Two
 * further buttons swap to MerchantblockScreen or MerchantEconomyScreen and hand over the same menu
 * object. The drawing methods re-read both slots on every frame, so names and icons follow
 * whatever the slots currently hold.
 */
package com.TallaRen.gui.merchantblock;

import com.TallaRen.network.TallaRenNetworking;
import com.TallaRen.network.merchantblock.MerchantSetPricePacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * 交易方块价格设置界面类
 */
public class MerchantPriceScreen extends AbstractContainerScreen<MerchantblockMenu> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("tallaren:textures/gui/merchant_price_gui.png");

    // 输入框和按钮
    private EditBox buyPriceBox;
    private EditBox sellPriceBox;
    private Button confirmBuyButton;
    private Button confirmSellButton;
    private Button backButton;
    private Button economyButton;

    public MerchantPriceScreen(MerchantblockMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // The background rectangle drawn later spans exactly these two sizes from the panel
        // origin.
        this.f_97726_ = 176;
        this.f_97727_ = 246;
        // 将物品栏标签移出屏幕
        this.f_97730_ = 10000;
        this.f_97731_ = 10000;
    }

    @Override
    protected void m_7856_() {
        // The parent setup runs first so that the panel offsets f_97735_ and f_97736_ are set
        // before the widgets below are positioned with them.
        super.m_7856_();

        // 买入价格输入框
        this.buyPriceBox = new EditBox(this.f_96547_, this.f_97735_ + 60, this.f_97736_ + 38, 40, 18, 
                Component.m_237115_("gui.tallaren.merchantblock.buy_price"));
        // The box starts at "0". The filter accepts only digits and also the empty string. A
        // length cap of 4 limits prices to 0–9999, so parsing can never overflow an int.
        this.buyPriceBox.m_94144_("0");
        this.buyPriceBox.m_94153_(s -> s.matches("\\d*"));
        this.buyPriceBox.m_94199_(4);
        this.m_142416_(this.buyPriceBox);

        // 卖出价格输入框
        this.sellPriceBox = new EditBox(this.f_96547_, this.f_97735_ + 60, this.f_97736_ + 88, 40, 18, 
                Component.m_237115_("gui.tallaren.merchantblock.sell_price"));
        this.sellPriceBox.m_94144_("0");
        this.sellPriceBox.m_94153_(s -> s.matches("\\d*"));
        this.sellPriceBox.m_94199_(4);
        this.m_142416_(this.sellPriceBox);

        // 确认买入价格按钮
        this.confirmBuyButton = Button.m_253074_(Component.m_237115_("gui.tallaren.merchantblock.confirm_buy"), (button) -> {
            try {
                // A cleared box yields "", which parseInt rejects. The catch below swallows that,
                // so no packet or message goes out.
                int price = Integer.parseInt(this.buyPriceBox.m_94155_());
                ItemStack buyItem = this.f_97732_.m_38853_(0).m_7993_();
                // With an empty slot 0 nothing is sent and no message appears.
                if (!buyItem.m_41619_()) {
                    // The true argument marks this packet as the buy-side price, as opposed to
                    // false in the sell handler.
                    TallaRenNetworking.sendToServer(new MerchantSetPricePacket(this.f_97732_.getBlockEntity().m_58899_(), buyItem, price, true, m_96638_()));
                    // A price of 0 shows the "removed" message, so zero is the way to clear a
                    // price. For example, 25 shows the "saved" message with the item name and 25.
                    // Both messages are shown right after sending, without waiting for any server
                    // reply.
                    if (price == 0) {
                        this.f_96541_.f_91074_.m_5661_(
                                Component.m_237110_("gui.tallaren.merchantblock.buy_price_removed", buyItem.m_41786_()),
                                true
                        );
                    } else {
                        this.f_96541_.f_91074_.m_5661_(
                                Component.m_237110_("gui.tallaren.merchantblock.buy_price_saved", 
                                        buyItem.m_41786_(), price),
                                true
                        );
                    }
                }
            } catch (Exception ignored) {
            }
        }).m_252987_(this.f_97735_ + 110, this.f_97736_ + 37, 55, 20).m_253136_();
        this.m_142416_(this.confirmBuyButton);

        // 确认卖出价格按钮
        this.confirmSellButton = Button.m_253074_(Component.m_237115_("gui.tallaren.merchantblock.confirm_sell"), (button) -> {
            try {
                int price = Integer.parseInt(this.sellPriceBox.m_94155_());
                // Same flow as the buy handler, but it uses slot 1 and sends false as the buy/sell
                // flag.
                ItemStack sellItem = this.f_97732_.m_38853_(1).m_7993_();
                if (!sellItem.m_41619_()) {
                    TallaRenNetworking.sendToServer(new MerchantSetPricePacket(this.f_97732_.getBlockEntity().m_58899_(), sellItem, price, false, m_96638_()));
                    if (price == 0) {
                        this.f_96541_.f_91074_.m_5661_(
                                Component.m_237110_("gui.tallaren.merchantblock.sell_price_removed", sellItem.m_41786_()),
                                true
                        );
                    } else {
                        this.f_96541_.f_91074_.m_5661_(
                                Component.m_237110_("gui.tallaren.merchantblock.sell_price_saved", 
                                        sellItem.m_41786_(), price),
                                true
                        );
                    }
                }
            } catch (Exception ignored) {
            }
        }).m_252987_(this.f_97735_ + 110, this.f_97736_ + 87, 55, 20).m_253136_();
        this.m_142416_(this.confirmSellButton);

        // 返回按钮
        this.backButton = Button.m_253074_(Component.m_237115_("gui.tallaren.merchantblock.back"), (button) -> {
            // Replaces this screen while reusing the same menu, so the container stays the one
            // already open.
            this.f_96541_.m_91152_(new MerchantblockScreen(this.f_97732_, this.f_96541_.f_91074_.m_150109_(), Component.m_237115_("gui.tallaren.merchantblock.title")));
        }).m_252987_(this.f_97735_ + 18, this.f_97736_ + 132, 65, 20).m_253136_();
        this.m_142416_(this.backButton);

        // 经济按钮
        this.economyButton = Button.m_253074_(Component.m_237115_("gui.tallaren.merchantblock.economy"), (button) -> {
            // Same hand-over of the existing menu as the back button, but it opens the economy
            // screen.
            this.f_96541_.m_91152_(new MerchantEconomyScreen(this.f_97732_, this.f_96541_.f_91074_.m_150109_(), Component.m_237115_("gui.tallaren.merchantblock.economy")));
        }).m_252987_(this.f_97735_ + 92, this.f_97736_ + 132, 65, 20).m_253136_();
        this.m_142416_(this.economyButton);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // 填充背景矩形
        guiGraphics.m_280509_(this.f_97735_, this.f_97736_, this.f_97735_ + this.f_97726_, this.f_97736_ + this.f_97727_, 0xFFFFFF);
        
        // 绘制物品框
        guiGraphics.m_280218_(AbstractContainerScreen.f_279548_, this.f_97735_ + 20, this.f_97736_ + 35, 0, 0, 18, 18);
        guiGraphics.m_280218_(AbstractContainerScreen.f_279548_, this.f_97735_ + 20, this.f_97736_ + 85, 0, 0, 18, 18);
    }

    @Override
    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // 标题
        guiGraphics.m_280614_(this.f_96547_, this.f_96539_, 8, 6, 0x404040, false);

        // 买入进货标签
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.merchantblock.buy_item"), 20, 22, 0xFFFFFF, false);
        
        // 出货标签
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.merchantblock.sell_item"), 20, 72, 0xFFFFFF, false);

        // 价格输入提示
        guiGraphics.m_280614_(this.f_96547_, Component.m_237115_("gui.tallaren.merchantblock.price_shift_hint"), 18, 118, 0x666666, false);

        // 显示已选择的物品名称
        ItemStack buyItem = this.f_97732_.m_38853_(0).m_7993_();
        // The item name appears under a frame only while that slot holds something.
        if (!buyItem.m_41619_()) {
            guiGraphics.m_280614_(this.f_96547_, buyItem.m_41786_(), 20, 58, 0xFFFFAA, false);
        }
        
        ItemStack sellItem = this.f_97732_.m_38853_(1).m_7993_();
        if (!sellItem.m_41619_()) {
            guiGraphics.m_280614_(this.f_96547_, sellItem.m_41786_(), 20, 108, 0xFFFFAA, false);
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // Order matters. The backdrop comes first, then the parent draws the panel and widgets,
        // then the tooltip pass. The icons are drawn afterwards so they land on top of the frames.
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        this.m_280072_(guiGraphics, mouseX, mouseY);
        
        // 渲染物品图标
        ItemStack buyItem = this.f_97732_.m_38853_(0).m_7993_();
        if (!buyItem.m_41619_()) {
            guiGraphics.m_280480_(buyItem, this.f_97735_ + 20, this.f_97736_ + 35);
            // This draws the stack's overlay, such as its count, on the same spot as the icon.
            guiGraphics.m_280370_(this.f_96547_, buyItem, this.f_97735_ + 20, this.f_97736_ + 35);
        }
        
        ItemStack sellItem = this.f_97732_.m_38853_(1).m_7993_();
        if (!sellItem.m_41619_()) {
            guiGraphics.m_280480_(sellItem, this.f_97735_ + 20, this.f_97736_ + 85);
            guiGraphics.m_280370_(this.f_96547_, sellItem, this.f_97735_ + 20, this.f_97736_ + 85);
        }
        
        // 渲染物品提示
        if (this.m_6774_(20, 35, 18, 18, mouseX, mouseY)) {
            ItemStack item = this.f_97732_.m_38853_(0).m_7993_();
            if (!item.m_41619_()) {
                guiGraphics.m_280153_(this.f_96547_, item, mouseX, mouseY);
            }
        }
        if (this.m_6774_(20, 85, 18, 18, mouseX, mouseY)) {
            ItemStack item = this.f_97732_.m_38853_(1).m_7993_();
            if (!item.m_41619_()) {
                guiGraphics.m_280153_(this.f_96547_, item, mouseX, mouseY);
            }
        }
    }
}
