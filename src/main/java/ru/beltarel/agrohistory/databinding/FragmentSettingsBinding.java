/*
 * Holds typed references to the views of the fragment_settings layout, whose root is a ScrollView,
 * so settings code can reach each control through a field instead of repeated ID lookups. Both
 * inflate overloads lead into bind. The layout is inflated and optionally added to a parent, then
 * bind looks up each required ID under the root in a fixed order and passes the results to the
 * private constructor. A lookup that comes back null stops the binding with a NullPointerException
 * naming that ID, so a binding instance exists only when every view was found. The instance keeps
 * no state beyond these final references and never reassigns them after construction.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.commons.TextViewExt;

/**
 * Implementing ViewBinding lets generic code get the root through getRoot. The class is final and
 * its only constructor is private, so instances come only from the static factories below, and
 * those check every view first.
 */
public final class FragmentSettingsBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows ViewBinding's View return type to
   * ScrollView so callers need no cast.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * ConstraintLayout helper views that take part in layout only. bind still requires their IDs, so
   * removing one from the XML but not from this class makes bind throw.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final Barrier barrier2;

  /**
   * The only plain Button here. Nothing in this class sets a click listener, so any reaction to
   * presses must be attached by whoever holds the binding.
   */
  @NonNull
  public final Button btnCreateReport;

  /**
   * Each CardView field is bound by the ID of the same name. The XML must declare a CardView or a
   * subclass there; otherwise the typed assignment in bind fails with ClassCastException instead
   * of the missing-view error.
   */
  @NonNull
  public final CardView cvAbout;

  @NonNull
  public final CardView cvAgroperOptions;

  @NonNull
  public final CardView cvCadasterOptions;

  @NonNull
  public final CardView cvControlActsOptions;

  @NonNull
  public final CardView cvCropPilesOptions;

  @NonNull
  public final CardView cvCropfieldsOptions;

  @NonNull
  public final CardView cvDirectoriesOptions;

  @NonNull
  public final CardView cvFarmType;

  @NonNull
  public final CardView cvFitanOptions;

  @NonNull
  public final CardView cvLayer;

  @NonNull
  public final CardView cvReport;

  @NonNull
  public final CardView cvServerOptions;

  @NonNull
  public final CardView cvServerSync;

  @NonNull
  public final CardView cvStorageAndTraffic;

  @NonNull
  public final CardView cvUser;

  /**
   * Guideline helpers draw no content of their own, but like the barriers they are looked up and
   * must exist in the layout for bind to succeed.
   */
  @NonNull
  public final Guideline glSync1;

  @NonNull
  public final Guideline glSync12;

  @NonNull
  public final Guideline glSync24;

  @NonNull
  public final Guideline glSync3;

  @NonNull
  public final Guideline glSyncNever;

  @NonNull
  public final Guideline guideline6;

  @NonNull
  public final Guideline guideline7;

  @NonNull
  public final Guideline guideline8;

  @NonNull
  public final Guideline guideline9;

  /**
   * ImageView fields get no image or listener from this class; what they show comes from the
   * layout XML alone until other code changes it.
   */
  @NonNull
  public final ImageView imgAddLayer;

  @NonNull
  public final ImageView imgLogout;

  @NonNull
  public final ImageView imgSync;

  /**
   * Nested ConstraintLayout groups. Holding the group reference lets a caller change visibility or
   * enabled state for the group container in one call.
   */
  @NonNull
  public final ConstraintLayout layoutLastSyncTime;

  @NonNull
  public final ConstraintLayout panDefaultFitanPage;

  @NonNull
  public final ConstraintLayout panLayer;

  /**
   * Only located by bind, never configured. Their range, step and starting position are whatever
   * the layout XML declares until code holding the binding sets them.
   */
  @NonNull
  public final AppCompatSeekBar sliderStoreMediaPeriod;

  @NonNull
  public final AppCompatSeekBar sliderSyncPeriod;

  /**
   * Typed as the searchablespinner library's class, not the platform Spinner. The layout must use
   * that class or a subclass under these IDs for the cast in bind to hold.
   */
  @NonNull
  public final SearchableSpinner spinLayer;

  @NonNull
  public final SearchableSpinner spinSyncFitanCropfields;

  /**
   * A platform Spinner, unlike the two SearchableSpinner fields above. bind attaches no adapter,
   * so it starts with only what the layout itself declares.
   */
  @NonNull
  public final Spinner spnDefaultFitanPage;

  /**
   * bind reads and writes no checked state on these switches, so each starts in the state the
   * layout declares until other code sets it.
   */
  @NonNull
  public final SwitchCompat swFarmType;

  @NonNull
  public final SwitchCompat swFitanTaskNotify;

  @NonNull
  public final SwitchCompat swGeometryChangeNotify;

  @NonNull
  public final SwitchCompat swNotifyAgroper;

  @NonNull
  public final SwitchCompat swShowCadaster;

  @NonNull
  public final SwitchCompat swSyncAgroper;

  @NonNull
  public final SwitchCompat swSyncCadaster;

  @NonNull
  public final SwitchCompat swSyncControlActs;

  @NonNull
  public final SwitchCompat swSyncCropPiles;

  @NonNull
  public final SwitchCompat swSyncFitan;

  @NonNull
  public final SwitchCompat swSyncMyFitan;

  @NonNull
  public final SwitchCompat swSyncStandardDirectories;

  /**
   * Plain TextView fields. bind only finds them, so any text beyond what the layout declares comes
   * from later setText calls by the holder of the binding.
   */
  @NonNull
  public final TextView tvAboutHeader;

  @NonNull
  public final TextView tvAgroperHeader;

  @NonNull
  public final TextView tvAppVersion;

  @NonNull
  public final TextView tvCadasterHeader;

  @NonNull
  public final TextView tvControlActsHeader;

  @NonNull
  public final TextView tvCropPilesHeader;

  @NonNull
  public final TextView tvCropfieldsHeader;

  @NonNull
  public final TextView tvDefaultFitanPage;

  @NonNull
  public final TextView tvDirectoriesHeader;

  @NonNull
  public final TextView tvFarmTypeHeader;

  @NonNull
  public final TextView tvFitanHeader;

  @NonNull
  public final TextView tvLastSuccessfulSync;

  @NonNull
  public final TextView tvLastSyncError;

  @NonNull
  public final TextView tvLayerHeader;

  @NonNull
  public final TextView tvReportsHeader;

  @NonNull
  public final TextView tvServerAddress;

  /**
   * Typed as the app's TextViewExt instead of TextView, so members specific to that class are
   * reachable from this field without a cast.
   */
  @NonNull
  public final TextViewExt tvServerAddressInput;

  @NonNull
  public final TextView tvServerHeader;

  @NonNull
  public final TextView tvServerSyncHeader;

  @NonNull
  public final TextView tvServerSyncPeriod;

  @NonNull
  public final TextView tvStorageHeader;

  @NonNull
  public final TextView tvStoreMedia;

  @NonNull
  public final TextView tvStoreMedia3;

  @NonNull
  public final TextView tvStoreMedia30;

  @NonNull
  public final TextView tvStoreMedia7;

  @NonNull
  public final TextView tvStoreMediaForever;

  @NonNull
  public final TextView tvStoreMediaHint;

  @NonNull
  public final TextView tvSync1;

  @NonNull
  public final TextView tvSync12;

  @NonNull
  public final TextView tvSync24;

  @NonNull
  public final TextView tvSync3;

  @NonNull
  public final TextView tvSyncFitanForCropfields;

  @NonNull
  public final TextView tvSyncNever;

  @NonNull
  public final TextView tvUserSettingsHeader;

  /**
   * The txt-prefixed fields are ordinary TextViews like the tv-prefixed ones. The prefix changes
   * nothing in how they are looked up or stored.
   */
  @NonNull
  public final TextView txtFio;

  @NonNull
  public final TextView txtFioTitle;

  @NonNull
  public final TextView txtLogin;

  @NonNull
  public final TextView txtLoginTitle;

  /**
   * Takes one argument per field, in the order the fields are declared. bind passes them by
   * position and many share a type, so swapping two same-typed arguments still compiles but wires
   * the wrong views to fields. The parameter list and the call in bind must stay aligned.
   */
  private FragmentSettingsBinding(@NonNull ScrollView rootView, @NonNull Barrier barrier,
      @NonNull Barrier barrier2, @NonNull Button btnCreateReport, @NonNull CardView cvAbout,
      @NonNull CardView cvAgroperOptions, @NonNull CardView cvCadasterOptions,
      @NonNull CardView cvControlActsOptions, @NonNull CardView cvCropPilesOptions,
      @NonNull CardView cvCropfieldsOptions, @NonNull CardView cvDirectoriesOptions,
      @NonNull CardView cvFarmType, @NonNull CardView cvFitanOptions, @NonNull CardView cvLayer,
      @NonNull CardView cvReport, @NonNull CardView cvServerOptions, @NonNull CardView cvServerSync,
      @NonNull CardView cvStorageAndTraffic, @NonNull CardView cvUser, @NonNull Guideline glSync1,
      @NonNull Guideline glSync12, @NonNull Guideline glSync24, @NonNull Guideline glSync3,
      @NonNull Guideline glSyncNever, @NonNull Guideline guideline6, @NonNull Guideline guideline7,
      @NonNull Guideline guideline8, @NonNull Guideline guideline9, @NonNull ImageView imgAddLayer,
      @NonNull ImageView imgLogout, @NonNull ImageView imgSync,
      @NonNull ConstraintLayout layoutLastSyncTime,
      @NonNull ConstraintLayout panDefaultFitanPage, @NonNull ConstraintLayout panLayer,
      @NonNull AppCompatSeekBar sliderStoreMediaPeriod, @NonNull AppCompatSeekBar sliderSyncPeriod,
      @NonNull SearchableSpinner spinLayer, @NonNull SearchableSpinner spinSyncFitanCropfields,
      @NonNull Spinner spnDefaultFitanPage, @NonNull SwitchCompat swFarmType,
      @NonNull SwitchCompat swFitanTaskNotify, @NonNull SwitchCompat swGeometryChangeNotify,
      @NonNull SwitchCompat swNotifyAgroper, @NonNull SwitchCompat swShowCadaster,
      @NonNull SwitchCompat swSyncAgroper, @NonNull SwitchCompat swSyncCadaster,
      @NonNull SwitchCompat swSyncControlActs, @NonNull SwitchCompat swSyncCropPiles,
      @NonNull SwitchCompat swSyncFitan, @NonNull SwitchCompat swSyncMyFitan,
      @NonNull SwitchCompat swSyncStandardDirectories, @NonNull TextView tvAboutHeader,
      @NonNull TextView tvAgroperHeader, @NonNull TextView tvAppVersion,
      @NonNull TextView tvCadasterHeader, @NonNull TextView tvControlActsHeader,
      @NonNull TextView tvCropPilesHeader, @NonNull TextView tvCropfieldsHeader,
      @NonNull TextView tvDefaultFitanPage, @NonNull TextView tvDirectoriesHeader,
      @NonNull TextView tvFarmTypeHeader, @NonNull TextView tvFitanHeader,
      @NonNull TextView tvLastSuccessfulSync, @NonNull TextView tvLastSyncError,
      @NonNull TextView tvLayerHeader, @NonNull TextView tvReportsHeader,
      @NonNull TextView tvServerAddress, @NonNull TextViewExt tvServerAddressInput,
      @NonNull TextView tvServerHeader, @NonNull TextView tvServerSyncHeader,
      @NonNull TextView tvServerSyncPeriod, @NonNull TextView tvStorageHeader,
      @NonNull TextView tvStoreMedia, @NonNull TextView tvStoreMedia3,
      @NonNull TextView tvStoreMedia30, @NonNull TextView tvStoreMedia7,
      @NonNull TextView tvStoreMediaForever, @NonNull TextView tvStoreMediaHint,
      @NonNull TextView tvSync1, @NonNull TextView tvSync12, @NonNull TextView tvSync24,
      @NonNull TextView tvSync3, @NonNull TextView tvSyncFitanForCropfields,
      @NonNull TextView tvSyncNever, @NonNull TextView tvUserSettingsHeader,
      @NonNull TextView txtFio, @NonNull TextView txtFioTitle, @NonNull TextView txtLogin,
      @NonNull TextView txtLoginTitle) {
    // Only stores references. No view is touched or configured here, so constructing the binding
    // has no visible effect on the screen.
    this.rootView = rootView;
    this.barrier = barrier;
    this.barrier2 = barrier2;
    this.btnCreateReport = btnCreateReport;
    this.cvAbout = cvAbout;
    this.cvAgroperOptions = cvAgroperOptions;
    this.cvCadasterOptions = cvCadasterOptions;
    this.cvControlActsOptions = cvControlActsOptions;
    this.cvCropPilesOptions = cvCropPilesOptions;
    this.cvCropfieldsOptions = cvCropfieldsOptions;
    this.cvDirectoriesOptions = cvDirectoriesOptions;
    this.cvFarmType = cvFarmType;
    this.cvFitanOptions = cvFitanOptions;
    this.cvLayer = cvLayer;
    this.cvReport = cvReport;
    this.cvServerOptions = cvServerOptions;
    this.cvServerSync = cvServerSync;
    this.cvStorageAndTraffic = cvStorageAndTraffic;
    this.cvUser = cvUser;
    this.glSync1 = glSync1;
    this.glSync12 = glSync12;
    this.glSync24 = glSync24;
    this.glSync3 = glSync3;
    this.glSyncNever = glSyncNever;
    this.guideline6 = guideline6;
    this.guideline7 = guideline7;
    this.guideline8 = guideline8;
    this.guideline9 = guideline9;
    this.imgAddLayer = imgAddLayer;
    this.imgLogout = imgLogout;
    this.imgSync = imgSync;
    this.layoutLastSyncTime = layoutLastSyncTime;
    this.panDefaultFitanPage = panDefaultFitanPage;
    this.panLayer = panLayer;
    this.sliderStoreMediaPeriod = sliderStoreMediaPeriod;
    this.sliderSyncPeriod = sliderSyncPeriod;
    this.spinLayer = spinLayer;
    this.spinSyncFitanCropfields = spinSyncFitanCropfields;
    this.spnDefaultFitanPage = spnDefaultFitanPage;
    this.swFarmType = swFarmType;
    this.swFitanTaskNotify = swFitanTaskNotify;
    this.swGeometryChangeNotify = swGeometryChangeNotify;
    this.swNotifyAgroper = swNotifyAgroper;
    this.swShowCadaster = swShowCadaster;
    this.swSyncAgroper = swSyncAgroper;
    this.swSyncCadaster = swSyncCadaster;
    this.swSyncControlActs = swSyncControlActs;
    this.swSyncCropPiles = swSyncCropPiles;
    this.swSyncFitan = swSyncFitan;
    this.swSyncMyFitan = swSyncMyFitan;
    this.swSyncStandardDirectories = swSyncStandardDirectories;
    this.tvAboutHeader = tvAboutHeader;
    this.tvAgroperHeader = tvAgroperHeader;
    this.tvAppVersion = tvAppVersion;
    this.tvCadasterHeader = tvCadasterHeader;
    this.tvControlActsHeader = tvControlActsHeader;
    this.tvCropPilesHeader = tvCropPilesHeader;
    this.tvCropfieldsHeader = tvCropfieldsHeader;
    this.tvDefaultFitanPage = tvDefaultFitanPage;
    this.tvDirectoriesHeader = tvDirectoriesHeader;
    this.tvFarmTypeHeader = tvFarmTypeHeader;
    this.tvFitanHeader = tvFitanHeader;
    this.tvLastSuccessfulSync = tvLastSuccessfulSync;
    this.tvLastSyncError = tvLastSyncError;
    this.tvLayerHeader = tvLayerHeader;
    this.tvReportsHeader = tvReportsHeader;
    this.tvServerAddress = tvServerAddress;
    this.tvServerAddressInput = tvServerAddressInput;
    this.tvServerHeader = tvServerHeader;
    this.tvServerSyncHeader = tvServerSyncHeader;
    this.tvServerSyncPeriod = tvServerSyncPeriod;
    this.tvStorageHeader = tvStorageHeader;
    this.tvStoreMedia = tvStoreMedia;
    this.tvStoreMedia3 = tvStoreMedia3;
    this.tvStoreMedia30 = tvStoreMedia30;
    this.tvStoreMedia7 = tvStoreMedia7;
    this.tvStoreMediaForever = tvStoreMediaForever;
    this.tvStoreMediaHint = tvStoreMediaHint;
    this.tvSync1 = tvSync1;
    this.tvSync12 = tvSync12;
    this.tvSync24 = tvSync24;
    this.tvSync3 = tvSync3;
    this.tvSyncFitanForCropfields = tvSyncFitanForCropfields;
    this.tvSyncNever = tvSyncNever;
    this.tvUserSettingsHeader = tvUserSettingsHeader;
    this.txtFio = txtFio;
    this.txtFioTitle = txtFioTitle;
    this.txtLogin = txtLogin;
    // Every field is final and set exactly once here, so a binding can be shared freely after
    // construction without any field changing under its readers.
    this.txtLoginTitle = txtLoginTitle;
  }

  /**
   * Overrides ViewBinding.getRoot with a covariant ScrollView return type, which Java allows for
   * overriding methods.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same ScrollView that was inflated or passed to bind, and repeated calls return
    // that one instance.
    return rootView;
  }

  /**
   * Convenience overload with no parent. The root is inflated without parent layout params, and
   * because attachToParent is false the null parent is never dereferenced.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates so both overloads share one inflate-then-bind path and one set of lookups.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and binds it. When attachToParent is true, parent must be non-null because
   * it is dereferenced to add the root.
   */
  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent but attachToRoot false lets LayoutInflater build the root's LayoutParams
    // from the parent's type without attaching it. The returned view is therefore the ScrollView
    // itself and not the parent, which inflate returns when attaching.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    // attachToParent only controls this explicit addView. The inflater call above always passes
    // false, so attachment happens in one place.
    if (attachToParent) {
      // The root is added before bind runs, so if bind then throws, the view tree has already been
      // added to the parent.
      parent.addView(root);
    }
    // Binds against the inflated root, not the parent, so lookups cannot reach sibling views the
    // parent already holds.
    return bind(root);
  }

  /**
   * Works on any already-inflated tree of this layout. The argument must be the root ScrollView,
   * because the constructor call casts it, and a different root type throws ClassCastException
   * only after all lookups succeed.
   */
  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Every view is required; the first missing ID is reported after the block.
    int id;
    // A labeled block replaces a separate throw per view. Each failed lookup breaks out to the
    // single error path below. Because id is assigned before every lookup, it still holds the
    // failing ID when control arrives there.
    missingId: {
      // findChildViewById searches the root's children and their descendants, not the root itself,
      // so an ID placed on the root ScrollView would not be found. The order of these lookups
      // decides which absent ID is reported.
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      // Only null counts as missing. A view that is present but hidden, disabled or zero-sized
      // passes this check.
      if (barrier == null) {
        break missingId;
      }

      id = R.id.barrier2;
      Barrier barrier2 = ViewBindings.findChildViewById(rootView, id);
      if (barrier2 == null) {
        break missingId;
      }

      id = R.id.btnCreateReport;
      Button btnCreateReport = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateReport == null) {
        break missingId;
      }

      id = R.id.cvAbout;
      CardView cvAbout = ViewBindings.findChildViewById(rootView, id);
      if (cvAbout == null) {
        break missingId;
      }

      id = R.id.cvAgroperOptions;
      CardView cvAgroperOptions = ViewBindings.findChildViewById(rootView, id);
      if (cvAgroperOptions == null) {
        break missingId;
      }

      id = R.id.cvCadasterOptions;
      CardView cvCadasterOptions = ViewBindings.findChildViewById(rootView, id);
      if (cvCadasterOptions == null) {
        break missingId;
      }

      id = R.id.cvControlActsOptions;
      CardView cvControlActsOptions = ViewBindings.findChildViewById(rootView, id);
      if (cvControlActsOptions == null) {
        break missingId;
      }

      id = R.id.cvCropPilesOptions;
      CardView cvCropPilesOptions = ViewBindings.findChildViewById(rootView, id);
      if (cvCropPilesOptions == null) {
        break missingId;
      }

      id = R.id.cvCropfieldsOptions;
      CardView cvCropfieldsOptions = ViewBindings.findChildViewById(rootView, id);
      if (cvCropfieldsOptions == null) {
        break missingId;
      }

      id = R.id.cvDirectoriesOptions;
      CardView cvDirectoriesOptions = ViewBindings.findChildViewById(rootView, id);
      if (cvDirectoriesOptions == null) {
        break missingId;
      }

      id = R.id.cvFarmType;
      CardView cvFarmType = ViewBindings.findChildViewById(rootView, id);
      if (cvFarmType == null) {
        break missingId;
      }

      id = R.id.cvFitanOptions;
      CardView cvFitanOptions = ViewBindings.findChildViewById(rootView, id);
      if (cvFitanOptions == null) {
        break missingId;
      }

      id = R.id.cvLayer;
      CardView cvLayer = ViewBindings.findChildViewById(rootView, id);
      if (cvLayer == null) {
        break missingId;
      }

      id = R.id.cvReport;
      CardView cvReport = ViewBindings.findChildViewById(rootView, id);
      if (cvReport == null) {
        break missingId;
      }

      id = R.id.cvServerOptions;
      CardView cvServerOptions = ViewBindings.findChildViewById(rootView, id);
      if (cvServerOptions == null) {
        break missingId;
      }

      id = R.id.cvServerSync;
      CardView cvServerSync = ViewBindings.findChildViewById(rootView, id);
      if (cvServerSync == null) {
        break missingId;
      }

      id = R.id.cvStorageAndTraffic;
      CardView cvStorageAndTraffic = ViewBindings.findChildViewById(rootView, id);
      if (cvStorageAndTraffic == null) {
        break missingId;
      }

      id = R.id.cvUser;
      CardView cvUser = ViewBindings.findChildViewById(rootView, id);
      if (cvUser == null) {
        break missingId;
      }

      // Guidelines follow the same rule as visible views: removing one from the layout makes bind
      // fail at this lookup.
      id = R.id.glSync1;
      Guideline glSync1 = ViewBindings.findChildViewById(rootView, id);
      if (glSync1 == null) {
        break missingId;
      }

      id = R.id.glSync12;
      Guideline glSync12 = ViewBindings.findChildViewById(rootView, id);
      if (glSync12 == null) {
        break missingId;
      }

      id = R.id.glSync24;
      Guideline glSync24 = ViewBindings.findChildViewById(rootView, id);
      if (glSync24 == null) {
        break missingId;
      }

      id = R.id.glSync3;
      Guideline glSync3 = ViewBindings.findChildViewById(rootView, id);
      if (glSync3 == null) {
        break missingId;
      }

      id = R.id.glSyncNever;
      Guideline glSyncNever = ViewBindings.findChildViewById(rootView, id);
      if (glSyncNever == null) {
        break missingId;
      }

      id = R.id.guideline6;
      Guideline guideline6 = ViewBindings.findChildViewById(rootView, id);
      if (guideline6 == null) {
        break missingId;
      }

      id = R.id.guideline7;
      Guideline guideline7 = ViewBindings.findChildViewById(rootView, id);
      if (guideline7 == null) {
        break missingId;
      }

      id = R.id.guideline8;
      Guideline guideline8 = ViewBindings.findChildViewById(rootView, id);
      if (guideline8 == null) {
        break missingId;
      }

      id = R.id.guideline9;
      Guideline guideline9 = ViewBindings.findChildViewById(rootView, id);
      if (guideline9 == null) {
        break missingId;
      }

      id = R.id.imgAddLayer;
      ImageView imgAddLayer = ViewBindings.findChildViewById(rootView, id);
      if (imgAddLayer == null) {
        break missingId;
      }

      id = R.id.imgLogout;
      ImageView imgLogout = ViewBindings.findChildViewById(rootView, id);
      if (imgLogout == null) {
        break missingId;
      }

      id = R.id.imgSync;
      ImageView imgSync = ViewBindings.findChildViewById(rootView, id);
      if (imgSync == null) {
        break missingId;
      }

      id = R.id.layoutLastSyncTime;
      ConstraintLayout layoutLastSyncTime = ViewBindings.findChildViewById(rootView, id);
      if (layoutLastSyncTime == null) {
        break missingId;
      }

      id = R.id.panDefaultFitanPage;
      ConstraintLayout panDefaultFitanPage = ViewBindings.findChildViewById(rootView, id);
      if (panDefaultFitanPage == null) {
        break missingId;
      }

      id = R.id.panLayer;
      ConstraintLayout panLayer = ViewBindings.findChildViewById(rootView, id);
      if (panLayer == null) {
        break missingId;
      }

      // Found like any other view. bind does not validate seek bar settings, so a slider with an
      // unexpected range still binds without complaint.
      id = R.id.sliderStoreMediaPeriod;
      AppCompatSeekBar sliderStoreMediaPeriod = ViewBindings.findChildViewById(rootView, id);
      if (sliderStoreMediaPeriod == null) {
        break missingId;
      }

      id = R.id.sliderSyncPeriod;
      AppCompatSeekBar sliderSyncPeriod = ViewBindings.findChildViewById(rootView, id);
      if (sliderSyncPeriod == null) {
        break missingId;
      }

      id = R.id.spinLayer;
      // The generic result is cast to SearchableSpinner at this assignment. If the XML holds
      // another view type under this ID, the failure is a ClassCastException here, not the
      // missing-view error.
      SearchableSpinner spinLayer = ViewBindings.findChildViewById(rootView, id);
      if (spinLayer == null) {
        break missingId;
      }

      id = R.id.spinSyncFitanCropfields;
      SearchableSpinner spinSyncFitanCropfields = ViewBindings.findChildViewById(rootView, id);
      if (spinSyncFitanCropfields == null) {
        break missingId;
      }

      id = R.id.spnDefaultFitanPage;
      Spinner spnDefaultFitanPage = ViewBindings.findChildViewById(rootView, id);
      if (spnDefaultFitanPage == null) {
        break missingId;
      }

      id = R.id.swFarmType;
      SwitchCompat swFarmType = ViewBindings.findChildViewById(rootView, id);
      if (swFarmType == null) {
        break missingId;
      }

      id = R.id.swFitanTaskNotify;
      SwitchCompat swFitanTaskNotify = ViewBindings.findChildViewById(rootView, id);
      if (swFitanTaskNotify == null) {
        break missingId;
      }

      id = R.id.swGeometryChangeNotify;
      SwitchCompat swGeometryChangeNotify = ViewBindings.findChildViewById(rootView, id);
      if (swGeometryChangeNotify == null) {
        break missingId;
      }

      id = R.id.swNotifyAgroper;
      SwitchCompat swNotifyAgroper = ViewBindings.findChildViewById(rootView, id);
      if (swNotifyAgroper == null) {
        break missingId;
      }

      id = R.id.swShowCadaster;
      SwitchCompat swShowCadaster = ViewBindings.findChildViewById(rootView, id);
      if (swShowCadaster == null) {
        break missingId;
      }

      id = R.id.swSyncAgroper;
      SwitchCompat swSyncAgroper = ViewBindings.findChildViewById(rootView, id);
      if (swSyncAgroper == null) {
        break missingId;
      }

      id = R.id.swSyncCadaster;
      SwitchCompat swSyncCadaster = ViewBindings.findChildViewById(rootView, id);
      if (swSyncCadaster == null) {
        break missingId;
      }

      id = R.id.swSyncControlActs;
      SwitchCompat swSyncControlActs = ViewBindings.findChildViewById(rootView, id);
      if (swSyncControlActs == null) {
        break missingId;
      }

      id = R.id.swSyncCropPiles;
      SwitchCompat swSyncCropPiles = ViewBindings.findChildViewById(rootView, id);
      if (swSyncCropPiles == null) {
        break missingId;
      }

      id = R.id.swSyncFitan;
      SwitchCompat swSyncFitan = ViewBindings.findChildViewById(rootView, id);
      if (swSyncFitan == null) {
        break missingId;
      }

      id = R.id.swSyncMyFitan;
      SwitchCompat swSyncMyFitan = ViewBindings.findChildViewById(rootView, id);
      if (swSyncMyFitan == null) {
        break missingId;
      }

      id = R.id.swSyncStandardDirectories;
      SwitchCompat swSyncStandardDirectories = ViewBindings.findChildViewById(rootView, id);
      if (swSyncStandardDirectories == null) {
        break missingId;
      }

      // From here on the lookups are plain TextViews, apart from tvServerAddressInput. Their order
      // matches the field order, which keeps the constructor call below easy to check against the
      // declarations.
      id = R.id.tvAboutHeader;
      TextView tvAboutHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvAboutHeader == null) {
        break missingId;
      }

      id = R.id.tvAgroperHeader;
      TextView tvAgroperHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvAgroperHeader == null) {
        break missingId;
      }

      id = R.id.tvAppVersion;
      TextView tvAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvAppVersion == null) {
        break missingId;
      }

      id = R.id.tvCadasterHeader;
      TextView tvCadasterHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvCadasterHeader == null) {
        break missingId;
      }

      id = R.id.tvControlActsHeader;
      TextView tvControlActsHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvControlActsHeader == null) {
        break missingId;
      }

      id = R.id.tvCropPilesHeader;
      TextView tvCropPilesHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvCropPilesHeader == null) {
        break missingId;
      }

      id = R.id.tvCropfieldsHeader;
      TextView tvCropfieldsHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvCropfieldsHeader == null) {
        break missingId;
      }

      id = R.id.tvDefaultFitanPage;
      TextView tvDefaultFitanPage = ViewBindings.findChildViewById(rootView, id);
      if (tvDefaultFitanPage == null) {
        break missingId;
      }

      id = R.id.tvDirectoriesHeader;
      TextView tvDirectoriesHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvDirectoriesHeader == null) {
        break missingId;
      }

      id = R.id.tvFarmTypeHeader;
      TextView tvFarmTypeHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvFarmTypeHeader == null) {
        break missingId;
      }

      id = R.id.tvFitanHeader;
      TextView tvFitanHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvFitanHeader == null) {
        break missingId;
      }

      id = R.id.tvLastSuccessfulSync;
      TextView tvLastSuccessfulSync = ViewBindings.findChildViewById(rootView, id);
      if (tvLastSuccessfulSync == null) {
        break missingId;
      }

      id = R.id.tvLastSyncError;
      TextView tvLastSyncError = ViewBindings.findChildViewById(rootView, id);
      if (tvLastSyncError == null) {
        break missingId;
      }

      id = R.id.tvLayerHeader;
      TextView tvLayerHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvLayerHeader == null) {
        break missingId;
      }

      id = R.id.tvReportsHeader;
      TextView tvReportsHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvReportsHeader == null) {
        break missingId;
      }

      id = R.id.tvServerAddress;
      TextView tvServerAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvServerAddress == null) {
        break missingId;
      }

      // The only custom app view type in this binding. Its class name in the layout must resolve
      // to ru.beltarel.agrohistory.commons.TextViewExt.
      id = R.id.tvServerAddressInput;
      TextViewExt tvServerAddressInput = ViewBindings.findChildViewById(rootView, id);
      if (tvServerAddressInput == null) {
        break missingId;
      }

      id = R.id.tvServerHeader;
      TextView tvServerHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvServerHeader == null) {
        break missingId;
      }

      id = R.id.tvServerSyncHeader;
      TextView tvServerSyncHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvServerSyncHeader == null) {
        break missingId;
      }

      id = R.id.tvServerSyncPeriod;
      TextView tvServerSyncPeriod = ViewBindings.findChildViewById(rootView, id);
      if (tvServerSyncPeriod == null) {
        break missingId;
      }

      id = R.id.tvStorageHeader;
      TextView tvStorageHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvStorageHeader == null) {
        break missingId;
      }

      id = R.id.tvStoreMedia;
      TextView tvStoreMedia = ViewBindings.findChildViewById(rootView, id);
      if (tvStoreMedia == null) {
        break missingId;
      }

      id = R.id.tvStoreMedia3;
      TextView tvStoreMedia3 = ViewBindings.findChildViewById(rootView, id);
      if (tvStoreMedia3 == null) {
        break missingId;
      }

      id = R.id.tvStoreMedia30;
      TextView tvStoreMedia30 = ViewBindings.findChildViewById(rootView, id);
      if (tvStoreMedia30 == null) {
        break missingId;
      }

      id = R.id.tvStoreMedia7;
      TextView tvStoreMedia7 = ViewBindings.findChildViewById(rootView, id);
      if (tvStoreMedia7 == null) {
        break missingId;
      }

      id = R.id.tvStoreMediaForever;
      TextView tvStoreMediaForever = ViewBindings.findChildViewById(rootView, id);
      if (tvStoreMediaForever == null) {
        break missingId;
      }

      id = R.id.tvStoreMediaHint;
      TextView tvStoreMediaHint = ViewBindings.findChildViewById(rootView, id);
      if (tvStoreMediaHint == null) {
        break missingId;
      }

      id = R.id.tvSync1;
      TextView tvSync1 = ViewBindings.findChildViewById(rootView, id);
      if (tvSync1 == null) {
        break missingId;
      }

      id = R.id.tvSync12;
      TextView tvSync12 = ViewBindings.findChildViewById(rootView, id);
      if (tvSync12 == null) {
        break missingId;
      }

      id = R.id.tvSync24;
      TextView tvSync24 = ViewBindings.findChildViewById(rootView, id);
      if (tvSync24 == null) {
        break missingId;
      }

      id = R.id.tvSync3;
      TextView tvSync3 = ViewBindings.findChildViewById(rootView, id);
      if (tvSync3 == null) {
        break missingId;
      }

      id = R.id.tvSyncFitanForCropfields;
      TextView tvSyncFitanForCropfields = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncFitanForCropfields == null) {
        break missingId;
      }

      id = R.id.tvSyncNever;
      TextView tvSyncNever = ViewBindings.findChildViewById(rootView, id);
      if (tvSyncNever == null) {
        break missingId;
      }

      id = R.id.tvUserSettingsHeader;
      TextView tvUserSettingsHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvUserSettingsHeader == null) {
        break missingId;
      }

      id = R.id.txtFio;
      TextView txtFio = ViewBindings.findChildViewById(rootView, id);
      if (txtFio == null) {
        break missingId;
      }

      id = R.id.txtFioTitle;
      TextView txtFioTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtFioTitle == null) {
        break missingId;
      }

      id = R.id.txtLogin;
      TextView txtLogin = ViewBindings.findChildViewById(rootView, id);
      if (txtLogin == null) {
        break missingId;
      }

      // Last lookup. Passing this check means no required ID was absent from the tree.
      id = R.id.txtLoginTitle;
      TextView txtLoginTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtLoginTitle == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded, so no null reaches the @NonNull constructor
      // parameters. The ScrollView cast is the one check not covered by the missing-ID path.
      return new FragmentSettingsBinding((ScrollView) rootView, barrier, barrier2, btnCreateReport,
          cvAbout, cvAgroperOptions, cvCadasterOptions, cvControlActsOptions, cvCropPilesOptions,
          cvCropfieldsOptions, cvDirectoriesOptions, cvFarmType, cvFitanOptions, cvLayer, cvReport,
          cvServerOptions, cvServerSync, cvStorageAndTraffic, cvUser, glSync1, glSync12, glSync24,
          glSync3, glSyncNever, guideline6, guideline7, guideline8, guideline9, imgAddLayer,
          imgLogout, imgSync, layoutLastSyncTime, panDefaultFitanPage, panLayer,
          sliderStoreMediaPeriod, sliderSyncPeriod, spinLayer, spinSyncFitanCropfields,
          spnDefaultFitanPage, swFarmType, swFitanTaskNotify, swGeometryChangeNotify,
          swNotifyAgroper, swShowCadaster, swSyncAgroper, swSyncCadaster, swSyncControlActs,
          swSyncCropPiles, swSyncFitan, swSyncMyFitan, swSyncStandardDirectories, tvAboutHeader,
          tvAgroperHeader, tvAppVersion, tvCadasterHeader, tvControlActsHeader, tvCropPilesHeader,
          tvCropfieldsHeader, tvDefaultFitanPage, tvDirectoriesHeader, tvFarmTypeHeader,
          tvFitanHeader, tvLastSuccessfulSync, tvLastSyncError, tvLayerHeader, tvReportsHeader,
          tvServerAddress, tvServerAddressInput, tvServerHeader, tvServerSyncHeader,
          tvServerSyncPeriod, tvStorageHeader, tvStoreMedia, tvStoreMedia3, tvStoreMedia30,
          tvStoreMedia7, tvStoreMediaForever, tvStoreMediaHint, tvSync1, tvSync12, tvSync24,
          tvSync3, tvSyncFitanForCropfields, tvSyncNever, tvUserSettingsHeader, txtFio, txtFioTitle,
          txtLogin, txtLoginTitle);
    }
    // Reached only through a break, with id naming the first absent view. getResourceName turns it
    // into the package:type/entry form. A layout lacking tvAppVersion yields a message ending in
    // id/tvAppVersion, and views listed after it are never searched, so fixing one gap may reveal
    // the next.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull return contract. Callers that must
    // survive a mismatched layout have to catch this exception themselves.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
