/*
 * Runs a timed trivia game inside a camera screen and keeps it in step with a shared start time,
 * so a late join picks up mid-game. When CUE data arrives with a trivia game matching the detected
 * tone, startGame records the start time, scheduleInitQuestion works out where the game should be,
 * and a cycle follows: gap (sponsor) view, question with countdown, answer reveal, next question.
 * All scheduling goes through mMainHandler, and each delay is taken from elapsed wall-clock time.
 * After the last question, finishGame submits the score through TriviaViewModel and shows the
 * result form. Two LiveData observers then update the button text as the rank result and the form
 * submission come back.
 */
package com.selrodor.live.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import ccue.AppLogger;
import ccue.AudioVolumeUtils;
import ccue.Analytics;
import ccue.CameraController;
import ccue.DrawableUtils;
import ccue.FlashUtils;
import ccue.FormLayout;
import ccue.GapLayout;
import ccue.ImageLoader;
import androidx.lifecycle.Observer;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import ccue.TimerLayout;
import ccue.ToneTriggerUtils;
import ccue.TriviaGameBinding;
import ccue.TriviaLayout;
import ccue.TriviaUtils;
import ccue.TriviaViewModel;
import ccue.VisibilityUtils;
import ccue.ViewUtils;
import ccue.LightShowUtils;

import com.selrodor.cue.R;
import com.selrodor.live.TriviaGameListener;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEServices;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.trivia.Question;
import com.selrodor.live.model.trivia.TriviaGame;
import com.selrodor.live.repository.ScoreRepository;
import com.selrodor.live.utils.LiveDataUtils;
import com.selrodor.live.utils.SupportFragmentUtils;

import java.util.List;
import java.util.Objects;
import java.util.Random;

@Keep
public final class CUETriviaGameFragment extends BaseCameraFragment {

    /**
     * Bundle keys found through SupportFragmentUtils.findExtraInBundle; when true, the matching
     * coupon URL is left out of the button text and is not opened.
     */
    public static final String ARG_IGNORE_TRIVIA_WINNER_PRIZE = "arg:ignore_trivia_winner_prize";
    public static final String ARG_IGNORE_TRIVIA_LOSER_PRIZE = "arg:ignore_trivia_loser_prize";

    private static final String TAG = "CUETriviaGameFragment";

    /**
     * Max and progress for the timer bar on the result screen, so the bar shows full whatever the
     * question length was.
     */
    private static final int DUMB_COUNT_DOWN_PROGRESS = 10;
    private static final int INVALID_QUESTION_NUMBER = -1;
    private static final int NOT_SELECTED_ANSWER = -1;
    /**
     * Fraction of the remaining question time given to the progress bar as its expiring timeout.
     * With 10000 ms left the timeout is 7500 ms.
     */
    public static final double COUNT_DOWN_EXPIRING_SECTION = 0.75;
    /**
     * Used twice: as the remaining-time threshold in updateQuestionProgress that starts the ending
     * phase, and as the strobe length in onTimeExpiring.
     */
    private static final int ENDING_ANSWER_TIMEOUT = 3000;
    private static final int ENDING_STROBE_PERIOD = 50; // ms
    private static final boolean DEFAULT_IGNORE_TRIVIA_WINNER_PRIZE = false;
    private static final boolean DEFAULT_IGNORE_TRIVIA_LOSER_PRIZE = false;
    /**
     * The loading text on the result screen cycles through 3, 2, 1 and 0 dots, so this is one more
     * than the longest run of dots.
     */
    private static final int DOTS_NUMBER = 4;
    private static final int LOADING_RESULT_INTERVAL = 500; // ms
    private static final int COUNT_DOWN_INTERVAL = 5; // ms
    /**
     * Remaining-time thresholds in ms, checked in order through mNextVibration, so each question
     * vibrates at most three times: at 3 s, 2 s and 1 s left.
     */
    private static final int[] VIBRATION_TIMEOUTS = { 3000, 2000, 1000 };

    private TriviaGame mTriviaGame;
    /**
     * The game's zero point on the wall clock is mTriggerTime + mStartDelay; every schedule in
     * scheduleInitQuestion and scheduleSponsorView measures from it.
     */
    private long mTriggerTime;
    private long mStartDelay;
    private String[] mQuestionTitles = new String[0];
    /**
     * Holds the volume read in onResume and passed back to AudioVolumeUtils.setVolume in onPause;
     * -1 until the first resume.
     */
    private int mPreviousVolume = -1;
    private int mSelectedAnswer = NOT_SELECTED_ANSWER;
    private int mCurrentQuestion = INVALID_QUESTION_NUMBER;
    private int mTotalScore;
    private int mQuestionScore;
    /**
     * Starts at 1000 and is replaced in startGame by TriviaUtils.calculateMaxScore. It is both the
     * most a single question can earn and the factor in getMaxScore.
     */
    private int mQuestionMaxScore = 1000;
    private TriviaViewModel mScoreViewModel;
    private boolean mSubmitted;
    private boolean mEnding;
    /**
     * Null until the rank result arrives. getResultMessage and gotoPrize treat null as "results
     * not in yet".
     */
    private Boolean mWinner;
    /**
     * Index into VIBRATION_TIMEOUTS of the next threshold to fire; reset to 0 for each question in
     * nextQuestion.
     */
    private int mNextVibration;
    private TriviaGameListener mListener;

    private TriviaGameBinding binding;
    private CountDownTimer mCountDownTimer;
    private CountDownTimer mLoadingTimer;
    private CUEData mCueData;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Reads mCurrentQuestion when it runs, not when it is posted, so it always moves one past the
     * question current at that moment.
     */
    private final Runnable mNextQuestionTask = () -> nextQuestion(mCurrentQuestion + 1);

