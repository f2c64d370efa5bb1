// Stand-in for ExoPlayer 2's ShuffleOrder (com.google.android.exoplayer2.source.ShuffleOrder) and its
// DefaultShuffleOrder. This is a stand-in, not the library.
package com.google.android.exoplayer2.source;

import java.util.Random;

public interface ShuffleOrder {

    int getLength();

    int getNextIndex(int index);

    int getPreviousIndex(int index);

    int getFirstIndex();

    int getLastIndex();

    ShuffleOrder cloneAndInsert(int insertionIndex, int insertionCount);

    ShuffleOrder cloneAndRemove(int indexFrom, int indexToExclusive);

    /** A random permutation; inserted elements land at random places. */
    final class DefaultShuffleOrder implements ShuffleOrder {

        private final Random random;
        private final int[] shuffled;
        private final int[] indexInShuffled;

        public DefaultShuffleOrder(int length) {
            this(shuffledOf(length, new Random()), new Random());
        }

        private DefaultShuffleOrder(int[] shuffled, Random random) {
            this.shuffled = shuffled;
            this.random = random;
            this.indexInShuffled = new int[shuffled.length];
            for (int i = 0; i < shuffled.length; i++) {
                indexInShuffled[shuffled[i]] = i;
            }
        }

        private static int[] shuffledOf(int length, Random random) {
            int[] values = new int[length];
            for (int i = 0; i < length; i++) {
                int swap = random.nextInt(i + 1);
                values[i] = values[swap];
                values[swap] = i;
            }
            return values;
        }

        @Override
        public int getLength() {
            return shuffled.length;
        }

        @Override
        public int getNextIndex(int index) {
            int next = indexInShuffled[index] + 1;
            return next < shuffled.length ? shuffled[next] : -1;
        }

        @Override
        public int getPreviousIndex(int index) {
            int previous = indexInShuffled[index] - 1;
            return previous >= 0 ? shuffled[previous] : -1;
        }

        @Override
        public int getFirstIndex() {
            return shuffled.length > 0 ? shuffled[0] : -1;
        }

        @Override
        public int getLastIndex() {
            return shuffled.length > 0 ? shuffled[shuffled.length - 1] : -1;
        }

        @Override
        public ShuffleOrder cloneAndInsert(int insertionIndex, int insertionCount) {
            int[] positions = new int[insertionCount];
            for (int i = 0; i < insertionCount; i++) {
                positions[i] = random.nextInt(shuffled.length + 1);
            }
            java.util.Arrays.sort(positions);
            int[] result = new int[shuffled.length + insertionCount];
            int from = 0;
            int inserted = 0;
            for (int i = 0; i < result.length; i++) {
                if (inserted < insertionCount && positions[inserted] == from) {
                    // The inserted indexes go in ascending order at their random spots, while
                    // ExoPlayer also shuffles them among themselves.
                    result[i] = insertionIndex + inserted;
                    inserted++;
                } else {
                    int value = shuffled[from++];
                    result[i] = value >= insertionIndex ? value + insertionCount : value;
                }
            }
            // The clone shares this Random, while ExoPlayer seeds a new one from it.
            return new DefaultShuffleOrder(result, random);
        }

        @Override
        public ShuffleOrder cloneAndRemove(int indexFrom, int indexToExclusive) {
            int count = indexToExclusive - indexFrom;
            int[] result = new int[shuffled.length - count];
            int j = 0;
            for (int value : shuffled) {
                if (value >= indexFrom && value < indexToExclusive)
                    continue;
                result[j++] = value >= indexToExclusive ? value - count : value;
            }
            return new DefaultShuffleOrder(result, random);
        }
    }
}
