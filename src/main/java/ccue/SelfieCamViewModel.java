package ccue;

import android.app.Application;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Selfie cam work off the main thread: keeps the captured photo, renders it with the chosen filter
 * for saving or sharing, and hands a photo to the video board.
 */
public final class SelfieCamViewModel extends AndroidViewModel {

    private final MutableLiveData<SelfieCamUtils.SavedImage> mPhotoLiveData = new MutableLiveData<>();
    /** first: "save" or "share", second: the rendered picture (null if rendering failed). */
    private final MutableLiveData<Pair<String, Uri>> mPictureLiveData = new MutableLiveData<>();
    private final MutableLiveData<String> mShareLiveData = new MutableLiveData<>();

    public SelfieCamViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<SelfieCamUtils.SavedImage> getPhotoLiveData() {
        return mPhotoLiveData;
    }

    public LiveData<Pair<String, Uri>> getPictureLiveData() {
        return mPictureLiveData;
    }

    public LiveData<String> getShareLiveData() {
        return mShareLiveData;
    }

    /**
     * Saves the JPEG upright (the screen mirrors it like the preview) and posts it.
     */
    public void processPictureData(byte[] jpeg, int rotation) {
        AppExecutors.getInstance().getBackgroundExecutor().execute(() -> {
            SelfieCamUtils.SavedImage photo = SelfieCamUtils.savePhotoBytes(getApplication(), jpeg, rotation, false);
            if (photo != null) {
                mPhotoLiveData.postValue(photo);
            }
        });
    }

    /**
     * Crops the upright photo to 4:5, mirrors it and draws the filter over it.
     */
    public void exportPhoto(String type, Uri photo, String filterSource) {
        AppExecutors.getInstance().getBackgroundExecutor().execute(() -> mPictureLiveData.postValue(
                new Pair<>(type, SelfieCamUtils.saveEditedPhoto(getApplication(), photo, filterSource, 0, 4, 5))));
    }

    public void reportForwardingUrl(String url) {
        mShareLiveData.setValue(url);
    }

    public void sendToVideoBoard(int serviceId, Uri picture) {
        Application context = getApplication();
        ShareScheduler.INSTANCE.schedule(context, ToneTriggerUtils.getAndroidId(context), serviceId, picture.getPath(), 0, 0);
    }
}
