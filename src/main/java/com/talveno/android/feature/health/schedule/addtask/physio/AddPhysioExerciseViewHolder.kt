/*
 * Holds one exercise list row and looks up its name text, delete button and photo view once, when
 * the holder is created.
 */
package com.talveno.android.feature.health.schedule.addtask.physio

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talveno.android.R

class AddPhysioExerciseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val rootView = view
    val exerciseNameTv: TextView = view.findViewById(R.id.exerciseNameTv)
    val deleteBtn: ImageView = view.findViewById(R.id.deleteBtn)
    val exercisePhotoIv: ImageView = view.findViewById(R.id.exercisePhotoIv)
}
