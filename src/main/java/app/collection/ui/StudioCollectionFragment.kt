package app.collection.ui

import android.os.Bundle
import android.view.View
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.navigation.DividerDecoration
import app.navigation.Router
import app.navigation.dpToPx
import app.navigation.viewBinding
import by.elmera.apps.ixvivel.databinding.StudioCollectionBinding
import by.elmera.apps.ixvivel.R
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Builds the collection screen and restores the list position kept in the view model whenever the
 * list is shown again.
 */
class StudioCollectionFragment : Fragment( R.layout.studio_collection ) {

    private val viewBinding :
            StudioCollectionBinding by viewBinding( StudioCollectionBinding::bind )

    private val viewModel : CollectionViewModel by viewModel()

    private val sharedViewModel :
            Router by sharedViewModel()

    override
    fun onViewCreated(
        v                  : View,
        savedInstanceState : Bundle?
    ) {
        val binding = viewBinding
        val model = viewModel

        val adapter =
            CollectionAdapter(
                lifecycleScope = lifecycleScope,
                onSneakerClick = { sneaker ->
                    model.selectSneakerClick( sneaker, sharedViewModel )
                }
            )
        binding.collection.apply {

            setAdapter( adapter )

            addItemDecoration(
                DividerDecoration( 8.dpToPx() )
            )
        }
        // Each emission replaces the whole adapter list. Collection is tied to the view's
        // lifecycleScope, so it ends with this view.
        model.sneakers
            .onEach( adapter::submitList )
            .launchIn( viewLifecycleOwner.lifecycleScope )
        model.hasErrors
            .onEach {

                // Runs every time hasErrors turns false, not just the first time, so the saved index
                // is applied again after each load.
                if ( !it ) {

                    binding.collection
                        .scrollToPosition( viewModel.selectedIndex )
                }
            }
            .launchIn( viewLifecycleOwner.lifecycleScope )

        // Restore the selected position once the list has been laid out
        binding.collection.doOnLayout {

            binding.collection
                .scrollToPosition( viewModel.selectedIndex )

            // Index 0 leaves the motion layout's progress as it is. Any later index jumps it to
            // its end state.
            if ( viewModel.selectedIndex > 0 ) {

                binding.motion.progress = 1f
            }
        }
    }
}
