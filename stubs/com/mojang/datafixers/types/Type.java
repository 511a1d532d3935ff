// Stand-in for DataFixerUpper's Type: only the members TallaRen uses (the mod only passes null).
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
