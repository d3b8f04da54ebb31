// Stand-in for the Minecraft/Forge API (not part of StageBox): a typed key into ModelData.
package net.minecraftforge.client.model.data;

public class ModelProperty<T> {
    public ModelProperty() {
    }
}
