// Stand-in for Minecraft 1.20.1's SimpleContainerData: only the members TallaRen uses.
package net.minecraft.world.inventory;

public class SimpleContainerData implements ContainerData {
    private final int[] ints;

    public SimpleContainerData(int count) {
        this.ints = new int[count];
    }

    @Override
    public int m_6413_(int index) { // get
        return ints[index];
    }

    @Override
    public void m_8050_(int index, int value) { // set
        ints[index] = value;
    }

    @Override
    public int m_6499_() { // getCount
        return ints.length;
    }
}
