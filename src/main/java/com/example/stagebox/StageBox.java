/*
 * Registers the mod's blocks, items, block entity types, particles, menus and creative tab through
 * deferred registers, and connects its game event handlers. Static fields fill the registers
 * during class initialisation in textual order, so each register and the two wire maps are
 * declared before any field that uses them. The suppliers run later, when Forge fills each
 * registry, which lets item and block entity suppliers call get() on block entries. The
 * constructor attaches the registers, network, config and listeners to the buses. Server-side
 * tick, chunk-load and level-unload handlers drive and clear per-level state held by the lighting,
 * pixel, wire, speaker and LED screen helpers, and a sneak right-click handler opens the fixture
 * editor.
 */
package com.example.stagebox;

import com.example.stagebox.block.DjControllerBlock;
import com.example.stagebox.block.DjControllerPartBlock;
import com.example.stagebox.block.DjControllerVariant;
import com.example.stagebox.block.FloodlightLightBlock;
import com.example.stagebox.block.GroupSwitchBlock;
import com.example.stagebox.block.LineArraySpeakerBlock;
import com.example.stagebox.block.PixelLightBlock;
import com.example.stagebox.block.SmokeMachineBlock;
import com.example.stagebox.block.SparkFountainBlock;
import com.example.stagebox.block.SpeakerWireBlock;
import com.example.stagebox.block.StageBoxSpeakerBlock;
import com.example.stagebox.block.StageBoxSpeakerPartBlock;
import com.example.stagebox.block.StageDecorBlock;
import com.example.stagebox.block.StageFloodlightBlock;
import com.example.stagebox.block.StageLedScreenBlock;
import com.example.stagebox.block.StageLedScreenPartBlock;
import com.example.stagebox.block.StageLightBlock;
import com.example.stagebox.block.StageTrussBlock;
import com.example.stagebox.block.StageTrussCornerBlock;
import com.example.stagebox.block.TrackingSpotlightBlock;
import com.example.stagebox.block.entity.DjControllerBlockEntity;
import com.example.stagebox.block.entity.FloodlightLightBlockEntity;
import com.example.stagebox.block.entity.GroupSwitchBlockEntity;
import com.example.stagebox.block.entity.LineArraySpeakerBlockEntity;
import com.example.stagebox.block.entity.PixelLightBlockEntity;
import com.example.stagebox.block.entity.SmokeMachineBlockEntity;
import com.example.stagebox.block.entity.SparkFountainBlockEntity;
import com.example.stagebox.block.entity.StageBoxSpeakerBlockEntity;
import com.example.stagebox.block.entity.StageFloodlightBlockEntity;
import com.example.stagebox.block.entity.StageLedScreenBlockEntity;
import com.example.stagebox.block.entity.StageLightBlockEntity;
import com.example.stagebox.block.entity.TrackingSpotlightBlockEntity;
import com.example.stagebox.floodlight.StageFloodlightLighting;
import com.example.stagebox.light.StageBoxEmitterLighting;
import com.example.stagebox.light.StageLightType;
import com.example.stagebox.menu.GroupSwitchMenu;
import com.example.stagebox.menu.StageBoxSpeakerMenu;
import com.example.stagebox.menu.StageLedScreenMenu;
import com.example.stagebox.network.FixtureEditorPackets;
import com.example.stagebox.network.StageBoxNetwork;
import com.example.stagebox.pixel.PixelLightNetworkManager;
import com.example.stagebox.speaker.StageBoxMusicLibrary;
import com.example.stagebox.speaker.StageBoxSpeakerWireNetwork;
import com.mojang.logging.LogUtils;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

/**
 * stagebox — main class cua mod.
 *
 *   - Ma mod: "stagebox"
 *   - Moi ResourceLocation co dang "stagebox:ten"
 *   - DeferredRegister(..., "stagebox") se tu them namespace vao moi ten
 *
 * Cau truc DeferredRegister:
 *   BLOCKS          → dang ky Block
 *   ITEMS           → dang ky Item (BlockItem cho tung Block)
 *   BLOCK_ENTITY_TYPES → dang ky BlockEntityType (gan voi Block)
 *   MENU_TYPES      → dang ky MenuType (container UI)
 *   CREATIVE_MODE_TABS → dang ky CreativeModeTab (tab trong Creative)
 *   PARTICLE_TYPES  → dang ky ParticleType (hat / particle)
 */
@Mod(StageBox.MODID)
public class StageBox {
    public static final String MODID = "stagebox";

    /**
     * Shared logger, written to only by commonSetup and onServerStarting.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Display order of the sixteen wire colours in both creative listings. Every colour here was
     * also passed to registerSpeakerWire below, and both listings call
     * SPEAKER_WIRE_ITEMS.get(color).get(). A colour listed here but never registered would make
     * the map return null and the listing throw.
     */
    public static final DyeColor[] SPEAKER_WIRE_COLOR_ORDER = {
            DyeColor.BLACK, DyeColor.RED, DyeColor.BLUE, DyeColor.GREEN,
            DyeColor.YELLOW, DyeColor.WHITE, DyeColor.ORANGE, DyeColor.PINK,
            DyeColor.PURPLE, DyeColor.CYAN, DyeColor.LIME, DyeColor.LIGHT_BLUE,
            DyeColor.MAGENTA, DyeColor.GRAY, DyeColor.LIGHT_GRAY, DyeColor.BROWN
    };

    /**
     * Filled as a side effect of registerSpeakerWire while the static initialisers below run.
     * These maps are declared above the first wire field, so they already exist when the first put
     * happens. Declared after that field, they would still be null, and class initialisation would
     * fail.
     */
    public static final Map<DyeColor, RegistryObject<Block>> SPEAKER_WIRES = new EnumMap<>(DyeColor.class);
    /**
     * Item entries keyed by the same colour as SPEAKER_WIRES. Both maps are EnumMaps, so iterating
     * them follows DyeColor declaration order, not SPEAKER_WIRE_COLOR_ORDER; the creative listings
     * therefore walk the array instead.
     */
    public static final Map<DyeColor, RegistryObject<Item>> SPEAKER_WIRE_ITEMS = new EnumMap<>(DyeColor.class);

