/*
 * Runs the sign-in screen. On creation it starts a Play in-app update check, builds the views, and
 * checks and normalizes the server address. It fetches ADFS settings when needed, then either logs
 * in on its own with stored credentials or waits for the user. Login runs in LoginAsyncTask. That
 * task does a plain username/password login, or under domain auth gets an ADAL token while its
 * background thread blocks on a monitor until the callback wakes it. Running tasks, prefs, the
 * auth context and the server address live on AgrohistoryApp, so a recreated activity reattaches
 * to a running task instead of starting another. adfsDetailsMutex makes login wait for the ADFS
 * settings fetch. After success, loginSuccessful either starts a ServerSyncTask, which drives the
 * progress dialog through the SyncTaskExecutor callbacks, or opens MainActivity.
 */
package ru.beltarel.agrohistory

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
import com.google.android.play.core.install.model.UpdateAvailability.UPDATE_AVAILABLE
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.microsoft.aad.adal.ADALError
import com.microsoft.aad.adal.AuthenticationCallback
import com.microsoft.aad.adal.AuthenticationContext
import com.microsoft.aad.adal.AuthenticationException
import com.microsoft.aad.adal.AuthenticationResult
import com.microsoft.aad.adal.Logger
import com.microsoft.aad.adal.PromptBehavior

import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import ru.beltarel.agrohistory.commons.CurrentUser
import ru.beltarel.agrohistory.commons.StorageCleaner
import ru.beltarel.agrohistory.databinding.ActivityLoginBinding
import ru.beltarel.agrohistory.db.DbHelper
import ru.beltarel.agrohistory.net.ServerSync
import ru.beltarel.agrohistory.net.SyncAgroperations
import ru.beltarel.agrohistory.net.SyncFitanTasks
import ru.beltarel.agrohistory.obj.AdfsDetails
import ru.beltarel.agrohistory.util.Alerts
import ru.beltarel.agrohistory.util.U
import ru.beltarel.agrohistory.util.createTechnicalReport

/**
 * Implements ServerSync.SyncTaskExecutor so that a ServerSyncTask given this activity can report
 * through onSyncStarted, onSyncProgress and onSyncDone, and can reach the activity through
 * context.
 */
class LoginActivity : AppCompatActivity(), ServerSync.SyncTaskExecutor {
    companion object {
        const val TAG = "LoginActivity"
    }

    lateinit var binding: ActivityLoginBinding
    /**
     * getAdfsDetails holds this lock for its whole fetch. onCreate's auto-login block and
     * LoginAsyncTask.doInBackground lock it too, so neither reads the auth mode from prefs while
     * the fetch is rewriting it.
     */
    val adfsDetailsMutex = Mutex()
    private var adfsCheckNeeded: Boolean = false
    /**
     * A single dialog shared by the ADFS fetch, the login task and the sync callbacks. initViews
     * recreates it, and it is null before the first initViews call.
     */
    var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        val action = intent?.action ?: ""
        Log.i(TAG, "onCreate(). Intent($action)")
        super.onCreate(savedInstanceState)

        AgrohistoryApp.setInitialized()

