/*
 * Uses the same kind switch as TypedProcessor for another set of callbacks: message and
 * crash-report serialization to bytes, reads over the event store's SQLite tables, JSON parsing of
 * file and binary-image records, and app info strings. In process, kind 3 runs a query and passes
 * KIND_FIVE along, whose branch turns rows into transport contexts, so the column order of that
 * SELECT and the reads in kind 5 must stay in step. Kinds not named in a switch take its default
 * branch.
 */
package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.JsonReader;
import android.util.Size;

import by.elmera.sdk.ixvivel.ui.IxviVelApi;

import com.google.firebase.FirebaseCommonRegistrar;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class TypedSerializer implements callbacks.Action, persistence.EventStore.Operation, platforminfo.LibraryVersionComponent.VersionExtractor, eventbus.EventBus.Handler, parsing.ReportJsonParser.ObjectParser, transport.Transformer, listeners.Dispatch.Callback {
    
    public static final TypedSerializer KIND_ONE = new TypedSerializer(1);
    public static final TypedSerializer KIND_THREE = new TypedSerializer(3);
    public static final TypedSerializer KIND_FOUR = new TypedSerializer(4);
    public static final TypedSerializer KIND_FIVE = new TypedSerializer(5);
    public static final TypedSerializer KIND_SIX = new TypedSerializer(6);
    public static final TypedSerializer KIND_SEVEN = new TypedSerializer(7);
    public static final TypedSerializer KIND_EIGHT = new TypedSerializer(8);
    public static final TypedSerializer KIND_NINE = new TypedSerializer(9);
    public static final TypedSerializer KIND_TEN = new TypedSerializer(10);
    public static final TypedSerializer KIND_ELEVEN = new TypedSerializer(11);
    public static final TypedSerializer KIND_TWELVE = new TypedSerializer(12);
    public static final TypedSerializer KIND_THIRTEEN = new TypedSerializer(13);
    public static final TypedSerializer KIND_FOURTEEN = new TypedSerializer(14);
    public static final TypedSerializer KIND_FIFTEEN = new TypedSerializer(15);
    public static final TypedSerializer KIND_SIXTEEN = new TypedSerializer(16);
    
    public final int kind;
    
    public TypedSerializer(int i) {
        kind = i;
    }
    
    @Override
    public Object process(Object o) {
        switch(kind) {
            // The default branch is written first but still catches every kind other than 3, 4, 5,
            // 6 and 14; it serializes a message to bytes.
            default:
                byte[] bytes;
                messages.MessageBase message = (messages.MessageBase)o;
                if (message != null) {
                    try {
                        int serializedSize = message.getSerializedSize();
                        // The array is sized exactly from getSerializedSize before writeTo fills
                        // it.
                        bytes = new byte[serializedSize];
                    CodedOutputStream.b_2 output = new CodedOutputStream.b_2(bytes, 0, serializedSize);
                    message.writeTo(output);
                if (output.d0() != 0) {
                        throw new IllegalStateException("Did not write as much data as expected.");
                    }
                        return bytes;
                    } catch (IOException e) {
                        // Write failures surface as unchecked exceptions carrying the message's
                        // own error text for a byte-array target.
                        throw new RuntimeException(message.serializingErrorMessage("byte array"), e);
                    }
                } else {
                    throw new NullPointerException();
                }
            case 3 : 
                // Lists each transport context with at least one event; distinct drops the repeats
                // the join yields when a context has several events.
                return (List<contexts.TransportContext>) persistence.EventStore.tryWithCursor(
                        ((SQLiteDatabase) o).rawQuery(
                                "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
                                new String[0]),
                        KIND_FIVE);
            case 4 : 
                Cursor cursor = (Cursor) o;
                // Reads column 0 of the next row as a Long, falling back to 0 when there are no
                // rows.
                return cursor.moveToNext() ?  Long.valueOf(cursor.getLong(0)): Long.valueOf(0L);
            case 5 : 
                Cursor cursor2 = (Cursor) o;
                ArrayList arrayList = new ArrayList();
                while (cursor2.moveToNext()) {
                    contexts.TransportContext.Builder builder = contexts.TransportContext.builder();
                    // Column 0, the id, is not read; columns 1 to 3 are the backend name, priority
                    // and extras, in the kind-3 SELECT order.
                    builder.setBackendName(cursor2.getString(1));
                    builder.setPriority(priorities.PriorityMapping.valueOf(cursor2.getInt(2)));
                    // Extras are stored as Base64 text, decoded with default flags, and stay null
                    // when the column is null.
                    String string = cursor2.getString(3);
                    ((contexts.TransportContextImpl.BuilderImpl) builder).extras = string == null ? null : Base64.decode(string, 0);
                    arrayList.add(builder.build());
                }
                return arrayList;
            case 6 : 
                Cursor cursor3 = (Cursor) o;
                ArrayList arrayList2 = new ArrayList();
                int total = 0;
                while (cursor3.moveToNext()) {
                    byte[] blob = cursor3.getBlob(0);
                    arrayList2.add(blob);
                    total += blob.length;
                }
                // Two passes are needed because the total length is known only after every row is
                // read; e.g. blobs of 3 and 2 bytes give a 5-byte array with the second copied at
                // offset 3, and no rows give an empty array.
                byte[] combined = new byte[total];
                int offset = 0;
                for (int i = 0; i < arrayList2.size(); i++) {
                    byte[] chunk = (byte[]) arrayList2.get(i);
                    System.arraycopy(chunk, 0, combined, offset, chunk.length);
                    offset += chunk.length;
                }
                return combined;
            case 14 : 
                // Encodes the crash report as JSON text, then converts it to UTF-8 bytes.
                return serialization.ReportJson.ENCODER.encode((report.CrashReport) o).getBytes(Charset.forName("UTF-8"));
        }
    }
    
    @Override
    public Object parse(JsonReader jsonReader) throws IOException {
        // Kind 10 uses the record parser, 11 and 12 build records here, and every other kind uses
        // the generic object parser.
        switch(kind) {
            default:
                return parsing.ReportJsonParser.parseObject(jsonReader);
            case 10: 
                return parsing.ReportJsonParser.parseRecord(jsonReader);
            
            case 11: 
                jsonReader.beginObject();
                
                byte[] bytes  = null;
                String nameStr = null;
                while (jsonReader.hasNext()) {
                    String nextName = jsonReader.nextName();
                    Objects.requireNonNull(nextName);
                    // Only filename and contents are read; any other key's value is skipped.
                    if (nextName.equals("filename")) {
                        nameStr = jsonReader.nextString();
                        Objects.requireNonNull(nameStr, "Null filename");
                    } else if (nextName.equals("contents")) {
                        // Contents arrive as Base64 without line wraps and are decoded to raw
                        // bytes.
                        bytes = Base64.decode(jsonReader.nextString(), Base64.NO_WRAP);
                        Objects.requireNonNull(bytes, "Null contents");
                    } else {
                        jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();

                // Missing fields are listed in the order filename, contents; e.g. neither present
                // gives "Missing required properties: filename contents".
                String str = "";
                if (nameStr == null)
                    str = str + " filename";
                if (bytes == null)
                    str = text.Strings.concat(str, " contents");
                if (!str.isEmpty())
                    throw new IllegalStateException(text.Strings.concat("Missing required properties:", str));
                return new report.FileRecord(nameStr, bytes, null);
                
            case 12:
                String name0=null;
                String uuid=null;
                Long size=null;
                Long baseAddress=null;
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    // Name, size and baseAddress are required; uuid is optional and stays null
                    // when absent.
                    switch (ViewModelCoroutineScope.nextName(jsonReader)) {
                        case "name":
                            name0 = jsonReader.nextString();
                            Objects.requireNonNull(name0, "Null name");
                            break;
                        case "size":
                            size = jsonReader.nextLong();
                            break;
                        case "uuid":
                            // uuid is decoded from Base64 to bytes, then read as text with
                            // CrashReport.UTF_8.
                            uuid = new String(Base64.decode(jsonReader.nextString(), Base64.NO_WRAP), report.CrashReport.UTF_8);
                            break;
                        case "baseAddress":
                            baseAddress = jsonReader.nextLong();
                            break;
                        default:
                            jsonReader.skipValue();
                            break;
                    }
                }
                jsonReader.endObject();
                
                // Checks run in the order baseAddress, size, name, so a record missing only size
                // and name gives "Missing required properties: size name".
                String str3 = "";
                if (baseAddress == null) str3 = str3 + " baseAddress";
                if (size == null) str3 = text.Strings.concat(str3, " size");
                if (name0 == null) str3 = text.Strings.concat(str3, " name");
                if (!str3.isEmpty())
                    throw new IllegalStateException(text.Strings.concat("Missing required properties:", str3));
                return new report.BinaryImage(baseAddress, size, name0, uuid, null);
        }
    }
    
    @Override
    public String getInstallerName(Object o) {
        // Kind 7 returns the minimum SDK level as text, or an empty string when there is no
        // application info; other kinds look up the installer package name.
        switch(kind) {
            default:
                String str = "";
                Context context = (Context) o;
                String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                // A null installer name gives an empty string; otherwise the name is passed
                // through FirebaseCommonRegistrar.a.
                return installerPackageName != null ?  FirebaseCommonRegistrar.a(installerPackageName): str;
            
            case 7:
                ApplicationInfo applicationInfo = ((Context) o).getApplicationInfo();
                return applicationInfo != null ? String.valueOf(applicationInfo.minSdkVersion) : "";

        }
    }
    
    /**
     * Forwards the payload to the sink; both arguments are cast, so other types throw
     * ClassCastException.
     */
    @Override
    public void accept(Object o, Object o2) {
        ((listeners.EventSink) o).receive((listeners.ListenerEvent.Payload) o2);
    }
    
    @Override
    public void call() {
        Size size = IxviVelApi.defaultSize;
    }
    
    @Override
    public void onEvent(eventbus.Event eventOrNull) {
        eventbus.EventBus.Handler<Object> handler = registrar.ComponentHandlers.handler;
    }
}
