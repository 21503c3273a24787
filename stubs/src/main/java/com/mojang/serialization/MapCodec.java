// Stand-in for DataFixerUpper's MapCodec (com.mojang.serialization): a type only.
package com.mojang.serialization;

public abstract class MapCodec<A> {
}
