// Stand-in for com.mojang.datafixers.kinds.Applicative (DataFixerUpper), not the library's code: maps a function over a boxed value.
package com.mojang.datafixers.kinds;

import java.util.function.Function;

public interface Applicative<F, Mu> {
    <T, R> App<F, R> map(Function<? super T, ? extends R> function, App<F, T> ts);
}
