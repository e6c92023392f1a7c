// Stand-in for Minecraft's data component type: a name and, for synced components, its codec.
package net.minecraft.core.component;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record DataComponentType<T>(String name, StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
}
