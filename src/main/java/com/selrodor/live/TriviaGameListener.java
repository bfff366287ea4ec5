package com.selrodor.live;

/**
 * Optional host callbacks of the trivia game screen.
 */
public interface TriviaGameListener {

    void onTriviaGameEnded(boolean won);

    void onTriviaGameCanceled();
}
