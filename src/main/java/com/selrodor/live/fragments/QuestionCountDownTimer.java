package com.selrodor.live.fragments;

import android.os.CountDownTimer;

import com.selrodor.live.model.trivia.TriviaGame;

/**
 * Counts down one trivia question: each tick updates the timer bar and score, the end reveals
 * the answer.
 */
class QuestionCountDownTimer extends CountDownTimer {

    private static final long COUNT_DOWN_INTERVAL = 5; // ms

    private final CUETriviaGameFragment mFragment;
    private final long mTotal;

    QuestionCountDownTimer(long millisInFuture, CUETriviaGameFragment fragment, int total) {
        super(millisInFuture, COUNT_DOWN_INTERVAL);
        mFragment = fragment;
        mTotal = total;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mFragment.updateQuestionProgress(millisUntilFinished, mTotal);
    }

    @Override
    public void onFinish() {
        mFragment.onQuestionTimeout(TriviaGame.REVEAL_ANSWER_DELAY);
    }
}
