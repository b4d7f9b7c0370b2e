package collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Lists {
    public static <T> List<T> toMutableList(Collection<T> collection) {
        return new ArrayList<>(collection);
    }
}
