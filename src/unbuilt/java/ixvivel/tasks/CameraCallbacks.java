/*
 * Continues a Remote Config fetch once two tasks finish, one yielding the installation ID and one
 * an auth token. A failure in either becomes a failed task wrapping that task's exception. On
 * success, the ID, the token string and the stored Date go to self.a. A response whose a field is
 * nonzero is returned at once as a completed task; otherwise work continues from
 * self.e.d(response.b) via continueOnSuccess with a TaskDispatcher.
 */
package ixvivel.tasks;

import auth.AuthToken;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigClientException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import java.util.Date;
import app.camera.TaskDispatcher;
import tasks.PendingResult;
import tasks.ResultContinuation;
import tasks.TaskFactory;

// The library part of CameraCallbacks (Remote Config fetch); the app part is in src/main.
public final class CameraCallbacks implements ResultContinuation {
    @Override
    public Object then(PendingResult g) {
        com.google.firebase.remoteconfig.internal.a_2 self = (com.google.firebase.remoteconfig.internal.a_2) this.ctx;
        PendingResult configFetchTask = (PendingResult) this.first;
        PendingResult installationTokenTask = (PendingResult) this.second;
        Date d = (Date) this.extra;
        // Reading the static field makes sure the class is initialised
        int[] table = com.google.firebase.remoteconfig.internal.a_2.j;
        PendingResult result;
        // The ID task is checked first, so when both failed only its exception is reported.
        if (!configFetchTask.isSuccessful()) {
            result = TaskFactory.failed(new FirebaseRemoteConfigClientException("Firebase Installations failed to get installation ID for fetch.", configFetchTask.getException()));
        } else if (!installationTokenTask.isSuccessful()) {
            result = TaskFactory.failed(new FirebaseRemoteConfigClientException("Firebase Installations failed to get installation auth token for fetch.", installationTokenTask.getException()));
        } else {
            String installationId = (String) configFetchTask.getResult();
            String installationToken = ((AuthToken) installationTokenTask.getResult()).getToken();
            try {
                com.google.firebase.remoteconfig.internal.a_2.a_3 response = self.a(installationId, installationToken, d);
                if (response.a != 0) {
                    return TaskFactory.completed(response);
                }
                result = self.e.d(response.b).continueOnSuccess(self.c, new TaskDispatcher(response));
            } catch (FirebaseRemoteConfigException e) {
                result = TaskFactory.failed(e);
            }
        }
        return result;
    }

    /**
     * The fields are plain Objects, so then casts them back in this order.
     */
    public CameraCallbacks(com.google.firebase.remoteconfig.internal.a_2 self, PendingResult configFetchTask, PendingResult installationTokenTask, Date d) {
        this.ctx = self;
        this.first = configFetchTask;
        this.second = installationTokenTask;
        this.extra = d;
    }
}