    /**
     * Fires when the rank result arrives. It picks the winner or loser title, fills in the rank,
     * and hides the loading score and dots views that finishGame showed.
     */
    private final Observer<ScoreRepository.Results> mWinnerObserver = results -> {
        if (results == null) {
            return;
        }
        mWinner = results.isWinner();
        Objects.requireNonNull(mWinner);
        String titleText;
        if (mWinner) {
            Objects.requireNonNull(mTriviaGame);
            titleText = mTriviaGame.getResultViewTitleWinner();
        } else {
            Objects.requireNonNull(mTriviaGame);
            titleText = mTriviaGame.getResultViewTitleLoser();
        }
        binding.triviaLayout.resultLayout.resultText.setText(TriviaUtils.formatResultTitle(requireContext(), Objects.requireNonNull(mCueData), titleText, results.getRank()));
        refreshFormButtonText();
        binding.triviaLayout.resultLayout.scoreView.setVisibility(View.GONE);
        binding.triviaLayout.resultLayout.titleText.setVisibility(View.GONE);
    };

    /**
     * submitForm disables the submit button while the request is pending; this observer turns it
     * back on and records whether the submission counted.
     */
    private final Observer<Boolean> mFormDataObserver = submitted -> {
        binding.triviaLayout.resultLayout.formLayout.submitButton.setEnabled(true);
        mSubmitted = Boolean.TRUE.equals(submitted);
        refreshFormButtonText();
    };

    public CUETriviaGameFragment() {
        // Required empty public constructor
    }

    /**
     * Switches to the result screen when the questions are used up. The view work runs only while
     * the fragment is added; the binding's layout is returned either way.
     */
    private TriviaLayout finishGame() {
        TriviaLayout gameView = binding.triviaLayout;
        if (isAdded()) {
            gameView.questionLayout.getRoot().setVisibility(View.GONE);
            gameView.resultLayout.getRoot().setVisibility(View.VISIBLE);

            getCameraController().reset();
            getCameraController().flashIncorrect();
            gameView.timerLayout.progressBar.disableTimeExpiring();

            refreshFormButtonText();

            // A required flag that is missing from CUE data, or CUE data that is not there at all,
            // counts as required, the same rule used in submitForm and updateTriviaFormFields.
            boolean fullname = (mCueData != null && mCueData.getTriviaNameRequired() != null) ? mCueData.getTriviaNameRequired() : true;
            boolean email = (mCueData != null && mCueData.getTriviaEmailRequired() != null) ? mCueData.getTriviaEmailRequired() : true;
            boolean phone = (mCueData != null && mCueData.getTriviaPhoneNumberRequired() != null) ? mCueData.getTriviaPhoneNumberRequired() : true;
            // With no field required there is nothing for the user to fill in, so the form is
            // submitted right away; submitForm then only sends empty fields.
            if (!fullname && !email && !phone) {
                gameView.resultLayout.formLayout.submitButton.setText(R.string.trivia_form_result_submitted);
                submitForm();
            }

            // Seeded from the clock so that the loading message shown while the rank is computed
            // differs between games.
            Random random = new Random(System.currentTimeMillis());
            String[] loadingMessages = getResources().getStringArray(R.array.trivia_loading_messages);
            gameView.resultLayout.scoreView.setText(loadingMessages[random.nextInt(loadingMessages.length)]);

            gameView.resultLayout.scoreView.setVisibility(View.VISIBLE);
            gameView.resultLayout.titleText.setVisibility(View.VISIBLE);

            gameView.timerLayout.progressBar.setMax(DUMB_COUNT_DOWN_PROGRESS);
            gameView.timerLayout.progressBar.setProgress(DUMB_COUNT_DOWN_PROGRESS);
            resetCountDown();
            gameView.timerLayout.scoreView.setScore(mTotalScore);

            gameView.resultLayout.resultText.setText(Objects.requireNonNull(mTriviaGame).getResultViewTitleCalculating());

            // prepare and submit trivia results
            boolean isDemo = getTone().isDemo();
            // The final score goes out once here. The rank comes back later through
            // getWinnerResult to mWinnerObserver.
            Objects.requireNonNull(mScoreViewModel).submitScore(Objects.requireNonNull(mCueData), Objects.requireNonNull(mTriviaGame).getService(), isDemo, mTotalScore, Objects.requireNonNull(mTriviaGame).getNumberOfWinners());

            gameView.resultLayout.formLayout.formContent.setVisibility(View.VISIBLE);
            gameView.resultLayout.headerText.setVisibility(View.VISIBLE);
            gameView.resultLayout.headerText.setMovementMethod(LinkMovementMethod.getInstance());
            gameView.resultLayout.headerText.setText(Html.fromHtml(Objects.requireNonNull(mCueData).getTriviaHyperLinkText()));
            ViewUtils.enableLinks(gameView.resultLayout.headerText);

            sendCompletedBroadcast();
            // Runs for the rank query delay from CUE data, showing dots and filling the bar while
            // the result is pending.
            startLoadingTimer();
        }
        return gameView;
    }

    /**
     * Top possible total, sent with the completed broadcast. For example, 5 questions with a
     * per-question maximum of 1000 give 5000.
     */
    private int getMaxScore() {
        return mQuestionMaxScore * Objects.requireNonNull(mTriviaGame).getQuestions().size();
    }

