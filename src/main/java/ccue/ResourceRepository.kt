package ccue

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.selrodor.live.model.CUEData
import java.io.File

/**
 * Downloads resources the data names into the cache: one on request, or all that a data set's
 * light shows, selfie cams and trivia games use.
 */
class ResourceRepository(private val application: Application) {

    /**
     * Emits the cached file of the URL, or null when it could not be downloaded.
     */
    fun getResource(url: String): LiveData<Any?> {
        val result = MutableLiveData<Any?>()
        HttpClients.INSTANCE.io().execute {
            val cached = ResourceUtils.prefetch(application, url)
            result.postValue(if (cached) ResourceUtils.getCacheFile(application, url) else null)
        }
        return result
    }

    suspend fun cache(cueData: CUEData) {
        val services = cueData.services ?: return
        val urls = HashSet<Any?>()
        services.lightShows.forEach { urls.addAll(CacheUtils.collectLightShowUrls(application, it)) }
        services.selfieCams.forEach { urls.addAll(CacheUtils.collectSelfieCamUrls(application, it)) }
        services.triviaGames.forEach { urls.addAll(CacheUtils.collectTriviaUrls(application, it)) }
        CacheUtils.prefetchUrls(application, urls)
        // Sounds given as URLs go where LightShowUtils.playSound reads them.
        services.lightShows.flatMap { it.sequence }.mapNotNull { it.sound }.filter { "://" in it && ResourceUtils.prefetch(application, it) }
            .forEach { ResourceUtils.getCacheFile(application, it).copyTo(File(LightShowUtils.getSanitizedFilePath(application, it)), true) }
    }
}
