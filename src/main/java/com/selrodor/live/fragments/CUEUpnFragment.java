/*
 * Shows the content attached to a tone: up to three action buttons plus one content area (an image
 * carousel, a map or a web page) inflated into a ViewStub. An UpnController observes the view
 * lifecycle and is handed CUE data in onCUEDataUpdate. The UpnController.Listener callbacks
 * implemented here fill the buttons and content area, advance images and start intents. Button
 * clicks and image-pager touches are reported back to the controller. Back presses and cancelUpn
 * clear the fragment back stack.
 */
package com.selrodor.live.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ccue.Analytics;
import ccue.AnalyticsEvent;
import ccue.CameraUpdates;
import ccue.ImageLoader;
import ccue.ToneFragment;

import com.selrodor.cue.R;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.model.upn.CUEUpnButton;
import com.selrodor.live.repository.UpnController;
import com.selrodor.live.view.IndicatorView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

/**
 * Fragment that shows all the information packaged with an Upn.
 */

@Keep
public class CUEUpnFragment extends ToneFragment implements UpnController.Listener {
	
	private final UpnController mController = new UpnController(this);
	/**
	 * Clicks are mapped from the view id to the slot index 0 to 2 in mButtons, and that index is
	 * what the controller receives.
	 */
	private final View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	int resId = v.getId();
        	for (int i = 0; i < mButtons.length; i++) {
        		if (mButtons[i].getId() == resId) {
        			mController.onButtonClicked(i);
                    break;
        		}
        	}
        }
	};

    private void goBack() {
        FragmentManager fragmentManager = requireFragmentManager();
        // Pops every entry from the first one up, inclusive, then executes pending transactions so
        // the pop completes before returning. It requires at least one back stack entry, since it
        // reads entry 0.
        fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.executePendingTransactions();
    }

    @Override
    public boolean onBackPressed() {
        goBack();
        // Returning true reports the back press as handled.
        return true;
    }

    //region Variables

    private ImageAdapter mImageAdapter;
    private ViewPager mImagePager;

    //endregion

    @Keep
    public static CUEUpnFragment newInstance(CUETone tone) {
        // The tone is mandatory and travels in the arguments under "cue:tone", so the framework
        // keeps it across fragment recreation.
        if (tone == null) {
            throw new IllegalArgumentException("tone shouldn't be null");
        }
        Bundle args = new Bundle(1);
        args.putParcelable("cue:tone", tone);

        CUEUpnFragment fragment = new CUEUpnFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Content layout.
     */
    private ViewStub mContent;

    /**
     * As there are three upn button slots, we'll store them in array for easier access.
     * Hidden/shown when needed according to the button count in the upn.
     */
    private TextView[] mButtons;

    //region Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cue_fragment_upn, container, false);

        mContent = view.findViewById(R.id.cue_upn_content);
        mContent.setLayoutInflater(inflater);

        mButtons = new TextView[] {
            view.findViewById(R.id.cue_upn_button_01),
            view.findViewById(R.id.cue_upn_button_02),
            view.findViewById(R.id.cue_upn_button_03)
        };

        // All three slots start hidden and share one click listener; prepareButtons reveals only
        // the ones in use.
        for (TextView button : mButtons) {
            button.setVisibility(View.GONE);
            button.setOnClickListener(mButtonClickListener);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observing the view lifecycle owner, not the fragment's own lifecycle, ties the
        // controller to the lifetime of this view.
        getViewLifecycleOwner().getLifecycle().addObserver(mController);
    }

    @Override
    public void cancelUpn() {
        onBackPressed();
    }

    //endregion

    //region Listeners

    @Override
    public void onCUEDataUpdate(CUEData data) {
        // Analytics are logged only when the controller reports that it started showing content
        // for this tone.
        boolean started = mController.startUpnForTone(data, getTone());
        if (started) {
            AnalyticsEvent event = new AnalyticsEvent.EventBuilder("upn")
                    .put("trigger", getTone().getTrigger())
                    .build();
            Analytics.logEvent(requireContext(), event);
        }
    }

    //endregion

    @Override
    public boolean isRunning() {
        return false;
    }

    //region Upn

    @Override
    public void prepareButtons(List<? extends CUEUpnButton> buttons) {
        // The loop stops at the shorter of the list and the three slots, so extra buttons are
        // ignored and a null list leaves every slot hidden.
        for (int i = 0; buttons != null && i < buttons.size() && i < mButtons.length; i++) {
            mButtons[i].setVisibility(View.VISIBLE);
            mButtons[i].setText(buttons.get(i).getTitle());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void prepareImages(List<String> images) {
        // A ViewStub can be inflated only once, so only one of prepareImages, prepareMap or
        // prepareWebview can succeed per view.
        mContent.setLayoutResource(R.layout.cue_view_upn_images);

        View view = mContent.inflate();

        mImageAdapter = new ImageAdapter(requireContext(), images);

        mImagePager = view.findViewById(R.id.cue_upn_images);
        mImagePager.setAdapter(mImageAdapter);
        IndicatorView indicators = view.findViewById(R.id.cue_upn_indicators);
        int count = images.size();
        // With zero or one image the indicators are hidden; from two images on they show one dot
        // per image.
        if (count < 2) {
            indicators.setVisibility(View.GONE);
        } else {
            indicators.setIndicators(count);
        }

        // Clearing first leaves only the page-change listener added below, which keeps the active
        // indicator in step with the selected page.
        mImagePager.clearOnPageChangeListeners();
        // Any touch on the pager resets the controller timer; returning false leaves the event to
        // the pager, so swiping still works.
        mImagePager.setOnTouchListener((v, event) -> {
            mController.resetTimer();
            return false;
        });

        mImagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageSelected(int position) {
                indicators.setActive(position);
            }
        });

    }

    @Override
    public void showNextImage() {
        // Does nothing until prepareImages has built the pager and adapter.
        if (mImagePager == null || mImageAdapter == null) {
            return;
        }

        // Wraps around: with 3 images, items 0 and 1 move forward by one, while item 2 moves back
        // to 0.
        int next = mImagePager.getCurrentItem() == mImageAdapter.getCount() - 1 ?
                0 : mImagePager.getCurrentItem() + 1;

        mImagePager.setCurrentItem(next, true);
    }

    @Override
    public void prepareMap(double latitude, double longitude, String mapTitle, String mapSnippet) {
        mContent.setLayoutResource(R.layout.cue_view_upn_map);
        mContent.inflate();

        // The cast relies on the map layout holding a SupportMapFragment under cue_upn_map.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.cue_upn_map);
        // The map arrives asynchronously, so the marker and camera move happen in the callback;
        // the title and snippet are set only when non-empty.
        mapFragment.getMapAsync(map -> {
            LatLng position = new LatLng(latitude, longitude);
            MarkerOptions marker = new MarkerOptions()
                    .position(position);
            if (!TextUtils.isEmpty(mapTitle)) {
                marker.title(mapTitle);
            }
            if (!TextUtils.isEmpty(mapSnippet)) {
                marker.snippet(mapSnippet);
            }
            map.addMarker(marker);
            map.moveCamera(CameraUpdates.create(requireContext(), position, 2000));
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void prepareWebview(String url) {
        mContent.setLayoutResource(R.layout.cue_view_upn_web);

        View view = mContent.inflate();

        View back = view.findViewById(R.id.cue_upn_webview_back);
        View forward = view.findViewById(R.id.cue_upn_webview_forward);
        View refresh = view.findViewById(R.id.cue_upn_webview_refresh);
        ProgressBar loading = view.findViewById(R.id.cue_upn_webview_loading);
        WebView webView = view.findViewById(R.id.cue_upn_webview);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The progress bar is visible while loading is below 100 percent and hidden at
                // 100.
                if (newProgress < 100) {
                    loading.setProgress(newProgress);
                    loading.setVisibility(View.VISIBLE);
                } else {
                    loading.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load followed links itself instead of handing
                // them elsewhere.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // After each finished page, the back and forward buttons are enabled according to
                // the WebView's history.
                back.setEnabled(webView.canGoBack());
                forward.setEnabled(webView.canGoForward());
                loading.setVisibility(View.GONE);
            }
        });

        webView.loadUrl(url);

        back.setOnClickListener(v -> webView.goBack());
        forward.setOnClickListener(v -> webView.goForward());
        refresh.setOnClickListener(v -> webView.reload());
    }

    @Override
    public void startIntent(Intent intent) {
        // requireContext throws if the fragment is no longer attached when the controller asks for
        // the intent.
        requireContext().startActivity(intent);
    }

    @Override
    public boolean onBackPressedPopToLightShow() {
        return false;
    }

    //endregion

    //region ImageAdapter

    public static class ImageAdapter extends PagerAdapter {

        public final LayoutInflater inflater;
        public final List<String> images;

        public ImageAdapter(Context context, List<String> images) {
            this.inflater = LayoutInflater.from(context);
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the inflated view itself, which is why isViewFromObject
            // compares the view with the object and destroyItem removes that object from the
            // container.
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching and then added to the container explicitly, as
            // PagerAdapter expects; ImageLoader fills the image from the URL at this position.
            View view = inflater.inflate(R.layout.cue_view_upn_image, container, false);

            ImageView imageView = view.findViewById(R.id.cue_upn_image);
            ImageLoader.load(imageView, images.get(position), null);

            container.addView(view);

            return view;
        }

    }

    //endregion
}