    /**
     * Chooses the submit button text from two inputs: whether the form has been sent and the
     * result (null means no result yet). Before sending, the text offers "submit and claim" when a
     * prize could apply, otherwise "submit". After sending, a winner with a winner prize sees
     * "claim". A pending result shows "submitted", and the rest see "continue". Each branch that
     * does not return early sets both a before-submission and an after-submission text, and the
     * final line picks one.
     */
    private int getResultMessage(boolean submitted, Boolean winner) {
        String winnerPrizeUrl = mTriviaGame != null ? mTriviaGame.getWinnerCouponURL() : null;
        String loserPrizeUrl = mTriviaGame != null ? mTriviaGame.getLoserCouponURL() : null;
        boolean noResults = winner == null;
        boolean won = winner != null && winner;

        boolean hasWinnerPrize = winnerPrizeUrl != null && !ignoreWinnerPrize();
        boolean hasLoserPrize = loserPrizeUrl != null && !ignoreLoserPrize();

        final int submitMsg;
        final int claimMsg;
        // Before results arrive, which prize applies is unknown, so "claim" is offered only when
        // both a winner and a loser prize exist.
        if (noResults && !submitted) {
            if (hasWinnerPrize && hasLoserPrize) {
                submitMsg = R.string.trivia_form_result_submit_and_claim;
                claimMsg = R.string.trivia_form_result_continue;
            } else {
                submitMsg = R.string.trivia_form_result_submit;
                claimMsg = R.string.trivia_form_result_continue;
            }

        } else if (noResults) {
            return R.string.trivia_form_result_submitted;

        } else if (won && !submitted) {
            if (hasWinnerPrize) {
                submitMsg = R.string.trivia_form_result_submit_and_claim;
                claimMsg = R.string.trivia_form_result_continue;
            } else {
                submitMsg = R.string.trivia_form_result_submit;
                claimMsg = R.string.trivia_form_result_continue;
            }

        } else if (won) {
            if (hasWinnerPrize) {
                submitMsg = claimMsg = R.string.trivia_form_result_claim;
            } else {
                return R.string.trivia_form_result_continue;
            }

        } else if (!submitted) {
            if (hasWinnerPrize && hasLoserPrize) {
                submitMsg = R.string.trivia_form_result_submit_and_claim;
                claimMsg = R.string.trivia_form_result_continue;
            } else {
                submitMsg = R.string.trivia_form_result_submit;
                claimMsg = R.string.trivia_form_result_continue;
            }

        } else {
            if (hasWinnerPrize && hasLoserPrize) {
                submitMsg = claimMsg = R.string.trivia_form_result_claim;
            } else {
                return R.string.trivia_form_result_continue;
            }
        }
        return submitted ? claimMsg : submitMsg;
    }

    /**
     * isRunning returns true here, so the cancel broadcast is sent on every exit. The pop targets
     * the first back-stack entry inclusively, which clears the whole stack; getBackStackEntryAt(0)
     * expects at least one entry.
     */
    private void goBack() {
        if (isRunning()) {
            sendCancelBroadcast();
        }
        FragmentManager fm = requireFragmentManager();
        fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fm.executePendingTransactions();
    }

