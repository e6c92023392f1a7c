// Stand-in for Minecraft's submission storage: records each submitted item with its pose and glint;
// nothing is rasterised.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;

public class SubmitNodeStorage implements SubmitNodeCollector {
    public record SubmittedItem(ItemStack stack, Matrix4f pose, boolean foil) {}

    public final List<SubmittedItem> items = new ArrayList<>();

    @Override
    public void submitItem(PoseStack poseStack, ItemStack stack, boolean foil, int light) {
        items.add(new SubmittedItem(stack, new Matrix4f(poseStack.pose()), foil));
    }

    public void clear() {
        items.clear();
    }
}
