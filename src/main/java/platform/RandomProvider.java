package platform;

import java.util.Random;

/**
 * Gives the random number generator to use on this platform.
 */
public abstract class RandomProvider {

    public abstract Random getRandom();
}
