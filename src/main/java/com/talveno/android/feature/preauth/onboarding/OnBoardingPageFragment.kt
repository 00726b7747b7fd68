/*
 * Shows one onboarding page whose image and text are chosen by a page number passed in through its
 * arguments bundle. newInstance stores the number, onCreate reads it back into pageNumber, and
 * onCreateView fills the layout for it. Any tap on the page is passed to the host activity, which
 * onAttach requires to be a View.OnClickListener.
 */
package com.talveno.android.feature.preauth.onboarding

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.talveno.android.R
import com.talveno.android.feature.common.base.BaseFragment
import com.squareup.picasso.Picasso

/**
 * Bundle key shared by newInstance, which writes the page number, and onCreate, which reads it.
 */
private const val ARG_PAGE_NUMBER = "argPageNumber"

class OnBoardingPageFragment : BaseFragment() {

    /**
     * Stays 0, the first page, when no arguments were set.
     */
    var pageNumber: Int = 0
    private var mListener: View.OnClickListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            pageNumber = it.getInt(ARG_PAGE_NUMBER)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val root = inflater.inflate(R.layout.fragment_onboarding_page, container, false)

        // Pages 0 to 2 show HTML-formatted text. Every other number falls to the plain-text
        // closing page, such as 3 from the four-page adapter or the 4 it passes in the three-page
        // case.
        when (pageNumber) {
            0 -> {
                Picasso.get().load(R.drawable.intro_simplify).into(root.findViewById<ImageView>(R.id.pageIv))
                root.findViewById<TextView>(R.id.pageDescriptionTv).text =
                    HtmlCompat.fromHtml(getString(R.string.simplify_intro_text), HtmlCompat.FROM_HTML_MODE_LEGACY)

            }
            1 -> {
                Picasso.get().load(R.drawable.intro_remember).into(root.findViewById<ImageView>(R.id.pageIv))
                root.findViewById<TextView>(R.id.pageDescriptionTv).text = HtmlCompat.fromHtml(getString(R.string.remember_intro_text), HtmlCompat.FROM_HTML_MODE_LEGACY)
            }

            2 -> {
                Picasso.get().load(R.drawable.intro_reward).into(root.findViewById<ImageView>(R.id.pageIv))
                root.findViewById<TextView>(R.id.pageDescriptionTv).text =
                    HtmlCompat.fromHtml(getString(R.string.reward_intro_text), HtmlCompat.FROM_HTML_MODE_LEGACY)
            }

            else -> {
                Picasso.get().load(R.drawable.launch_screen_logo).into(root.findViewById<ImageView>(R.id.pageIv))
                root.findViewById<TextView>(R.id.pageDescriptionTv).text = getString(R.string.begin_intro_text)

            }
        }

        root.setOnClickListener {
            // Does nothing if no host listener has been attached.
            mListener?.onClick(root)
        }

        return root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host that is not a View.OnClickListener fails here with a message naming it, before
        // the page view is created.
        try {
            mListener = context as View.OnClickListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement OnClickListener")
        }

    }


    companion object {
        @JvmStatic
        fun newInstance(pageNumber: Int): OnBoardingPageFragment {
            val fragment = OnBoardingPageFragment()
            val args = Bundle()
            args.putInt(ARG_PAGE_NUMBER, pageNumber)
            fragment.arguments = args
            return fragment
        }
    }
}
