/*
 * Shows MedicationIcon images in a RecyclerView and reports taps by adapter position. Each row
 * loads the icon's url3x with Picasso, showing a pill placeholder until the image arrives. The
 * listener receives the position bound to the row, which callers can map back to an icon through
 * getItemAtPosition.
 */
package com.talveno.android.feature.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talveno.android.R
import com.talveno.android.data.models.MedicationIcon
import com.squareup.picasso.Picasso

class HorizontalImagePickerAdapter(val imageList: List<MedicationIcon>, val context: Context): RecyclerView.Adapter<ImagePickerViewHolder>() {

    /**
     * Renames the property setter on the JVM so it does not clash with the explicit
     * setHorizontalImagePickerListener method of the same signature.
     */
    @set:JvmName("assignHorizontalImagePickerListener")
    var horizontalImagePickerListener: HorizontalImagePickerListener? = null
    fun setHorizontalImagePickerListener(listener: HorizontalImagePickerListener?) {
        horizontalImagePickerListener = listener
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImagePickerViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_horizontal_image_picker, parent, false)
        return ImagePickerViewHolder(view)
    }

    override fun getItemCount(): Int {
        return imageList.size
    }

    override fun onBindViewHolder(holder: ImagePickerViewHolder, position: Int) {
        val item = imageList[position]
        holder.rootView.tag = position
        Picasso.get()
            .load(item.url3x)
            .placeholder(R.drawable.ic_pill_placeholder)
            .into(holder.imageIv)


        holder.rootView.setOnClickListener {
            // With no listener set, taps are ignored.
            horizontalImagePickerListener?.onItemSelected(position)
        }
    }

    fun getItemAtPosition(position: Int): MedicationIcon {
        return imageList[position]
    }
}
