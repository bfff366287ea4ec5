/*
 * Turns CUE data into the list of demos to offer: one item for each non-empty service list, in the
 * order light show, selfie cam, trivia. Each item carries its CUEFragmentManager type and its
 * title and description strings, and all items share the same icon and placeholder drawable.
 */
package ccue;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.selrodor.cue.R;
import com.selrodor.live.CUEFragmentManager;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUEServices;

import java.util.ArrayList;
import java.util.List;

/**
 * The demos the data can play: one per kind of service it holds.
 */
public final class DemoItems {

    public static List<Item> toItems(CUEData data) {
        List<Item> items = new ArrayList<>();
        CUEServices services = data.getServices();
        // Without services the result is an empty list, not null.
        if (services == null) {
            return items;
        }
        // Each kind adds at most one item however many services it has; for example, two light
        // shows and one trivia game give two items.
        if (!services.getLightShows().isEmpty()) {
            items.add(new Item(CUEFragmentManager.TYPE_LIGHT_SHOW, R.string.cue_demo_ls_title, R.string.cue_demo_ls_description));
        }
        if (!services.getSelfieCams().isEmpty()) {
            items.add(new Item(CUEFragmentManager.TYPE_SELFIE_CAM, R.string.cue_demo_sc_title, R.string.cue_demo_sc_description));
        }
        if (!services.getTriviaGames().isEmpty()) {
            items.add(new Item(CUEFragmentManager.TYPE_TRIVIA, R.string.cue_demo_trivia_title, R.string.cue_demo_trivia_description));
        }
        return items;
    }

    public static final class Item {
        private final int mDemoType;
        private final int mTitle;
        private final int mDescription;

        Item(int demoType, @StringRes int title, @StringRes int description) {
            mDemoType = demoType;
            mTitle = title;
            mDescription = description;
        }

        public int getDemoType() {
            return mDemoType;
        }

        @StringRes
        public int getTitle() {
            return mTitle;
        }

        @StringRes
        public int getDescription() {
            return mDescription;
        }

        @DrawableRes
        public int getIconRes() {
            // The same drawable for every item, whatever its demo type.
            return R.drawable.cue_menu_demo;
        }

        @DrawableRes
        public int getPersonsRes() {
            return R.drawable.cue_placeholder;
        }
    }
}
