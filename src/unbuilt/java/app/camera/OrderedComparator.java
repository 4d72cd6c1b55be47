/*
 * Orders camera sizes by pixel area or files by name, chosen by a mode fixed at construction. Mode
 * 0 compares areas, and any other mode compares names.
 */
package app.camera;

import android.util.Size;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Comparator;

import storage.ReportStorage;

public final class OrderedComparator implements Comparator {
    public static final OrderedComparator BY_AREA = new OrderedComparator(0);
    public static final OrderedComparator BY_NAME_DESC = new OrderedComparator(1);
    public final int mode;

    public OrderedComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object obj, Object other) {
        switch (this.mode) {
            case 0:
                // Ascending by pixel area.
                Size size = (Size) obj;
                Size size2 = (Size) other;
                // Width and height are widened to long before multiplying so the area cannot
                // overflow int. For example, 640x480 (307200) against 1280x720 (921600) gives -1.
                return Long.signum((((long) size.getWidth()) * ((long) size.getHeight())) - (((long) size2.getWidth()) * ((long) size2.getHeight())));
            default:
                // Descending by file name.
                File file = (File) obj;
                File file2 = (File) other;
                Charset charset = ReportStorage.CHARSET;
                // The operands are swapped so names sort descending; for example, "b" comes before
                // "a".
                return file2.getName().compareTo(file.getName());
        }
    }
}
