/*
 * Static helpers for an Android app: runtime permission requests, unit formatting, file copying,
 * video downscaling, zip archiving, parsing helpers and locale selection. checkPermissions turns a
 * request code into the Android permissions it needs and drops those already granted. It queues
 * the caller's listener under that code and sends at most one system request at a time.
 * onRequestPermissionsResult receives the result for those codes, updates the shared static flags,
 * clears the in-progress flag, runs the queued listeners only if every permission was granted, and
 * then drops them. Video compression holds a lock on U.class, so only one compression runs at a
 * time.
 */
package ru.beltarel.agrohistory.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.iceteck.silicompressorr.SiliCompressor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;

import ru.beltarel.agrohistory.AgrohistoryApp;
import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.GeoCoord;

public class U {
	/**
	 * Activity request codes 11–13 and 101–102 sit apart from the permission codes 1–6, which
	 * onRequestPermissionsResult uses as its filter.
	 */
	public final static int VIDEO_REQUEST_CODE = 11;
	public final static int IMAGE_REQUEST_CODE = 12;
	public final static int CAMERA_REQUEST_CODE = 13;
	public final static int GPS_TURN_ON_REQUEST_CODE = 101;
	public final static int UPDATE_REQUEST_CODE = 102;
	
	/**
	 * A video is left untouched only when it has at most 720*480 = 345600 pixels and a bitrate of
	 * at most 800*1024 = 819200 bits per second.
	 */
	public final static int MAX_VIDEO_RESOLUTION_WIDTH = 720;
	public final static int MAX_VIDEO_RESOLUTION_HEIGHT = 480;
	public final static int MAX_VIDEO_BITRATE = 800 * 1024;
	
	/* Запросы на подтверждение прав */
	public final static int LOCATION_PERMISSION_REQUEST_CODE = 1;
	public final static int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;
	public final static int CAMERA_PERMISSION_REQUEST_CODE = 3;
	public final static int CAMERA_AND_MIC_PERMISSION_REQUEST_CODE = 4;
	public final static int CAMERA_AND_STORAGE_PERMISSION_REQUEST_CODE = 5;
	public final static int CAMERA_AND_MIC_AND_STORAGE_PERMISSION_REQUEST_CODE = 6;
	
	/**
	 * The flags start true, so the first check goes straight to the system request.
	 * onRequestPermissionsResult then sets each flag to the latest grant result. While a flag is
	 * false, checkPermissions shows the errorMsg dialog instead of asking the system again.
	 */
	public static boolean myLocationPermitted = true;
	public static boolean externalStoragePermitted = true;
	public static boolean cameraPermitted = true;
	public static boolean micPermitted = true;
	
	/**
	 * Listeners waiting on each request code. Several checks with the same code before a result
	 * arrives all join one list, and every one of them runs when that result is granted.
	 */
	private static SparseArray<ArrayList<PermissionsResultListener>> permissionsListeners = new SparseArray<>();
	
	/**
	 * While this is set, further checkPermissions calls only queue their listener. A call with a
	 * different code therefore registers its listener but sends no request for it.
	 */
	public static boolean permissionsRequestInProgress = false;
	
	public interface PermissionsResultListener {
		void onPermissionGranted();
	}
	
	/**
	 * Each element goes through String.valueOf(Object), so arrStr(1, null) gives {"1", "null"}.
	 */
	public static String[] arrStr(Object... args){
		String []a = new String[args.length];
		
		for(int i=0; i<args.length; ++i){
			a[i] = String.valueOf(args[i]);
		}
		
		return a;
	}
	
	/**
	 * Returns the varargs array itself. Passing an existing array returns that same array, not a
	 * copy.
	 */
	public static <T>  T[] arr(T... args){
		return args;
	}
	
	static byte[] readBytesFromStringBase64(String encodedData) {
		return Base64.decode(encodedData, Base64.DEFAULT);
	}
	
	/**
	 * Base64.DEFAULT output is wrapped into lines and ends with a newline, so the string contains
	 * line breaks.
	 */
	public static String writeBytesToStringBase64(byte[] encodedData) {
		return Base64.encodeToString(encodedData, Base64.DEFAULT);
	}
	
	public static String generateNewGUID() {
		return UUID.randomUUID().toString();
	}
	
