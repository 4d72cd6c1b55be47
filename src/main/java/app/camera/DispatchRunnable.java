package app.camera;

import androidx.recyclerview.widget.RecyclerView;

import app.collection.ui.StudioFeedViewModel;
import app.render.DelayedVisibility;
import by.elmera.apps.ixvivel.databinding.StudioFeedBinding;
import callback.ValueCallback;

/**
 * Runs one of several deferred actions, selected by {@code kind}, on a target with an argument.
 */
public final class DispatchRunnable implements Runnable {

    /**
     * Selects the branch taken in run(). Each public constructor fixes one value, and the casts in
     * run() depend on that value matching the types of target and argument.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * Private so that callers can only build the kind and type pairings listed below. 
     */
    private DispatchRunnable(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    public DispatchRunnable(StudioFeedBinding target, StudioFeedViewModel argument) {
        this(target, argument, 16);
    }

    public DispatchRunnable(ValueCallback target, Boolean argument) {
        this(target, argument, 17);
    }

    public DispatchRunnable(DelayedVisibility target, Boolean argument) {
        this(target, argument, 18);
    }


    @Override
    public void run() {
        switch (kind) {
            case 16: {
                StudioFeedBinding binding = (StudioFeedBinding) target;
                StudioFeedViewModel model = (StudioFeedViewModel) argument;

                RecyclerView view = binding.feed;
                int index = model.getSneakers().getValue().indexOf(model.getSelectedSneaker().getValue());
                // Fall back to the first item when the selection is not in the list
                view.scrollToPosition(index >= 0 ? index : 0);
                break;
            }

            case 17: {
                ValueCallback valueCallback = (ValueCallback) target;
                Boolean value = (Boolean) argument;

                valueCallback.accept(value);
                break;
            }

            case 18: {
                DelayedVisibility listener = (DelayedVisibility) target;
                Boolean value = (Boolean) argument;

                // Values that arrive while disabled are dropped, not queued.
                if (listener.enabled) {
                    listener.callback.accept(value);
                }
                break;
            }

        }
    }
}
