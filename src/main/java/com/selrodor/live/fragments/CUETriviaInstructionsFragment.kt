/*
 * Shows the rules of the trivia game that matches the current tone, then counts down and swaps
 * itself for the game screen. When new data arrives, onCUEDataUpdate picks the game, fills the
 * labels through loadRules, works out how much rules time is left and hands that to
 * startCountDown. ProgressCountDownTimer then drives the progress bar and text, fades the music
 * once and strobes the torch once near the end. When it finishes, the timer replaces this fragment
 * with CUETriviaGameFragment, passing on the same arguments. Audio volume is lowered in onResume
 * and restored in onPause, and onDetach cancels the timer and stops trivia audio.
 */
package com.selrodor.live.fragments

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.Keep
import ccue.Analytics
import ccue.AnalyticsEvent
import ccue.AudioVolumeUtils
import ccue.ImageLoader
import ccue.ToneTriggerUtils
import ccue.TriviaAudio
import com.selrodor.cue.R
import com.selrodor.live.model.CUEData
import com.selrodor.live.model.CUETone
import com.selrodor.live.model.trivia.TriviaGame
import com.selrodor.live.utils.SupportFragmentUtils
import java.util.concurrent.TimeUnit

/**
 * Shows the rules of a trivia game and counts down until the game itself is shown.
 */
@Keep
class CUETriviaInstructionsFragment : BaseCameraFragment() {

    private lateinit var sponsorImage: ImageView
    private lateinit var titleLabel: TextView
    private lateinit var bodyRightFirstLabel: TextView
    private lateinit var bodyRightSecondLabel: TextView
    private lateinit var bodyRightThirdLabel: TextView
    private lateinit var bodyLeftFirstLabel: TextView
    private lateinit var bodyLeftSecondLabel: TextView
    private lateinit var bodyLeftThirdLabel: TextView
    /**
     * Public so the nested timer class can update the bar and text on every tick.
     */
    lateinit var countDownProgressBar: ProgressBar
    lateinit var countDownProgressText: TextView

    /**
     * The timer sets these flags so the fade and the strobe each fire at most once per fragment
     * instance, since nothing shown clears them.
     */
    var isStrobing = false
    var isEnding = false
    var isTorchDisabled = false

    /**
     * Stays -1 until onResume stores what turnDownAudioVolume returns; onPause hands it back and
     * keeps whatever restorePreviousAudioVolume returns.
     */
    private var previousVolume = -1

