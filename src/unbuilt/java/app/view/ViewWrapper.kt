/*
 * Implements ViewWrapperContract, taking a nullable View in its constructor.
 */
package app.view

import android.view.View

class ViewWrapper(view: View?) : ViewWrapperContract