    /**
     * Does nothing until the result is known. It then opens the coupon for the outcome unless that
     * prize is ignored, tells the listener the outcome only when a coupon was opened, and leaves
     * the screen in every case.
     */
    private void gotoPrize() {
        if (mWinner == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        boolean won = mWinner;
        String prizeUrl = null;
        if (won) {
            if (!ignoreWinnerPrize()) {
                prizeUrl = mTriviaGame != null ? mTriviaGame.getWinnerCouponURL() : null;
            }
        } else {
            if (!ignoreLoserPrize()) {
                prizeUrl = mTriviaGame != null ? mTriviaGame.getLoserCouponURL() : null;
            }
        }

        if (prizeUrl != null) {
            TriviaUtils.openUrl(requireContext(), prizeUrl);
            TriviaGameListener l = mListener;
            if (l != null) {
                l.onTriviaGameEnded(won);
            }
        }
        goBack();
    }

    /**
     * A missing bundle or missing key both give the default, false, so prizes are shown unless
     * turned off by an argument.
     */
    private boolean ignoreLoserPrize() {
        BaseBundle bundle = SupportFragmentUtils.findExtraInBundle(this, ARG_IGNORE_TRIVIA_LOSER_PRIZE);
        return bundle == null ? DEFAULT_IGNORE_TRIVIA_LOSER_PRIZE : bundle.getBoolean(ARG_IGNORE_TRIVIA_LOSER_PRIZE, DEFAULT_IGNORE_TRIVIA_LOSER_PRIZE);
    }

    private boolean ignoreWinnerPrize() {
        BaseBundle bundle = SupportFragmentUtils.findExtraInBundle(this, ARG_IGNORE_TRIVIA_WINNER_PRIZE);
        return bundle == null ? DEFAULT_IGNORE_TRIVIA_WINNER_PRIZE : bundle.getBoolean(ARG_IGNORE_TRIVIA_WINNER_PRIZE, DEFAULT_IGNORE_TRIVIA_WINNER_PRIZE);
    }

    /**
     * Each colour from the game is applied only when it differs from TriviaGame.INVALID_COLOR, so
     * views keep their layout colours otherwise.
     */
    private TriviaLayout initColors() {
        TriviaLayout gameView = binding.triviaLayout;
        final int xButtonColor, navBarColor, selectedAnswerColor;
        xButtonColor = mTriviaGame != null ? mTriviaGame.getXButtonColor() : TriviaGame.INVALID_COLOR;
        if (xButtonColor != TriviaGame.INVALID_COLOR) {
            DrawableUtils.tint(gameView.timerLayout.exitButton.getDrawable(), xButtonColor);
        }

        navBarColor = mTriviaGame != null ? mTriviaGame.getNavBarColor() : TriviaGame.INVALID_COLOR;
        if (navBarColor != TriviaGame.INVALID_COLOR) {
            DrawableUtils.tint(gameView.timerLayout.navBar.getBackground(), navBarColor);
        }

        selectedAnswerColor = mTriviaGame != null ? mTriviaGame.getSelectedAnswerColor() : TriviaGame.INVALID_COLOR;
        if (selectedAnswerColor != TriviaGame.INVALID_COLOR) {
            gameView.questionLayout.answersView.setSelectedColor(selectedAnswerColor);
        }
        return gameView;
    }

    /**
     * Re-applied at the start of every question and before the loading timer, so the timer bar
     * goes back to its configured colours.
     */
    private TriviaLayout initCountDownColors() {
        TriviaLayout gameView = binding.triviaLayout;
        final int backgroundColor, foregroundColor, expiringColor;
        backgroundColor = mTriviaGame != null ? mTriviaGame.getTimerViewColorNormal() : TriviaGame.INVALID_COLOR;
        if (backgroundColor != TriviaGame.INVALID_COLOR) {
            gameView.timerLayout.progressBar.setBackgroundColor(backgroundColor);
        }

        foregroundColor = mTriviaGame != null ? mTriviaGame.getTimerViewColorForeground() : TriviaGame.INVALID_COLOR;
        if (foregroundColor != TriviaGame.INVALID_COLOR) {
            gameView.timerLayout.progressBar.setProgressColor(foregroundColor);
        }

        expiringColor = mTriviaGame != null ? mTriviaGame.getTimerViewColorExpiring() : TriviaGame.INVALID_COLOR;
        if (expiringColor != TriviaGame.INVALID_COLOR) {
            gameView.timerLayout.progressBar.setTimeExpiringColor(expiringColor);
        }
        return gameView;
    }

    /**
     * Creates or looks up the view model scoped to this fragment and observes its two LiveData
     * streams with the fragment as owner, through LiveDataUtils.reObserve.
     */
    private void initViewModelAndObservers() {
        TriviaViewModel scoreViewModel = mScoreViewModel = new ViewModelProvider(this).get(TriviaViewModel.class);
        if (scoreViewModel != null) {
            LiveDataUtils.reObserve(scoreViewModel.getWinnerResult(), this, mWinnerObserver);
            LiveDataUtils.reObserve(scoreViewModel.getFormData(), this, mFormDataObserver);
        }
    }

    /**
     * Logs an analytics event when CUE data has not arrived, but still starts the flash and the
     * countdown; only the camera flash depends on the data.
     */
    private void launchQuestionTimer(int delay) {

        if (mCueData == null) {
            Analytics.logEvent(requireContext(), "Trivia: CUEData is not ready yet");
        }
        if (mCueData != null && !mCueData.getDisableTriviaFlash()) {
            getCameraController().flashCorrect();
        }
        // The screen flash always runs here; the disable-flash flag in CUE data gates only the
        // camera flash.
        FlashUtils.startFlash(2, true);
        startCountDown(delay);
    }

    /**
     * Resets all per-question state first, because the previous question's selection, score and
     * ending flag would otherwise carry over. An index past the last question finishes the game.
     */
    private void nextQuestion(int questionNumber) {
        if (!isAdded()) {
            return;
        }
        initCountDownColors();
        mNextVibration = 0;
        mEnding = false;
        mSelectedAnswer = NOT_SELECTED_ANSWER;
        mCurrentQuestion = questionNumber;
        mQuestionScore = mQuestionMaxScore;
        if (questionNumber >= Objects.requireNonNull(mTriviaGame).getQuestions().size()) {
            finishGame();
        } else {
            showGapLayout();
            // The question is not shown after a fixed pause; scheduleSponsorView works out how
            // long remains until its slot on the shared timeline.
            scheduleSponsorView(mCurrentQuestion);
        }
    }

    /**
     * Camera flash and screen flash mark a right answer; the integer passed to FlashUtils picks
     * the flash and differs from the one used for a wrong answer.
     */
    private void onCorrectAnswer() {
        if (!Objects.requireNonNull(mCueData).getDisableTriviaFlash()) {
            getCameraController().flashCorrect();
        }
        FlashUtils.startFlash(3, false);
    }

    private void onIncorrectAnswer() {
        if (!Objects.requireNonNull(mCueData).getDisableTriviaFlash()) {
            getCameraController().flashIncorrect();
        }
        FlashUtils.startFlash(4, false);
    }

    /**
     * Package-private; the QuestionCountDownTimer built in startCountDown receives this fragment.
     * delay is how long the answer reveal stays up before the next question; scheduleInitQuestion
     * passes a shorter one when joining during a reveal.
     */
    TimerLayout onQuestionTimeout(long delay) {
        // The question's time is over, so taps on the answers are dropped until the next timer.
        resetCountDown();
        TimerLayout timerLayout = binding.triviaLayout.timerLayout;
        if (isAdded()) {
            getCameraController().stopFlash();
            List<Question> questions = Objects.requireNonNull(mTriviaGame).getQuestions();
            if (mCurrentQuestion >= questions.size()) {
                finishGame();
            } else {
                // update progress bar
                timerLayout.progressBar.setProgress(timerLayout.progressBar.getMax());

                // mSelectedAnswer is -1 when nothing was tapped, so a missing answer never equals
                // the correct index and is scored as wrong.
                int correctAnswerIndex = questions.get(mCurrentQuestion).getCorrectAnswer();
                if (correctAnswerIndex != mSelectedAnswer) {
                    onIncorrectAnswer();
                    timerLayout.scoreView.setScore(0);
                } else {
                    // Adds the score frozen at the moment of the tap. calculateQuestionScore stops
                    // lowering mQuestionScore once an answer is selected.
                    mTotalScore += mQuestionScore;
                    onCorrectAnswer();
                }
                mQuestionScore = mQuestionMaxScore;
                binding.triviaLayout.questionLayout.answersView.showCorrectAnswer(mSelectedAnswer, correctAnswerIndex);
                mMainHandler.postDelayed(mNextQuestionTask, delay);
            }
        }
        return timerLayout;
    }

    /**
     * Sets mEnding so that updateQuestionProgress, which ticks every few ms, starts the strobe
     * only once per question.
     */
    private void onTimeExpiring() {
        if (!Objects.requireNonNull(mCueData).getDisableTriviaFlash()) {
            getCameraController().startStrobe(0, ENDING_ANSWER_TIMEOUT, ENDING_STROBE_PERIOD);
        }
        mEnding = true;
    }

    private void prepareGap() {
        String sponsorUrl = mTriviaGame != null ? mTriviaGame.getSponsorImageURL() : null;
        if (sponsorUrl != null) {
            ImageLoader.loadImage(binding.gapLayout.gapLogo, sponsorUrl);
        }
    }

    /**
     * The button is disabled only while the form is sent but the result is not in; at that point
     * the text is "submitted" and there is nothing to do yet.
     */
    private void refreshFormButtonText() {
        int messageId = getResultMessage(mSubmitted, mWinner);
        boolean noResults = mWinner == null;
        binding.triviaLayout.resultLayout.formLayout.submitButton.setEnabled(!mSubmitted || !noResults);
        binding.triviaLayout.resultLayout.formLayout.submitButton.setText(messageId);
    }

    /**
     * Nulling the field matters: the answer listener uses a null timer to tell that no question is
     * open for taps.
     */
    private void resetCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = null;
    }

