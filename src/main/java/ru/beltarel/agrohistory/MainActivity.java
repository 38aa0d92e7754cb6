/*
 * The app's main screen. On start it rebuilds the session (user, cookies, Retrofit) from saved
 * state or sends the user to LoginActivity, then builds the toolbar, navigation drawer, map
 * fragment and sync UI. Drawer choices go through selectCurrentMenuItem into setCurrentFragment,
 * which swaps the single fragment container and keeps the map fragment alive by hiding it.
 * Transactions made before the activity is STARTED wait in pendingTransactions until
 * ExecutePendingTransactions replays them. Child screens push back-stack entries named after a
 * saved MapState, so going back restores the map view. Year or season changes and successful syncs
 * call tryReload, and logout tears the session down and reopens the login screen.
 */
package ru.beltarel.agrohistory;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.beltarel.agrohistory.commons.BackButtonListener;
import ru.beltarel.agrohistory.commons.CurrentUser;
import ru.beltarel.agrohistory.commons.DataReloadable;
import ru.beltarel.agrohistory.db.AppDb;
import ru.beltarel.agrohistory.db.DbHelper;
import ru.beltarel.agrohistory.frg.SyncStateFragment;
import ru.beltarel.agrohistory.frg.agroper.AgroperCardFragment;
import ru.beltarel.agrohistory.frg.agroper.AgroperListFragment;
import ru.beltarel.agrohistory.frg.agroper.AgroperSuboperationsMineListFragment;
import ru.beltarel.agrohistory.frg.cadaster.CadasterListFragment;
import ru.beltarel.agrohistory.frg.cropfield.CropfieldCardFragment;
import ru.beltarel.agrohistory.frg.cropfield.CropfieldListFragment;
import ru.beltarel.agrohistory.frg.croppile.CropPileListFragment;
import ru.beltarel.agrohistory.frg.directory.DirectoriesMenuFragment;
import ru.beltarel.agrohistory.frg.fitoanalyze.FitAnAddFragment;
import ru.beltarel.agrohistory.frg.fitoanalyze.FitAnListFragment;
import ru.beltarel.agrohistory.frg.fitoanalyze.task.FitanTaskListFragment;
import ru.beltarel.agrohistory.frg.gardening.GardeningSectionListFragment;
import ru.beltarel.agrohistory.frg.inventory.InventoryListFragment;
import ru.beltarel.agrohistory.frg.inventory.WriteoffAddFragment;
import ru.beltarel.agrohistory.frg.machine.MachineListFragment;
import ru.beltarel.agrohistory.frg.map.MapFragmentAdv;
import ru.beltarel.agrohistory.frg.map.MapState;
import ru.beltarel.agrohistory.frg.map.MapTypeDialog;
import ru.beltarel.agrohistory.frg.map.engine.google.GoogleMapManager;
import ru.beltarel.agrohistory.frg.map.engine.mapbox.MapboxMapManager;
import ru.beltarel.agrohistory.frg.map.mapmode.MapMode;
import ru.beltarel.agrohistory.frg.quality.QualityEvaluationListFragment;
import ru.beltarel.agrohistory.net.ServerSync;
import ru.beltarel.agrohistory.obj.Agroper;
import ru.beltarel.agrohistory.obj.ControlAct;
import ru.beltarel.agrohistory.obj.CropPile;
import ru.beltarel.agrohistory.obj.Cropfield;
import ru.beltarel.agrohistory.obj.Directory;
import ru.beltarel.agrohistory.obj.FitanTask;
import ru.beltarel.agrohistory.obj.Fitoanalyze;
import ru.beltarel.agrohistory.obj.GardeningSeason;
import ru.beltarel.agrohistory.obj.Machine;
import ru.beltarel.agrohistory.obj.MapProgress;
import ru.beltarel.agrohistory.obj.ObjectsCache;
import ru.beltarel.agrohistory.obj.QualityEvaluation;
import ru.beltarel.agrohistory.obj.Writeoff;
import ru.beltarel.agrohistory.util.PhotoPicker;
import ru.beltarel.agrohistory.util.U;
import ru.beltarel.agrohistory.util.UKt;

/**
 * Implements ServerSync.SyncTaskExecutor so a running ServerSyncTask can report start, progress
 * and completion through onSyncStarted, onSyncProgress and onSyncDone. Those callbacks drive
 * syncProgressDialog and reload data after a successful sync.
 */
