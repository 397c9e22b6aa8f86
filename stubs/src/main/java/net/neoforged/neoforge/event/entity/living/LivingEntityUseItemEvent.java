// Stand-in for the host's LivingEntityUseItemEvent: only the members brabemex uses.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class LivingEntityUseItemEvent extends LivingEvent {
    private final ItemStack item;
    private final InteractionHand hand;

    protected LivingEntityUseItemEvent(LivingEntity entity, ItemStack item, InteractionHand hand) {
        super(entity);
        this.item = item;
        this.hand = hand;
    }

    public ItemStack getItem() {
        return item;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public static class Start extends LivingEntityUseItemEvent implements ICancellableEvent {
        public Start(LivingEntity entity, ItemStack item, InteractionHand hand) {
            super(entity, item, hand);
        }
    }

    public static class Stop extends LivingEntityUseItemEvent implements ICancellableEvent {
        public Stop(LivingEntity entity, ItemStack item, InteractionHand hand) {
            super(entity, item, hand);
        }
    }

    public static class Finish extends LivingEntityUseItemEvent {
        private final ItemStack result;

        public Finish(LivingEntity entity, ItemStack item, InteractionHand hand, ItemStack result) {
            super(entity, item, hand);
            this.result = result;
        }

        /**
         * The result here is fixed at construction, whereas NeoForge's Finish also has
         * setResultStack so a listener can replace it.
         */
        public ItemStack getResultStack() {
            return result;
        }
    }
}
