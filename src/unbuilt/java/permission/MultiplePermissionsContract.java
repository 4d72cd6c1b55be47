/*
 * Permission request contract for several permissions at once. createIntent puts the String array
 * input into a request-permissions intent. getImmediateResult checks each permission up front and
 * answers with a name-to-granted map only when nothing needs asking. parseResult rebuilds that map
 * from the arrays in the returned intent. Every result is a Map from permission name to Boolean,
 * and failed or empty cases give an immutable empty map.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import collection.SimpleMap;
import collection.ArrayMap2;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import content.LayoutInflaterProvider;

public final class MultiplePermissionsContract extends ResultContract {

    @Override
    public Intent createIntent(Context context, Object input) {
        // The input must be a String array, or the cast throws ClassCastException.
        String[] permissions = (String[]) input;
        Intent intent = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS");
        intent.putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
        return intent;
    }

    @Override
    public ImmediateResult getImmediateResult(Context context, Object input) {
        String[] permissions = (String[]) input;
        // Nothing requested, complete right away with an empty result
        if (permissions == null || permissions.length == 0) {
            return new ImmediateResult<>(Collections.emptyMap());
        }

        // If all are already granted, there is no need to launch the Activity, complete right away
        boolean allGranted = true;
        // This holds every permission's status, but it is returned only when all are granted;
        // otherwise it is discarded.
        SimpleMap<String, Boolean> result = new ArrayMap2<>();
        for (String permission : permissions) {
            final boolean granted =
                    LayoutInflaterProvider.checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            result.put(permission, granted);
            // For example, with A granted and B denied, allGranted ends false, so the method
            // returns null and the map is dropped.
            allGranted = allGranted && granted;
        }

        if (allGranted) {
            return new ImmediateResult<>(result);
        }

        // Continue with starting the launcher by returning null
        return null;
    }

    @Override
    public Object parseResult(int resultCode, Intent intent) {
        // Any result code other than OK, such as a cancelled request, yields an empty map rather
        // than a map of denials.
        if (resultCode != Activity.RESULT_OK) {
            return Collections.emptyMap();
        }

        final Map<String, Boolean> noResult = Collections.emptyMap();
        if (intent == null) {
            return noResult;
        }

        // Keys are read back from the returned intent, not taken from the original input.
        final String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        final int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");

        if ((grantResults == null) || (permissions == null)) {
            return noResult;
        }

        Map<String, Boolean> permissionMap = new HashMap<String, Boolean>();

        // This pairs entries by index and relies on grantResults having at least
        // permissions.length entries. For example, [A, B] with [GRANTED, DENIED] gives {A=true,
        // B=false}, and a duplicated name keeps its last result.
        for (int length = permissions.length, i = 0; i < length; i++) {
            permissionMap.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }

        return permissionMap;
    }
}
