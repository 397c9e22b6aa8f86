/*
 * Declares every server-tunable setting of the mod as one NeoForge ModConfigSpec and offers a few
 * helpers that derive an effective snapshot radius cap from several of those settings. Each public
 * constant registers one typed key on a single shared builder as the class initializes. The key
 * gets a default, an optional inclusive range and a comment that appears above the key in the
 * generated TOML file. Other code reads the live value through get() on the constant. SPEC is
 * built after every definition has run. The static helpers at the bottom combine the snapshot
 * radius, auto-expand switch and hub radius keys into the radius cap used for snapshot capture.
 */
package com.brabemex.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class BrabeMexConfig {
    /**
     * A plain compile-time int rather than a spec entry, so it never appears in the config file
     * and players cannot change it. Changing it requires recompiling. Its value 3 matches the
     * default of merchantSupplyBundleCostEmeralds below, but the two are not linked in this class.
     */
    public static final int DEFAULT_MERCHANT_ADVENTURING_BUNDLE_COST_EMERALDS = 3;

    /**
     * One builder is shared by every field initializer. Static initializers run in the order they
     * appear, so each define call here is recorded before BUILDER.build() creates SPEC near the
     * end. That order also sets the order of keys in the TOML file. A new entry must be declared
     * above SPEC, or it is left out of the built spec.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Default 48, accepted 1 to 512. Besides its use by create_here, this value feeds
     * effectiveMaxSnapshotRadiusFor below. There the larger of it and
     * defaultConvertedVillageHubRadius can lift the snapshot radius cap above maxSnapshotRadius,
     * whose own ceiling is only 128.
     */
    public static final ModConfigSpec.IntValue DEFAULT_HUB_RADIUS = BUILDER
            .comment("Default radius used by /brabemex create_here when no radius is provided.")
            .defineInRange("defaultHubRadius", 48, 1, 512);
    /**
     * A single switch read separately from the more specific protect* keys that follow. Each of
     * those keys is its own boolean in this class, and none is defined in terms of another.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_HUB_PROTECTION = BUILDER
            .comment("When true, registered hubs block player block breaking and placement.")
            .define("enableHubProtection", true);
    /**
     * Accepted 0 to 128, default 12. With a hub center at Y 64, the defaults reach down to Y 52
     * here and up to Y 88 through the next key. The asymmetric defaults leave more room above the
     * center than below it.
     */
    public static final ModConfigSpec.IntValue HUB_PROTECTION_BELOW_CENTER_BLOCKS = BUILDER
            .comment("Vertical protection distance below the hub center. Keeps deep mines below villages normally playable.")
            .defineInRange("hubProtectionBelowCenterBlocks", 12, 0, 128);
    /**
     * Accepted 0 to 128, default 24. Together with the key above, it also sizes the vertical
     * extent that maxSnapshotBlocks is checked against, according to that key's own comment.
     */
    public static final ModConfigSpec.IntValue HUB_PROTECTION_ABOVE_CENTER_BLOCKS = BUILDER
            .comment("Vertical protection distance above the hub center. Keeps high sky builds above villages normally playable.")
            .defineInRange("hubProtectionAboveCenterBlocks", 24, 0, 128);
    /**
     * The protect* switches from here through protectMobGriefing all default to true. Each can be
     * turned off on its own, so a hub can, for example, keep explosion protection while letting
     * fluids flow.
     */
    public static final ModConfigSpec.BooleanValue PROTECT_EXPLOSIONS = BUILDER
            .comment("When true, explosions cannot destroy registered hub blocks.")
            .define("protectExplosions", true);
    public static final ModConfigSpec.BooleanValue PROTECT_FLUIDS = BUILDER
            .comment("When true, bucket use, fluid-created blocks, and fluid source conversion are blocked in registered hubs where events expose them.")
            .define("protectFluids", true);
    public static final ModConfigSpec.BooleanValue PROTECT_FIRE = BUILDER
            .comment("When true, player ignition and portal/fire placement hooks are blocked in registered hubs.")
            .define("protectFire", true);
    public static final ModConfigSpec.BooleanValue PROTECT_PISTONS = BUILDER
            .comment("When true, pistons cannot move registered hub blocks or push blocks into registered hub bounds.")
            .define("protectPistons", true);
    public static final ModConfigSpec.BooleanValue PROTECT_MOB_GRIEFING = BUILDER
            .comment("When true, supported mob block griefing events are blocked in registered hubs.")
            .define("protectMobGriefing", true);
    /**
     * Defaults to true. This switch, the scan interval and the expel buffer below work as a group.
     * The interval sets how often the scan runs, and the buffer sets how far past the hub edge a
     * mob lands.
     */
    public static final ModConfigSpec.BooleanValue PREVENT_HOSTILE_MOBS_IN_HUBS = BUILDER
            .comment("When true, hostile mobs are prevented from spawning, staying, or attacking inside registered hubs.")
            .define("preventHostileMobsInHubs", true);
    /**
     * Default 10 ticks, which is half a second at the game's 20 ticks per second. The 72000-tick
     * ceiling used by many interval and cooldown keys in this class is one hour of real time at
     * that rate. A ceiling of 1 tick means a scan on every server tick.
     */
    public static final ModConfigSpec.IntValue HOSTILE_MOB_EXCLUSION_INTERVAL_TICKS = BUILDER
            .comment("How often registered hubs scan loaded areas for hostile mobs to move out.")
            .defineInRange("hostileMobExclusionIntervalTicks", 10, 1, 72000);
    /**
     * Accepted 1 to 32, default 4. The minimum of 1 means an expelled mob is placed at least one
     * block outside the hub edge rather than on it.
     */
    public static final ModConfigSpec.IntValue HOSTILE_MOB_EXCLUSION_BUFFER_BLOCKS = BUILDER
            .comment("How many blocks outside the hub edge hostile mobs are moved when expelled.")
            .defineInRange("hostileMobExclusionBufferBlocks", 4, 1, 32);
    public static final ModConfigSpec.BooleanValue PREVENT_IRON_GOLEM_AGGRESSION_IN_HUBS = BUILDER
            .comment("When true, iron golems inside hubs are calmed and cannot attack players or NPCs inside hub bounds.")
            .define("preventIronGolemAggressionInHubs", true);
    /**
     * The periodic restorer depends on a snapshot already existing. Hubs without a captured
     * snapshot have nothing to compare against, whatever this switch says.
     */
    public static final ModConfigSpec.BooleanValue HUB_SELF_HEAL_ENABLED = BUILDER
            .comment("When true, registered hubs with captured snapshots periodically restore changed blocks.")
            .define("hubSelfHealEnabled", true);
    /**
     * Default 40 ticks, or two seconds at 20 ticks per second. It controls how often a restore
     * pass starts. The next key controls how much work a single tick may do.
     */
    public static final ModConfigSpec.IntValue HUB_SELF_HEAL_INTERVAL_TICKS = BUILDER
            .comment("How often the periodic hub snapshot restorer runs.")
            .defineInRange("hubSelfHealIntervalTicks", 40, 1, 72000);
    /**
     * The budget is shared by all hubs, not granted to each hub. With the default 512 and three
     * hubs, the three together still check at most 512 snapshot entries in one tick. Accepted 1 to
     * 65536.
     */
    public static final ModConfigSpec.IntValue HUB_SELF_HEAL_MAX_BLOCKS_PER_TICK = BUILDER
            .comment("Maximum loaded snapshot entries checked per server tick across all hubs.")
            .defineInRange("hubSelfHealMaxBlocksPerTick", 512, 1, 65536);
    /**
     * This is the raw value. Callers that need the cap actually enforced should use
     * effectiveMaxSnapshotRadius or effectiveMaxSnapshotRadiusFor, which may return more than this
     * when autoExpandSnapshotRadiusForHubRadius is true. The range ends at 128, but the effective
     * cap can go past it because the hub radius keys accept up to 512.
     */
    public static final ModConfigSpec.IntValue MAX_SNAPSHOT_RADIUS = BUILDER
            .comment("Raw maximum hub radius allowed for snapshot capture. Must be at least the hub radius when autoExpandSnapshotRadiusForHubRadius is false. Larger values increase snapshot cost.")
            .defineInRange("maxSnapshotRadius", 48, 1, 128);
    /**
     * Read first by effectiveMaxSnapshotRadiusFor. When false, the helper returns
     * maxSnapshotRadius unchanged, and snapshotRadiusAutoExpandedFor then reports false for every
     * input.
     */
    public static final ModConfigSpec.BooleanValue AUTO_EXPAND_SNAPSHOT_RADIUS_FOR_HUB_RADIUS = BUILDER
            .comment("When true, snapshot capture uses an effective radius cap at least as large as defaultHubRadius and defaultConvertedVillageHubRadius. This keeps older configs with maxSnapshotRadius=32 from breaking radius-48 hub conversion.")
            .define("autoExpandSnapshotRadiusForHubRadius", true);
    /**
     * Default 750000, accepted 1 to 20000000. It is a separate limit from the radius cap, so a hub
     * can pass the radius check and still be refused here once the vertical protection distances
     * are included.
     */
    public static final ModConfigSpec.IntValue MAX_SNAPSHOT_BLOCKS = BUILDER
            .comment("Maximum estimated block volume allowed for a hub snapshot. This is checked after horizontal radius and vertical protection range are combined.")
            .defineInRange("maxSnapshotBlocks", 750000, 1, 20000000);
    /**
     * Defaults to true. The restore interval and anchor distance below set how often NPCs are
     * checked and how far they may stray.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_HUB_NPCS = BUILDER
            .comment("When true, registered hubs maintain fixed prototype hub NPCs.")
            .define("enableHubNpcs", true);
    /**
     * Default 100 ticks, or five seconds at 20 ticks per second.
     */
    public static final ModConfigSpec.IntValue NPC_RESTORE_INTERVAL_TICKS = BUILDER
            .comment("How often registered hubs verify and restore prototype hub NPCs.")
            .defineInRange("npcRestoreIntervalTicks", 100, 1, 72000);
    /**
     * Accepted 1 to 64 blocks, default 3. A lower value pulls NPCs back sooner. The lowest
     * accepted value is 1, so at least one block of drift is always allowed.
     */
    public static final ModConfigSpec.IntValue NPC_MAX_ANCHOR_DISTANCE = BUILDER
            .comment("Maximum distance a hub NPC may drift from its anchor before it is teleported back.")
            .defineInRange("npcMaxAnchorDistance", 3, 1, 64);
    /**
     * The three keys that follow tune this behavior: the look range, the update interval and the
     * snap-on-click switch.
     */
    public static final ModConfigSpec.BooleanValue HUB_NPC_LOOK_AT_PLAYERS = BUILDER
            .comment("When true, fixed Hub NPCs rotate to face nearby players without enabling normal villager AI.")
            .define("hubNpcLookAtPlayers", true);
    /**
     * Accepted 1 to 64 blocks, default 8.
     */
    public static final ModConfigSpec.IntValue HUB_NPC_LOOK_AT_RANGE = BUILDER
            .comment("Distance in blocks within which Hub NPCs look at the nearest player.")
            .defineInRange("hubNpcLookAtRange", 8, 1, 64);
    /**
     * Default 10 ticks, which is half a second. Its ceiling of 200 ticks is much lower than the
     * 72000 used by most interval keys.
     */
    public static final ModConfigSpec.IntValue HUB_NPC_LOOK_AT_INTERVAL_TICKS = BUILDER
            .comment("How often loaded Hub NPCs update their look direction toward nearby players.")
            .defineInRange("hubNpcLookAtIntervalTicks", 10, 1, 200);
    public static final ModConfigSpec.BooleanValue HUB_NPC_SNAP_TO_INTERACTING_PLAYER = BUILDER
            .comment("When true, a Hub NPC immediately faces the player who right-clicks it.")
            .define("hubNpcSnapToInteractingPlayer", true);
    /**
     * Covers villagers inside hub bounds only. The next key extends suppression to every loaded
     * level, and both default to true.
     */
    public static final ModConfigSpec.BooleanValue REMOVE_VANILLA_VILLAGERS_IN_HUBS = BUILDER
            .comment("When true, ordinary non-hub vanilla villagers are removed or suppressed inside registered hub bounds.")
            .define("removeVanillaVillagersInHubs", true);
    public static final ModConfigSpec.BooleanValue SUPPRESS_ORDINARY_VILLAGERS_GLOBALLY = BUILDER
            .comment("When true, ordinary non-hub vanilla villagers are removed or suppressed anywhere in loaded server levels. Hub NPCs are preserved.")
            .define("suppressOrdinaryVillagersGlobally", true);
    /**
     * Default 100 ticks, or five seconds. Together with the radius key below, it bounds how much
     * of the loaded world is scanned and how often.
     */
    public static final ModConfigSpec.IntValue ORDINARY_VILLAGER_SUPPRESSION_INTERVAL_TICKS = BUILDER
            .comment("How often loaded areas around players are scanned for ordinary non-hub vanilla villagers when global suppression is enabled.")
            .defineInRange("ordinaryVillagerSuppressionIntervalTicks", 100, 1, 72000);
    /**
     * Accepted 16 to 1024 blocks, default 128. It is measured around each player, so players
     * standing far apart each get their own scanned area.
     */
    public static final ModConfigSpec.IntValue ORDINARY_VILLAGER_SUPPRESSION_RADIUS_AROUND_PLAYERS = BUILDER
            .comment("Loaded-area radius around each player checked by ordinary vanilla villager suppression.")
            .defineInRange("ordinaryVillagerSuppressionRadiusAroundPlayers", 128, 16, 1024);
    /**
     * The curing, breeding, spawn egg and trading switches from here to
     * suppressVanillaVillagerTrading each close off one separate way an ordinary villager can
     * appear or be used. Each is its own key and defaults to true.
     */
    public static final ModConfigSpec.BooleanValue SUPPRESS_ZOMBIE_VILLAGER_CURING = BUILDER
            .comment("When true, zombie villager curing/conversion cannot create exploitable ordinary villagers.")
            .define("suppressZombieVillagerCuring", true);
    public static final ModConfigSpec.BooleanValue SUPPRESS_VILLAGER_BREEDING_GLOBALLY = BUILDER
            .comment("When true, ordinary vanilla villager breeding is canceled globally.")
            .define("suppressVillagerBreedingGlobally", true);
    public static final ModConfigSpec.BooleanValue SUPPRESS_VILLAGER_SPAWN_EGGS = BUILDER
            .comment("When true, villager spawn eggs cannot create lasting ordinary villagers.")
            .define("suppressVillagerSpawnEggs", true);
    public static final ModConfigSpec.BooleanValue SUPPRESS_VANILLA_VILLAGER_TRADING = BUILDER
            .comment("When true, ordinary vanilla villager trading is blocked before the villager is removed.")
            .define("suppressVanillaVillagerTrading", true);
    /**
     * Defaults to false. Its own comment makes it depend on runtimeAutoConversionEnabled as well,
     * so turning on only this key is not enough.
     */
    public static final ModConfigSpec.BooleanValue ATTEMPT_HUB_CONVERSION_BEFORE_VILLAGER_REMOVAL = BUILDER
            .comment("Legacy runtime converter hook. When true, suppression may attempt to convert a nearby village before removing ordinary villagers, but only if runtime auto-conversion is also enabled.")
            .define("attemptHubConversionBeforeVillagerRemoval", false);
    /**
     * Default 128, accepted 16 to 512. The maximum key below, with a default of 256 and a range up
     * to 1024, bounds the radius a command will accept.
     */
    public static final ModConfigSpec.IntValue DEFAULT_VILLAGE_SCAN_RADIUS = BUILDER
            .comment("Default loaded-area search radius for village detection commands.")
            .defineInRange("defaultVillageScanRadius", 128, 16, 512);
    public static final ModConfigSpec.IntValue MAX_VILLAGE_SCAN_RADIUS = BUILDER
            .comment("Maximum loaded-area search radius accepted by village detection commands.")
            .defineInRange("maxVillageScanRadius", 256, 16, 1024);
    /**
     * Default 48, accepted 1 to 512. Like defaultHubRadius, it feeds
     * effectiveMaxSnapshotRadiusFor: the larger of the two hub radius keys is the floor of the
     * auto-expanded cap.
     */
    public static final ModConfigSpec.IntValue DEFAULT_CONVERTED_VILLAGE_HUB_RADIUS = BUILDER
            .comment("Default hub radius used by /brabemex convert_nearest_village.")
            .defineInRange("defaultConvertedVillageHubRadius", 48, 1, 512);
    /**
     * Accepted 1 to 512, default 64. A detected village whose center lies within this many blocks
     * of an existing hub reuses that hub, so raising the value merges more nearby villages into
     * one hub.
     */
    public static final ModConfigSpec.IntValue CONVERTED_VILLAGE_DUPLICATE_DISTANCE = BUILDER
            .comment("Distance from a detected village center within which an existing hub is reused instead of creating a duplicate.")
            .defineInRange("convertedVillageDuplicateDistance", 64, 1, 512);
    /**
     * The three convert_village switches from here each control one step of conversion: the
     * snapshot, the NPC roster and villager removal. Each can be turned off separately, and all
     * default to true.
     */
    public static final ModConfigSpec.BooleanValue CONVERT_VILLAGE_CREATES_SNAPSHOT = BUILDER
            .comment("When true, village conversion captures a self-healing block snapshot.")
            .define("convertVillageCreatesSnapshot", true);
    public static final ModConfigSpec.BooleanValue CONVERT_VILLAGE_SPAWNS_NPCS = BUILDER
            .comment("When true, village conversion spawns or restores the fixed Hub NPC roster.")
            .define("convertVillageSpawnsNpcs", true);
    public static final ModConfigSpec.BooleanValue CONVERT_VILLAGE_REMOVES_VANILLA_VILLAGERS = BUILDER
            .comment("When true, village conversion removes ordinary non-hub villagers inside the converted hub bounds.")
            .define("convertVillageRemovesVanillaVillagers", true);
    /**
     * This key and plazaPreferPoiCentroid below both affect where the hub center lands. They are
     * separate booleans, both defaulting to true.
     */
    public static final ModConfigSpec.BooleanValue USE_IMPROVED_VILLAGE_CENTER = BUILDER
            .comment("When true, conversion uses a loaded POI/villager centroid instead of placing the plaza directly on the first detected POI.")
            .define("useImprovedVillageCenter", true);
    public static final ModConfigSpec.BooleanValue PLAZA_PREFER_POI_CENTROID = BUILDER
            .comment("When true, village detection prefers a weighted village POI centroid as the suggested hub center.")
            .define("plazaPreferPoiCentroid", true);
    /**
     * Defaults to true. The building steps described here run before snapshot capture, so a later
     * restore returns the plaza and stations rather than the original village blocks.
     */
    public static final ModConfigSpec.BooleanValue PLAZA_BUILD_ENABLED = BUILDER
            .comment("When true, village conversion builds grounded hub markers and service stations before snapshot capture.")
            .define("plazaBuildEnabled", true);
    /**
     * Defaults to true. It is paired with the legacy raised-plaza switch below, which defaults to
     * false.
     */
    public static final ModConfigSpec.BooleanValue GROUNDED_HUB_INTEGRATION_ENABLED = BUILDER
            .comment("When true, hub layout uses terrain-following grounded service stations instead of a raised plaza platform.")
            .define("groundedHubIntegrationEnabled", true);
    /**
     * Defaults to false, as does buildLargePlazaFoundation, so the raised builder and its
     * foundation fill stay off unless a config enables them.
     */
    public static final ModConfigSpec.BooleanValue LEGACY_RAISED_PLAZA_BUILDER_ENABLED = BUILDER
            .comment("Debug only. When true, uses the old raised constant-Y plaza builder. Disabled by default because it can create floating platforms.")
            .define("legacyRaisedPlazaBuilderEnabled", false);
    public static final ModConfigSpec.BooleanValue BUILD_LARGE_PLAZA_FOUNDATION = BUILDER
            .comment("Debug only. When true, legacy plaza building may fill a large foundation. Disabled by default.")
            .define("buildLargePlazaFoundation", false);
    /**
     * Accepted 3 to 16, default 7. Measured from the plaza center, a radius of 7 spans 15 blocks
     * edge to edge and a radius of 16 spans 33.
     */
    public static final ModConfigSpec.IntValue PLAZA_RADIUS = BUILDER
            .comment("Radius of the normalized central service plaza.")
            .defineInRange("plazaRadius", 7, 3, 16);
    /**
     * Accepted 0 to 8, default 2. At 0 no foundation layers are filled below the floor.
     */
    public static final ModConfigSpec.IntValue PLAZA_FOUNDATION_DEPTH = BUILDER
            .comment("Number of blocks below the plaza floor filled with foundation blocks.")
            .defineInRange("plazaFoundationDepth", 2, 0, 8);
    /**
     * The connector switch here, and the road search radius and connector length keys later in the
     * class, form one group.
     */
    public static final ModConfigSpec.BooleanValue PLAZA_CONNECT_ROADS = BUILDER
            .comment("When true, plaza building creates short connector paths to nearby loaded village paths or cardinal approaches.")
            .define("plazaConnectRoads", true);
    public static final ModConfigSpec.BooleanValue PLAZA_BUILD_NPC_STATIONS = BUILDER
            .comment("When true, plaza building adds small decorative service stations for each fixed hub NPC role.")
            .define("plazaBuildNpcStations", true);
    public static final ModConfigSpec.BooleanValue PLAZA_BUILD_BOUNDARY_MARKERS = BUILDER
            .comment("When true, plaza building adds subtle entry/boundary markers around the central hub area.")
            .define("plazaBuildBoundaryMarkers", true);
    /**
     * Accepted 1 to 7, and the default is the top of that range. Every value below 7 selects the
     * compact kiosk, so the full-size structure is only reached at 7.
     */
    public static final ModConfigSpec.IntValue MAX_SERVICE_PAD_SIZE = BUILDER
            .comment("Maximum width/depth of a grounded service structure. Values below 7 use compact service kiosks.")
            .defineInRange("maxServicePadSize", 7, 1, 7);
    /**
     * Defaults to false. maxStationHeightAboveLocalGround below sets how high above the local
     * ground a station may sit before this rule treats it as a roof.
     */
    public static final ModConfigSpec.BooleanValue ALLOW_ROOFTOP_NPC_STATIONS = BUILDER
            .comment("When false, grounded hub integration rejects service stations that appear to be on roofs.")
            .define("allowRooftopNpcStations", false);
    /**
     * Accepted 0 to 16, default 2. At 0, any station above the local median ground height counts
     * as a roof or floating candidate.
     */
    public static final ModConfigSpec.IntValue MAX_STATION_HEIGHT_ABOVE_LOCAL_GROUND = BUILDER
            .comment("Maximum allowed station Y above local median ground height before it is treated as a roof/floating candidate.")
            .defineInRange("maxStationHeightAboveLocalGround", 2, 0, 16);
    /**
     * Accepted 4 to 96, default 18. It is a preferred distance rather than a hard limit, according
     * to its comment.
     */
    public static final ModConfigSpec.IntValue HUB_STATION_MAX_DISTANCE_FROM_CENTER = BUILDER
            .comment("Maximum preferred distance from the grounded hub center for service stations.")
            .defineInRange("hubStationMaxDistanceFromCenter", 18, 4, 96);
    /**
     * Accepted 1 to 32, default 3. It is a preferred spacing between station anchors.
     */
    public static final ModConfigSpec.IntValue HUB_STATION_MIN_DISTANCE_BETWEEN_STATIONS = BUILDER
            .comment("Minimum preferred spacing between service station anchors.")
            .defineInRange("hubStationMinDistanceBetweenStations", 3, 1, 32);
    public static final ModConfigSpec.BooleanValue HUB_STATION_PREFER_PATHS = BUILDER
            .comment("When true, grounded station placement prefers safe open spots near existing village paths.")
            .define("hubStationPreferPaths", true);
    public static final ModConfigSpec.BooleanValue HUB_STATION_DECORATIONS_ENABLED = BUILDER
            .comment("When true, grounded hub integration places small role-specific station markers.")
            .define("hubStationDecorationsEnabled", true);
    public static final ModConfigSpec.BooleanValue HUB_BOUNDARY_WALLS_ENABLED = BUILDER
            .comment("When true, grounded hub integration adds conservative lit boundary wall segments around converted village hubs.")
            .define("hubBoundaryWallsEnabled", true);
    /**
     * Accepted 4 to 64, default 24. It is tuned separately from plazaMaxRoadConnectorLength below,
     * which is accepted 2 to 64 with a default of 16.
     */
    public static final ModConfigSpec.IntValue PLAZA_ROAD_SEARCH_RADIUS = BUILDER
            .comment("Radius around the plaza used to search for nearby loaded village paths to connect.")
            .defineInRange("plazaRoadSearchRadius", 24, 4, 64);
    public static final ModConfigSpec.IntValue PLAZA_MAX_ROAD_CONNECTOR_LENGTH = BUILDER
            .comment("Maximum length of a short plaza connector path.")
            .defineInRange("plazaMaxRoadConnectorLength", 16, 2, 64);
    public static final ModConfigSpec.BooleanValue PLAZA_IRREGULAR_EDGES = BUILDER
            .comment("When true, the plaza footprint trims corners and mixes edge blocks so it reads less like a debug platform.")
            .define("plazaIrregularEdges", true);
    /**
     * This switch and its mode string below cover the plaza-scale cleanup. The sanitize* keys
     * further down cover the full hub radius with their own mode strings.
     */
    public static final ModConfigSpec.BooleanValue NEUTRALIZE_VILLAGE_LOOT_CONTAINERS = BUILDER
            .comment("When true, vanilla village chests and barrels inside converted hub bounds are neutralized before snapshot capture.")
            .define("neutralizeVillageLootContainers", true);
    /**
     * Defined with define() and no validator, so the spec accepts any string here. The supported
     * values are known only from the comment text and from whatever code reads this key.
     */
    public static final ModConfigSpec.ConfigValue<String> LOOT_CONTAINER_NEUTRALIZATION_MODE = BUILDER
            .comment("How vanilla loot containers are neutralized. Supported values: REPLACE_WITH_AIR, REPLACE_WITH_DECORATIVE_BLOCK.")
            .define("lootContainerNeutralizationMode", "REPLACE_WITH_AIR");
    /**
     * The bed and job-site cleanup switches act before snapshot capture, like the container
     * neutralization above. The cleaned state is therefore the state a later self-heal restores.
     */
    public static final ModConfigSpec.BooleanValue CLEANUP_BEDS_IN_PLAZA = BUILDER
            .comment("When true, beds inside the normalized plaza area are removed before snapshot capture.")
            .define("cleanupBedsInPlaza", true);
    public static final ModConfigSpec.BooleanValue CLEANUP_JOB_SITES_IN_PLAZA = BUILDER
            .comment("When true, vanilla job-site blocks inside the normalized plaza area are removed before snapshot capture.")
            .define("cleanupJobSitesInPlaza", true);
    /**
     * Master switch for the whole-hub pass. The four sanitize* switches that follow choose which
     * block groups that pass covers, and each of them defaults to true.
     */
    public static final ModConfigSpec.BooleanValue SANITIZE_WHOLE_HUB_ON_CONVERSION = BUILDER
            .comment("When true, converted hubs are sanitized before snapshot capture so vanilla village gameplay blocks do not remain functional.")
            .define("sanitizeWholeHubOnConversion", true);
    public static final ModConfigSpec.BooleanValue SANITIZE_LOOT_CONTAINERS_IN_HUB = BUILDER
            .comment("When true, vanilla loot containers inside the full hub radius are sanitized.")
            .define("sanitizeLootContainersInHub", true);
    public static final ModConfigSpec.BooleanValue SANITIZE_BEDS_IN_HUB = BUILDER
            .comment("When true, beds inside the full hub radius are sanitized.")
            .define("sanitizeBedsInHub", true);
    public static final ModConfigSpec.BooleanValue SANITIZE_JOB_SITES_IN_HUB = BUILDER
            .comment("When true, vanilla villager job-site blocks inside the full hub radius are sanitized.")
            .define("sanitizeJobSitesInHub", true);
    public static final ModConfigSpec.BooleanValue SANITIZE_DANGEROUS_BLOCKS_IN_HUB = BUILDER
            .comment("When true, explicit dangerous/destructive interactable blocks inside the full hub radius are sanitized.")
            .define("sanitizeDangerousBlocksInHub", true);
    /**
     * Like the other mode strings, this key is a free-form String with no validator. It lists one
     * more supported value, CLEAR_INVENTORY_ONLY, than the container mode above.
     */
    public static final ModConfigSpec.ConfigValue<String> LOOT_CONTAINER_REPLACEMENT_MODE = BUILDER
            .comment("Replacement mode for vanilla loot containers. Supported values: REPLACE_WITH_AIR, REPLACE_WITH_STONE_BRICKS, CLEAR_INVENTORY_ONLY.")
            .define("lootContainerReplacementMode", "REPLACE_WITH_AIR");
    /**
     * Defaults to REPLACE_WITH_DECORATIVE_BLOCK, as does the job-site mode below. The loot
     * container and dangerous block modes default to REPLACE_WITH_AIR.
     */
    public static final ModConfigSpec.ConfigValue<String> BED_REPLACEMENT_MODE = BUILDER
            .comment("Replacement mode for beds. Supported values: REPLACE_WITH_AIR, REPLACE_WITH_DECORATIVE_BLOCK.")
            .define("bedReplacementMode", "REPLACE_WITH_DECORATIVE_BLOCK");
    public static final ModConfigSpec.ConfigValue<String> JOB_SITE_REPLACEMENT_MODE = BUILDER
            .comment("Replacement mode for vanilla job sites. Supported values: REPLACE_WITH_AIR, REPLACE_WITH_DECORATIVE_BLOCK.")
            .define("jobSiteReplacementMode", "REPLACE_WITH_DECORATIVE_BLOCK");
    public static final ModConfigSpec.ConfigValue<String> DANGEROUS_BLOCK_REPLACEMENT_MODE = BUILDER
            .comment("Replacement mode for dangerous/destructive blocks. Supported values: REPLACE_WITH_AIR, REPLACE_WITH_DECORATIVE_BLOCK.")
            .define("dangerousBlockReplacementMode", "REPLACE_WITH_AIR");
    /**
     * Accepted 0 to 1000000, default 0. Zero is the no-limit case described in its comment, so by
     * default one sanitizer run scans every loaded position in its area.
     */
    public static final ModConfigSpec.IntValue HUB_SANITIZER_MAX_BLOCKS_PER_RUN = BUILDER
            .comment("Maximum loaded block positions scanned by one sanitizer run. Use 0 for no limit.")
            .defineInRange("hubSanitizerMaxBlocksPerRun", 0, 0, 1_000_000);
    /**
     * Defaults to false, as do runtimeAutoConversionEnabled and
     * legacyRuntimeConversionCommandsEnabled below, so all legacy runtime conversion paths are off
     * by default.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_AUTOMATIC_VILLAGE_CONVERSION = BUILDER
            .comment("Deprecated legacy key. Runtime auto-conversion also requires runtimeAutoConversionEnabled.")
            .define("enableAutomaticVillageConversion", false);
    public static final ModConfigSpec.BooleanValue RUNTIME_AUTO_CONVERSION_ENABLED = BUILDER
            .comment("Master switch for legacy runtime village auto-conversion. This does not enable or disable JSON worldgen structure placement.")
            .define("runtimeAutoConversionEnabled", false);
    public static final ModConfigSpec.BooleanValue LEGACY_RUNTIME_CONVERSION_COMMANDS_ENABLED = BUILDER
            .comment("Debug only. When true, enables manual legacy runtime village conversion commands such as detect_nearest_village, convert_nearest_village, and auto_conversion run_once.")
            .define("legacyRuntimeConversionCommandsEnabled", false);
    /**
     * Defaults to true. The interval, radius, chunk budget and cache limit below tune this
     * registrar.
     */
    public static final ModConfigSpec.BooleanValue WORLDGEN_HUB_MARKER_REGISTRATION_ENABLED = BUILDER
            .comment("When true, scans loaded chunks around players for brabemex worldgen marker blocks and registers generated hubs. This does not enable or disable JSON worldgen structure placement.")
            .define("worldgenHubMarkerRegistrationEnabled", true);
    /**
     * Accepted 20 to 72000, default 40. The floor of 20 ticks keeps scans at most once per second.
     */
    public static final ModConfigSpec.IntValue WORLDGEN_HUB_MARKER_SCAN_INTERVAL_TICKS = BUILDER
            .comment("How often the worldgen hub marker registrar scans around online players.")
            .defineInRange("worldgenHubMarkerScanIntervalTicks", 40, 20, 72000);
    /**
     * Accepted 16 to 256 blocks, default 96.
     */
    public static final ModConfigSpec.IntValue WORLDGEN_HUB_MARKER_SCAN_RADIUS = BUILDER
            .comment("Horizontal radius around online players used to find hub_center marker blocks from generated hub structures.")
            .defineInRange("worldgenHubMarkerScanRadius", 96, 16, 256);
    /**
     * Accepted 1 to 64, default 2. It is a per-tick chunk budget, so a large scan radius can take
     * several ticks to cover.
     */
    public static final ModConfigSpec.IntValue WORLDGEN_HUB_MARKER_CHUNK_SCAN_BUDGET_PER_TICK = BUILDER
            .comment("Maximum loaded chunks the worldgen hub marker registrar scans per server tick. Chunks are section-filtered before block checks.")
            .defineInRange("worldgenHubMarkerChunkScanBudgetPerTick", 2, 1, 64);
    /**
     * Accepted 0 to 1000000, default 50000. Zero turns the persistent scanned-chunk cache off
     * rather than making it unbounded.
     */
    public static final ModConfigSpec.IntValue WORLDGEN_HUB_MARKER_SCANNED_CHUNK_CACHE_LIMIT = BUILDER
            .comment("Maximum persistent scanned-chunk cache entries for worldgen hub marker registration. Use 0 to disable the persistent scan cache.")
            .defineInRange("worldgenHubMarkerScannedChunkCacheLimit", 50000, 0, 1_000_000);
    /**
     * Default 200 ticks, or ten seconds at 20 ticks per second. The floor is 20 ticks. These
     * auto-conversion keys apply only to the legacy runtime converter switched by the keys above.
     */
    public static final ModConfigSpec.IntValue AUTO_CONVERSION_SCAN_INTERVAL_TICKS = BUILDER
            .comment("How often automatic village conversion scans around online players.")
            .defineInRange("autoConversionScanIntervalTicks", 200, 20, 72000);
    public static final ModConfigSpec.IntValue AUTO_CONVERSION_SCAN_RADIUS = BUILDER
            .comment("Loaded-area detection radius used by automatic village conversion.")
            .defineInRange("autoConversionScanRadius", 128, 16, 512);
    /**
     * Accepted 1 to 16, default 1. With the default, at most one village is converted in a tick
     * even when several are found.
     */
    public static final ModConfigSpec.IntValue AUTO_CONVERSION_MAX_CONVERSIONS_PER_TICK = BUILDER
            .comment("Maximum automatic village conversions allowed in a single server tick.")
            .defineInRange("autoConversionMaxConversionsPerTick", 1, 1, 16);
    /**
     * The two require* switches narrow which detections qualify. Both default to false, so by
     * default neither a bell nor a nearby ordinary villager is needed.
     */
    public static final ModConfigSpec.BooleanValue AUTO_CONVERSION_REQUIRE_BELL = BUILDER
            .comment("When true, automatic conversion only accepts bell-based village detections.")
            .define("autoConversionRequireBell", false);
    public static final ModConfigSpec.BooleanValue AUTO_CONVERSION_REQUIRE_VANILLA_VILLAGERS = BUILDER
            .comment("When true, automatic conversion requires at least one ordinary non-hub vanilla villager near the detected village.")
            .define("autoConversionRequireVanillaVillagers", false);
    public static final ModConfigSpec.BooleanValue AUTO_CONVERSION_DEBUG_LOGGING = BUILDER
            .comment("When true, logs concise automatic village conversion scan and conversion details.")
            .define("autoConversionDebugLogging", false);
    /**
     * The three merchant keys from here are marked deprecated in their own comments. The active
     * merchant settings begin at merchantExchangeEnabled.
     */
    public static final ModConfigSpec.BooleanValue MERCHANT_SUPPLY_BUNDLE_ENABLED = BUILDER
            .comment("Deprecated legacy Merchant bundle toggle. The active Merchant service uses fixed-ratio exchanges.")
            .define("merchantSupplyBundleEnabled", true);
    public static final ModConfigSpec.IntValue MERCHANT_SUPPLY_BUNDLE_COST_EMERALDS = BUILDER
            .comment("Deprecated legacy Merchant bundle cost. The active Merchant service uses fixed-ratio exchanges.")
            .defineInRange("merchantSupplyBundleCostEmeralds", 3, 0, 64);
    public static final ModConfigSpec.IntValue MERCHANT_COOLDOWN_TICKS = BUILDER
            .comment("Deprecated legacy Merchant bundle cooldown. The active Merchant service uses merchantExchangeCooldownTicks.")
            .defineInRange("merchantCooldownTicks", 300, 0, 72000);
    /**
     * Defaults to true. The cooldown, bulk limit and inventory overflow keys below tune this
     * service.
     */
    public static final ModConfigSpec.BooleanValue MERCHANT_EXCHANGE_ENABLED = BUILDER
            .comment("When true, the Merchant uses deterministic fixed-ratio resource exchanges.")
            .define("merchantExchangeEnabled", true);
    /**
     * Accepted 0 to 72000, default 0, so by default there is no cooldown between exchanges.
     */
    public static final ModConfigSpec.IntValue MERCHANT_EXCHANGE_COOLDOWN_TICKS = BUILDER
            .comment("Global per-player cooldown for Merchant registry exchanges.")
            .defineInRange("merchantExchangeCooldownTicks", 0, 0, 72000);
    public static final ModConfigSpec.BooleanValue MERCHANT_ALLOW_BULK_EXCHANGE = BUILDER
            .comment("When true, Merchant exchanges can perform multiple matching operations in one use.")
            .define("merchantAllowBulkExchange", true);
    /**
     * Accepted 1 to 64, default 16. It applies per use when bulk exchange is allowed by the key
     * above.
     */
    public static final ModConfigSpec.IntValue MERCHANT_BULK_EXCHANGE_MAX_OPERATIONS = BUILDER
            .comment("Maximum Merchant exchange operations performed in one bulk use.")
            .defineInRange("merchantBulkExchangeMaxOperations", 16, 1, 64);
    public static final ModConfigSpec.BooleanValue MERCHANT_DROP_OUTPUT_IF_INVENTORY_FULL = BUILDER
            .comment("When true, Merchant exchange outputs are dropped if the player's inventory is full.")
            .define("merchantDropOutputIfInventoryFull", true);
    public static final ModConfigSpec.BooleanValue MERCHANT_RPG_MATERIAL_EXCHANGES_ENABLED = BUILDER
            .comment("When true, Merchant includes deterministic one-way exchanges from vanilla resources into RPG equipment materials.")
            .define("merchantRpgMaterialExchangesEnabled", true);
    /**
     * Accepted 0 to 64 emeralds, default 3. Zero makes the service free.
     */
    public static final ModConfigSpec.IntValue HEALER_SERVICE_COST_EMERALDS = BUILDER
            .comment("Emerald cost for the Healer prototype service.")
            .defineInRange("healerServiceCostEmeralds", 3, 0, 64);
    public static final ModConfigSpec.BooleanValue HEALER_REMOVES_NEGATIVE_EFFECTS = BUILDER
            .comment("When true, the Healer prototype service removes harmful active effects.")
            .define("healerRemovesNegativeEffects", true);
    public static final ModConfigSpec.BooleanValue HEALER_FULL_HEAL = BUILDER
            .comment("When true, the Healer prototype service restores the player to full health.")
            .define("healerFullHeal", true);
    /**
     * Default 1200 ticks, which is one minute at 20 ticks per second.
     */
    public static final ModConfigSpec.IntValue HEALER_COOLDOWN_TICKS = BUILDER
            .comment("Global per-player cooldown for the Healer prototype service.")
            .defineInRange("healerCooldownTicks", 1200, 0, 72000);
    /**
     * Defaults to true. The durability loss percent below applies to supported RPG equipment only
     * while this switch is on, per its comment.
     */
    public static final ModConfigSpec.BooleanValue DEATH_LOOT_KEEP_INVENTORY_WITH_DURABILITY_LOSS = BUILDER
            .comment("When true, player death keeps inventory while preventing item and experience drops. Supported RPG equipment loses durability according to deathLootDurabilityLossPercent.")
            .define("deathLootKeepInventoryWithDurabilityLoss", true);
    /**
     * Accepted 0 to 100, default 10. As a percent of maximum durability, an item with 250 maximum
     * durability loses 25 points at the default. At 0, death costs no durability.
     */
    public static final ModConfigSpec.IntValue DEATH_LOOT_DURABILITY_LOSS_PERCENT = BUILDER
            .comment("Percent of each supported RPG equipment item's maximum durability lost on player death when death keep-inventory is enabled.")
            .defineInRange("deathLootDurabilityLossPercent", 10, 0, 100);
    /**
     * Defaults to true. experiencePointsPerShard below sets the conversion ratio.
     */
    public static final ModConfigSpec.BooleanValue EXPERIENCE_SHARD_DROPS_ENABLED = BUILDER
            .comment("When true, XP orb spawns are converted into collectible Experience Shard items instead of vanilla XP orbs.")
            .define("experienceShardDropsEnabled", true);
    /**
     * Accepted 1 to 1000, default 5. The floor of 1 keeps the divisor above zero. At the default,
     * 25 experience points make 5 shards.
     */
    public static final ModConfigSpec.IntValue EXPERIENCE_POINTS_PER_SHARD = BUILDER
            .comment("How many vanilla XP points convert into one Experience Shard. Higher values reduce shard volume.")
            .defineInRange("experiencePointsPerShard", 5, 1, 1000);
    /**
     * Defaults to true. The four cost and chance keys below tune each scribing attempt.
     */
    public static final ModConfigSpec.BooleanValue ARCANE_SCRIBING_ENABLED = BUILDER
            .comment("When true, vanilla enchanting tables open the Arcane Scribing menu instead of the vanilla enchanting UI.")
            .define("arcaneScribingEnabled", true);
    /**
     * The paper, lapis and shard costs are each accepted from 0 to 64. A cost of 0 removes that
     * input from the recipe.
     */
    public static final ModConfigSpec.IntValue ARCANE_SCRIBING_PAPER_COST = BUILDER
            .comment("Paper consumed by each Arcane Scribing attempt.")
            .defineInRange("arcaneScribingPaperCost", 1, 0, 64);
    public static final ModConfigSpec.IntValue ARCANE_SCRIBING_LAPIS_COST = BUILDER
            .comment("Lapis lazuli consumed by each Arcane Scribing attempt.")
            .defineInRange("arcaneScribingLapisCost", 4, 0, 64);
    public static final ModConfigSpec.IntValue ARCANE_SCRIBING_EXPERIENCE_SHARD_COST = BUILDER
            .comment("Experience Shards consumed by each Arcane Scribing attempt.")
            .defineInRange("arcaneScribingExperienceShardCost", 8, 0, 64);
    /**
     * Base 35 percent. Each valid shelf takes away the reduction per shelf, and the count stops at
     * 15 shelves, so the defaults give 35 − 15 × 2 = 5. That equals the default minimum below,
     * which a full default layout reaches exactly.
     */
    public static final ModConfigSpec.IntValue ARCANE_SCRIBING_BASE_FAILURE_CHANCE_PERCENT = BUILDER
            .comment("Base percent chance that an Arcane Scribing attempt consumes inputs and produces no output.")
            .defineInRange("arcaneScribingBaseFailureChancePercent", 35, 0, 100);
    /**
     * Accepted 0 to 100, default 5. It is the floor after shelves are applied, so it matters once
     * the shelf reduction would push the chance below it.
     */
    public static final ModConfigSpec.IntValue ARCANE_SCRIBING_MIN_FAILURE_CHANCE_PERCENT = BUILDER
            .comment("Minimum Arcane Scribing failure chance after bookshelf stability is applied.")
            .defineInRange("arcaneScribingMinFailureChancePercent", 5, 0, 100);
    /**
     * Accepted 0 to 100, default 2 per shelf. With 15 shelves counted at most, the total reduction
     * at the default is 30 percentage points.
     */
    public static final ModConfigSpec.IntValue ARCANE_SCRIBING_FAILURE_REDUCTION_PER_SHELF_PERCENT = BUILDER
            .comment("Failure chance reduction from each valid nearby bookshelf or chiseled bookshelf, capped by the vanilla-style 15-shelf layout.")
            .defineInRange("arcaneScribingFailureReductionPerShelfPercent", 2, 0, 100);
    /**
     * Accepted 0 to 100, default 15. It is rolled only on an attempt that already succeeded.
     */
    public static final ModConfigSpec.IntValue ARCANE_SCRIBING_GREATER_SCROLL_CHANCE_PERCENT = BUILDER
            .comment("Percent chance that a successful Arcane Scribing roll creates a Greater scroll.")
            .defineInRange("arcaneScribingGreaterScrollChancePercent", 15, 0, 100);
    /**
     * The arcane reward keys from here come in switch-and-chance pairs for tasks, structure bosses
     * and encounters. The Greater chance key is shared by all three sources.
     */
    public static final ModConfigSpec.BooleanValue ARCANE_REWARD_TASK_ENABLED = BUILDER
            .comment("When true, completed tasks can grant Arcane Scroll rewards.")
            .define("arcaneRewardTaskEnabled", true);
    /**
     * Accepted 0 to 100, default 10.
     */
    public static final ModConfigSpec.IntValue ARCANE_TASK_SCROLL_CHANCE_PERCENT = BUILDER
            .comment("Percent chance that a completed task grants an Arcane Scroll reward.")
            .defineInRange("arcaneTaskScrollChancePercent", 10, 0, 100);
    /**
     * Accepted 0 to 100, default 10. It applies to task, structure boss and encounter rewards
     * alike.
     */
    public static final ModConfigSpec.IntValue ARCANE_REWARD_GREATER_SCROLL_CHANCE_PERCENT = BUILDER
            .comment("Percent chance that an Arcane Scroll reward from tasks, structure bosses, or encounters is Greater.")
            .defineInRange("arcaneRewardGreaterScrollChancePercent", 10, 0, 100);
    public static final ModConfigSpec.BooleanValue ARCANE_REWARD_STRUCTURE_BOSS_ENABLED = BUILDER
            .comment("When true, player-killed structure bosses can drop Arcane Scroll rewards.")
            .define("arcaneRewardStructureBossEnabled", true);
    /**
     * Accepted 0 to 100, default 20, which is higher than the task default of 10 and the encounter
     * default of 8.
     */
    public static final ModConfigSpec.IntValue ARCANE_STRUCTURE_BOSS_SCROLL_CHANCE_PERCENT = BUILDER
            .comment("Percent chance that a player-killed structure boss drops an Arcane Scroll reward.")
            .defineInRange("arcaneStructureBossScrollChancePercent", 20, 0, 100);
    public static final ModConfigSpec.BooleanValue ARCANE_REWARD_ENCOUNTER_ENABLED = BUILDER
            .comment("When true, dynamic encounter enemies can drop Arcane Scroll rewards.")
            .define("arcaneRewardEncounterEnabled", true);
    public static final ModConfigSpec.IntValue ARCANE_ENCOUNTER_SCROLL_CHANCE_PERCENT = BUILDER
            .comment("Percent chance that a dynamic encounter enemy drops an Arcane Scroll reward.")
            .defineInRange("arcaneEncounterScrollChancePercent", 8, 0, 100);
    /**
     * Defaults to true. playerPowerLevelSyncIntervalTicks below sets how often the display is
     * updated.
     */
    public static final ModConfigSpec.BooleanValue PLAYER_POWER_LEVEL_SYNC_ENABLED = BUILDER
            .comment("When true, the vanilla level display is overwritten with player item power instead of XP level.")
            .define("playerPowerLevelSyncEnabled", true);
    /**
     * Accepted 1 to 200, default 10 ticks, or half a second.
     */
    public static final ModConfigSpec.IntValue PLAYER_POWER_LEVEL_SYNC_INTERVAL_TICKS = BUILDER
            .comment("How often player item power is pushed into the vanilla level display.")
            .defineInRange("playerPowerLevelSyncIntervalTicks", 10, 1, 200);
    /**
     * Master switch for the mob power group. The assign-on-spawn, health bar, scaling and drop
     * keys below refine it.
     */
    public static final ModConfigSpec.BooleanValue MOB_POWER_SYSTEM_ENABLED = BUILDER
            .comment("When true, eligible hostile or neutral mobs receive persistent Soulforge Realms power profiles, and targeted living entities can show health/power nameplates.")
            .define("mobPowerSystemEnabled", true);
    public static final ModConfigSpec.BooleanValue MOB_POWER_ASSIGN_ON_SPAWN = BUILDER
            .comment("When true, eligible hostile or neutral mobs without a profile are assigned power when they join a loaded server level.")
            .define("mobPowerAssignOnSpawn", true);
    public static final ModConfigSpec.BooleanValue MOB_POWER_HEALTH_BAR_ENABLED = BUILDER
            .comment("When true, the client renders the Soulforge Realms target health and power nameplate.")
            .define("mobPowerHealthBarEnabled", true);
    /**
     * Accepted 1 to 256 blocks, default 128.
     */
    public static final ModConfigSpec.IntValue MOB_POWER_HEALTH_BAR_RENDER_DISTANCE = BUILDER
            .comment("Maximum distance in blocks for rendering the targeted mob health and power nameplate.")
            .defineInRange("mobPowerHealthBarRenderDistance", 128, 1, 256);
    /**
     * A free-form String with no validator. The comment names AUTO, FORCE_ON and OFF. In AUTO
     * mode, the mod id list below decides whether a full bar or only a badge is drawn.
     */
    public static final ModConfigSpec.ConfigValue<String> MOB_POWER_HEALTH_BAR_COMPAT_MODE = BUILDER
            .comment("Target health bar compatibility mode. Supported values: AUTO, FORCE_ON, OFF. AUTO shows only a power badge when a known health bar mod is loaded.")
            .define("mobPowerHealthBarCompatMode", "AUTO");
    /**
     * One String holding a comma-separated list, not a list-typed config value. Readers must split
     * it on commas themselves. Adding an id is a text edit to this single value.
     */
    public static final ModConfigSpec.ConfigValue<String> MOB_POWER_HEALTH_BAR_COMPAT_MOD_IDS = BUILDER
            .comment("Comma-separated mod ids treated as external health bar renderers when compat mode is AUTO.")
            .define("mobPowerHealthBarCompatModIds", "ydms_mobhealthbar,mobhealthbar,health_bars,new_health_bars,neat,healthindicators,torohealth,visualhealth,jade");
    /**
     * Accepted 1 to 512 blocks, default 96. When no valid player is inside this radius,
     * mobPowerFallbackPower below is used instead, per its comment.
     */
    public static final ModConfigSpec.IntValue MOB_POWER_NEAREST_PLAYER_RADIUS = BUILDER
            .comment("Radius in blocks used to find the nearest non-spectator player for eligible mob power assignment.")
            .defineInRange("mobPowerNearestPlayerRadius", 96, 1, 512);
    /**
     * Accepted 1 to 100000, default 40.
     */
    public static final ModConfigSpec.IntValue MOB_POWER_FALLBACK_POWER = BUILDER
            .comment("Fallback player power used for hostile mob assignment when no valid nearby player exists.")
            .defineInRange("mobPowerFallbackPower", 40, 1, 100000);
    /**
     * The minimum and maximum power keys share the range 1 to 100000 and are range-checked
     * independently. The defaults are 1 and 1000.
     */
    public static final ModConfigSpec.IntValue MOB_POWER_MIN_POWER = BUILDER
            .comment("Minimum assigned mob power level.")
            .defineInRange("mobPowerMinPower", 1, 1, 100000);
    public static final ModConfigSpec.IntValue MOB_POWER_MAX_POWER = BUILDER
            .comment("Maximum assigned mob power level.")
            .defineInRange("mobPowerMaxPower", 1000, 1, 100000);
    /**
     * Accepted 0 to 100, default 10. Read as plus or minus that percent, a base power of 100 lands
     * between 90 and 110, and 0 removes the randomness.
     */
    public static final ModConfigSpec.IntValue MOB_POWER_VARIANCE_PERCENT = BUILDER
            .comment("Random +/- percent variance applied to automatic mob power assignment.")
            .defineInRange("mobPowerVariancePercent", 10, 0, 100);
    /**
     * Accepted 0.0 to 100.0, default 1.0, which leaves player power unchanged. A value of 0.5
     * would halve it before variance.
     */
    public static final ModConfigSpec.DoubleValue MOB_POWER_PLAYER_MULTIPLIER = BUILDER
            .comment("Multiplier applied to nearby player power before automatic mob power assignment.")
            .defineInRange("mobPowerPlayerMultiplier", 1.0D, 0.0D, 100.0D);
    /**
     * The health and damage scaling switches are paired with the multiplier caps at
     * mobPowerMaxHealthMultiplier and mobPowerMaxDamageMultiplier. Each switch defaults to true.
     */
    public static final ModConfigSpec.BooleanValue MOB_POWER_HEALTH_SCALING_ENABLED = BUILDER
            .comment("When true, hostile mob max health is scaled from assigned power.")
            .define("mobPowerHealthScalingEnabled", true);
    public static final ModConfigSpec.BooleanValue MOB_POWER_DAMAGE_SCALING_ENABLED = BUILDER
            .comment("When true, hostile mob attack damage is scaled from assigned power when the entity exposes the attack damage attribute.")
            .define("mobPowerDamageScalingEnabled", true);
    /**
     * Accepted 1.0 to 100.0, default 6.0. The floor of 1.0 means the cap cannot be set to shrink
     * health. The damage cap below shares that floor with a default of 3.0.
     */
    public static final ModConfigSpec.DoubleValue MOB_POWER_MAX_HEALTH_MULTIPLIER = BUILDER
            .comment("Maximum hostile mob max-health multiplier from power scaling.")
            .defineInRange("mobPowerMaxHealthMultiplier", 6.0D, 1.0D, 100.0D);
    public static final ModConfigSpec.DoubleValue MOB_POWER_MAX_DAMAGE_MULTIPLIER = BUILDER
            .comment("Maximum hostile mob attack-damage multiplier from power scaling.")
            .defineInRange("mobPowerMaxDamageMultiplier", 3.0D, 1.0D, 100.0D);
    /**
     * Defaults to true. mobPowerDropMaxMultiplier caps the growth and mobPowerDropScalingStrength
     * sets how fast it grows.
     */
    public static final ModConfigSpec.BooleanValue MOB_POWER_DROP_SCALING_ENABLED = BUILDER
            .comment("When true, player-killed hostile mobs with power profiles increase stackable item drops and RPG material rewards from assigned power.")
            .define("mobPowerDropScalingEnabled", true);
    /**
     * Accepted 1.0 to 100.0, default 10.0. It is shared by stackable drops and RPG material
     * rewards.
     */
    public static final ModConfigSpec.DoubleValue MOB_POWER_DROP_MAX_MULTIPLIER = BUILDER
            .comment("Maximum multiplier applied to stackable hostile mob drops and RPG material rewards from mob power.")
            .defineInRange("mobPowerDropMaxMultiplier", 10.0D, 1.0D, 100.0D);
    public static final ModConfigSpec.DoubleValue MOB_POWER_DROP_SCALING_STRENGTH = BUILDER
            .comment("How strongly hostile mob power above normal baseline increases secondary stackable item drops. 0 disables bonus growth; 1.5 makes power 200 worth roughly x7 stackable drops before the cap.")
            .defineInRange("mobPowerDropScalingStrength", 1.5D, 0.0D, 10.0D);
    /**
     * Accepted 1 to 100000, default 80. Below this power, material drops stay chance-based. At or
     * above it, the rolls-per-power and max-rolls keys below apply.
     */
    public static final ModConfigSpec.IntValue MOB_POWER_MATERIAL_GUARANTEED_THRESHOLD = BUILDER
            .comment("Minimum mob power where player-killed powered hostile mobs switch from chance-based RPG material drops to guaranteed material rolls.")
            .defineInRange("mobPowerMaterialGuaranteedThreshold", 80, 1, 100000);
    /**
     * Accepted 1 to 100000, default 25. The floor of 1 keeps this divisor-like value above zero.
     */
    public static final ModConfigSpec.IntValue MOB_POWER_MATERIAL_ROLLS_PER_POWER = BUILDER
            .comment("How much mob power grants one guaranteed RPG material roll once the guaranteed threshold is reached. Lower values mean more rewards.")
            .defineInRange("mobPowerMaterialRollsPerPower", 25, 1, 100000);
    /**
     * Accepted 1 to 256, default 16 rolls per kill.
     */
    public static final ModConfigSpec.IntValue MOB_POWER_MATERIAL_MAX_ROLLS = BUILDER
            .comment("Maximum guaranteed RPG material rolls from one player-killed powered hostile mob.")
            .defineInRange("mobPowerMaterialMaxRolls", 16, 1, 256);
    /**
     * Defaults to true. The two thresholds below use the same 1 to 100000 range. Defaults place
     * Repair Core at 100 and Repair Voucher higher at 180.
     */
    public static final ModConfigSpec.BooleanValue MOB_POWER_REPAIR_SUSTAIN_DROPS_ENABLED = BUILDER
            .comment("When true, stronger powered hostile mobs can drop RPG repair sustain materials in addition to upgrade materials.")
            .define("mobPowerRepairSustainDropsEnabled", true);
    public static final ModConfigSpec.IntValue MOB_POWER_REPAIR_CORE_THRESHOLD = BUILDER
            .comment("Minimum mob power where player-killed powered hostile mobs can drop Repair Core sustain rewards.")
            .defineInRange("mobPowerRepairCoreThreshold", 100, 1, 100000);
    public static final ModConfigSpec.IntValue MOB_POWER_REPAIR_VOUCHER_THRESHOLD = BUILDER
            .comment("Minimum mob power where player-killed powered hostile mobs can rarely drop Repair Voucher sustain rewards.")
            .defineInRange("mobPowerRepairVoucherThreshold", 180, 1, 100000);
    /**
     * Master switch for the structure boss group, which runs through
     * structureBossAntiCheeseCloseRange.
     */
    public static final ModConfigSpec.BooleanValue STRUCTURE_BOSSES_ENABLED = BUILDER
            .comment("When true, eligible vanilla adventure structures can spawn recurring Soulforge Realms structure bosses.")
            .define("structureBossesEnabled", true);
    /**
     * Accepted 1 to 3650 days, default 7. At 24000 game ticks per day, 7 days is 168000 ticks.
     */
    public static final ModConfigSpec.IntValue STRUCTURE_BOSS_RESPAWN_DAYS = BUILDER
            .comment("Minecraft days before a killed structure boss can respawn in the same structure.")
            .defineInRange("structureBossRespawnDays", 7, 1, 3650);
    /**
     * Default 200 ticks, or ten seconds.
     */
    public static final ModConfigSpec.IntValue STRUCTURE_BOSS_SCAN_INTERVAL_TICKS = BUILDER
            .comment("How often players are checked for nearby eligible structure boss spawns.")
            .defineInRange("structureBossScanIntervalTicks", 200, 1, 72000);
    /**
     * Accepted 1 to 64, default 4. It is a server-wide total for each scan, not a limit per
     * player.
     */
    public static final ModConfigSpec.IntValue STRUCTURE_BOSS_MAX_SPAWNS_PER_SCAN = BUILDER
            .comment("Maximum structure bosses spawned across the server during one scan.")
            .defineInRange("structureBossMaxSpawnsPerScan", 4, 1, 64);
    public static final ModConfigSpec.BooleanValue STRUCTURE_BOSS_EXTERIOR_SPAWN_ENABLED = BUILDER
            .comment("When true, structure bosses spawn on a safe exterior perimeter around the owning structure instead of inside it.")
            .define("structureBossExteriorSpawnEnabled", true);
    /**
     * The minimum offset is accepted from 1 to 64 and the maximum offset from 1 to 128, each
     * checked on its own. The defaults of 2 and 6 search a band two to six blocks outside the
     * structure bounds.
     */
    public static final ModConfigSpec.IntValue STRUCTURE_BOSS_EXTERIOR_MIN_OFFSET = BUILDER
            .comment("Minimum horizontal blocks outside the owning structure bounds used for structure boss exterior spawn searches.")
            .defineInRange("structureBossExteriorMinOffset", 2, 1, 64);
    public static final ModConfigSpec.IntValue STRUCTURE_BOSS_EXTERIOR_MAX_OFFSET = BUILDER
            .comment("Maximum horizontal blocks outside the owning structure bounds used for structure boss exterior spawn searches.")
            .defineInRange("structureBossExteriorMaxOffset", 6, 1, 128);
    /**
     * Accepted 0.1 to 10.0, default 1.0, which keeps each definition's own scale.
     */
    public static final ModConfigSpec.DoubleValue STRUCTURE_BOSS_SCALE_MULTIPLIER = BUILDER
            .comment("Multiplier applied to each structure boss definition's visual size scale.")
            .defineInRange("structureBossScaleMultiplier", 1.0D, 0.1D, 10.0D);
    /**
     * Accepted 0.0 to 100.0, default 1.75. A player power of 100 becomes 175. A player power of 40
     * becomes 70, which falls under the 120 minimum in the next key.
     */
    public static final ModConfigSpec.DoubleValue STRUCTURE_BOSS_PLAYER_POWER_MULTIPLIER = BUILDER
            .comment("Multiplier applied to nearby player power when assigning structure boss power.")
            .defineInRange("structureBossPlayerPowerMultiplier", 1.75D, 0.0D, 100.0D);
    /**
     * Accepted 1 to 100000, default 120. It applies before the per-structure floors, so those
     * floors can raise it further.
     */
    public static final ModConfigSpec.IntValue STRUCTURE_BOSS_MIN_POWER = BUILDER
            .comment("Minimum power level assigned to any structure boss before per-structure floors are applied.")
            .defineInRange("structureBossMinPower", 120, 1, 100000);
    public static final ModConfigSpec.BooleanValue STRUCTURE_BOSS_REWARDS_ENABLED = BUILDER
            .comment("When true, player-killed structure bosses can drop bonus RPG equipment materials.")
            .define("structureBossRewardsEnabled", true);
    /**
     * Accepted 0 to 100, default 100, so by default every player kill drops the reward while
     * rewards are enabled.
     */
    public static final ModConfigSpec.IntValue STRUCTURE_BOSS_REWARD_CHANCE_PERCENT = BUILDER
            .comment("Percent chance that a player-killed structure boss drops its bonus RPG material reward.")
            .defineInRange("structureBossRewardChancePercent", 100, 0, 100);
    /**
     * The minimum and maximum reward amounts each accept 0 to 64 and are checked independently.
     * The defaults give a stack of 2 to 4.
     */
    public static final ModConfigSpec.IntValue STRUCTURE_BOSS_REWARD_MIN = BUILDER
            .comment("Minimum bonus RPG material stack amount from a structure boss reward.")
            .defineInRange("structureBossRewardMin", 2, 0, 64);
    public static final ModConfigSpec.IntValue STRUCTURE_BOSS_REWARD_MAX = BUILDER
            .comment("Maximum bonus RPG material stack amount from a structure boss reward.")
            .defineInRange("structureBossRewardMax", 4, 0, 64);
    /**
     * Defaults to true. The five stat keys below are the values it adds.
     */
    public static final ModConfigSpec.BooleanValue STRUCTURE_BOSS_ELITE_STATS_ENABLED = BUILDER
            .comment("When true, structure bosses receive additional defensive and anti-kiting attributes on top of RPG mob power.")
            .define("structureBossEliteStatsEnabled", true);
    /**
     * The armor and toughness bonuses are flat additions, accepted 0.0 to 1000.0, with defaults of
     * 8.0 and 4.0.
     */
    public static final ModConfigSpec.DoubleValue STRUCTURE_BOSS_EXTRA_ARMOR = BUILDER
            .comment("Flat armor added to structure bosses when elite stats are enabled.")
            .defineInRange("structureBossExtraArmor", 8.0D, 0.0D, 1000.0D);
    public static final ModConfigSpec.DoubleValue STRUCTURE_BOSS_EXTRA_ARMOR_TOUGHNESS = BUILDER
            .comment("Flat armor toughness added to structure bosses when elite stats are enabled.")
            .defineInRange("structureBossExtraArmorToughness", 4.0D, 0.0D, 1000.0D);
    /**
     * Accepted 0.0 to 1.0, default 0.65. The range stops at 1.0 because knockback resistance is a
     * fraction.
     */
    public static final ModConfigSpec.DoubleValue STRUCTURE_BOSS_KNOCKBACK_RESISTANCE = BUILDER
            .comment("Flat knockback resistance added to structure bosses when elite stats are enabled.")
            .defineInRange("structureBossKnockbackResistance", 0.65D, 0.0D, 1.0D);
    /**
     * Accepted 0.1 to 10.0, default 1.12, which is 12 percent faster than the base. Unlike the
     * flat bonuses around it, this value is a multiplier.
     */
    public static final ModConfigSpec.DoubleValue STRUCTURE_BOSS_MOVEMENT_SPEED_MULTIPLIER = BUILDER
            .comment("Total movement speed multiplier applied to structure bosses when elite stats are enabled.")
            .defineInRange("structureBossMovementSpeedMultiplier", 1.12D, 0.1D, 10.0D);
    /**
     * Flat bonus, accepted 0.0 to 1024.0, default 16.0 blocks.
     */
    public static final ModConfigSpec.DoubleValue STRUCTURE_BOSS_FOLLOW_RANGE_BONUS = BUILDER
            .comment("Flat follow range bonus added to structure bosses when elite stats are enabled.")
            .defineInRange("structureBossFollowRangeBonus", 16.0D, 0.0D, 1024.0D);
    /**
     * Defaults to true. The glow switch below applies only while visuals are enabled, per its
     * comment.
     */
    public static final ModConfigSpec.BooleanValue STRUCTURE_BOSS_VISUALS_ENABLED = BUILDER
            .comment("When true, structure bosses receive themed equipment loadouts and aura particles where supported.")
            .define("structureBossVisualsEnabled", true);
    public static final ModConfigSpec.BooleanValue STRUCTURE_BOSS_GLOW_ENABLED = BUILDER
            .comment("When true, structure bosses glow while visuals are enabled.")
            .define("structureBossGlowEnabled", true);
    /**
     * Defaults to true. The interval, radius and minion cap below tune each pulse.
     */
    public static final ModConfigSpec.BooleanValue STRUCTURE_BOSS_PRESSURE_ENABLED = BUILDER
            .comment("When true, loaded active structure bosses periodically pulse effects and capped support minions.")
            .define("structureBossPressureEnabled", true);
    /**
     * Accepted 20 to 72000, default 200 ticks, or ten seconds.
     */
    public static final ModConfigSpec.IntValue STRUCTURE_BOSS_PRESSURE_INTERVAL_TICKS = BUILDER
            .comment("Ticks between structure boss pressure pulses.")
            .defineInRange("structureBossPressureIntervalTicks", 200, 20, 72000);
    public static final ModConfigSpec.IntValue STRUCTURE_BOSS_PRESSURE_RADIUS = BUILDER
            .comment("Radius around each active structure boss for pressure effects and support minion management.")
            .defineInRange("structureBossPressureRadius", 14, 1, 128);
    /**
     * Accepted 0 to 32, default 3. At 0, a boss keeps no support minions.
     */
    public static final ModConfigSpec.IntValue STRUCTURE_BOSS_MAX_MINIONS_PER_BOSS = BUILDER
            .comment("Maximum loaded support minions maintained by one structure boss.")
            .defineInRange("structureBossMaxMinionsPerBoss", 3, 0, 32);
    public static final ModConfigSpec.BooleanValue STRUCTURE_BOSS_ANTI_CHEESE_ENABLED = BUILDER
            .comment("When true, structure bosses punish nearby players that block line of sight or stand where the boss cannot path to them.")
            .define("structureBossAntiCheeseEnabled", true);
    /**
     * Accepted 0.0 to 1000.0, default 6.0. In health points that is three hearts.
     */
    public static final ModConfigSpec.DoubleValue STRUCTURE_BOSS_ANTI_CHEESE_DAMAGE = BUILDER
            .comment("Sonic-style damage dealt by one anti-cheese structure boss pulse.")
            .defineInRange("structureBossAntiCheeseDamage", 6.0D, 0.0D, 1000.0D);
    /**
     * Accepted 1.0 to 64.0, default 4.0 blocks. Inside this distance, a visible player is left
     * alone by the anti-cheese pulse.
     */
    public static final ModConfigSpec.DoubleValue STRUCTURE_BOSS_ANTI_CHEESE_CLOSE_RANGE = BUILDER
            .comment("Distance where a visible player is treated as close enough that anti-cheese punishment is not needed.")
            .defineInRange("structureBossAntiCheeseCloseRange", 4.0D, 1.0D, 64.0D);
    /**
     * Master switch for repairs. The armor-only and repair-all switches below add the larger
     * actions, and each defaults to true.
     */
    public static final ModConfigSpec.BooleanValue BLACKSMITH_REPAIR_ENABLED = BUILDER
            .comment("When true, the Blacksmith repairs damaged held items or worn armor. Vanilla gear uses vanilla repair materials; RPG gear uses Repair Core.")
            .define("blacksmithRepairEnabled", true);
    public static final ModConfigSpec.BooleanValue BLACKSMITH_REPAIR_ARMOR_ENABLED = BUILDER
            .comment("When true, the Blacksmith menu can repair all damaged equipped armor using summed repair costs.")
            .define("blacksmithRepairArmorEnabled", true);
    public static final ModConfigSpec.BooleanValue BLACKSMITH_REPAIR_ALL_ENABLED = BUILDER
            .comment("When true, the Blacksmith menu can repair main hand, offhand, and worn armor in one material-costed action.")
            .define("blacksmithRepairAllEnabled", true);
    /**
     * The three emerald-based blacksmith keys from here are kept for compatibility only, per their
     * comments. Changing them does not alter the current repair cost.
     */
    public static final ModConfigSpec.IntValue BLACKSMITH_REPAIR_BASE_COST_EMERALDS = BUILDER
            .comment("Legacy tuning value retained for compatibility. Current Blacksmith repair does not use emeralds.")
            .defineInRange("blacksmithRepairBaseCostEmeralds", 2, 0, 64);
    public static final ModConfigSpec.IntValue BLACKSMITH_REPAIR_DURABILITY_PERCENT_PER_EMERALD = BUILDER
            .comment("Legacy tuning value retained for compatibility. Current Blacksmith repair does not use emeralds.")
            .defineInRange("blacksmithRepairDurabilityPercentPerEmerald", 15, 1, 100);
    public static final ModConfigSpec.IntValue BLACKSMITH_REPAIR_MAX_COST_EMERALDS = BUILDER
            .comment("Legacy tuning value retained for compatibility. Current Blacksmith repair does not use emeralds.")
            .defineInRange("blacksmithRepairMaxCostEmeralds", 24, 1, 64);
    /**
     * Default 300 ticks, or 15 seconds.
     */
    public static final ModConfigSpec.IntValue BLACKSMITH_COOLDOWN_TICKS = BUILDER
            .comment("Global per-player cooldown for the Blacksmith repair service.")
            .defineInRange("blacksmithCooldownTicks", 300, 0, 72000);
    public static final ModConfigSpec.BooleanValue EQUIPMENT_PROGRESSION_ENABLED = BUILDER
            .comment("When true, supported weapons, armor, and tools can store RPG upgrade metadata and use Blacksmith progression services.")
            .define("equipmentProgressionEnabled", true);
    /**
     * Master switch for the combat layer, whose keys run through combatPvpTargetCap.
     */
    public static final ModConfigSpec.BooleanValue COMBAT_REWORK_ENABLED = BUILDER
            .comment("When true, eligible RPG melee weapons use the ARPG combat layer instead of vanilla melee hit handling.")
            .define("combatReworkEnabled", true);
    public static final ModConfigSpec.BooleanValue COMBAT_PVP_ENABLED = BUILDER
            .comment("When true, ARPG combat actions can target other valid survival/adventure players outside protected hubs.")
            .define("combatPvpEnabled", true);
    /**
     * Defaults to false, so by default combat actions are blocked inside registered protected
     * hubs.
     */
    public static final ModConfigSpec.BooleanValue COMBAT_ACTIONS_IN_HUBS_ENABLED = BUILDER
            .comment("When false, ARPG combat actions cannot damage targets or dash inside registered protected hubs.")
            .define("combatActionsInHubsEnabled", false);
    /**
     * At 3 percent per point with an 18 percent cap, the cap is reached at 6 points of Attack
     * Speed. At the cap, a 120-tick cooldown shortens to about 98 ticks.
     */
    public static final ModConfigSpec.BooleanValue COMBAT_ATTACK_SPEED_SCALING_ENABLED = BUILDER
            .comment("When true, the RPG Attack Speed attribute reduces ARPG action lockouts and cooldowns by 3 percent per point, capped at 18 percent.")
            .define("combatAttackSpeedScalingEnabled", true);
    /**
     * Accepted 1.0 to 16.0 blocks, default 4.0. The cone below is accepted 1.0 to 180.0 degrees
     * with a default of 48.0.
     */
    public static final ModConfigSpec.DoubleValue COMBAT_BASIC_RANGE = BUILDER
            .comment("Soft-target range in blocks for ARPG basic combo attacks.")
            .defineInRange("combatBasicRange", 4.0D, 1.0D, 16.0D);
    public static final ModConfigSpec.DoubleValue COMBAT_BASIC_CONE_DEGREES = BUILDER
            .comment("Soft-target cone angle in degrees for ARPG basic combo attacks.")
            .defineInRange("combatBasicConeDegrees", 48.0D, 1.0D, 180.0D);
    /**
     * Accepted 1 to 200, default 20 ticks, or one second without a basic attack before the combo
     * returns to step one.
     */
    public static final ModConfigSpec.IntValue COMBAT_COMBO_RESET_TICKS = BUILDER
            .comment("Ticks after the last basic attack before the ARPG combo resets to step one.")
            .defineInRange("combatComboResetTicks", 20, 1, 200);
    /**
     * Accepted 0 to 80, default 7 ticks. With the finisher bonus below, step three locks out for 7
     * + 3 = 10 ticks at the defaults.
     */
    public static final ModConfigSpec.IntValue COMBAT_BASIC_LOCKOUT_TICKS = BUILDER
            .comment("Base action lockout after an ARPG basic combo hit.")
            .defineInRange("combatBasicLockoutTicks", 7, 0, 80);
    /**
     * Accepted 0 to 72000, default 120 ticks, or six seconds. At 0 there is no window, so dash
     * needs a current soft target.
     */
    public static final ModConfigSpec.IntValue COMBAT_DASH_COMBAT_WINDOW_TICKS = BUILDER
            .comment("Ticks after valid combat contact where ARPG dash remains available without a current soft target.")
            .defineInRange("combatDashCombatWindowTicks", 120, 0, 72000);
    /**
     * Accepted 0 to 40, default 4. With a 7-tick lockout, input starts queuing 4 ticks before the
     * lockout ends, from its third tick on.
     */
    public static final ModConfigSpec.IntValue COMBAT_COMBO_INPUT_BUFFER_TICKS = BUILDER
            .comment("Ticks before basic combo lockout ends where another basic attack input can be queued.")
            .defineInRange("combatComboInputBufferTicks", 4, 0, 40);
    public static final ModConfigSpec.IntValue COMBAT_COMBO_FINISHER_LOCKOUT_BONUS_TICKS = BUILDER
            .comment("Extra lockout ticks added to ARPG basic combo step three.")
            .defineInRange("combatComboFinisherLockoutBonusTicks", 3, 0, 80);
    /**
     * The three step multipliers each accept 0.0 to 10.0 and apply before the RPG equipment damage
     * hooks. The defaults of 1.0, 1.1 and 1.3 turn a 10-damage hit into 10, 11 and 13 across one
     * combo.
     */
    public static final ModConfigSpec.DoubleValue COMBAT_COMBO_STEP_ONE_MULTIPLIER = BUILDER
            .comment("Damage multiplier for ARPG basic combo step one before RPG equipment damage hooks.")
            .defineInRange("combatComboStepOneMultiplier", 1.0D, 0.0D, 10.0D);
    public static final ModConfigSpec.DoubleValue COMBAT_COMBO_STEP_TWO_MULTIPLIER = BUILDER
            .comment("Damage multiplier for ARPG basic combo step two before RPG equipment damage hooks.")
            .defineInRange("combatComboStepTwoMultiplier", 1.1D, 0.0D, 10.0D);
    public static final ModConfigSpec.DoubleValue COMBAT_COMBO_STEP_THREE_MULTIPLIER = BUILDER
            .comment("Damage multiplier for ARPG basic combo step three before RPG equipment damage hooks.")
            .defineInRange("combatComboStepThreeMultiplier", 1.3D, 0.0D, 10.0D);
    /**
     * Accepted 0.0 to 12.0, default 3.0. It is a maximum that the server checks, so 0 allows no
     * movement.
     */
    public static final ModConfigSpec.DoubleValue COMBAT_DASH_DISTANCE_BLOCKS = BUILDER
            .comment("Maximum server-validated ARPG dash distance in blocks.")
            .defineInRange("combatDashDistanceBlocks", 3.0D, 0.0D, 12.0D);
    /**
     * Default 24 ticks, or 1.2 seconds, before any Attack Speed reduction.
     */
    public static final ModConfigSpec.IntValue COMBAT_DASH_COOLDOWN_TICKS = BUILDER
            .comment("Base cooldown in ticks for ARPG dash.")
            .defineInRange("combatDashCooldownTicks", 24, 0, 72000);
    /**
     * Accepted 0 to 200, default 4 ticks. At 0 the reduction window is empty.
     */
    public static final ModConfigSpec.IntValue COMBAT_DASH_DAMAGE_REDUCTION_TICKS = BUILDER
            .comment("Ticks after a successful dash where incoming damage is reduced, not negated.")
            .defineInRange("combatDashDamageReductionTicks", 4, 0, 200);
    /**
     * Accepted 0.0 to 1.0, default 0.65. A 10-damage hit taken inside the window becomes 6.5. The
     * ceiling of 1.0 keeps the window from raising damage.
     */
    public static final ModConfigSpec.DoubleValue COMBAT_DASH_DAMAGE_TAKEN_MULTIPLIER = BUILDER
            .comment("Incoming damage multiplier during the brief ARPG dash reduction window.")
            .defineInRange("combatDashDamageTakenMultiplier", 0.65D, 0.0D, 1.0D);
    /**
     * The Rush Strike keys reach farther than the basic attack, at 7.0 versus 4.0 blocks, and use
     * a narrower 40-degree cone.
     */
    public static final ModConfigSpec.DoubleValue COMBAT_RUSH_STRIKE_RANGE = BUILDER
            .comment("Soft-target range in blocks for Rush Strike.")
            .defineInRange("combatRushStrikeRange", 7.0D, 1.0D, 24.0D);
    public static final ModConfigSpec.DoubleValue COMBAT_RUSH_STRIKE_CONE_DEGREES = BUILDER
            .comment("Soft-target cone angle in degrees for Rush Strike.")
            .defineInRange("combatRushStrikeConeDegrees", 40.0D, 1.0D, 180.0D);
    /**
     * Accepted 0.0 to 10.0, default 1.55, so a 10-damage base becomes 15.5 before the equipment
     * hooks.
     */
    public static final ModConfigSpec.DoubleValue COMBAT_RUSH_STRIKE_MULTIPLIER = BUILDER
            .comment("Damage multiplier for Rush Strike before RPG equipment damage hooks.")
            .defineInRange("combatRushStrikeMultiplier", 1.55D, 0.0D, 10.0D);
    /**
     * Default 120 ticks, or six seconds, with a separate 14-tick action lockout in the next key.
     */
    public static final ModConfigSpec.IntValue COMBAT_RUSH_STRIKE_COOLDOWN_TICKS = BUILDER
            .comment("Base cooldown in ticks for Rush Strike.")
            .defineInRange("combatRushStrikeCooldownTicks", 120, 0, 72000);
    public static final ModConfigSpec.IntValue COMBAT_RUSH_STRIKE_LOCKOUT_TICKS = BUILDER
            .comment("Base action lockout after Rush Strike.")
            .defineInRange("combatRushStrikeLockoutTicks", 14, 0, 200);
    /**
     * The Crescent Cleave range is accepted 1.0 to 16.0 with a default of 4.5. Its cone defaults
     * to 105 degrees, the widest of the combat cones.
     */
    public static final ModConfigSpec.DoubleValue COMBAT_CRESCENT_CLEAVE_RANGE = BUILDER
            .comment("Frontal range in blocks for Crescent Cleave.")
            .defineInRange("combatCrescentCleaveRange", 4.5D, 1.0D, 16.0D);
    public static final ModConfigSpec.DoubleValue COMBAT_CRESCENT_CLEAVE_CONE_DEGREES = BUILDER
            .comment("Frontal cone angle in degrees for Crescent Cleave.")
            .defineInRange("combatCrescentCleaveConeDegrees", 105.0D, 1.0D, 180.0D);
    /**
     * Primary 1.15 and extra targets 0.75. A 10-damage base deals 11.5 to the primary target and
     * 7.5 to each extra target.
     */
    public static final ModConfigSpec.DoubleValue COMBAT_CRESCENT_CLEAVE_PRIMARY_MULTIPLIER = BUILDER
            .comment("Damage multiplier for Crescent Cleave's primary target before RPG equipment damage hooks.")
            .defineInRange("combatCrescentCleavePrimaryMultiplier", 1.15D, 0.0D, 10.0D);
    public static final ModConfigSpec.DoubleValue COMBAT_CRESCENT_CLEAVE_EXTRA_TARGET_MULTIPLIER = BUILDER
            .comment("Damage multiplier for Crescent Cleave's extra targets before RPG equipment damage hooks.")
            .defineInRange("combatCrescentCleaveExtraTargetMultiplier", 0.75D, 0.0D, 10.0D);
    /**
     * Default 160 ticks, or eight seconds, the longest of the three ability cooldown defaults.
     */
    public static final ModConfigSpec.IntValue COMBAT_CRESCENT_CLEAVE_COOLDOWN_TICKS = BUILDER
            .comment("Base cooldown in ticks for Crescent Cleave.")
            .defineInRange("combatCrescentCleaveCooldownTicks", 160, 0, 72000);
    public static final ModConfigSpec.IntValue COMBAT_CRESCENT_CLEAVE_LOCKOUT_TICKS = BUILDER
            .comment("Base action lockout after Crescent Cleave.")
            .defineInRange("combatCrescentCleaveLockoutTicks", 16, 0, 200);
    /**
     * Accepted 1 to 32, default 5. This total includes the primary target, so up to four extra
     * targets can be hit.
     */
    public static final ModConfigSpec.IntValue COMBAT_CRESCENT_CLEAVE_MAX_TARGETS = BUILDER
            .comment("Maximum total targets hit by one Crescent Cleave.")
            .defineInRange("combatCrescentCleaveMaxTargets", 5, 1, 32);
    /**
     * Accepted 0 to 16, default 3. It limits player targets within a multi-target action,
     * separately from the overall target count above. At 0, no players are hit by those actions.
     */
    public static final ModConfigSpec.IntValue COMBAT_PVP_TARGET_CAP = BUILDER
            .comment("Maximum player targets hit by one multi-target ARPG action.")
            .defineInRange("combatPvpTargetCap", 3, 0, 16);
    /**
     * Defaults to false, so by default supported RPG equipment is kept free of vanilla
     * enchantments.
     */
    public static final ModConfigSpec.BooleanValue EQUIPMENT_ALLOW_VANILLA_ENCHANTMENTS = BUILDER
            .comment("When false, supported RPG equipment cannot keep or use vanilla enchantments. This prevents stacking enchantments, RPG attributes, and upgrades.")
            .define("equipmentAllowVanillaEnchantments", false);
    public static final ModConfigSpec.BooleanValue EQUIPMENT_VISUAL_RARITY_ENABLED = BUILDER
            .comment("When true, RPG equipment uses upgrade-derived visual rarity: badge names, tooltip tier, styled lore, inventory aura/frame, high-tier glint, Gear Forge accents, and Prestige presentation.")
            .define("equipmentVisualRarityEnabled", true);
    /**
     * Defaults to true. Per its comment, the counters are aggregate only.
     */
    public static final ModConfigSpec.BooleanValue EQUIPMENT_TELEMETRY_ENABLED = BUILDER
            .comment("When true, records aggregate server-side RPG equipment balance counters. No player names, item history, or personal progression are stored.")
            .define("equipmentTelemetryEnabled", true);
    /**
     * Defaults to true. The dungeon chance and the shared min and max amounts below tune these
     * bonuses.
     */
    public static final ModConfigSpec.BooleanValue EQUIPMENT_ADVENTURE_MATERIAL_LOOT_ENABLED = BUILDER
            .comment("When true, eligible dungeon, structure, and exploration loot tables can roll small RPG equipment material bonuses.")
            .define("equipmentAdventureMaterialLootEnabled", true);
    /**
     * Accepted 0 to 100, default 25.
     */
    public static final ModConfigSpec.IntValue EQUIPMENT_DUNGEON_MATERIAL_LOOT_CHANCE_PERCENT = BUILDER
            .comment("Percent chance that an eligible dungeon or structure loot chest receives an RPG equipment material bonus.")
            .defineInRange("equipmentDungeonMaterialLootChancePercent", 25, 0, 100);
    /**
     * Defaults to true. The two chance keys below split enemies into ordinary and event-style
     * enemies, with defaults of 18 and 12 percent.
     */
    public static final ModConfigSpec.BooleanValue EQUIPMENT_RARE_ENEMY_MATERIAL_DROPS_ENABLED = BUILDER
            .comment("When true, player-killed hostile mobs can drop RPG equipment materials. Dangerous and event enemies still use their themed reward pools.")
            .define("equipmentRareEnemyMaterialDropsEnabled", true);
    public static final ModConfigSpec.IntValue EQUIPMENT_RARE_ENEMY_MATERIAL_DROP_CHANCE_PERCENT = BUILDER
            .comment("Base percent chance that a non-event hostile enemy drops an RPG equipment material when killed by a player.")
            .defineInRange("equipmentRareEnemyMaterialDropChancePercent", 18, 0, 100);
    public static final ModConfigSpec.IntValue EQUIPMENT_EVENT_ENEMY_MATERIAL_DROP_CHANCE_PERCENT = BUILDER
            .comment("Percent chance that raid, patrol, or event-style enemies drop an RPG equipment material when killed by a player.")
            .defineInRange("equipmentEventEnemyMaterialDropChancePercent", 12, 0, 100);
    /**
     * The minimum and maximum amounts each accept 0 to 64 and are checked independently. The
     * defaults give 1 to 2 items. Both adventure loot and enemy drops use them.
     */
    public static final ModConfigSpec.IntValue EQUIPMENT_ADVENTURE_MATERIAL_DROP_MIN = BUILDER
            .comment("Minimum material stack amount for adventure loot and rare-enemy RPG material drops.")
            .defineInRange("equipmentAdventureMaterialDropMin", 1, 0, 64);
    public static final ModConfigSpec.IntValue EQUIPMENT_ADVENTURE_MATERIAL_DROP_MAX = BUILDER
            .comment("Maximum material stack amount for adventure loot and rare-enemy RPG material drops.")
            .defineInRange("equipmentAdventureMaterialDropMax", 2, 0, 64);
    /**
     * Accepted 1 to 24, default 24. Every tier cap below also stops at 24. The success chance
     * bands from +0 to +24 cover exactly these levels.
     */
    public static final ModConfigSpec.IntValue EQUIPMENT_GLOBAL_MAX_UPGRADE_CAP = BUILDER
            .comment("Global maximum RPG equipment upgrade cap. Keep at 24 unless intentionally rebalancing the whole progression curve.")
            .defineInRange("equipmentGlobalMaxUpgradeCap", 24, 1, 24);
    /**
     * The tier caps step up from 6 for low tier to 8, 12, 20 and 24 for netherite. Each is
     * accepted from 1 to 24, before the random variance below.
     */
    public static final ModConfigSpec.IntValue EQUIPMENT_CAP_LOW_TIER = BUILDER
            .comment("Default RPG upgrade cap for wooden, golden, leather, and simple equipment before variance.")
            .defineInRange("equipmentCapLowTier", 6, 1, 24);
    public static final ModConfigSpec.IntValue EQUIPMENT_CAP_STONE_CHAIN = BUILDER
            .comment("Default RPG upgrade cap for stone tools/weapons and chainmail armor before variance.")
            .defineInRange("equipmentCapStoneChain", 8, 1, 24);
    public static final ModConfigSpec.IntValue EQUIPMENT_CAP_IRON = BUILDER
            .comment("Default RPG upgrade cap for iron equipment before variance.")
            .defineInRange("equipmentCapIron", 12, 1, 24);
    public static final ModConfigSpec.IntValue EQUIPMENT_CAP_DIAMOND = BUILDER
            .comment("Default RPG upgrade cap for diamond equipment before variance.")
            .defineInRange("equipmentCapDiamond", 20, 1, 24);
    public static final ModConfigSpec.IntValue EQUIPMENT_CAP_NETHERITE = BUILDER
            .comment("Default RPG upgrade cap for netherite equipment before variance.")
            .defineInRange("equipmentCapNetherite", 24, 1, 24);
    /**
     * Accepted 0 to 4, default 2. It is added only when equipment is first initialized, per its
     * comment, so later edits do not change items that already exist.
     */
    public static final ModConfigSpec.IntValue EQUIPMENT_CAP_RANDOM_VARIANCE = BUILDER
            .comment("Small random extra upgrade-cap variance applied when first initializing supported equipment.")
            .defineInRange("equipmentCapRandomVariance", 2, 0, 4);
    /**
     * Accepted 0.1 to 10.0, default 1.0, which keeps vanilla maximum durability. The floor of 0.1
     * keeps the result above zero.
     */
    public static final ModConfigSpec.DoubleValue EQUIPMENT_DURABILITY_MULTIPLIER = BUILDER
            .comment("Multiplier applied to vanilla max durability when initializing the non-breaking equipment durability.")
            .defineInRange("equipmentDurabilityMultiplier", 1.0D, 0.1D, 10.0D);
    /**
     * Accepted 0.0 to 100.0, default 5.0 per level. Ten successful levels add 10 × 5 = 50 percent.
     */
    public static final ModConfigSpec.DoubleValue EQUIPMENT_DURABILITY_PER_UPGRADE_PERCENT = BUILDER
            .comment("Max durability percent added for each successful RPG equipment upgrade level.")
            .defineInRange("equipmentDurabilityPerUpgradePercent", 5.0D, 0.0D, 100.0D);
    /**
     * This key and the next are kept for compatibility only, per their comments. Repair cost comes
     * from equipmentRepairMaterialsPerFullDurability.
     */
    public static final ModConfigSpec.IntValue EQUIPMENT_REPAIR_BASE_EMERALDS = BUILDER
            .comment("Legacy tuning value retained for compatibility. RPG durability repair now uses Repair Core instead of emeralds.")
            .defineInRange("equipmentRepairBaseEmeralds", 1, 0, 256);
    public static final ModConfigSpec.IntValue EQUIPMENT_REPAIR_EMERALDS_PER_FULL_DURABILITY = BUILDER
            .comment("Legacy tuning value retained for compatibility. RPG durability repair now uses Repair Core instead of emeralds.")
            .defineInRange("equipmentRepairEmeraldsPerFullDurability", 4, 0, 256);
    /**
     * Accepted 0 to 256, default 2 Repair Cores for a fully depleted item, before the
     * upgrade-level surcharge.
     */
    public static final ModConfigSpec.IntValue EQUIPMENT_REPAIR_MATERIALS_PER_FULL_DURABILITY = BUILDER
            .comment("Repair Core cost for RPG gear when durability is fully depleted, before upgrade-level surcharge.")
            .defineInRange("equipmentRepairMaterialsPerFullDurability", 2, 0, 256);
    /**
     * With the risky multiplier at 1.0 and the protected multiplier at 2.0, a protected upgrade
     * costs twice the material of a risky one at defaults. Both are accepted 0.1 to 20.0.
     */
    public static final ModConfigSpec.DoubleValue EQUIPMENT_RISKY_COST_MULTIPLIER = BUILDER
            .comment("Material cost multiplier for risky RPG upgrades.")
            .defineInRange("equipmentRiskyCostMultiplier", 1.0D, 0.1D, 20.0D);
    public static final ModConfigSpec.DoubleValue EQUIPMENT_PROTECTED_COST_MULTIPLIER = BUILDER
            .comment("Material cost multiplier for protected RPG upgrades.")
            .defineInRange("equipmentProtectedCostMultiplier", 2.0D, 0.1D, 20.0D);
    /**
     * Five bands follow, each with a starting chance and a decay per level. The bands are +0 to
     * +5, +6 to +10, +11 to +15, +16 to +20 and +21 to +24. The starting defaults fall from 95 to
     * 75, 55, 38 and 15, with a floor of 1.
     */
    public static final ModConfigSpec.DoubleValue EQUIPMENT_UPGRADE_EARLY_SUCCESS_PERCENT = BUILDER
            .comment("Starting success chance for +0 through +5 upgrades.")
            .defineInRange("equipmentUpgradeEarlySuccessPercent", 95.0D, 1.0D, 100.0D);
    public static final ModConfigSpec.DoubleValue EQUIPMENT_UPGRADE_EARLY_DECAY_PERCENT = BUILDER
            .comment("Success chance lost per upgrade level in the +0 through +5 band.")
            .defineInRange("equipmentUpgradeEarlyDecayPercent", 5.0D, 0.0D, 100.0D);
    public static final ModConfigSpec.DoubleValue EQUIPMENT_UPGRADE_NORMAL_SUCCESS_PERCENT = BUILDER
            .comment("Starting success chance for +6 through +10 upgrades.")
            .defineInRange("equipmentUpgradeNormalSuccessPercent", 75.0D, 1.0D, 100.0D);
    public static final ModConfigSpec.DoubleValue EQUIPMENT_UPGRADE_NORMAL_DECAY_PERCENT = BUILDER
            .comment("Success chance lost per upgrade level in the +6 through +10 band.")
            .defineInRange("equipmentUpgradeNormalDecayPercent", 5.0D, 0.0D, 100.0D);
    public static final ModConfigSpec.DoubleValue EQUIPMENT_UPGRADE_SERIOUS_SUCCESS_PERCENT = BUILDER
            .comment("Starting success chance for +11 through +15 upgrades.")
            .defineInRange("equipmentUpgradeSeriousSuccessPercent", 55.0D, 1.0D, 100.0D);
    /**
     * The decays are 5, 5, 4, 2.5 and 1.5 per level, each accepted 0.0 to 100.0. Later bands start
     * lower but lose chance more slowly.
     */
    public static final ModConfigSpec.DoubleValue EQUIPMENT_UPGRADE_SERIOUS_DECAY_PERCENT = BUILDER
            .comment("Success chance lost per upgrade level in the +11 through +15 band.")
            .defineInRange("equipmentUpgradeSeriousDecayPercent", 4.0D, 0.0D, 100.0D);
    public static final ModConfigSpec.DoubleValue EQUIPMENT_UPGRADE_HIGH_SUCCESS_PERCENT = BUILDER
            .comment("Starting success chance for +16 through +20 upgrades.")
            .defineInRange("equipmentUpgradeHighSuccessPercent", 38.0D, 1.0D, 100.0D);
    public static final ModConfigSpec.DoubleValue EQUIPMENT_UPGRADE_HIGH_DECAY_PERCENT = BUILDER
            .comment("Success chance lost per upgrade level in the +16 through +20 band.")
            .defineInRange("equipmentUpgradeHighDecayPercent", 2.5D, 0.0D, 100.0D);
    public static final ModConfigSpec.DoubleValue EQUIPMENT_UPGRADE_PRESTIGE_SUCCESS_PERCENT = BUILDER
            .comment("Starting success chance for +21 through +24 upgrades.")
            .defineInRange("equipmentUpgradePrestigeSuccessPercent", 15.0D, 1.0D, 100.0D);
    public static final ModConfigSpec.DoubleValue EQUIPMENT_UPGRADE_PRESTIGE_DECAY_PERCENT = BUILDER
            .comment("Success chance lost per upgrade level in the +21 through +24 band.")
            .defineInRange("equipmentUpgradePrestigeDecayPercent", 1.5D, 0.0D, 100.0D);
    /**
     * Accepted 0.0 to 100.0, default 6.0. The +3 roll below is made first at a default of 1.5.
     * Neither may carry an item past its cap.
     */
    public static final ModConfigSpec.DoubleValue EQUIPMENT_UPGRADE_SUPER_SUCCESS_PLUS_TWO_PERCENT = BUILDER
            .comment("Conditional chance that a successful RPG upgrade gains +2 levels instead of +1. This chance is tier-scaled downward at higher upgrade levels and never bypasses the item cap.")
            .defineInRange("equipmentUpgradeSuperSuccessPlusTwoPercent", 6.0D, 0.0D, 100.0D);
    public static final ModConfigSpec.DoubleValue EQUIPMENT_UPGRADE_SUPER_SUCCESS_PLUS_THREE_PERCENT = BUILDER
            .comment("Conditional chance that a successful RPG upgrade gains +3 levels instead of +1. Rolled before +2, tier-scaled downward at higher upgrade levels, and never bypasses the item cap.")
            .defineInRange("equipmentUpgradeSuperSuccessPlusThreePercent", 1.5D, 0.0D, 100.0D);
    /**
     * Accepted 1 to 24, default 11, the first level of the +11 to +15 band.
     */
    public static final ModConfigSpec.IntValue EQUIPMENT_UPGRADE_DOWNGRADE_START_LEVEL = BUILDER
            .comment("Upgrade level at which failed upgrades may downgrade the item.")
            .defineInRange("equipmentUpgradeDowngradeStartLevel", 11, 1, 24);
    /**
     * Accepted 0.0 to 100.0, default 25. It applies to failed upgrades from the downgrade start
     * level up.
     */
    public static final ModConfigSpec.DoubleValue EQUIPMENT_UPGRADE_DOWNGRADE_CHANCE_PERCENT = BUILDER
            .comment("Chance that a failed high-level upgrade downgrades the item by one level.")
            .defineInRange("equipmentUpgradeDowngradeChancePercent", 25.0D, 0.0D, 100.0D);
    /**
     * Accepted 1 to 24, default 16, the first level of the +16 to +20 band. Only risky upgrades
     * are exposed to destruction, per its comment.
     */
    public static final ModConfigSpec.IntValue EQUIPMENT_UPGRADE_DESTRUCTION_START_LEVEL = BUILDER
            .comment("Upgrade level at which risky failed upgrades may permanently destroy the item.")
            .defineInRange("equipmentUpgradeDestructionStartLevel", 16, 1, 24);
    /**
     * Accepted 0.0 to 100.0, default 4.
     */
    public static final ModConfigSpec.DoubleValue EQUIPMENT_UPGRADE_DESTRUCTION_CHANCE_PERCENT = BUILDER
            .comment("Chance that a risky high-level failed upgrade permanently destroys the item.")
            .defineInRange("equipmentUpgradeDestructionChancePercent", 4.0D, 0.0D, 100.0D);
    /**
     * Accepted 0.0 to 25.0, default 3.0 per level. At +24 that is 72 percent.
     */
    public static final ModConfigSpec.DoubleValue EQUIPMENT_DAMAGE_PER_UPGRADE_PERCENT = BUILDER
            .comment("Damage percent added per weapon upgrade level by the RPG stat hook.")
            .defineInRange("equipmentDamagePerUpgradePercent", 3.0D, 0.0D, 25.0D);
    /**
     * Accepted 0.0 to 10.0, default 0.5 per level, which comes to 12 percent at +24.
     */
    public static final ModConfigSpec.DoubleValue EQUIPMENT_DEFENSE_PER_UPGRADE_PERCENT = BUILDER
            .comment("Incoming damage reduction percent added per armor upgrade level by the RPG stat hook.")
            .defineInRange("equipmentDefensePerUpgradePercent", 0.5D, 0.0D, 10.0D);
    /**
     * Accepted 1.0 to 5.0, default 1.5, so a 10-damage critical hit deals 15. The floor of 1.0
     * keeps a critical hit from lowering damage.
     */
    public static final ModConfigSpec.DoubleValue EQUIPMENT_CRITICAL_DAMAGE_MULTIPLIER = BUILDER
            .comment("Damage multiplier applied when an RPG critical chance roll succeeds.")
            .defineInRange("equipmentCriticalDamageMultiplier", 1.5D, 1.0D, 5.0D);
    /**
     * The emerald and lapis reroll costs each accept 0 to 256. The defaults are 12 and 16.
     */
    public static final ModConfigSpec.IntValue EQUIPMENT_ATTRIBUTE_REROLL_COST_EMERALDS = BUILDER
            .comment("Emerald cost to reroll held equipment attributes through the Scholar/Blacksmith menu path.")
            .defineInRange("equipmentAttributeRerollCostEmeralds", 12, 0, 256);
    public static final ModConfigSpec.IntValue EQUIPMENT_ATTRIBUTE_REROLL_COST_LAPIS = BUILDER
            .comment("Lapis cost to reroll held equipment attributes through the Scholar/Blacksmith menu path.")
            .defineInRange("equipmentAttributeRerollCostLapis", 16, 0, 256);
    /**
     * Accepted 1 to 16, default 1. It is charged for each locked attribute, so more locks cost
     * more.
     */
    public static final ModConfigSpec.IntValue EQUIPMENT_ATTRIBUTE_LOCK_COST_MULTIPLIER = BUILDER
            .comment("Extra base reroll-cost multiplier added for each locked RPG attribute.")
            .defineInRange("equipmentAttributeLockCostMultiplier", 1, 1, 16);
    /**
     * The two transfer bounds each accept 0 to 100 and are checked independently. The defaults of
     * 20 and 80 frame how much of the old upgrade value can carry over.
     */
    public static final ModConfigSpec.IntValue EQUIPMENT_TRANSFER_MIN_PERCENT = BUILDER
            .comment("Minimum old upgrade value percentage transferred to a same-type new item.")
            .defineInRange("equipmentTransferMinPercent", 20, 0, 100);
    public static final ModConfigSpec.IntValue EQUIPMENT_TRANSFER_MAX_PERCENT = BUILDER
            .comment("Maximum old upgrade value percentage transferred to a same-type new item.")
            .defineInRange("equipmentTransferMaxPercent", 80, 0, 100);
    /**
     * Both announcement thresholds accept 1 to 24 and default to 15, one for successful upgrades
     * and one for destroyed items.
     */
    public static final ModConfigSpec.IntValue EQUIPMENT_ANNOUNCE_UPGRADE_LEVEL = BUILDER
            .comment("Minimum successful upgrade level announced globally.")
            .defineInRange("equipmentAnnounceUpgradeLevel", 15, 1, 24);
    public static final ModConfigSpec.IntValue EQUIPMENT_ANNOUNCE_DESTRUCTION_LEVEL = BUILDER
            .comment("Minimum destroyed item level announced globally after risky upgrade failure.")
            .defineInRange("equipmentAnnounceDestructionLevel", 15, 1, 24);
    /**
     * Defaults to true. Of the scholar keys below, only the emerald cost, the lapis requirement
     * and the lapis cost are active. The rest are marked compatibility-only in their own comments.
     */
    public static final ModConfigSpec.BooleanValue SCHOLAR_SERVICE_ENABLED = BUILDER
            .comment("When true, the Scholar provides controlled RPG equipment attribute research.")
            .define("scholarServiceEnabled", true);
    public static final ModConfigSpec.BooleanValue SCHOLAR_USE_ENCHANTED_BOOKS = BUILDER
            .comment("Compatibility-only. Scholar research no longer produces enchanted books.")
            .define("scholarUseEnchantedBooks", false);
    /**
     * Accepted 0 to 64, default 8 emeralds.
     */
    public static final ModConfigSpec.IntValue SCHOLAR_RESEARCH_COST_EMERALDS = BUILDER
            .comment("Emerald cost for Scholar attribute research on the held RPG equipment item.")
            .defineInRange("scholarResearchCostEmeralds", 8, 0, 64);
    public static final ModConfigSpec.BooleanValue SCHOLAR_REQUIRES_BOOK = BUILDER
            .comment("Compatibility-only. Scholar research no longer consumes books.")
            .define("scholarRequiresBook", false);
    public static final ModConfigSpec.BooleanValue SCHOLAR_REQUIRES_LAPIS = BUILDER
            .comment("When true, Scholar research consumes lapis lazuli.")
            .define("scholarRequiresLapis", true);
    /**
     * Accepted 0 to 64, default 12. It is charged only while scholarRequiresLapis is true.
     */
    public static final ModConfigSpec.IntValue SCHOLAR_LAPIS_COST = BUILDER
            .comment("Lapis lazuli cost for Scholar research when lapis is required.")
            .defineInRange("scholarLapisCost", 12, 0, 64);
    public static final ModConfigSpec.BooleanValue SCHOLAR_ALLOW_ADVANCED_ENCHANTMENTS = BUILDER
            .comment("Compatibility-only. Scholar research no longer uses enchanted-book pools.")
            .define("scholarAllowAdvancedEnchantments", false);
    public static final ModConfigSpec.BooleanValue SCHOLAR_ALLOW_TREASURE_ENCHANTMENTS = BUILDER
            .comment("Compatibility-only. Scholar research no longer uses treasure enchantments.")
            .define("scholarAllowTreasureEnchantments", false);
    public static final ModConfigSpec.IntValue SCHOLAR_MAX_DEFAULT_ENCHANT_LEVEL = BUILDER
            .comment("Compatibility-only. Scholar research no longer generates enchantments.")
            .defineInRange("scholarMaxDefaultEnchantLevel", 2, 1, 5);
    public static final ModConfigSpec.BooleanValue SCHOLAR_FALLBACK_TO_RESEARCH_SUPPLIES = BUILDER
            .comment("Compatibility-only. Scholar research now modifies held RPG equipment directly.")
            .define("scholarFallbackToResearchSupplies", true);
    public static final ModConfigSpec.IntValue SCHOLAR_COOLDOWN_TICKS = BUILDER
            .comment("Compatibility-only. Scholar research no longer uses a cooldown.")
            .defineInRange("scholarCooldownTicks", 0, 0, 72000);
    /**
     * Master switch for the cartographer group, which runs through
     * cartographerFallbackDirectionMaxDistance.
     */
    public static final ModConfigSpec.BooleanValue CARTOGRAPHER_SERVICE_ENABLED = BUILDER
            .comment("When true, the Cartographer provides scouting report services.")
            .define("cartographerServiceEnabled", true);
    public static final ModConfigSpec.BooleanValue CARTOGRAPHER_USE_STRUCTURE_LOCATE = BUILDER
            .comment("When true, Cartographer scouting attempts to locate real nearby structures before falling back.")
            .define("cartographerUseStructureLocate", true);
    /**
     * Accepted 0 to 64, default 8. The regional fallback report uses the lower
     * cartographerFallbackReportCostEmeralds, default 2.
     */
    public static final ModConfigSpec.IntValue CARTOGRAPHER_SCOUT_COST_EMERALDS = BUILDER
            .comment("Emerald cost for the Cartographer scouting report. Information services are moderate/high cost and longer cooldown.")
            .defineInRange("cartographerScoutCostEmeralds", 8, 0, 64);
    /**
     * Default 2400 ticks, or two minutes. By default a fallback report does not apply it.
     */
    public static final ModConfigSpec.IntValue CARTOGRAPHER_COOLDOWN_TICKS = BUILDER
            .comment("Global per-player cooldown for the Cartographer scouting service.")
            .defineInRange("cartographerCooldownTicks", 2400, 0, 72000);
    /**
     * Accepted 128 to 16384, default 4096. The maximum key below shares that range and defaults to
     * 8192, so a configured 10000 would be capped to 8192.
     */
    public static final ModConfigSpec.IntValue CARTOGRAPHER_SEARCH_RADIUS = BUILDER
            .comment("Scouting radius in blocks used by the Cartographer.")
            .defineInRange("cartographerSearchRadius", 4096, 128, 16384);
    public static final ModConfigSpec.IntValue CARTOGRAPHER_MAX_SEARCH_RADIUS = BUILDER
            .comment("Maximum effective scouting radius in blocks. This caps configured Cartographer searches to avoid accidental huge locates.")
            .defineInRange("cartographerMaxSearchRadius", 8192, 128, 16384);
    public static final ModConfigSpec.BooleanValue CARTOGRAPHER_GIVE_REPORT_ITEM = BUILDER
            .comment("When true, Cartographer scouting gives a paper report item.")
            .define("cartographerGiveReportItem", true);
    public static final ModConfigSpec.BooleanValue CARTOGRAPHER_GIVE_COORDINATES = BUILDER
            .comment("When true, Cartographer scouting includes coordinates in the prototype message.")
            .define("cartographerGiveCoordinates", true);
    /**
     * The fallback and guaranteed-report switches both default to true.
     */
    public static final ModConfigSpec.BooleanValue CARTOGRAPHER_FALLBACK_TO_PROTOTYPE_REPORT = BUILDER
            .comment("When true, Cartographer scouting can fall back to a hub-centered report if structure locating is disabled or unavailable.")
            .define("cartographerFallbackToPrototypeReport", true);
    public static final ModConfigSpec.BooleanValue CARTOGRAPHER_GUARANTEED_FALLBACK_REPORT = BUILDER
            .comment("When true, Cartographer scouting gives a useful regional report even when no exact or alternate structure target is found.")
            .define("cartographerGuaranteedFallbackReport", true);
    public static final ModConfigSpec.IntValue CARTOGRAPHER_FALLBACK_REPORT_COST_EMERALDS = BUILDER
            .comment("Reduced emerald cost for a regional fallback scouting report when no structure target is found.")
            .defineInRange("cartographerFallbackReportCostEmeralds", 2, 0, 64);
    public static final ModConfigSpec.BooleanValue CARTOGRAPHER_FALLBACK_REPORT_APPLIES_COOLDOWN = BUILDER
            .comment("When true, regional fallback scouting reports apply the normal Cartographer cooldown. Disabled by default so weak fallback output is not punishing.")
            .define("cartographerFallbackReportAppliesCooldown", false);
    /**
     * The minimum and maximum fallback distances each accept 128 to 16384 and are checked
     * independently. The defaults suggest travel of 900 to 1600 blocks.
     */
    public static final ModConfigSpec.IntValue CARTOGRAPHER_FALLBACK_DIRECTION_MIN_DISTANCE = BUILDER
            .comment("Minimum suggested travel distance in blocks for a regional fallback scouting report.")
            .defineInRange("cartographerFallbackDirectionMinDistance", 900, 128, 16384);
    public static final ModConfigSpec.IntValue CARTOGRAPHER_FALLBACK_DIRECTION_MAX_DISTANCE = BUILDER
            .comment("Maximum suggested travel distance in blocks for a regional fallback scouting report.")
            .defineInRange("cartographerFallbackDirectionMaxDistance", 1600, 128, 16384);
    /**
     * Defaults to true. The hub requirement, buffer, cooldown and effects keys below gate the
     * purchase, and each kit has its own emerald cost.
     */
    public static final ModConfigSpec.BooleanValue EXPEDITION_KITS_ENABLED = BUILDER
            .comment("When true, players can buy simple code-only expedition preparation kits at hubs.")
            .define("expeditionKitsEnabled", true);
    public static final ModConfigSpec.BooleanValue REQUIRE_HUB_FOR_EXPEDITION_KITS = BUILDER
            .comment("When true, expedition kits can only be bought inside or near a registered hub.")
            .define("requireHubForExpeditionKits", true);
    /**
     * Accepted 0 to 64, default 4. A hub of radius 48 then serves purchases out to 52 blocks. The
     * task and horse buffers use the same range and default.
     */
    public static final ModConfigSpec.IntValue EXPEDITION_HUB_RANGE_BUFFER = BUILDER
            .comment("Extra horizontal distance outside a hub radius that still counts as near the hub for expedition kit purchases.")
            .defineInRange("expeditionHubRangeBuffer", 4, 0, 64);
    /**
     * Default 1800 ticks, or 90 seconds. It is tracked per kit type, so buying one kit does not
     * block another.
     */
    public static final ModConfigSpec.IntValue EXPEDITION_KIT_COOLDOWN_TICKS = BUILDER
            .comment("Global per-player cooldown for each expedition kit type.")
            .defineInRange("expeditionKitCooldownTicks", 1800, 0, 72000);
    public static final ModConfigSpec.BooleanValue EXPEDITION_KIT_EFFECTS_ENABLED = BUILDER
            .comment("When true, expedition kits may apply short vanilla preparation effects.")
            .define("expeditionKitEffectsEnabled", true);
    /**
     * The four kit costs each accept 0 to 64. The defaults are 4, 6, 4 and 10 emeralds, with
     * Nether the highest.
     */
    public static final ModConfigSpec.IntValue MINING_KIT_COST_EMERALDS = BUILDER
            .comment("Emerald cost for the Mining expedition kit.")
            .defineInRange("miningKitCostEmeralds", 4, 0, 64);
    public static final ModConfigSpec.IntValue COMBAT_KIT_COST_EMERALDS = BUILDER
            .comment("Emerald cost for the Combat expedition kit.")
            .defineInRange("combatKitCostEmeralds", 6, 0, 64);
    public static final ModConfigSpec.IntValue EXPLORATION_KIT_COST_EMERALDS = BUILDER
            .comment("Emerald cost for the Exploration expedition kit.")
            .defineInRange("explorationKitCostEmeralds", 4, 0, 64);
    public static final ModConfigSpec.IntValue NETHER_KIT_COST_EMERALDS = BUILDER
            .comment("Emerald cost for the Nether expedition kit.")
            .defineInRange("netherKitCostEmeralds", 10, 0, 64);
    /**
     * This taskmaster switch and tasksEnabled are separate keys, both defaulting to true.
     */
    public static final ModConfigSpec.BooleanValue TASKMASTER_SERVICE_ENABLED = BUILDER
            .comment("When true, the Taskmaster NPC provides notice-board task interactions.")
            .define("taskmasterServiceEnabled", true);
    public static final ModConfigSpec.BooleanValue TASKS_ENABLED = BUILDER
            .comment("When true, the Taskmaster/Notice Board task system is enabled.")
            .define("tasksEnabled", true);
    public static final ModConfigSpec.BooleanValue REQUIRE_HUB_FOR_TASKS = BUILDER
            .comment("When true, task offer/accept/abandon/turn-in commands require being inside or near a registered hub.")
            .define("requireHubForTasks", true);
    public static final ModConfigSpec.IntValue TASK_HUB_RANGE_BUFFER = BUILDER
            .comment("Extra horizontal distance outside a hub radius that still counts as near the hub for task commands.")
            .defineInRange("taskHubRangeBuffer", 4, 0, 64);
    public static final ModConfigSpec.BooleanValue ALLOW_TASK_CURRENT_AWAY_FROM_HUB = BUILDER
            .comment("When true, players may check current task progress away from a hub.")
            .define("allowTaskCurrentAwayFromHub", true);
    /**
     * The offer, abandon and completion cooldowns default to 100, 600 and 400 ticks, or 5, 30 and
     * 20 seconds.
     */
    public static final ModConfigSpec.IntValue TASK_OFFER_COOLDOWN_TICKS = BUILDER
            .comment("Per-player cooldown after generating a new task offer.")
            .defineInRange("taskOfferCooldownTicks", 100, 0, 72000);
    public static final ModConfigSpec.IntValue TASK_ABANDON_COOLDOWN_TICKS = BUILDER
            .comment("Per-player cooldown after abandoning an active task.")
            .defineInRange("taskAbandonCooldownTicks", 600, 0, 72000);
    public static final ModConfigSpec.IntValue TASK_COMPLETION_COOLDOWN_TICKS = BUILDER
            .comment("Per-player cooldown after completing a task.")
            .defineInRange("taskCompletionCooldownTicks", 400, 0, 72000);
    /**
     * Accepted only from 1 to 1, so 1 is the only value that passes the range check.
     */
    public static final ModConfigSpec.IntValue TASK_MAX_ACTIVE_PER_PLAYER = BUILDER
            .comment("Maximum active notice-board tasks per player. The prototype supports one active task.")
            .defineInRange("taskMaxActivePerPlayer", 1, 1, 1);
    /**
     * The reward minimum and maximum each accept 0 to 64 and are checked independently. The
     * defaults give 2 to 12 emeralds.
     */
    public static final ModConfigSpec.IntValue TASK_REWARD_EMERALDS_MIN = BUILDER
            .comment("Minimum emerald reward for a notice-board task.")
            .defineInRange("taskRewardEmeraldsMin", 2, 0, 64);
    public static final ModConfigSpec.IntValue TASK_REWARD_EMERALDS_MAX = BUILDER
            .comment("Maximum emerald reward for a notice-board task. Individual task definitions still use difficulty tiers within this cap.")
            .defineInRange("taskRewardEmeraldsMax", 12, 0, 64);
    public static final ModConfigSpec.BooleanValue TASK_REWARD_BONUS_SUPPLIES = BUILDER
            .comment("When true, completed tasks may grant a small vanilla supply bonus.")
            .define("taskRewardBonusSupplies", true);
    /**
     * Defaults to true. The chance and amount keys below tune the material reward.
     */
    public static final ModConfigSpec.BooleanValue TASK_REWARD_UPGRADE_MATERIALS = BUILDER
            .comment("When true, completed tasks may grant small RPG upgrade-material rewards for equipment progression.")
            .define("taskRewardUpgradeMaterials", true);
    /**
     * Accepted 0 to 100, default 30.
     */
    public static final ModConfigSpec.IntValue TASK_REWARD_UPGRADE_MATERIAL_CHANCE_PERCENT = BUILDER
            .comment("Percent chance that a completed task grants RPG upgrade materials.")
            .defineInRange("taskRewardUpgradeMaterialChancePercent", 30, 0, 100);
    /**
     * The material minimum and maximum each accept 0 to 64. The defaults give 1 to 3 per reward.
     */
    public static final ModConfigSpec.IntValue TASK_REWARD_UPGRADE_MATERIAL_MIN = BUILDER
            .comment("Minimum material stack amount for Taskmaster RPG upgrade-material rewards.")
            .defineInRange("taskRewardUpgradeMaterialMin", 1, 0, 64);
    public static final ModConfigSpec.IntValue TASK_REWARD_UPGRADE_MATERIAL_MAX = BUILDER
            .comment("Maximum material stack amount for Taskmaster RPG upgrade-material rewards.")
            .defineInRange("taskRewardUpgradeMaterialMax", 3, 0, 64);
    /**
     * Default 600 ticks, or 30 seconds.
     */
    public static final ModConfigSpec.IntValue TASKMASTER_COOLDOWN_TICKS = BUILDER
            .comment("Global per-player cooldown for the Taskmaster prototype service.")
            .defineInRange("taskmasterCooldownTicks", 600, 0, 72000);
    public static final ModConfigSpec.BooleanValue TASKMASTER_DELIVERY_TASKS_ENABLED = BUILDER
            .comment("Legacy option retained for compatibility. Current notice-board tasks are controlled by tasksEnabled.")
            .define("taskmasterDeliveryTasksEnabled", true);
    /**
     * Master switch for encounters. The ambient and task-ambush switches below each control one
     * kind.
     */
    public static final ModConfigSpec.BooleanValue DYNAMIC_ENCOUNTERS_ENABLED = BUILDER
            .comment("When true, temporary dynamic encounters outside hubs are enabled.")
            .define("dynamicEncountersEnabled", true);
    public static final ModConfigSpec.BooleanValue DYNAMIC_ENCOUNTERS_AMBIENT_ENABLED = BUILDER
            .comment("When true, rare ambient encounters may spawn in loaded wilderness outside hub range.")
            .define("dynamicEncountersAmbientEnabled", true);
    public static final ModConfigSpec.BooleanValue DYNAMIC_ENCOUNTERS_TASK_AMBUSH_ENABLED = BUILDER
            .comment("When true, Taskmaster can offer distant pillager ambush tasks.")
            .define("dynamicEncountersTaskAmbushEnabled", true);
    /**
     * Measured from the hub edge, while the task maximum below is measured from the hub center.
     * For a hub of radius 48, ambush targets lie between 48 + 384 = 432 and 640 blocks from the
     * center.
     */
    public static final ModConfigSpec.IntValue DYNAMIC_ENCOUNTER_MIN_HUB_DISTANCE = BUILDER
            .comment("Minimum distance outside the nearest hub edge for Taskmaster ambush targets.")
            .defineInRange("dynamicEncounterMinHubDistance", 384, 1, 4096);
    /**
     * Accepted 1 to 4096, default 256, which is closer than the ambush minimum of 384.
     */
    public static final ModConfigSpec.IntValue DYNAMIC_ENCOUNTER_AMBIENT_MIN_HUB_DISTANCE = BUILDER
            .comment("Minimum distance outside the nearest hub edge before ambient wilderness encounters may appear.")
            .defineInRange("dynamicEncounterAmbientMinHubDistance", 256, 1, 4096);
    public static final ModConfigSpec.IntValue DYNAMIC_ENCOUNTER_TASK_MAX_HUB_DISTANCE = BUILDER
            .comment("Maximum distance from the hub center for Taskmaster ambush targets.")
            .defineInRange("dynamicEncounterTaskMaxHubDistance", 640, 1, 4096);
    /**
     * Accepted 0 to 100, default 45. It is rolled only when ambushes are available, per its
     * comment.
     */
    public static final ModConfigSpec.IntValue DYNAMIC_ENCOUNTER_TASK_AMBUSH_OFFER_CHANCE_PERCENT = BUILDER
            .comment("Percent chance for a Taskmaster offer roll to try a distant ambush task when ambushes are available.")
            .defineInRange("dynamicEncounterTaskAmbushOfferChancePercent", 45, 0, 100);
    /**
     * Accepted 20 to 72000, default 200 ticks, or ten seconds.
     */
    public static final ModConfigSpec.IntValue DYNAMIC_ENCOUNTER_SCAN_INTERVAL_TICKS = BUILDER
            .comment("How often loaded Overworld players are checked for rare ambient encounters.")
            .defineInRange("dynamicEncounterScanIntervalTicks", 200, 20, 72000);
    /**
     * Accepted 0 to 100, default 65. It is rolled for each eligible player on every scan.
     */
    public static final ModConfigSpec.IntValue DYNAMIC_ENCOUNTER_AMBIENT_CHANCE_PERCENT = BUILDER
            .comment("Percent chance per ambient encounter scan for each eligible player.")
            .defineInRange("dynamicEncounterAmbientChancePercent", 65, 0, 100);
    public static final ModConfigSpec.BooleanValue DYNAMIC_ENCOUNTER_AMBIENT_REQUIRES_NIGHT = BUILDER
            .comment("When false, ambient dynamic encounters can spawn during both day and night instead of requiring darkness.")
            .define("dynamicEncounterAmbientRequiresNight", false);
    /**
     * The minimum and maximum player distances each accept 16 to 512. The defaults place targets
     * 96 to 160 blocks out. The minimum is checked against every player and the maximum against
     * the triggering player.
     */
    public static final ModConfigSpec.IntValue DYNAMIC_ENCOUNTER_AMBIENT_MIN_PLAYER_DISTANCE = BUILDER
            .comment("Minimum distance from every non-spectator player for ambient encounter targets. Keeps encounters away from occupied bases.")
            .defineInRange("dynamicEncounterAmbientMinPlayerDistance", 96, 16, 512);
    public static final ModConfigSpec.IntValue DYNAMIC_ENCOUNTER_AMBIENT_MAX_PLAYER_DISTANCE = BUILDER
            .comment("Maximum distance from the triggering player when selecting an ambient encounter target.")
            .defineInRange("dynamicEncounterAmbientMaxPlayerDistance", 160, 16, 512);
    /**
     * The per-player, per-level and hostile-entity limits stack. Defaults are 2 encounters per
     * player, 16 per level and 12 hostile entities per level.
     */
    public static final ModConfigSpec.IntValue DYNAMIC_ENCOUNTER_MAX_ACTIVE_PER_PLAYER = BUILDER
            .comment("Maximum tracked dynamic encounters owned by one player.")
            .defineInRange("dynamicEncounterMaxActivePerPlayer", 2, 1, 16);
    public static final ModConfigSpec.IntValue DYNAMIC_ENCOUNTER_MAX_ACTIVE_PER_LEVEL = BUILDER
            .comment("Maximum tracked dynamic encounters in one level.")
            .defineInRange("dynamicEncounterMaxActivePerLevel", 16, 1, 128);
    /**
     * Accepted 0 to 128, default 12. At 0, no new hostile encounter can spawn.
     */
    public static final ModConfigSpec.IntValue DYNAMIC_ENCOUNTER_MAX_ACTIVE_HOSTILE_ENTITIES_PER_LEVEL = BUILDER
            .comment("Maximum loaded MONSTER-category entities from dynamic encounters in one level before new hostile encounter spawns are skipped.")
            .defineInRange("dynamicEncounterMaxActiveHostileEntitiesPerLevel", 12, 0, 128);
    /**
     * Accepted 200 to 240000, default 12000 ticks. That is ten minutes, or half a 24000-tick game
     * day.
     */
    public static final ModConfigSpec.IntValue DYNAMIC_ENCOUNTER_LIFETIME_TICKS = BUILDER
            .comment("Lifetime for a tracked dynamic encounter before cleanup.")
            .defineInRange("dynamicEncounterLifetimeTicks", 12000, 200, 240000);
    public static final ModConfigSpec.BooleanValue DYNAMIC_ENCOUNTER_WANDERERS_ENABLED = BUILDER
            .comment("When true, Steve/Alex-style wanderers may appear as rare ambient encounters.")
            .define("dynamicEncounterWanderersEnabled", true);
    /**
     * Accepted 0 to 100, default 35. It is rolled per visible gear slot, so a wanderer with four
     * armor pieces gets four separate rolls.
     */
    public static final ModConfigSpec.IntValue DYNAMIC_ENCOUNTER_WANDERER_DROP_GEAR_CHANCE_PERCENT = BUILDER
            .comment("Percent chance per visible gear slot for a killed wanderer to drop worn vanilla gear.")
            .defineInRange("dynamicEncounterWandererDropGearChancePercent", 35, 0, 100);
    /**
     * These delivery reward keys each accept 0 to 64, with defaults of 2 to 5. They are separate
     * from the taskReward emerald keys above.
     */
    public static final ModConfigSpec.IntValue TASKMASTER_REWARD_EMERALDS_MIN = BUILDER
            .comment("Minimum emerald reward for a Taskmaster delivery turn-in.")
            .defineInRange("taskmasterRewardEmeraldsMin", 2, 0, 64);
    public static final ModConfigSpec.IntValue TASKMASTER_REWARD_EMERALDS_MAX = BUILDER
            .comment("Maximum emerald reward for a Taskmaster delivery turn-in.")
            .defineInRange("taskmasterRewardEmeraldsMax", 5, 0, 64);
    /**
     * Master switch for stable services. The personal horse, cooldown, hub requirement and tack
     * keys below tune it.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_STABLEMASTER = BUILDER
            .comment("When true, hubs maintain a Stablemaster NPC for personal mount services.")
            .define("enableStablemaster", true);
    public static final ModConfigSpec.BooleanValue ENABLE_PERSONAL_HORSE = BUILDER
            .comment("When true, players can summon their personal Stablemaster horse.")
            .define("enablePersonalHorse", true);
    /**
     * Default 200 ticks, or ten seconds.
     */
    public static final ModConfigSpec.IntValue HORSE_SUMMON_COOLDOWN_TICKS = BUILDER
            .comment("Per-player cooldown for personal horse summon.")
            .defineInRange("horseSummonCooldownTicks", 200, 0, 72000);
    /**
     * By default, summoning does not need a hub while the stable menu does, since the two keys
     * default to false and true.
     */
    public static final ModConfigSpec.BooleanValue HORSE_SUMMON_REQUIRES_HUB = BUILDER
            .comment("When true, personal horse summon requires the player to be inside or near a hub.")
            .define("horseSummonRequiresHub", false);
    public static final ModConfigSpec.BooleanValue STABLE_MENU_REQUIRES_HUB = BUILDER
            .comment("When true, Stablemaster customization menus require the player to be inside or near a hub.")
            .define("stableMenuRequiresHub", true);
    public static final ModConfigSpec.IntValue HORSE_SUMMON_HUB_RANGE_BUFFER = BUILDER
            .comment("Extra horizontal distance outside a hub radius that still counts as near the hub for horse/stable actions.")
            .defineInRange("horseSummonHubRangeBuffer", 4, 0, 64);
    /**
     * Accepted 1.0 to 40.0, default 1.0, which is half a heart. The value sets both maximum and
     * current health.
     */
    public static final ModConfigSpec.DoubleValue PERSONAL_HORSE_MAX_HEALTH = BUILDER
            .comment("Max and current health applied to summoned personal horses.")
            .defineInRange("personalHorseMaxHealth", 1.0D, 1.0D, 40.0D);
    /**
     * Defaults to false, so by default tagged personal horses drop nothing on death.
     */
    public static final ModConfigSpec.BooleanValue PERSONAL_HORSE_DROPS_ENABLED = BUILDER
            .comment("When false, tagged personal horses drop no loot, saddle, armor, or XP.")
            .define("personalHorseDropsEnabled", false);
    public static final ModConfigSpec.BooleanValue PERSONAL_HORSE_INVENTORY_LOCKED = BUILDER
            .comment("When true, players cannot open or modify a personal horse inventory directly.")
            .define("personalHorseInventoryLocked", true);
    /**
     * Accepted 0 to 6, default 3.
     */
    public static final ModConfigSpec.IntValue DEFAULT_HORSE_VARIANT = BUILDER
            .comment("Default personal horse variant id. Vanilla range is 0-6.")
            .defineInRange("defaultHorseVariant", 3, 0, 6);
    /**
     * The four tack speeds rise from 0.18 to 0.22, 0.27 and 0.32 by default. Each is accepted from
     * 0.05 to 0.60 and checked independently.
     */
    public static final ModConfigSpec.DoubleValue BASIC_SADDLE_SPEED = BUILDER
            .comment("Movement speed for the default basic tack.")
            .defineInRange("basicSaddleSpeed", 0.18D, 0.05D, 0.60D);
    public static final ModConfigSpec.DoubleValue TRAVEL_SADDLE_SPEED = BUILDER
            .comment("Movement speed for travel tack.")
            .defineInRange("travelSaddleSpeed", 0.22D, 0.05D, 0.60D);
    public static final ModConfigSpec.DoubleValue SWIFT_SADDLE_SPEED = BUILDER
            .comment("Movement speed for swift tack.")
            .defineInRange("swiftSaddleSpeed", 0.27D, 0.05D, 0.60D);
    public static final ModConfigSpec.DoubleValue ROYAL_SADDLE_SPEED = BUILDER
            .comment("Movement speed for royal tack.")
            .defineInRange("royalSaddleSpeed", 0.32D, 0.05D, 0.60D);
    /**
     * The tack costs each accept 0 to 128. The defaults double from 8 to 16 to 32 as speed rises.
     */
    public static final ModConfigSpec.IntValue TRAVEL_SADDLE_COST_EMERALDS = BUILDER
            .comment("Emerald cost to select travel tack.")
            .defineInRange("travelSaddleCostEmeralds", 8, 0, 128);
    public static final ModConfigSpec.IntValue SWIFT_SADDLE_COST_EMERALDS = BUILDER
            .comment("Emerald cost to select swift tack.")
            .defineInRange("swiftSaddleCostEmeralds", 16, 0, 128);
    public static final ModConfigSpec.IntValue ROYAL_SADDLE_COST_EMERALDS = BUILDER
            .comment("Emerald cost to select royal tack.")
            .defineInRange("royalSaddleCostEmeralds", 32, 0, 128);
    public static final ModConfigSpec.BooleanValue HORSE_ARMOR_PURCHASE_ENABLED = BUILDER
            .comment("When true, Stablemaster can sell vanilla horse armor into the player-bound armor slot.")
            .define("horseArmorPurchaseEnabled", true);
    /**
     * Defaults to true. Its comment states the recolored block stays a plain minecraft:chest.
     */
    public static final ModConfigSpec.BooleanValue COLORED_CHESTS_ENABLED = BUILDER
            .comment("When true, vanilla chests can be recolored by right-clicking them with vanilla dyes. The block remains a normal minecraft:chest.")
            .define("coloredChestsEnabled", true);
    /**
     * The four horse armor costs each accept 0 to 128, with defaults of 6, 12, 16 and 32 emeralds.
     */
    public static final ModConfigSpec.IntValue LEATHER_HORSE_ARMOR_COST_EMERALDS = BUILDER
            .comment("Emerald cost for leather horse armor in the Stablemaster menu.")
            .defineInRange("leatherHorseArmorCostEmeralds", 6, 0, 128);
    public static final ModConfigSpec.IntValue IRON_HORSE_ARMOR_COST_EMERALDS = BUILDER
            .comment("Emerald cost for iron horse armor in the Stablemaster menu.")
            .defineInRange("ironHorseArmorCostEmeralds", 12, 0, 128);
    public static final ModConfigSpec.IntValue GOLD_HORSE_ARMOR_COST_EMERALDS = BUILDER
            .comment("Emerald cost for golden horse armor in the Stablemaster menu.")
            .defineInRange("goldHorseArmorCostEmeralds", 16, 0, 128);
    public static final ModConfigSpec.IntValue DIAMOND_HORSE_ARMOR_COST_EMERALDS = BUILDER
            .comment("Emerald cost for diamond horse armor in the Stablemaster menu.")
            .defineInRange("diamondHorseArmorCostEmeralds", 32, 0, 128);

    /**
     * The sorter keys are defined in a separate section class but receive this same builder. Their
     * keys therefore become part of SPEC and sit at this point in the file order. The call has to
     * stay above SPEC like every other definition.
     */
    private static final SorterConfigSection.Values SORTER_CONFIG = SorterConfigSection.define(BUILDER);
    /**
     * These lines re-export the section's values as top-level constants, so callers read sorter
     * settings from this class like any other key.
     */
    public static final ModConfigSpec.BooleanValue SHOW_SORTER_BUTTONS = SORTER_CONFIG.showSorterButtons();
    public static final ModConfigSpec.BooleanValue SORTER_ACTIONS_ENABLED = SORTER_CONFIG.sorterActionsEnabled();
    public static final ModConfigSpec.BooleanValue SORTER_SORT_PLAYER_INVENTORY = SORTER_CONFIG.sortPlayerInventory();
    public static final ModConfigSpec.BooleanValue SORTER_SORT_CONTAINER = SORTER_CONFIG.sortContainer();
    public static final ModConfigSpec.BooleanValue SORTER_PROTECT_HOTBAR = SORTER_CONFIG.protectHotbar();
    public static final ModConfigSpec.BooleanValue SORTER_PROTECT_OFFHAND = SORTER_CONFIG.protectOffhand();
    public static final ModConfigSpec.ConfigValue<String> SORTER_SORT_MODE = SORTER_CONFIG.sortMode();
    /**
     * Defaults to true. The summary limit below is accepted 1 to 32 and defaults to 8.
     */
    public static final ModConfigSpec.BooleanValue PERIODIC_SCAN_PROFILER_ENABLED = BUILDER
            .comment("When true, runtime-only aggregate timing counters are collected for periodic hub, worldgen, mob exclusion, and structure boss scans.")
            .define("periodicScanProfilerEnabled", true);
    public static final ModConfigSpec.IntValue PERIODIC_SCAN_PROFILER_SUMMARY_LIMIT = BUILDER
            .comment("Maximum number of recent periodic scan profiler entries shown by /brabemex diagnostics scans.")
            .defineInRange("periodicScanProfilerSummaryLimit", 8, 1, 32);
    /**
     * Defaults to false.
     */
    public static final ModConfigSpec.BooleanValue DEBUG_LOGGING = BUILDER
            .comment("When true, logs hub creation, removal, and protection cancellations.")
            .define("debugLogging", false);

    /**
     * Built once, after every field above has added its key. This is the object registered with
     * the mod loader, and the value constants only resolve through it once their config is loaded.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Private and empty, so the class is used only through its static members.
     */
    private BrabeMexConfig() {
    }

    /**
     * Passes 0, which can never exceed the configured hub radii because both have a minimum of 1.
     * The result is therefore maxSnapshotRadius, raised to the larger hub radius when
     * auto-expansion is on.
     */
    public static int effectiveMaxSnapshotRadius() {
        return effectiveMaxSnapshotRadiusFor(0);
    }

    // With auto-expansion on, the cap grows to cover the configured hub radii and the requested radius.
    public static int effectiveMaxSnapshotRadiusFor(int requiredHubRadius) {
        // Read first so the non-expanding path returns it unchanged.
        int raw = MAX_SNAPSHOT_RADIUS.get();
        // With auto-expansion off, the requested radius is ignored. A request for 60 against a raw
        // value of 32 still gets 32.
        if (!AUTO_EXPAND_SNAPSHOT_RADIUS_FOR_HUB_RADIUS.get()) {
            return raw;
        }
        // Takes the larger of the two default hub radii, 48 and 48 by default. Either key accepts
        // up to 512, so this floor can exceed the 128 ceiling of maxSnapshotRadius.
        int configuredHubRadius = Math.max(DEFAULT_HUB_RADIUS.get(), DEFAULT_CONVERTED_VILLAGE_HUB_RADIUS.get());
        // With a raw value of 32, both defaults at 48 and a request for 60, the result is max(32,
        // max(48, 60)) = 60. A raw value of 128 with the same inputs returns 128. A negative
        // request has no effect, because each term is taken with max.
        return Math.max(raw, Math.max(configuredHubRadius, requiredHubRadius));
    }

    /**
     * Checks the configured radii only, by passing 0 as effectiveMaxSnapshotRadius does.
     */
    public static boolean snapshotRadiusAutoExpanded() {
        return snapshotRadiusAutoExpandedFor(0);
    }

    public static boolean snapshotRadiusAutoExpandedFor(int requiredHubRadius) {
        // True only when the effective cap is strictly greater than the raw value. That cannot
        // happen with auto-expansion off. With a raw value of 32 and defaults of 48 it returns
        // true, and with a raw value of 48 and defaults of 48 it returns false.
        return effectiveMaxSnapshotRadiusFor(requiredHubRadius) > MAX_SNAPSHOT_RADIUS.get();
    }
}