	/**
	 * Two nulls count as equal and a single null as unequal. Otherwise obj1's equals decides.
	 */
	public static boolean eq(Object obj1, Object obj2) {
		if (obj1 == null && obj2 == null) return true;
		if (obj1 == null) return false;
		if (obj2 == null) return false;
		
		return obj1.equals(obj2);
	}
	
	public static boolean isScreenLarge(Context context) {
		// screenLayout packs several fields, so only the size bits are compared. The result is
		// true only for LARGE and XLARGE.
		final int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
	
	public static boolean isTablet(Context context) {
		return context.getResources().getBoolean(R.bool.isTablet);
	}
	
	/**
	 * Uses the system display metrics, not a context's, with 160 dpi as the baseline. At 480 dpi
	 * the factor is 3, so 90 px gives 30 dp.
	 */
	public static float px2dp(float px) {
		Resources r = Resources.getSystem();
		return px / (r.getDisplayMetrics().densityDpi / 160f);
	}
	
	public static float dp2px(float dp) {
		Resources r = Resources.getSystem();
		return dp * (r.getDisplayMetrics().densityDpi / 160f);
	}
	
	/**
	 * Only values strictly above 1000 switch to the kilometre unit: 1000 prints as "1000" in
	 * metres, while 2345.678 becomes "2.35" in kilometres. The "0.##" pattern keeps at most two
	 * decimals and drops trailing zeros, and its decimal separator follows the default locale.
	 */
	public static String formatDistance(double distance) {
		String units = AgrohistoryApp.getStringRes(R.string.unit_m);
		if (distance > 1000) {
			distance /= 1000;
			units = AgrohistoryApp.getStringRes(R.string.unit_km);
		}
		return String.format(Locale.getDefault(), "%s %s", new DecimalFormat("0.##").format(distance), units);
	}
	
	/**
	 * Values above 10000 square metres are divided by 10000 and shown with the unit_ga string, so
	 * 25000 prints as "2.5".
	 */
	public static String formatSquare(double square) {
		String units = AgrohistoryApp.getStringRes(R.string.unit_sq_m);
		if (square > 10000) {
			square /= 10000;
			units = AgrohistoryApp.getStringRes(R.string.unit_ga);
		}
		return String.format(Locale.getDefault(), "%s %s", new DecimalFormat("0.##").format(square), units);
	}
	
	/**
	 * On API 33 and later, two media permissions replace READ_EXTERNAL_STORAGE.
	 * onRequestPermissionsResult maps all three back onto externalStoragePermitted.
	 */
	private static void addStoragePermission(ArrayList<String> permissions) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
			permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
		} else {
			permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		
	}
	
