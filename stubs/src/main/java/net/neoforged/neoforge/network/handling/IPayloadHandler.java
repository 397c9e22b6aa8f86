// Stand-in for the host's IPayloadHandler: the handler a payload type is registered with.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
