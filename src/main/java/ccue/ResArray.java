package ccue;

import com.selrodor.cue.R;

public final class ResArray {
    public static final int cue_demo_triggers = R.array.cue_demo_triggers;
    public static final int cue_menu = R.array.cue_menu;
    public static final int trivia_loading_messages = R.array.trivia_loading_messages;
    public static final int trivia_question_titles = R.array.trivia_question_titles;
}
