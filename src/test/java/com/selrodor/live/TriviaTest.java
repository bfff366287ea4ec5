/*
 * Runs trivia tones through the app under Robolectric, against the CueServer that ServerTest
 * starts for the class, and reads the results from the screen, broadcasts and the server's logs.
 * Each test hands in a trigger, either plain or as JSON with a past date, and waits for the
 * fragment it expects. It then advances app time with CueApp.play or playUntil and checks texts,
 * views and started intents. The app goes in the inherited field so that ServerTest's @After
 * closes it. The last test calls ScoreRepository directly and stops and restarts the shared
 * server, so it reassigns the static field that @AfterClass later stops.
 */
package com.selrodor.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import ccue.ExternalTriggerSource;
import ccue.TriviaGameBinding;

import com.google.android.material.textfield.TextInputLayout;
import com.selrodor.cue.R;
import com.selrodor.live.fragments.CUELightShowFragment;
import com.selrodor.live.fragments.CUETriviaGameFragment;
import com.selrodor.live.fragments.CUETriviaInstructionsFragment;
import com.selrodor.live.repository.ScoreRepository;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

import stubs.CueServer;


/**
 * A trivia tone on Live counts the rules down into the game, which scores the
 * answers, sends the score, shows the rank and the winner form. Game 3.4.5: rules 6 s, then per
 * question 1 s sponsor view, 5 s question (+1 s start flash before the first), 2 s answer.
 */
public class TriviaTest extends ServerTest {

    @Before
    public void setUp() {
        CueApp.ready();
    }

    /**
     * Starts the app on Live, then hands the trigger in as CUEActivity's trigger extra does.
     */
    private void start(String trigger) {
        // Stored in the field rather than a local so the app is closed after the test.
        app = CueApp.start(null);
        ExternalTriggerSource.handOn(trigger);
    }

    private View screenView() {
        return app.screen().requireView();
    }

    private String text(int id) {
        return ((TextView) screenView().findViewById(id)).getText().toString();
    }

    private TriviaGameBinding game() {
        // Both checks are needed because requireView throws while the fragment's view is not
        // created yet. The binding is rebuilt from the current view on each call.
        CueApp.waitFor(() -> app.screen() instanceof CUETriviaGameFragment && app.screen().getView() != null);
        return TriviaGameBinding.bind(screenView());
    }

    private void answer(TriviaGameBinding game, int index) {
        // The index is the child position in answersView, clicked as a user would.
        game.triviaLayout.questionLayout.answersView.getChildAt(index).performClick();
    }

    @Test
    public void triviaToneCountsTheRulesDownIntoTheGame() {
        start("3.4.5");
        CueApp.waitFor(() -> app.screen() instanceof CUETriviaInstructionsFragment && app.screen().getView() != null);
        Object tone = app.screen().requireArguments().get("cue:tone");
        assertEquals("Trivia time", text(R.id.instructionalview_title));
        assertEquals("Answer fast", text(R.id.instructionalview_bodyright1));
        // A short play lets the countdown text render. The regex accepts any digit from 0 to 5, so
        // the exact rounding of the remaining time does not matter.
        CueApp.play(10);
        assertTrue(text(R.id.instructionalview_progress_text).matches("The game starts in [0-5]"));

        CueApp.play(6000);
        TriviaGameBinding game = game();
        // The tone argument the rules screen got is passed unchanged into the game fragment.
        assertEquals(tone, app.screen().requireArguments().get("cue:tone"));
        // The game opens on the gap view for the first question, not on a question.
        assertEquals(View.VISIBLE, game.gapLayout.gapContent.getVisibility());
        assertEquals("Question 1", game.gapLayout.headerText.getText().toString());
    }

