// Stand-in for DataFixerUpper's Codec: decodes a value from JSON (what the advancement loader reads).
package com.mojang.serialization;

import com.google.gson.JsonElement;
import java.util.function.Supplier;

public interface Codec<A> {
    A decode(JsonElement json);

    static <A> Codec<A> unit(Supplier<A> value) {
        return json -> value.get();
    }
}
