/*
 * Shows an info screen whose texts come from CUEData updates, each paired with a string-resource
 * default. onCreateView inflates the layout and binds every text view, which must happen before
 * onCUEDataUpdate runs because those fields are lateinit. onViewCreated then gets the
 * CueInfoViewModel and observes its FCM token, so each emitted token is stored while the view
 * lifecycle lasts. Clicks on the version label go to the view model, the email label starts an
 * email intent, and the FOMO button opens whatever mLinkUrl holds at click time.
 */
package com.selrodor.live.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.Keep
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import ccue.CueDataFragment
import ccue.CueInfoViewModel
import ccue.EmailIntents
import ccue.FcmTokenStore
import ccue.ValueFallback

import com.selrodor.cue.R
import com.selrodor.live.BuildConfig
import com.selrodor.live.model.CUEData
import com.selrodor.live.utils.LiveDataUtils

/**
 * Contains information about CUE.
 */
@Keep
class CUEInfoFragment : CueDataFragment() {

    private lateinit var mTitleLabel: TextView
    private lateinit var mSubtitleLabel: TextView
    private lateinit var mBodyText: TextView
    private lateinit var mEmailLabel: TextView
    private lateinit var mFomoLabel: TextView
    private lateinit var mFomoButton: TextView
    private lateinit var mDisclaimerLabel: TextView


    private lateinit var mFooterTitleLeft: TextView
    private lateinit var mFooterTitleCenter: TextView
    private lateinit var mFooterTitleRight: TextView


    private lateinit var mFooterBodyLeft: TextView
    private lateinit var mFooterBodyCenter: TextView
    private lateinit var mFooterBodyRight: TextView

    /**
     * Read only when the FOMO button is clicked, so a later update changes the target without
     * rebinding the listener; being a fragment field, it keeps the last URL when the view is
     * recreated.
     */
    private var mLinkUrl: String? = null

    /**
     * Assigned in onViewCreated; the version click listener reads it only when clicked, after the
     * view exists.
     */
    private lateinit var viewModel: CueInfoViewModel

    /**
     * Copies each CUEData field onto its view, passing ValueFallback.orDefault the field together
     * with the matching resource string; calling this before onCreateView has bound the views
     * makes the lateinit access throw.
     */
    override fun onCUEDataUpdate(cueData: CUEData) {

        val default_title = getString(R.string.kTITLE_INITIAL_VALUE)
        val default_subtitle = getString(R.string.kSUBTITLE_INITIAL_VALUE)
        val default_body = getString(R.string.kBODY_INITIAL_VALUE)
        val default_email = getString(R.string.cue_support_email)
        val default_fomo = getString(R.string.kFOMO_INITIAL_VALUE)
        val default_fomoButton = getString(R.string.kFOMOBUTTON_INITIAL_VALUE)
        val default_disclaimer = getString(R.string.kDISCLAIMER_INITIAL_VALUE)

        // Footer data
        val default_footerTitleLeft = getString(R.string.kFOOTERTITLELEFT_INITIAL_VALUE)
        val default_footerTitleCenter = getString(R.string.kFOOTERTITLECENTER_INITIAL_VALUE)
        val default_footerTitleRight = getString(R.string.kFOOTERTITLERIGHT_INITIAL_VALUE)

        val default_footerBodyLeft = getString(R.string.kFOOTERBODYLEFT_INITIAL_VALUE)
        val default_footerBodyCenter = getString(R.string.kFOOTERBODYCENTER_INITIAL_VALUE)
        val default_footerBodyRight = getString(R.string.kFOOTERBODYRIGHT_INITIAL_VALUE)

        val default_linkUrl = getString(R.string.kLINKURL_INITIAL_VALUE)

        mTitleLabel.text = ValueFallback.orDefault(cueData.title, default_title)
        mSubtitleLabel.text = ValueFallback.orDefault(cueData.subtitle, default_subtitle)
        mBodyText.text = ValueFallback.orDefault(cueData.body, default_body)
        mEmailLabel.text = ValueFallback.orDefault(cueData.email, default_email)
        mFomoLabel.text = ValueFallback.orDefault(cueData.fomo, default_fomo)
        mFomoButton.text = ValueFallback.orDefault(cueData.fomoButton, default_fomoButton)
        // The disclaimer is always taken from the resource, never from cueData.
        mDisclaimerLabel.text = default_disclaimer

        mFooterTitleLeft.text = ValueFallback.orDefault(cueData.footerLeftTitle, default_footerTitleLeft)
        mFooterTitleCenter.text = ValueFallback.orDefault(cueData.footerCenterTitle, default_footerTitleCenter)
        mFooterTitleRight.text = ValueFallback.orDefault(cueData.footerRightTitle, default_footerTitleRight)

        mFooterBodyLeft.text = ValueFallback.orDefault(cueData.footerLeftBody, default_footerBodyLeft)
        mFooterBodyCenter.text = ValueFallback.orDefault(cueData.footerCenterBody, default_footerBodyCenter)
        mFooterBodyRight.text = ValueFallback.orDefault(cueData.footerRightBody, default_footerBodyRight)

        // Stored rather than shown; the FOMO click listener consumes it.
        mLinkUrl = ValueFallback.orDefault(cueData.linkUrl, default_linkUrl)
    }