	/**
	 * Returns true only when every permission for the code is already granted, and then the
	 * listener is not called. In all other cases it returns false, and the listener runs later
	 * from onRequestPermissionsResult if the request is granted. A null activity, or a code that
	 * maps to no permissions, returns false without any request.
	 */
	public static boolean checkPermissions(Activity context, int permissionRequestCode, PermissionsResultListener listener,
	                                       String errorMsg) {
		if (context == null)
			return false;
		
		// Fast path for a code that includes a permission whose flag is false after an earlier
		// denial. With an empty errorMsg it just returns false. Otherwise the dialog's positive
		// button resets the code's flags and runs the check again, which then gets past this
		// condition.
		if (permissionRequestCode == U.LOCATION_PERMISSION_REQUEST_CODE && !myLocationPermitted ||
				(permissionRequestCode == U.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE || permissionRequestCode == U.CAMERA_AND_STORAGE_PERMISSION_REQUEST_CODE
						|| permissionRequestCode == U.CAMERA_AND_MIC_AND_STORAGE_PERMISSION_REQUEST_CODE) && !externalStoragePermitted ||
				(permissionRequestCode == U.CAMERA_PERMISSION_REQUEST_CODE || permissionRequestCode == U.CAMERA_AND_MIC_PERMISSION_REQUEST_CODE
						|| permissionRequestCode == U.CAMERA_AND_MIC_AND_STORAGE_PERMISSION_REQUEST_CODE || permissionRequestCode == U.CAMERA_AND_STORAGE_PERMISSION_REQUEST_CODE) && !cameraPermitted ||
				(permissionRequestCode == U.CAMERA_AND_MIC_PERMISSION_REQUEST_CODE || permissionRequestCode == U.CAMERA_AND_MIC_AND_STORAGE_PERMISSION_REQUEST_CODE) && !micPermitted) {
			if (TextUtils.isEmpty(errorMsg))
				return false;
			else
				new AlertDialog.Builder(context).setTitle(R.string.warning).setMessage(errorMsg)
						.setPositiveButton(android.R.string.yes, (dialog, which) -> {
					switch (permissionRequestCode) {
						case LOCATION_PERMISSION_REQUEST_CODE:
							myLocationPermitted = true;
							break;
						case EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE:
							externalStoragePermitted = true;
							break;
						case CAMERA_PERMISSION_REQUEST_CODE:
							cameraPermitted = true;
							break;
						case CAMERA_AND_MIC_PERMISSION_REQUEST_CODE:
							cameraPermitted = true;
							micPermitted = true;
							break;
						case CAMERA_AND_STORAGE_PERMISSION_REQUEST_CODE:
							cameraPermitted = true;
							externalStoragePermitted = true;
							break;
						case CAMERA_AND_MIC_AND_STORAGE_PERMISSION_REQUEST_CODE:
							cameraPermitted = true;
							micPermitted = true;
							externalStoragePermitted = true;
							break;
					}
					// With the flags reset, this call goes down the request branch. Its return
					// value is ignored, so the caller hears back only through its listener.
					checkPermissions(context, permissionRequestCode, listener, errorMsg);
				}).setNegativeButton(android.R.string.no, null).show();
			return false;
		} else {
			ArrayList<String> permissions = new ArrayList<>();
			
			if (permissionRequestCode == U.LOCATION_PERMISSION_REQUEST_CODE) {
				permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
			} else if (permissionRequestCode == U.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
				addStoragePermission(permissions);
			} else if (permissionRequestCode == U.CAMERA_PERMISSION_REQUEST_CODE) {
				permissions.add(Manifest.permission.CAMERA);
			} else if (permissionRequestCode == U.CAMERA_AND_MIC_PERMISSION_REQUEST_CODE) {
				permissions.add(Manifest.permission.CAMERA);
				permissions.add(Manifest.permission.RECORD_AUDIO);
			} else if (permissionRequestCode == U.CAMERA_AND_STORAGE_PERMISSION_REQUEST_CODE) {
				permissions.add(Manifest.permission.CAMERA);
				addStoragePermission(permissions);
			} else if (permissionRequestCode == U.CAMERA_AND_MIC_AND_STORAGE_PERMISSION_REQUEST_CODE) {
				permissions.add(Manifest.permission.CAMERA);
				permissions.add(Manifest.permission.RECORD_AUDIO);
				addStoragePermission(permissions);
			}
			
			if (permissions.isEmpty())
				return false;
			
			// Granted permissions are removed through the iterator, so the system is asked only
			// for the missing ones without a ConcurrentModificationException.
			for (Iterator<String> iter = permissions.iterator(); iter.hasNext();) {
				String permission = iter.next();
				if (ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
					iter.remove();
				}
			}
			
			if (permissions.isEmpty())
				return true; //permission already granted
			
			// The listener is queued before the in-progress test, so it is kept even when another
			// request is pending.
			addPermissionsResultListener(permissionRequestCode, listener);
			
			if (!permissionsRequestInProgress) {
				permissionsRequestInProgress = true;
				// The permission code doubles as the system request code, so the result comes back
				// under the same key that permissionsListeners uses.
				ActivityCompat.requestPermissions(context, permissions.toArray(new String[0]), permissionRequestCode);
			}
			
			return false;
		}
	}
	
