// Stand-in for the Minecraft/Forge API (not part of StageBox): mod-bus event collecting a creative tab's items.
package net.minecraftforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

public class BuildCreativeModeTabContentsEvent extends Event {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<ItemLike> entries = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey) {
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    public void accept(ItemLike item) {
        // Only the item is kept here; Forge keeps an item stack together with its tab visibility.
        entries.add(item);
    }

    public void accept(Supplier<? extends ItemLike> item) {
        entries.add(item.get());
    }

    /** Host use: what the listeners added, in order. */
    public List<ItemLike> getEntries() {
        return Collections.unmodifiableList(entries);
    }
}
