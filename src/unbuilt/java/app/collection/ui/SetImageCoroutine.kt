package app.collection.ui

import by.elmera.apps.ixvivel.R
import by.elmera.network.Collection
import databinding.StudioCollectionBinding

fun setImage(binding: StudioCollectionBinding, sneaker: Collection.Sneaker) {
    val preview = binding.preview
    val imageLoader = k6.a_2.a(preview.context)
    val builder = v6.i_2.a_2(preview.context)
    builder.c = sneaker.preview
    builder.e(preview)
    builder.c(R.drawable.sneaker_placeholder)
    builder.B = R.drawable.sneaker_placeholder
    builder.C = null
    builder.b(true)
    // The request result goes into preview's tag so a rebind can dispose it.
    preview.tag = imageLoader.b(builder.a())
}
