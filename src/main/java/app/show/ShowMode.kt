package app.show

/**
 * How the try-on view gets its frames: Active feeds a still image from the assets instead of the
 * camera (the show mode of the debug settings), Inactive uses the camera.
 */
sealed class ShowMode {
    class Active(val path: String = "show.jpg", val frameDelay: Long = 40) : ShowMode()

    object Inactive : ShowMode()
}
