/*
 * Function wrapper that forwards each list, null included, to the adapter's submitList.
 */
package app.collection.ui

import by.elmera.network.Collection

class SubmitListFunction(
    private val adapter: CollectionAdapter
) : Function1<List<Collection.Sneaker>?, Unit> {
    override fun invoke(list: List<Collection.Sneaker>?) {
        adapter.submitList(list)
    }
}
