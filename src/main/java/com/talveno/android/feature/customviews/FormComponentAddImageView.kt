/*
 * A vertical form step that shows a question and lets the user attach one image file. Clicking the
 * component activates it, which bolds the question, shows the next button and image area, and
 * notifies a listener. Pressing next deactivates it and notifies another listener. Picking the
 * image is left to the caller: tapping the image calls onSelectImageListener, and the caller later
 * passes the chosen file to setComponentValue, which getComponentValue then returns. The next
 * button is enabled only when the step is optional or an image has been supplied.
 */
package com.talveno.android.feature.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.talveno.android.R
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.squareup.picasso.Picasso

import java.io.File

class FormComponentAddImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * JvmName renames the generated setter so it does not clash on the JVM with the explicit set
     * function below, which Java callers use.
     */
    @set:JvmName("assignOnComponentBecameActiveListener")
    var onComponentBecameActiveListener: OnComponentBecameActiveListener? = null
    fun setOnComponentBecameActiveListener(listener: OnComponentBecameActiveListener?) {
        onComponentBecameActiveListener = listener
    }
    @set:JvmName("assignOnNextClickListener")
    var onNextClickListener: OnNextClickListener? = null
    fun setOnNextClickListener(listener: OnNextClickListener?) {
        onNextClickListener = listener
    }
    var isOptional = false

    private lateinit var questionTv: TextView
    private lateinit var selectImageTv: TextView
    private lateinit var selectedImage: ImageView
    private lateinit var imageContainer: ViewGroup
    private lateinit var nextBtn: Button
    private lateinit var deleteBtn: ImageView

    @set:JvmName("assignOnSelectImageListener")
    var onSelectImageListener: OnSelectImageListener? = null
    fun setOnSelectImageListener(listener: OnSelectImageListener?) {
        onSelectImageListener = listener
    }

    private var photoFile: File? = null

    init {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.view_form_component_imageview, this, true)
        orientation = VERTICAL
        questionTv = view.findViewById(R.id.questionTv)
        selectedImage = view.findViewById(R.id.selectedImageIv)
        selectImageTv = view.findViewById(R.id.selectImageTv)
        imageContainer = view.findViewById(R.id.imageContainer)
        nextBtn = view.findViewById(R.id.nextBtn)
        deleteBtn = view.findViewById(R.id.deleteBtn)

        findViewById<Button>(R.id.nextBtn).setOnClickListener {
            onNextBtnClick()
        }
        setOnClickListener {
            changeState(true)
        }

        selectedImage.setOnClickListener {
            onSelectImageListener?.onSelectImage()
        }


        // The question text and the optional flag come from XML attributes. Without attrs,
        // isOptional stays false and the next button starts disabled.
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(it, R.styleable.FormComponentAddImageView, 0, 0)
            val question = typedArray.getString(R.styleable.FormComponentAddImageView_imaddage_question)

            if (question.isNullOrEmpty()) {
                questionTv.toGoneVisibility()
            }
            questionTv.text = question

            isOptional = typedArray.getBoolean(R.styleable.FormComponentAddImageView_imaddage_optional, false)
            nextBtn.isEnabled = isOptional

            typedArray.recycle()
        }

        if(!isOptional) nextBtn.isEnabled = false



        deleteBtn.setOnClickListener {
            onRemoveImage()
        }
    }

    fun changeState(active: Boolean) {
        if (active) {
            nextBtn.toVisibleVisibility()
            val typeface = ResourcesCompat.getFont(context, R.font.averta_extra_bold)
            questionTv.typeface = typeface
            questionTv.setTextColor(context.resources.getColor(R.color.black))
            onComponentBecameActiveListener?.onComponentBecameActive()
            imageContainer.toVisibleVisibility()
        } else {
            nextBtn.toGoneVisibility()
            val typeface = ResourcesCompat.getFont(context, R.font.averta_regular)
            questionTv.typeface = typeface
            questionTv.setTextColor(context.resources.getColor(R.color.gray))
            // A collapsed step keeps its image area visible while a photo is stored, so the chosen
            // image stays on screen.
            if (photoFile == null)
                imageContainer.toGoneVisibility()
        }
    }

    private fun onNextBtnClick() {
        changeState(false)
        // The listener always receives an empty string.
        onNextClickListener?.onNextClick("")

    }

    fun setQuestion(question: String) {
        if(question.isEmpty()){
            questionTv.toGoneVisibility()
        } else {
            questionTv.toVisibleVisibility()
            questionTv.text = question
        }
    }



    fun getComponentValue(): File? {
        return photoFile
    }

    /**
     * Loads the file scaled down, only if it is larger, to fit within 800 by 800 pixels while
     * keeping its aspect ratio. With isEditing true, the image is shown but photoFile keeps its
     * old value. The next button is enabled when the step is optional, the new file is non-null or
     * a stored file exists.
     */
    fun setComponentValue(file: File?, isEditing: Boolean = false) {
        file?.let {
            Picasso.get().load(it).resize(800, 800).onlyScaleDown().centerInside().into(selectedImage)
        }
        selectImageTv.toGoneVisibility()
        deleteBtn.toVisibleVisibility()
        if (!isEditing)
            photoFile = file
        nextBtn.isEnabled = isOptional || file != null || photoFile != null


    }

    /**
     * Clears the stored file and restores the select hint, the empty image and the hidden delete
     * button.
     */
    private fun onRemoveImage(){
        photoFile = null
        selectImageTv.toVisibleVisibility()
        selectedImage.setImageDrawable(null)
        deleteBtn.toGoneVisibility()
    }
}
