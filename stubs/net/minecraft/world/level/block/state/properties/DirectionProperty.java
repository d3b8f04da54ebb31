// Stand-in for the Minecraft/Forge API (not part of StageBox): a Direction-valued block-state property.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.Direction;

public final class DirectionProperty extends EnumProperty<Direction> {
    private DirectionProperty(String name, Collection<Direction> values) {
        super(name, Direction.class, values);
    }

    public static DirectionProperty create(String name) {
        return create(name, direction -> true);
    }

    public static DirectionProperty create(String name, Predicate<Direction> filter) {
        List<Direction> list = new ArrayList<>();
        for (Direction direction : Direction.values()) {
            if (filter.test(direction)) {
                list.add(direction);
            }
        }
        return new DirectionProperty(name, list);
    }

    public static DirectionProperty create(String name, Direction... values) {
        // Repeated directions stay in the list in this stub, while Minecraft throws
        // IllegalArgumentException when two values share a serialized name.
        return new DirectionProperty(name, Arrays.asList(values));
    }
}
