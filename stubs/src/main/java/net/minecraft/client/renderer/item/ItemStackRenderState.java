// Stand-in for Minecraft's item render state: the resolved stack and whether it has the glint.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    ItemStack stack = ItemStack.EMPTY;
    boolean foil;

    public void clear() {
        stack = ItemStack.EMPTY;
        foil = false;
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        if (!stack.isEmpty()) collector.submitItem(poseStack, stack, foil, light);
    }
}