    /*
     * (non-Javadoc)
     * @see ccue.CueDataFragment#getTitle()
     */
    override fun getTitle(): Int = R.string.fragment_title_info

    /* (non-Javadoc)
     * @see ccue.CueDataFragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Inflated without attaching to container; the fragment framework attaches the returned
        // view.
        val view: View = inflater.inflate(R.layout.cue_fragment_info, container, false)

        mTitleLabel = view.findViewById(R.id.cueinfo_titleTV)!!
        mSubtitleLabel = view.findViewById(R.id.cueinfo_subtitleTV)!!
        mBodyText = view.findViewById(R.id.cueinfo_bodyTV)!!
        mEmailLabel = view.findViewById(R.id.cueinfo_emailButton)!!
        mFomoLabel = view.findViewById(R.id.cueinfo_fomoTV)!!
        mFomoButton = view.findViewById(R.id.cueinfo_fomoButton)!!
        mDisclaimerLabel = view.findViewById(R.id.cueinfo_disclaimerTV)!!
        mFooterTitleLeft = view.findViewById(R.id.cueinfo_footerTitleLeftTV)!!
        mFooterTitleCenter = view.findViewById(R.id.cueinfo_footerTitleCenterTV)!!
        mFooterTitleRight = view.findViewById(R.id.cueinfo_footerTitleRightTV)!!
        mFooterBodyLeft = view.findViewById(R.id.cueinfo_footerBodyLeftTV)!!
        mFooterBodyCenter = view.findViewById(R.id.cueinfo_footerBodyCenterTV)!!
        mFooterBodyRight = view.findViewById(R.id.cueinfo_footerBodyRightTV)!!

        val cueVersionText: TextView = view.findViewById(R.id.cueinfo_version)!!
        // Fills the template with the build's CUE_VERSION_NAME.
        cueVersionText.text = getString(R.string.cue_version_template, BuildConfig.CUE_VERSION_NAME)

        cueVersionText.setOnClickListener { viewModel.onVersionClicked() }

        // LinkMovementMethod makes links inside the disclaimer text respond to taps.
        mDisclaimerLabel.movementMethod = LinkMovementMethod.getInstance()

        // Uses the label's current text as the recipient, so an address delivered by
        // onCUEDataUpdate is the one used.
        mEmailLabel.setOnClickListener { startActivity(EmailIntents.createEmailIntent(mEmailLabel.text.toString(), getString(R.string.email_subject), getString(R.string.cue_send_email_title))) }

        mFomoButton.setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(mLinkUrl))) }

        // Ensuring there's an URL no matter what should the updated data not be received
        if (TextUtils.isEmpty(this.mLinkUrl)) {
            // A URL kept from an earlier update survives view recreation; only an unset or empty
            // value is replaced by the resource default.
            this.mLinkUrl = getString(R.string.kLINKURL_INITIAL_VALUE)
        }

        return view
    }

    /* (non-Javadoc)
     * @see ccue.CueDataFragment#onStart()
     */
    override fun onStart() {
        super.onStart()
        // Reports this screen under nav_info to the base class each time the fragment starts.
        notifyFragmentShown(R.id.nav_info)
    }

    /* (non-Javadoc)
     * @see ccue.CueDataFragment#onViewCreated(android.view.View, android.os.Bundle)
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the same CueInfoViewModel instance is returned across
        // configuration changes.
        viewModel = ViewModelProvider(this).get(CueInfoViewModel::class.java)
        // Tied to viewLifecycleOwner rather than the fragment, so observation ends when the view
        // is destroyed.
        LiveDataUtils.reObserve(viewModel.fcmToken(), viewLifecycleOwner, fcmTokenObserver)
    }

    /**
     * Always answers true to the base class's back-press query.
     */
    override fun onBackPressedPopToLightShow(): Boolean {
        return true
    }

    /**
     * Property initializers run at construction, so this exists before onViewCreated passes it;
     * requireContext throws if the fragment is not attached when a token arrives.
     */
    private val fcmTokenObserver = Observer<String> { fcmToken -> FcmTokenStore.save(fcmToken, requireContext()) }

    companion object {
        /**
         * JvmStatic lets Java callers use CUEInfoFragment.newInstance() without going through
         * Companion.
         */
        @JvmStatic
        @Keep
        fun newInstance(): CUEInfoFragment {
            return CUEInfoFragment()
        }
    }
}
