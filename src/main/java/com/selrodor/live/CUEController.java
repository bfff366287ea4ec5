package com.selrodor.live;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProvider;

import ccue.ApiKeyStore;
import ccue.AppLogger;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelStoreOwner;
import ccue.ThemeRepository;

import com.selrodor.cue.R;
import com.selrodor.engine.CUEEngine;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.viewmodel.CUEDataViewModel;
import com.selrodor.live.viewmodel.CUEToneViewModel;
import com.selrodor.live.viewmodel.CUEViewModelFactory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Sets up the CUE engine and its data.
 * <p>
 * The controller registers itself with the owner's lifecycle and starts and stops listening
 * on the owner's start and stop events.
 */
@Keep
public class CUEController implements LifecycleObserver {
    @Keep
    public static final int MODE_DEFAULT = 0;
    @Keep
    public static final int MODE_DEMO = 1;
    /**
     * Tag used for logging.
     */
    private static final String TAG = "CUEController";
    /**
     * Permissions requested when the microphone permission is missing.
     */
    private static final String[] CAPTURE_PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    /**
     * Status to determine if content has already been reloaded.
     */
    private static boolean isCueDataRefreshed = false;
    /**
     * ViewModel containing data and state for the CUE system.
     */
    private CUEDataViewModel mViewModel;
    /**
     * Owner of the view models used by the controller.
     */
    private final ViewModelStoreOwner mViewModelStoreOwner;
    /**
     * Lifecycle owner whose events drive the controller.
     */
    private final LifecycleOwner mLifecycleOwner;
    /**
     * Permissions controller for the CUE system to use.
     */
    private final CUEPermissionController mPermissionController;
    /**
     * Application context for the CUE system to use.
     */
    private final Context mContext;
    /**
     * Status to determine if the CUE system is already listening
     */
    private boolean isListeningRequested = false;
    /**
     * Set only after the engine has started listening, and cleared by stopListening. stopListening
     * leaves isListeningRequested as it is.
     */
    private boolean isListeningStarted = false;
    /**
     * Chooses the key source in getApiKey. MODE_DEFAULT uses the stored key; any other mode uses
     * the demo key.
     */
    private int mMode = MODE_DEFAULT;

    /**
     * Reacts to updates of the CUE data.
     */
    private final Observer<CUEData> mCueDataObserver = value -> onCueDataUpdated(value);
    private final Observer<String> mTriggerObserver = LiveDataUtils.createDumbObserver();

    /**
     * Source retention makes this a compile-time marker for setMode's argument only. Nothing
     * checks the value at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Keep
    public @interface Mode {
    }

    /**
     * Creates a controller for a {@link FragmentActivity} without an API key.
     *
     * @param activity             {@link FragmentActivity} to hold this object
     * @param permissionController {@link CUEPermissionController} that will grant microphone permission
     */
    @Keep
    public CUEController(FragmentActivity activity, CUEPermissionController permissionController) {
        this(activity, permissionController, null);
    }

    /**
     * Creates a controller for a {@link FragmentActivity}, which serves as both view model and lifecycle owner.
     *
     * @param activity             {@link FragmentActivity} to hold this object
     * @param permissionController {@link CUEPermissionController} that will grant microphone permission
     * @param apiKey               API KEY to update data and perform CUE operations for the current session
     */
    @Keep
    public CUEController(FragmentActivity activity, CUEPermissionController permissionController, String apiKey) {
        this(activity.getApplicationContext(), activity, activity, permissionController, apiKey);
    }

    /**
     * Creates a controller linked to the given view model and lifecycle owners.
     * <p>
     * CUE is initialized with the API key and the controller registers itself with the lifecycle of the lifecycle owner.
     *
     * @param context              application or activity context
     * @param viewModelStoreOwner  owner that maintains the view models
     * @param lifecycleOwner       owner that maintains the CUEEngine lifecycle
     * @param permissionController {@link CUEPermissionController} for granting RECORD_AUDIO permissions
     * @param apiKey               API KEY to update data and perform CUE operations for the current session
     */
    @Keep
    public CUEController(Context context, ViewModelStoreOwner viewModelStoreOwner, LifecycleOwner lifecycleOwner, CUEPermissionController permissionController, String apiKey) {
        // Only the application context is kept, so the controller does not hold the activity.
        // CUEInit receives the context exactly as it was passed in.
        Context applicationContext = context.getApplicationContext();
        CUEInit.initialize(context, apiKey);
        this.mContext = applicationContext;
        this.mViewModelStoreOwner = viewModelStoreOwner;
        this.mLifecycleOwner = lifecycleOwner;
        this.mPermissionController = permissionController;
        mLifecycleOwner.getLifecycle().addObserver(this);
    }

