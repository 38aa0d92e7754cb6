/*
 * Shows one ImageInfo in a MagnifierView and sets its magnification factor from the image's pixel
 * width. Before Glide loads the image, the width is read either from the Bitmap itself or by
 * decoding bounds only, without the pixels. When the load succeeds, the listener divides that
 * width by the view's measured width and sets the factor, with 2 as the floor. setImageInfo must
 * be called before the view is created, because onCreateView reads imageInfo directly.
 */
package ru.beltarel.agrohistory.frg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.InputStream;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.util.ImageInfo;

public class MagnifierFragment extends Fragment {

    /**
     * Captured in onCreate and used for Glide and for decoding bounds.
     */
    Context context;
    ImageInfo imageInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_magnifier, container, false);

        MagnifierView magnifierView = view.findViewById(R.id.imgMagnify);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this set, the decode calls below fill only outWidth and outHeight and allocate no
        // pixel memory.
        options.inJustDecodeBounds = true;

        RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide handle the failure as usual; the factor is then left
                // unset.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // magnification factor: source width relative to view width, at least 2
                float f = (float)options.outWidth / view.getMeasuredWidth();
                if (f < 2) f = 2;
                magnifierView.setMFactor(f);
                // Returning false lets Glide still put the drawable into the view.
                return false;
            }
        };

        // A source outside 0 to 3 loads nothing, and the factor is never set.
        switch (imageInfo.source) {
            case 1: // Bitmap
                // The bitmap is already in memory, so its width is copied rather than decoded.
                options.outWidth = ((Bitmap)imageInfo.image).getWidth();
                Glide.with(context).load((Bitmap)imageInfo.image).listener(requestListener).into(magnifierView);
                break;
            case 0: // Uri path
                Uri absoluteUri = imageInfo.getAbsoluteSourceFileUri();
                // The bounds and the Glide load both read the absolute Uri.
                try (InputStream in = context.getContentResolver().openInputStream(absoluteUri)) {
                    BitmapFactory.decodeStream(in, null, options);
                } catch (Exception e) {
                    // width stays unknown, the factor falls back to 2
                }

                Glide.with(context).load(absoluteUri).listener(requestListener).into(magnifierView);
                break;
            case 2: // resource id
                // Decodes only the resource's bounds into options before the same resource is
                // loaded for display.
                BitmapFactory.decodeResource(context.getResources(), ((Integer)imageInfo.image).intValue(), options);
                Glide.with(context).load((Integer)imageInfo.image).listener(requestListener).into(magnifierView);
                break;
            case 3: // File
                // Decodes only the file's bounds; if the file cannot be read, the factor falls
                // back to 2.
                BitmapFactory.decodeFile(((File)imageInfo.image).getAbsolutePath(), options);
                Glide.with(context).load((File)imageInfo.image).listener(requestListener). into(magnifierView);
                break;
        }

        return view;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }
}
