package fensalix.sleep.tools;

import java.util.Random;

/**
 * A seeded random source: the same seed gives the same numbers and shuffles, so a town's blocks
 * are laid out the same way each time. nextInt is another name of getNextRandomInt.
 */
public class DBNRandomGenerator {
    private final Random random;

    public DBNRandomGenerator(long seed) {
        this.random = new Random(seed);
    }

    /** A number from 0 to bound - 1. */
    public int getNextRandomInt(int bound) {
        return random.nextInt(bound);
    }

    public int nextInt(int bound) {
        return getNextRandomInt(bound);
    }

    /** Shuffles the array in place (Fisher-Yates). */
    public <T> void shuffle(T[] items) {
        for (int i = items.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            T item = items[i];
            items[i] = items[j];
            items[j] = item;
        }
    }
}
