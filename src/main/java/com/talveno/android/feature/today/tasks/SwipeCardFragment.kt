/*
 * Hosts a single today card. newInstance stores a TodayCardModel as a JSON string in the arguments
 * Bundle, and onCreate parses it back into cardModel before the fixed completion layout is
 * inflated.
 */
package com.talveno.android.feature.today.tasks

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.talveno.android.R
import com.talveno.android.data.models.TodayCardModel
import com.talveno.android.feature.common.base.BaseFragment
import kotlin.jvm.JvmStatic

/**
 * Despite its name, this key holds the whole card model as JSON, not only an id.
 */
private const val ARG_CARD_ID = "cardId"

class SwipeCardFragment : BaseFragment() {

    /**
     * Stays null until onCreate parses the arguments, and stays null if there are no arguments.
     */
    private var cardModel: TodayCardModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing key gives a null string, and Gson returns null for null input, so
            // cardModel stays null.
            val gson = it.getString(ARG_CARD_ID)
            cardModel = Gson().fromJson(gson, TodayCardModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_swipe_card_complete, container, false)
    }

    companion object {

        @JvmStatic
        fun newInstance(cardModel: TodayCardModel): SwipeCardFragment {
            val fragment = SwipeCardFragment()
            val args = Bundle().apply {

                // Storing the model in the arguments Bundle lets the framework restore it when it
                // recreates the fragment.
                putString(ARG_CARD_ID, Gson().toJson(cardModel))
            }
            fragment.arguments = args
            return fragment
        }
    }

}
