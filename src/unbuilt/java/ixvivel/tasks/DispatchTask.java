/*
 * Runs one of two jobs chosen by mode. Mode 5 routes an event to a transport backend looked up by
 * name, transforms it, runs a ScheduledEventWork through the scheduler's guard, and reports to the
 * ScheduleCallback with null or the exception. Mode 4 initialises an analytics client once from
 * the context and stored database values. No other mode has a branch, so any other value returns
 * without effect.
 */
package ixvivel.tasks;

import analytics.AnalyticsClient;
import analytics.DatabaseResetHandler;
import analytics.DeviceDetails;
import backend.LifecycleHolder;
import com.amplitude.api.CursorWindowAllocationException;
import completion.ScheduleCallback;
import http.HttpClient;
import java.util.logging.Logger;
import lambdas.ScheduledEventWork;
import scheduler.EventScheduler;
import transport.EventRecord;
import transport.FilterModeValue;

// The library part of DispatchTask (Amplitude init and datatransport scheduling); the app part is in src/main.
public final class DispatchTask implements Runnable {
    @Override
    public final void run() {
        switch (mode) {
            case 5:
                final EventScheduler scheduler = (EventScheduler) this.target;
                final FilterModeValue eventName = (FilterModeValue) this.state;
                final ScheduleCallback futureHandler = (ScheduleCallback) this.payload;
                final EventRecord event = (EventRecord) this.callback;

                final Logger logger = EventScheduler.LOGGER;

                try {
                    final LifecycleHolder holder = scheduler.backends.get(eventName.getBackendName());
                    // An unregistered backend is logged, reported as an IllegalArgumentException,
                    // and ends the run without touching the event.
                    if (holder == null) {
                        final String errorMessage = String.format("Transport backend '%s' is not registered", eventName.getBackendName());
                        logger.warning(errorMessage);
                        futureHandler.onScheduled(new IllegalArgumentException(errorMessage));
                        return;
                    }

                    final EventRecord filteredEvent = holder.transform(event);
                    scheduler.guard.run(new ScheduledEventWork(scheduler, eventName, filteredEvent));
                    futureHandler.onScheduled(null);
                } catch (Exception ex) {
                    logger.warning("Error scheduling event " + ex.getMessage());
                    futureHandler.onScheduled(ex);
                }
                return; // Finish execution for case 5
            case 4:
                final AnalyticsClient client = (AnalyticsClient) this.target;
                Context context = (Context) this.state;
                String userId = (String) this.payload;
                AnalyticsClient oldInstance = (AnalyticsClient) this.callback;
                // An initialised client skips everything, so repeat runs do nothing.
                if (!client.initialized) {
                    try {
                        // Only the instance named $default_instance migrates preferences and
                        // database.
                        if (client.instanceName.equals("$default_instance")) {
                            AnalyticsClient.migratePreferences(context);
                            AnalyticsClient.migrateDatabase(context);
                        }
                        client.httpClient = new HttpClient(new HttpClient.Builder());
                        client.deviceDetails = new DeviceDetails(context);
                        client.deviceId = client.createDeviceId();
                        client.deviceDetails.prefetch();
                        // A given userId is set on oldInstance and saved under user_id; without
                        // one, the saved value is read back onto oldInstance.
                        if (userId != null) {
                            oldInstance.userId = userId;
                            client.database.putValue("user_id", userId);
                        } else {
                            oldInstance.userId = client.database.getValue("user_id");
                        }
                        Long longValue = client.database.getLongValue("opt_out");
                        // Opt-out is true only when the stored value is exactly 1; a missing value
                        // counts as false.
                        client.optOut = longValue != null && longValue.longValue() == 1;
                        client.previousSessionId = client.readLong("previous_session_id", -1L);
                        // A stored id of 0 or more resumes that session; the -1 default for a
                        // missing value leaves sessionId unchanged.
                        if (client.previousSessionId >= 0) {
                            client.sessionId = client.previousSessionId;
                        }
                        // A missing sequence number starts at 0; the last event, identify and time
                        // values default to -1.
                        client.sequenceNumber = client.readLong("sequence_number", (long) 0);
                        client.lastEventId = client.readLong("last_event_id", -1L);
                        client.lastIdentifyId = client.readLong("last_identify_id", -1L);
                        client.lastEventTime = client.readLong("last_event_time", -1L);
                        client.database.resetListener = new DatabaseResetHandler(client, oldInstance);
                        // The flag is set only after every step succeeds; a
                        // CursorWindowAllocationException leaves it false and clears
                        // oldInstance.apiKey, so a later run repeats the whole sequence.
                        client.initialized = true;
                    } catch (CursorWindowAllocationException e) {
                        Log.e("p7.d", String.format("Failed to initialize Amplitude SDK due to: %s", new Object[]{e.getMessage()}));
                        oldInstance.apiKey = null;
                    }
                }
                return; // Finish execution for case 4 (init)
        }
    }

    /**
     * Initialisation task, mode 4; callback is the instance whose userId and apiKey are written.
     */
    public DispatchTask(AnalyticsClient target, Context state, String payload, AnalyticsClient callback) {
        mode = 4;
        this.target = target;
        this.state = state;
        this.payload = payload;
        this.callback = callback;
    }


    /**
     * Event scheduling task, mode 5; state names the backend and callback is the event to send.
     */
    public DispatchTask(EventScheduler target, FilterModeValue state, ScheduleCallback payload, EventRecord callback) {
        mode = 5;
        this.target = target;
        this.state = state;
        this.payload = payload;
        this.callback = callback;
    }
}
