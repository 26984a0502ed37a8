/*
 * Returns the calling thread's ThreadLocalRandom as the provider's Random, after a Kotlin not-null
 * check tagged "current(...)".
 */
package random;

import platform.RandomProvider;
import kotlin.jvm.internal.Intrinsics;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomProvider extends RandomProvider {

    @Override
    public Random getRandom() {

        ThreadLocalRandom random = ThreadLocalRandom.current();

        Intrinsics.checkNotNullExpressionValue(random, "current(...)");

        return random;
    }

}
