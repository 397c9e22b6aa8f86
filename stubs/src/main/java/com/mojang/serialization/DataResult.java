// Stand-in for the host's DataResult: a decoded/encoded value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public sealed interface DataResult<R> {
    static <R> DataResult<R> success(R value) {
        return new Success<>(value);
    }

    static <R> DataResult<R> error(Supplier<String> message) {
        return new Error<>(message);
    }

    Optional<R> result();

    Optional<Error<R>> error();

    default boolean isSuccess() {
        return result().isPresent();
    }

    default boolean isError() {
        return !isSuccess();
    }

    <U> DataResult<U> map(Function<? super R, ? extends U> function);

    <U> DataResult<U> flatMap(Function<? super R, DataResult<U>> function);

    DataResult<R> mapError(Function<String, String> function);

    default R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    default <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        Optional<Error<R>> error = error();
        if (error.isPresent()) {
            throw exception.apply(error.get().message());
        }
        return result().orElseThrow();
    }

    default DataResult<R> ifSuccess(Consumer<? super R> consumer) {
        result().ifPresent(consumer);
        return this;
    }

    default DataResult<R> ifError(Consumer<? super Error<R>> consumer) {
        error().ifPresent(consumer);
        return this;
    }

    record Success<R>(R value) implements DataResult<R> {
        @Override
        public Optional<R> result() {
            return Optional.of(value);
        }

        @Override
        public Optional<Error<R>> error() {
            return Optional.empty();
        }

        @Override
        public <U> DataResult<U> map(Function<? super R, ? extends U> function) {
            return new Success<>(function.apply(value));
        }

        @Override
        public <U> DataResult<U> flatMap(Function<? super R, DataResult<U>> function) {
            return function.apply(value);
        }

        @Override
        public DataResult<R> mapError(Function<String, String> function) {
            return this;
        }
    }

    /**
     * An error here holds only a message supplier, without the partial result and lifecycle of
     * DataFixerUpper's Error, so map and flatMap on an error keep only the message.
     */
    record Error<R>(Supplier<String> messageSupplier) implements DataResult<R> {
        public String message() {
            return messageSupplier.get();
        }

        @Override
        public Optional<R> result() {
            return Optional.empty();
        }

        @Override
        public Optional<Error<R>> error() {
            return Optional.of(this);
        }

        @Override
        public <U> DataResult<U> map(Function<? super R, ? extends U> function) {
            return new Error<>(messageSupplier);
        }

        @Override
        public <U> DataResult<U> flatMap(Function<? super R, DataResult<U>> function) {
            return new Error<>(messageSupplier);
        }

        @Override
        public DataResult<R> mapError(Function<String, String> function) {
            // The old message is read here at once, while DataFixerUpper's mapError defers that
            // call into the new supplier.
            String message = function.apply(message());
            return new Error<>(() -> message);
        }

        @Override
        public String toString() {
            return "DataResult.Error[" + message() + "]";
        }
    }
}
