/*
 * Plays the Lottie splash: the logo loops forever at 1.2x speed, then the text starts at the same
 * speed after a 300 ms suspending delay.
 */
package app.ui

import android.animation.ValueAnimator
import by.elmera.apps.ixvivel.databinding.SplashBinding
import by.elmera.apps.ixvivel.R.raw
import kotlinx.coroutines.delay

class SplashAnimation(private val binding: SplashBinding) {
    suspend fun playAnimation() {
        with(binding.logo) {
            repeatCount = ValueAnimator.INFINITE
            speed = 1.2f
            setAnimation(raw.lottie_splash_logo)
            playAnimation()
        }
        // If the calling coroutine is cancelled during this delay, the text animation never
        // starts.
        delay(300)
        with(binding.text) {
            speed = 1.2f
            setAnimation(raw.lottie_splash_text)
            playAnimation()
        }
    }
}
