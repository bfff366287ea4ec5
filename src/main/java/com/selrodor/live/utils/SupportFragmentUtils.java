package com.selrodor.live.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ccue.BackPressListener;

import java.util.ArrayList;
import java.util.List;

public final class SupportFragmentUtils {
    private SupportFragmentUtils() {
    }

    /**
     * Offers the back press to the visible fragments, top first. A {@link BackPressListener}
     * answers for itself and its children; another fragment hands it to its children. Then the
     * manager's back stack is popped. Returns false when nothing took it.
     */
    public static boolean handleBackPress(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (!fragment.isVisible()) {
                continue;
            }
            boolean handled = fragment instanceof BackPressListener
                    ? ((BackPressListener) fragment).onBackPressed()
                    : handleBackPress(fragment.getChildFragmentManager());
            if (handled) {
                return true;
            }
        }
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }

    /**
     * The nearest parent fragment, or else the activity, that is a {@code type}; the fragment
     * itself is not asked.
     *
     * @throws IllegalStateException when there is none
     */
    public static <T> T getListener(Fragment fragment, Class<T> type) {
        T listener = getOptionalListener(fragment, type);
        if (listener == null) {
            throw new IllegalStateException(fragment + " has no host implementing " + type.getName());
        }
        return listener;
    }

    public static <T> T getOptionalListener(Fragment fragment, Class<T> type) {
        for (Fragment parent = fragment.getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (type.isInstance(parent)) {
                return type.cast(parent);
            }
        }
        FragmentActivity activity = fragment.getActivity();
        return type.isInstance(activity) ? type.cast(activity) : null;
    }

    public static ActionBar getActionBar(Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        return activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
    }

    public static void replaceFragment(FragmentManager fragmentManager, int containerId, Fragment fragment, String tag, boolean addToBackStack) {
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    /**
     * The permissions not granted yet, or null when all are.
     */
    public static String[] checkPermissions(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.isEmpty() ? null : missing.toArray(new String[0]);
    }

    /**
     * The arguments of the fragment or of a parent, or else the activity's extras, that hold
     * {@code key}; null when none does.
     */
    public static BaseBundle findExtraInBundle(Fragment fragment, String key) {
        for (Fragment current = fragment; current != null; current = current.getParentFragment()) {
            Bundle args = current.getArguments();
            if (args != null && args.containsKey(key)) {
                return args;
            }
        }
        FragmentActivity activity = fragment.getActivity();
        Bundle extras = activity != null ? activity.getIntent().getExtras() : null;
        return extras != null && extras.containsKey(key) ? extras : null;
    }
}
