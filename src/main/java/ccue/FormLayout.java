/*
 * Looks up the views of the trivia winner form once from a root view and keeps them as final
 * fields. Callers then reach each card, input layout, input and the submit button without calling
 * findViewById again. All lookups run in the constructor, and bind is the only way to build one.
 */
package ccue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.selrodor.cue.R;

/**
 * View binding of cue_view_trivia_form, the winner form.
 */
public final class FormLayout {

    public final View formContent;
    public final View nameCard;
    public final View emailCard;
    public final View phoneCard;
    public final TextInputLayout nameLayout;
    public final TextInputLayout emailLayout;
    public final TextInputLayout phoneLayout;
    public final EditText nameInput;
    public final EditText emailInput;
    public final EditText phoneInput;
    public final Button submitButton;

    /**
     * A field is null when the root holds no view with that id. Nothing here checks for that, so
     * the missing view only fails when a caller first uses it.
     */
    private FormLayout(View rootView) {
        formContent = rootView.findViewById(R.id.trivia_form_content);
        nameCard = rootView.findViewById(R.id.trivia_form_name_card);
        emailCard = rootView.findViewById(R.id.trivia_form_email_card);
        phoneCard = rootView.findViewById(R.id.trivia_form_phone_card);
        nameLayout = rootView.findViewById(R.id.trivia_form_name_layout);
        emailLayout = rootView.findViewById(R.id.trivia_form_email_layout);
        phoneLayout = rootView.findViewById(R.id.trivia_form_phone_layout);
        nameInput = rootView.findViewById(R.id.trivia_form_name);
        emailInput = rootView.findViewById(R.id.trivia_form_email);
        phoneInput = rootView.findViewById(R.id.trivia_form_phone);
        submitButton = rootView.findViewById(R.id.trivia_form_submit);
    }

    public static FormLayout bind(View rootView) {
        return new FormLayout(rootView);
    }
}
