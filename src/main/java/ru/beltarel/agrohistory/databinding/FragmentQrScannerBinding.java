/*
 * Binds the QR scanner layout: a FrameLayout root holding the camera PreviewView, the flash
 * control ImageView and the ViewFinderOverlay. Inflation passes the root to bind, which looks up
 * the three children by id in order. If one is missing, bind throws with the resource name of the
 * first missing view, so the constructor only receives non-null views.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.frg.inventory.qrscanner.ViewFinderOverlay;

public final class FragmentQrScannerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PreviewView cameraPreview;

  @NonNull
  public final ImageView ivFlashControl;

  /**
   * Typed as the overlay view class from the qrscanner package; a view of another type under this
   * id fails with ClassCastException during bind, because the lookup result is assigned to this
   * type.
   */
  @NonNull
  public final ViewFinderOverlay overlay;

  private FragmentQrScannerBinding(@NonNull FrameLayout rootView,
      @NonNull PreviewView cameraPreview, @NonNull ImageView ivFlashControl,
      @NonNull ViewFinderOverlay overlay) {
    this.rootView = rootView;
    this.cameraPreview = cameraPreview;
    this.ivFlashControl = ivFlashControl;
    this.overlay = overlay;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQrScannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQrScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_qr_scanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQrScannerBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up so a missing view can be reported by name.
    int id;
    // Lookups run cameraPreview, then ivFlashControl, then overlay. If both ivFlashControl and
    // overlay are missing, id still holds ivFlashControl when the block is left, so only that view
    // is named.
    missingId: {
      id = R.id.cameraPreview;
      PreviewView cameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreview == null) {
        break missingId;
      }

      id = R.id.ivFlashControl;
      ImageView ivFlashControl = ViewBindings.findChildViewById(rootView, id);
      if (ivFlashControl == null) {
        break missingId;
      }

      id = R.id.overlay;
      ViewFinderOverlay overlay = ViewBindings.findChildViewById(rootView, id);
      if (overlay == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after all three children are found, so a wrong root
      // type shows up here as ClassCastException.
      return new FragmentQrScannerBinding((FrameLayout) rootView, cameraPreview, ivFlashControl,
          overlay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
