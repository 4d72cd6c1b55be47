/*
 * Ordered list of content items with a lookup by exact class and a pass that trims a path by each
 * visible trim item.
 */
package app.core;

import android.graphics.Path;
import android.graphics.PathMeasure;

import java.util.ArrayList;
import java.util.List;

public class ContentList {

    public List<ContentItem> items;

    public ContentList() {
        items = new ArrayList<>();
    }

    public ContentList(List<ContentItem> list) {
        items = new ArrayList<>(list);
    }

    // Applies every visible trim path to the path, last item first.
    public void applyTrimPaths(Path path) {
        for (int i = items.size() - 1; i >= 0; i--) {
            // Every item is cast to a trim path, so the list must hold only trim paths when this
            // runs; a null item passes the cast and is skipped below.
            content.TrimPath range = (content.TrimPath) items.get(i);
            ThreadLocal<PathMeasure> pathMeasure = utils.PathUtils.pathMeasure;
            if (range != null && !range.hidden) {
                // Start and end go from 0–100 to 0–1 and offset is divided by 360; e.g. start 25
                // and end 75 become 0.25 and 0.75.
                utils.PathUtils.applyTrimPath(path, ((animation.FloatAnimation) range.start).getFloatValue() / 100f, ((animation.FloatAnimation) range.end).getFloatValue() / 100f, ((animation.FloatAnimation) range.offset).getFloatValue() / 360f);
            }
        }
    }

    public <T extends ContentItem> T findItem(Class<T> cls) {
        // Matches on the exact runtime class, so subclasses of cls are not found; the first match
        // wins, and null comes back when none matches.
        for (ContentItem item : items) {
            if (item.getClass() == cls)
                return (T) item;
        }
        return null;
    }
}
