// Stand-in for SiliCompressor (no registry serves it), written from the app's calls: it does not
// re-encode; compressVideo hands back a copy of the video, written to a new file in the given folder.
package com.iceteck.silicompressorr;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SiliCompressor {
    private final Context mContext;

    private SiliCompressor(Context context) {
        mContext = context;
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor(context);
    }

    /**
     * The size and bitrate asked for are not applied. Returns the path of the new file.
     */
    public String compressVideo(Uri videoUri, String destinationDir, int outWidth, int outHeight, int bitrate)
            throws IOException {
        File dir = new File(destinationDir);
        dir.mkdirs();
        File result = File.createTempFile("VIDEO_", ".mp4", dir);
        try (InputStream in = mContext.getContentResolver().openInputStream(videoUri);
             OutputStream out = new FileOutputStream(result)) {
            if (in == null)
                throw new IOException("Unable to open " + videoUri);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
        }
        return result.getAbsolutePath();
    }
}