    private void resetLoadingTimer() {
        if (mLoadingTimer != null) {
            mLoadingTimer.cancel();
        }
        mLoadingTimer = null;
    }

    /**
     * Catches up with a game that may have started earlier, as when the screen opens after the
     * tone. It takes elapsed time since the game start and walks it through each stage in turn:
     * sponsor gap, (first-question flash offset), question, answer reveal. It then enters the
     * stage that elapsed time falls in, with the time left in it. Example with a 3000 ms gap,
     * 10000 ms question and 6000 ms elapsed: not under 3000, so the gap is skipped, leaving 3000
     * minus the first-question offset. That is at most 10000, so question 0 is shown with 10000
     * minus that remainder left.
     */
    private void scheduleInitQuestion() {
        long delay;
        long sponsorDelay = Objects.requireNonNull(mTriviaGame).getQuestionTitleDisplayDuration();
        long questionDelay = Objects.requireNonNull(mTriviaGame).getQuestionDisplayDuration();
        mCurrentQuestion = 0;

        long now = System.currentTimeMillis();
        delay = now - mTriggerTime - mStartDelay;
        // Still inside the first gap: show it and post question 0 for the rest of the gap. With
        // 1000 ms elapsed and a 3000 ms gap it is posted after 2000 ms.
        if (delay < sponsorDelay) {
            showGapLayout();
            AppLogger.INSTANCE.log(TAG, "Start from beginning: " + delay, null);
            mMainHandler.postDelayed(() -> showQuestion((int) questionDelay), Math.abs(delay - sponsorDelay));
            return;
        }

        AppLogger.INSTANCE.log(TAG, "Skip initial question delay: " + delay, null);
        // Each pass either starts a stage and breaks, or subtracts a whole stage and moves to the
        // next question. Running past the last question ends the game.
        for (; delay > 0; ) {
            if (mCurrentQuestion >= Objects.requireNonNull(mTriviaGame).getQuestions().size()) {
                finishGame();
                break;
            }
            if (delay <= sponsorDelay) {
                // show sponsor view
                AppLogger.INSTANCE.log(TAG, "Sponsor view for question: " + mCurrentQuestion, null);
                showGapLayout();
                mMainHandler.postDelayed(() -> showQuestion((int) questionDelay), sponsorDelay - delay);
                break;
            } else {
                // skip sponsor view
                delay -= sponsorDelay;
                if (mCurrentQuestion == 0) {
                    // Only question 0 is shown after the extra FIRST_QUESTION_START_DELAY (see
                    // showQuestion), so only its slot is that much longer.
                    delay -= TriviaGame.FIRST_QUESTION_START_DELAY; // shift by 1 sec (flash time)
                }
                AppLogger.INSTANCE.log(TAG, "Skip sponsor view: " + delay, null);
                if (delay <= questionDelay) {
                    // show question
                    AppLogger.INSTANCE.log(TAG, "Show question: " + mCurrentQuestion + " for " + (questionDelay - delay), null);
                    showQuestion((int) (questionDelay - delay));
                    break;
                } else {
                    // skip question
                    delay -= questionDelay;
                    AppLogger.INSTANCE.log(TAG, "Skip question " + mCurrentQuestion + ": " + delay, null);
                }
            }

            long questionResultDelay = TriviaGame.REVEAL_ANSWER_DELAY; // see QuestionCountDownTimer.onFinish
            // The reveal is entered with its remaining time, so the next question is posted on
            // schedule rather than after a full reveal.
            if (delay <= questionResultDelay) {
                // show question result
                AppLogger.INSTANCE.log(TAG, "Show question " + mCurrentQuestion + " result: " + (questionResultDelay - delay), null);
                onQuestionTimeout(questionResultDelay - delay);
                break;
            } else {
                delay -= questionResultDelay;
                AppLogger.INSTANCE.log(TAG, "Skip question " + mCurrentQuestion + " result: " + delay, null);
                ++mCurrentQuestion;
            }
        }
    }

    /**
     * Finds the absolute start of question nextQuestion: (n+1) gaps, n question durations, n
     * reveals, plus the first-question offset once for any n above 0. Subtracting that from
     * elapsed time gives a negative number when the slot is still ahead. For n = 1, 500 ms before
     * the slot, delay is -500 and the question is posted after 500 ms; a late slot gives 0 and
     * shows it at once.
     */
    private void scheduleSponsorView(int nextQuestion) {
        long now = System.currentTimeMillis();
        long totalSponsorTime = (nextQuestion + 1) * (Objects.requireNonNull(mTriviaGame).getQuestionTitleDisplayDuration());
        long totalQuestionTime = nextQuestion * (Objects.requireNonNull(mTriviaGame).getQuestionDisplayDuration());
        long totalQuestionResultTime = nextQuestion * TriviaGame.REVEAL_ANSWER_DELAY;
        long totalFlashTime = nextQuestion > 0 ? TriviaGame.FIRST_QUESTION_START_DELAY : 0;
        long delay = now - mTriggerTime - mStartDelay - totalSponsorTime - totalQuestionTime - totalQuestionResultTime - totalFlashTime;
        AppLogger.INSTANCE.log(TAG, "Sponsor view delay: " + delay, null);
        mMainHandler.postDelayed(() -> showQuestion((int) Objects.requireNonNull(mTriviaGame).getQuestionDisplayDuration()), Math.max(0, -delay));
    }

