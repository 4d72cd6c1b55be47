/*
 * Switches the collection screen between error and normal states by choosing title and subtitle
 * strings, showing or hiding the error view, and passing R.id.start with R.id.start on error or
 * R.id.end otherwise to motionLayout.G.
 */
package app.collection.ui

import android.view.View
import by.elmera.apps.ixvivel.R
import databinding.CollectionFragmentBinding

fun renderCollection(hasError: Boolean, ui: CollectionFragmentBinding, fragment: StudioCollectionFragment) {
    val titleRes = if (hasError) R.string.collection_error_title else R.string.collection_title
    val subtitleRes = if (hasError) R.string.collection_error_subtitle else R.string.collection_subtitle

    ui.motionLayout.G(R.id.start, if (hasError) R.id.start else R.id.end)

    ui.collectionError.visibility = if (hasError) View.VISIBLE else View.GONE

    ui.title.text = fragment.E(titleRes)
    ui.subtitle.text = fragment.E(subtitleRes)
}
