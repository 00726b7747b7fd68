/*
 * Hosts the insights screen and a ContextualOverlayView used to show one-time hints. highlightView
 * writes the message onto the overlay, then waits for layout to place it over a target view;
 * hideOverlayView and the overlay's OK button hide it again. checkIfTopBarIndicationNeeded stores
 * a first-launch time in localDataManager. After a day has passed it highlights the toolbar once
 * and saves a flag so the hint never repeats. setupInsightsSpinner maps positions in a fixed list
 * of four task types to labels and to InsightsViewModel.setInsightsType.
 */
package com.talveno.android.feature.health.hub.insights

import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders

import com.talveno.android.R
import com.talveno.android.data.models.TaskType
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.customviews.ContextualOverlayView
import com.talveno.android.feature.customviews.TargetMessageGravity
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility

import java.util.Date

import timber.log.Timber

class InsightsActivity : BaseActivity() {

    /**
     * Set in initializeViewModels; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var insightsViewModel: InsightsViewModel


    override fun initializeViewModels() {
        // ViewModelProviders scopes the view model to this activity, so it survives configuration
        // changes.
        insightsViewModel = ViewModelProviders.of(
            this,
            viewModelFactory
        ).get(InsightsViewModel::class.java)
    }

    override fun setContentView() {
        setContentView(R.layout.activity_insights)
    }

    override fun setupViews() {
        loadFragment(InsightsFragment.newInstance(), null)

        // The overlay starts invisible and only appears once highlightView runs.
        findViewById<ContextualOverlayView>(R.id.contextualOverlay).toInvisibleVisibility()
        findViewById<ContextualOverlayView>(R.id.contextualOverlay).findViewById<Button>(R.id.okBtn).setOnClickListener {
            hideOverlayView();
        }

        findViewById<Toolbar>(R.id.toolbar)?.apply {
            title = getString(R.string.my_insights)
        }
    }

    private fun checkIfTopBarIndicationNeeded() {
        // If no time is stored yet, the current time is saved and used; apply returns that same
        // Long, so on a first run the elapsed time is zero.
        val installTime: Long = localDataManager.getObject<Long>("firstLaunchTime", Long::class.java)
            ?: Date().time.apply {
                localDataManager.saveObject("firstLaunchTime", this)
            }

        // 1000*60*60*24 = 86,400,000 ms fits in an Int before being added to the Long; installed
        // at time T, the hint qualifies only after T + 86,400,000.
        val timeElapseFromInstall = installTime + (1000 * 60 * 60 * 24 * 1) // 1 day
        // The flag is saved before the overlay is shown, so later calls skip the hint even if the
        // user never taps OK.
        if (timeElapseFromInstall < Date().time && !localDataManager.containsObject(
                "keyInsightsIndication"
            )
        ) {
            localDataManager.saveObject("keyInsightsIndication", true)
            findViewById<ContextualOverlayView>(R.id.contextualOverlay).findViewById<Button>(R.id.okBtn).setOnClickListener {
                hideOverlayView();
            }

            // Assumes the layout contains a toolbar; a missing one throws here.
            val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
            highlightView(
                toolbar,
                getString(R.string.insights_toolbar_indication),
                R.drawable.smiley_face,
                true,
                TargetMessageGravity.BOTTOM
            )
        }
    }

    fun hideOverlayView() {
        findViewById<ContextualOverlayView>(R.id.contextualOverlay).toInvisibleVisibility()
    }

    fun highlightView(
        view: View,
        message: String,
        iconResId: Int?,
        shouldShowOkBtn: Boolean = false,
        gravity: TargetMessageGravity
    ) {
        // The text is applied immediately, while the target position is set only after layout.
        findViewById<ContextualOverlayView>(R.id.contextualOverlay).setText(message, gravity, shouldShowOkBtn, iconResId)
        // The target can only be measured once the view has been laid out
        view.post {
            findViewById<ContextualOverlayView>(R.id.contextualOverlay).setTarget(view)
            findViewById<ContextualOverlayView>(R.id.contextualOverlay).toVisibleVisibility()
        }
    }

    private fun setupInsightsSpinner() {
        // List order defines spinner positions, and both the adapter and the selection listener
        // index into this list.
        val types = listOf(TaskType.MEDICATION, TaskType.HEALTH, TaskType.MEASUREMENT, TaskType.PHYSIO)

        val adapter = object : ArrayAdapter<TaskType>(
            this,
            R.layout.toolbar_spinner_item_insights,
            types
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // The cast relies on the item layout's root being a TextView, which ArrayAdapter
                // requires when no text view id is given.
                val text = super.getView(position, convertView, parent) as TextView
                // The collapsed label is the insights string, " - ", the type title and a trailing
                // "s".
                val selectedItemText = getString(R.string.insights) + " - " + getString(types[position].title) + "s"
                text.text = selectedItemText
                return text
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val text = super.getDropDownView(position, convertView, parent) as TextView
                // Dropdown rows show only the type title plus "s", without the insights prefix.
                text.text = getString(types[position].title) + "s"
                return text
            }
        }

        adapter.setDropDownViewResource(R.layout.toolbar_spinner_item_dropdown_insights)

        findViewById<Spinner>(R.id.insightsSpinner).adapter = adapter

        findViewById<Spinner>(R.id.insightsSpinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Position maps directly to the types list because the adapter was built from that
                // same list.
                val selectedInsightsTypeOption = types[position]
                Timber.d("ON ITEM SELECTED: $selectedInsightsTypeOption")
                insightsViewModel.setInsightsType(selectedInsightsTypeOption)
            }
        }

        // The spinner is made visible only after its adapter and listener are in place.
        findViewById<Spinner>(R.id.insightsSpinner).toVisibleVisibility()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up button closes the activity instead of navigating elsewhere.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
