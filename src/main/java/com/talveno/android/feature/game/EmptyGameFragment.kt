/*
 * Game fragment that receives a ResultModel as JSON in its arguments and restores it in onCreate.
 * It then inflates a layout and, on each start, passes the model and the layout's root container
 * to completeGame.
 */
package com.talveno.android.feature.game

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.gson.Gson
import com.talveno.android.R
import com.talveno.android.data.models.ResultModel

class EmptyGameFragment : BaseGameFragment() {

    private lateinit var rootView: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val resultModelString = it.getString(ARG_RESULT_MODEL)
            resultModel = Gson().fromJson(resultModelString, ResultModel::class.java)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view= inflater.inflate(R.layout.fragment_empty_game, container, false)
        rootView = view.findViewById(R.id.rootContainer)
        return view
    }

    override fun onStart() {
        super.onStart()
        // rootView is set in onCreateView, which the fragment lifecycle runs before onStart;
        // completeGame runs again on every restart.
        completeGame(resultModel, rootView)
    }

    companion object {

        @JvmStatic
        fun newInstance(resultModel: ResultModel) =
            EmptyGameFragment().apply {
                arguments = Bundle().apply {
                    // The model is serialized with Gson so that onCreate can rebuild it from this
                    // string.
                    putString(ARG_RESULT_MODEL, Gson().toJson(resultModel))
                }
            }
    }
}
