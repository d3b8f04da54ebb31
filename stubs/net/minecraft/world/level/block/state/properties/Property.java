// Stand-in for the Minecraft/Forge API (not part of StageBox): a named block-state property with a finite list of values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Objects;

public abstract class Property<T extends Comparable<T>> {
    private final Class<T> clazz;
    private final String name;
    private int hash;

    protected Property(String name, Class<T> clazz) {
        this.clazz = clazz;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Class<T> getValueClass() {
        return clazz;
    }

    // The allowed values, in state-enumeration order.
    public abstract List<T> getPossibleValues();

    public abstract String getName(T value);

    // Equal when kind, name and values match (so two FACING properties with the same values are interchangeable).
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof Property<?> property
                && clazz.equals(property.clazz)
                && name.equals(property.name)
                && getPossibleValues().equals(property.getPossibleValues());
    }

    @Override
    public int hashCode() {
        if (hash == 0) {
            hash = Objects.hash(clazz, name, getPossibleValues());
        }
        return hash;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", clazz=" + clazz.getName() + ", values=" + getPossibleValues() + "}";
    }
}
