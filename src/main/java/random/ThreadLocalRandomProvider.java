package random;

import platform.RandomProvider;
import runtime.NullChecks;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * The returned generator belongs to the calling thread, so don't cache it or hand it to another
 * thread.
 */
public final class ThreadLocalRandomProvider extends RandomProvider {

    @Override
    public Random getRandom() {

        ThreadLocalRandom random = ThreadLocalRandom.current();

        NullChecks.checkExpressionNotNull(random, "current(...)");

        return random;
    }

}
