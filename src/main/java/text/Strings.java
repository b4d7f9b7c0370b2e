package text;

import java.util.Locale;

public final class Strings {
    public static boolean contains(String text, String other, boolean ignoreCase) {
        if (ignoreCase) {
            return text.toLowerCase(Locale.ROOT).contains(other.toLowerCase(Locale.ROOT));
        }
        return text.contains(other);
    }
}
