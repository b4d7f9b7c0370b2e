package types;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The Gson type of a stored slug list.
 */
public class StringListType extends TypeToken<ArrayList<String>> {
}
