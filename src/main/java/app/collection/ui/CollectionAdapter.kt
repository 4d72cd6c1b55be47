/*
 * Binds a list of sneakers into RecyclerView rows, showing title, brand and model, loading a
 * preview image in the given lifecycle scope and reporting row clicks through onSneakerClick. Row
 * views are reused, so each bind first cancels the Job kept on the root's tag and disposes the
 * Disposable kept on the preview's tag, then resets the placeholder and starts a new load.
 * ListAdapter runs SneakerDiffCallback on submitted lists, treating equal ids as the same item and
 * rebinding only when the items differ by equality.
 */
package app.collection.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import by.elmera.apps.ixvivel.R
import app.navigation.launchInScope
import app.navigation.setClickListener
import by.elmera.apps.ixvivel.databinding.StudioCollectionItemBinding
import by.elmera.network.Collection
import coil.request.Disposable
import kotlinx.coroutines.Job

class CollectionAdapter(
    val lifecycleScope: LifecycleCoroutineScope,
    val onSneakerClick: (Collection.Sneaker) -> Unit,
) : ListAdapter<Collection.Sneaker, RecyclerView.ViewHolder>(SneakerDiffCallback) {

    override
    fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val sneaker = getItem(position)
        // The binding is rebuilt from itemView on every bind because the holder keeps no binding
        // of its own.
        val binding = StudioCollectionItemBinding.bind(holder.itemView)
        binding.name.text = sneaker.title
        binding.brand.text = sneaker.brand
        binding.model.text = sneaker.model
        // The root's tag holds the image loading job, the preview's tag the image request
        (binding.root.tag as? Job)?.cancel()
        (binding.preview.tag as? Disposable)?.dispose()
        // Resetting to the placeholder keeps a recycled row from showing the previous sneaker's
        // image while the new one loads.
        binding.preview.setImageResource(R.drawable.sneaker_placeholder)
        // The value from launchInScope is stored on the root tag, where the next bind of this row
        // looks for a Job to cancel.
        binding.root.tag = launchInScope(lifecycleScope) { setImage(binding, sneaker) }
        binding.root.setClickListener { onSneakerClick(sneaker) }
    }

    /**
     * A plain holder around the inflated row, so the row's views are reached through its itemView.
     */
    class CollectionViewHolder(layout: ConstraintLayout) : RecyclerView.ViewHolder(layout)

    override
    fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) : RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val layout = StudioCollectionItemBinding.bind(inflater.inflate(R.layout.studio_collection_item, parent, false))
        return CollectionViewHolder(layout.root)
    }

    object SneakerDiffCallback : DiffUtil.ItemCallback<Collection.Sneaker>() {
        override fun areItemsTheSame(oldItem: Collection.Sneaker, newItem: Collection.Sneaker): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Collection.Sneaker, newItem: Collection.Sneaker): Boolean {
            return oldItem == newItem
        }
    }
}
