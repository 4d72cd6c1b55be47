/*
 * Listener whose every callback throws a NullPointerException, since executing throw null raises
 * one.
 */
package app.core;

public final class NullActionListener extends ActionListener {
    
    @Override
    public void onStart() {
        throw null;
    }
    
    @Override
    public void onFailure(ResourceLoaderHolder e) {
        throw  null;
    }
    
    @Override
    public void onSuccess(ActionResult result) {
        throw  null;
    }
}
