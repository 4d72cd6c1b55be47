/*
 * Binds sneakers into feed rows. Each bind cancels the row's previous load job and image request,
 * shows the placeholder, then starts a new Coil load inside a job launched on the given scope. The
 * job is kept in the row root's tag and the Coil Disposable in the preview's tag, so the next bind
 * of a recycled row can find and stop both. Clicks pass the bound sneaker to the caller's
 * callback.
 */
package app.collection.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.navigation.launchInScope
import app.navigation.setClickListener
import by.elmera.apps.ixvivel.databinding.StudioFeedItemBinding
import by.elmera.apps.ixvivel.R
import by.elmera.network.Collection.Sneaker
import coil.load
import coil.request.Disposable
import kotlinx.coroutines.Job

class StudioFeedAdapter(
    private val lifecycleScope : LifecycleCoroutineScope,
    private val onSneakerClick : ( Sneaker ) -> Unit
) : ListAdapter<Sneaker, RecyclerView.ViewHolder>( SneakerDiffCallback ) {

    override fun onCreateViewHolder(
        parent   : ViewGroup,
        viewType : Int
    ) : RecyclerView.ViewHolder {

        val binding =
            StudioFeedItemBinding.bind(
                LayoutInflater.from( parent.context )
                    .inflate( R.layout.studio_feed_item, parent, false )
            )

        return StudioFeedViewHolder(

            itemView = binding.root
        )
    }

    override fun onBindViewHolder(
        holder   : RecyclerView.ViewHolder,
        position : Int
    ) {
        val sneaker = getItem( position )

        // The holder keeps no binding, so each bind re-binds to the holder's existing view just to
        // look up its child views.
        val binding =
            StudioFeedItemBinding.bind(
                holder.itemView
            )

        // Cancel pending loads
        // from previous recycle
        (binding.root.getTag() as? Job)
            ?.cancel()

        (binding.preview.getTag() as? Disposable)
            ?.dispose()

        // Reset first so a recycled row never shows the previous sneaker's image while the new one
        // loads.
        binding.preview
            .setImageResource( R.drawable.sneaker_placeholder )

        // Load new image
        binding.root.setTag(
            launchInScope(
                lifecycleScope

            ) {
                binding.preview.setTag(
                    binding.preview.load( sneaker.preview ) {
                        placeholder( R.drawable.sneaker_placeholder )
                        crossfade( true )
                    }
                )
            }
        )

        binding.root.setClickListener {
            onSneakerClick( sneaker )
        }
    }

    class StudioFeedViewHolder(
        itemView : FrameLayout
    ) : RecyclerView.ViewHolder( itemView )

    object SneakerDiffCallback :
        DiffUtil.ItemCallback<Sneaker>() {

        /**
         * Identity is full equality, so a sneaker whose fields change counts as a different item,
         * and DiffUtil removes and inserts it rather than updating it in place.
         */
        override fun areItemsTheSame(
            oldItem : Sneaker,
            newItem : Sneaker
        ) : Boolean = oldItem == newItem

        override fun areContentsTheSame(
            oldItem : Sneaker,
            newItem : Sneaker
        ) : Boolean = oldItem == newItem
    }
}
