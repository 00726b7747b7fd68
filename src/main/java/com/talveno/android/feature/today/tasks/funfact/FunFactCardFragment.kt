/*
 * Shows the fun-fact card in the Today list and opens FunFactActivity when it is tapped.
 * newInstance stores the model as JSON in the arguments, onCreate decodes it into
 * funFactCardModel, and onCreateView styles the base card view by the card's status. All four
 * click handlers from BaseCardFragment go through onFunFactClicked, which puts the serialised
 * model into the intent. Only a RESULT_OK reply to REQUEST_FUN_FACT marks the card completed.
 */
package com.talveno.android.feature.today.tasks.funfact

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.models.FunFactCardModel
import com.talveno.android.data.models.TodayCardModel
import com.talveno.android.data.models.TodayCardStatus
import com.talveno.android.feature.today.tasks.BaseCardFragment
import com.talveno.android.utils.toVisibleVisibility
import timber.log.Timber

/**
 * Matched in onActivityResult; any other request code is passed to super.
 */
private const val REQUEST_FUN_FACT = 1258

class FunFactCardFragment : BaseCardFragment() {
    /**
     * Assigned only in onCreate from the arguments. A fragment built without newInstance never
     * sets it, and the first read in onCreateView then throws.
     */
    private lateinit var funFactCardModel: FunFactCardModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // This key must match the one newInstance writes.
            val cardModelJson = getString("argCardModel")
            funFactCardModel = Gson().fromJson(cardModelJson, FunFactCardModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragmentView = super.onCreateView(inflater, container, savedInstanceState)

        fragmentView?.run {
            findViewById<TextView>(R.id.timeTv)?.toVisibleVisibility()
        }
        fragmentView?.findViewById<TextView>(R.id.timeTv)?.text = getString(R.string.fun_fact)

        // A complete card gets the HTML "complete" message and a visible "view again" button.
        // Every other status gets the bold "something interesting" message, and the button is left
        // as the base view set it.
        when (funFactCardModel.status) {
            TodayCardStatus.COMPLETE -> {
                fragmentView?.findViewById<TextView>(R.id.messageTv)?.text = HtmlCompat.fromHtml(getString(R.string.task_complete), HtmlCompat.FROM_HTML_MODE_LEGACY)
                fragmentView?.findViewById<Button>(R.id.actionButton)?.run {
                    toVisibleVisibility()
                    text = getString(R.string.view_again)
                }
            }
            else -> {
                fragmentView?.findViewById<TextView>(R.id.messageTv)?.text = getString(R.string.something_interesting_for_you)
                // Reapplies the TextView's current typeface with bold added.
                fragmentView?.findViewById<TextView>(R.id.messageTv)?.setTypeface(fragmentView.findViewById<TextView>(R.id.messageTv)?.typeface, Typeface.BOLD)
            }
        }
        return fragmentView
    }

    override fun getCardModel(): TodayCardModel {
        return funFactCardModel
    }

    /**
     * Ready, not ready and missed cards all open the screen and expect a result; only a complete
     * card opens it without one.
     */
    override fun onCardReadyClicked() {
        onFunFactClicked(false)
    }

    override fun onCardNotReadyClicked() {
        onFunFactClicked(false)
    }

    override fun onCardMissedClicked() {
        onFunFactClicked(false)
    }

    override fun onCardCompleteClicked() {
        onFunFactClicked(true)
    }

    private fun onFunFactClicked(isAlreadyCompleted: Boolean) {
        val intent = Intent(activity, FunFactActivity::class.java)
        val gson = Gson()
        intent.putExtra(ARG_FUN_FACT, gson.toJson(funFactCardModel))
        // Started without a request code, so its finish never reaches onActivityResult;
        // FunFactActivity also closes such cards without a server call.
        if (isAlreadyCompleted) {
            startActivity(intent)
        } else {
            startActivityForResult(intent, REQUEST_FUN_FACT)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_FUN_FACT -> {
                when (resultCode) {
                    // RESULT_CANCELED and any other code are ignored, leaving the card's state as
                    // it was.
                    Activity.RESULT_OK -> {
                        Timber.d("RESULT OK FUNFACT")
                        onCardCompleted(false)
                        checkIntentExtras(data)
                    }
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

    companion object {
        /**
         * The model is stored as JSON in the arguments Bundle, which the framework keeps when the
         * fragment is recreated.
         */
        @JvmStatic fun newInstance(funFactCardModel: FunFactCardModel): FunFactCardFragment {
            val fragment = FunFactCardFragment()
            val args = Bundle()
            args.putString("argCardModel", Gson().toJson(funFactCardModel))
            fragment.arguments = args
            return fragment
        }
    }
}