    /**
     * Checks if the microphone permission has been granted.
     *
     * @return true if permission has been given.
     */
    private boolean checkPermissions() {
        // Only RECORD_AUDIO is checked. CAMERA is requested along with it, but it is never
        // required to start.
        return mContext.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Initializes CUE without an API key.
     *
     * @param context the context including the current activity.
     */
    public static void fetchCueTheme(Context context) {
        fetchCueTheme(context, null);
    }

    /**
     * Initializes CUE and, when an API key is given, loads the CUE data for it.
     *
     * @param context the context including the current activity.
     * @param apiKey  API key to load data for
     */
    public static void fetchCueTheme(Context context, String apiKey) {
        fetchCueTheme(context, apiKey, null);
    }

    /**
     * Initializes CUE and, when an API key is given, loads the CUE data for it and preloads the client image.
     *
     * @param context  the context including the current activity.
     * @param apiKey   API key to load data for
     * @param callback Callback called with the API key once the data has been loaded
     */
    public static void fetchCueTheme(Context context, String apiKey, ThemeCallback callback) {
        CUEInit.initialize(context, apiKey);
        // With a null key, CUE is initialized but nothing is fetched and the callback is never
        // called.
        if (apiKey == null) {
            return;
        }
        LiveData cueData = new ThemeRepository(context).fetch(true, apiKey);
        // This flag is static, so it is shared by every controller in the process. Setting it here
        // stops onCueDataUpdated from forcing its one extra reload.
        isCueDataRefreshed = true;
        // The task runs on the main looper, so fetchCueTheme can be called from any thread.
        new Handler(Looper.getMainLooper())
                .post(new ThemeFetchTask(cueData, context, callback, apiKey));
    }

    /**
     * Obtains the user's or DEMO API key
     *
     * @param context {@link Context} provided to access the current application context.
     * @return {@link String} representing the API Key associated with current operation
     */
    private String getApiKey(Context context) {
        if (mMode == MODE_DEFAULT) {
            return ApiKeyStore.INSTANCE.getApiKey();
        }
        // mViewModel is assigned in onCreated; before ON_CREATE there is no data yet. The data's
        // demo key comes first, then the key from resources.
        CUEData data = mViewModel != null ? mViewModel.getCueData().getValue() : null;
        if (data != null && !TextUtils.isEmpty(data.getDemoApiKey())) {
            return data.getDemoApiKey();
        } else {
            return mContext.getString(R.string.cue_demo_api_key);
        }
    }

    /**
     * Logs the result of a data update, forces one reload of the data if none was done yet
     * and restarts listening if listening was requested.
     *
     * @param data Data to be used in the creation of the CUE engine.
     */
    private void onCueDataUpdated(CUEData data) {
        AppLogger.INSTANCE.info(TAG, "CUEData update " + (data != null ? "successful" : "failed"), null);
        // Only the first update in the process forces a reload with loadData(true).
        if (!isCueDataRefreshed) {
            isCueDataRefreshed = true;
            mViewModel.loadData(true);
        }
        // A start that failed earlier, for example during engine setup, is retried each time new
        // data arrives.
        if (isListening()) {
            startListening();
        } else {
            AppLogger.INSTANCE.debug(TAG, "not listening on data update", null);
        }
    }

    /**
     * Sets up the CUE engine with the current API key.
     * <p>
     * Returns false if the microphone permission is missing or the setup fails.
     */
    private synchronized boolean setupEngine(Context context) {
        // Without the permission, setup fails. A permission request is made only when the
        // microphone screen resource is enabled; otherwise only the log shows why.
        if (!checkPermissions()) {
            AppLogger.INSTANCE.error(TAG, "CUE Engine Setup Failure: RECORD_AUDIO Permission Not Granted", null);
            if (mContext.getResources().getBoolean(R.bool.cue_show_microphone_screen))
                mPermissionController.requestPermissions(CAPTURE_PERMISSIONS);
            return false;
        }
        final CUEEngine engine = CUEEngine.getInstance();
        // Any current listening is stopped before the engine is set up again with a possibly
        // different key. The listening flags are not changed here.
        engine.stopListening();
        String apiKey = getApiKey(context);
        AppLogger.INSTANCE.debug(TAG, "setup engine with API key", null);
        engine.setupWithAPIKey(context, apiKey);
        // isReady is the only test of whether setup succeeded.
        if (!engine.isReady()) {
            AppLogger.INSTANCE.error(TAG, "CUE Engine Setup Failure", null);
            return false;
        }
        AppLogger.INSTANCE.debug(TAG, "CUE Engine Running", null);
        return true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreated() {
        AppLogger.INSTANCE.info(TAG, "onCreate", null);
        // The view model must be created here because onStart calls it, and ON_CREATE always comes
        // before ON_START.
        mViewModel = new ViewModelProvider(mViewModelStoreOwner).get(CUEDataViewModel.class);
        LiveDataUtils.reObserve(mViewModel.getCueData(), mLifecycleOwner, mCueDataObserver);
        CUEToneViewModel toneViewModel = new ViewModelProvider(mViewModelStoreOwner, new CUEViewModelFactory(mViewModel)).get(CUEToneViewModel.class);
        LiveDataUtils.reObserve(toneViewModel.getTrigger(), mLifecycleOwner, mTriggerObserver);
        mViewModel.loadData(false);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        AppLogger.INSTANCE.info(TAG, "onDestroy", null);
        // The engine is a process-wide instance, so releasing it affects every user of
        // CUEEngine.getInstance().
        CUEEngine.getInstance().release();
        mLifecycleOwner.getLifecycle().removeObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        AppLogger.INSTANCE.info(TAG, "onStart", null);
        // Listening starts before the reload. If it fails, the data is still reloaded.
        startListening();
        mViewModel.loadData(true);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        AppLogger.INSTANCE.info(TAG, "onStop", null);
        // The request ends with the owner's start; onStart makes it again.
        isListeningRequested = false;
        stopListening();
    }

    public void setMode(@Mode int mode) {
        // The same mode returns early, so the engine is not set up again.
        if(mMode == mode)
            return;
        mMode = mode;
        // Captured before stopListening, which only clears isListeningStarted. Listening resumes
        // only if it was requested or running before the mode change.
        boolean isListening = isListening();
        stopListening();
        setupEngine(mContext);
        if (isListening) {
            startListening();
        }
    }

    /**
     * Starts listening, setting up the CUE engine first when it is not ready.
     *
     * @return false if the microphone permission is missing or the engine setup fails.
     */
    @Keep
    public synchronized boolean startListening() {
        // When the permission is missing, this returns without marking a request and without
        // asking for the permission.
        if (!checkPermissions()) {
            return false;
        }
        isListeningRequested = true;
        // Setup runs only when the engine is not ready, so a ready engine keeps its current key.
        // Mode changes set the engine up again through setMode.
        if (!CUEEngine.getInstance().isReady()) {
            AppLogger.INSTANCE.debug(TAG, "startListening. request", null);
            if (!setupEngine(mContext)) {
                return false;
            }
        }
        AppLogger.INSTANCE.debug(TAG, "startListening", null);
        CUEEngine.getInstance().startListening();
        isListeningStarted = true;
        return true;
    }

    /**
     * Checks if listening has been requested or started
     *
     * @return true if listening has been requested or started.
     */
    public boolean isListening() {
        // Stays true once a start was requested, even if setup failed, until the owner stops.
        return isListeningRequested || isListeningStarted;
    }

    /**
     * Stops the CUE engine from listening, if listening was started.
     */
    @Keep
    public synchronized void stopListening() {
        // Does nothing unless listening started, so repeated calls stop the engine only once.
        if (!isListeningStarted) {
            return;
        }
        AppLogger.INSTANCE.debug(TAG, "stopListening", null);
        CUEEngine.getInstance().stopListening();
        isListeningStarted = false;
    }

    /**
     * Receives the key that was passed to fetchCueTheme, once the first non-null data arrives.
     */
    public interface ThemeCallback {
        void onFetched(String apiKey);
    }
}
