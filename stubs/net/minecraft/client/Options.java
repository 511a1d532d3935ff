// Stand-in for Minecraft 1.20.1's Options: only the members TallaRen uses.
package net.minecraft.client;

public class Options {
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak"); // keyShift
}
