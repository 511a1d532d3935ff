/*
 * Draws the custom humanoid mob with a player-shaped model picked on each frame from its gender
 * string, adds an armor layer, and puts a three-line label above its head. m_7392_ swaps the
 * active model, lets the superclass draw the body, then draws the label facing the camera. m_5478_
 * picks the texture: a non-empty skin path on the entity wins, otherwise there is a fixed default
 * for each gender. The static male and female skin lists are filled once at class load and are
 * read here only through their counts.
 */
package com.TallaRen.entity.renderer;

import com.TallaRen.entity.custom.SteveEntity;
import com.TallaRen.utils.TallaRenText;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Steve 实体渲染器
 */
@OnlyIn(Dist.CLIENT)
public class SteveEntityRenderer extends HumanoidMobRenderer<SteveEntity, PlayerModel<SteveEntity>> {

    /**
     * Filled by loadSkinTextures from the static block; with the entries shown, each list holds
     * three textures.
     */
    private static final List<ResourceLocation> MALE_SKIN_TEXTURES = new ArrayList<>();
    private static final List<ResourceLocation> FEMALE_SKIN_TEXTURES = new ArrayList<>();

    static {
        loadSkinTextures();
    }

    public static int getMaleSkinCount() {
        return MALE_SKIN_TEXTURES.size();
    }

    public static int getFemaleSkinCount() {
        return FEMALE_SKIN_TEXTURES.size();
    }

    private final PlayerModel<SteveEntity> maleModel;
    private final PlayerModel<SteveEntity> femaleModel;

    private float partialTick;

    public SteveEntityRenderer(EntityRendererProvider.Context context) {
        // The superclass needs a model at construction, but the model is replaced on every frame
        // in m_7392_; 0.5f is the shadow radius.
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5f);
        this.maleModel = new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false);
        // The boolean passed to PlayerModel selects slim arms, so the female model uses the
        // slim-arm layer and the male model the wide-arm one.
        this.femaleModel = new PlayerModel<>(context.m_174023_(ModelLayers.f_171166_), true);

        // Inner armor uses the player inner-armor layer and outer armor the outer-armor layer,
        // matching vanilla humanoid armor.
        this.m_115326_(new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)),
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)),
                context.m_266367_()
        ));
    }

    @Override
    public void m_7392_(SteveEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        this.partialTick = partialTick;
        // Any gender other than "女" gets the male model; a value that is neither "女" nor "男"
        // therefore gets the male model here but the female default texture in m_5478_.
        this.f_115290_ = entity.getGender().equals("女") ? femaleModel : maleModel;

        super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);

        // The label is drawn after the body with the same pose stack, and renderNameTag pushes and
        // pops so the stack is left as it found it.
        renderNameTag(entity, poseStack, buffer, packedLight);
    }

    private void renderNameTag(SteveEntity entity, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        var player = Minecraft.m_91087_().f_91074_;
        // With no local player the distance test is skipped and the label is always drawn.
        if (player != null) {
            // squared distance, i.e. hidden beyond 10 blocks
            double distance = entity.m_20280_(player);
            if (distance > 100.0) {
                return;
            }
        }

        poseStack.m_85836_();
        // Lifts the origin to 0.5 blocks above the top of the entity's bounding box.
        poseStack.m_85837_(0.0, entity.m_20206_() + 0.5, 0.0);

        var camera = Minecraft.m_91087_().f_91063_.m_109153_();
        // Applying the camera's rotation makes the text plane face the viewer from any angle.
        poseStack.m_252781_(camera.m_253121_());
        // The negative x and y scale flips the text so it reads the right way up, and each font
        // pixel becomes 0.025 blocks, so a 40-pixel-wide line spans one block.
        poseStack.m_85841_(-0.025F, -0.025F, 0.025F);

        Font font = this.m_114481_();
        List<Component> lines = new ArrayList<Component>();
        lines.add(Component.m_237113_(entity.getSteveName()));
        lines.add(Component.m_237110_("entity.tallaren.steve.profession", TallaRenText.profession(entity.getProfession())));
        lines.add(Component.m_237110_("entity.tallaren.steve.status", TallaRenText.status(entity.getStatus())));

        // Because y is flipped, lowering yOffset moves a line up: with line height h the lines sit
        // at 0, -(h+2) and -2(h+2), so the name stays at the bottom with profession and status
        // stacked above it.
        int yOffset = 0;
        for (Component line : lines) {
            int textWidth = font.m_92852_(line);
            // Centers each line on the entity, e.g. a 60-pixel line starts at x = -30.
            int x = -textWidth / 2;
            // White text with a drop shadow, normal depth testing, and 0 as the background color
            // so there is no backdrop.
            font.m_272077_(line, x, yOffset, 0xFFFFFF, true,
                    poseStack.m_85850_().m_252922_(), buffer,
                    Font.DisplayMode.NORMAL, 0, packedLight);
            yOffset -= font.f_92710_ + 2;
        }

        poseStack.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(SteveEntity entity) {
        String skinPath = entity.getSkinPath();

        // An empty skin path means none is set; a non-empty one must be a valid namespace:path
        // string or constructing the ResourceLocation fails.
        if (!skinPath.isEmpty()) {
            return new ResourceLocation(skinPath);
        }

        // Only the exact string "男" gets the male default; every other value, including "女", falls
        // through to the female texture.
        if (entity.getGender().equals("男")) {
            return new ResourceLocation("tallaren:textures/entity/steve.png");
        }
        return new ResourceLocation("tallaren:textures/entity/alex.png");
    }

    private static void loadSkinTextures() {
        MALE_SKIN_TEXTURES.add(new ResourceLocation("tallaren:textures/entity/steve1.png"));
        MALE_SKIN_TEXTURES.add(new ResourceLocation("tallaren:textures/entity/steve2.png"));
        MALE_SKIN_TEXTURES.add(new ResourceLocation("tallaren:textures/entity/steve.png"));

        FEMALE_SKIN_TEXTURES.add(new ResourceLocation("tallaren:textures/entity/alex1.png"));
        FEMALE_SKIN_TEXTURES.add(new ResourceLocation("tallaren:textures/entity/alex2.png"));
        FEMALE_SKIN_TEXTURES.add(new ResourceLocation("tallaren:textures/entity/alex.png"));
    }
}
