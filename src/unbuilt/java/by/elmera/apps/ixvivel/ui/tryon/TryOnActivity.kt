/*
 * Runs the sneaker try-on screen. On creation it checks the SDK's init result, picks the starting
 * sneaker from the "selected_model" extra and applies it, then shows onboarding if the preferences
 * don't record it yet. A TryOnController is shared both ways: the activity registers itself as the
 * controller's view, and the nested click listener goes back through that controller to reach the
 * SDK renderer. A screenshot posts a draw to the render surface's handler, waits on a latch, flips
 * the rows, stretches a watermark over the image and opens ScreenshotFragment on the back stack.
 * The camera is enabled at once when permission is already held, otherwise after request code 101
 * is granted.
 */
package by.elmera.apps.ixvivel.ui.tryon

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import app.common.util.ext.AppUtils
import by.elmera.apps.ixvivel.R
import by.elmera.apps.ixvivel.model.SneakerData
import by.elmera.sdk.ixvivel.ui.IxviVelApi
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch

class TryOnActivity : AppCompatActivity() {

    private val viewController: TryOnController = TryOnController()

    private var currentRecyclerPosition: Int = -1

    /**
     * The fraction is scaled by 100, so 0.42 sets the bar to 42.
     */
    fun showProgress(progress: Float) {
        (findViewById<View>(R.id.progress) as ProgressBar).visibility = View.VISIBLE;
        (findViewById<View>(R.id.progress) as ProgressBar).progress = (progress * 100).toInt()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_try_on)
        (findViewById<View>(R.id.img_back) as ImageView).setOnClickListener(
            ButtonClickListener(0, this)
        )
        (findViewById<View>(R.id.btn_screenshot) as ImageView).setOnClickListener(
            ButtonClickListener(1, this)
        )

        // This is set before any other controller call, because the screenshot listener reads the
        // activity back through controller.view.
        viewController.view = this

        // Returns before any sneaker is applied, but the back and screenshot listeners are already
        // attached.
        if (viewController.sdk().initResult != IxviVelApi.InitResult.OK) {
            AppUtils.showInitFailure(this)
            return
        }

        val models: List<SneakerData?> = viewController.loadSneakers()
        val selected = viewController.loadSneakers().firstOrNull {
            it.modelId == intent.extras?.getString("selected_model")
        }
        val startPosition = models.indexOf(selected)
        // When no model matches the extra, indexOf's -1 becomes position 0, so the first sneaker
        // is shown.
        viewController.selectedPosition = if (startPosition == -1) 0 else startPosition

        viewController.applySelection(false)

