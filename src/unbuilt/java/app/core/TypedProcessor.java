/*
 * A single class serves many callback interfaces, with kind choosing the behaviour inside each
 * method: storing a CameraX instance on a shared object, cursor reads, timeout errors,
 * crash-report JSON parsing and device info strings. Each method branches on kind only where it
 * needs to, so a kind without a branch takes that method's default path. The constants give
 * callers ready instances, and an instance holds no state beyond kind.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.util.JsonReader;
import android.util.Size;

import by.elmera.sdk.ixvivel.ui.IxviVelApi;

import com.google.android.datatransport.runtime.synchronization.SynchronizationException;

import java.io.IOException;
import java.util.Objects;

public final class TypedProcessor implements function.Function, callbacks.Action, callbacks.ValueCallback, transport.ScheduleCallback, persistence.EventStore.Operation, platforminfo.LibraryVersionComponent.VersionExtractor, parsing.ReportJsonParser.ObjectParser, tasks.Continuation, listeners.Dispatch.Callback {
    public static final TypedProcessor KIND_ONE       = new TypedProcessor(1);
    public static final TypedProcessor KIND_TWO       = new TypedProcessor(2);
    public static final TypedProcessor KIND_THREE     = new TypedProcessor(3);
    public static final TypedProcessor KIND_FOUR      = new TypedProcessor(4);
    public static final TypedProcessor KIND_SEVEN     = new TypedProcessor(7);
    public static final TypedProcessor KIND_EIGHT     = new TypedProcessor(8);
    public static final TypedProcessor KIND_NINE      = new TypedProcessor(9);
    public static final TypedProcessor KIND_TEN       = new TypedProcessor(10);
    public static final TypedProcessor KIND_ELEVEN    = new TypedProcessor(11);
    public static final TypedProcessor KIND_TWELVE    = new TypedProcessor(12);
    public static final TypedProcessor KIND_THIRTEEN  = new TypedProcessor(13);
    public static final TypedProcessor KIND_FOURTEEN  = new TypedProcessor(14);
    public static final TypedProcessor KIND_FIFTEEN   = new TypedProcessor(15);
    public static final TypedProcessor KIND_SIXTEEN   = new TypedProcessor(16);
    
    public final int kind;
    
    public TypedProcessor(int i) {
        kind = i;
    }
    
    @Override
    public Object process(Object o) {
        switch (kind) {
            case 1:
                camera.CameraX state = (camera.CameraX) o;
                androidx.camera.lifecycle.b_2 provider = androidx.camera.lifecycle.b_2.c;
                // Assigns the CameraX to the shared instance's field and returns that instance, so
                // each kind-1 call replaces the value set by the one before.
                provider.b = state;
                return provider;
            case 5:
                Throwable cause = (Throwable) o;
                // Kinds 5 and 6 never return: they wrap the given cause in a
                // SynchronizationException whose message names the step that timed out.
                throw new SynchronizationException("Timed out while trying to open db.", cause);
            case 6:
                Throwable cause2 = (Throwable) o;
                throw new SynchronizationException("Timed out while trying to acquire the lock.", cause2);
            case 7:
                Cursor cursor = (Cursor) o;
                // Advances the cursor and returns a Boolean telling whether another row was there.
                return cursor.moveToNext();
            default:
                Cursor cursor2 = (Cursor) o;
                // Reads column 0 of the next row as a Long, or null when no rows remain; every
                // kind other than 1, 5, 6 and 7 ends here.
                return (!cursor2.moveToNext()) ?  null : Long.valueOf(cursor2.getLong(0));
        }
    }
    
    @Override
    public Object parse(JsonReader jsonReader) throws IOException {
        // Kinds 11 and 12 hand off to the record and entry parsers, kind 13 reads a thread object
        // here, and the rest use the generic object parser.
        if (kind != 13) {
            if (kind != 12) {
                if (kind != 11) {
                    return parsing.ReportJsonParser.parseObject(jsonReader);
                }
                return parsing.ReportJsonParser.parseRecord(jsonReader);
            }
            return parsing.ReportJsonParser.parseEntry(jsonReader);
        } else {
            jsonReader.beginObject();
            String name = null;
            Integer importance = null;
            report.RecordList frames = null;
            
            while (jsonReader.hasNext()) {
                // Keys may come in any order, and unknown keys are skipped so extra fields are
                // tolerated.
                switch (ViewModelCoroutineScope.nextName(jsonReader)) {
                    case "frames":
                        // Frames use TypedSerializer's kind-13 instance as the element parser,
                        // which takes that class's default generic-object branch.
                        frames = parsing.ReportJsonParser.parseArray(jsonReader, TypedSerializer.KIND_THIRTEEN);
                        break;
                    case "name":
                        name = jsonReader.nextString();
                        Objects.requireNonNull(name, "Null name");
                        break;
                    case "importance":
                        importance = jsonReader.nextInt();
                        break;
                    default:
                        jsonReader.skipValue();
                        break;
                }
            }
            jsonReader.endObject();
            
            // Collects every missing field before failing, in the order name, importance, frames;
            // e.g. with only name present the message is "Missing required properties: importance
            // frames".
            String str = "";
            if (name == null) {
                str = str + " name";
            }
            if (importance == null) {
                str = text.Strings.concat(str, " importance");
            }
            if (frames == null) {
                str = text.Strings.concat(str, " frames");
            }
            if (!str.isEmpty()) {
                throw new IllegalStateException(text.Strings.concat("Missing required properties:", str));
            }
            return new report.ThreadRecord(name, importance, frames, null);
        }
    }
    
    @Override
    public String getInstallerName(Object o) {
        int n = kind;
        String str = "";
        // Kind 9 returns the target SDK level as text, or an empty string when there is no
        // application info.
        if (n == 9) {
            ApplicationInfo applicationInfo = ((Context) o).getApplicationInfo();
            return applicationInfo != null ? String.valueOf(applicationInfo.targetSdkVersion) : str;
        }
        // Other kinds report a device type from system features checked in the order tv, watch,
        // auto, embedded, with the first match winning; a device with none of them gives an empty
        // string.
        if (((Context) o).getPackageManager().hasSystemFeature("android.hardware.type.television")) {
            str = "tv";
        } else if (((Context) o).getPackageManager().hasSystemFeature("android.hardware.type.watch")) {
            str = "watch";
        } else if (((Context) o).getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {
            str = "auto";
        } else if (((Context) o).getPackageManager().hasSystemFeature("android.hardware.type.embedded")) {
            str = "embedded";
        }
        return str;
    }
    
    /**
     * Forwards the payload to the receiver; both arguments are cast, so other types throw
     * ClassCastException.
     */
    @Override
    public void accept(Object o, Object o2) {
        ((listeners.EventReceiver) o).receive((listeners.ListenerEvent.Payload) o2);
    }
    
    @Override
    public tasks.Task toTask(Object o) {
        // The cast fails on any other type; otherwise the response is ignored and an
        // already-completed task with a null result is returned.
        com.google.firebase.remoteconfig.internal.a_2.a_3 response = (com.google.firebase.remoteconfig.internal.a_2.a_3) o;
        return tasks.Tasks.forResult(null);
    }
    
    @Override
    public void call() {
        Size size = IxviVelApi.defaultSize;
    }
    
    @Override
    public void onSchedule(Exception e) {
    }
    
    @Override
    public void onSuccess(Object o) {
        Float value = (Float) o;
    }
}
