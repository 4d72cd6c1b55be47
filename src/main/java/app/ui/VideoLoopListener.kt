package app.ui

import android.media.MediaPlayer
import android.widget.VideoView

/**
 * Starts the video again each time it completes, so the onboarding video loops.
 */
class VideoLoopListener(private val videoView: VideoView) : MediaPlayer.OnCompletionListener {
    override fun onCompletion(player: MediaPlayer?) {
        videoView.start()
    }
}