	/**
	 * Ignores any code outside the six permission codes. grantResults is read at the same index as
	 * permissions, so both arrays must have equal length.
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != U.LOCATION_PERMISSION_REQUEST_CODE &&
				requestCode != U.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE &&
				requestCode != U.CAMERA_PERMISSION_REQUEST_CODE &&
				requestCode != U.CAMERA_AND_MIC_PERMISSION_REQUEST_CODE &&
				requestCode != U.CAMERA_AND_STORAGE_PERMISSION_REQUEST_CODE &&
				requestCode != U.CAMERA_AND_MIC_AND_STORAGE_PERMISSION_REQUEST_CODE)
			return;
		
		permissionsRequestInProgress = false;
		
		// An empty grantResults counts as denied, yet the listeners are still discarded below.
		boolean permissionGranted = grantResults.length > 0;
		
		for (int i = 0; i < permissions.length; i++) {
			boolean isGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
			
			switch (permissions[i]) {
				case Manifest.permission.ACCESS_FINE_LOCATION:
					myLocationPermitted = isGranted;
					Log.i("Permissions", "Location permissions " + (myLocationPermitted ? "granted" : "denied"));
					// A map that is already loaded is reloaded once location access is granted.
					// The ready check avoids touching a map manager that doesn't exist yet.
					if (myLocationPermitted && AgrohistoryApp.mapManagerIsReady()) {
						AgrohistoryApp.getMapManager().reloadMap();
					}
					break;
				case Manifest.permission.READ_EXTERNAL_STORAGE:
					externalStoragePermitted = isGranted;
					Log.i("Permissions", "External storage permissions " + (externalStoragePermitted ? "granted" : "denied"));
					break;
				case Manifest.permission.READ_MEDIA_IMAGES:
					externalStoragePermitted = isGranted;
					Log.i("Permissions", "External images permissions " + (externalStoragePermitted ? "granted" : "denied"));
					break;
				case Manifest.permission.READ_MEDIA_VIDEO:
					externalStoragePermitted = isGranted;
					Log.i("Permissions", "External videos permissions " + (externalStoragePermitted ? "granted" : "denied"));
					break;
				case Manifest.permission.CAMERA:
					cameraPermitted = isGranted;
					Log.i("Permissions", "Camera permissions " + (cameraPermitted ? "granted" : "denied"));
					break;
				case Manifest.permission.RECORD_AUDIO:
					micPermitted = isGranted;
					Log.i("Permissions", "Mic permissions " + (micPermitted ? "granted" : "denied"));
					break;
			}
			
			// One denial fails the whole request. For example, camera granted with mic denied sets
			// cameraPermitted true, but no listener runs.
			if (!isGranted)
				permissionGranted = false;
		}
		
		if (permissionGranted) {
			final ArrayList<PermissionsResultListener> listeners = permissionsListeners.get(requestCode);
			if (listeners != null) {
				for (PermissionsResultListener listener : listeners) {
					listener.onPermissionGranted();
				}
			}
		}
		
		// Listeners are removed whether the request was granted or not. A caller that was denied
		// must call checkPermissions again to queue itself.
		permissionsListeners.remove(requestCode);
	}
	
	/**
	 * A null listener is ignored. Duplicates are not filtered, so a listener added twice runs
	 * twice.
	 */
	private static void addPermissionsResultListener(int permissionRequestCode, PermissionsResultListener listener) {
		if (listener == null)
			return;
		
		ArrayList<PermissionsResultListener> listeners = permissionsListeners.get(permissionRequestCode);
		if (listeners == null) {
			listeners = new ArrayList<>();
			permissionsListeners.put(permissionRequestCode, listeners);
		}
		listeners.add(listener);
	}
	
