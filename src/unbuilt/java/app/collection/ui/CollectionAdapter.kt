package app.collection.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import by.elmera.apps.ixvivel.R
import by.elmera.network.Collection
import databinding.StudioCollectionBinding
import kotlinx.coroutines.Job
import util.launchInLifecycle
import util.setClickListener

class CollectionAdapter(
    val lifecycleOwner: androidx.lifecycle.l_2,
    val onItemClick: (Collection.Sneaker) -> Unit,
) : ListAdapter<Collection.Sneaker, RecyclerView.ViewHolder>(SneakerDiffCallback) {

    override
    fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Bindings are rebuilt from itemView on every bind, because the holder keeps no reference
        // to them.
        val sneaker = getItem(position)
        val binding = StudioCollectionBinding.bind(holder.itemView)
        binding.name.text = y1.r_2.l(sneaker)
        binding.brand.text = sneaker.brand
        binding.model.text = sneaker.model
        // The root's tag holds the image loading job, the preview's tag the image request
        (binding.root.tag as? Job)?.cancel()
        (binding.preview.tag as? v6.e_2)?.dispose()
        // Shows the placeholder until the new image loads, rather than the old row's picture.
        binding.preview.setImageResource(R.drawable.sneaker_placeholder)
        // The job is kept in the tag so the next bind of this view can cancel it.
        binding.root.tag = launchInLifecycle(lifecycleOwner) { setImage(binding, sneaker) }
        setClickListener(binding.root) { onItemClick(sneaker) }
    }

    class CollectionViewHolder(layout: ConstraintLayout) : RecyclerView.ViewHolder(layout)

    override
    fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ) : RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView attaches the view itself.
        val layout = StudioCollectionBinding.bind(inflater.inflate(R.layout.studio_collection_item, parent, false))
        return CollectionViewHolder(layout.root)
    }

    object SneakerDiffCallback : DiffUtil.ItemCallback<Collection.Sneaker>() {
        /**
         * Items match by id, so an edited sneaker with the same id is updated in place, not
         * reinserted.
         */
        override fun areItemsTheSame(oldItem: Collection.Sneaker, newItem: Collection.Sneaker): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Collection.Sneaker, newItem: Collection.Sneaker): Boolean {
            // Any field difference in equals triggers a rebind of that row.
            return oldItem == newItem
        }
    }
}
