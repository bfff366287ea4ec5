/*
 * Submits a player's score and a contact form as JSON POST requests, and reports outcomes through
 * two shared ResultLiveData fields. submitUserInfo runs on the AppExecutors disk I/O executor and
 * posts the HTTP success flag, or null on an I/O failure. submitScore works only after
 * startHandlerThread has been called. It posts to a private HandlerThread, makes at most two
 * submit attempts, then schedules a leaderboard poller after a randomized delay. The poller
 * reposts itself until it gets a rank or the timeout has passed since submission began, then posts
 * the rank or a timeout sentinel. stopHandlerThread drops pending polls and ends the thread.
 */
package com.selrodor.live.repository

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import androidx.annotation.Keep
import androidx.lifecycle.LiveData
import ccue.Analytics
import ccue.AnalyticsEvent
import ccue.AppExecutors
import ccue.AppLogger
import ccue.HttpClients
import ccue.ResultLiveData
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.selrodor.cue.R
import java.io.IOException
import java.net.HttpURLConnection
import java.util.Random
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class ScoreRepository(context: Context) {

	@Keep
	data class Rank(
		@SerializedName("rank")
		val rank: Int,
		@SerializedName("of")
		val of: Int
	) {

		companion object {

			// Sentinel rank reported when the leaderboard cannot be reached in time
			private const val TIMEOUT_RANK = Int.MIN_VALUE

			/**
			 * Gives a Rank of Int.MIN_VALUE out of 0; every place that posts it pairs it with
			 * isWinner false.
			 */
			fun timeoutRank(): Rank = Rank(TIMEOUT_RANK, 0)
		}
	}

	@Keep
	data class ScoreData(
		@SerializedName("serviceId")
		val mGameId: Int,
		@SerializedName("deviceId")
		val mDeviceId: String,
		@SerializedName("score")
		private val mScore: Int,
		@SerializedName("triviaGameLastModified")
		private val mLastModified: Long,
	)

	@Keep
	data class SubmitConfig(
		val mIsDemo: Boolean,
		val mType: String,
		val mWinners: Int,
		val mRankDelay: Long,
		val mRankRetry: Long,
		val mMaxDelay: Long,
		val mTimeout: Long,
	)

	data class SubmitBundle(
		val mConfig: SubmitConfig,
		val mScoreData: ScoreData,
	)

	@Keep
	class FormData(
		@SerializedName("name")
		val fullname: String,
		@SerializedName("email")
		val email: String,
		@SerializedName("phone")
		val phone: String,
		@SerializedName("deviceId")
		val deviceId: String,
		@SerializedName("serviceId")
		val gameId: Int
	)

	/**
	 * Equality and hash use only rank and isWinner, so two results with the same values compare
	 * equal.
	 */
	class Results(val rank: Rank, val isWinner: Boolean) {

		override fun equals(other: Any?): Boolean {
			if (this === other) {
				return true
			}
			if (other !is Results) {
				return false
			}
			if (rank != other.rank) {
				return false
			}
			if (isWinner != other.isWinner) {
				return false
			}
			return true
		}

		override fun hashCode(): Int {
			var result = rank.hashCode()
			result = 31 * result + if (isWinner) 1 else 0
			return result
		}

		override fun toString(): String {
			return "Results(rank=$rank, isWinner=$isWinner)"
		}
	}

	/**
	 * Only the application context is kept; the poller uses it for analytics logging.
	 */
	private val appContext = context.applicationContext
	private val submitScoreUrl = context.getString(R.string.cue_trivia_submit_score_url)
	private val leaderboardUrl = context.getString(R.string.cue_trivia_leaderboard_url)
	private val userDetailsUrl = context.getString(R.string.cue_trivia_user_details_url)
	private val gson = Gson()
	private val random = Random(System.currentTimeMillis())
	/**
	 * Null means no thread is running, and submitScore then posts nothing.
	 */
	private var handler: Handler? = null
	/**
	 * Every call returns the same instance, so observers see the results of any submission that
	 * follow their observing.
	 */
	val formResult = ResultLiveData<Boolean?>()
	/**
	 * Null means the submit attempts failed; a timeout is posted as a Results holding the timeout
	 * rank.
	 */
	val rankResult = ResultLiveData<Results?>()

	/**
	 * Quitting an earlier looper discards its pending messages, so repeated calls leave a single
	 * live thread.
	 */
	fun startHandlerThread() {
		handler?.looper?.quit()
		HandlerThread("ScoreRepository").run {
			start()
			handler = Handler(looper)
		}
	}

	/**
	 * Removing every callback first cancels any scheduled poller before the looper ends.
	 */
	fun stopHandlerThread() {
		handler?.removeCallbacksAndMessages(null)
		handler?.looper?.quit()
		handler = null
	}

	fun submitUserInfo(formData: FormData): LiveData<Boolean?> {
		AppExecutors.getInstance().diskIO().execute {
			try {
				val jsonRequest = gson.toJson(formData)
				val response = postJson(userDetailsUrl, jsonRequest)
				AppLogger.debug(TAG, "Submit user info: ${response.isSuccessful}")
				// The response is closed before the value is posted, since isSuccessful needs no
				// body.
				response.close()
				formResult.postValue(response.isSuccessful)
			} catch (e: IOException) {
				AppLogger.error(TAG, "Failed to send user data", e)
				formResult.postValue(null)
			}
		}
		return formResult
	}

	fun submitScore(bundle: SubmitBundle): LiveData<Results?> {
		// Without a handler the shared LiveData is returned unchanged and no request is made.
		val submitHandler = handler ?: return rankResult
		submitHandler.post {
			val startTime = System.currentTimeMillis()
			try {
				val scoreData = bundle.mScoreData
				val config = bundle.mConfig
				val jsonRequest = gson.toJson(scoreData)
				// With two attempts, a first failure loops once more and a second failure posts
				// null.
				var retryCount = 2
				while (retryCount > 0) {
					AppLogger.debug(TAG, "Submit request: $jsonRequest")
					val response = postJson(submitScoreUrl, jsonRequest)
					val body = response.body()
					if (body != null) {
						AppLogger.debug(TAG, "Submit response: ${body.string()}")
					}
					if (response.isSuccessful) {
						break
					}
					// 417 from the submit endpoint is reported as a timed-out rank
					if (response.code() == 417) {
						rankResult.postValue(Results(Rank.timeoutRank(), false))
						return@post
					}
					retryCount -= 1
					if (retryCount == 0) {
						rankResult.postValue(null)
						return@post
					}
				}
				// With mRankDelay 5000, a 1200 ms submit and mMaxDelay 3000, the delay is 3800
				// plus 0 to 2999 ms. mMaxDelay must be a positive Int, because nextInt rejects
				// bounds of zero or less.
				submitHandler.postDelayed(
					createLeaderboardPoller(scoreData, config, startTime), config.mRankDelay -
							(System.currentTimeMillis() - startTime) + random.nextInt(config.mMaxDelay.toInt())
				)
			} catch (e: IOException) {
				// An I/O failure posts null, as a second failed attempt does.
				AppLogger.error(TAG, "Failed to send score", e)
				rankResult.postValue(null)
			}
		}
		return rankResult
	}

	/**
	 * Runs synchronously on the calling thread, and the caller must consume or close the response.
	 */
	private fun postJson(url: String, json: String): Response {
		return HttpClients.INSTANCE.client(30000).newCall(
			Request.Builder().post(RequestBody.create(JSON_MEDIA_TYPE, json))
				.url(url)
				.build()
		).execute()
	}

	/**
	 * startTime is captured from the submit step, so the timeout counts from submission and not
	 * from the first poll.
	 */
	private fun createLeaderboardPoller(
		scoreData: ScoreData,
		config: SubmitConfig,
		startTime: Long
	) = object : Runnable {
		override fun run() {
			try {
				val jsonRequest = gson.toJson(scoreData)
				val response = postJson(leaderboardUrl, jsonRequest)
				// Only a 200 status is parsed, and any other response is retried. The body is read
				// once into responseStr.
				if (response.isSuccessful && response.code() == HttpURLConnection.HTTP_OK) {
					val responseStr = response.body()!!.string()
					if (response.body() != null) {
						AppLogger.debug(TAG, "Leaderboard response: $responseStr")
					}
					val rank = gson.fromJson(responseStr, Rank::class.java)
					// With mWinners 3, ranks 1 to 3 win and rank 4 does not.
					val isWinner = rank.rank <= config.mWinners
					AppLogger.debug(TAG, "Winner: $isWinner")
					rankResult.postValue(Results(rank, isWinner))
				} else {
					response.close()
					// The timeout is checked only after a failed poll, so a late success is still
					// reported as a real rank.
					if ((System.currentTimeMillis() - startTime) > config.mTimeout) {
						AppLogger.debug(TAG, "Leaderboard request timeout: ${response.code()}")
						// Analytics are logged only for the "trivia" type, and the demo flag picks
						// the event name.
						if (config.mType == "trivia") {
							val eventName = if (config.mIsDemo) {
								"trivia_timeout_demo"
							} else {
								"trivia_timeout"
							}
							Analytics.logEvent(
								appContext,
								AnalyticsEvent.EventBuilder(eventName)
									.put("service", scoreData.mGameId.toString()).build()
							)
						}
						rankResult.postValue(Results(Rank.timeoutRank(), false))
						return
					}
					AppLogger.debug(TAG, "Leaderboard request failed: ${response.code()}")
					// Retry Leaderboard request
					handler?.postDelayed(this, config.mRankRetry)
				}
			} catch (e: IOException) {
				// An I/O failure is retried like a failed response, until the timeout.
				AppLogger.error(TAG, "Failed to send score", e)
				if ((System.currentTimeMillis() - startTime) > config.mTimeout) {
					rankResult.postValue(Results(Rank.timeoutRank(), false))
				} else {
					handler?.postDelayed(this, config.mRankRetry)
				}
			}
		}
	}

	companion object {

		private const val TAG = "ScoreRepository"

		private val JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8")
	}
}
