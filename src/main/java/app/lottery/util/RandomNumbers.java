/*
 * Picks random numbers from a closed range by shuffling the whole range and keeping its front.
 */
package app.lottery.util;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;

/**
 * Random draws for the ball holders.
 */
public final class RandomNumbers {

    /**
     * Returns count distinct numbers of from to to, both included, in random order; a digit game
     * asks for one number per ball, so its balls may repeat.
     */
    public static List<Integer> randomNumbers(int from, int to, int count) {
        // If count is larger than the range, the whole shuffled range comes back. If from is
        // greater than to, the range and the result are empty.
        return CollectionsKt.take(CollectionsKt.shuffled(new IntRange(from, to)), count);
    }
}