        // Onboarding is shown only while this key is absent from the preferences.
        if (!viewController.preferences().prefs.contains("onboarding_shown_key")) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.setCustomAnimations(
                android.R.anim.fade_in,
                android.R.anim.fade_out
            )
            // The fragment is added over R.id.content with a back stack entry, so Back dismisses
            // it and fires the listener registered below.
            transaction.add(R.id.content, OnboardingFragment(), "onboarding_tag")
            transaction.addToBackStack(null)
            transaction.commit()
            supportFragmentManager.addOnBackStackChangedListener(OnboardingBackStackListener(this))
        } else {
            viewController.hideOnboarding()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the renderer host together with the activity.
        viewController.rendererHost.release()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 101 is the code used in checkCameraPermission. Only the first result is read because
        // only CAMERA is requested. An empty grantResults array leaves the camera off.
        if (requestCode == 101 &&
            grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED
        ) {
            viewController.setCameraEnabled(true)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Drops everything super wrote, so a recreated activity starts with no saved view or
        // fragment state.
        outState.clear()
    }

    /**
     * When permission is missing, this only asks for it and returns. The camera is then enabled
     * later in onRequestPermissionsResult.
     */
    fun checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CAMERA),
                101
            )
            return
        }
        viewController.setCameraEnabled(true)
    }

    fun hideProgress() {
        (findViewById<View>(R.id.progress) as ProgressBar).visibility = View.GONE
    }

    /**
     * Action 0 closes the activity and action 1 takes a screenshot. Any other action throws when
     * clicked. The target is held as Any and cast to TryOnActivity on each click.
     */
    class ButtonClickListener(private val action: Int, target: Any) :
        View.OnClickListener {
        private val target: Any = target

        override fun onClick(view: View) {
            when (action) {
                0 -> (target as TryOnActivity).finish()
                1 -> {
                    val controller = (target as TryOnActivity).viewController
                    val sdk = controller.sdk()
                    val activity = controller.view
                    val api = sdk.api
                    var bitmap: Bitmap? = null
                    // If the API isn't ready or the renderer has no surface, bitmap stays null and
                    // the toast below is shown.
                    if (api.isReady) {
                        val renderer = api.renderer
                        val surface = renderer.surface
                        if (surface != null) {
                            val modelId = renderer.modelId
                            bitmap = Bitmap.createBitmap(
                                surface.frame.width(), surface.frame.height(),
                                Bitmap.Config.ARGB_8888
                            )
                            val countDownLatch = CountDownLatch(1)
                            // Four bytes per ARGB_8888 pixel, so a 1080x1920 frame needs 8,294,400
                            // bytes.
                            val pixels: ByteBuffer = ByteBuffer.allocate(
                                surface.frame.width() * surface.frame.height() * 4
                            )
                            // The draw runs on the surface's handler thread. await blocks this
                            // click until the latch, which is handed only to surface.draw, reaches
                            // zero.
                            if (surface.handler.post(Runnable { surface.draw(pixels, countDownLatch) })) {
                                try {
                                    countDownLatch.await()
                                } catch (ignored: InterruptedException) {
                                }
                                val flipped: ByteBuffer = ByteBuffer.allocate(
                                    surface.frame.width() * surface.frame.height() * 4
                                )
                                // The rendered rows come bottom-up, so they are written in reverse order
                                for (i in 0 until bitmap.height) {
                                    val row = ByteArray(bitmap.width * 4)
                                    pixels.get(row)
                                    // Source row i lands at row height-i-1. For example, with
                                    // height 3, row 0 is written at offset 2*width*4.
                                    flipped.position(bitmap.width * 4 * (bitmap.height - i - 1))
                                    flipped.put(row)
                                }
                                // The buffer is rewound after the writes, so copyPixelsFromBuffer
                                // reads from the first byte.
                                flipped.position(0)
                                bitmap.copyPixelsFromBuffer(flipped)
                                AppUtils.logEvent("photo_taken", "model", modelId)
                            }
                        }
                    }
                    if (bitmap != null) {
                        val paint = Paint()
                        val canvas = Canvas(bitmap)
                        val stream = activity.assets.open("watermark.png")
                        val watermark =
                            stream.use { BitmapFactory.decodeStream(it) }
                        paint.xfermode =
                            PorterDuffXfermode(PorterDuff.Mode.SRC_OVER)
                        // The whole watermark is scaled onto the whole bitmap, and SRC_OVER blends
                        // it by its alpha on top of the frame.
                        canvas.drawBitmap(
                            watermark,
                            Rect(0, 0, watermark.width, watermark.height),
                            Rect(0, 0, bitmap.width, bitmap.height),
                            paint
                        )
                    }
                    if (bitmap == null) {
                        Toast.makeText(
                            activity,
                            "No image available",
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                    val bundle = Bundle()
                    // The bitmap travels to ScreenshotFragment as a Parcelable in its arguments.
                    bundle.putParcelable("screenshot", bitmap)
                    val fragment: Fragment =
                        ScreenshotFragment()
                    fragment.arguments = bundle
                    val beginTransaction: FragmentTransaction =
                        activity.supportFragmentManager.beginTransaction()
                    beginTransaction.setCustomAnimations(
                        R.anim.fragment_enter,
                        android.R.anim.slide_out_right
                    )
                    // A back stack entry lets Back remove the screenshot view and reveal the
                    // try-on screen again.
                    beginTransaction.add(R.id.content, fragment, null)
                    beginTransaction.addToBackStack(null)
                    beginTransaction.commit()
                }
                else -> throw IllegalStateException()
            }
        }
    }

    companion object {
        /**
         * Puts the model id under "selected_model", the key onCreate compares against each loaded
         * sneaker's modelId.
         */
        @JvmStatic
        fun start(context: Context, modelId: String) {
            val intent = Intent(context, TryOnActivity::class.java)
            val bundle = Bundle()
            bundle.putString("selected_model", modelId)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