        // Only tablets are forced to landscape, and the orientation is assigned only when it
        // differs from landscape.
        if (U.isTablet(this) && requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        U.setLanguage(baseContext)

        // The update check finishes asynchronously. initViews must run before any binding access
        // below, because binding is lateinit.
        requestUpdate()
        initViews()

        val prefs = AgrohistoryApp.prefs
        // Under domain auth the credentials come from the ADFS token, so both text fields stay
        // disabled.
        binding.controls.edLogin.isEnabled = !AgrohistoryApp.isDomainAuth
        binding.controls.edPassword.isEnabled = !AgrohistoryApp.isDomainAuth

        // A missing key yields "", so an empty user means no remembered login.
        val user = prefs.getString("user", "")!!
        val password = prefs.getString("password", "")!!

        if(!AgrohistoryApp.isDomainAuth) {
            binding.controls.edLogin.setText(user)
            binding.controls.edPassword.setText(password)
        }

        // If the address is rejected, the ADFS fetch is skipped and the login button stays
        // disabled. The fetch also runs only while the app-wide adfsCheckNeeded flag is set.
        val prepared = prepareServer()
        if (prepared) {
            if (AgrohistoryApp.adfsCheckNeeded) {
                getAdfsDetails()
            }
        }
        binding.controls.btnLogin.isEnabled = prepared

        // When the ADFS fetch holds the mutex, this block waits until it is released, so
        // isDomainAuth below reflects the freshly stored settings.
        lifecycleScope.launch(Dispatchers.Main) {
            adfsDetailsMutex.withLock {
                // Auto-login happens when a user is remembered, when a login or sync task is
                // already running (doLogin then reattaches to it), or under domain auth, where no
                // typed credentials are needed.
                if (user.isNotEmpty() || AgrohistoryApp.loginTask != null || AgrohistoryApp.serverSyncTask != null || AgrohistoryApp.isDomainAuth) {
                    binding.controls.cbRememberLogin.isChecked = true
                    doLogin(user, password, true)
                    return@launch
                }
                binding.controls.cbRememberLogin.isChecked = true
            }
        }

    }

