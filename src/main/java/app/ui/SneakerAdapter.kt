/*
 * Shows a list of Sneaker items as feed rows, loading each row's image in a coroutine launched on
 * the given lifecycle scope. Each bind first cancels the Job in the root tag and disposes any
 * Disposable in the image tag, then shows a placeholder and starts a new load whose Job replaces
 * the old tag. DiffUtil matches rows by id and rebinds them when equals reports a change.
 */
package app.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.navigation.launchInScope
import app.navigation.setClickListener
import by.elmera.apps.ixvivel.databinding.FeedItemBinding
import by.elmera.apps.ixvivel.R
import by.elmera.network.Sneaker
import coil.request.Disposable
import kotlinx.coroutines.Job

class SneakerAdapter(
    val viewModel: FeedViewModel,
    private val scope: LifecycleCoroutineScope,
    private val onSneakerClick: (Sneaker) -> Unit
) : ListAdapter<Sneaker, RecyclerView.ViewHolder>(SneakerDiffCallback) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = FeedItemBinding.bind(
            LayoutInflater.from(parent.context).inflate(R.layout.feed_item, parent, false)
        )
        // SneakerViewHolder takes a FrameLayout, so the root of feed_item must stay a FrameLayout.
        return SneakerViewHolder(binding.root)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Cancel the previous load and reset the image
        val sneaker = getItem(position)
        val sneakerBinding = FeedItemBinding.bind(holder.itemView)

        (sneakerBinding.root.tag as? Job)?.cancel()
        (sneakerBinding.image.tag as? Disposable)?.dispose()
        // A recycled view would otherwise show the previous sneaker's image until the new load
        // finishes.
        sneakerBinding.image.setImageResource(R.drawable.sneaker_placeholder)

        // The job is kept in the root tag so the next bind of this view can cancel it.
        sneakerBinding.root.tag = launchInScope(scope) {
            setImage(sneaker, sneakerBinding)
        }

        // The listener is replaced on each bind, so a click always passes the sneaker bound last.
        sneakerBinding.root.setClickListener {
            onSneakerClick(sneaker)
        }
    }

    class SneakerViewHolder(view: FrameLayout) : RecyclerView.ViewHolder(view)

    object SneakerDiffCallback : DiffUtil.ItemCallback<Sneaker>() {
        /**
         * Rows match by id. Contents compare by equals, so any changed field rebinds the row.
         */
        override fun areItemsTheSame(oldItem: Sneaker, newItem: Sneaker): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Sneaker, newItem: Sneaker): Boolean {
            return oldItem == newItem
        }
    }
}