    /**
     * Both broadcasts are limited to this app's own package with setPackage, so only receivers
     * inside the app get them.
     */
    private void sendCancelBroadcast() {
        Intent broadcast = new Intent("com.selrodor.live.TRIVIA_CANCELED");
        Context context = requireContext().getApplicationContext();
        broadcast.setPackage(context.getPackageName());
        context.sendBroadcast(broadcast);
    }

    /**
     * Carries the final score and the top possible score as int extras.
     */
    private void sendCompletedBroadcast() {
        Intent broadcast = new Intent("com.selrodor.live.TRIVIA_COMPLETE");
        broadcast.putExtra("extra:score", mTotalScore);
        broadcast.putExtra("extra:max_score", getMaxScore());
        Context context = requireContext().getApplicationContext();
        broadcast.setPackage(context.getPackageName());
        context.sendBroadcast(broadcast);
    }


    private void setupListeners() {
        // One button serves two steps: it sends the form first, then, once mSubmitted is true,
        // opens the prize or leaves.
        binding.triviaLayout.resultLayout.formLayout.submitButton.setOnClickListener(v -> {
            if (mSubmitted) {
                gotoPrize();
            } else {
                submitForm();
            }
        });
        binding.triviaLayout.timerLayout.exitButton.setOnClickListener(v -> {
            TriviaGameListener l = mListener;
            if (l != null) {
                l.onTriviaGameCanceled();
            }
            goBack();
        });
        binding.triviaLayout.questionLayout.answersView.setOnAnswerViewListener(selectedAnswer -> {
            if (mCountDownTimer == null) {
                // countdown is not running
                return;
            }
            // A second tap replaces the earlier choice. The score shown is frozen at the value
            // reached when the tap happens.
            mSelectedAnswer = selectedAnswer;
            binding.triviaLayout.timerLayout.scoreView.setScore(mQuestionScore);
            binding.triviaLayout.questionLayout.answersView.selectAnswer(selectedAnswer);
        });
    }

    /**
     * Shows the numbered header and a title from the resource array for question mCurrentQuestion.
     * Questions beyond the array's length get a generic "more" title.
     */
    private GapLayout showGapLayout() {
        GapLayout gapLayout = binding.gapLayout;
        if (isAdded()) {
            gapLayout.scoreView.setScore(mTotalScore);
            gapLayout.headerText.setText(getString(R.string.trivia_question_number_template, mCurrentQuestion + 1));

            String title;
            if (mCurrentQuestion < mQuestionTitles.length) {
                title = mQuestionTitles[mCurrentQuestion];
            } else {
                title = getString(R.string.trivia_question_title_more);
            }
            gapLayout.titleText.setText(title);

            binding.triviaLayout.questionView.setVisibility(View.GONE);
            gapLayout.gapContent.setVisibility(View.VISIBLE);
        }
        return gapLayout;
    }

    /**
     * delay is the time left for this question, which is less than the full duration when joining
     * late. The bar starts at total - delay, so a late join shows the bar part-filled.
     */
    private TriviaLayout showQuestion(int delay) {

        TriviaLayout gameView = binding.triviaLayout;
        if (isAdded()) {
            Question question = Objects.requireNonNull(mTriviaGame).getQuestions().get(mCurrentQuestion);

            int total = (int) Objects.requireNonNull(mTriviaGame).getQuestionDisplayDuration();
            gameView.timerLayout.progressBar.setMax(total);
            gameView.timerLayout.progressBar.setTimeExpiringTimeout((int) (COUNT_DOWN_EXPIRING_SECTION * delay));
            gameView.timerLayout.progressBar.setProgress(total - delay);
            gameView.timerLayout.progressBar.setSecondaryProgress(total);

            gameView.questionLayout.questionNumberText.setText(getString(R.string.trivia_question_number_template, (mCurrentQuestion + 1)));
            gameView.questionLayout.questionText.setText(question.getQuestion());
            gameView.questionLayout.answersView.setAnswers(question.getAnswers());
            gameView.questionView.setVisibility(View.VISIBLE);
            binding.gapLayout.gapContent.setVisibility(View.GONE);
            // The first question waits FIRST_QUESTION_START_DELAY before its flash and countdown
            // start; scheduleInitQuestion and scheduleSponsorView add the same offset to the
            // timeline.
            if (mCurrentQuestion == 0) {
                mMainHandler.postDelayed(() -> launchQuestionTimer(delay), TriviaGame.FIRST_QUESTION_START_DELAY);
            } else {
                launchQuestionTimer(delay);
            }
        }
        return gameView;
    }

    /**
     * Cancels any running timer first, so only one question countdown exists at a time.
     */
    private void startCountDown(long delay) {
        resetCountDown();
        // start countdown
        int total = (int) Objects.requireNonNull(mTriviaGame).getQuestionDisplayDuration();
        mCountDownTimer = new QuestionCountDownTimer(delay, this, total).start();
    }


