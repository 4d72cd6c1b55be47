/*
 * One-shot layout listener for the collection screen: on its first layout change it removes
 * itself, passes the selected index to the sneaker list's e0, and sets the motion layout's
 * progress to 1 when the selection is past the first item.
 */
package app.collection.ui

import android.view.View
import databinding.CollectionFragmentBinding

class ProgressLayoutListener(
    private val binding: CollectionFragmentBinding,
    private val ui: StudioCollectionFragment
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        view: View, left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        view.removeOnLayoutChangeListener(this)
        binding.sneakerList.e0(ui.viewModel.selectedIndex)
        if (ui.viewModel.selectedIndex > 0) {
            binding.motionLayout.setProgress(1f)
        }
    }
}
