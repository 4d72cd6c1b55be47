/*
 * Permission request contract for a single permission. It asks through the same
 * request-permissions intent, with the String input wrapped in a one-element array. It answers
 * immediately with TRUE when the permission is already granted or FALSE when the input is null.
 * parseResult reads only the first grant result.
 */
package permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import content.LayoutInflaterProvider;

public final class SinglePermissionContract extends ResultContract {

    @Override
    public Intent createIntent(Context context, Object input) {
        // A null input becomes a one-element array holding null.
        String[] permissions = new String[]{(String) input};
        final Intent intent = new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS");
        intent.putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
        return intent;
    }

    @Override
    public ImmediateResult getImmediateResult(Context context, Object input) {
        String permission = (String) input;
        // Shortcut if the permission is null
        if (permission == null) {
            // A null input resolves to FALSE without checking any permission.
            return new ImmediateResult<>(Boolean.FALSE);
        }

        // If already granted, there is no need to launch the Activity, complete right away
        if (LayoutInflaterProvider.checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            return new ImmediateResult<>(Boolean.TRUE);
        }

        // Continue with starting the launcher by returning null
        return null;
    }

    @Override
    public Object parseResult(int resultCode, Intent intent) {
        // A cancelled request or a missing intent counts as denied.
        if (intent == null || resultCode != Activity.RESULT_OK) {
            return false;
        }
        final int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (grantResults != null && grantResults.length != 0) {
            // Only the first entry is read, since exactly one permission was requested.
            return grantResults[0] == PackageManager.PERMISSION_GRANTED;
        }
        // A missing or empty grant array is also treated as denied.
        return false;
    }

}
