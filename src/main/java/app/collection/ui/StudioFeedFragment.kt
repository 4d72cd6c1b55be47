/*
 * Shows the sneaker feed with snap scrolling. Whichever row the snap helper settles on becomes the
 * selected sneaker in the view model and is logged to analytics with its position and the user's
 * source. Tapping a row that isn't selected only smooth-scrolls to it, leaving the snap callback
 * to change the selection. The sneaker list flow feeds the adapter for as long as the view lives.
 */
package app.collection.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearSnapHelper
import app.camera.DispatchRunnable
import app.koin.logSneakerSelected
import app.koin.sourceOf
import app.navigation.Router
import app.navigation.ScreenshotUtils
import app.navigation.trackSnappedPosition
import app.navigation.viewBinding
import app.ui.BackClickListener
import by.elmera.apps.ixvivel.databinding.StudioFeedBinding
import by.elmera.apps.ixvivel.R
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class StudioFeedFragment : Fragment( R.layout.studio_feed ) {

    private val viewBinding :
            StudioFeedBinding by viewBinding( StudioFeedBinding::bind )

    private val viewModel :
            StudioFeedViewModel by viewModel()

    private val sharedViewModel :
            Router by sharedViewModel()

    /**
     * Lazy and held by the fragment, so it is created on first use in onViewCreated and passes the
     * fragment's lifecycleScope, not the view's, to image loading.
     */
    private val adapter by lazy {

        StudioFeedAdapter(
            lifecycleScope = lifecycleScope,
            onSneakerClick = { sneaker ->

                if ( viewModel.selectedSneaker.value != sneaker ) {

                    val index =
                        viewModel.sneakers
                            .value
                            .indexOf( sneaker )

                    viewBinding.feed.smoothScrollToPosition( index )
                }
            }
        )
    }

    override
    fun onViewCreated(
        v                  : View,
        savedInstanceState : Bundle?
    ) {
        val binding = viewBinding
        val model = viewModel

        binding.feed.apply {

            setAdapter( this@StudioFeedFragment.adapter )

            // pos indexes the adapter's current list, so it has to match the list that submitList
            // last delivered.
            trackSnappedPosition(
                LinearSnapHelper()
            ) { pos ->

                val sneaker =
                    this@StudioFeedFragment.adapter.currentList[ pos ]

                model.selectedSneaker
                    .value = sneaker

                model.analytics
                    .logSneakerSelected(
                        sneaker,
                        pos,
                        model.user.state
                            .value
                            .sourceOf
                    )
            }
        }
        model.sneakers
            .onEach( adapter::submitList )
            .launchIn( viewLifecycleOwner.lifecycleScope )

        // Posted so the runnable runs from the feed's message queue after onViewCreated returns.
        binding.feed.post(
            DispatchRunnable(binding,model)
        )

        binding.button.setOnClickListener(
            BackClickListener(this))

        ScreenshotUtils.syncGestureExclusion(
            binding.root, binding.feed
        )
    }
}
