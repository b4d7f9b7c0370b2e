package collections;

import java.util.Collection;

public final class Iterables {
    // Only a collection knows its size up front.
    public static int collectionSizeOrDefault(Iterable<?> iterable, int defaultSize) {
        return iterable instanceof Collection ? ((Collection<?>) iterable).size() : defaultSize;
    }
}
