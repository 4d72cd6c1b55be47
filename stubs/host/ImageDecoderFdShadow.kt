// Stand-in for the SDK 35 ImageDecoder file-descriptor entry that Robolectric's legacy graphics shadow lacks (content URIs).
package host

import android.graphics.ImageDecoder
import java.io.FileDescriptor
import java.io.FileInputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowImageDecoder

/**
 * ImageView.setImageURI on a content URI decodes through nCreate(FileDescriptor, length, ...) at
 * SDK 35; this reads the descriptor through the shadow's stream decoder.
 */
@Implements(ImageDecoder::class, isInAndroidSdk = false)
class ImageDecoderFdShadow : ShadowImageDecoder() {
    companion object {
        @JvmStatic
        @Implementation
        fun nCreate(fd: FileDescriptor, length: Long, preferAnimation: Boolean, src: ImageDecoder.Source): ImageDecoder =
            FdDecoder.create(fd, preferAnimation, src)
    }

    private object FdDecoder : ShadowImageDecoder() {
        fun create(fd: FileDescriptor, preferAnimation: Boolean, src: ImageDecoder.Source): ImageDecoder =
            nCreate(FileInputStream(fd), ByteArray(16 * 1024), preferAnimation, src)
    }
}