    @Test
    public void answersScore_scoreReachesServer_rankAndFormFollow() {
        start("3.4.5");
        CueApp.waitFor(() -> app.screen() instanceof CUETriviaInstructionsFragment);
        CueApp.play(6000);
        TriviaGameBinding game = game();
        TextView question = game.triviaLayout.questionLayout.questionText;
        TextView timerScore = game.triviaLayout.timerLayout.scoreView;
        CueApp.playUntil(() -> question.getText().toString().equals("How many players are on a soccer team?"));
        // Answering 2 s into the question gives a score that the test checks only within a range,
        // so timing jitter does not fail it.
        CueApp.play(2000);
        answer(game, 2);
        int score = Integer.parseInt(timerScore.getText().toString());
        assertTrue(String.valueOf(score), score > 3000 && score < 5000);
        CueApp.play(1000);
        // One second later the score text is unchanged, so it stays fixed once the answer is
        // given.
        assertEquals(String.valueOf(score), timerScore.getText().toString());

        CueApp.playUntil(() -> game.gapLayout.gapContent.isShown());
        assertEquals("Question 2", game.gapLayout.headerText.getText().toString());
        // The gap view before question 2 repeats the score so far.
        assertEquals(String.valueOf(score), game.gapLayout.scoreView.getText().toString());
        CueApp.playUntil(() -> question.getText().toString().equals("What colour is the home jersey?"));
        answer(game, 1);
        // The second answer leaves this question's score at "0", and a click during the reveal
        // keeps it there.
        CueApp.playUntil(() -> timerScore.getText().toString().equals("0"));
        answer(game, 0); // during the answer reveal
        assertEquals("0", timerScore.getText().toString());
        CueApp.playUntil(() -> game.triviaLayout.resultLayout.getRoot().isShown());
        assertEquals("Calculating...", game.triviaLayout.resultLayout.resultText.getText().toString());
        Intent complete = lastBroadcast("com.selrodor.live.TRIVIA_COMPLETE");
        // The broadcast total equals the first question's score alone, so the second answer added
        // nothing.
        assertEquals(score, complete.getIntExtra("extra:score", -1));
        assertEquals(10000, complete.getIntExtra("extra:max_score", -1));

        CueApp.playUntil(() -> game.triviaLayout.resultLayout.resultText.getText().toString().startsWith("You won!"));
        // The server ranks by counting stored scores strictly greater, so the only score for the
        // service ranks 1 of 1.
        assertEquals("You won!\nYou are 1 of 1", game.triviaLayout.resultLayout.resultText.getText().toString());
        assertTrue(server.requests.contains("POST /trivia/leaderboard"));
        TextView submit = game.triviaLayout.resultLayout.formLayout.submitButton;
        assertEquals("Submit and claim your prize", submit.getText().toString());
        assertEquals(View.GONE, game.triviaLayout.resultLayout.formLayout.phoneCard.getVisibility());

        TextInputLayout name = game.triviaLayout.resultLayout.formLayout.nameLayout;
        TextInputLayout email = game.triviaLayout.resultLayout.formLayout.emailLayout;
        email.getEditText().setText("ann@");
        // One click with an empty name and a bad e-mail flags both fields at once.
        submit.performClick();
        assertEquals("Please enter your name", name.getError().toString());
        assertEquals("Please enter a valid e-mail address", email.getError().toString());
        name.getEditText().setText(" Ann Lee ");
        email.getEditText().setText("ann@example.com");
        submit.performClick();
        assertNull(email.getError());
        CueApp.waitFor(() -> submit.getText().toString().equals("Claim your prize"));
        // The padded name reaches the server trimmed.
        assertTrue(server.userDetails.get(0).contains("\"name\":\"Ann Lee\""));
        assertTrue(server.userDetails.get(0).contains("\"serviceId\":301"));

        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        // getNextStartedActivity removes each intent as it returns it, so looping until null
        // empties the queue.
        while (shadowApp.getNextStartedActivity() != null) {
            // drops the intents started before the click
        }
        submit.performClick();
        // After the details are sent, the same button opens the venue page and the app returns to
        // the light show.
        assertEquals("http://127.0.0.1:8089/pages/venue.html", shadowApp.getNextStartedActivity().getDataString());
        CueApp.waitFor(() -> app.screen() instanceof CUELightShowFragment);
    }

