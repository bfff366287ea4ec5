/*
 * Holds a trivia game's configuration as read by Gson from JSON keys, and converts the raw values
 * for display. Hex color strings become Android color ints, falling back to INVALID_COLOR when
 * absent, and durations sent in seconds become milliseconds. The length property combines those
 * millisecond durations with the question count to give the game's total running time. As a
 * CUETriggerable it reports the trivia fragment type and its service.
 */
package com.selrodor.live.model.trivia

import android.graphics.Color
import android.text.TextUtils
import com.selrodor.live.CUEFragmentManager
import com.selrodor.live.model.CUEService
import com.selrodor.live.model.CUETriggerable
import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor, which
 * lets Gson leave any field missing from the JSON at its default.
 */
data class TriviaGame(
    @SerializedName("service") private val service: CUEService? = null,
    @SerializedName("navBarColor") private val mNavBarColor: String? = null,
    @SerializedName("numberOfWinners") val numberOfWinners: Int = 0,
    @SerializedName("questionDisplayDuration") private val mQuestionDisplayDuration: Float = 0f,
    @SerializedName("questionTitleDisplayDuration") private val mQuestionTitleDisplayDuration: Float = 0f,
    @SerializedName("rulesDisplayDuration") private val mRulesDisplayDuration: Float = 0f,
    @SerializedName("selectedAnswerColor") private val mSelectedAnswerColor: String? = null,
    @SerializedName("sponsorImageURL") val sponsorImageURL: String? = null,
    @SerializedName("timerViewColorNormal") private val mTimerViewColorNormal: String? = null,
    @SerializedName("timerViewColorExpiring") private val mTimerViewColorExpiring: String? = null,
    @SerializedName("timerViewColorForeground") private val mTimerViewColorForeground: String? = null,
    @SerializedName("xButtonColor") private val mXButtonColor: String? = null,
    @SerializedName("triviaQuestions") var questions: List<Question> = emptyList(),
    @SerializedName("note") val note: String? = null,
    @SerializedName("clientID") val clientId: String? = null,
    @SerializedName("resultViewTitleCalculating") val resultViewTitleCalculating: String? = null,
    @SerializedName("resultViewTitleWinner") val resultViewTitleWinner: String = "",
    @SerializedName("resultViewTitleLoser") val resultViewTitleLoser: String = "",
    @SerializedName("hasConsolationPrize") private val mHasConsolationPrize: String? = null,
    @SerializedName("loserCouponURL") val loserCouponURL: String? = null,
    @SerializedName("winnerCouponURL") val winnerCouponURL: String? = null,

    @SerializedName("title") val rulesTitle: String? = null,
    @SerializedName("gameStartsIn") val rulesGameStartsIn: String? = null,
    @SerializedName("bodyLeft1") val rulesBodyLeft1: String? = null,
    @SerializedName("bodyRight1") val rulesBodyRight1: String? = null,
    @SerializedName("bodyLeft2") val rulesBodyLeft2: String? = null,
    @SerializedName("bodyRight2") val rulesBodyRight2: String? = null,
    @SerializedName("bodyLeft3") val rulesBodyLeft3: String? = null,
    @SerializedName("bodyRight3") val rulesBodyRight3: String? = null
) : CUETriggerable {

    // Null or empty strings yield INVALID_COLOR without parsing; otherwise Color.parseColor reads
    // forms like "#FF0000" and throws IllegalArgumentException on text it cannot parse. The color
    // getters below follow the same rule.
    val navBarColor: Int
        get() = if (TextUtils.isEmpty(mNavBarColor)) INVALID_COLOR else Color.parseColor(mNavBarColor!!)

    val selectedAnswerColor: Int
        get() = if (TextUtils.isEmpty(mSelectedAnswerColor)) INVALID_COLOR else Color.parseColor(mSelectedAnswerColor!!)

    val timerViewColorExpiring: Int
        get() = if (TextUtils.isEmpty(mTimerViewColorExpiring)) INVALID_COLOR else Color.parseColor(mTimerViewColorExpiring!!)

    val timerViewColorForeground: Int
        get() = if (TextUtils.isEmpty(mTimerViewColorForeground)) INVALID_COLOR else Color.parseColor(mTimerViewColorForeground!!)

    val timerViewColorNormal: Int
        get() = if (TextUtils.isEmpty(mTimerViewColorNormal)) INVALID_COLOR else Color.parseColor(mTimerViewColorNormal!!)

    val xButtonColor: Int
        get() = if (TextUtils.isEmpty(mXButtonColor)) INVALID_COLOR else Color.parseColor(mXButtonColor!!)

    // Converts seconds to milliseconds and truncates toward zero, so 1.5f becomes 1500.
    val questionDisplayDuration: Long
        get() = (mQuestionDisplayDuration * 1000).toLong()

    val questionTitleDisplayDuration: Long
        get() = (mQuestionTitleDisplayDuration * 1000).toLong()

    val rulesDisplayDuration: Long
        get() = (mRulesDisplayDuration * 1000).toLong()

    // Returns the raw JSON string unchanged; nothing here interprets it as true or false.
    fun hasConsolationPrize(): String? = mHasConsolationPrize

    override fun getType() = CUEFragmentManager.TYPE_TRIVIA

    // Requires the service key to have been present, since a null service makes the !! throw
    // NullPointerException.
    override fun getService(): CUEService = service!!

    // Total time in milliseconds is the rules once, then the title, question and reveal delay for
    // each question. With 5 s rules, 3 s titles, 10 s questions and two questions, this is 5000 +
    // (3000 + 10000 + 2000) * 2 = 35000.
    override val length: Long
        get() = rulesDisplayDuration + (questionTitleDisplayDuration + questionDisplayDuration + REVEAL_ANSWER_DELAY) * questions.size

    companion object {
        const val FIRST_QUESTION_START_DELAY = 1000
        /**
         * This value is in milliseconds, since length adds it directly to the converted durations.
         */
        const val REVEAL_ANSWER_DELAY = 2000
        const val INVALID_COLOR = -1
    }

}
