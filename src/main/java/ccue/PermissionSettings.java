package ccue;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Onboarding state: the permissions the app asks for, the ones the user skipped, and whether the
 * onboarding was completed.
 */
public final class PermissionSettings {
    public static final String EVENT = "event";
    /**
     * Pages that ask nothing of the system; submitting them just moves on.
     */
    public static final Collection<String> CUSTOM_PERMISSIONS = Arrays.asList(EVENT);

    private static final String KEY_SKIPPED = "skipped";
    private static final String KEY_COMPLETED = "onboarding_completed";
    private final SharedPreferences mPrefs;

    private PermissionSettings(Context context) {
        mPrefs = context.getSharedPreferences("cue_permissions", Context.MODE_PRIVATE);
    }

    /**
     * A light view on the shared preferences, which the context keeps.
     */
    public static PermissionSettings getInstance(Context context) {
        return new PermissionSettings(context);
    }

    /**
     * The pages in their order: microphone (required), camera, event.
     */
    private static PermissionPage[] allPages() {
        String[] camera = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                ? new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                : new String[]{Manifest.permission.CAMERA};
        return new PermissionPage[]{new PermissionPage(true, Manifest.permission.RECORD_AUDIO),
                new PermissionPage(false, camera), new PermissionPage(false, EVENT)};
    }

    /**
     * Permissions still to be offered: all of them but the skipped ones, and the custom ones only
     * until the onboarding is completed.
     */
    public String[] getPermissions(Context context) {
        Set<String> skipped = mPrefs.getStringSet(KEY_SKIPPED, new HashSet<>());
        List<String> result = new ArrayList<>();
        for (PermissionPage page : allPages()) {
            for (String permission : page.permissions) {
                if (!skipped.contains(permission)
                        && !(isOnboardingCompleted() && CUSTOM_PERMISSIONS.contains(permission))) {
                    result.add(permission);
                }
            }
        }
        return result.toArray(new String[0]);
    }

    public void skipPermissions(String[] permissions) {
        Set<String> skipped = new HashSet<>(mPrefs.getStringSet(KEY_SKIPPED, new HashSet<>()));
        skipped.addAll(Arrays.asList(permissions));
        mPrefs.edit().putStringSet(KEY_SKIPPED, skipped).apply();
    }

    public boolean isOnboardingCompleted() {
        return mPrefs.getBoolean(KEY_COMPLETED, false);
    }

    public void setOnboardingCompleted() {
        mPrefs.edit().putBoolean(KEY_COMPLETED, true).apply();
    }

    /**
     * The venue section the user picked on the Live screen, or null.
     */
    public String getSection() {
        return mPrefs.getString("section", null);
    }

    public void setSection(String section) {
        mPrefs.edit().putString("section", section).apply();
    }

    /**
     * One page per group that holds any of the given permissions, with only those permissions.
     */
    public PermissionPage[] getPages(String[] permissions) {
        List<PermissionPage> pages = new ArrayList<>();
        if (permissions == null) {
            return new PermissionPage[0];
        }
        List<String> wanted = Arrays.asList(permissions);
        for (PermissionPage page : allPages()) {
            List<String> asked = new ArrayList<>();
            for (String permission : page.permissions) {
                if (wanted.contains(permission)) {
                    asked.add(permission);
                }
            }
            if (!asked.isEmpty()) {
                pages.add(new PermissionPage(page.required, asked.toArray(new String[0])));
            }
        }
        return pages.toArray(new PermissionPage[0]);
    }

    public static final class PermissionPage {
        public final boolean required;
        public final String[] permissions;

        PermissionPage(boolean required, String... permissions) {
            this.required = required;
            this.permissions = permissions;
        }
    }
}
