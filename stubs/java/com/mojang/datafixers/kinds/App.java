// Stand-in for com.mojang.datafixers.kinds.App (DataFixerUpper), not the library's code: a value of type A inside the type constructor F.
package com.mojang.datafixers.kinds;

public interface App<F, A> {
}
