/*
 * Base callback whose start, failure and success hooks all do nothing unless a subclass overrides
 * them.
 */
package app.core;

public abstract class ActionListener {

    public void onStart() {}

    public void onFailure(ResourceLoaderHolder e) {}

    public void onSuccess(ActionResult result) {}
}
