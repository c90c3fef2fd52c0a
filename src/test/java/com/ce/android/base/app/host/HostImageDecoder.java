package com.ce.android.base.app.host;

import android.graphics.ImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

/**
 * Robolectric's ImageDecoder shadow, which also decodes an image file opened by its descriptor
 * (ImageView.setImageURI with a file URI), reading it as a stream as a phone reads the file.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class HostImageDecoder extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
            ImageDecoder.Source src) throws IOException {
        // Reads the descriptor as a stream with a 16 * 1024 = 16384-byte buffer, handing it to the
        // shadow's stream decoding. The length is not used.
        return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, src);
    }
}
