/*
 * Shows a preview of a file the view model points at and wires a Share button that hands it to
 * other apps through a content URI. The URI is built once in onViewCreated. If building it throws,
 * the error goes to analytics and the share button stays unwired. The close button is wired in
 * every case and pops the shared router.
 */
package app.ui

import android.content.ClipData
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import analytics.AnalyticsSink
import api.FilterMode
import app.koin.buildSneakerParams
import app.koin.sourceOf
import app.navigation.Router
import app.navigation.setClickListener
import app.navigation.viewBinding
import by.elmera.apps.ixvivel.R
import by.elmera.apps.ixvivel.databinding.ShareBinding
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Presents a preview of the file that you're about to share and 'Share' button
 */
class ShareFragment : Fragment(R.layout.share) {
    /**
     * Scoped to this fragment, so it holds the file and user state just for this screen.
     */
    private val viewModel by viewModel<ShareViewModel>()
    private val binding by viewBinding<ShareFragment, ShareBinding>(ShareBinding::bind)
    /**
     * Obtained with sharedViewModel, so the host activity's navigation stack is popped, not a
     * fragment-local one.
     */
    private val router by sharedViewModel<Router>()
    private val analytics: AnalyticsSink by inject()

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        // Catches both a null file value (the !! throws) and getUriForFile rejecting a path
        // outside the provider's roots; the authority must match the provider declared as
        // packageName plus ".fileprovider".
        runCatching {
            context
                ?.let { FileProvider.getUriForFile(it, "${it.packageName}.fileprovider", viewModel.file.value!!) }
        }
            .onSuccess { uri ->
                uri?.let {
                    binding.image.setImageURI(uri)
                    binding.share.setClickListener {
                        val context = it.context
                        val title = context.getString(R.string.share_title)
                        val intent = Intent(Intent.ACTION_SEND).apply {
                            putExtra(Intent.EXTRA_STREAM, uri)
                            // Lets the receiving app read the content URI without any storage
                            // permission of its own.
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            type = "image/jpeg"
                            // Putting the URI in ClipData as well lets the read grant apply to it
                            // when the chooser forwards the intent.
                            clipData = ClipData(title, arrayOf(type), ClipData.Item(uri))
                        }
                        context.startActivity(Intent.createChooser(intent, title))
                        // Picks what to log by mode: empty or brand pages log the selected
                        // sneaker, studio logs the collection; a null value logs nothing.
                        viewModel.user.state.value.let {
                            when (it) {
                                FilterMode.EmptyPage,
                                is FilterMode.BrandPage,
                                -> viewModel.user.sneaker.value
                                is FilterMode.Studio -> viewModel.user.collection.value
                            }?.let {
                                val source = viewModel.user.state.value.sourceOf
                                viewModel.analytics.logEvent(
                                    "Photo shared",
                                    *buildSneakerParams(it, source),
                                    "Destination" to "android_share_menu",
                                    "source" to source.label,
                                )
                            }
                        }
                    }
                }
            }
            .onFailure { analytics.logError(it, "") }

        // Wired outside the runCatching chain, so closing works even when no preview could be
        // built.
        binding.close.setClickListener { router.pop() }
    }
}
