// Stand-in for com.mojang.serialization.DataResult (DataFixerUpper), not the library's code: a decoded value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {
    static <R> DataResult<R> success(R result) {
        return success(result, Lifecycle.stable());
    }

    static <R> DataResult<R> success(R result, Lifecycle lifecycle) {
        return new Success<>(result, lifecycle);
    }

    static <R> DataResult<R> error(Supplier<String> message) {
        return new Error<>(message);
    }

    Optional<R> result();

    <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function);

    default <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return flatMap(r -> new Success<>(function.apply(r), lifecycle()));
    }

    Lifecycle lifecycle();

    default R getOrThrow() {
        if (this instanceof Error<R> error) {
            throw new IllegalStateException(error.message());
        }
        return ((Success<R>) this).value();
    }

    record Success<R>(R value, Lifecycle lifecycle) implements DataResult<R> {
        @Override
        public Optional<R> result() {
            return Optional.of(value);
        }

        @Override
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
            // Returns the function's result as is, dropping this lifecycle; DataFixerUpper
            // combines both lifecycles.
            return function.apply(value);
        }
    }

    /**
     * Holds no partial result, unlike DataFixerUpper's Error, which can carry one.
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
        public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
            return new Error<>(messageSupplier);
        }

        @Override
        public Lifecycle lifecycle() {
            return Lifecycle.experimental();
        }
    }
}
