// Stand-in for Minecraft's game renderer: records the item activation overlay, and renderLevel()
// posts the level render stage with the camera at the local player's eyes.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

public class GameRenderer {
    private final Minecraft minecraft;
    private final SubmitNodeStorage submitNodeStorage = new SubmitNodeStorage();
    public ItemStack itemActivationItem = ItemStack.EMPTY;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void displayItemActivation(ItemStack stack) {
        // Only stores the stack; the game's renderer also starts a timed overlay animation.
        itemActivationItem = stack;
    }

    public SubmitNodeStorage getSubmitNodeStorage() {
        return submitNodeStorage;
    }

    /**
     * Posts one render stage with the camera at the player's eyes and no rotation; the game
     * renders the whole level and fires each stage in turn.
     */
    public void renderLevel(float partialTick) {
        submitNodeStorage.clear();
        minecraft.partialTick = partialTick;
        LevelRenderState state = new LevelRenderState();
        if (minecraft.player != null) {
            Vec3 eye = minecraft.player.getEyePosition();
            state.cameraRenderState.pos = eye;
        }
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterTranslucentParticles(state, new PoseStack()));
    }
}
