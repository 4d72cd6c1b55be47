package app.ui

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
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
    private val binding by viewBinding(BindingInflater.BINDER)
    private val feedViewModel by sharedViewModel<FeedViewModel>()
    private val sharedViewModel by sharedViewModel<Router>()

    override fun onResume() {
        super.onResume()
        requireActivity().setDarkStatusBar()
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) = with(binding) {
        with(feedViewModel) {
            // Read before the Options push below, because that push changes the current screen.
            val openedFromCounter = sharedViewModel.current.value is Screen.Counter
            showFocus.value = openedFromCounter

            // The flag lives in the shared view model, so Options is pushed once, not again on
            // each view recreation.
            if (!optionsShowed) {
                sharedViewModel.push(Screen.Options.Entry)
                optionsShowed = true
            }

            val adapter = SneakerAdapter(
                viewModel = this,
                lifecycleScope,
                showSneaker = ShowSneakerSelectHandler(this, fragment = this@FeedFragment)
            )
            binding.feed.adapter = adapter

            val snapHelper = androidx.recyclerview.widget.w_2()
            binding.feed.trackSnappedPosition(snapHelper, SneakerSelectListener(adapter, this))

            feed.onEach { adapter.submitList(it) }
                .launchIn(lifecycleScope)

            // Posted so the first selection runs after this setup finishes and the list is
            // attached.
            binding.feed.post { dispatchFirstSneakerSelect() }

            // Set once from the value assigned above; later showFocus changes do not update it.
            back.isVisible = showFocus.value
            back.setOnClickListener { sharedViewModel.showLastRandomImmedlately() }

            ScreenshotUtils.syncGestureExclusion(root, binding.feed)
        }
    }
}
