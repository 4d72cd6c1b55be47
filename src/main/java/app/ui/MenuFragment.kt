/*
 * Drives the two overlay buttons in the host activity's layout and a dropdown popup menu, all
 * wired up once in onActivityCreated. Both views are reached through lazily built bindings that
 * check each required child and throw an exception naming the first one missing. The buttons start
 * hidden and disabled. A collector on the shared router's current screen then fades them in only
 * while that screen is Screen.TryOn, and hides them otherwise. The menu button opens the
 * PopupWindow, whose entries dismiss it before pushing a screen, composing an email or opening a
 * link.
 */
package app.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.getSystemService
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import analytics.AnalyticsSink
import api.AppPreferences
import app.navigation.Router
import app.navigation.dpToPx
import app.navigation.openLink
import app.navigation.setClickListener
import by.elmera.apps.ixvivel.R
import by.elmera.apps.ixvivel.databinding.MenuBinding
import by.elmera.apps.ixvivel.databinding.ShowBinding
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class MenuFragment : Fragment() {
  /**
   * Resolved on first use, which happens in onActivityCreated; requireActivity throws if the
   * fragment is not attached by then.
   */
  val hostActivity by lazy { requireActivity() }

  /**
   * Built from the activity's existing content view, so R.id.viewport must already be present.
   * Each lookup first records its id in missingId, so the exception names exactly the first child
   * not found: with container present but open_catalog absent, the message names open_catalog.
   */
  private val mainBinding: ShowBinding by lazy {
    val view = hostActivity.findViewById<View>(R.id.viewport)
    // id of the child view that is checked next, reported when it is missing
    var missingId = R.id.container
    val container = ViewBindings.findChildViewById<FragmentContainerView>(view, R.id.container)
    if (container != null) {
      missingId = R.id.open_catalog
      val openCatalog = ViewBindings.findChildViewById<ImageView>(view, R.id.open_catalog)
      if (openCatalog != null) {
        missingId = R.id.open_menu
        val openMenu = ViewBindings.findChildViewById<ImageView>(view, R.id.open_menu)
        if (openMenu != null) {
          missingId = R.id.overlay
          val overlay = ViewBindings.findChildViewById<FragmentContainerView>(view, R.id.overlay)
          if (overlay != null) {
            missingId = R.id.show
            val show = ViewBindings.findChildViewById<FragmentContainerView>(view, R.id.show)
            if (show != null) {
              // The viewport itself must be a ConstraintLayout or this cast throws
              // ClassCastException; it is passed both as the binding root and as its last field.
              val root = view as ConstraintLayout
              return@lazy ShowBinding(root, container, openCatalog, openMenu, overlay, show, root)
            }
          }
        }
      }
    }
    throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
  }

  /**
   * Inflated with a null parent, so the card is attached nowhere until it becomes the content of
   * the PopupWindow built at the end of onActivityCreated. The !! throws if the activity returns
   * no LayoutInflater.
   */
  private val menuBinding: MenuBinding by lazy {
    val inflater = hostActivity.getSystemService<LayoutInflater>()!!
    val view = inflater.inflate(R.layout.menu, null, false)
    // id of the child view that is checked next, reported when it is missing
    var missingId = R.id.app_version
    val appVersion = ViewBindings.findChildViewById<TextView>(view, R.id.app_version)
    if (appVersion != null) {
      missingId = R.id.contact_us
      val contactUs = ViewBindings.findChildViewById<TextView>(view, R.id.contact_us)
      if (contactUs != null) {
        missingId = R.id.instagram
        val instagram = ViewBindings.findChildViewById<ImageButton>(view, R.id.instagram)
        if (instagram != null) {
          missingId = R.id.privacy_policy
          val privacyPolicy = ViewBindings.findChildViewById<TextView>(view, R.id.privacy_policy)
          if (privacyPolicy != null) {
            missingId = R.id.terms
            val terms = ViewBindings.findChildViewById<TextView>(view, R.id.terms)
            if (terms != null) {
              missingId = R.id.tiktok
              val tiktok = ViewBindings.findChildViewById<ImageButton>(view, R.id.tiktok)
              if (tiktok != null) {
                // The inflated root must be a CardView or the cast fails.
                return@lazy MenuBinding(view as CardView, appVersion, contactUs, instagram, privacyPolicy, terms, tiktok)
              }
            }
          }
        }
      }
    }
    throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
  }

  /**
   * Taken from the activity scope, so fragments that also use sharedViewModel share this same
   * Router.
   */
  private val router: Router by sharedViewModel()

  /**
   * Assigned only at the end of onActivityCreated; the click listeners that use it are set earlier
   * but run only on later clicks, by which time it is initialized.
   */
  lateinit var menu: PopupWindow
  private val analytics: AnalyticsSink = get()
  private val featureFlags: AppPreferences = get()

  @OptIn(InternalCoroutinesApi::class)
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    // initial state, then update 'enabled' in accordance to VTO states
    mainBinding.setButtonsEnabled(true)
    mainBinding.run {
      listOf(openMenu, openCatalog).forEach { view ->
        view.setOnApplyWindowInsetsListener(InsetsListener)
      }
      // hamburger menu button
      openMenu.setClickListener {
        // Anchors the popup below the menu button with no horizontal offset and a vertical offset
        // of 44 dp, as converted by dpToPx.
        menu.showAsDropDown(it, 0, 44.dpToPx().toInt())
      }
      // open catalog button
      openCatalog.setClickListener {
        router.push(Screen.Catalog)
        // Logged after the push, once per click.
        analytics.logEvent("Catalog opened")
      }
    }
    // Collection is paused while the fragment is below STARTED and ends with its lifecycle.
    lifecycleScope.launchWhenStarted {
      with(router) {
        // TryOnFlowMapper turns each emitted screen into true only when it is Screen.TryOn, so the
        // buttons are usable on that screen alone.
        current.collect(TryOnFlowMapper(object : FlowCollector<Boolean> {
          override suspend fun emit(value: Boolean) {
            if (value) {
              with(mainBinding) {
                listOf(openMenu, openCatalog).forEach { view ->
                  view.isEnabled = true
                  view.isClickable = true
                  // Fades in from the current alpha, which is 0 after setButtonsEnabled.
                  view.animate().alpha(1f).start()
                }
              }
            } else {
              // Animated rather than immediate, so leaving the try-on screen fades the buttons
              // out.
              mainBinding.setButtonsEnabled(false)
            }
          }
        }))
      }
    }

    menuBinding.run {
      // terms
      terms.setClickListener {
        // Each menu entry dismisses the popup first, so it does not stay over the screen or app it
        // opens.
        menu.dismiss()
        router.push(Screen.Paper.TermsOfUse)
      }
      // privacy policy
      privacyPolicy.setClickListener {
        menu.dismiss()
        router.push(Screen.Paper.PrivacyPolicy)
      }
      // email
      contactUs.setClickListener {
        menu.dismiss()
        with(it.context) {
          val packageInfo = packageManager.getPackageInfo(packageName, 0)
          // longVersionCode exists only from API 28 (P); older releases fall back to the int
          // versionCode.
          val versionStr = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            "${packageInfo.versionName} (${packageInfo.longVersionCode})"
          } else {
            "${packageInfo.versionName} (${packageInfo.versionCode})"
          }
          val device = "${Build.MANUFACTURER} ${Build.MODEL}"
          // Puts app version, device maker and model, and SDK level into the subject so each
          // message carries this context.
          val subject =
            "Shoe Studio inquiry (version: $versionStr; device: $device; Android: ${Build.VERSION.SDK_INT})"

          val uri = Uri.parse("mailto:support@shoestudio.example?subject=$subject")
          // ACTION_SENDTO with a mailto URI limits handlers to email apps; the chooser lets the
          // user pick one.
          val intent = Intent(Intent.ACTION_SENDTO, uri)

          try {
            startActivity(Intent.createChooser(intent, "Send email..."))
          } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, "No email app found", Toast.LENGTH_SHORT).show()
          }
        }
      }
      // instagram
      instagram.setClickListener {
        menu.dismiss()
        it.context.openLink("https://www.instagram.com/shoestudio/")
      }
      // tiktok
      tiktok.setClickListener {
        menu.dismiss()
        it.context.openLink("https://www.tiktok.com/@shoe_studio")
      }

      // When debug is off, GONE removes the label from layout, so the measurement below yields a
      // shorter popup.
      if (featureFlags.isDebugEnabled()) {
        appVersion.visibility = View.VISIBLE
        appVersion.text = "v2.3.8 (106)"
        // The long-press listener is attached only in debug mode and receives this fragment.
        appVersion.setOnLongClickListener(DebugMenuLongClickListener(this@MenuFragment))
      } else {
        appVersion.visibility = View.GONE
      }
    }

    menuBinding.root.run {
      // Measured without size constraints so measuredHeight covers the full content; this must run
      // after appVersion's visibility is set above.
      measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    }
    // Width wraps the content while height is fixed to the measured value.
    menu = PopupWindow(
      menuBinding.root,
      ViewGroup.LayoutParams.WRAP_CONTENT,
      menuBinding.root.measuredHeight
    ).run {
      // A focusable popup takes input focus, so the back key dismisses it instead of reaching the
      // activity.
      isFocusable = true
      // to hide the menu when clicking outside the view hierarchy
      isOutsideTouchable = true
      // run yields its last expression, so returning this assigns the configured PopupWindow to
      // menu.
      this
    }
  }

  /**
   * Always disables both buttons and makes them non-clickable. immediate=true sets alpha to 0 at
   * once, as used for the initial state; false animates the fade.
   */
  private fun ShowBinding.setButtonsEnabled(immediate: Boolean) {
    listOf(openMenu, openCatalog).forEach { view ->
      view.isEnabled = false
      view.isClickable = false
      if (immediate) {
        view.alpha = 0f
      } else {
        view.animate().alpha(0f).start()
      }
    }
  }
}
