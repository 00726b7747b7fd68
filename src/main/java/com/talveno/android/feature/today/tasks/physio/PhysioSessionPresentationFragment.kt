/*
 * Shows a physiotherapy session card as a ListView of its exercises under a header with the card
 * title, plus one button. The card and a completion flag arrive as Bundle arguments from
 * newInstance and are read back in onCreate. setupViews builds the list from them, asks
 * PhotoViewModel for each exercise photo and refreshes the rows as paths arrive. The host activity
 * must implement OnStartSessionListener, which the button calls to start or finish.
 */
package com.talveno.android.feature.today.tasks.physio

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.PhysioCardModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.today.tasks.medication.PhotoViewModel

import kotlinx.android.synthetic.main.header_physio_session_presentation.view.*

import java.io.File

import javax.inject.Inject

/**
 * Bundle keys that newInstance writes and onCreate reads.
 */
private const val ARG_PHYSIO_CARD = "argPhysioCard"
private const val ARG_IS_COMPLETED = "argIsCompleted"

/**
 * A simple [Fragment] subclass.
 * Use the [PhysioSessionPresentationFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class PhysioSessionPresentationFragment : BaseFragment() {

    private lateinit var physioCardModel: PhysioCardModel
    private var isCompleted: Boolean = false
    private lateinit var mListener: OnStartSessionListener
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    lateinit var photoViewModel: PhotoViewModel

    lateinit var exercisesLv: ListView
    lateinit var startSessionBtn: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // viewModelFactory is filled by injection in onAttach, which runs before onCreate, so the
        // ViewModel can be built here.
        photoViewModel = ViewModelProviders.of(this, viewModelFactory).get(PhotoViewModel::class.java)

        // The card is set only when arguments exist, so the fragment must come from newInstance,
        // or setupViews fails on its first access of physioCardModel.
        arguments?.let {safeArgs ->
            physioCardModel = Gson().fromJson(safeArgs.getString(ARG_PHYSIO_CARD), PhysioCardModel::class.java)
            isCompleted = safeArgs.getBoolean(ARG_IS_COMPLETED, false)


        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_physio_session_presentation, container, false)
        setupViews(rootView)
        return rootView
    }

    private fun setupViews(rootView: View) {

        exercisesLv = rootView.findViewById(R.id.exercisesLv)
        startSessionBtn = rootView.findViewById(R.id.startSessionBtn)

        // The adapter gets this same list, so it reads the photoFile values that the observers
        // below set.
        val exercisesList = physioCardModel.exercises
        val exercisesAdapter = PhysioSessionPresentationAdapter(requireContext(), exercisesList)
        exercisesLv.adapter = exercisesAdapter

        exercisesList.forEach {

            // Only exercises with a photoId are looked up, each through its own observation tied
            // to the view lifecycle. Because addHeaderView has wrapped the adapter in a
            // HeaderViewListAdapter, the callback unwraps it before calling notifyDataSetChanged.
            it.exerciseTherapy?.photoId?.let {photoId ->
                photoViewModel.getPhoto(photoId).observe(this.viewLifecycleOwner, Observer {photoPath ->

                    it.exerciseTherapy?.photoFile = File(photoPath)

                    ((exercisesLv.adapter as HeaderViewListAdapter).wrappedAdapter as BaseAdapter).notifyDataSetChanged()


                })
            }

        }

        val headerView = LayoutInflater.from(requireContext())
                .inflate(R.layout.header_physio_session_presentation, exercisesLv, false)

        headerView.physioSessionNameTv.text = physioCardModel.title

        exercisesLv.addHeaderView(headerView)
        // Transparent overscroll footer
        exercisesLv.overscrollFooter = ColorDrawable(0)


        // For a completed card the same button finishes the session instead of starting it.
        startSessionBtn.setOnClickListener {

            if (isCompleted) mListener.onFinishSession()
            else mListener.onStartSession()

        }

        if (isCompleted) {

            rootView.findViewById<TextView>(R.id.titleTv).text = getString(R.string.congratulations_you_complete)
            headerView.messageTv.text = getString(R.string.exercises_completed)
            startSessionBtn.text = getString(R.string.finish_session)

        }



    }



    /**
     * Injection happens here so the factory is ready for onCreate. A host that does not implement
     * OnStartSessionListener makes attaching fail with a ClassCastException that names the
     * context.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
        try {
            mListener = context as OnStartSessionListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement OnStartSessionListener")
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         *
         * @return A new instance of fragment PhysioSessionPresentationFragment.
         */
        @JvmStatic
        fun newInstance(physioCardModel: PhysioCardModel, isCompleted: Boolean = false) =
                PhysioSessionPresentationFragment().apply {
                    // The card travels as a JSON string, so onCreate rebuilds a separate
                    // PhysioCardModel instead of sharing the caller's instance.
                    arguments = Bundle().apply {
                        putString(ARG_PHYSIO_CARD, Gson().toJson(physioCardModel))
                        putBoolean(ARG_IS_COMPLETED, isCompleted)
                    }
                }

    }
}