public class MainActivity
		extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener,
				ActivityCompat.OnRequestPermissionsResultCallback,
				ServerSync.SyncTaskExecutor
{
	private NotificationManager notificationManager;
	/**
	 * App-wide object cache taken in onCreate. The year and season spinners reset it whenever the
	 * selection really changes.
	 */
	private ObjectsCache objectsCache;
	/**
	 * Toolbar currently installed as the support action bar. setToolbar compares against it so the
	 * same toolbar is not installed twice.
	 */
	private Toolbar currentToolbar;
	/**
	 * Fallback used when setToolbar receives null. The app bar is visible only while this toolbar
	 * is current.
	 */
	private Toolbar defaultToolbar;
	private NavigationView navigationView;
	public DrawerLayout drawer;
	/**
	 * Rebuilt for each toolbar in setToolbar. The previous toggle is removed from the drawer
	 * first, so the drawer has only one toggle listener at a time.
	 */
	private ActionBarDrawerToggle toggle;
	/**
	 * The one map fragment instance. It is hidden rather than removed when other screens open, and
	 * it is reused after recreation when the fragment manager restored it.
	 */
	private MapFragmentAdv mapFragmentAdv;
	private static final String TAG = "MainActivity";
	/**
	 * FIFO of transactions that could not be committed because the lifecycle was below STARTED. A
	 * null entry means "pop the whole back stack". Keeping both kinds in one list preserves their
	 * order when ExecutePendingTransactions drains it.
	 */
	private ArrayList<FragmentTransaction> pendingTransactions = new ArrayList<>();
	/**
	 * Indefinite snackbar shown while a background sync runs. Its action opens SyncStateFragment
	 * as a child screen.
	 */
	private Snackbar syncSnackBar;
	/**
	 * Survives configuration changes through ViewModelProvider, so a pending map reload requested
	 * by logout is not lost on rotation.
	 */
	private ViewModel viewModel;
	/**
	 * True until the first onResume has matched the drawer/home indicator to the restored back
	 * stack.
	 */
	private boolean justCreated = true;
	/**
	 * Drawer item id of the current top-level screen. Zero means nothing was restored, and
	 * onCreate replaces it with nav_map. It is saved in the instance state.
	 */
	private int currentMenuItemId = 0;
	/**
	 * Maps a back-stack entry name, which is the string of a MapState hash code, to that MapState.
	 * onBackPressed uses it to put the map back where the child screen was opened. The map is
	 * serialized into the saved instance state.
	 */
	private HashMap<String, MapState> mapStatesCache = new HashMap<>();

	public int notify_countNewTaskOperations;
	public int notify_countNewSubOperations;
	public int sync_countNewTaskOperations;
	public int sync_countNewSubOperations;

	public FusedLocationProviderClient fusedLocationClient;
	/**
	 * Registered in onCreate with MapTypeDialog's contract and callback. AndroidX requires such
	 * registration before the activity reaches STARTED.
	 */
	public ActivityResultLauncher<Pair<? extends String, ? extends String>> customLayerFilePicker;
	/**
	 * Non-cancelable spinner. Its negative button stops the running ServerSyncTask, which is the
	 * only way to leave it early.
	 */
	public ProgressDialog syncProgressDialog;
	/**
	 * Captured in onCreateOptionsMenu so other code can reach the options menu.
	 */
	public Menu optionMenu;
	private ActivityResultRegistry activityResultRegistry;

	private boolean userIsChanged = false; // set when the user logs out without app restart

	/**
	 * Holds isNeedReloadMap. userLogout sets it, tryReload clears it, and selecting the map drawer
	 * item triggers a reload while it is set.
	 */
	public static class ViewModel extends androidx.lifecycle.ViewModel
	{
		private boolean isNeedReloadMap = false;
	}

	/**
	 * Session restore and the login check run before super.onCreate. When redirecting, the
	 * activity finishes and calls super.onCreate(null), so no saved fragments are restored into an
	 * activity that is already closing.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		AgrohistoryApp.setValidationFlagValue( "onCreate - start" );
		Intent intent = getIntent();
		Log.i( TAG, "onCreate " + this + ", Intent(" + (intent != null ? intent.getAction() : "null") + "), savedInstanceState: " + savedInstanceState );

		// A launch from a push notification is kept. onResume opens the matching card later, or
		// the extras are forwarded to LoginActivity if login comes first.
		if (intent != null && intent.getAction() != null && intent.getAction().equals( AgrohistoryFirebaseMessagingService.getACTION_START_FROM_NOTIFICATION() ))
			notificationIntent = intent;

		// Recreation path (rotation or process restore): photo picker state, menu item, map state
		// cache, user and cookies come back from the bundle.
		if (savedInstanceState != null)
		{
			PhotoPicker.Companion.restoreFromBundle( savedInstanceState );

			currentMenuItemId = savedInstanceState.getInt( "currentMenuItemId" );
			mapStatesCache = (HashMap< String, MapState >) savedInstanceState.getSerializable( "mapStatesCache" );

			String userId = savedInstanceState.getString( "currentUser" );
			if (userId != null)
				CurrentUser.Companion.loadById( userId );

			ServerSync.Companion.SessionCookieJar cook = (ServerSync.Companion.SessionCookieJar) savedInstanceState.getSerializable( "cookies" );
			// The network session is rebuilt only when not logged in. Saved cookies are
			// reinstated, and Retrofit is initialized only if the stored server address matches a
			// web URL. Without saved cookies, a known user triggers an asynchronous login instead.
			if (!ServerSync.Companion.isLoggedIn())
			{
				if (cook != null)
					ServerSync.Companion.setCookieJar( cook );

				if (!ServerSync.Companion.retrofitIsReady())
				{
					String serverUrl = AgrohistoryApp.getServerAddr();
					if (Patterns.WEB_URL.matcher( serverUrl ).matches())
						ServerSync.Companion.initRetrofit( serverUrl );
				}

				if (cook == null && AgrohistoryApp.Companion.currentUserIsSet())
					AgrohistoryApp.getCurrentUser().tryLoginAsync( false, null );
			}

			// Marks the app initialized so the check below lets a restored instance continue.
			AgrohistoryApp.setInitialized();
		}
		else if (AgrohistoryApp.Companion.currentUserIsSet())
		{
			AgrohistoryApp.getPrefs().edit().putBoolean( "sync_needed", false ).apply();
			ServerSync.runPeriodicSync();
		}

		// Reached when nothing restored the app state or no user is set, for example after process
		// death without a bundle or after logout.
		if (!AgrohistoryApp.Companion.isInitialized() || !AgrohistoryApp.Companion.currentUserIsSet())
		{
			Log.w( TAG, "Application context is not initialized! Falling back to login activity." );
			Intent loginIntent = new Intent();
			loginIntent.setComponent( new ComponentName( this, LoginActivity.class ) );
			if (notificationIntent != null)
			{
				loginIntent.setAction( notificationIntent.getAction() );
				loginIntent.putExtras( notificationIntent );
			}
			startActivity( loginIntent );
			finish();
			super.onCreate( null );
			return;
		}

		super.onCreate( savedInstanceState );

		viewModel = new ViewModelProvider( this ).get( ViewModel.class );

		// Tablets are locked to landscape and phones to portrait. The comparison skips
		// setRequestedOrientation when the orientation already matches, since changing it can
		// recreate the activity.
		if (U.isTablet( this ))
		{
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
		}
		else
		{
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		}

		Runtime rt = Runtime.getRuntime();
		Log.i( TAG, "onCreate: maxMemory: " + rt.maxMemory() / 1024 / 1024 + "Mb" );
		ActivityManager am = (ActivityManager) getSystemService( ACTIVITY_SERVICE );
		if (am != null)
		{
			final int memoryClass = am.getMemoryClass();
			Log.i( TAG, "onCreate: memoryClass:" + memoryClass + "Mb" );
		}

		objectsCache = AgrohistoryApp.getObjectsCache();
		activityResultRegistry = getActivityResultRegistry();

		setContentView( R.layout.activity_main );

		// getInstallerPackageName returns an empty string when the installer is unknown. Any value
		// other than com.android.vending, including the empty string, starts Updater.
		String installer = getInstallerPackageName( getContext() );
		Log.i( TAG, "Installed via " + installer );

		if (!installer.equals( "com.android.vending" ))
			Updater.start( this );

		ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService( Context.ACTIVITY_SERVICE );
		final int memory = activityManager.getMemoryClass();

		if (!Directory.isLoaded())
			Directory.loadFromDb();

		// The map manager lives in the application and is created once per process. map_source 0
		// selects GoogleMapManager and 1 selects MapboxMapManager; other values create none here.
		if (!AgrohistoryApp.mapManagerIsReady())
		{
			if (AgrohistoryApp.getPrefs().getInt( "map_source", 0 ) == 0)
				AgrohistoryApp.setMapManager( new GoogleMapManager( savedInstanceState ) );
			else if (AgrohistoryApp.getPrefs().getInt( "map_source", 0 ) == 1)
				AgrohistoryApp.setMapManager( new MapboxMapManager( savedInstanceState ) );
		}

		mapFragmentAdv = null; // reuse the map fragment if it was restored from instance state
		// When several fragments match, the last one in the manager's list is kept.
		for (Fragment fragment : getSupportFragmentManager().getFragments())
			if (fragment instanceof MapFragmentAdv)
				mapFragmentAdv = (MapFragmentAdv) fragment;

		if (mapFragmentAdv == null)
			mapFragmentAdv = new MapFragmentAdv();

		mapFragmentAdv.setMapManager( AgrohistoryApp.getMapManager() );

		defaultToolbar = findViewById( R.id.defaultToolbar );
		drawer = findViewById( R.id.drawer_layout );
		// Must follow the drawer lookup, because setToolbar binds a new ActionBarDrawerToggle to
		// drawer. Passing null installs defaultToolbar.
		this.setToolbar( null );

		// Создаем обработчик нажатия пунктов NavigationMenu
		navigationView = findViewById( R.id.nav_view );
		navigationView.setNavigationItemSelectedListener( this );

		// Zero means no item was restored, so the map becomes the starting screen.
		if (currentMenuItemId == 0)
			currentMenuItemId = R.id.nav_map;

		// позаботимся о том, чтобы открывать только те вкладки, которые доступны данному пользователю
		setupDrawerItemsVisibility();

		FloatingActionButton fab = findViewById( R.id.floatButtonSync );
		// A running invisible agroper sync is cancelled before the full server sync starts, so the
		// two do not overlap.
		fab.setOnClickListener( view -> {
				if (AgrohistoryApp.getAgroperSyncTask_Invisible() != null)
					AgrohistoryApp.getAgroperSyncTask_Invisible().cancel( true );
				drawer.closeDrawer( GravityCompat.START );
				startServerSync();
		} );

		syncProgressDialog = new ProgressDialog( this );
		syncProgressDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
		syncProgressDialog.setCancelable( false );
		syncProgressDialog.setButton( DialogInterface.BUTTON_NEGATIVE, AgrohistoryApp.getStringRes( R.string.stop ), (dialogInterface, i) -> {
			if (AgrohistoryApp.getServerSyncTask() != null)
				((ServerSync.ServerSyncTask) AgrohistoryApp.getServerSyncTask()).stop();
		} );

		// Subscribes to the live FitanTask list tied to this activity's lifecycle. Each update
		// refreshes the drawer counters.
		requestFitanTasks();
		initYearList();

		AppCompatDelegate.setCompatVectorFromResourcesEnabled( true );

		notify_countNewTaskOperations = 0;
		notify_countNewSubOperations = 0;
		sync_countNewTaskOperations = 0;
		sync_countNewSubOperations = 0;
		AppCompatDelegate.setCompatVectorFromResourcesEnabled( true );

		fusedLocationClient = LocationServices.getFusedLocationProviderClient( this );
		// Transactions are committed only once the lifecycle reaches STARTED. onResume drains the
		// queue again.
		ExecutePendingTransactions();

		// onDestroy tears down shared state only while this instance is still the registered one.
		AgrohistoryApp.setMainActivity( this );
		notificationManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );

		AgrohistoryApp.setValidationFlagValue( "onCreate - end" );

		// A sync started by an earlier instance, for example before rotation, is still running. It
		// is reattached to this activity and the progress dialog is shown again with the sync's
		// current message.
		if (AgrohistoryApp.getServerSyncTask() != null)
		{
			((ServerSync.ServerSyncTask) AgrohistoryApp.getServerSyncTask()).setParent( this );
			syncProgressDialog.setMessage( ServerSync.getCurrent().getFullMessage() );
			syncProgressDialog.show();
		}

		customLayerFilePicker = registerForActivityResult( new MapTypeDialog.GetContentWithChooser(), new MapTypeDialog.CustomLayerFilePicker() );

		setDefaultSubtitle();

		syncSnackBar = Snackbar.make( findViewById( R.id.rootLayout ), R.string.server_sync_in_progress, Snackbar.LENGTH_INDEFINITE );
		syncSnackBar.setAction( R.string.details, view -> setCurrentFragment( SyncStateFragment.newInstance(), true, null ) );
	}

	/**
	 * Pending notification launch, set by onCreate or onNewIntent. It is consumed once by the
	 * delayed callback in onResume and then cleared.
	 */
	Intent notificationIntent = null;

	/**
	 * onNewIntent runs before onResume when an existing instance is relaunched, so storing the
	 * intent is enough for onResume to act on it.
	 */
	@Override
	protected void onNewIntent( Intent intent )
	{
		super.onNewIntent( intent );
		Log.i( TAG, "onNewIntent(" + intent.getAction() + ")" );

		String action = intent.getAction();
		if (action != null && action.equals( AgrohistoryFirebaseMessagingService.Companion.getACTION_START_FROM_NOTIFICATION() ))
			notificationIntent = intent;
	}

	/**
	 * messageType 3 or 4 opens the FitanTaskFragment for entityId, and 5 opens the cropfield card
	 * by feature id. Both open as child screens, so back returns. A missing entityId or any other
	 * type does nothing.
	 */
	private void processNotificationIntent( Intent intent )
	{
		int messageType = intent.getIntExtra( "messageType", -1 );
		String entityId = intent.getStringExtra( "entityId" );

		if (entityId == null)
			return;

		switch (messageType)
		{
		case 3:
		case 4:
			setCurrentFragment( ru.beltarel.agrohistory.frg.fitoanalyze.task.FitanTaskFragment.Companion.newInstance( entityId ), true, null );
			break;

		case 5:
			setCurrentFragment( ru.beltarel.agrohistory.frg.cropfield.CropfieldCardFragment.Companion.newInstanceWithFeatureId( entityId, true ), true, null );
			break;

		default:
			break;
		}
	}

	/**
	 * The toolbar serves as the support action bar, so the title is also set there.
	 */
	@Override
	public void setTitle( CharSequence title )
	{
		super.setTitle( title );
		if (getSupportActionBar() != null)
			getSupportActionBar().setTitle( title );
	}

	/**
	 * Fragments may install their own toolbar, and null restores the default. The subtitle carries
	 * over to the new toolbar, and the drawer toggle is rebuilt around it. The drawer indicator
	 * shows only when the back stack is empty; otherwise the up arrow shows.
	 */
	public void setToolbar( Toolbar _toolbar )
	{
		if (_toolbar == null)
			_toolbar = defaultToolbar;

		if (_toolbar == currentToolbar)
			return;

		// Read before setSupportActionBar replaces the toolbar, otherwise the old subtitle would
		// be lost.
		CharSequence subtitle = null;
		if (currentToolbar != null)
			subtitle = currentToolbar.getSubtitle();
		setSupportActionBar( _toolbar );
		if (subtitle != null) setSubtitle( subtitle.toString() ); // reset subtitle to previous value
		findViewById( R.id.appBar ).setVisibility( _toolbar == defaultToolbar ? View.VISIBLE : View.GONE );
		if (toggle != null)
			drawer.removeDrawerListener( toggle );
		toggle = new ActionBarDrawerToggle( this, drawer, _toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close );
		drawer.addDrawerListener( toggle );

		toggle.setDrawerIndicatorEnabled( getSupportFragmentManager().getBackStackEntryCount() == 0 );
		getSupportActionBar().setDisplayHomeAsUpEnabled( getSupportFragmentManager().getBackStackEntryCount() > 0 );

		// A one-element array lets the lambda update the time. Taps within 500 ms are ignored:
		// taps at 1000 ms and 1300 ms run onBackPressed once, while a third tap at 1600 ms runs it
		// again.
		final long[] lastClickTime = {0};
		toggle.setToolbarNavigationClickListener( v -> {
			if (SystemClock.elapsedRealtime() - lastClickTime[0] > 500) // ms
			{
				lastClickTime[0] = SystemClock.elapsedRealtime();

				onBackPressed();
			}
		} );

		toggle.syncState();
		currentToolbar = _toolbar;
	}

	/**
	 * In gardening mode the section list replaces the field list, and farming items are hidden.
	 * Cadasters also need the is_show_cadaster preference. onStart runs later and sets several of
	 * these items again from pageEnabled checks, so for those items its values win.
	 */
	public void setupDrawerItemsVisibility()
	{
		boolean isGardening = AgrohistoryApp.isGardening();

		navigationView.getMenu().findItem( R.id.nav_field_list ).setVisible( !isGardening );
		navigationView.getMenu().findItem( R.id.nav_sections_list ).setVisible( isGardening );
		navigationView.getMenu().findItem( R.id.nav_my_tasks ).setVisible( !isGardening );
		navigationView.getMenu().findItem( R.id.nav_cadasters ).setVisible( !isGardening && AgrohistoryApp.getPrefs().getBoolean( "is_show_cadaster", false ) );
		navigationView.getMenu().findItem( R.id.nav_operations ).setVisible( !isGardening );
		navigationView.getMenu().findItem( R.id.nav_operations_mine ).setVisible( !isGardening );
		navigationView.getMenu().findItem( R.id.nav_writeoffs ).setVisible( !isGardening );
		navigationView.getMenu().findItem( R.id.nav_quality_evaluation ).setVisible( !isGardening );
		navigationView.getMenu().findItem( R.id.nav_machines ).setVisible( !isGardening );
	}

	/**
	 * On API 30 and above, getInstallSourceInfo is used; older versions use
	 * getInstallerPackageName. Both null results and an unknown package give an empty string, so
	 * callers never receive null.
	 */
	private static String getInstallerPackageName( Context context )
	{
		String installer = "";
		try
		{
			final String myPackageName = context.getPackageName();

			PackageManager packageManager = context.getPackageManager();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			{
				final InstallSourceInfo installSourceInfo = packageManager.getInstallSourceInfo( myPackageName );
				installer = (installSourceInfo != null) ? installSourceInfo.getInstallingPackageName() : "";
			}
			else
			{
				installer = packageManager.getInstallerPackageName( myPackageName );
			}

			if (installer == null)
				installer = "";
		}
		catch (PackageManager.NameNotFoundException ignored)
		{
		}

		return installer;
	}

	/**
	 * Teardown waits for the current sync to be cancelled and runs in that callback. Fragments are
	 * removed with commitAllowingStateLoss because the callback may arrive after state was saved.
	 * Caches and database instances are closed only after that. Periodic sync is stopped at once,
	 * without waiting.
	 */
	private void logoutImpl()
	{
		ServerSync.cancelCurrentSync( () -> {
			ServerSync.Companion.logout();

			// resetting session
			AgrohistoryApp.clearCurrentUser();
			AgrohistoryApp.resetFragmentsViews();
			for (Fragment fragment : getSupportFragmentManager().getFragments())
				if (fragment != null)
					getSupportFragmentManager().beginTransaction().remove( fragment ).commitAllowingStateLoss();
			AgrohistoryApp.getObjectsCache().resetAllCaches();
			AppDb.closeInstance();
			DbHelper.closeInstance();

			mapStatesCache.clear();
			AgrohistoryApp.getMapManager().clear();

			// sync_needed flag makes the first sync run after login
			AgrohistoryApp.getPrefs().edit().putBoolean( "sync_needed", true ).apply();
			Intent intent = new Intent();
			intent.setComponent( new ComponentName( MainActivity.this, LoginActivity.class ) );
			startActivity( intent );

			return null;
		} );

		ServerSync.stopPeriodicSync();
	}

	/**
	 * The menu item and reload flag are reset so the next login starts on a freshly loaded map.
	 * userIsChanged stops onSaveInstanceState and onDestroy from saving the departing user's
	 * state.
	 */
	public void userLogout()
	{
		// сбрасываем состояние UI
		currentMenuItemId = R.id.nav_map;
		viewModel.isNeedReloadMap = true;
		userIsChanged = true;

		// If a token exists, the server is asked to delete it first. logoutImpl runs on success,
		// on failure and when there is no token, so logout never depends on the network.
		if (AgrohistoryApp.getCurrentUser().getFcmToken() != null)
			ServerSync.Companion.getWebApi().deleteFcmToken( AgrohistoryApp.getCurrentUser().getFcmToken() )
				.enqueue( new Callback< ResponseBody >()
				{
					@Override
					public void onResponse( Call< ResponseBody > call, Response< ResponseBody > response )
					{
						try
						{
							// The response body is read for the log and then closed. An error
							// while reading is only printed and does not block logout.
							ResponseBody token = response.body();
							if (token != null)
							{
								Log.i( TAG, "FCM token deleting finished with result: " + token.string() );
								token.close();
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}

						logoutImpl();
					}

					@Override
					public void onFailure( Call< ResponseBody > call, Throwable t )
					{
						logoutImpl();
					}
				} );
		else
			logoutImpl();
	}

	private void requestFitanTasks()
	{
		AgrohistoryApp.getObjectsCache().getFitanTasksLive( this, this::updateFitanTasksCount );
	}

	/**
	 * Only tasks whose performer is the current user are counted. Overdue takes priority over
	 * status, status 0 counts as open and status 1 as running, and other statuses are not counted.
	 * A zero count hides its badge, and counts of 10 or more show "9+": 3 open, 0 running and 12
	 * overdue gives "3", a hidden badge and "9+".
	 */
	private void updateFitanTasksCount( FitanTask[] tasks )
	{
		int tasksOpen = 0;
		int tasksRunning = 0;
		int tasksOverdue = 0;

		for (FitanTask task : tasks)
			if (task.getPerformerId() != null && task.getPerformerId().equals( AgrohistoryApp.getCurrentUser().getUserId() ))
			{
				if (task.isOverdue())
					tasksOverdue++;
				else if (task.getStatus() == 0)
					tasksOpen++;
				else if (task.getStatus() == 1)
					tasksRunning++;
			}

		Log.i( TAG, "FitanTasks: open " + tasksOpen + ", running " + tasksRunning + ", overdue " + tasksOverdue );

		View actionView = navigationView.getMenu().findItem( R.id.nav_my_tasks ).getActionView();
		if (actionView != null)
		{
			actionView.findViewById( R.id.layoutOpenTasks ).setVisibility( tasksOpen == 0 ? View.GONE : View.VISIBLE );
			actionView.findViewById( R.id.layoutRunningTasks ).setVisibility( tasksRunning == 0 ? View.GONE : View.VISIBLE );
			actionView.findViewById( R.id.layoutOverdueTasks ).setVisibility( tasksOverdue == 0 ? View.GONE : View.VISIBLE );
			((TextView) actionView.findViewById( R.id.tvOpenTasksCount )).setText( tasksOpen < 10 ? String.valueOf( tasksOpen ) : "9+" );
			((TextView) actionView.findViewById( R.id.tvRunningTasksCount )).setText( tasksRunning < 10 ? String.valueOf( tasksRunning ) : "9+" );
			((TextView) actionView.findViewById( R.id.tvOverdueTasksCount )).setText( tasksOverdue < 10 ? String.valueOf( tasksOverdue ) : "9+" );
		}
	}

	/**
	 * The spinner in the drawer's year item lists seasons from the database in gardening mode.
	 * Otherwise it lists years from next year down to 2010, so for current year Y there are Y−2008
	 * entries.
	 */
	private void initYearList()
	{
		Spinner spinner = navigationView.getMenu().findItem( R.id.nav_year ).getActionView().findViewById( R.id.spnSelectYear );
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis( System.currentTimeMillis() );

		if (AgrohistoryApp.isGardening())
		{
			List<GardeningSeason> allSeasons = AppDb.getInstance().DAO().loadGardeningSeasons( AgrohistoryApp.getCurrentUser().getClientId() );

			ArrayAdapter<String> dataAdapter = new ArrayAdapter<>( this, android.R.layout.simple_spinner_item, allSeasons.stream().map( gardeningSeason -> gardeningSeason.name ).toArray( String[]::new ) );
			spinner.setAdapter( dataAdapter );
			spinner.setSelection( allSeasons.indexOf( AgrohistoryApp.getCurrentUser().getCurrentSeason() ) );

			spinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected( AdapterView< ? > parent, View view, int position, long id )
				{
					// Seasons are compared by id. Because the spinner reports its existing
					// selection on first layout, that initial callback changes nothing.
					if (!AgrohistoryApp.getCurrentUser().getCurrentSeason().id.equals( allSeasons.get( position ).id ))
					{
						// A different season invalidates cached map states, map data and object
						// caches. These are cleared before the reload, so nothing from the old
						// season is shown.
						mapStatesCache.clear();
						AgrohistoryApp.getMapManager().clear();
						objectsCache.resetAllCaches();
						AgrohistoryApp.getCurrentUser().setCurrentSeason( allSeasons.get( position ) );
						tryReload( false );

						if (getCurrentFragment() instanceof DataReloadable)
							((DataReloadable) getCurrentFragment()).reloadData();
					}
				}

				@Override
				public void onNothingSelected( AdapterView< ? > parent )
				{
				}
			} );
		}
		else
		{
			int first_year = c.get( Calendar.YEAR ) + 1;
			List<Integer> mas = new ArrayList<>();
			for (int year = first_year; year >= 2010; year--)
				mas.add( year );

			ArrayAdapter<Integer> dataAdapter = new ArrayAdapter<>( this, android.R.layout.simple_spinner_item, mas );
			spinner.setAdapter( dataAdapter );
			spinner.setSelection( mas.indexOf( AgrohistoryApp.getCurrentUser().getCurrentYear() ) );

			spinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected( AdapterView< ? > parent, View view, int position, long id )
				{
					// The same guard as for seasons: only a real change of year clears the caches
					// and reloads the map and the visible DataReloadable fragment.
					if (AgrohistoryApp.getCurrentUser().getCurrentYear() != mas.get( position ))
					{
						mapStatesCache.clear();
						AgrohistoryApp.getMapManager().clear();
						objectsCache.resetAllCaches();
						AgrohistoryApp.getCurrentUser().setCurrentYear( mas.get( position ) );
						tryReload( false );

						if (getCurrentFragment() instanceof DataReloadable)
							((DataReloadable) getCurrentFragment()).reloadData();
					}
				}

				@Override
				public void onNothingSelected( AdapterView< ? > parent )
				{
				}
			} );
		}
	}

	/**
	 * Saves everything onCreate reads back. The user id is left out after logout, so a recreated
	 * instance does not reload the departed user.
	 */
	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		Log.i( TAG, "onSaveInstanceState()" );
		outState.putInt( "currentMenuItemId", currentMenuItemId );
		outState.putSerializable( "mapStatesCache", mapStatesCache );

		if (!userIsChanged) // do not save a user who has logged out
			outState.putString( "currentUser", AgrohistoryApp.getCurrentUser().getUserId() );
		outState.putBoolean( "userIsChanged", userIsChanged );

		outState.putSerializable( "cookies", ServerSync.Companion.getCookieJar() );

		AgrohistoryApp.getMapManager().saveState( outState );

		PhotoPicker.Companion.saveToBundle( outState );

		super.onSaveInstanceState( outState );
	}

	@Override
	public void onStop()
	{
		super.onStop();
		AgrohistoryApp.setValidationFlagValue( "onStop" );
		Log.i( TAG, "onStop" );
	}

	@Override
	public void onPause()
	{
		super.onPause();
		AgrohistoryApp.setValidationFlagValue( "" );
		AgrohistoryApp.setValidationFlagValue( "onPause" );
		Log.i( TAG, "onPause" );
	}

	/**
	 * When another MainActivity instance has since registered itself, this one only completes its
	 * own destruction and leaves shared state to that instance.
	 */
	@Override
	public void onDestroy()
	{
		AgrohistoryApp.setValidationFlagValue( "onDestroy" );
		Log.i( TAG, "onDestroy" );

		if (AgrohistoryApp.getMainActivity() != this)
		{
			super.onDestroy();
			return;
		}

		AgrohistoryApp.setMainActivity( null );

		// The map view is remembered for the next instance unless the user has logged out.
		if (!userIsChanged) // do not save map state of a user who has logged out
			AgrohistoryApp.getMapManager().rememberCurrentState();

		if (syncProgressDialog != null && syncProgressDialog.isShowing())
			syncProgressDialog.dismiss();

		MapProgress.stop( false );
		mapFragmentAdv = null;
		super.onDestroy();
	}

	/**
	 * Drawer items are re-evaluated on every start because settings may have changed. logoutImpl
	 * sets sync_needed, so the first start after login runs one sync; the flag is cleared first so
	 * it runs only once.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		AgrohistoryApp.setValidationFlagValue( "onStart" );

		Log.i( TAG, "onStart" );

		// обновим доступность вкладок, может, что-то изменилось в настройках
		navigationView.getMenu().findItem( R.id.nav_field_list ).setVisible( Cropfield.Companion.pageEnabled() );
		navigationView.getMenu().findItem( R.id.nav_my_tasks ).setVisible( FitanTask.Companion.pageEnabled() );
		navigationView.getMenu().findItem( R.id.nav_operations ).setVisible( Agroper.Companion.pageEnabled() );
		navigationView.getMenu().findItem( R.id.nav_operations_mine ).setVisible( Agroper.Companion.pageEnabled() );
		navigationView.getMenu().findItem( R.id.nav_fitoanalyzes ).setVisible( Fitoanalyze.Companion.pageEnabled() );
		navigationView.getMenu().findItem( R.id.nav_writeoffs ).setVisible( Writeoff.Companion.pageEnabled() );
		navigationView.getMenu().findItem( R.id.nav_control_acts ).setVisible( ControlAct.Companion.pageEnabled() );
		navigationView.getMenu().findItem( R.id.nav_crop_piles ).setVisible( CropPile.Companion.pageEnabled() );
		navigationView.getMenu().findItem( R.id.nav_machines ).setVisible( Machine.Companion.pageEnabled() );
		navigationView.getMenu().findItem( R.id.nav_quality_evaluation ).setVisible( QualityEvaluation.Companion.pageEnabled() );
		navigationView.getMenu().findItem( R.id.nav_agro_calc ).setVisible( CurrentUser.Companion.agroCalcPageEnabled() );

		if (AgrohistoryApp.getPrefs().getBoolean( "sync_needed", false ))
		{
			AgrohistoryApp.getPrefs().edit().putBoolean( "sync_needed", false ).apply();
			ServerSync.runPeriodicSync();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.i( TAG, "onResume" );
		// False when onCreate redirected to login. No views were built then, so nothing below may
		// run.
		if (!AgrohistoryApp.Companion.isInitialized())
			return;

		// The first resume adds the map fragment. An undefined map mode passes no state. The
		// four-argument call forces an add, because show would fail for a fragment that was never
		// added.
		if (!mapFragmentAdv.isAdded())
		{
			Log.i( TAG, "Adding map fragment" );
			setCurrentFragment( mapFragmentAdv, false, AgrohistoryApp.getMapManager().getMapmode() == MapMode.Mode.MAP_MODE_UNDEFINED ? null : AgrohistoryApp.getMapManager().getState(), true ); // when not added, it is initial state
			// первоначальное заполнение статусбара, чтобы не пустовал
			setTitle( AgrohistoryApp.getMapManager().getMapModeTitle() );
			setDefaultSubtitle();
		}

		// With the id equal to currentMenuItemId, this only marks the drawer item checked; no
		// fragment is replaced.
		selectCurrentMenuItem( currentMenuItemId );

		if (justCreated)
		{
			if (getSupportFragmentManager().getBackStackEntryCount() > 0)
			{
				toggle.setDrawerIndicatorEnabled( false );
				getSupportActionBar().setDisplayHomeAsUpEnabled( true );
			}
			else
			{
				getSupportActionBar().setDisplayHomeAsUpEnabled( false );
				toggle.setDrawerIndicatorEnabled( true );
			}

			justCreated = false;
		}
		ExecutePendingTransactions();

		// if app was started from push-notification, move to corresponding card
		final Handler handler = new Handler();
		// Runs 2 seconds after resume. The intent is cleared after use so later resumes do not
		// reopen the card.
		handler.postDelayed( () -> {
			if (notificationIntent != null)
			{
				processNotificationIntent( notificationIntent );
				notificationIntent = null;
			}
		}, 2000 );
	}

	/**
	 * Clears the reload flag and loads map objects asynchronously. The callback stops if the user
	 * logged out meanwhile; otherwise it refreshes the subtitle, redraws the map and updates the
	 * task counters. updatedByServerSync is passed through to refreshMap.
	 */
	public void tryReload( boolean updatedByServerSync )
	{
		if (!AgrohistoryApp.Companion.currentUserIsSet())
			return;

		viewModel.isNeedReloadMap = false;

		// Загружаем объекты карты
		UKt.loadMapObjects( () -> {
			if (!AgrohistoryApp.Companion.currentUserIsSet()) // user was changed (user logged out)
				return null;

			setDefaultSubtitle();

			AgrohistoryApp.getMapManager().refreshMap( updatedByServerSync );

			requestFitanTasks(); // обновим счетчики работ, подраздел "Мои работы"

			return null;
		} );
	}

	/**
	 * The subtitle shows the current layer name and year through the main_subtitle format.
	 */
	public void setDefaultSubtitle()
	{
		setSubtitle( getString( R.string.main_subtitle,
				AgrohistoryApp.getCurrentUser().getCurrentLayerName( this ),
				AgrohistoryApp.getCurrentUser().getCurrentYear() ) );
	}

	/**
	 * A null subtitle falls back to the default. This does not recurse, because setDefaultSubtitle
	 * always passes a formatted, non-null string. Without an action bar nothing happens.
	 */
	public void setSubtitle( CharSequence subtitle )
	{
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
			if (subtitle != null)
				actionBar.setSubtitle( subtitle );
			else
				setDefaultSubtitle();
	}

	// деактивация/активация панели скролла главного экрана
	public void setDrawerState( boolean isEnabled )
	{
		if (isEnabled)
		{
			drawer.setDrawerLockMode( DrawerLayout.LOCK_MODE_UNLOCKED );
			toggle.onDrawerStateChanged( DrawerLayout.LOCK_MODE_UNLOCKED );
			toggle.setDrawerIndicatorEnabled( true );
		}
		else
		{
			drawer.setDrawerLockMode( DrawerLayout.LOCK_MODE_LOCKED_CLOSED );
			toggle.onDrawerStateChanged( DrawerLayout.LOCK_MODE_UNLOCKED );
			toggle.setDrawerIndicatorEnabled( false );
		}
		toggle.syncState();
	}

	/**
	 * Applies queued work in order: a transaction is committed, and a null entry pops the whole
	 * back stack. The state is checked again on each pass, and an entry is removed only after it
	 * is applied, so work left when the activity stops waits for the next call.
	 */
	private void ExecutePendingTransactions()
	{
		if (!getLifecycle().getCurrentState().isAtLeast( Lifecycle.State.STARTED ))
			return;

		runOnUiThread( () -> {
			while (pendingTransactions.size() > 0)
			{
				// activity can be paused/destroyed while we will commit transaction
				if (!getLifecycle().getCurrentState().isAtLeast( Lifecycle.State.STARTED ))
					return;

				FragmentTransaction currentTransaction = pendingTransactions.get( 0 );

				int trCount = pendingTransactions.size();
				if (currentTransaction != null)
				{
					currentTransaction.commit();
				}
				else
				{
					getSupportFragmentManager().popBackStackImmediate( null, FragmentManager.POP_BACK_STACK_INCLUSIVE );
				}

				pendingTransactions.remove( 0 );
			}
		} );
	}

	/**
	 * The cadaster item never appears in gardening mode, whatever value is passed.
	 */
	public void setShowMenuItemCadaster( boolean value )
	{
		navigationView.getMenu().findItem( R.id.nav_cadasters ).setVisible( !AgrohistoryApp.isGardening() && value );
	}

	/**
	 * The tag is a back-stack entry name. Entries pushed without a map state are named "" and find
	 * nothing. The second argument tells the manager whether the map is now the visible fragment.
	 */
	private void restoreMapState( String tag )
	{
		MapState mapState = mapStatesCache.get( tag );
		if (mapState != null)
		{
			Fragment currentFragment = getSupportFragmentManager().findFragmentById( R.id.currentFragment );
			AgrohistoryApp.getMapManager().restoreMapState( mapState, currentFragment instanceof MapFragmentAdv );
		}
	}

	/**
	 * Order of handling: an open drawer closes, then the keyboard hides, then the current fragment
	 * may consume the press. Otherwise the back stack is popped with map restore, and with an
	 * empty stack exit is confirmed.
	 */
	@Override
	public void onBackPressed()
	{
		if (drawer.isDrawerOpen( GravityCompat.START ))
			drawer.closeDrawer( GravityCompat.START );
		else // if fragment implements BackButtonListener then allow it to handle back button
		{
			hideSoftKeyboard(); // сначала прячем клавиатуру а потом уже все остальное

			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment fragment = fragmentManager.findFragmentById( R.id.currentFragment );
			if (fragment instanceof BackButtonListener)
			{
				if (((BackButtonListener) fragment).onBackButtonPressed())
					return;
			}

			// карточку в режиме 0 заменяем карточкой в режиме 1
			if (fragment instanceof AgroperCardFragment)
			{
				AgroperCardFragment agroperCardFragment = (AgroperCardFragment) fragment;
				if (agroperCardFragment.currentMode() == 0)
				{
					String agroperId = agroperCardFragment.getAgroperId();
					if (agroperId != null)
					{
						Fragment bindByGroundFragment = AgroperCardFragment.newInstance( 1, agroperId, null, null );
						super.onBackPressed();
						setCurrentFragment( bindByGroundFragment, true, null );
						return;
					}
				}
			}

			// The last child is about to close, so the indicator returns to the drawer icon before
			// the pop.
			if (fragmentManager.getBackStackEntryCount() == 1)
			{
				getSupportActionBar().setDisplayHomeAsUpEnabled( false );
				toggle.setDrawerIndicatorEnabled( true );
			}

			if (fragmentManager.getBackStackEntryCount() > 0) // это дочерний фрагмент, пытаемся его закрыть и восстановить предыдущие элементы
			{
				ExecutePendingTransactions();
				// The entry name must be read before the pop removes it; it is the key into
				// mapStatesCache.
				String tag = fragmentManager.getBackStackEntryAt( fragmentManager.getBackStackEntryCount() - 1 ).getName(); // запоминаем на какое состояние пытаемся уйти
				super.onBackPressed();
				restoreMapState( tag ); // восстанавливаем состояние карты

				// Leaving the sync details screen shows the snackbar again if a background sync is
				// still running.
				if (fragment instanceof SyncStateFragment)
					ServerSync.Companion.checkIfBackgroundSyncRunning( isRunning -> {
						if (isRunning)
							syncSnackBar.show();
						return null;
					} );
			}
			else if (fragmentManager.getBackStackEntryCount() == 0) // если стэк фрагментов пуст, то запрашиваем выход из приложения
			{
				// Если основной фрагмент
				new AlertDialog.Builder( this )
					.setMessage( AgrohistoryApp.getStringRes( R.string.exit_app ) )
					.setPositiveButton( AgrohistoryApp.getStringRes( R.string.yes ), dialogClickListener )
					.setNegativeButton( AgrohistoryApp.getStringRes( R.string.no ), null ).show();
			}
		}
	}

	/**
	 * A positive answer finishes every activity in the task; a negative answer just closes the
	 * dialog.
	 */
	DialogInterface.OnClickListener dialogClickListener = ( dialog, which ) -> {
		switch (which)
		{
		case DialogInterface.BUTTON_POSITIVE:
			AgrohistoryApp.getMainActivity().finishAffinity();
			break;

		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
	};


	/**
	 * The drawer closes only when selectCurrentMenuItem returns true. The year item returns false,
	 * so the drawer stays open for its spinner.
	 */
	@Override
	public boolean onNavigationItemSelected( MenuItem item )
	{
		if (selectCurrentMenuItem( item.getItemId() ))
		{
			drawer.closeDrawer( GravityCompat.START );
			return true;
		}
		else
			return false;
	}

	@Override
	public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults )
	{
		super.onRequestPermissionsResult( requestCode, permissions, grantResults );
		U.onRequestPermissionsResult( requestCode, permissions, grantResults );
	}

	/**
	 * Records the selection in Crashlytics, then opens the matching top-level screen, which clears
	 * the back stack. The map item reloads first when flagged and shows the kept map fragment with
	 * its regular state. The agro calculator opens in a browser instead of a fragment, and unknown
	 * ids return true without any change.
	 */
	private boolean selectCurrentMenuItem( int id, boolean reselect )
	{
		navigationView.setCheckedItem( id );

		// Reselecting the current item without reselect does nothing and returns true, which closes
		// the drawer. The year item returns false so the drawer stays open for its spinner.
		if (id == currentMenuItemId && !reselect)
			return id != R.id.nav_year;

		currentMenuItemId = id;

		MenuItem menuItem = navigationView.getMenu().findItem( id );
		if (menuItem != null)
			FirebaseCrashlytics.getInstance().setCustomKey( "last_menu_item", menuItem.getTitle().toString() );

		if (id == R.id.nav_map)
		{
			if (viewModel.isNeedReloadMap) // нужно перезагрузить карту
				tryReload( false );

			if (AgrohistoryApp.mapManagerIsReady())
			{
				AgrohistoryApp.getMapManager().restoreRegularMapState();
				setCurrentFragment( mapFragmentAdv, false, AgrohistoryApp.getMapManager().getState() );
			}

			return true;
		}
		else if (id == R.id.nav_field_list)
		{
			setCurrentFragment( new CropfieldListFragment(), false, null );
			return true;
		}
		else if (id == R.id.nav_sections_list)
		{
			setCurrentFragment( GardeningSectionListFragment.newInstance(), false, null );
			return true;
		}
		else if (id == R.id.nav_my_tasks)
		{
			setCurrentFragment( new FitanTaskListFragment(), false, null );
			return true;
		}
		else if (id == R.id.nav_cadasters)
		{
			setCurrentFragment( new CadasterListFragment(), false, null );
			return true;
		}
		else if (id == R.id.nav_operations)
		{
			setCurrentFragment( AgroperListFragment.newInstance( null, null ), false, null );
			return true;
		}
		else if (id == R.id.nav_operations_mine)
		{
			setCurrentFragment( new AgroperSuboperationsMineListFragment(), false, null );
			return true;
		}
		else if (id == R.id.nav_writeoffs)
		{
			setCurrentFragment( InventoryListFragment.newInstance( null ), false, null );
			return true;
		}
		else if (id == R.id.nav_fitoanalyzes)
		{
			setCurrentFragment( FitAnListFragment.newInstance( null, false, null ), false, null );
			return true;
		}
		else if (id == R.id.nav_control_acts)
		{
			setCurrentFragment( FitAnListFragment.newInstance( null, true, null ), false, null );
			return true;
		}
		else if (id == R.id.nav_crop_piles)
		{
			setCurrentFragment( CropPileListFragment.Companion.newInstance( null ), false, null );
			return true;
		}
		else if (id == R.id.nav_quality_evaluation)
		{
			setCurrentFragment( QualityEvaluationListFragment.newInstance( null ), false, null );
			return true;
		}
		else if (id == R.id.nav_settings)
		{
			// Обработка перехода в Настройки
			setCurrentFragment( new SettingsFragment(), false, null );
			return true;
		}
		else if (id == R.id.nav_machines)
		{
			setCurrentFragment( new MachineListFragment(), false, null );
			return true;
		}
		else if (id == R.id.nav_agro_calc)
		{
			startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "https://shop.example/agriculture-calculator?utm_source=vendor&utm_medium=app_istoriya_polya&utm_campaign=agrocal_integraziya" ) ) );
			return true;
		}
		else if (id == R.id.nav_directories)
		{
			setCurrentFragment( DirectoriesMenuFragment.newInstance(), false, null );
			return true;
		}
		else if (id == R.id.nav_year)
		{
			return false;
		}
		else // Неизвестный выбор меню, обработка не требуется
		{
			return true;
		}
	}


	private boolean selectCurrentMenuItem( int id )
	{
		return selectCurrentMenuItem( id, false );
	}

	/**
	 * Posts to the UI thread, so callers may run on any thread. Opens the operation card in mode 1
	 * as a child screen.
	 */
	public void showGroundInspection( final Agroper agroper )
	{
		runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				AgroperCardFragment bindByGroundFragment = AgroperCardFragment.newInstance( 1, agroper.agroperId, null, null );
				setCurrentFragment( bindByGroundFragment, true, null );
			}

			@Override
			protected void finalize() throws Throwable
			{
				super.finalize();
			}
		} );
	}

	/**
	 * Returns the first visible fragment in the manager's order. A hidden map fragment is skipped,
	 * and null is returned while nothing is visible, for example before the first commit.
	 */
	public Fragment getCurrentFragment()
	{
		for (Fragment fragment : getSupportFragmentManager().getFragments())
			if (fragment != null && fragment.isVisible())
				return fragment;

		return null;
	}

	public void setCurrentFragment( Fragment fragment, boolean child, MapState currentMapState )
	{
		setCurrentFragment( fragment, child, currentMapState, false );
	}

	/**
	 * Child screens keep the back stack and show the up arrow. Top-level screens pop the whole
	 * stack first, or queue a null marker when not started. The transaction is committed at once
	 * when started and queued otherwise, always after that marker.
	 */
	private void setCurrentFragment( Fragment fragment, boolean child, MapState currentMapState, boolean updateMapStateForCurrentView )
	{
		if (fragment == null)
			return;

		Log.i( TAG, "setCurrentFragment(): " + fragment.getClass().getSimpleName() );
		FirebaseCrashlytics.getInstance().setCustomKey( "current_fragment", fragment.getClass().getSimpleName() );
		((SearchView) findViewById( R.id.search )).setVisibility( View.GONE );

		FragmentManager fm = getSupportFragmentManager();

		if (child)
		{
			toggle.setDrawerIndicatorEnabled( false );
			getSupportActionBar().setDisplayHomeAsUpEnabled( true );
		}
		else // first level, clear backstack
		{
			if (getLifecycle().getCurrentState().isAtLeast( Lifecycle.State.STARTED ))
				fm.popBackStackImmediate( null, FragmentManager.POP_BACK_STACK_INCLUSIVE );
			else
				pendingTransactions.add( null );

			if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled( false );
			toggle.setDrawerIndicatorEnabled( true );
		}

		FragmentTransaction transaction = fm.beginTransaction();

		final Fragment currentFragment = getCurrentFragment();
		// keep the map fragment (hide/show) instead of recreating it

		if (currentFragment != fragment || currentFragment instanceof MapFragmentAdv)
		{
			if (currentFragment != null)
				if (!(currentFragment instanceof MapFragmentAdv))
					transaction.remove( currentFragment );
				else
					transaction.hide( currentFragment );

			// The kept map fragment is only shown again. Other fragments, or the map on its first
			// add, are added under a tag made from their hash code.
			if (fragment instanceof MapFragmentAdv && !updateMapStateForCurrentView)
				transaction.show( fragment );
			else
				transaction.add( R.id.currentFragment, fragment, String.valueOf( fragment.hashCode() ) );
		}

		if (child)
		{
			// The back-stack entry is named after the state's hash code and the state is cached
			// under that name. A state hashing to 12345 is pushed as "12345", and going back looks
			// up "12345" to restore it.
			if (currentMapState != null)
			{
				String stateKey = String.valueOf( currentMapState.hashCode() );
				transaction.addToBackStack( stateKey );
				mapStatesCache.put( stateKey, currentMapState );
			}
			else
				transaction.addToBackStack( "" );
		}

		if (getLifecycle().getCurrentState().isAtLeast( Lifecycle.State.STARTED ))
			transaction.commit();
		else
			pendingTransactions.add( transaction );
	}

	/**
	 * reselect forces the current item to run again, which rebuilds its top-level screen and
	 * clears any child screens above it.
	 */
	public void closeModalFragment()
	{
		selectCurrentMenuItem( currentMenuItemId, true );
	}

	/**
	 * Starts a background sync. The start callback shows the snackbar, and the done callback
	 * reports the result. A failed sync offers a restart, which calls this method again.
	 */
	public void startServerSync()
	{
		try
		{
			ServerSync.runInBackground( null, () -> {
				syncSnackBar.show();

				return null;
			}, ( success, errorMsg ) -> {
				// The result may arrive after this instance was destroyed, and no UI may be
				// touched then.
				if (isDestroyed()) // it can be called even when activity had gone (for an instance if context was lost while rotating)
					return null;

				syncSnackBar.dismiss();
				if (success)
					Toast.makeText( this, R.string.server_sync_done, Toast.LENGTH_LONG ).show();
				else
					new AlertDialog.Builder( this )
						.setTitle( R.string.server_sync_error )
						.setMessage( errorMsg )
						.setPositiveButton( R.string.server_sync_restart, ( dialog, which ) -> startServerSync() )
						.setNegativeButton( R.string.button_close, null )
						.show();

				return null;
			} );
		}
		catch (Exception e)
		{
			Log.e( TAG, "Error while starting a synchronization!" );
			e.printStackTrace();
		}
	}

	// скрыть клавиатуру
	public void hideSoftKeyboard()
	{
		if (getCurrentFocus() != null)
		{
			InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
			if (imm != null)
				imm.hideSoftInputFromWindow( getCurrentFocus().getWindowToken(), 0 );
		}
	}

	@Override
	public void onSyncStarted()
	{
		// Shows the blocking progress dialog for a foreground sync. onSyncProgress then replaces
		// the message with the sync's current text.
		syncProgressDialog.setMessage( AgrohistoryApp.getStringRes( R.string.connecting_to_server ) );
		syncProgressDialog.show();
	}

	@Override
	public void onSyncProgress()
	{
		syncProgressDialog.setMessage( ServerSync.getCurrent().getFullMessage() );
	}

	/**
	 * A successful sync reloads the map with updatedByServerSync set. Unless a cropfield card is
	 * open, the current drawer item is marked checked again; with the same id this changes no
	 * fragment.
	 */
	@Override
	public void onSyncDone( boolean cancelled, boolean success )
	{
		if (syncProgressDialog.isShowing())
			syncProgressDialog.dismiss();
		if (isDestroyed()) // it can be called even when activity had gone (for an instance if context was lost while rotating)
			return;
		if (success)
			tryReload( true );
		if (!(getCurrentFragment() instanceof CropfieldCardFragment))
		{
			selectCurrentMenuItem( currentMenuItemId );
		}
	}

	/**
	 * Request code 101 is handled here and not passed to super. When it is cancelled and GPS is
	 * obligatory for the user, a toast explains why GPS is needed on the fitoanalyze and writeoff
	 * screens.
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, @Nullable Intent data )
	{
		if (requestCode == 101)
		{
			if (resultCode == RESULT_CANCELED && AgrohistoryApp.getCurrentUser().gpsIsObligatory())
			{
				if (getCurrentFragment() instanceof FitAnListFragment || getCurrentFragment() instanceof FitAnAddFragment)
					Toast.makeText( this, getString( R.string.gps_is_needed_for_fitan ), Toast.LENGTH_LONG ).show();
				else if (getCurrentFragment() instanceof WriteoffAddFragment)
					Toast.makeText( this, getString( R.string.gps_is_needed_for_writeoff ), Toast.LENGTH_LONG ).show();
			}
		}
		else
			super.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	public Context getContext()
	{
		return this;
	}

	public int getCurrentMenuItemId()
	{
		return currentMenuItemId;
	}

	/**
	 * Returns the live map itself, so callers' changes are seen by back navigation and saved with
	 * the instance state.
	 */
	public Map< String, MapState > getMapStatesCache()
	{
		return mapStatesCache;
	}

	/**
	 * Keeps the menu for other code and returns true so the menu is displayed.
	 */
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		optionMenu = menu;

		return true;
	}
}
