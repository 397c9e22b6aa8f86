/*
 * Sells Cartographer scouting for emeralds. scout checks the enable switch, then may ask the level
 * for the nearest structure of the requested target type (or of every locatable type for the
 * random target), then tries the other locatable types. If all of that finds nothing and config
 * allows it, scout builds a deterministic regional report with a compass direction and a distance.
 * The chosen ScoutingResult then sets the price; emeralds are taken and a paper report is given or
 * dropped. The reply message is picked by whether the result was exact, an alternate lead or a
 * regional fallback. Every setting is read from BrabeMexConfig on each call, so no state is held
 * here.
 */
package com.brabemex.service;

import com.brabemex.config.BrabeMexConfig;
import com.brabemex.npc.HubNpcRole;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class CartographerService implements HubService {
    /**
     * Holds every target type with a structure tag, which is all but RANDOM_ADVENTURE. It is built
     * once from the enum so both search helpers can loop over it without checking for null tags.
     */
    private static final List<CartographerTargetType> LOCATABLE_TARGETS = Arrays.stream(CartographerTargetType.values())
            .filter(target -> target.structureTag() != null)
            .toList();

    @Override
    public HubNpcRole role() {
        return HubNpcRole.CARTOGRAPHER;
    }

    @Override
    public HubServiceResult use(HubServiceContext context) {
        // The plain service use always scouts the random adventure target, which searches every
        // locatable type and keeps the nearest.
        return scout(context, CartographerTargetType.RANDOM_ADVENTURE);
    }

    /**
     * Public static entry so other callers can scout a chosen target. Steps run in this order:
     * disabled check, locate, fallback, cost check, payment, item, message. Emeralds are counted
     * only after the search, so structure lookups run even for a player who cannot pay.
     */
    public static HubServiceResult scout(HubServiceContext context, CartographerTargetType targetType) {
        if (!BrabeMexConfig.CARTOGRAPHER_SERVICE_ENABLED.get()) {
            return HubServiceResult.fail(Component.translatable("brabemex.service.disabled", HubNpcRole.CARTOGRAPHER.displayName()));
        }
        // The radius is capped by the maximum setting before any lookup uses it.
        int radius = searchRadius();
        ScoutingResult result = null;
        boolean locateFailed = false;
        // With structure lookup switched off, result stays null and control goes straight to the
        // fallback decision below.
        if (BrabeMexConfig.CARTOGRAPHER_USE_STRUCTURE_LOCATE.get()) {
            try {
                result = locateNearestStructure(context, targetType, radius);
                // Alternates are tried only for a specific target. The random target's first pass
                // already covered every locatable type.
                if (result == null && targetType.structureTag() != null) {
                    result = locateAlternateStructure(context, targetType, radius);
                }
            } catch (RuntimeException exception) {
                // Any runtime failure from the structure search is caught here. locateFailed
                // records it, and the regional report or the unavailable message takes over.
                locateFailed = true;
            }
        }
        if (result == null) {
            // Either of two config switches enables the regional report. With both off, a failed
            // search takes no emeralds and returns the unavailable message.
            if (BrabeMexConfig.CARTOGRAPHER_GUARANTEED_FALLBACK_REPORT.get()
                    || BrabeMexConfig.CARTOGRAPHER_FALLBACK_TO_PROTOTYPE_REPORT.get()) {
                result = regionalFallbackReport(context, targetType, radius, locateFailed);
            } else {
                return HubServiceResult.fail(Component.translatable("brabemex.service.cartographer.unavailable"));
            }
        }
        // Regional reports have their own price; exact and alternate hits share the scout price.
        int cost = result.regionalFallback()
                ? BrabeMexConfig.CARTOGRAPHER_FALLBACK_REPORT_COST_EMERALDS.get()
                : BrabeMexConfig.CARTOGRAPHER_SCOUT_COST_EMERALDS.get();
        // This runs before anything is taken, so a failure here leaves the inventory untouched.
        if (HubServiceUtil.countEmeralds(context.player()) < cost) {
            return HubServiceResult.fail(Component.translatable("brabemex.service.insufficient_emeralds", cost));
        }
        HubServiceUtil.takeEmeralds(context.player(), cost);
        // Stays true when no report item is given, so the message then uses the non-dropped
        // wording.
        boolean inserted = true;
        if (BrabeMexConfig.CARTOGRAPHER_GIVE_REPORT_ITEM.get()) {
            inserted = HubServiceUtil.giveOrDrop(context.player(), createReport(result, radius));
        }
        if (BrabeMexConfig.CARTOGRAPHER_GIVE_COORDINATES.get()) {
            Component message;
            // There are three message shapes. A regional message carries direction, distance and
            // cost. An alternate message carries the requested name plus the found name, X, Z,
            // distance and radius. An exact message carries the found name, X, Z, distance and
            // radius.
            if (result.regionalFallback()) {
                message = Component.translatable(inserted
                                ? "brabemex.service.cartographer.regional_report"
                                : "brabemex.service.cartographer.regional_report_dropped",
                        result.direction(),
                        result.suggestedDistance(),
                        cost);
            } else if (result.alternate()) {
                message = Component.translatable(inserted
                                ? "brabemex.service.cartographer.alternate_located"
                                : "brabemex.service.cartographer.alternate_located_dropped",
                        targetType.displayName(),
                        result.targetName(),
                        result.position().getX(),
                        result.position().getZ(),
                        result.distanceBlocks(),
                        radius);
            } else {
                message = Component.translatable(inserted
                                ? "brabemex.service.cartographer.located"
                                : "brabemex.service.cartographer.located_dropped",
                        result.targetName(),
                        result.position().getX(),
                        result.position().getZ(),
                        result.distanceBlocks(),
                        radius);
            }
            // A regional fallback returns info instead of success when the fallback report is
            // configured not to apply the cooldown. Exact and alternate hits always return
            // success, and the no-coordinates reply below repeats the same rule.
            return result.regionalFallback()
                    && !BrabeMexConfig.CARTOGRAPHER_FALLBACK_REPORT_APPLIES_COOLDOWN.get()
                    ? HubServiceResult.info(message)
                    : HubServiceResult.success(message);
        }
        Component message = Component.translatable("brabemex.service.cartographer.success_no_coordinates");
        return result.regionalFallback()
                && !BrabeMexConfig.CARTOGRAPHER_FALLBACK_REPORT_APPLIES_COOLDOWN.get()
                ? HubServiceResult.info(message)
                : HubServiceResult.success(message);
    }

    @Override
    public HubServiceResult help(HubServiceContext context) {
        return HubServiceResult.info(help(CartographerTargetType.RANDOM_ADVENTURE));
    }

    /**
     * Builds a translated line with the scout cost and radius, then appends English text with the
     * target's description, the live fallback price and the material guidance.
     */
    public static Component help(CartographerTargetType targetType) {
        return Component.translatable("brabemex.service.cartographer.help",
                BrabeMexConfig.CARTOGRAPHER_SCOUT_COST_EMERALDS.get(),
                searchRadius()).append(Component.literal("\nTarget: " + targetType.displayName() + ". " + targetType.description()
                + "\nIf exact scouting misses, the Cartographer tries alternate adventure leads.\nIf no lead is found, a regional report costs "
                + BrabeMexConfig.CARTOGRAPHER_FALLBACK_REPORT_COST_EMERALDS.get()
                + " emeralds.\n" + materialGuidance()));
    }

    public static String materialGuidance() {
        return "Material guidance: low forge materials come from mines, early dungeon loot, "
                + "and powered hostile enemies; mid materials and Repair Core sustain come from "
                + "structures, stronger hostile enemies, and supplemental tasks; Nether and End "
                + "materials come from their routes, structures, and enemies. Merchant exchanges "
                + "are deterministic backstops, not the main adventure path.";
    }

    @Override
    public int cooldownTicks() {
        return BrabeMexConfig.CARTOGRAPHER_COOLDOWN_TICKS.get();
    }

    public static int costEmeralds(CartographerTargetType targetType) {
        // Every target type shares the single configured scout price.
        return BrabeMexConfig.CARTOGRAPHER_SCOUT_COST_EMERALDS.get();
    }

    public static int searchRadius() {
        // Takes the smaller of the configured and maximum radius; for example, 3000 and 2000 give
        // 2000.
        return Math.min(
                BrabeMexConfig.CARTOGRAPHER_SEARCH_RADIUS.get(),
                BrabeMexConfig.CARTOGRAPHER_MAX_SEARCH_RADIUS.get());
    }

    public static int fallbackCostEmeralds() {
        return BrabeMexConfig.CARTOGRAPHER_FALLBACK_REPORT_COST_EMERALDS.get();
    }

    public static boolean isEnabled() {
        return BrabeMexConfig.CARTOGRAPHER_SERVICE_ENABLED.get();
    }

    public static int cooldownTicksStatic() {
        return BrabeMexConfig.CARTOGRAPHER_COOLDOWN_TICKS.get();
    }

    /**
     * For a specific target this does one lookup. For the random target it looks up each locatable
     * type and keeps the nearest by squared horizontal distance. Returns null when nothing is
     * found within the radius.
     */
    private static ScoutingResult locateNearestStructure(
            HubServiceContext context,
            CartographerTargetType targetType,
            int radiusBlocks
    ) {
        BlockPos origin = context.player().blockPosition();
        // Converts blocks to chunks, rounding up, with a floor of one chunk: 100 blocks gives 115
        // / 16 = 7 chunks, and 0 blocks gives 1.
        int searchRadiusChunks = Math.max(1, (radiusBlocks + 15) / 16);
        if (targetType.structureTag() != null) {
            // The final false asks the level not to skip structures in chunks that were already
            // generated.
            BlockPos found = context.level().findNearestMapStructure(
                    targetType.structureTag(),
                    origin,
                    searchRadiusChunks,
                    false);
            return found == null ? null : new ScoutingResult(
                    targetType.displayName(),
                    found,
                    (int) Math.round(Math.sqrt(distanceSqr(origin, found))));
        }
        ScoutingResult nearest = null;
        // Starting at Long.MAX_VALUE lets the first hit always win.
        long nearestDistance = Long.MAX_VALUE;
        for (CartographerTargetType target : LOCATABLE_TARGETS) {
            BlockPos found = context.level().findNearestMapStructure(
                    target.structureTag(),
                    origin,
                    searchRadiusChunks,
                    false);
            if (found == null) {
                continue;
            }
            long distance = distanceSqr(origin, found);
            // The strict comparison keeps the earlier type in enum order when two hits are equally
            // far.
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = new ScoutingResult(target.displayName(), found, (int) Math.round(Math.sqrt(distance)));
            }
        }
        return nearest;
    }

    /**
     * Does the same nearest scan as the random search but skips the requested type. Hits are
     * flagged as alternate, with an empty direction and zero suggested distance.
     */
    private static ScoutingResult locateAlternateStructure(
            HubServiceContext context,
            CartographerTargetType requested,
            int radiusBlocks
    ) {
        BlockPos origin = context.player().blockPosition();
        int searchRadiusChunks = Math.max(1, (radiusBlocks + 15) / 16);
        ScoutingResult nearest = null;
        long nearestDistance = Long.MAX_VALUE;
        for (CartographerTargetType target : LOCATABLE_TARGETS) {
            if (target == requested) {
                continue;
            }
            BlockPos found = context.level().findNearestMapStructure(
                    target.structureTag(),
                    origin,
                    searchRadiusChunks,
                    false);
            if (found == null) {
                continue;
            }
            long distance = distanceSqr(origin, found);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = new ScoutingResult(
                        target.displayName(),
                        found,
                        (int) Math.round(Math.sqrt(distance)),
                        false,
                        true,
                        "",
                        0);
            }
        }
        return nearest;
    }

    private static ScoutingResult regionalFallbackReport(
            HubServiceContext context,
            CartographerTargetType targetType,
            int radius,
            boolean locateFailed
    ) {
        BlockPos origin = context.player().blockPosition();
        int minDistance = BrabeMexConfig.CARTOGRAPHER_FALLBACK_DIRECTION_MIN_DISTANCE.get();
        // Raises the maximum to the minimum when configured lower, and keeps the span at least 1
        // so the modulo below never divides by zero.
        int maxDistance = Math.max(
                minDistance,
                BrabeMexConfig.CARTOGRAPHER_FALLBACK_DIRECTION_MAX_DISTANCE.get());
        int span = Math.max(1, maxDistance - minDistance + 1);
        // Deterministic per player, target and position, so repeated asks give the same report
        int hash = Math.abs((context.player().getUUID().hashCode() * 31)
                + (targetType.ordinal() * 17)
                + (origin.getX() * 7)
                + origin.getZ());
        // For example, min 500 and max 1000 give span 501. A hash of 1234 gives 1234 % 501 = 232,
        // so the suggestion is 732 blocks. The direction is floorMod(1234, 8) = 2, which is East.
        int suggestedDistance = minDistance + (hash % span);
        String direction = direction(hash);
        // The moved position is stored in the result, but the report lore and message show only
        // direction and distance.
        BlockPos suggested = offset(origin, direction, suggestedDistance);
        String name = locateFailed
                ? "Regional Scouting Report"
                : "Regional Scouting Report";
        // distanceBlocks and suggestedDistance both get the same value; the regional flag is true
        // and alternate is false.
        return new ScoutingResult(
                name,
                suggested,
                suggestedDistance,
                true,
                false,
                direction,
                suggestedDistance);
    }

    /**
     * Builds one named paper whose lore lists the target, an alternate-lead note if set, then
     * either regional advice or coordinates, distance and search radius.
     */
    private static ItemStack createReport(ScoutingResult result, int radius) {
        ItemStack report = HubServiceUtil.createNamedItem(
                Items.PAPER,
                1,
                Component.literal(result.regionalFallback() ? "Regional Scouting Report" : "Scouting Report"));
        ArrayList<Component> lore = new ArrayList<>();
        lore.add(Component.literal("Target: " + result.targetName()));
        if (result.alternate()) {
            lore.add(Component.literal("Fallback lead: requested target was not found."));
        }
        if (result.regionalFallback()) {
            lore.add(Component.literal("No major structure was found nearby."));
            lore.add(Component.literal("Recommended direction: " + result.direction()));
            lore.add(Component.literal("Suggested travel: about " + result.suggestedDistance() + " blocks"));
            lore.add(Component.literal("Try another region or a larger radius."));
        } else {
            lore.add(Component.literal("Location: x=" + result.position().getX() + " z=" + result.position().getZ()));
            lore.add(Component.literal("Distance: about " + result.distanceBlocks() + " blocks"));
            lore.add(Component.literal("Search radius: " + radius + " blocks"));
        }
        HubServiceUtil.withLore(report, lore);
        return report;
    }

    private static String direction(int hash) {
        String[] directions = new String[] {
                "North", "North-East", "East", "South-East",
                "South", "South-West", "West", "North-West"
        };
        // floorMod keeps the index in 0 to 7 even for a negative hash. The array runs clockwise
        // from North, so index 2 is East.
        return directions[Math.floorMod(hash, directions.length)];
    }

    private static BlockPos offset(BlockPos origin, String direction, int distance) {
        // Diagonal moves use distance divided by the square root of 2 on both axes, so the
        // straight-line length stays near distance. For example, 732 gives round(517.6) = 518 per
        // axis.
        int diagonal = (int) Math.round(distance / Math.sqrt(2.0D));
        return switch (direction) {
            // North is negative Z and East is positive X. The default branch covers North-West.
            case "North" -> origin.offset(0, 0, -distance);
            case "North-East" -> origin.offset(diagonal, 0, -diagonal);
            case "East" -> origin.offset(distance, 0, 0);
            case "South-East" -> origin.offset(diagonal, 0, diagonal);
            case "South" -> origin.offset(0, 0, distance);
            case "South-West" -> origin.offset(-diagonal, 0, diagonal);
            case "West" -> origin.offset(-distance, 0, 0);
            default -> origin.offset(-diagonal, 0, -diagonal);
        };
    }

    /**
     * Measures horizontal distance only and ignores Y. It works in longs so squaring large
     * coordinate differences cannot overflow an int.
     */
    private static long distanceSqr(BlockPos a, BlockPos b) {
        long dx = (long) a.getX() - b.getX();
        long dz = (long) a.getZ() - b.getZ();
        return dx * dx + dz * dz;
    }

    /**
     * One shape serves all three outcomes. direction and suggestedDistance carry meaning only when
     * regionalFallback is set, and no constructor call here sets both flags.
     */
    private record ScoutingResult(
            String targetName,
            BlockPos position,
            int distanceBlocks,
            boolean regionalFallback,
            boolean alternate,
            String direction,
            int suggestedDistance
    ) {
        /**
         * Constructor for exact hits: both flags false, empty direction and zero suggested
         * distance.
         */
        private ScoutingResult(String targetName, BlockPos position, int distanceBlocks) {
            this(targetName, position, distanceBlocks, false, false, "", 0);
        }
    }
}
