/*
 * Holds a photo's id, owning user id, and its S3 bucket and key.
 */
package com.talveno.android.data.models

data class PhotoModel(
    val photoId: String,
    val userId: String,
    val s3Bucket: String,
    val s3Key: String
)
