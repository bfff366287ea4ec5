/*
 * Shows the demo tones as a vertical list and hosts the chosen demo flow in a child fragment
 * container, where each flow fragment carries the tag DEMO_FLOW_TAG. Each CUE data update rebuilds
 * the list from DemoItems. Tapping a row opens a CUEDemoTriggerFragment unless a flow is already
 * shown, and triggerTone swaps any current flow for a tone fragment made by CUEFragmentManager. A
 * back-stack listener on the child manager hides the toolbar while any child fragment exists, and
 * restarts tone listening once the container is empty. Permission and tone-listening calls are
 * passed on to parent listeners that onAttach resolves, so those methods must not be called before
 * attach.
 */
package com.selrodor.live.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ccue.DemoItems;
import ccue.ToneFragment;

import com.selrodor.cue.R;
import com.selrodor.live.CUEController;
import com.selrodor.live.CUEControllerHolder;
import com.selrodor.live.CUEFragmentManager;
import com.selrodor.live.CUEPermissionController;
import com.selrodor.live.model.CUEData;
import com.selrodor.live.model.CUETone;
import com.selrodor.live.utils.SupportFragmentUtils;

import java.util.List;

/**
 * Cue demo tones list
 */
@Keep
public class CUEDemoListFragment extends BaseCameraFragment
        implements CUEDemoTriggerFragment.DemoLoadingListener, CUEPermissionController,
        CUEControllerHolder {
    private static final String TAG = "CUEDemoListFragment";

    /**
     * Tag for {@link Fragment} that plays demo
     */
    private static final String DEMO_FLOW_TAG = "cue-demo";
    /**
     * Permission controller
     */
    private CUEPermissionController mPermissionController;
    /**
     * Cue controller holder
     */
    private CUEControllerHolder mCueControllerHolder;
    /**
     * List of demo items
     */
    private RecyclerView mList;
    /**
     * Demo items adapter
     */
    private DemoAdapter mAdapter;
    /**
     * Toolbar
     */
    private View mToolbar;
    /**
     * Cue fragment factory
     */
    private CUEFragmentManager mCUEFragmentManager;

    /**
     * Takes no arguments, so the fragment has no state until it is attached and receives CUE data.
     */
    @NonNull
    @Keep
    public static CUEDemoListFragment newInstance() {
        return new CUEDemoListFragment();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the fragment system
        // adds it. The list and toolbar references kept here are used later by onCUEDataUpdate and
        // by the back-stack listener.
        View view = inflater.inflate(R.layout.cue_fragment_demo_list, container, false);
        mList = view.findViewById(R.id.cue_demo_list);
        mToolbar = view.findViewById(R.id.app_bar_container);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // triggerTone calls this factory, so it must not run before onActivityCreated, while the
        // field is still null.
        mCUEFragmentManager = new CUEFragmentManager(getChildFragmentManager(), DEMO_FLOW_TAG);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Both parent listeners are looked up once per attach, and every forwarding method below
        // calls through them.
        mPermissionController = SupportFragmentUtils.getListener(this, CUEPermissionController.class);
        mCueControllerHolder = SupportFragmentUtils.getListener(this, CUEControllerHolder.class);
        // The callback runs after each child back-stack change. For example, popping the last flow
        // fragment empties the container, so the toolbar reappears and tone listening restarts.
        // Pushing a flow hides the toolbar and leaves listening as it was.
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                boolean shouldHideToolbar = isFlowStarted();
                mToolbar.setVisibility(shouldHideToolbar ? View.GONE : View.VISIBLE);
                if (!shouldHideToolbar) {
                    startToneListening();
                }
            }
        });
    }

    /**
     * Check if demo player is showing now
     *
     * @return true if demo player is showing
     */
    private boolean isFlowStarted() {
        // Any child fragment counts, not only the tagged one, so an empty child manager is the
        // only state in which the list is treated as idle.
        return !getChildFragmentManager().getFragments().isEmpty();
    }

    @Override
    public boolean isRunning() {
        // Only a ToneFragment under the flow tag can report running. Any other fragment there, or
        // no fragment at all, gives false.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(DEMO_FLOW_TAG);
        if (fragment instanceof ToneFragment) {
            return ((ToneFragment) fragment).isRunning();
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Back goes to the child manager that holds the flow. With no flow shown it returns false
        // so the caller handles back.
        if (isFlowStarted()) {
            return SupportFragmentUtils.handleBackPress(getChildFragmentManager());
        }
        return false;
    }

    @Override
    public void onCUEDataUpdate(@NonNull CUEData data) {
        // A new adapter and layout manager replace the old ones on every update, so the rows
        // always show the latest data.
        List<DemoItems.Item> demoItems = DemoItems.toItems(data);
        mAdapter = new DemoAdapter(requireContext(), demoItems, new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                // Taps are ignored while a flow is shown, so a quick second tap cannot push
                // another flow on top.
                if (isFlowStarted()) {
                    return;
                }
                // The tapped row view is mapped back to its adapter position, and that item's demo
                // type becomes the trigger page's argument.
                DemoItems.Item item = mAdapter.getItem(mList.getChildAdapterPosition(v));
                showFlowFragment(CUEDemoTriggerFragment.newInstance(item.getDemoType()));
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(),
                LinearLayoutManager.VERTICAL, false);
        mList.setLayoutManager(layoutManager);
        mList.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Demo mode is set again on every start, because other screens may have switched the
        // controller to another mode while this one was hidden.
        setMode(CUEController.MODE_DEMO);
        notifyFragmentShown(R.id.nav_demo);
    }

    @Override
    public boolean onBackPressedPopToLightShow() {
        return true;
    }

    @Override
    public int getCameraType() {
        return Integer.MIN_VALUE;
    }

    @Override
    public void onDemoLoadingFinished(@NonNull String triggerUri) {

    }

    /**
     * Start playback for trigger
     *
     * @param tone - Tone data
     */
    public void triggerTone(@NonNull CUETone tone) {
        // The inclusive pop removes the tagged back-stack entry and every entry above it, so a
        // trigger page or an earlier tone is cleared before the new tone is shown. The pop is
        // queued before the commit that follows.
        getChildFragmentManager().popBackStack(DEMO_FLOW_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showFlowFragment(mCUEFragmentManager.createToneFragment(tone));
    }

    /**
     * Display steps for {@link Fragment}
     *
     * @param fragment - to display
     */
    private void showFlowFragment(@NonNull Fragment fragment) {
        // The same string is used as the fragment tag and as the back-stack name. isRunning looks
        // the fragment up by the tag, and triggerTone pops by the name.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.cue_demo_flow, fragment, DEMO_FLOW_TAG)
                .addToBackStack(DEMO_FLOW_TAG)
                .commit();
    }

    @Override
    public void startToneListening() {
        // This only forwards to the parent holder resolved in onAttach.
        mCueControllerHolder.startToneListening();
    }

    @Override
    public void stopToneListening() {
        mCueControllerHolder.stopToneListening();
    }

    @Override
    public void setMode(int mode) {
        mCueControllerHolder.setMode(mode);
    }

    @Override
    public void onPermissionsAccepted() {
        mPermissionController.onPermissionsAccepted();
    }

    @Override
    public void requestPermissions(@NonNull String[] permissions) {
        mPermissionController.requestPermissions(permissions);
    }

    /**
     * {@link RecyclerView.Adapter} for Demo items
     */
    public static class DemoAdapter extends RecyclerView.Adapter<DemoAdapter.DemoViewHolder> {
        /**
         * Inflater
         */
        public final LayoutInflater inflater;
        /**
         * Item click listener
         */
        public final View.OnClickListener clickListener;
        /**
         * Demo items
         */
        public final List<DemoItems.Item> items;

        /**
         * The list is kept by reference, so its item count and order must stay the same while it
         * is bound to the view.
         */
        public DemoAdapter(@NonNull Context context, @NonNull List<DemoItems.Item> items,
                    @NonNull View.OnClickListener clickListener) {
            this.inflater = LayoutInflater.from(context);
            this.clickListener = clickListener;
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public DemoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row shares one listener. The fragment works out which item was tapped from the
            // view's adapter position.
            View view = inflater.inflate(R.layout.cue_li_demo_item, parent, false);
            view.setOnClickListener(clickListener);
            return new DemoViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull DemoViewHolder holder, int position) {
            bindItem(holder, position);
        }

        /**
         * Fills all four views on every bind, so a recycled holder never keeps text or images from
         * its previous item.
         */
        public void bindItem(@NonNull DemoViewHolder holder, int position) {
            DemoItems.Item item = items.get(position);
            holder.titleView.setText(item.getTitle());
            holder.descriptionView.setText(item.getDescription());
            holder.iconView.setImageResource(item.getIconRes());
            holder.personsView.setImageResource(item.getPersonsRes());
        }

        @NonNull
        public DemoItems.Item getItem(int position) {
            return items.get(position);
        }

        /**
         * Holder for {@link CUEDemoListFragment.DemoAdapter}
         */
        public static class DemoViewHolder extends RecyclerView.ViewHolder {
            /**
             * Title
             */
            public final TextView titleView;
            /**
             * Description
             */
            public final TextView descriptionView;
            /**
             * Icon for demo item
             */
            public final ImageView iconView;
            /**
             * Image with picture of persons
             */
            public final ImageView personsView;

            /**
             * The four views are looked up once per holder, so later binds do not search the view
             * tree again.
             */
            public DemoViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.cue_demo_item_title);
                descriptionView = itemView.findViewById(R.id.cue_demo_item_description);
                iconView = itemView.findViewById(R.id.cue_demo_item_icon);
                personsView = itemView.findViewById(R.id.cue_demo_item_persons);
            }
        }
    }
}
