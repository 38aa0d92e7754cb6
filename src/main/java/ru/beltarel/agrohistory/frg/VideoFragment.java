/*
 * Plays one video Uri in a VideoView with a MediaController. The caller sets the source through
 * setSourceFile, which must happen before the posted setup in onViewCreated runs, or the empty
 * default Uri is used. That setup logs the stream's size and bitrate, read through
 * MediaMetadataRetriever, then attaches the controller and starts playback. Any exception during
 * setup is recorded to Crashlytics, the activity navigates back and an error toast is shown.
 */
package ru.beltarel.agrohistory.frg;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.beltarel.agrohistory.AgrohistoryApp;
import ru.beltarel.agrohistory.R;

public class VideoFragment extends Fragment {
    /**
     * The posted setup falls back to Uri.EMPTY when setSourceFile was never called.
     */
    Uri sourceFile = Uri.EMPTY;
    private final String TAG = getClass().getSimpleName();

    public void setSourceFile(Uri sourceFile) {
        // A Uri without a scheme, such as one parsed from a bare path, gets the "file" scheme so
        // the retriever and the VideoView open it as a local file.
        if (sourceFile.getScheme() == null)
            sourceFile = sourceFile.buildUpon().scheme("file").build();
        this.sourceFile = sourceFile;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        VideoView videoView = v.findViewById(R.id.videoView);


        // Posting defers all setup to the main thread until the view is attached, so the
        // MediaController has a placed view to anchor to.
        videoView.post(() -> {

            try {
                Log.i(TAG, "File to play: " +sourceFile.toString());
                // Setting any click listener makes the view clickable; the empty body does nothing
                // on click.
                videoView.setOnClickListener(commonController -> {});
                MediaController mcontroller = new MediaController(AgrohistoryApp.getMainActivity());
                mcontroller.setAnchorView(videoView);

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // Metadata is read only for the log line, yet a missing key yields null, parseInt
                // then throws, and the outer catch aborts playback.
                try {
                    retriever.setDataSource(AgrohistoryApp.getContext(), sourceFile);
                    int h = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    int w = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    int b = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));

                    Log.i(TAG, String.format("Video: %d x %d, bitrate %d", h, w, b));
                } finally {
                    // The release in finally frees the retriever even when reading or parsing
                    // fails.
                    retriever.release();
                }

                videoView.setMediaController(mcontroller);
                videoView.setVideoURI(sourceFile);
                // Keeps the screen from turning off while the prepared player is playing.
                videoView.setOnPreparedListener(mediaPlayer -> mediaPlayer.setScreenOnWhilePlaying(true));
                videoView.requestFocus();
                videoView.start();
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                // Back navigation and the toast are posted to run after the current runnable has
                // finished, not inside it.
                new Handler().post(() -> {
                    AgrohistoryApp.getMainActivity().onBackPressed();
                    Toast.makeText(AgrohistoryApp.getMainActivity(), R.string.video_playback_error, Toast.LENGTH_LONG).show();
                });
            }
        });
    }
}
