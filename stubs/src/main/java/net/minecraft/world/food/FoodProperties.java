// Stand-in for the host's FoodProperties: what a food item restores.
package net.minecraft.world.food;

public record FoodProperties(int nutrition, float saturation) {
}
