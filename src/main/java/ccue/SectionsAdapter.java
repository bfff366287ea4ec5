/*
 * Single-choice list of section names. A tap stores the row's adapter position in mSelected and
 * rebinds every row. Each bind checks only the row whose position equals mSelected, so at most one
 * row is checked. Callers read the choice through getSelectedPosition and getItem.
 */
package ccue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrodor.cue.R;

/**
 * Single-choice list of the venue's sections.
 */
public class SectionsAdapter extends RecyclerView.Adapter<SectionsAdapter.Holder> {

    private final LayoutInflater mInflater;
    private final String[] mSections;
    /**
     * NO_POSITION (-1) matches no row, so nothing is checked until a tap or a setSelected call.
     */
    private int mSelected = RecyclerView.NO_POSITION;

    static class Holder extends RecyclerView.ViewHolder {
        final CheckedTextView text;

        Holder(View view) {
            super(view);
            // The root of cue_li_section must itself be a CheckedTextView, or this cast throws.
            text = (CheckedTextView) view;
        }
    }

    public SectionsAdapter(Context context, String[] sections) {
        mInflater = LayoutInflater.from(context);
        mSections = sections;
    }

    public int getSelectedPosition() {
        return mSelected;
    }

    public String getItem(int position) {
        return mSections[position];
    }

    public void setSelected(int position) {
        mSelected = position;
        // Rebinds everything because the previously checked row must also be unchecked and its
        // position is not kept.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(mInflater.inflate(R.layout.cue_li_section, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.text.setText(mSections[position]);
        holder.text.setChecked(position == mSelected);
        // The position is read at click time rather than captured at bind, so it follows moved
        // rows; NO_POSITION here clears the selection.
        holder.itemView.setOnClickListener(v -> setSelected(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return mSections.length;
    }
}
