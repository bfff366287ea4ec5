/*
 * Builds drawer screens that show a web page. create packs the URL and title into the fragment's
 * arguments, and the fragment reads the URL back when its view is made. A back press first steps
 * back through the page's own history, and only leaves the screen when there is none.
 */
package ccue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Screens for the custom items of the drawer.
 */
public final class FragmentFactory {
    public static final String ARG_URL = "arg:url";
    public static final String ARG_TITLE = "arg:title";

    private FragmentFactory() {
    }

    /**
     * A screen showing the web page of the URL.
     */
    public static Fragment create(String url, String title) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_TITLE, title);
        Fragment fragment = new WebPageFragment();
        // The arguments bundle stays with the fragment when the system recreates it, so
        // onCreateView can read the URL again.
        fragment.setArguments(args);
        return fragment;
    }

    public static class WebPageFragment extends CueDataFragment {
        private WebView webView;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            webView = new WebView(inflater.getContext());
            // A plain WebViewClient keeps followed links loading inside this view instead of
            // handing them to another app.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(requireArguments().getString(ARG_URL));
            return webView;
        }

        @Override
        public boolean onBackPressed() {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
            return false;
        }

        @Override
        public boolean onBackPressedPopToLightShow() {
            return true;
        }
    }
}
