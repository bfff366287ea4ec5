/*
 * Help screen that shows a list of frequently asked questions and a button to contact support by
 * email. Each CUE data update localizes the FAQs, swaps in a new adapter, and points the button at
 * the email address from the data, falling back to the support address in the string resources.
 * Tapping a FAQ row toggles its body between a single line and full length.
 */
package com.selrodor.live.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ccue.CueDataFragment;
import ccue.EmailIntents;
import ccue.EmailResolver;
import ccue.FaqLocalizer;

import com.selrodor.cue.R;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEFaq;

/**
 * Help fragment
 */
@Keep
public class CUEHelpFragment extends CueDataFragment {
    /**
     * Button for opening send email dialog
     */
    private View mHelpMoreButton;
    /**
     * Recycler view with frequently asked questions
     */
    private RecyclerView mRecyclerView;

    @NonNull
    @Keep
    public static CUEHelpFragment newInstance() {
        return new CUEHelpFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cue_fragment_help, container, false);
        mHelpMoreButton = view.findViewById(R.id.cue_help_more_button);
        mRecyclerView = view.findViewById(R.id.cue_help_list);
        // The layout manager is set once, when the view is created, while the adapter is replaced
        // on each data update.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext(),
                LinearLayoutManager.VERTICAL, false));
        return view;
    }

    @Override
    public void onCUEDataUpdate(@NonNull CUEData data) {
        // The resource address is read first so it can serve as the fallback when the data's email
        // is not used.
        String defaultEmail = getString(R.string.cue_support_email);
        CUEFaq[] faqs = data.getFaqs();
        CUEFaq[] localizedFaqs = FaqLocalizer.localize(requireContext(), faqs);
        final String resolveEmail = EmailResolver.resolve(data.getEmail(), defaultEmail);
        mRecyclerView.setAdapter(new FaqAdapter(mRecyclerView.getContext(), localizedFaqs));
        mHelpMoreButton.setOnClickListener(v -> {
            // The button's previous listener is replaced, so it always uses the address from the
            // latest update.
            startActivity(EmailIntents.createEmailIntent(resolveEmail,
                    null, getString(R.string.cue_send_email_title)));
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the help navigation item as shown every time the fragment becomes visible.
        notifyFragmentShown(R.id.nav_help);
    }

    @Override
    public void prepareActionBar(@NonNull ActionBar actionBar) {
        super.prepareActionBar(actionBar);
        // The up indicator is replaced with the menu icon after the base setup has run.
        actionBar.setHomeAsUpIndicator(R.drawable.cue_menu_dark);
    }

    @Override
    public int getTitle() {
        return R.string.fragment_title_help;
    }

    @Override
    public boolean onBackPressedPopToLightShow() {
        return true;
    }

    /**
     * Frequently asked questions
     */
    public static class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.FaqViewHolder> {
        /**
         * Inflater
         */
        public final LayoutInflater inflater;
        /**
         * Faqs array
         */
        public final CUEFaq[] faqs;

        /**
         * The array is kept by reference, and its length sets the row count.
         */
        public FaqAdapter(@NonNull Context context, @NonNull CUEFaq[] faqs) {
            this.inflater = LayoutInflater.from(context);
            this.faqs = faqs;
        }

        @Override
        public int getItemCount() {
            return faqs.length;
        }

        @NonNull
        @Override
        public FaqViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = inflater.inflate(R.layout.cue_li_faq, parent, false);
            final FaqViewHolder holder = new FaqViewHolder(view);
            // The holder is captured, so the tap toggles the row that owns this view.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.toggleLineLimit();
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull FaqViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public void bindItem(@NonNull FaqViewHolder holder, int position) {
            // Both texts are set on every bind, because a recycled holder still shows its previous
            // FAQ.
            CUEFaq faq = faqs[position];
            holder.titleView.setText(faq.getTitle());
            holder.bodyView.setText(faq.getBody());
        }

        public static class FaqViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public TextView bodyView;

            public FaqViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.cue_li_help_title);
                bodyView = itemView.findViewById(R.id.cue_li_help_body);
            }

            public void toggleLineLimit() {
                // A body that spans more than one line collapses to a single line. A body that
                // already fits on one line is set to multi-line, so it expands to its full length
                // on the next tap.
                bodyView.setSingleLine(bodyView.getLineCount() > 1);
            }
        }
    }
}
