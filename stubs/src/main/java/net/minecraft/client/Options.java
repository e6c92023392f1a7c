// Stand-in for Minecraft's options: the key mappings and the camera type.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public class Options {
    public final KeyMapping keySprint = new KeyMapping("key.sprint", InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_LEFT_CONTROL, KeyMapping.Category.register(Identifier.withDefaultNamespace("movement")));
    /**
     * Only the sprint key is listed here, while Minecraft's options hold every vanilla key
     * mapping.
     */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keySprint));
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
