/*
 * Map from tag name to integer index; lookups return null for unknown tags, and EMPTY is one
 * shared instance with no tags.
 */
package app.core;

import android.util.ArrayMap;

import java.util.Map;

public class TagMap {

    public final Map<String, Integer> tagIndices;
    public static final TagMap EMPTY = new TagMap(new ArrayMap<>());


    public TagMap(Map<String, Integer> tagIndices) {
        this.tagIndices = tagIndices;
    }


    public Integer getTagIndex(String tag) {
        return tagIndices.get(tag);
    }
}
