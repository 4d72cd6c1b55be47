/*
 * Shows the view model's sneaker feed in a RecyclerView that snaps one item at a time, with a back
 * button that pops the router and is visible only when opened from the catalog try-on screen. On
 * view creation it may push the family policy screen once, then sets up the adapter, snap tracking
 * and feed collection. The first sneaker select is dispatched from a post on the list.
 */
package app.ui

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.PagerSnapHelper
import app.navigation.Router
import app.navigation.ScreenshotUtils
import app.navigation.setDarkStatusBar
import app.navigation.trackSnappedPosition
import app.navigation.viewBinding
import by.elmera.apps.ixvivel.R
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class FeedFragment : Fragment(R.layout.feed) {
    val binding by viewBinding(FeedBinder.BINDER)
    private val feedViewModel by sharedViewModel<FeedViewModel>()
    val router by sharedViewModel<Router>()

    override fun onResume() {
        super.onResume()
        requireActivity().setDarkStatusBar()
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) = with(binding) {
        with(feedViewModel) {
            // Read before the FamilyPolicy push below, because that push changes the current screen.
            val openedFromCatalog = router.current.value is Screen.CatalogTryOn
            // Stored in the shared view model, and the back button's visibility below is read from
            // it.
            showFocus.value = openedFromCatalog

            // The flag lives in the shared view model, so FamilyPolicy is pushed once, not again on
            // each view recreation; the family policy shows once per install, where it is required.
            if (!familyPolicyPushed && prefs.isFamilyPolicyRequired() && !prefs.familyPolicyShown) {
                router.push(Screen.FamilyPolicy)
                prefs.familyPolicyShown = true
                familyPolicyPushed = true
            }

            val adapter = SneakerAdapter(
                viewModel = this,
                lifecycleScope,
                onSneakerClick = ShowSneakerSelectHandler(this, fragment = this@FeedFragment)
            )
            binding.feed.adapter = adapter

            val snapHelper = PagerSnapHelper()
            // Snap changes go to a listener that holds both the adapter and the view model.
            binding.feed.trackSnappedPosition(snapHelper, SneakerSelectListener(adapter, this))

            // Collected in the view lifecycle scope, so collection ends when the view is destroyed
            // even if the fragment lives on.
            feed.onEach { adapter.submitList(it) }
                .launchIn(viewLifecycleOwner.lifecycleScope)

            // Posted so it runs after onViewCreated returns, not while the list is still being set
            // up.
            binding.feed.post { dispatchFirstSneakerSelect() }

            back.isVisible = showFocus.value
            back.setOnClickListener { router.pop() }

            ScreenshotUtils.syncGestureExclusion(root, binding.feed)
        }
    }
}