    /**
     * Only one timer runs at a time, because startCountDown always resets the old one before
     * creating a new one.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun getCameraType(): Int = -1

    override fun isRunning(): Boolean = true

    override fun isToneRequired(): Boolean = true

    override fun onBackPressedPopToLightShow(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.cue_fragment_trivia_instructions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each !! throws at once if the inflated layout lacks the id.
        sponsorImage = view.findViewById<ImageView>(R.id.sponsor_image)!!
        titleLabel = view.findViewById<TextView>(R.id.instructionalview_title)!!
        bodyRightFirstLabel = view.findViewById<TextView>(R.id.instructionalview_bodyright1)!!
        bodyRightSecondLabel = view.findViewById<TextView>(R.id.instructionalview_bodyright2)!!
        bodyRightThirdLabel = view.findViewById<TextView>(R.id.instructionalview_bodyright3)!!
        bodyLeftFirstLabel = view.findViewById<TextView>(R.id.instructionalview_bodyleft1)!!
        bodyLeftSecondLabel = view.findViewById<TextView>(R.id.instructionalview_bodyleft2)!!
        bodyLeftThirdLabel = view.findViewById<TextView>(R.id.instructionalview_bodyleft3)!!
        countDownProgressBar = view.findViewById<ProgressBar>(R.id.instructionalview_progress)!!
        countDownProgressText = view.findViewById<TextView>(R.id.instructionalview_progress_text)!!

        // Ensure all count down related views are visible
        val container = view.findViewById<View>(R.id.instructionalview_progress_container)!!
        container.visibility = View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        previousVolume = AudioVolumeUtils.turnDownAudioVolume(requireContext())
    }

    override fun onPause() {
        // Restoring before super.onPause keeps the lowered volume from outlasting the visible
        // screen.
        previousVolume = AudioVolumeUtils.restorePreviousAudioVolume(requireContext(), previousVolume)
        super.onPause()
    }

    override fun onDetach() {
        // Cancelling here keeps onFinish from trying to swap fragments after this one has been
        // detached.
        resetCountDown()
        TriviaAudio.stop()
        super.onDetach()
    }

    override fun onCUEDataUpdate(cueData: CUEData) {
        isTorchDisabled = cueData.disableTriviaFlash
        val triviaGames = cueData.services?.triviaGames ?: return
        // The first game whose trigger matches the tone wins; getTone()!! throws if no tone is
        // set.
        val matchingGame = triviaGames.firstOrNull { ToneTriggerUtils.matchesTone(it, getTone()!!) }
        if (matchingGame != null) {
            ImageLoader.loadImage(sponsorImage, matchingGame.sponsorImageURL)
            loadRules(matchingGame)
            val triggerTime = ToneTriggerUtils.getTriggerTime(matchingGame, getTone()!!.trigger,
                    getTone()!!.detectionLatency)
            // Time left in the rules window, for example 10,000 + 20,000 - 12,000 - 1,000 = 17,000
            // ms when timestamp is 10,000, rulesDisplayDuration is 20,000, now is 12,000 and
            // triggerTime is 1,000.
            val sessionTimeRemaining = getTone()!!.timestamp + matchingGame.rulesDisplayDuration - System.currentTimeMillis() - triggerTime
            startCountDown(sessionTimeRemaining)
        }
    }

    private fun loadRules(triviaGame: TriviaGame) {
        // Each label falls back to a bundled string when the game leaves that field null.
        titleLabel.text = triviaGame.rulesTitle ?: getString(R.string.trivia_game_instruction_title)
        bodyRightFirstLabel.text = triviaGame.rulesBodyRight1 ?: getString(R.string.trivia_game_instruction_01)
        bodyRightSecondLabel.text = triviaGame.rulesBodyRight2 ?: getString(R.string.trivia_game_instruction_02)
        bodyRightThirdLabel.text = triviaGame.rulesBodyRight3 ?: getString(R.string.trivia_game_instruction_03)
        bodyLeftFirstLabel.text = triviaGame.rulesBodyLeft1 ?: getString(R.string.InstructionalViewBodyLeft1)
        bodyLeftSecondLabel.text = triviaGame.rulesBodyLeft2 ?: getString(R.string.InstructionalViewBodyLeft2)
        bodyLeftThirdLabel.text = triviaGame.rulesBodyLeft3 ?: getString(R.string.InstructionalViewBodyLeft3)
    }

    private fun resetCountDown() {
        // A cancelled CountDownTimer delivers no further onTick or onFinish calls.
        countDownTimer?.cancel()
        // Explicitly null this out to signify that this count down timer should not restart
        countDownTimer = null
    }

    private fun startCountDown(timeRemaining: Long) {
        val event: AnalyticsEvent = AnalyticsEvent.EventBuilder(if (tone!!.isDemo) "trivia_demo" else "trivia")
                .put("trigger", tone!!.trigger)
                .build()
        Analytics.logEvent(requireContext(), event)
        resetCountDown()
        // ProgressBar works in Int, so the bar's range is the remaining milliseconds narrowed to
        // Int.
        val millis = timeRemaining.toInt()
        countDownProgressBar.max = millis
        // A full secondary track shows the whole length of the countdown behind the growing
        // progress.
        countDownProgressBar.secondaryProgress = millis
        countDownTimer = ProgressCountDownTimer(timeRemaining, this)
        countDownTimer!!.start()
    }

    private class ProgressCountDownTimer(
        private val startTime: Long,
        private val fragment: CUETriviaInstructionsFragment
    ) : CountDownTimer(startTime, COUNT_DOWN_INTERVAL.toLong()) {
        override fun onTick(approximateMillisUntilFinished: Long) {
            // Progress is the elapsed time: with a start of 17,000 and 12,000 ms left, it is
            // 5,000.
            fragment.countDownProgressBar.progress = (startTime - approximateMillisUntilFinished).toInt()
            // toSeconds truncates, so anything from 12,000 to 12,999 ms left shows as 12.
            val secondsUntilFinished = TimeUnit.MILLISECONDS.toSeconds(approximateMillisUntilFinished)
            fragment.countDownProgressText.text = fragment.getString(R.string.trivia_game_instruction_countdown, secondsUntilFinished)
            // Only fade the music one time after entering the ending trivia time frame.
            if (approximateMillisUntilFinished <= ENDING_TRIVIA_TIMEOUT && !fragment.isEnding) {
                TriviaAudio.fadeOut(1, false)
                fragment.isEnding = true
            }
            // Activate the ending strobe if we have about ENDING_STROBE_TIMEOUT before the count
            // down finishes. This variable prevents the strobe period from being restarted.
            if (approximateMillisUntilFinished <= ENDING_STROBE_TIMEOUT && !fragment.isStrobing && !fragment.isTorchDisabled) {
                // The strobe length equals the window it starts in, so it runs until roughly the
                // end of the countdown.
                fragment.cameraController.startStrobe(0, ENDING_STROBE_TIMEOUT, 50)
                fragment.isStrobing = true
            }
        }

        override fun onFinish() {
            // Fills the bar completely, since the last tick may land short of max.
            fragment.countDownProgressBar.progress = fragment.countDownProgressBar.max

            // Launch the trivia game.
            val args = fragment.arguments ?: return
            val view = fragment.view ?: return
            val container = view.parent as ViewGroup
            if (!fragment.isAdded) {
                return
            }
            // The game replaces this fragment in the same parent container, reuses this fragment's
            // tag and receives the same argument bundle, including the tone.
            SupportFragmentUtils.replaceFragment(fragment.requireFragmentManager(), container.id,
                    CUETriviaGameFragment.Companion.newInstance(args), fragment.tag, true)
        }

    }

    companion object {

        /**
         * Requested tick spacing in milliseconds.
         */
        private const val COUNT_DOWN_INTERVAL = 5
        /**
         * Keeps the first 23 characters of the class name, which is 29 characters long.
         */
        private val TAG = CUETriviaInstructionsFragment::class.java.simpleName.substring(0, 23)

        /**
         * The strobe starts within the last 3,000 ms, which falls inside the 5,000 ms fade window.
         */
        private const val ENDING_STROBE_TIMEOUT = 3000L
        private const val ENDING_TRIVIA_TIMEOUT = 5000L

        @JvmStatic
        fun newInstance(tone: CUETone): CUETriviaInstructionsFragment {
            return CUETriviaInstructionsFragment().apply {
                // The tone travels in the arguments under "cue:tone", and onFinish forwards this
                // same bundle to the game fragment.
                arguments = Bundle(1).apply {
                    putParcelable("cue:tone", tone)
                }
            }
        }
    }
}
