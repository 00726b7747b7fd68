/*
 * Holds a picker row's root view, which gets the click listener, and the image view that receives
 * the loaded icon.
 */
package com.talveno.android.feature.adapters

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.row_horizontal_image_picker.view.*

class ImagePickerViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val rootView: View = view
    val imageIv: ImageView = view.imageIv
}