	/**
	 * group names the group about to be toggled: its children are counted when it is currently
	 * collapsed and skipped when it is expanded. Other groups count their children only while
	 * expanded, so passing an index that matches no group, such as -1, measures the current state.
	 * Rows are measured at the list's current width, so a list not yet laid out is measured at
	 * width 0.
	 */
	public static void setListViewHeight(ExpandableListView listView, int group) {
		if (listView == null)
			return;
		
		ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
		if(listAdapter == null)
			return;
		
		int totalHeight = 0;
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);
		for (int i = 0; i < listAdapter.getGroupCount(); i++) {
			View groupItem = listAdapter.getGroupView(i, false, null, listView);
			groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			
			totalHeight += groupItem.getMeasuredHeight();
			
			if(((listView.isGroupExpanded(i) && (i != group))
					|| (!listView.isGroupExpanded(i) && (i == group)))) {
				for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
					View listItem = listAdapter.getChildView(i, j, j == listAdapter.getChildrenCount(i) - 1, null, listView);
					listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
					
					totalHeight += listItem.getMeasuredHeight();
					
				}
			}
		}

		// The compound += truncates the float dp value to int. A padding of 16 dp and one divider
		// between each pair of groups are added.
		totalHeight += dp2px(16f);
		
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		int height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
		// Any computed height under 10 px is replaced by a fixed 200 px.
		if (height < 10)
			height = 200;
		params.height = height;
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
	
	/**
	 * A null array gives null. getInt throws JSONException for an element that isn't a number.
	 */
	public static int[] loadIntArrayFromJson(JSONArray geometryArray) throws JSONException {
		if (geometryArray == null)
			return null;
		
		int[] out = new int[geometryArray.length()];
		for (int i = 0; i < geometryArray.length(); i++) {
			out[i] = geometryArray.getInt(i);
		}
		
		return out;
	}
	
	/**
	 * Strips every bracket, splits on commas and trims each part, so "[1, 2,3]" gives {1,2,3}.
	 * "[]" leaves a single empty part and returns null. split drops trailing empty parts, so
	 * "1,2," gives {1,2}, while an inner empty part as in "1,,2" throws NumberFormatException.
	 */
	public static int[] loadIntArrayFromString(String data) {
		if (data == null || data.isEmpty())
			return null;
		
		int[] res = null;
		String[] d = data.replace("[", "").replace("]", "").split(",");
		if (d.length != 0 && (d.length != 1 || !d[0].trim().isEmpty())) {
			res = new int[d.length];
			for (int i = 0; i < d.length; i++) {
				res[i] = Integer.parseInt(d[i].trim());
			}
		}
		return res;
	}
	
	/**
	 * Returns the text after the last '/'. A path with no slash is returned whole because -1 + 1 =
	 * 0, and a trailing slash gives "".
	 */
	public static String extractFileName(String path) {
		if (path == null)
			return "";
		
		return path.substring(path.lastIndexOf("/") + 1);
	}
	
	/**
	 * Null data writes nothing and creates no file. Otherwise any existing file is overwritten.
	 */
	public static void saveBinaryDataToFile(byte[] typedData, File filePath) throws IOException {
		if (typedData != null) {
			try (FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {
				fileOutputStream.write(typedData);
			}
		}
	}
	
	public interface OnDownloadProgress {
		void setTotalBytes(long totalBytes);
		void progress(long bytesDownloaded);
		boolean isCancelled();
		long getTotalBytes();
	}
	
	/**
	 * progress stores its argument instead of adding it, so callers pass the running total
	 * downloaded, not a chunk size. cancel only raises the flag that isCancelled reports.
	 */
	public static class CancellableDownloadProgress implements OnDownloadProgress {
		private long bytesTotal = 0;
		private long bytesDone = 0;
		private boolean isCancelled = false;
		
		@Override public void setTotalBytes(long totalBytes) {
			bytesTotal = totalBytes;
		}
		
		@Override public void progress(long bytesDownloaded) {
			bytesDone = bytesDownloaded;
		}
		
		@Override public boolean isCancelled() {
			return isCancelled;
		}
		
		@Override public long getTotalBytes() {
			return bytesTotal;
		}
		
		public void cancel(){
			isCancelled = true;
		}
		
		public long getBytesDone(){
			return bytesDone;
		}
	}
	
	public interface OnProgressCallback {
		void total(int allBytes);
		
		boolean progress(int bytesDone);
	}
	
	/**
	 * Missing parent directories are created first. Opening the output stream truncates dst, so no
	 * old bytes remain past the copied length.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		if (!dst.getParentFile().exists()){
			dst.getParentFile().mkdirs();
		}
		
		if (!dst.exists()){
			dst.createNewFile();
		}
		
		try (FileChannel inputChannel = new FileInputStream(src).getChannel();
		     FileChannel outputChannel = new FileOutputStream(dst).getChannel()) {
			outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
		}
	}
	
	public static void copyFile(Uri src, File dst) throws IOException {
		if (!dst.getParentFile().exists()){
			dst.getParentFile().mkdirs();
		}
		
		if (!dst.exists()){
			dst.createNewFile();
		}
		
		try (InputStream inputStream = AgrohistoryApp.getContext().getContentResolver().openInputStream(src);
			FileOutputStream outputStream = new FileOutputStream(dst)) {
			if (inputStream == null) {
				throw new IOException("Unable to get an InputStream for URI: " + src.toString());
			}
			
			byte[] buffer = new byte[4096];
			int bytesRead;
			while ((bytesRead = inputStream.read(buffer)) > 0) {
				outputStream.write(buffer, 0, bytesRead);
			}
		}
	}
	
	static boolean copyAndCompressVideoFile(File src, File dst, boolean deleteSrc){
		return copyAndCompressVideoFile(Uri.fromFile(src), dst, deleteSrc);
	}
	
	/**
	 * Returns false both when the video is already within limits, leaving dst unwritten, and on
	 * any failure. It returns true only after the compressed output has been renamed to dst. A
	 * missing metadata value makes parseInt throw, which is caught and returns false.
	 */
	static boolean copyAndCompressVideoFile(Uri src, File dst, boolean deleteSrc){
		synchronized (U.class) {
			Log.i("VideoCompressor", "Compressing file " + src.toString());
			if (!dst.getParentFile().exists()) {
				dst.getParentFile().mkdirs();
			}
			try {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				int width, height, bitrate;
				try {
					retriever.setDataSource(AgrohistoryApp.getContext(), src);
					width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
					height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
					bitrate = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
				} finally {
					retriever.release();
				}
				Log.i("VideoCompressor", String.format("Video: %d x %d, bitrate %d", width, height, bitrate));
				
				// For example, 640x480 at 700000 bps gives 307200 pixels, which is within both
				// limits, so the method returns false.
				if (width * height <= U.MAX_VIDEO_RESOLUTION_WIDTH * U.MAX_VIDEO_RESOLUTION_HEIGHT
						&& bitrate <= U.MAX_VIDEO_BITRATE) {
					Log.i("VideoCompressor", "Video is small enough. No need to compress");
					return false;
				}
				
				Log.i("VideoCompressor", "Compression started");
				int retries = 0;
				do {
					//обрезать разрешение, если необходимо
					int targetBitrate = bitrate > U.MAX_VIDEO_BITRATE ? U.MAX_VIDEO_BITRATE : bitrate;
					// Trace for 1920x1080: height capped at 480 gives width 853. Since 853*480 =
					// 409440 exceeds 345600, width becomes 720 and height round(1080*0.375) = 405,
					// which is made even as 406. A portrait 1080x1920 gives 270x480. Both sides
					// are made even.
					int newHeight = Math.min(height, U.MAX_VIDEO_RESOLUTION_HEIGHT);
					int newWidth = Math.round((float)newHeight / (float) height * (float)width);
					if (newWidth * newHeight > U.MAX_VIDEO_RESOLUTION_WIDTH * U.MAX_VIDEO_RESOLUTION_HEIGHT){
						newWidth = U.MAX_VIDEO_RESOLUTION_WIDTH;
						newHeight = Math.round((float) height * ((float) newWidth / (float) width));
					}
					if (newWidth % 2 != 0){
						newWidth = newWidth + 1;
					}
					if (newHeight % 2 != 0){
						newHeight = newHeight + 1;
					}
					
					Log.i("VideoCompressor", String.format("Compressing to %d x %d, bitrate %d", newWidth, newHeight, targetBitrate));
					
					// The compressor writes into dst's directory and returns the path of the file
					// it produced. That file is renamed to dst below.
					String result = SiliCompressor.with(AgrohistoryApp.getContext()).compressVideo(
							src,
							dst.getParent(),
							newWidth,
							newHeight,
							targetBitrate);
					File resultFile = new File(result);
					Log.i("VideoCompressor", "Compressed file: " + result);
					// Checks the output size up to four times, sleeping 3 s after each empty
					// reading, which is at most 12 s. An output still empty after that waits 60 s
					// before the next attempt.
					int resultCheckRetries = 0;
					do {
						Log.i("VideoCompressor", "Compressed file size: " + resultFile.length());
						if (resultFile.length() == 0) {
							Thread.sleep(3000L);
						}
					} while (resultFile.length() == 0 && ++resultCheckRetries <= 3);
					
					if (resultFile.length() == 0) {
						Log.i("VideoCompressor", "Compression result is invalid. Retrying...");
						Thread.sleep(60000L); //wait for 1 min
					} else {
						Log.i("VideoCompressor", "Destination file: " + dst.getPath());
						// The source is deleted only after a successful rename. A failed rename
						// throws into the catch below and keeps the source.
						if (resultFile.renameTo(dst)) {
							if (deleteSrc) {
								if (src.getPath() != null) {
									new File(src.getPath()).delete();
								}
							}
						} else {
							throw new Exception("Unable to rename compressed video file!");
						}
						break;
					}
				} while (++retries <= 10);
				if (retries > 10){
					throw new Exception("Compression retries limit reached! Giving up.");
				}
				
				Log.i("VideoCompressor", "Video file compressed successfully");
			}
			catch (Exception e){
				e.printStackTrace();
				FirebaseCrashlytics.getInstance().recordException(e);
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Any existing zipFile is deleted first. Each input becomes a flat entry named by its file
	 * name alone, so two inputs with the same name make putNextEntry throw. Errors are printed and
	 * not rethrown, so the caller can't tell when the archive is partial.
	 */
	public static void zip(File[] _files, File zipFile) {
		try  {
			if (zipFile.exists()) zipFile.delete();
			try (FileOutputStream fos = new FileOutputStream(zipFile);
			     ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(fos))) {
				byte[] data = new byte[1024 * 512];
				
				for (File file : _files) {
					Log.v("Compress", "Adding: " + file);
					try (FileInputStream fi = new FileInputStream(file);
					     BufferedInputStream inputStream = new BufferedInputStream(fi, 1024 * 512)) {
						
						ZipEntry entry = new ZipEntry(file.getName());
						out.putNextEntry(entry);
						int count;
						
						while ((count = inputStream.read(data, 0, 1024 * 512)) != -1) {
							out.write(data, 0, count);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * A null position or one outside the array returns defaultVal. For a 3-element array, position
	 * 3 or -1 gives the default.
	 */
	public static String valueFromStringArray(int stringArrayRes, Integer position, String defaultVal) {
		String[] values = AgrohistoryApp.getStringArrayRes(stringArrayRes);
		return position != null && position >= 0 && position < values.length ? values[position] : defaultVal;
	}
	
	/**
	 * Returns the arithmetic mean of the vertices, not the area centroid. A closing vertex that
	 * repeats the first point counts twice, and an empty list gives NaN for both coordinates via
	 * 0/0.
	 */
	public static GeoCoord getCenterOfPolygon(List<GeoCoord> border){
		double[] centerOfPolygon = new double[]{ 0., 0.};
		for(int i=0;i<border.size();i++){
			centerOfPolygon[0] += border.get(i).latitude;
			centerOfPolygon[1] += border.get(i).longitude;
		}
		centerOfPolygon[0] /= border.size();
		centerOfPolygon[1] /= border.size();
		
		return new GeoCoord(centerOfPolygon[0], centerOfPolygon[1]);
	}
	
	public static double round(double value, int places) {
		if (places < 0) throw new IllegalArgumentException();
		
		// BigDecimal.valueOf uses the double's shortest decimal text, so round(2.675, 2) sees
		// exactly 2.675 and HALF_UP gives 2.68. NaN or infinity makes valueOf throw
		// NumberFormatException.
		BigDecimal bd = BigDecimal.valueOf(value);
		bd = bd.setScale(places, RoundingMode.HALF_UP);
		return bd.doubleValue();
	}
	
	/**
	 * The listed language codes map to "ru" and everything else maps to "en". Locale.getDefault is
	 * left unchanged here, so repeated calls pick the same language, and only this context's
	 * resources are updated in place.
	 */
	public static void setLanguage(Context context) {
		String languageToLoad;
		String currentLanguage = Locale.getDefault().getLanguage();
		
		if (ArrayUtils.contains(new String[]{"ru", "uk", "be", "kk", "ky"}, currentLanguage)){
			languageToLoad = "ru";
		}
		else {
			languageToLoad = "en";
		}
		
		Locale locale = new Locale(languageToLoad);
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		config.setLocale(locale);
		
		//noinspection deprecation
		resources.updateConfiguration(config, context.getResources().getDisplayMetrics());
	}
}
