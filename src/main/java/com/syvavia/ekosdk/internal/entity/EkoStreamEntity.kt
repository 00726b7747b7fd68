/*
 * A Room row in the "stream" table, keyed by streamId. It holds a broadcast's text, JSON blobs and
 * status string as columns. The thumbnail file and user entity are not stored; callers attach them
 * through setters. The computed properties thumbnailImage, user and streamStatus turn the attached
 * or raw values into public types again on every read. equals compares thirteen stored fields, and
 * hashCode covers all of them except isDeleted.
 */
package com.syvavia.ekosdk.internal.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.elvivik.socialcloud.sdk.core.file.AmityImage
import com.elvivik.socialcloud.sdk.core.user.AmityUser
import com.elvivik.socialcloud.sdk.video.stream.AmityStream
import com.syvavia.ekosdk.EkoObject
import com.syvavia.ekosdk.UserEntity
import com.syvavia.ekosdk.internal.EkoFileEntity
import com.syvavia.ekosdk.internal.mapper.AmityFilePropertiesMapper
import com.syvavia.ekosdk.internal.mapper.EkoUserMapper
import com.google.common.base.MoreObjects
import com.google.common.base.Objects
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import org.amity.types.ObjectId

@Entity(tableName = "stream")
open class EkoStreamEntity : EkoObject() {

    /**
     * A new instance gets a fresh ObjectId hex string as its key until the real id is assigned.
     */
    @PrimaryKey
    var streamId: String = ObjectId.get().toHexString()

    var title: String? = null
    var description: String? = null

    var status: String? = null

    var metadata: JsonObject? = null
    var watcherData: JsonObject? = null
    var broadcasterData: JsonObject? = null
    var recordings: JsonArray? = null
    var thumbnailFileId: String? = null

    /**
     * The thumbnail file and user entity are kept private and are readable only through the mapped
     * properties below.
     */
    @Ignore
    private var thumbnailFile: EkoFileEntity? = null

    @Ignore
    private var userEntity: UserEntity? = null

    var userId: String? = null

    /**
     * Unlike most fields, these two flags are non-null and default to false.
     */
    var isReconnecting: Boolean = false
    var resolution: String? = null
    var isDeleted: Boolean = false

    override val id: String
        get() = streamId

    fun setThumbnailFile(thumbnailFile: EkoFileEntity?) {
        this.thumbnailFile = thumbnailFile
    }

    fun setUser(userEntity: UserEntity?) {
        this.userEntity = userEntity
    }

    /**
     * Each read runs a new mapper over thumbnailFile. When the mapper returns a value, an
     * AmityImage is built around thumbnailFileId, which must then be non-null or the !! throws.
     */
    val thumbnailImage: AmityImage?
        get() = AmityFilePropertiesMapper().map(thumbnailFile)
            ?.let { AmityImage(thumbnailFileId!!, null, it) }

    /**
     * This is null when no user entity is attached; otherwise a fresh EkoUserMapper converts it on
     * each access.
     */
    val user: AmityUser?
        get() = userEntity?.let { EkoUserMapper().map(it) }

    /**
     * The raw status string is converted through enumOf on every read, so the column keeps
     * whatever text was stored.
     */
    val streamStatus: AmityStream.Status?
        get() = AmityStream.Status.enumOf(status)

    /**
     * The `is` check lets subclass instances be equal. The attached thumbnail file and user never
     * take part in the comparison.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other === this) return true
        if (other !is EkoStreamEntity) return false

        return Objects.equal(streamId, other.streamId) &&
            Objects.equal(title, other.title) &&
            Objects.equal(isReconnecting, other.isReconnecting) &&
            Objects.equal(description, other.description) &&
            Objects.equal(thumbnailFileId, other.thumbnailFileId) &&
            Objects.equal(userId, other.userId) &&
            Objects.equal(metadata, other.metadata) &&
            Objects.equal(watcherData, other.watcherData) &&
            Objects.equal(broadcasterData, other.broadcasterData) &&
            Objects.equal(recordings, other.recordings) &&
            Objects.equal(status, other.status) &&
            Objects.equal(isDeleted, other.isDeleted) &&
            Objects.equal(resolution, other.resolution)
    }

    /**
     * isDeleted is omitted here, so streams that differ only in that flag share a hash but still
     * compare unequal.
     */
    override fun hashCode(): Int {
        return Objects.hashCode(
            streamId,
            isReconnecting,
            title,
            description,
            metadata,
            thumbnailFileId,
            userId,
            watcherData,
            broadcasterData,
            recordings,
            status,
            resolution
        )
    }

    /**
     * isDeleted is the last entry written, after status and resolution.
     */
    override fun internalToString(helper: MoreObjects.ToStringHelper?): String {
        helper?.apply {
            add("streamId", streamId)
            add("isReconnecting", isReconnecting)
            add("title", title)
            add("description", description)
            add("metadata", metadata)
            add("watcherData", watcherData)
            add("broadcasterData", broadcasterData)
            add("recordings", recordings)
            add("thumbnailFileId", thumbnailFileId)
            add("userId", userId)
            add("status", status)
            add("resolution", resolution)
            add("isDeleted", isDeleted)
        }

        return super.internalToString(helper)
    }
}
