/*
 * Compose screen that lays out the view model's selectedUris as a two-column grid of square,
 * cropped thumbnails. Below the grid it shows either a spinner while isLoading is true, or the add
 * and submit buttons. Both LiveData values are read with observeAsState, so the screen recomposes
 * whenever the list or the loading flag changes. Every action goes out through the three
 * callbacks, leaving navigation and the upload to the caller.
 */
package com.talveno.android.feature.today.tasks.detailsupplement

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.talveno.android.R
import com.talveno.android.feature.health.hub.documentsubmission.DocumentSubmissionViewModel

/**
 * Most images the view model keeps for one submission; the add button is hidden at this count.
 */
private const val MAX_IMAGES = 5

/**
 * Grid of the images chosen for a document submission, with buttons to add another image and to
 * submit them all. Tapping an image opens it full screen through [onImageClicked].
 */
@Composable
fun ImagesPresenterScreen(
    documentSubmissionViewModel: DocumentSubmissionViewModel,
    onImageClicked: (Uri) -> Unit,
    addNewImage: () -> Unit,
    onSubmitPhotos: () -> Unit
) {
    // Starts as an empty list until the LiveData holds a value, so submit begins disabled.
    val uris by documentSubmissionViewModel.selectedUris.observeAsState(emptyList())
    val isLoading by documentSubmissionViewModel.isLoading.observeAsState(false)

    Column(modifier = Modifier.fillMaxSize().padding(16.dp)) {
        // weight(1f) gives the grid whatever height the buttons leave, and the grid scrolls once
        // the thumbnails overflow it.
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            items(uris) { uri ->
                AsyncImage(
                    model = uri,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .aspectRatio(1f)
                        .clickable { onImageClicked(uri) }
                )
            }
        }
        // While uploading, the spinner replaces both buttons, so no second submit or add can start
        // mid-upload.
        if (isLoading) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
        } else {
            // Example: with 4 images the add button shows; after a fifth, 5 < 5 is false and only
            // submit remains.
            if (uris.size < MAX_IMAGES) {
                OutlinedButton(onClick = addNewImage, modifier = Modifier.fillMaxWidth()) {
                    Text(text = stringResource(R.string.add_image))
                }
            }
            // Disabled on an empty list so a submission never goes out without an image.
            Button(
                onClick = onSubmitPhotos,
                enabled = uris.isNotEmpty(),
                modifier = Modifier.fillMaxWidth()
            ) {
                Text(text = stringResource(R.string.submit))
            }
        }
    }
}
