/*
 * Lists the kinds of placement a PlannedBlockChange can be tagged with.
 */
package com.brabemex.hub;

public enum PlacementKind {
    PLAZA_FLOOR,
    PATH,
    SERVICE_PAD_FLOOR,
    MARKER,
    NOTICE_BOARD,
    ENDER_CHEST,
    SERVICE_PROP,
    DECORATION_SOLID,
    SUPPORT
}
