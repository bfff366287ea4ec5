/*
 * Holds the CUE data state for the UI. Calling loadData pushes a force flag into dataRequest, and
 * switchMap turns that flag into a repository load. Each result is republished through the cueData
 * mediator, which also requests the demo track prefetch and starts resource caching. lightShows
 * and triviaGames are derived from cueData by their mappers, and prefetchResource follows the most
 * recently requested URL.
 */
package com.selrodor.live.viewmodel

import android.app.Application
import androidx.annotation.Keep
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import ccue.AppLogger
import ccue.DataRepository
import com.selrodor.live.viewmodel.LightShowsMapper
import ccue.ResourceRepository
import ccue.TriviaGameMapper
import ccue.launchSuspend
import com.selrodor.live.model.CUEData

@Keep
class CUEDataViewModel(application: Application) : AndroidViewModel(application) {
    private val TAG = "CUEDataViewModel"

    private val dataRepository = DataRepository(application)
    private val resourceRepository = ResourceRepository(application)

    private val mLightShowsMapper = LightShowsMapper()
    private val mTriviaGameMapper = TriviaGameMapper()

    /**
     * Nothing loads until loadData is called; when a new request arrives, switchMap drops the
     * previous repository source.
     */
    private val dataRequest = MutableLiveData<Boolean>()
    private val resourceRequest = MutableLiveData<String?>()


    /**
     * A null URL yields no source, so nothing is fetched for it.
     */
    @Keep
    val prefetchResource: LiveData<Any?> = resourceRequest.switchMap { url ->
        url?.let { resourceRepository.getResource(url) }
    }

    private val cueDataRequest: LiveData<CUEData> = dataRequest.switchMap { force ->
        this.dataRepository.loadData(force)
    }

    @Keep
    val cueData: LiveData<CUEData> = MediatorLiveData<CUEData>().apply {
        // Each non-null emission is published, starts the demo track prefetch and caches its
        // resources. A null one (no data for the key) is published too, for the error message.
        addSource(this@CUEDataViewModel.cueDataRequest) { cueData ->
            if (cueData != null) {
                AppLogger.log(TAG, "New CUEData read")

                // postValue lets the mediator be updated from any thread, though several quick
                // posts can collapse into the last one.
                this.postValue(cueData)
                this@CUEDataViewModel.resourceRequest.postValue(cueData.demoTrackUrl)
                cacheResources(cueData)
            } else {
                this.postValue(null)
            }
        }
    }

    @Keep
    val lightShows: LiveData<Any?> = cueData.map { mLightShowsMapper.map(it) }

    @Keep
    val triviaGames: LiveData<Any?> = cueData.map { mTriviaGameMapper.map(it) }

    /**
     * Caching is started through launchSuspend for every non-null emission, including repeats of
     * the same data.
     */
    private fun cacheResources(cueData: CUEData) {
        launchSuspend {
            resourceRepository.cache(cueData)
        }
    }

    @Keep
    fun loadData(force: Boolean) {
        // setValue must be called on the main thread; each call makes switchMap request a new load
        // from the repository, even with the same flag.
        this.dataRequest.value = force
    }

    @Keep
    fun prefetchResource(url: String) {
        // The cueData source also posts its demoTrackUrl here, so a later data load replaces a
        // manually requested prefetch.
        this.resourceRequest.value = url
    }
}