    /**
     * Request code 102 here is the same one checked in onActivityResult.
     */
    private fun requestUpdate() {
        Log.i(TAG, "Checking for update")
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo

        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            Log.i(TAG, "Update checking finished, status is ${appUpdateInfo.updateAvailability()}")
            // An immediate update starts only if one is available and allowed. An update already
            // in progress is also resumed.
            if ((appUpdateInfo.updateAvailability() == UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) || appUpdateInfo.updateAvailability() == DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 102)
                } catch (e: IntentSender.SendIntentException) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    e.printStackTrace()
                }
            }
        }
    }

    private fun initViews() {
        // The binding is replaced on every call, and onResume calls this again when the content
        // view is empty, so all listeners and the progress dialog are recreated each time.
        binding = ActivityLoginBinding.inflate(layoutInflater)
        val view = binding.root

        setContentView(view)
        binding.controls.btnLogin.setOnClickListener {
            // Under domain auth with no stored user, the server session is cleared before the
            // interactive login starts.
            if (AgrohistoryApp.isDomainAuth && AgrohistoryApp.prefs.getString("user", "")?.isEmpty() == true) {
                ServerSync.logout()
            }
            login()
        }

        // Reads the same "domain_auth" pref that getAdfsDetails writes, so the label matches the
        // last fetched auth mode.
        binding.controls.btnLogin.setText(if(AgrohistoryApp.prefs.getBoolean("domain_auth", false)) R.string.domain_logon else R.string.sign_in)

        // Spaces are shown as '\u00ac' while typing; login() turns them back into spaces
        binding.controls.edLogin.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                binding.controls.edLogin.removeTextChangedListener(this)
                binding.controls.edLogin.setText(binding.controls.edLogin.text.toString()
                    .replace(' ', '\u00ac'))
                binding.controls.edLogin.setSelection(editable.length)
                binding.controls.edLogin.addTextChangedListener(this)
            }
        })

        binding.controls.edPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
            }

            override fun afterTextChanged(editable: Editable) {
                // Same replacement for the password field, and login() undoes it the same way.
                binding.controls.edPassword.removeTextChangedListener(this)
                binding.controls.edPassword.setText(binding.controls.edPassword.text.toString()
                    .replace(' ', '\u00ac'))
                binding.controls.edPassword.setSelection(editable.length)
                binding.controls.edPassword.addTextChangedListener(this)
            }
        })

        progressDialog = ProgressDialog(this).apply {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
        }
        // The dialog cannot be dismissed by the user. Its Stop button cancels whichever login or
        // sync task is registered on AgrohistoryApp, and the nullable casts make it do nothing
        // when neither is running.
        progressDialog?.setCancelable(false)
        progressDialog?.setButton(DialogInterface.BUTTON_NEGATIVE, AgrohistoryApp.getStringRes(R.string.stop)) { _: DialogInterface?, _: Int ->
            (AgrohistoryApp.loginTask as LoginAsyncTask?)?.stop()
            (AgrohistoryApp.serverSyncTask as ServerSync.ServerSyncTask?)?.stop()
        }

        // Lets the user edit the server address, reusing a single-EditText dialog layout.
        binding.controls.tvServer.setOnClickListener {
            val alertDialog = AlertDialog.Builder(this)
            alertDialog.setTitle(R.string.server_address_change)
            val inflater = LayoutInflater.from(this@LoginActivity)
            val viewDialog = inflater.inflate(R.layout.cropfield_name_dialog, null, false)
            val input = viewDialog.findViewById<EditText>(R.id.etCropfieldName)

            input.setTextColor(AgrohistoryApp.getColorRes(R.color.textColorDark))

            input.setText(AgrohistoryApp.serverAddr)

            alertDialog.setView(viewDialog)
            alertDialog.setPositiveButton(android.R.string.ok) { dialog, _ ->
                dialog.dismiss()
                // The raw text is stored first, and prepareServer then validates and normalizes
                // it. Unlike onCreate, this always runs the ADFS fetch, because a new server may
                // use a different auth mode.
                AgrohistoryApp.serverAddr = input.text.toString()
                Log.i(TAG, "Server address changed to ${input.text}")
                hideSoftKeyboard()
                val prepared = prepareServer()
                if (prepared) {
                    getAdfsDetails()
                }
                binding.controls.btnLogin.isEnabled = prepared
            }
            alertDialog.setNegativeButton(R.string.cancel) { dialog, _ -> dialog.cancel() }
            alertDialog.show()
        }

        binding.controls.tvReport.setOnClickListener {
            createTechnicalReport(this)
        }
    }

    /**
     * Left empty so that Back does nothing on this screen.
     */
    override fun onBackPressed() {
    }


    public override fun onResume() {
        super.onResume()
        val contentView = findViewById<ViewGroup>(android.R.id.content)
        // Rebuilds the views when no content view is attached.
        if (contentView.getChildAt(0) == null) {
            initViews()
        }
        val prefs = AgrohistoryApp.prefs
        // When MainActivity exists and credentials are stored, login runs again. doLogin
        // reattaches to a running task rather than starting a second one.
        if (AgrohistoryApp.mainActivity != null && prefs.contains("user") && prefs.contains("password")) {
            doLogin(prefs.getString("user", ""), prefs.getString("password", ""), true)
        }
    }

    fun login() {
        // Turns the display placeholder back into spaces, so the text typed as "a b" is sent as "a
        // b".
        doLogin(binding.controls.edLogin.text.toString().replace('\u00ac', ' '), binding.controls.edPassword.text.toString().replace('\u00ac', ' '), false)
    }

    /**
     * Keeps at most one login or sync task across activity instances, tracked on AgrohistoryApp. A
     * running task is rebound to this activity and its dialog is shown again, and only when
     * neither task is running does a new LoginAsyncTask start.
     */
    private fun doLogin(user: String?, password: String?, causedByAutoLogin: Boolean) {
        Log.i(TAG, "doLogin()")

        if (AgrohistoryApp.loginTask != null) {
            (AgrohistoryApp.loginTask as LoginAsyncTask?)?.setParentActivity(this)
            if (progressDialog?.isShowing != true) {
                progressDialog?.setMessage(AgrohistoryApp.getStringRes(R.string.connecting_to_server))
                progressDialog?.show()
            }
        } else if (AgrohistoryApp.serverSyncTask != null) {
            (AgrohistoryApp.serverSyncTask as ServerSync.ServerSyncTask?)?.setParent(this)
            if (progressDialog?.isShowing != true) {
                progressDialog?.setMessage(ServerSync.current?.fullMessage)
                progressDialog?.show()
            }
        } else {
            // causedByAutoLogin stops onPreExecute from reading the remember checkbox.
            LoginAsyncTask(this, causedByAutoLogin).execute(user, password)
        }
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy()")
        // The dialog is tied to this activity's window. The tasks hold the activity only weakly,
        // so they can outlive it.
        if(progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        U.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A failed or declined update is only logged and not retried here.
        if (requestCode == 102) {
            if (resultCode != RESULT_OK) {
                Log.e(TAG, "Update flow failed! Result code: $resultCode")
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
        // Passes the result to the ADAL context, which completes interactive token requests it
        // launched from this activity.
        AgrohistoryApp.authContext?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The dialog is shown only if the activity is still alive, because showing a dialog on a
     * destroyed activity's window fails.
     */
    override fun onSyncStarted() {
        setControlsEnabled(false)
        progressDialog?.setMessage(AgrohistoryApp.getStringRes(R.string.starting_sync))
        if (!isDestroyed)
            progressDialog?.show()
    }

    override fun onSyncProgress() {
        progressDialog?.setMessage(ServerSync.current?.fullMessage)
    }

    /**
     * Any run that was not cancelled opens MainActivity, whatever the value of
     * wasStartedSuccessfully.
     */
    override fun onSyncDone(wasCancelled: Boolean, wasStartedSuccessfully: Boolean) {
        if (wasCancelled) {
            setControlsEnabled(true)
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }
        } else {
            startMainActivity()
        }
    }

    override val context: Context
        get() = this

    /**
     * The credential fields stay disabled under domain auth even when enabled is true.
     */
    fun setControlsEnabled(enabled: Boolean) {
        binding.controls.btnLogin.isEnabled = enabled
        binding.controls.edLogin.isEnabled = enabled && !AgrohistoryApp.isDomainAuth
        binding.controls.edPassword.isEnabled = enabled && !AgrohistoryApp.isDomainAuth
        binding.controls.cbRememberLogin.isEnabled = enabled
    }

    /**
     * Registered in AgrohistoryApp.loginTask from onPreExecute until onPostExecute, onCancelled or
     * reset, so a recreated activity can find the task and rebind itself through
     * setParentActivity.
     */
    class LoginAsyncTask(parentActivity: LoginActivity, var causedByAutoLogin: Boolean) : AsyncTask<String?, Int?, CurrentUser?>() {
        /**
         * A plain Java monitor. doInBackground waits on it under domain auth, and the ADAL
         * callbacks call notify after setting currentUser or errorText.
         */
        val mutex: Object = Object()

        var currentUser: CurrentUser? = null
        var parentActivityRef: WeakReference<LoginActivity?>? = null
        var rememberLogin = false
        lateinit var user: String
        lateinit var password: String
        var errorText: String? = null
        /**
         * These values are read once, when the task is built, from the prefs written by
         * getAdfsDetails.
         */
        val adfsApiEndpoint: String = AgrohistoryApp.prefs.getString("adfs_api_endpoint", "") ?: ""
        val adfsPath: String = AgrohistoryApp.prefs.getString("adfs_path", "") ?: ""
        val adfsScope: String = AgrohistoryApp.prefs.getString("adfs_scope", "") ?: ""

        init {
            setParentActivity(parentActivity)
        }

        fun setParentActivity(parentActivity: LoginActivity) {
            parentActivityRef = WeakReference(parentActivity)
        }

        /**
         * Builds the callback for silent and interactive token requests. A valid token leads to a
         * server login, an invalid one starts another interactive request, and every path that
         * ends the attempt wakes the waiting thread.
         */
        private fun getAuthInteractiveCallback(): AuthenticationCallback<AuthenticationResult?> {
            return object : AuthenticationCallback<AuthenticationResult?> {
                override fun onSuccess(authenticationResult: AuthenticationResult?) {
                    // A result counts as valid only if it is non-null, has a non-empty access
                    // token and has Succeeded status.
                    if (authenticationResult == null || TextUtils.isEmpty(authenticationResult.accessToken)
                        || authenticationResult.status != AuthenticationResult.AuthenticationStatus.Succeeded) {
                        errorText = "Authentication Result is invalid"
                        FirebaseCrashlytics.getInstance().recordException(Exception(errorText))

                        Log.e(TAG, errorText ?: "")
                        val parentActivity = parentActivityRef?.get()
                        if (parentActivity == null)
                        {
                            // With no activity to show a prompt, the waiting thread is woken with
                            // errorText already set, and onPostExecute reports that error.
                            synchronized(mutex) {
                                mutex.notify()
                            }
                        }
                        else
                            AgrohistoryApp.authContext?.acquireToken(parentActivity,
                                    adfsApiEndpoint,
                                    "<ADFS_CLIENT_ID>",
                                    AdfsDetails.redirectUri,
                                    PromptBehavior.Auto,
                                    adfsScope,
                                    getAuthInteractiveCallback()
                            )
                    } else {
                        Log.i(TAG, "Successfully authenticated")
                        Log.i(TAG, "Id Token received")
                        // The display id is cut at "@" below, so "name@domain" logs in as "name".
                        user = authenticationResult.userInfo.displayableId;
                        // The server login runs on an IO coroutine. The notify comes after
                        // currentUser and errorText are assigned, so the woken thread sees both.
                        MainScope().launch(Dispatchers.IO) {
                            val accessToken = authenticationResult.accessToken;
                            val result = CurrentUser.login(accessToken, user.split("@")[0]);
                            currentUser = result.first
                            errorText = result.second
                            synchronized(mutex) {
                                mutex.notify()
                            }
                        }
                    }
                }

                override fun onError(exception: Exception) {
                    Log.e(TAG, "Authentication failed: $exception")
                    // Cancellation clears errorText. onPostExecute then sees a null user with no
                    // error, removes the stored credentials and shows the password alert only
                    // outside domain auth.
                    errorText = exception.localizedMessage ?: ""
                    FirebaseCrashlytics.getInstance().recordException(exception)
                    if (exception is AuthenticationException) {
                        if (exception.code == ADALError.AUTH_FAILED_CANCELLED) {
                            Log.e(TAG, "The user cancelled the authorization request")
                            errorText = null
                        } else if (exception.code == ADALError.AUTH_REFRESH_FAILED_PROMPT_NOT_ALLOWED) {
                            // A failed silent refresh falls back to an interactive prompt. The
                            // return skips the notify below, so the background thread keeps
                            // waiting for the new callback.
                            Log.w(TAG, "Automatic login failed. Switching to interactive mode");
                            when(val parentActivity = parentActivityRef?.get()) {
                                null -> synchronized(mutex) { mutex.notify() }
                                else -> {
                                    AgrohistoryApp.authContext!!.acquireToken(parentActivity,
                                            adfsApiEndpoint,
                                            "<ADFS_CLIENT_ID>",
                                            AdfsDetails.redirectUri,
                                            PromptBehavior.Auto,
                                            adfsScope,
                                            getAuthInteractiveCallback()
                                    )
                                    return
                                }
                            }
                        } else if (exception.code == ADALError.NO_NETWORK_CONNECTION_POWER_OPTIMIZATION) {
                            Log.e(TAG, "Device is in doze mode or the app is in standby mode")
                        }
                    }
                    // Every other error outcome wakes doInBackground with errorText set.
                    synchronized(mutex) {
                        mutex.notify()
                    }
                }
            }
        }

        override fun onPreExecute() {
            Log.i(TAG, "LoginAsyncTask.onPreExecute()")
            // Runs on the UI thread. The permission check started here is polled in doInBackground
            // through U.permissionsRequestInProgress.
            AgrohistoryApp.loginTask = this
            val parentActivity = parentActivityRef?.get()
            if (parentActivity != null) {
                U.checkPermissions(parentActivity, 1, null, null)
                parentActivity.setControlsEnabled(false)
                // Auto-login never reads the checkbox and leaves rememberLogin false, but
                // onPostExecute still saves the credentials under domain auth.
                rememberLogin = if (!causedByAutoLogin) parentActivity.binding.controls.cbRememberLogin.isChecked else false
                parentActivity.progressDialog?.setMessage(AgrohistoryApp.getStringRes(R.string.connecting_to_server))
                if (!parentActivity.isDestroyed)
                    parentActivity.progressDialog?.show()
            }
        }

        override fun doInBackground(vararg params: String?): CurrentUser? {
            // Polls every 500 ms until the permission request started in onPreExecute has
            // finished.
            while (U.permissionsRequestInProgress) {
                try {
                    Thread.sleep(500)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }

            try {
                user = params[0]!!
                password = params[1]!!

                val serverAddr = AgrohistoryApp.serverAddr

                // Checked again because the address may have changed since the task was created.
                if (!Patterns.WEB_URL.matcher(serverAddr).matches()) {
                    errorText = AgrohistoryApp.getStringRes(R.string.server_address_invalid, serverAddr)
                    return null
                }

                // Returning null with no errorText sends onPostExecute down the path that removes
                // the stored user and password.
                val parentActivity = parentActivityRef?.get() ?: return null

                // Wait until a running ADFS settings check has finished
                runBlocking {
                    // The empty body only waits for the ADFS fetch to release the lock.
                    parentActivity.adfsDetailsMutex.withLock { }
                }

                if (AgrohistoryApp.isDomainAuth) {
                    // Routes ADAL logging, with personal data enabled, to logcat under the tag
                    // "ADAL".
                    Logger.getInstance().setExternalLogger { tag, message, additionalMessage, level, throwable ->
                        Log.i("ADAL", "$tag $message")
                    }
                    Logger.getInstance().setEnablePII(true)
                    Logger.getInstance().setAndroidLogEnabled(true)

                    // The token request starts while this thread holds the monitor. A callback's
                    // synchronized(mutex) therefore cannot run its notify until wait() has
                    // released the monitor, so the wake-up is not lost.
                    synchronized(mutex) {
                        AgrohistoryApp.authContext = AuthenticationContext(AgrohistoryApp.context, adfsPath, false)
                        val userPrev = AgrohistoryApp.prefs.getString("user", "")
                        when {
                            // With no stored user, the server session is cleared and an
                            // interactive prompt is shown. Otherwise a silent request is made for
                            // the stored user, and onError falls back to interactive mode when no
                            // prompt is allowed.
                            userPrev == null || userPrev.isEmpty() -> {
                                ServerSync.logout()
                                AgrohistoryApp.authContext?.acquireToken(
                                        parentActivity,
                                        adfsApiEndpoint,
                                        "<ADFS_CLIENT_ID>",
                                        AdfsDetails.redirectUri,
                                        PromptBehavior.Auto,
                                        adfsScope,
                                        getAuthInteractiveCallback()
                                )
                            }
                            else -> AgrohistoryApp.authContext?.acquireTokenSilentAsync(adfsApiEndpoint, "<ADFS_CLIENT_ID>", userPrev, getAuthInteractiveCallback())
                        }
                        // Released by the authentication callback
                        try {
                            // wait() gives up the monitor until a callback calls notify. An
                            // interrupt from stop() also ends the wait.
                            mutex.wait()
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }
                    }
                    return currentUser
                }
                // doInBackground is synchronous, so runBlocking waits for the suspending login,
                // which returns a pair of user and error text.
                return runBlocking {
                    val result = CurrentUser.login(serverAddr, user, password, false)
                    errorText = result.second
                    result.first
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(ex)
                errorText = ex.localizedMessage
            }

            return null
        }

        /**
         * Handles three outcomes. A null user with no error clears the stored credentials. A
         * non-empty errorText shows that text. Anything else is a success, which saves the
         * credentials when asked and calls loginSuccessful.
         */
        override fun onPostExecute(currentUser: CurrentUser?) {
            AgrohistoryApp.loginTask = null

            Log.i(TAG, "LoginAsyncTask.onPostExecute()")
            val parentActivity = parentActivityRef?.get()

            val prefs = AgrohistoryApp.prefs
            if (currentUser == null && errorText.isNullOrEmpty()) {
                // The credentials are removed even when the activity is gone.
                prefs.edit().remove("user").remove("password").apply()
                if (parentActivity != null && !parentActivity.isDestroyed) {
                    if (!AgrohistoryApp.isDomainAuth) {
                        Alerts.showMessage(parentActivity.getString(R.string.login_error_title), parentActivity.getString(R.string.login_error_password), parentActivity, null)
                    }
                    if (parentActivity.progressDialog != null && parentActivity.progressDialog!!.isShowing) {
                        parentActivity.progressDialog!!.dismiss()
                    }
                    parentActivity.setControlsEnabled(true)
                }
                reset()
            } else if (errorText != null && errorText!!.isNotEmpty()) {
                if (parentActivity != null && !parentActivity.isDestroyed) {
                    Alerts.showMessage(parentActivity.getString(R.string.login_error_title), parentActivity.getString(R.string.login_error_user_data) + " " + errorText, parentActivity, null)
                    if (parentActivity.progressDialog != null && parentActivity.progressDialog!!.isShowing) {
                        parentActivity.progressDialog!!.dismiss()
                    }
                    parentActivity.setControlsEnabled(true)
                }
                reset()
            } else {
                // Under domain auth, user is the display id taken from the token. Storing it makes
                // the next domain login take the silent path.
                if (rememberLogin || AgrohistoryApp.isDomainAuth) {
                    prefs.edit()
                        .putString("user", user)
                        .putString("password", password)
                        .apply()
                }
                reset()
                parentActivity?.loginSuccessful()
            }
            // Runs after every outcome of onPostExecute, but not after cancellation.
            StorageCleaner.clearStorage()
        }

        override fun onProgressUpdate(vararg values: Int?) {
        }

        fun stop() {
            Log.i("LoginAsyncTask", "CANCEL pressed!")
            // cancel(true) interrupts the background thread. AsyncTask then calls onCancelled
            // instead of onPostExecute.
            cancel(true)
        }

        override fun onCancelled() {
            Log.i("LoginAsyncTask", "CANCELLED!")
            val parentActivity = parentActivityRef?.get()
            // The registration is cleared even when no activity is left to update.
            if (parentActivity == null) {
                reset()
                return
            }
            if (parentActivity.progressDialog != null && parentActivity.progressDialog!!.isShowing) {
                parentActivity.progressDialog!!.dismiss()
            }
            parentActivity.setControlsEnabled(true)
            reset()
        }

        fun reset() {
            AgrohistoryApp.loginTask = null
        }
    }

    /**
     * Fetches the server's ADFS settings on an IO coroutine while holding adfsDetailsMutex, stores
     * them in prefs and updates the controls on the main thread. When the fetch fails,
     * adfsCheckNeeded stays set, a toast shows the error and the login button state is left as it
     * was.
     */
    private fun getAdfsDetails() {
        progressDialog?.setMessage(AgrohistoryApp.getStringRes(R.string.connecting_to_server))
        if(!isDestroyed)
            progressDialog?.show()
        lifecycleScope.launch(Dispatchers.IO) {
            adfsDetailsMutex.withLock {
                try {
                    val domainAuth = AgrohistoryApp.prefs.getBoolean("domain_auth", false)
                    val details: AdfsDetails? = ServerSync.webApi.getAdfsDetails()

                    // If the details are missing or the domain is blank, password login is used,
                    // and the stored endpoint, path and scope become "".
                    val isDomain = !details?.adfsDomain.isNullOrBlank()
                    AgrohistoryApp.prefs.edit()
                            .putBoolean("domain_auth", isDomain)
                            .putString("adfs_api_endpoint", details?.apiEndpoint ?: "")
                            .putString("adfs_path", details?.adfsPath ?: "")
                            .putString("adfs_scope", details?.scope ?: "")
                            .apply()
                    // A change of auth mode logs out and drops the stored user and password, so
                    // old credentials are not reused under the other mode.
                    if (isDomain != domainAuth) {
                        ServerSync.logout()
                        AgrohistoryApp.prefs.edit().remove("user").remove("password").apply()
                    }
                    AgrohistoryApp.adfsCheckNeeded = false
                    withContext(Dispatchers.Main) {
                        if (progressDialog != null && progressDialog!!.isShowing) {
                            progressDialog!!.dismiss()
                        }
                        binding.controls.btnLogin.setText(if (isDomain) R.string.domain_logon else R.string.sign_in)
                        binding.controls.edLogin.isEnabled = !isDomain
                        binding.controls.edPassword.isEnabled = !isDomain
                        // This runs while the lock is still held. The new task's doInBackground
                        // then blocks on the mutex until this block returns.
                        if (isDomain) login()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    FirebaseCrashlytics.getInstance().recordException(e)
                    withContext(Dispatchers.Main) {
                        if (progressDialog != null && progressDialog!!.isShowing) {
                            progressDialog!!.dismiss()
                        }
                        Toast.makeText(this@LoginActivity, e.localizedMessage, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    private fun prepareServer(): Boolean {
        val addr = AgrohistoryApp.serverAddr
        if (!Patterns.WEB_URL.matcher(addr).matches()) {
            Toast.makeText(this, AgrohistoryApp.getStringRes(R.string.server_address_invalid, addr), Toast.LENGTH_LONG).show()
            return false
        }
        var addrUri = Uri.parse(addr)
        if(addrUri.query != null) {
            Toast.makeText(this, AgrohistoryApp.getStringRes(R.string.server_address_invalid, addr), Toast.LENGTH_LONG).show()
            return false
        }

        if (addrUri.scheme == null) {
            addrUri = Uri.Builder()
                    .scheme("https")
                    .authority(addr)
                    .build();
        }

        // The normalized form is written back, so later checks and Retrofit both use the address
        // with its scheme.
        AgrohistoryApp.serverAddr = addrUri.toString();
        ServerSync.initRetrofit(addrUri.toString())
        return true
    }

    private fun startMainActivity() {
        val intent = Intent()
        intent.component = ComponentName(this, MainActivity::class.java)
        // A launch from a notification passes its action and extras on to MainActivity.
        if(getIntent()?.action == AgrohistoryFirebaseMessagingService.ACTION_START_FROM_NOTIFICATION) {
            intent.action = getIntent()?.action
            intent.putExtras(getIntent())
        }
        startActivity(intent)
    }

    /**
     * If the server session is not logged in, a warning is shown before MainActivity opens, or
     * MainActivity opens at once when this activity is destroyed. Otherwise a full sync runs when
     * needed, a sync limited to SyncAgroperations and SyncFitanTasks runs for the
     * "StartOnNotification" action, and in all other cases MainActivity opens directly.
     */
    fun loginSuccessful()
    {
        if(!ServerSync.isLoggedIn())
            if(!isDestroyed)
                Alerts.showMessage(AgrohistoryApp.getStringRes(R.string.warning),
                    AgrohistoryApp.getStringRes(R.string.logged_in_locally),
                    this) { startMainActivity() }
            else
                startMainActivity()
        else if(DbHelper.needResync)
            // A null list is passed, unlike the limited sync below.
            ServerSync.ServerSyncTask(this, null).execute()
        else if(intent.action ==  "StartOnNotification")
            ServerSync.ServerSyncTask(this, arrayListOf(SyncAgroperations(), SyncFitanTasks())).execute()
        else
            startMainActivity()
    }

    /**
     * Does nothing when there is no input service or no focused view.
     */
    fun hideSoftKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        if (imm != null) {
            val view = currentFocus
            if (view != null) {
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }
}
