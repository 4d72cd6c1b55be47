package by.elmera.androidkicks.ui

import android.Manifest
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.koin.ScreenshotSender
import app.navigation.PermissionFactory
import app.navigation.Router
import app.navigation.viewBinding
import app.ui.CameraWarningVisibilityAction
import app.ui.ProgressUpdateAction
import app.ui.RenderProgressVisibility
import app.ui.SaveClickHandler
import app.ui.ShowViewModel
import app.ui.TryOnStartCoroutine
import app.ui.ViewfinderStartCoroutine
import app.ui.ViewfinderStopCoroutine
import app.ui.renderSneakers
import app.ui.showCameraHint
import app.ui.showTakePhotoVisibility
import app.ui.showViewfinderRender
import by.elmera.apps.ixvivel.R
import by.elmera.apps.ixvivel.databinding.ViewfinderBinding
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class Show {

    /**
     * The try-on camera view, behind the feed: the viewfinder the SDK renders into, the render
     * model's loading progress, the camera permission warning, the foot hint and the take-photo
     * button.
     */
    class UI : Fragment(R.layout.viewfinder) {

        private val binding by viewBinding(ViewfinderBinding::bind)

        private val viewModel: ShowViewModel by sharedViewModel()

        val router: Router by sharedViewModel()

        private val screenshotSender: ScreenshotSender by inject()

        /**
         * Drawn over each photo.
         */
        val watermarkBitmap = lazy { BitmapFactory.decodeResource(resources, R.drawable.watermark) }

        private val cameraPermission =
            PermissionFactory.createPermissionRequester(this, Manifest.permission.CAMERA)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            binding.saveButton.setOnClickListener(SaveClickHandler(binding, this, viewModel))
            val scope = viewLifecycleOwner.lifecycleScope
            scope.launchWhenStarted {
                val granted = cameraPermission.hasPermission()
                viewModel.show.setCameraPermission(granted)
                CameraWarningVisibilityAction()(binding, !granted)
                // Without the permission the camera is not started, and no hint or photo button
                // shows.
                if (granted) {
                    launch { viewModel.showEnabled.collect { viewModel.showCameraHint(binding, it) } }
                    launch { viewModel.captureRequested.collect { showTakePhotoVisibility(binding, it) } }
                    // The viewfinder is bound each time the session gets ready.
                    viewModel.readyStates.collect { viewModel.showViewfinderRender(binding) }
                }
            }
            // A model can be selected only while the session is ready.
            scope.launchWhenStarted { viewModel.readyStates.collectLatest { viewModel.renderSneakers() } }
            scope.launchWhenStarted { viewModel.loading.collect { RenderProgressVisibility()(binding, it) } }
            scope.launchWhenStarted { viewModel.progress.collect { ProgressUpdateAction()(binding, it) } }
            scope.launchWhenStarted { TryOnStartCoroutine(viewModel)() }
        }

        override fun onStart() {
            super.onStart()
            lifecycleScope.launch { ViewfinderStartCoroutine(screenshotSender, binding).run() }
        }

        override fun onStop() {
            lifecycleScope.launch { ViewfinderStopCoroutine(screenshotSender, binding).run() }
            super.onStop()
        }
    }
}
