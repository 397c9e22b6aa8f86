/*
 * Describes an equipment operation's outcome; fail yields no success, no destruction, level -1.
 */
package com.brabemex.equipment;

import net.minecraft.network.chat.Component;

public record EquipmentOperationResult(boolean success, boolean itemDestroyed, int newLevel, Component message) {
    public static EquipmentOperationResult fail(Component message) {
        return new EquipmentOperationResult(false, false, -1, message);
    }
}
