// Stand-in for Minecraft 1.20.1's MenuProvider: only the members TallaRen uses.
package net.minecraft.world;

import net.minecraft.network.chat.Component;

public interface MenuProvider extends MenuConstructor {
    Component m_5446_(); // getDisplayName
}