    // ── Deferred Registers ────────────────────────────────────────────────────
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, MODID);

    /**
     * Item suppliers below call get() on block entries. Forge fills the block registry before the
     * item registry, so each block already exists when its BlockItem supplier runs.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, MODID);

    /**
     * Each type built here names its valid blocks by calling get() on block entries inside the
     * supplier. This depends on blocks being registered before block entity types.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, MODID);

    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, MODID);

    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, MODID);

    /**
     * Keyed by the vanilla registry key, unlike the other registers, which use ForgeRegistries
     * entries; it registers the mod's one tab.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MODID);

    // ── Block entries ─────────────────────────────────────────────────────────

    /** Loa Stage Box — phat sang muc 8 khi dang hoat dong. */
    public static final RegistryObject<Block> STAGEBOX_SPEAKER = BLOCKS.register("stagebox_speaker",
            () -> new StageBoxSpeakerBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(2.0f, 6.0f)
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(StageBoxSpeakerBlock.ACTIVE) ? 8 : 0)
                    .sound(SoundType.WOOD)
            ));

    /**
     * Companion block with the same strength and wood sound as the speaker, but it has no light
     * level. No block item or block entity type is registered for it here, so neither creative
     * listing offers it.
     */
    public static final RegistryObject<Block> STAGEBOX_SPEAKER_PART = BLOCKS.register("stagebox_speaker_part",
            () -> new StageBoxSpeakerPartBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(2.0f, 6.0f)
                    .noOcclusion()
                    .sound(SoundType.WOOD)
            ));

    /** Den laser san khau. */
    public static final RegistryObject<Block> STAGE_LASER_LIGHT = BLOCKS.register("stage_laser_light",
            () -> new StageLightBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(1.5f, 4.0f)
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(StageLightBlock.ACTIVE) ? 10 : 0)
                    .sound(SoundType.METAL), StageLightType.LASER));

    /** Den quay quet anh sang (Disco). */
    public static final RegistryObject<Block> DISCO_BALL_LIGHT = BLOCKS.register("disco_ball_light",
            () -> new StageLightBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(1.5f, 4.0f)
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(StageLightBlock.ACTIVE) ? 8 : 0)
                    .sound(SoundType.METAL), StageLightType.DISCO_BALL));

    /** Man hinh LED san khau. */
    public static final RegistryObject<Block> STAGE_LED_SCREEN = BLOCKS.register("stage_led_screen",
            () -> new StageLedScreenBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(1.8f, 6.0f)
                    .noOcclusion()
                    .lightLevel(state -> 2)
                    .sound(SoundType.METAL)));

    /**
     * Companion of the LED screen with no item and no block entity type here. The screen itself
     * emits a constant light level of 2 whatever its state, while this part sets no light level.
     */
    public static final RegistryObject<Block> STAGE_LED_SCREEN_PART = BLOCKS.register("stage_led_screen_part",
            () -> new StageLedScreenPartBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(1.8f, 6.0f)
                    .noOcclusion()
                    .sound(SoundType.METAL)));

    /**
     * Sets no lightLevel, so the block itself emits no block light. It has glass sound and a lower
     * strength of 0.8 than the metal devices.
     */
    public static final RegistryObject<Block> PIXEL_LIGHT = BLOCKS.register("pixel_light",
            () -> new PixelLightBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_CYAN)
                    .strength(0.8f, 3.0f)
                    .noOcclusion()
                    .sound(SoundType.GLASS)));

    /** Den chieu theo doi (tracking spotlight). */
    public static final RegistryObject<Block> TRACKING_SPOTLIGHT = BLOCKS.register("tracking_spotlight",
            () -> new TrackingSpotlightBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(1.8f, 5.0f)
                    .noOcclusion()
                    .lightLevel(state -> state.getValue(TrackingSpotlightBlock.ACTIVE) ? 8 : 0)
                    .sound(SoundType.METAL)));

    /**
     * Written out with the same metal properties that deviceBlock supplies, and without a light
     * level.
     */
    public static final RegistryObject<Block> SMOKE_MACHINE = BLOCKS.register("smoke_machine",
            () -> new SmokeMachineBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(1.8f, 5.0f)
                    .noOcclusion()
                    .sound(SoundType.METAL)));

    /**
     * Each call registers the block and its item under "<colour>_speaker_wire" and records both in
     * the two maps. For example, BLACK yields black_speaker_wire for the block and for the item.
     */
    public static final RegistryObject<Block> BLACK_SPEAKER_WIRE = registerSpeakerWire(DyeColor.BLACK);
    public static final RegistryObject<Block> RED_SPEAKER_WIRE = registerSpeakerWire(DyeColor.RED);
    public static final RegistryObject<Block> BLUE_SPEAKER_WIRE = registerSpeakerWire(DyeColor.BLUE);
    public static final RegistryObject<Block> GREEN_SPEAKER_WIRE = registerSpeakerWire(DyeColor.GREEN);
    public static final RegistryObject<Block> YELLOW_SPEAKER_WIRE = registerSpeakerWire(DyeColor.YELLOW);
    public static final RegistryObject<Block> WHITE_SPEAKER_WIRE = registerSpeakerWire(DyeColor.WHITE);
    public static final RegistryObject<Block> ORANGE_SPEAKER_WIRE = registerSpeakerWire(DyeColor.ORANGE);
    public static final RegistryObject<Block> PINK_SPEAKER_WIRE = registerSpeakerWire(DyeColor.PINK);
    public static final RegistryObject<Block> PURPLE_SPEAKER_WIRE = registerSpeakerWire(DyeColor.PURPLE);
    public static final RegistryObject<Block> CYAN_SPEAKER_WIRE = registerSpeakerWire(DyeColor.CYAN);
    public static final RegistryObject<Block> LIME_SPEAKER_WIRE = registerSpeakerWire(DyeColor.LIME);
    public static final RegistryObject<Block> LIGHT_BLUE_SPEAKER_WIRE = registerSpeakerWire(DyeColor.LIGHT_BLUE);
    public static final RegistryObject<Block> MAGENTA_SPEAKER_WIRE = registerSpeakerWire(DyeColor.MAGENTA);
    public static final RegistryObject<Block> GRAY_SPEAKER_WIRE = registerSpeakerWire(DyeColor.GRAY);
    public static final RegistryObject<Block> LIGHT_GRAY_SPEAKER_WIRE = registerSpeakerWire(DyeColor.LIGHT_GRAY);
    public static final RegistryObject<Block> BROWN_SPEAKER_WIRE = registerSpeakerWire(DyeColor.BROWN);

    /** May ban tia lua. */
    public static final RegistryObject<Block> SPARK_FOUNTAIN = BLOCKS.register("spark_fountain",
            () -> new SparkFountainBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(1.8f, 5.0f)
                    .noOcclusion()
                    .sound(SoundType.METAL)));

    /** May DJ — moi bien the mau la mot block rieng. */
    public static final RegistryObject<Block> DJ_CONTROLLER = registerDjControllerBlock(DjControllerVariant.ORIGINAL);
    /**
     * Every variant is a separate block whose registry id comes from
     * DjControllerVariant.getRegistryId(). All variants get the same properties from
     * registerDjControllerBlock.
     */
    public static final RegistryObject<Block> DJ_CONTROLLER_BLUE = registerDjControllerBlock(DjControllerVariant.BLUE);
    public static final RegistryObject<Block> DJ_CONTROLLER_CYAN = registerDjControllerBlock(DjControllerVariant.CYAN);
    public static final RegistryObject<Block> DJ_CONTROLLER_GREEN = registerDjControllerBlock(DjControllerVariant.GREEN);
    public static final RegistryObject<Block> DJ_CONTROLLER_ORANGE = registerDjControllerBlock(DjControllerVariant.ORANGE);
    public static final RegistryObject<Block> DJ_CONTROLLER_PINK = registerDjControllerBlock(DjControllerVariant.PINK);
    public static final RegistryObject<Block> DJ_CONTROLLER_PURPLE = registerDjControllerBlock(DjControllerVariant.PURPLE);
    public static final RegistryObject<Block> DJ_CONTROLLER_RED = registerDjControllerBlock(DjControllerVariant.RED);
    public static final RegistryObject<Block> DJ_CONTROLLER_WHITE = registerDjControllerBlock(DjControllerVariant.WHITE);
    public static final RegistryObject<Block> DJ_CONTROLLER_YELLOW = registerDjControllerBlock(DjControllerVariant.YELLOW);
    /**
     * Holds the ten variant blocks in the same order as DJ_CONTROLLER_ITEMS. The DJ block entity
     * type below lists these same ten blocks separately, so the two lists are kept matching by
     * hand.
     */
    public static final List<RegistryObject<Block>> DJ_CONTROLLER_BLOCKS = List.of(
            DJ_CONTROLLER,
            DJ_CONTROLLER_BLUE,
            DJ_CONTROLLER_CYAN,
            DJ_CONTROLLER_GREEN,
            DJ_CONTROLLER_ORANGE,
            DJ_CONTROLLER_PINK,
            DJ_CONTROLLER_PURPLE,
            DJ_CONTROLLER_RED,
            DJ_CONTROLLER_WHITE,
            DJ_CONTROLLER_YELLOW
    );
    /**
     * One part block serves all ten DJ variants. It has no item and no light level.
     */
    public static final RegistryObject<Block> DJ_CONTROLLER_PART = BLOCKS.register("dj_controller_part",
            () -> new DjControllerPartBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(1.8f, 5.0f)
                    .noOcclusion()
                    .sound(SoundType.METAL)));

    /** Cong tac nhom. */
    public static final RegistryObject<Block> GROUP_SWITCH = BLOCKS.register("group_switch",
            () -> new GroupSwitchBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(1.8f, 5.0f)
                    .noOcclusion()
                    .sound(SoundType.METAL)));

    /** Loa line array. */
    public static final RegistryObject<Block> LINE_ARRAY_SPEAKER = BLOCKS.register("line_array_speaker",
            () -> new LineArraySpeakerBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(1.8f, 5.0f)
                    .noOcclusion()
                    .sound(SoundType.METAL)));

    /**
     * The base floodlight goes through deviceBlock, using the constructor that takes only
     * Properties. No Tier is passed here, unlike the three larger floodlights built by
     * floodlight().
     */
    public static final RegistryObject<Block> STAGE_FLOODLIGHT = deviceBlock("stage_floodlight",
            StageFloodlightBlock::new);

    public static final RegistryObject<Block> STAGE_FLOODLIGHT_LARGE =
            floodlight("stage_floodlight_large", StageFloodlightBlock.Tier.LARGE);

    public static final RegistryObject<Block> STAGE_FLOODLIGHT_XL =
            floodlight("stage_floodlight_xl", StageFloodlightBlock.Tier.XL);

    public static final RegistryObject<Block> STAGE_FLOODLIGHT_MEGA =
            floodlight("stage_floodlight_mega", StageFloodlightBlock.Tier.MEGA);

    /** Block ảo phát sáng cho floodlight — không có item, không rơi đồ. */
    public static final RegistryObject<Block> FLOODLIGHT_LIGHT = BLOCKS.register("floodlight_light",
            () -> new FloodlightLightBlock(BlockBehaviour.Properties.of()
                    .noCollission()
                    .noOcclusion()
                    .replaceable()
                    .forceSolidOff()
                    .noTerrainParticles()
                    .isValidSpawn((state, level, pos, type) -> false)
                    .noLootTable()
                    .lightLevel(state -> 12)
                    .pushReaction(PushReaction.DESTROY)));

    /**
     * The decor blocks share StageDecorBlock and differ only by the Kind passed in. They all get
     * identical metal properties from decor().
     */
    public static final RegistryObject<Block> ARRAY_RIG_BAR = decor("array_rig_bar",
            StageDecorBlock.Kind.ARRAY_RIG_BAR);
    public static final RegistryObject<Block> RIGGING_CHAIN = decor("rigging_chain",
            StageDecorBlock.Kind.RIGGING_CHAIN);
    public static final RegistryObject<Block> RIGGING_SHACKLE = decor("rigging_shackle",
            StageDecorBlock.Kind.RIGGING_SHACKLE);
    /**
     * The truss and truss corner use their own block classes, created through deviceBlock's
     * factory, but have the same properties as the decor entries.
     */
    public static final RegistryObject<Block> STAGE_TRUSS = deviceBlock("stage_truss",
            StageTrussBlock::new);
    public static final RegistryObject<Block> STAGE_TRUSS_CORNER = deviceBlock("stage_truss_corner",
            StageTrussCornerBlock::new);
    public static final RegistryObject<Block> TRUSS_BASE_PLATE = decor("truss_base_plate",
            StageDecorBlock.Kind.TRUSS_BASE_PLATE);
    public static final RegistryObject<Block> STAGE_DECK = decor("stage_deck",
            StageDecorBlock.Kind.STAGE_DECK);
    public static final RegistryObject<Block> STAGE_STEPS = decor("stage_steps",
            StageDecorBlock.Kind.STAGE_STEPS);
    public static final RegistryObject<Block> STAGE_CABLE_GUARD = decor("stage_cable_guard",
            StageDecorBlock.Kind.STAGE_CABLE_GUARD);
    public static final RegistryObject<Block> STAGE_FLIGHT_CASE = decor("stage_flight_case",
            StageDecorBlock.Kind.STAGE_FLIGHT_CASE);

    // ── Item entries (BlockItem) ───────────────────────────────────────────────
    public static final RegistryObject<Item> STAGEBOX_SPEAKER_ITEM = ITEMS.register("stagebox_speaker",
            () -> new BlockItem(STAGEBOX_SPEAKER.get(), new Item.Properties()));

    /**
     * Each BlockItem reuses its block's id, so the block and item share one registry name; the
     * item places the block fetched inside the supplier.
     */
    public static final RegistryObject<Item> STAGE_LASER_LIGHT_ITEM = ITEMS.register("stage_laser_light",
            () -> new BlockItem(STAGE_LASER_LIGHT.get(), new Item.Properties()));

    public static final RegistryObject<Item> DISCO_BALL_LIGHT_ITEM = ITEMS.register("disco_ball_light",
            () -> new BlockItem(DISCO_BALL_LIGHT.get(), new Item.Properties()));

    public static final RegistryObject<Item> STAGE_LED_SCREEN_ITEM = ITEMS.register("stage_led_screen",
            () -> new BlockItem(STAGE_LED_SCREEN.get(), new Item.Properties()));

    public static final RegistryObject<Item> PIXEL_LIGHT_ITEM = ITEMS.register("pixel_light",
            () -> new BlockItem(PIXEL_LIGHT.get(), new Item.Properties()));

    public static final RegistryObject<Item> TRACKING_SPOTLIGHT_ITEM = ITEMS.register("tracking_spotlight",
            () -> new BlockItem(TRACKING_SPOTLIGHT.get(), new Item.Properties()));

    public static final RegistryObject<Item> SMOKE_MACHINE_ITEM = ITEMS.register("smoke_machine",
            () -> new BlockItem(SMOKE_MACHINE.get(), new Item.Properties()));

    public static final RegistryObject<Item> SPARK_FOUNTAIN_ITEM = ITEMS.register("spark_fountain",
            () -> new BlockItem(SPARK_FOUNTAIN.get(), new Item.Properties()));

    /**
     * Items take the same variant registry id as the block from registerDjControllerBlock, so each
     * DJ item and its block share a name.
     */
    public static final RegistryObject<Item> DJ_CONTROLLER_ITEM =
            registerDjControllerItem(DjControllerVariant.ORIGINAL, DJ_CONTROLLER);
    public static final RegistryObject<Item> DJ_CONTROLLER_BLUE_ITEM =
            registerDjControllerItem(DjControllerVariant.BLUE, DJ_CONTROLLER_BLUE);
    public static final RegistryObject<Item> DJ_CONTROLLER_CYAN_ITEM =
            registerDjControllerItem(DjControllerVariant.CYAN, DJ_CONTROLLER_CYAN);
    public static final RegistryObject<Item> DJ_CONTROLLER_GREEN_ITEM =
            registerDjControllerItem(DjControllerVariant.GREEN, DJ_CONTROLLER_GREEN);
    public static final RegistryObject<Item> DJ_CONTROLLER_ORANGE_ITEM =
            registerDjControllerItem(DjControllerVariant.ORANGE, DJ_CONTROLLER_ORANGE);
    public static final RegistryObject<Item> DJ_CONTROLLER_PINK_ITEM =
            registerDjControllerItem(DjControllerVariant.PINK, DJ_CONTROLLER_PINK);
    public static final RegistryObject<Item> DJ_CONTROLLER_PURPLE_ITEM =
            registerDjControllerItem(DjControllerVariant.PURPLE, DJ_CONTROLLER_PURPLE);
    public static final RegistryObject<Item> DJ_CONTROLLER_RED_ITEM =
            registerDjControllerItem(DjControllerVariant.RED, DJ_CONTROLLER_RED);
    public static final RegistryObject<Item> DJ_CONTROLLER_WHITE_ITEM =
            registerDjControllerItem(DjControllerVariant.WHITE, DJ_CONTROLLER_WHITE);
    public static final RegistryObject<Item> DJ_CONTROLLER_YELLOW_ITEM =
            registerDjControllerItem(DjControllerVariant.YELLOW, DJ_CONTROLLER_YELLOW);
    /**
     * Order here sets the order of the DJ variants in both creative listings.
     */
    public static final List<RegistryObject<Item>> DJ_CONTROLLER_ITEMS = List.of(
            DJ_CONTROLLER_ITEM,
            DJ_CONTROLLER_BLUE_ITEM,
            DJ_CONTROLLER_CYAN_ITEM,
            DJ_CONTROLLER_GREEN_ITEM,
            DJ_CONTROLLER_ORANGE_ITEM,
            DJ_CONTROLLER_PINK_ITEM,
            DJ_CONTROLLER_PURPLE_ITEM,
            DJ_CONTROLLER_RED_ITEM,
            DJ_CONTROLLER_WHITE_ITEM,
            DJ_CONTROLLER_YELLOW_ITEM
    );

    /**
     * blockItem registers under the given id; each id here matches the id of the block passed
     * alongside it.
     */
    public static final RegistryObject<Item> GROUP_SWITCH_ITEM = blockItem("group_switch", GROUP_SWITCH);

    public static final RegistryObject<Item> LINE_ARRAY_SPEAKER_ITEM = blockItem("line_array_speaker", LINE_ARRAY_SPEAKER);

    public static final RegistryObject<Item> STAGE_FLOODLIGHT_ITEM = blockItem("stage_floodlight", STAGE_FLOODLIGHT);

    public static final RegistryObject<Item> STAGE_FLOODLIGHT_LARGE_ITEM = blockItem("stage_floodlight_large", STAGE_FLOODLIGHT_LARGE);

    public static final RegistryObject<Item> STAGE_FLOODLIGHT_XL_ITEM = blockItem("stage_floodlight_xl", STAGE_FLOODLIGHT_XL);

    public static final RegistryObject<Item> STAGE_FLOODLIGHT_MEGA_ITEM = blockItem("stage_floodlight_mega", STAGE_FLOODLIGHT_MEGA);

    /**
     * The ten decor items are registered while this list is built, in list order. The list is the
     * only reference this class keeps to them, and both creative listings iterate it.
     */
    public static final List<RegistryObject<Item>> STAGE_DECOR_ITEMS = List.of(
            blockItem("array_rig_bar", ARRAY_RIG_BAR),
            blockItem("rigging_chain", RIGGING_CHAIN),
            blockItem("rigging_shackle", RIGGING_SHACKLE),
            blockItem("stage_truss", STAGE_TRUSS),
            blockItem("stage_truss_corner", STAGE_TRUSS_CORNER),
            blockItem("truss_base_plate", TRUSS_BASE_PLATE),
            blockItem("stage_deck", STAGE_DECK),
            blockItem("stage_steps", STAGE_STEPS),
            blockItem("stage_cable_guard", STAGE_CABLE_GUARD),
            blockItem("stage_flight_case", STAGE_FLIGHT_CASE)
    );

    // ── BlockEntityType entries ───────────────────────────────────────────────
    public static final RegistryObject<BlockEntityType<StageBoxSpeakerBlockEntity>> STAGEBOX_SPEAKER_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("stagebox_speaker", () ->
                    BlockEntityType.Builder.of(StageBoxSpeakerBlockEntity::new,
                            STAGEBOX_SPEAKER.get()).build(null));

    /**
     * One type serves both the laser and the disco block. Those blocks differ by the
     * StageLightType passed to their constructors, not by block entity type.
     */
    public static final RegistryObject<BlockEntityType<StageLightBlockEntity>> STAGE_LIGHT_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("stage_light", () ->
                    BlockEntityType.Builder.of(StageLightBlockEntity::new,
                            STAGE_LASER_LIGHT.get(),
                            DISCO_BALL_LIGHT.get()).build(null));

    /**
     * build(null) passes no data-fixer type, as every type in this section does.
     */
    public static final RegistryObject<BlockEntityType<StageLedScreenBlockEntity>> STAGE_LED_SCREEN_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("stage_led_screen", () ->
                    BlockEntityType.Builder.of(StageLedScreenBlockEntity::new,
                            STAGE_LED_SCREEN.get()).build(null));

    public static final RegistryObject<BlockEntityType<PixelLightBlockEntity>> PIXEL_LIGHT_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("pixel_light", () ->
                    BlockEntityType.Builder.of(PixelLightBlockEntity::new,
                            PIXEL_LIGHT.get()).build(null));

    public static final RegistryObject<BlockEntityType<TrackingSpotlightBlockEntity>> TRACKING_SPOTLIGHT_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("tracking_spotlight", () ->
                    BlockEntityType.Builder.of(TrackingSpotlightBlockEntity::new,
                            TRACKING_SPOTLIGHT.get()).build(null));

    public static final RegistryObject<BlockEntityType<SmokeMachineBlockEntity>> SMOKE_MACHINE_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("smoke_machine", () ->
                    BlockEntityType.Builder.of(SmokeMachineBlockEntity::new,
                            SMOKE_MACHINE.get()).build(null));

    public static final RegistryObject<BlockEntityType<SparkFountainBlockEntity>> SPARK_FOUNTAIN_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("spark_fountain", () ->
                    BlockEntityType.Builder.of(SparkFountainBlockEntity::new,
                            SPARK_FOUNTAIN.get()).build(null));

    /**
     * All ten DJ variants share one type. A block left out of this list is not a valid holder for
     * DjControllerBlockEntity, so each new variant block also goes into this list.
     */
    public static final RegistryObject<BlockEntityType<DjControllerBlockEntity>> DJ_CONTROLLER_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("dj_controller", () ->
                    BlockEntityType.Builder.of(DjControllerBlockEntity::new,
                            DJ_CONTROLLER.get(),
                            DJ_CONTROLLER_BLUE.get(),
                            DJ_CONTROLLER_CYAN.get(),
                            DJ_CONTROLLER_GREEN.get(),
                            DJ_CONTROLLER_ORANGE.get(),
                            DJ_CONTROLLER_PINK.get(),
                            DJ_CONTROLLER_PURPLE.get(),
                            DJ_CONTROLLER_RED.get(),
                            DJ_CONTROLLER_WHITE.get(),
                            DJ_CONTROLLER_YELLOW.get()).build(null));

    public static final RegistryObject<BlockEntityType<GroupSwitchBlockEntity>> GROUP_SWITCH_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("group_switch", () ->
                    BlockEntityType.Builder.of(GroupSwitchBlockEntity::new,
                            GROUP_SWITCH.get()).build(null));

    public static final RegistryObject<BlockEntityType<LineArraySpeakerBlockEntity>> LINE_ARRAY_SPEAKER_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("line_array_speaker", () ->
                    BlockEntityType.Builder.of(LineArraySpeakerBlockEntity::new,
                            LINE_ARRAY_SPEAKER.get()).build(null));

    /**
     * The base floodlight and the large, XL and mega tiers share one type.
     */
    public static final RegistryObject<BlockEntityType<StageFloodlightBlockEntity>> STAGE_FLOODLIGHT_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("stage_floodlight", () ->
                    BlockEntityType.Builder.of(StageFloodlightBlockEntity::new,
                            STAGE_FLOODLIGHT.get(),
                            STAGE_FLOODLIGHT_LARGE.get(),
                            STAGE_FLOODLIGHT_XL.get(),
                            STAGE_FLOODLIGHT_MEGA.get()).build(null));

    /**
     * The light block used by the floodlights has its own type, separate from the floodlight
     * fixtures.
     */
    public static final RegistryObject<BlockEntityType<FloodlightLightBlockEntity>> FLOODLIGHT_LIGHT_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("floodlight_light", () ->
                    BlockEntityType.Builder.of(FloodlightLightBlockEntity::new,
                            FLOODLIGHT_LIGHT.get()).build(null));

    // ── Particle entry (SimpleParticleType) ──────────────────────────────────
    /** Hat khoi stagebox_smoke. */
    public static final RegistryObject<SimpleParticleType> STAGEBOX_SMOKE_PARTICLE =
            PARTICLE_TYPES.register("stagebox_smoke", () -> new SimpleParticleType(false));

    /** Hat tia lua. */
    public static final RegistryObject<SimpleParticleType> SPARK_PARTICLE =
            PARTICLE_TYPES.register("spark_particle", () -> new SimpleParticleType(false));

    // ── MenuType entries (UI container) ──────────────────────────────────────
    /**
     * MenuType cho StageBoxSpeakerMenu. Dung IForgeMenuType.create() de client
     * nhan them du lieu qua FriendlyByteBuf khi mo Menu.
     */
    public static final RegistryObject<MenuType<StageBoxSpeakerMenu>> STAGEBOX_SPEAKER_MENU =
            MENU_TYPES.register("stagebox_speaker",
                    () -> IForgeMenuType.create(StageBoxSpeakerMenu::new));

    /**
     * Built with the same extra-data factory as the speaker menu, so the menu is created from the
     * window id, player inventory and the buffer sent when the menu opens.
     */
    public static final RegistryObject<MenuType<StageLedScreenMenu>> STAGE_LED_SCREEN_MENU =
            MENU_TYPES.register("stage_led_screen",
                    () -> IForgeMenuType.create(StageLedScreenMenu::new));

    /**
     * Same factory form as the other two menus.
     */
    public static final RegistryObject<MenuType<GroupSwitchMenu>> GROUP_SWITCH_MENU =
            MENU_TYPES.register("group_switch",
                    () -> IForgeMenuType.create(GroupSwitchMenu::new));

    // ── Creative Mode Tab ─────────────────────────────────────────────────────
    public static final RegistryObject<CreativeModeTab> STAGEBOX_TAB =
            CREATIVE_MODE_TABS.register("stagebox_tab", () ->
                    CreativeModeTab.builder()
                            .withTabsBefore(CreativeModeTabs.BUILDING_BLOCKS)
                            .icon(() -> STAGEBOX_SPEAKER_ITEM.get().getDefaultInstance())
                            .displayItems((params, output) -> {
                                // Listing order of the mod's own tab: devices first, then the four
                                // floodlights, decor, the DJ variants and the wires. The tab sits
                                // after Building Blocks because of withTabsBefore, and its icon
                                // supplier resolves the speaker item only when the icon is needed.
                                output.accept(STAGEBOX_SPEAKER_ITEM.get());
                                output.accept(STAGE_LASER_LIGHT_ITEM.get());
                                output.accept(DISCO_BALL_LIGHT_ITEM.get());
                                output.accept(STAGE_LED_SCREEN_ITEM.get());
                                output.accept(PIXEL_LIGHT_ITEM.get());
                                output.accept(TRACKING_SPOTLIGHT_ITEM.get());
                                output.accept(SMOKE_MACHINE_ITEM.get());
                                output.accept(SPARK_FOUNTAIN_ITEM.get());
                                output.accept(GROUP_SWITCH_ITEM.get());
                                output.accept(LINE_ARRAY_SPEAKER_ITEM.get());
                                output.accept(STAGE_FLOODLIGHT_ITEM.get());
                                output.accept(STAGE_FLOODLIGHT_LARGE_ITEM.get());
                                output.accept(STAGE_FLOODLIGHT_XL_ITEM.get());
                                output.accept(STAGE_FLOODLIGHT_MEGA_ITEM.get());
                                // Decor items follow the floodlights in the order of
                                // STAGE_DECOR_ITEMS.
                                STAGE_DECOR_ITEMS.forEach(item -> output.accept(item.get()));
                                for (RegistryObject<Item> djItem : DJ_CONTROLLER_ITEMS) {
                                    output.accept(djItem.get());
                                }
                                // Walks the colour array rather than the map, so wires appear in
                                // SPEAKER_WIRE_COLOR_ORDER, starting with black, red, blue and
                                // green.
                                for (DyeColor color : SPEAKER_WIRE_COLOR_ORDER) {
                                    output.accept(SPEAKER_WIRE_ITEMS.get(color).get());
                                }
                            })
                            .build()
            );

    // ── Constructor ───────────────────────────────────────────────────────────
    public StageBox(FMLJavaModLoadingContext context) {
        // Forge passes the loading context. The constructor then attaches the setup listener,
        // network, deferred registers, game bus subscription, creative listener and COMMON config,
        // in that order.
        IEventBus modBus = context.getModEventBus();

        // FMLCommonSetupEvent → commonSetup()
        modBus.addListener(this::commonSetup);
        // Network registration happens during construction, before the deferred registers are
        // attached to the bus.
        StageBoxNetwork.register();

        // Dang ky DeferredRegister vao mod event bus
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITY_TYPES.register(modBus);
        MENU_TYPES.register(modBus);
        PARTICLE_TYPES.register(modBus);
        // After this, the instance is registered on the game bus so its non-static @SubscribeEvent
        // methods receive server, tick, chunk, level and interaction events.
        CREATIVE_MODE_TABS.register(modBus);

        // Forge game event bus (server, tick, ...)
        MinecraftForge.EVENT_BUS.register(this);

        // Mod bus: phan tab creative
        modBus.addListener(this::addCreative);

        // Dang ky config COMMON
        context.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    /**
     * FMLCommonSetupEvent handlers can run in parallel with other mods' setup. enqueueWork defers
     * the music directory call to the main thread after that phase.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        event.enqueueWork(StageBoxMusicLibrary::ensureMusicDirectory);
        // Logs once per mod setup, after the music directory work has been queued.
        LOGGER.info("StageBox Mod da khoi dong!");
    }

    /** Them item cua mod vao tab Building Blocks. */
    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        // Along with its own tab, the mod lists the same items in the vanilla Building Blocks tab,
        // in the same order. The tab key check skips every other tab.
        if (event.getTabKey() == CreativeModeTabs.BUILDING_BLOCKS) {
            event.accept(STAGEBOX_SPEAKER_ITEM);
            event.accept(STAGE_LASER_LIGHT_ITEM);
            event.accept(DISCO_BALL_LIGHT_ITEM);
            event.accept(STAGE_LED_SCREEN_ITEM);
            event.accept(PIXEL_LIGHT_ITEM);
            event.accept(TRACKING_SPOTLIGHT_ITEM);
            event.accept(SMOKE_MACHINE_ITEM);
            event.accept(SPARK_FOUNTAIN_ITEM);
            event.accept(GROUP_SWITCH_ITEM);
            event.accept(LINE_ARRAY_SPEAKER_ITEM);
            event.accept(STAGE_FLOODLIGHT_ITEM);
            event.accept(STAGE_FLOODLIGHT_LARGE_ITEM);
            event.accept(STAGE_FLOODLIGHT_XL_ITEM);
            event.accept(STAGE_FLOODLIGHT_MEGA_ITEM);
            // Passes each RegistryObject as a supplier, as the single accepts above do.
            STAGE_DECOR_ITEMS.forEach(event::accept);
            for (RegistryObject<Item> djItem : DJ_CONTROLLER_ITEMS) {
                event.accept(djItem);
            }
            for (DyeColor color : SPEAKER_WIRE_COLOR_ORDER) {
                // Wire items are passed as resolved items instead of registry objects. The lookup
                // relies on every colour in the order array having an entry, as in the tab
                // listing.
                event.accept(SPEAKER_WIRE_ITEMS.get(color).get());
            }
        }
    }

    // ── Server events ─────────────────────────────────────────────────────────

    /** Server dang khoi dong — ghi log. */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // Only logs; no server state is set up here.
        LOGGER.info("StageBox server starting!");
    }

    /**
     * Cuoi moi tick level tren server: xu ly thay doi mang Pixel Light, mang day loa,
     * dong bo phat nhac cua loa, roi cap nhat anh sang emitter va floodlight.
     */
    @SubscribeEvent
    public void onLevelTick(TickEvent.LevelTickEvent event) {
        // The tick event fires per level, once in the START phase and once in the END phase, on
        // both sides. Only the server END pass does work, so each server level is processed once
        // per tick.
        if (event.phase == TickEvent.Phase.END && !event.level.isClientSide) {
            PixelLightNetworkManager.processPendingTopologyChanges(event.level);
            StageBoxSpeakerWireNetwork.processPendingNetworkChanges(event.level);
            StageBoxSpeakerBlockEntity.processPendingDevicePlaybackSyncs(event.level);
            // The emitter and floodlight lighting helpers take ServerLevel, so the level is
            // narrowed here, while the first three calls accept a plain Level. These lighting
            // passes come after the network and playback updates in each tick.
            if (event.level instanceof ServerLevel serverLevel) {
                StageBoxEmitterLighting.process(serverLevel);
                StageFloodlightLighting.processPending(serverLevel);
            }
        }
    }

    @SubscribeEvent
    public void onChunkLoad(ChunkEvent.Load event) {
        // Chunk loads also fire on the client, and the chunk may be a non-full ChunkAccess. Only
        // full chunks in server levels go on.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getChunk() instanceof LevelChunk chunk)) return;
        // Floodlights get their own chunk-load hook before the speakers and DJ controllers in the
        // chunk are looked at.
        StageFloodlightLighting.onChunkLoad(level, chunk);
        // Only speaker and DJ controller block entities in the loaded chunk are queued by position
        // for emitter lighting; every other block entity is ignored. The tick handler calls
        // StageBoxEmitterLighting.process on every server tick.
        for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
            if (blockEntity instanceof StageBoxSpeakerBlockEntity
                    || blockEntity instanceof DjControllerBlockEntity) {
                StageBoxEmitterLighting.queue(level, blockEntity.getBlockPos());
            }
        }
    }

    @SubscribeEvent
    public void onLevelUnload(LevelEvent.Unload event) {
        // Runs only for server levels. Every helper that the tick and chunk handlers feed is
        // cleared for the unloading level, together with the LED screen group cache, so none of
        // them keeps data for a level that is gone.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        StageFloodlightLighting.clearLevel(level);
        StageBoxEmitterLighting.clear(level);
        PixelLightNetworkManager.clearLevel(level);
        StageBoxSpeakerWireNetwork.clearLevel(level);
        StageBoxSpeakerBlockEntity.clearLevelState(level);
        StageLedScreenBlockEntity.invalidateGroupCache(level);
    }

    @SubscribeEvent
    public void onFixtureUse(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        // RightClickBlock fires for each hand. Only the main-hand click of a sneaking player who
        // is not a spectator is handled; any other click proceeds normally.
        if (event.getHand() != InteractionHand.MAIN_HAND || !player.isShiftKeyDown() || player.isSpectator()) return;
        // Players who may not build, such as those in adventure mode, keep the block's normal
        // interaction.
        if (!player.mayBuild()) return;

        Level level = event.getLevel();
        BlockState state = level.getBlockState(event.getPos());
        // Matches the line array speaker and any StageFloodlightBlock, which covers all four
        // floodlight tiers. Every other block returns before the event is touched.
        if (!state.is(LINE_ARRAY_SPEAKER.get()) && !(state.getBlock() instanceof StageFloodlightBlock)) return;

        // The editor packet is sent only from the server copy of the event. The client copy still
        // reaches the cancel below, so both sides skip the block's own use action and item
        // placement.
        if (player instanceof ServerPlayer serverPlayer) {
            FixtureEditorPackets.open(serverPlayer, event.getPos());
        }
        event.setCanceled(true);
        // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
        // server.
        event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
    }

    private static RegistryObject<Block> deviceBlock(String id,
                                                      Function<BlockBehaviour.Properties, Block> factory) {
        // Applies the shared metal properties, strength 1.8 and resistance 5.0, to any block
        // constructor that takes only Properties. Blocks that need a Tier or Kind use floodlight()
        // or decor() instead.
        return BLOCKS.register(id, () -> factory.apply(
                BlockBehaviour.Properties.of()
                        .mapColor(MapColor.METAL)
                        .strength(1.8f, 5.0f)
                        .noOcclusion()
                        .sound(SoundType.METAL)));
    }

    private static RegistryObject<Block> floodlight(String id, StageFloodlightBlock.Tier tier) {
        // Same properties as deviceBlock; only the Tier argument passed to StageFloodlightBlock is
        // added.
        return BLOCKS.register(id, () -> new StageFloodlightBlock(
                BlockBehaviour.Properties.of()
                        .mapColor(MapColor.METAL)
                        .strength(1.8f, 5.0f)
                        .noOcclusion()
                        .sound(SoundType.METAL),
                tier));
    }

    private static RegistryObject<Block> decor(String id, StageDecorBlock.Kind kind) {
        // Same properties as deviceBlock, with the Kind passed to StageDecorBlock; every decor
        // entry differs only by that Kind.
        return BLOCKS.register(id, () -> new StageDecorBlock(
                BlockBehaviour.Properties.of()
                        .mapColor(MapColor.METAL)
                        .strength(1.8f, 5.0f)
                        .noOcclusion()
                        .sound(SoundType.METAL),
                kind));
    }

    private static RegistryObject<Item> blockItem(String id, RegistryObject<Block> block) {
        // The block entry is resolved inside the supplier, so an entry whose block is not yet
        // registered can be passed during field initialisation.
        return ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties()));
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    /**
     * Tao ResourceLocation "stagebox:path".
     * Vi du: id("textures/particle/smoke") → "stagebox:textures/particle/smoke"
     */
    public static ResourceLocation id(String path) {
        // Used for any resource location under the mod's namespace.
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    private static RegistryObject<Block> registerSpeakerWire(DyeColor color) {
        // DyeColor.getName() returns lowercase names with underscores, so LIGHT_BLUE gives
        // light_blue_speaker_wire.
        String id = color.getName() + "_speaker_wire";
        // Wires break almost instantly, with strength and resistance 0.2, use the wool sound, and
        // receive their colour through the block constructor.
        RegistryObject<Block> block = BLOCKS.register(id, () -> new SpeakerWireBlock(
                BlockBehaviour.Properties.of()
                        .mapColor(MapColor.COLOR_BLACK)
                        .strength(0.2f, 0.2f)
                        .noOcclusion()
                        .sound(SoundType.WOOL),
                color));
        // Both entries are recorded before returning, so the creative listings can find the item
        // by colour. The block and item share the id.
        SPEAKER_WIRES.put(color, block);
        // The item supplier captures the local block entry and resolves it only when the item
        // registry is filled.
        SPEAKER_WIRE_ITEMS.put(color, ITEMS.register(id, () -> new BlockItem(block.get(), new Item.Properties())));
        return block;
    }

    private static RegistryObject<Block> registerDjControllerBlock(DjControllerVariant variant) {
        // The variant supplies both the registry id and the constructor argument. Every variant
        // emits light level 8 while its ACTIVE property is true and none otherwise.
        return BLOCKS.register(variant.getRegistryId(), () ->
                new DjControllerBlock(BlockBehaviour.Properties.of()
                        .mapColor(MapColor.METAL)
                        .strength(1.8f, 5.0f)
                        .noOcclusion()
                        .lightLevel(state -> state.getValue(DjControllerBlock.ACTIVE) ? 8 : 0)
                        .sound(SoundType.METAL), variant));
    }

    private static RegistryObject<Item> registerDjControllerItem(DjControllerVariant variant,
                                                                 RegistryObject<Block> block) {
        // Uses the same getRegistryId() value as registerDjControllerBlock, so for each variant
        // the item name matches the block name.
        return ITEMS.register(variant.getRegistryId(), () -> new BlockItem(block.get(), new Item.Properties()));
    }
}
