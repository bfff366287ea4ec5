package ccue

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Info screen: a tap on the version asks for the device's push token.
 */
class CueInfoViewModel(application: Application) : AndroidViewModel(application) {
    private val token = MutableLiveData<String>()

    fun onVersionClicked() {
        token.value = FcmTokenStore.token(getApplication())
    }

    fun fcmToken(): LiveData<String> = token
}
