/*
 * Shows or hides a clear-text end icon by fading and scaling it. Focus changes on the edit text or
 * the icon, text edits, and a visibility override on the end layout all drive it. setUp must run
 * before any visibility change, because animateVisibility uses the show and hide animators that
 * initAnimators builds. The icon is marked visible when the show set starts and invisible only
 * when the hide fade ends, so it stays visible through either animation. While an override is set,
 * text edits are ignored and onVisibilityOverrideChanged decides visibility.
 */
package ccue;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.text.Editable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Provides the clear text end icon, which is shown while the attached {@link EditText}
 * has focus and contains text; clicking it clears the text.
 */
public class ClearTextEndIconDelegate extends EndIconDelegate {
    public AnimatorSet showAnimator;
    public ValueAnimator hideAnimator;
    @Nullable public EditText editText;
    /**
     * Clicking the icon empties the text and refreshes the icon state; it does nothing before an
     * edit text is attached.
     */
    @NonNull public final OnClickListener clickListener = v -> ClearTextEndIconDelegate.this.clearText(v);

    /**
     * Both the edit text and the icon use this listener, so focus moving between them re-evaluates
     * visibility through hasTextAndFocus.
     */
    @NonNull public final OnFocusChangeListener focusListener = (v, hasFocus) -> onFocusChanged(v, hasFocus);

    public ClearTextEndIconDelegate(@NonNull com.google.android.material.textfield.a textInputLayout) {
        super(textInputLayout);
    }

    @Override
    public int getIconDrawableResId() {
        return Drawables.mtrl_ic_cancel;
    }

    @Override
    public int getIconContentDescriptionResId() {
        return Strings.clear_text_end_icon_content_description;
    }

    @Override
    public OnFocusChangeListener getEditTextFocusListener() {
        return focusListener;
    }

    @Override
    public OnClickListener getIconClickListener() {
        return clickListener;
    }

    @Override
    public OnFocusChangeListener getIconFocusListener() {
        return focusListener;
    }

    @Override
    public void afterEditTextChanged(Editable s) {
        if (endLayout.getVisibilityOverride() != null) {
            // While an override is set, visibility follows onVisibilityOverrideChanged
            return;
        }

        animateVisibility(hasTextAndFocus());
    }

    @Override
    public void onIconActivated() {
        if (editText != null) {
            // The show is posted to the view's message queue instead of running at once; nothing
            // happens if no edit text is attached yet.
            editText.post(() -> showIcon());
        }
    }

    @Override
    public void onVisibilityOverrideChanged(boolean endIconChecked) {
        if (endLayout.getVisibilityOverride() == null) {
            // Without an override, visibility follows text and focus changes
            return;
        }

        animateVisibility(endIconChecked);
    }

    @Override
    public void onEditTextAttached(@NonNull EditText editText) {
        this.editText = editText;
        // Sets visibility directly, without animating, so the icon matches the current text and
        // focus as soon as the edit text is attached.
        textInputLayout.setEndIconVisible(hasTextAndFocus());
    }

    @Override
    public void setUp() {
        initAnimators();
    }

    public final void animateVisibility(boolean visible) {
        // Jump to the final state when the icon is already in the requested state
        boolean wasChecked = endLayout.isEndIconVisible() == visible;
        // A show that is already running is left alone, so repeated show requests don't restart
        // it, while every hide request restarts the fade-out.
        if (visible && !showAnimator.isRunning()) {
            hideAnimator.cancel();
            showAnimator.start();
            if (wasChecked) {
                showAnimator.end();
            }
        } else if (!visible) {
            showAnimator.cancel();
            hideAnimator.start();
            if (wasChecked) {
                hideAnimator.end();
            }
        }
    }

    /**
     * Fades between the given values over 100 ms: the hide runs 1 to 0 and the show 0 to 1.
     */
    public final ValueAnimator createAlphaAnimator(float... values) {
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(values);
        alphaAnimator.setInterpolator(Interpolators.FADE);
        alphaAnimator.setDuration(100);
        alphaAnimator.addUpdateListener(animation -> updateAlpha(animation));
        return alphaAnimator;
    }

    /**
     * Grows from 80% to full size over 150 ms, so the show set lasts 50 ms longer than its fade.
     */
    public final ValueAnimator createScaleAnimator() {
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.8f, 1);
        scaleAnimator.setInterpolator(Interpolators.SCALE);
        scaleAnimator.setDuration(150);
        scaleAnimator.addUpdateListener(animation -> updateScale(animation));
        return scaleAnimator;
    }

    public final void initAnimators() {
        ValueAnimator scaleAnimator = createScaleAnimator();
        ValueAnimator alphaAnimator = createAlphaAnimator(0f, 1f);
        showAnimator = new AnimatorSet();
        showAnimator.playTogether(scaleAnimator, alphaAnimator);
        showAnimator.addListener(
            new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {
                    // Marking the icon visible at the start lets the fade-in and scale show from
                    // their first frame.
                    endLayout.setEndIconVisible(true);
                }
            });

        hideAnimator = createAlphaAnimator(1f, 0f);
        hideAnimator.addListener(
            new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // The icon is marked invisible only after the fade-out has finished.
                    endLayout.setEndIconVisible(false);
                }
            });
    }

    public final void updateAlpha(ValueAnimator animation) {
        // The cast holds because every animator built here is created with ofFloat.
        float alpha = (float) animation.getAnimatedValue();
        endIconView.setAlpha(alpha);
    }

    public final void updateScale(ValueAnimator animation) {
        float scale = (float) animation.getAnimatedValue();
        endIconView.setScaleX(scale);
        endIconView.setScaleY(scale);
    }

    public final void clearText(View view) {
        if (this.editText == null) {
            return;
        }
        Editable text = this.editText.getText();
        if (text != null) {
            text.clear();
        }
        refreshIconState();
    }

    public final void onFocusChanged(View view, boolean hasFocus) {
        // Both arguments are ignored, since hasTextAndFocus reads the focus of both views itself.
        animateVisibility(hasTextAndFocus());
    }

    public final void showIcon() {
        animateVisibility(true);
    }

    public final boolean hasTextAndFocus() {
        // True only with non-empty text and focus on the edit text or the icon; for example, empty
        // text, or focus elsewhere, gives false.
        return editText != null && (editText.hasFocus() || endIconView.hasFocus()) && editText.getText().length() > 0;
    }
}