    /**
     * A tone handed in late; real time passes while the app handles it, hence the long sponsor
     * views (20 s) of the game of trigger 3.4.6.
     */
    private TriviaGameBinding joinLate(String trigger, long lateness) {
        app = CueApp.start(null);
        // The trigger goes in as JSON whose date is now minus lateness, with no delay, so the app
        // places itself partway into the game.
        ExternalTriggerSource.handOn("{\"date\":" + (System.currentTimeMillis() - lateness) + ",\"delay_s\":0,\"trigger\":\"" + trigger + "\"}");
        return game();
    }

    @Test
    public void lateJoinerLandsOnTheRightQuestion() {
        // The lateness covers the 6 s rules plus 30 s of game, which lands in the gap before
        // question 2. Playing the 20 s sponsor view then brings up its question.
        TriviaGameBinding game = joinLate("3.4.6", 6000 + 30000);
        assertEquals("Question 2", game.gapLayout.headerText.getText().toString());
        CueApp.play(20000);
        assertEquals("Second?", game.triviaLayout.questionLayout.questionText.getText().toString());
    }

    /**
     * A demo tone, which has no show time to run out (the demo game ends 15 s after its tone).
     */
    @Test
    public void joinerAfterTheLastQuestionGetsTheResult() {
        // At 30 s late the demo game has already ended, so only the result view shows.
        TriviaGameBinding game = joinLate("demo-trivia-03", 30000);
        assertTrue(game.triviaLayout.resultLayout.getRoot().isShown());
        assertFalse(game.gapLayout.gapContent.isShown());
        assertEquals("Calculating...", game.triviaLayout.resultLayout.resultText.getText().toString());
    }

    /**
     * The score's round trip as ScoreRepository makes it, through a server that is down at times.
     */
    @Test
    public void failedScoreSubmitAnswers_andRankPollingOutlastsADroppedConnection() throws Exception {
        ScoreRepository repository = new ScoreRepository(RuntimeEnvironment.getApplication());
        // The handler thread must run before any submit, and it is stopped at the end.
        repository.startHandlerThread();
        List<ScoreRepository.Results> results = new ArrayList<>();
        // observeForever records every emitted result, nulls included, so their count is what the
        // test waits on.
        repository.getRankResult().observeForever(results::add);
        ScoreRepository.SubmitBundle bundle = new ScoreRepository.SubmitBundle(
                new ScoreRepository.SubmitConfig(false, "trivia", 1, 1000L, 200L, 1L, 60000L),
                new ScoreRepository.ScoreData(301, "device-9", 10, 0L));
        // With the server down, the first submit yields exactly one result, and that result is
        // null.
        server.stop();
        try {
            repository.submitScore(bundle);
            CueApp.waitFor(() -> results.size() == 1);
            assertNull(results.get(0));
        } finally {
            // The restart goes in finally and reassigns the static field, so the @AfterClass stop
            // reaches the server that is live.
            server = CueServer.start(CueServer.DEFAULT_PORT);
        }

        repository.submitScore(bundle);
        CueApp.waitFor(() -> server.requests.contains("POST /trivia/score"));
        Thread.sleep(500); // the answer reaches the app
        // Stopping again after the score POST makes the next rank poll fail.
        server.stop();
        try {
            CueApp.play(1100);
            Thread.sleep(1000); // the poll meets no server
        } finally {
            server = CueServer.start(CueServer.DEFAULT_PORT);
        }
        // A second result still arrives after the restart, so polling outlived the dropped
        // connection. The restarted server holds no scores, so its rank is 1.
        CueApp.playUntil(() -> results.size() == 2);
        assertEquals(1, results.get(1).getRank().getRank());
        repository.stopHandlerThread();
    }

    private static Intent lastBroadcast(String action) {
        List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The search runs from the end so it returns the most recent broadcast with that action.
        for (int i = intents.size() - 1; i >= 0; i--) {
            if (action.equals(intents.get(i).getAction())) {
                return intents.get(i);
            }
        }
        // Failing with the action named makes a missing broadcast clear in the test report.
        throw new AssertionError("no " + action);
    }
}
