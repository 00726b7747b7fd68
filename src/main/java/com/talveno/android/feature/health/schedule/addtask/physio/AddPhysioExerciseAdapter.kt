/*
 * Binds a physio session's exercise list to RecyclerView rows, plus one trailing row that invites
 * adding another step. Every row uses the same layout held in AddPhysioExerciseViewHolder; which
 * views show depends on the position and on whether the exercise has a title. Clicks are forwarded
 * to addPhysioExerciseClickListener: the trailing row reports an add, and the other rows report a
 * tap or a delete for their exercise. With no listener set, taps do nothing.
 */
package com.talveno.android.feature.health.schedule.addtask.physio

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talveno.android.R
import com.talveno.android.data.models.ExerciseTherapy
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.squareup.picasso.Picasso

class AddPhysioExerciseAdapter(
    var physioExercises: MutableList<ExerciseTherapy>,
    val mContext: Context
) : RecyclerView.Adapter<AddPhysioExerciseViewHolder>() {

    var addPhysioExerciseClickListener: AddPhysioExerciseClickListener? = null

    /**
     * When true, the trailing row asks for another image instead of another step.
     */
    var onlyPhotos: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddPhysioExerciseViewHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.row_add_physio_exercise, parent, false)
        return AddPhysioExerciseViewHolder(v)
    }

    override fun getItemCount(): Int {
        // One extra row for the add prompt: 3 exercises give 4 rows, and position 3 is the prompt.
        return physioExercises.size + 1
    }

    override fun onBindViewHolder(viewHolder: AddPhysioExerciseViewHolder, position: Int) {
        AnalyticsHelper.ignoreView(viewHolder.exerciseNameTv)
        // position equals the list size only for the trailing prompt row, which is never used as
        // an index into the list.
        if (position == physioExercises.size) {
            viewHolder.exerciseNameTv.text = if (onlyPhotos) {
                    mContext.getString(R.string.tap_to_add_another_image)
                } else mContext.getString(R.string.tap_to_add_step)

            viewHolder.exerciseNameTv.toVisibleVisibility()
            viewHolder.exercisePhotoIv.toGoneVisibility()

            viewHolder.exerciseNameTv.setTextColor(mContext.resources.getColor(R.color.gray))
            // Listeners are set on every bind because holders are reused across positions.
            viewHolder.rootView.setOnClickListener {
                addPhysioExerciseClickListener?.onAddNewPhysioExerciseClick()
            }
            // Hidden so the prompt row cannot report a delete.
            viewHolder.deleteBtn.toGoneVisibility()
        } else {
            val physioExercise = physioExercises[position]
            viewHolder.rootView.setOnClickListener {
                addPhysioExerciseClickListener?.onPhysioExerciseClick(physioExercise)
            }

            if (!physioExercise.title.isNullOrBlank()) { // It has a title
                viewHolder.exerciseNameTv.toVisibleVisibility()
                viewHolder.exercisePhotoIv.toGoneVisibility()
                viewHolder.exerciseNameTv.text = physioExercise.title
            } else { // No title, show the photo instead
                viewHolder.exerciseNameTv.toGoneVisibility()
                viewHolder.exercisePhotoIv.toVisibleVisibility()
                // Cancels any load still pending for this recycled holder and clears its old
                // image, so another row's photo cannot appear here.
                Picasso.get().cancelRequest(viewHolder.exercisePhotoIv)
                viewHolder.exercisePhotoIv.setImageDrawable(null)
                // Without a photo file, the image view stays empty.
                physioExercise.photoFile?.let { photoFile ->
                    Picasso.get().load(photoFile).into(viewHolder.exercisePhotoIv)
                }
            }

            // Reset to black because the same holder may last have shown the gray prompt text.
            viewHolder.exerciseNameTv.setTextColor(mContext.resources.getColor(R.color.black))

            viewHolder.deleteBtn.toVisibleVisibility()
            viewHolder.deleteBtn.setOnClickListener {
                addPhysioExerciseClickListener?.onPhysioExerciseDeleteClick(physioExercise)
            }
        }
    }
}