    /**
     * Sets up a fresh game: resets score and question indexes, computes the per-question maximum,
     * applies colours and the sponsor image, then places the player on the timeline. The delay
     * argument is added to triggerTime to give the game's zero point.
     */
    private void startGame(TriviaGame triviaGame, long triggerTime, long delay) {
        AppLogger.INSTANCE.log(TAG, "now = " + System.currentTimeMillis(), null);
        AppLogger.INSTANCE.log(TAG, "trigger time = " + triggerTime, null);
        AppLogger.INSTANCE.log(TAG, "delay = " + delay, null);
        mTriviaGame = triviaGame;
        mTriggerTime = triggerTime;
        mStartDelay = delay;
        mQuestionMaxScore = TriviaUtils.calculateMaxScore(Objects.requireNonNull(mTriviaGame));
        mCurrentQuestion = INVALID_QUESTION_NUMBER;
        mSelectedAnswer = NOT_SELECTED_ANSWER;
        mTotalScore = 0;
        initColors();
        prepareGap();
        scheduleInitQuestion();
    }

    private void startLoadingTimer() {
        resetLoadingTimer();
        initCountDownColors();
        int total = (int) Objects.requireNonNull(mCueData).getRankQueryDelayTime();
        binding.triviaLayout.timerLayout.progressBar.setMax(total);
        binding.triviaLayout.timerLayout.progressBar.setSecondaryProgress(total);
        // Ticks every COUNT_DOWN_INTERVAL ms over the rank query delay, drawing the bar as time
        // passed and cycling the dots.
        mLoadingTimer = new CountDownTimer(total, COUNT_DOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The dot count changes every 500 ms. With 1200 ms left, 1200 / 500 = 2 and 2 % 4
                // = 2, so the array has 4 - 1 - 2 = 1 slot and one dot is shown. A new char array
                // is all '\0', which replace turns into dots.
                int dotsNumber = ((int) (millisUntilFinished / LOADING_RESULT_INTERVAL)) % DOTS_NUMBER;
                char[] chars = new char[DOTS_NUMBER - 1 - dotsNumber];
                String dots = new String(chars).replace('\0', '.');
                binding.triviaLayout.resultLayout.titleText.setText(dots);
                int passed = (int) (total - millisUntilFinished);
                binding.triviaLayout.timerLayout.progressBar.setProgress(passed);
            }

            @Override
            public void onFinish() {
                FlashUtils.stopFlash();
                binding.triviaLayout.timerLayout.progressBar.setProgress(binding.triviaLayout.timerLayout.progressBar.getMax());
            }
        }.start();
    }

    /**
     * Checks each required field and shows or clears its error. The name is trimmed; email and
     * phone are checked as typed. The request is sent only when every required field passes, and
     * the button stays disabled until mFormDataObserver turns it back on.
     */
    private FormLayout submitForm() {
        FormLayout formLayout = binding.triviaLayout.resultLayout.formLayout;
        String fullname = StringsKt.trim(String.valueOf(formLayout.nameInput.getText())).toString();
        String email = String.valueOf(formLayout.emailInput.getText());
        String phone = String.valueOf(formLayout.phoneInput.getText());

        // in case of disabled flag we should bypass some fields for validation
        boolean fullnameRequired = (mCueData != null && mCueData.getTriviaNameRequired() != null) ? mCueData.getTriviaNameRequired() : true;
        boolean emailRequired = (mCueData != null && mCueData.getTriviaEmailRequired() != null) ? mCueData.getTriviaEmailRequired() : true;
        boolean phoneRequired = (mCueData != null && mCueData.getTriviaPhoneNumberRequired() != null) ? mCueData.getTriviaPhoneNumberRequired() : true;
        boolean valid = true;
        if (fullnameRequired && TextUtils.isEmpty(fullname)) {
            formLayout.nameLayout.setError(getText(R.string.trivia_form_fullname_error));
            valid = false;
        } else {
            formLayout.nameLayout.setError(null);
            formLayout.nameLayout.setErrorEnabled(false);
        }

        // A missing email, or one that fails the address pattern, counts as invalid only when the
        // email field is required.
        if (emailRequired && (email.length() == 0 || !new Regex("^[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*(\\.[a-zA-Z]{2,})$").matches(email))) {
            formLayout.emailLayout.setError(getText(R.string.trivia_form_email_error));
            valid = false;
        } else {
            formLayout.emailLayout.setError(null);
            formLayout.emailLayout.setErrorEnabled(false);
        }

        // A phone error does not clear valid, but submission sits inside the phone-passed branch,
        // so a bad phone still blocks the request.
        if (phoneRequired && (phone.length() == 0 || !Patterns.PHONE.matcher(phone).matches())) {
            formLayout.phoneLayout.setError(getText(R.string.trivia_form_phone_error));
        } else {
            formLayout.phoneLayout.setError(null);
            formLayout.phoneLayout.setErrorEnabled(false);

            if (valid) {
                ViewUtils.hideKeyboard(getContext(), formLayout.phoneInput);
                Objects.requireNonNull(mScoreViewModel).submitUserInfo(Objects.requireNonNull(mTriviaGame).getService(), fullname, email, phone);
                formLayout.submitButton.setEnabled(false);
            }
        }
        return formLayout;
    }

    /**
     * Called on each countdown tick. It updates the live score and the bar, fires at most one
     * pending vibration per tick, and starts the ending phase once 3000 ms or less remain.
     */
    TriviaLayout updateQuestionProgress(long millisUntilFinished, long total) {
        TriviaLayout gameView = binding.triviaLayout;
        if (isAdded()) {
            mQuestionScore = calculateQuestionScore(millisUntilFinished, total);
            gameView.timerLayout.progressBar.setProgress((int) (total - millisUntilFinished));
            if (mNextVibration < VIBRATION_TIMEOUTS.length && VIBRATION_TIMEOUTS[mNextVibration] >= millisUntilFinished) {
                // vibrate
                LightShowUtils.vibrate(requireContext());
                ++mNextVibration;
            }
            if (ENDING_ANSWER_TIMEOUT >= millisUntilFinished && !mEnding) {
                // ending countdown timer
                onTimeExpiring();
            }
            // After a tap the score display shows the frozen value set by the answer listener, so
            // it is not overwritten here.
            if (mSelectedAnswer == NOT_SELECTED_ANSWER) {
                gameView.timerLayout.scoreView.setScore(mQuestionScore);
            }
        }
        return gameView;
    }

    /**
     * Decreases in step with time left until an answer is chosen, then stays fixed. With a 1000
     * maximum, 10000 ms total and 7500 ms left the score is 750. The float cast keeps the product
     * from being cut to 0 by integer division.
     */
    private int calculateQuestionScore(long millisUntilFinished, long total) {
        if (mSelectedAnswer == NOT_SELECTED_ANSWER) {
            mQuestionScore = (int) ((float) mQuestionMaxScore * millisUntilFinished / total);
        }
        return mQuestionScore;
    }

    /**
     * Each card is shown only when its field is required; a missing flag counts as required,
     * matching the validation in submitForm.
     */
    private void updateTriviaFormFields(CUEData cueData) {
        boolean fullname = cueData.getTriviaNameRequired() != null ? cueData.getTriviaNameRequired() : true;
        boolean email = cueData.getTriviaEmailRequired() != null ? cueData.getTriviaEmailRequired() : true;
        boolean phone = cueData.getTriviaPhoneNumberRequired() != null ? cueData.getTriviaPhoneNumberRequired() : true;
        VisibilityUtils.setVisible(binding.triviaLayout.resultLayout.formLayout.nameCard, fullname);
        VisibilityUtils.setVisible(binding.triviaLayout.resultLayout.formLayout.emailCard, email);
        VisibilityUtils.setVisible(binding.triviaLayout.resultLayout.formLayout.phoneCard, phone);
    }

    @Override
    public int getCameraType() {
        // Base-class hooks: this screen reports camera type -1, always counts as running and
        // always needs a tone.
        return -1;
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    public boolean isToneRequired() {
        return true;
    }

    /**
     * Back always leaves the trivia screen through goBack and reports the event handled.
     */
    @Override
    public boolean onBackPressed() {
        goBack();
        return true;
    }

    @Override
    public boolean onBackPressedPopToLightShow() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looks up the same fragment-scoped view model that initViewModelAndObservers uses, with
        // reObserve, so registering observers here and in onViewCreated targets the same instance.
        TriviaViewModel scoreViewModel = mScoreViewModel = new ViewModelProvider(this).get(TriviaViewModel.class);
        if (scoreViewModel != null) {
            LiveDataUtils.reObserve(scoreViewModel.getWinnerResult(), this, mWinnerObserver);
            LiveDataUtils.reObserve(scoreViewModel.getFormData(), this, mFormDataObserver);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is optional; when the host offers none it stays null and all listener calls
        // are skipped.
        mListener = SupportFragmentUtils.getOptionalListener(this, TriviaGameListener.class);
    }

    /**
     * Stores every CUE update for the form flags and flash settings, but starts a game only while
     * visible and with no game running. The first game matching the current tone wins. Its delay
     * is the rules display time minus the tone's trigger offset and detection latency as computed
     * by ToneTriggerUtils.
     */
    @Override
    public void onCUEDataUpdate(CUEData cueData) {
        super.onCUEDataUpdate(cueData);

        CUEServices services = cueData.getServices();
        // Without a services block the update is dropped entirely; mCueData keeps its previous
        // value.
        if (services == null) {
            return;
        }

        List<TriviaGame> triviaGames = services.getTriviaGames();
        mCueData = cueData;
        updateTriviaFormFields(mCueData);
        if (isVisible() && mTriviaGame == null) {
            CUETone tone = getTone();
            if (triviaGames != null) {
                for (TriviaGame triviaGame : triviaGames) {
                    if (ToneTriggerUtils.matchesTone(triviaGame, Objects.requireNonNull(tone))) {
                        long trigger = ToneTriggerUtils.getTriggerTime(triviaGame, tone.getTrigger(), tone.getDetectionLatency());
                        long delay = triviaGame.getRulesDisplayDuration() - trigger;
                        startGame(triviaGame, tone.getTimestamp(), delay);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = TriviaGameBinding.inflate(getLayoutInflater(), container, false);
        return binding.getRoot();
    }

    /**
     * Clearing mTriviaGame and every posted task here stops queued questions from running later,
     * and lets a later CUE update start a new game.
     */
    @Override
    public void onDetach() {
        mListener = null;
        mTriviaGame = null;
        mMainHandler.removeCallbacksAndMessages(null);
        if (mScoreViewModel != null) {
            mScoreViewModel.cancel();
        }
        FlashUtils.stopFlash();
        resetCountDown();
        resetLoadingTimer();
        super.onDetach();
    }

    @Override
    public void onPause() {
        // Hands the volume recorded in onResume back to AudioVolumeUtils.setVolume and stores what
        // it returns for the next cycle.
        mPreviousVolume = AudioVolumeUtils.setVolume(requireContext(), mPreviousVolume);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPreviousVolume = AudioVolumeUtils.getVolume(requireContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        // The view model is created in onViewCreated, so it is still null on the first start and
        // is resumed only on later starts.
        if (mScoreViewModel != null) {
            mScoreViewModel.resume();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loaded before any game can start; showGapLayout reads these titles by question index.
        mQuestionTitles = getResources().getStringArray(R.array.trivia_question_titles);

        initViewModelAndObservers();
        setupListeners();
    }

    /**
     * Builds the fragment from a bundle that must hold the "cue:tone" key; without it an
     * IllegalArgumentException is thrown before any fragment is created.
     */
    public static final class Factory {

        public final CUETriviaGameFragment newInstance(Bundle bundle) {
            if (!bundle.containsKey("cue:tone")) {
                throw new IllegalArgumentException("cue:tone required argument is not set");
            }
            CUETriviaGameFragment fragment = new CUETriviaGameFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        public Factory() {
        }

    }

    /**
     * Shared Factory instance, used as CUETriviaGameFragment.Companion.newInstance(bundle).
     */
    public static final Factory Companion = new Factory();

}
