/*
 * Shows a titled list dialog offering two share choices for a picture URI and reports the chosen
 * row to the parent fragment. The Factory stores the URI as a string and an optional share text in
 * the arguments. onCreateDialog reads them back, parses the URI and fills an adapter whose first
 * row is that text, or a string resource when it is null, and whose second row is a fixed share
 * label. A click goes to dispatchShareOption, which hands the row index and URI to the parent
 * fragment. The dialog therefore has to be shown as a child of a fragment that implements
 * ShareOptionSelectionListener.
 */
package com.selrodor.live.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.fragment.app.DialogFragment;

import kotlin.jvm.internal.Intrinsics;
import com.selrodor.cue.R;

public final class ShareOptionsDialogFragment extends DialogFragment {
    public static final Factory Companion = new Factory();

    /**
     * The "which" index is the adapter row: 0 for the custom or fallback text, 1 for the share
     * label. A missing parent throws IllegalStateException, and a parent that does not implement
     * the listener fails at the cast with ClassCastException.
     */
    public static final void dispatchShareOption(ShareOptionsDialogFragment fragment, Uri uri, DialogInterface dialogInterface, int which) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        ShareOptionSelectionListener parentFragment = (ShareOptionSelectionListener)fragment.getParentFragment();
        if(parentFragment == null) throw new IllegalStateException("Parent fragment should implement OnShareOptionSelectionListener");
        Intrinsics.checkNotNull(uri);
        parentFragment.onShareOptionSelected(which, uri);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Bundle arguments = this.getArguments();
        if(arguments == null) throw new IllegalStateException("Mandatory arguments were missed");
        Uri uri = Uri.parse(arguments.getString("arg:uri"));
        Context context = this.requireContext();
        Intrinsics.checkNotNullExpressionValue(context, "requireContext(...)");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_item);
        // Bundle.getString with a default returns the default when the stored value is null, so a
        // null shareText from the factory still shows the resource text.
        adapter.add(arguments.getString("arg:share_text", context.getString(R.string.selfie_cam_share_dialog_videoboard)));
        adapter.add(context.getString(R.string.selfie_cam_share_dialog_share));
        return new AlertDialog.Builder(context)
                .setTitle(R.string.selfie_cam_share_dialog_title)
                .setAdapter(adapter, (dialogInterface, which) -> dispatchShareOption(this, uri, dialogInterface, which))
                .create();
    }

    public static final class Factory {
        public final ShareOptionsDialogFragment createInstance(Uri picture, String shareText) {
            Intrinsics.checkNotNullParameter(picture, "picture");
            ShareOptionsDialogFragment fragment = new ShareOptionsDialogFragment();
            // The capacity of 2 matches the two keys stored below.
            Bundle bundle = new Bundle(2);
            bundle.putString("arg:uri", picture.toString());
            bundle.putString("arg:share_text", shareText);
            fragment.setArguments(bundle);
            return fragment;
        }

        public Factory() {
        }
    }

    public interface ShareOptionSelectionListener {
        void onShareOptionSelected(int item, Uri picture);
    }
}
