/*
 * A Room row in the "community" table, keyed by communityId, which is also exposed as the
 * EkoObject id. Fields marked @Ignore (user, avatarFile, categories) are not stored as columns and
 * are attached to the instance separately. equals and hashCode compare one fixed set of stored
 * fields, leaving out mid, editedAt and every @Ignore field. internalToString writes the same set
 * into the caller's helper and then defers to the base class.
 */
package com.syvavia.ekosdk.internal.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.elvivik.socialcloud.sdk.core.AmityTags
import com.syvavia.ekosdk.CategoryEkoObject
import com.syvavia.ekosdk.EkoCategoryIds
import com.syvavia.ekosdk.EkoObject
import com.syvavia.ekosdk.TaggedEkoObject
import com.syvavia.ekosdk.UserEntity
import com.syvavia.ekosdk.community.category.CommunityCategoryEntity
import com.syvavia.ekosdk.internal.EkoFileEntity
import com.google.common.base.MoreObjects
import com.google.common.base.Objects
import com.google.gson.JsonObject

import org.amity.types.ObjectId
import org.joda.time.DateTime

@Entity(tableName = "community")
open class CommunityEntity : EkoObject(), CategoryEkoObject, TaggedEkoObject {
    var mid: String = ""
    var path: String = ""
    var channelId: String? = null
    var userId: String? = null
    @Ignore
    var user: UserEntity? = null
    var displayName: String? = null
    var description: String? = null
    /**
     * These nullable flags start as false but can be set to null, and Objects.equal treats null
     * and false as different values, so two such entities compare unequal.
     */
    var isOfficial: Boolean? = false
    var isPublic: Boolean? = false
    var avatarFileId: String? = null
    @Ignore
    var avatarFile: EkoFileEntity? = null
    /**
     * A new instance gets a fresh ObjectId hex string as its key, so unsaved entities never share
     * a key until communityId is overwritten.
     */
    @PrimaryKey
    var communityId: String = ObjectId.get().toHexString()
    var onlyAdminCanPost: Boolean? = false
    var editedAt: DateTime? = null

    override var tags = AmityTags()

    /**
     * This field is not a Room column and is kept private, so the getter and setter below are the
     * only access.
     */
    @Ignore
    private var categories: List<CommunityCategoryEntity>? = null

    override var categoryIds: EkoCategoryIds = EkoCategoryIds()
    var postsCount: Int? = 0
    var membersCount: Int? = 0
    var isJoined: Boolean? = false
    var isDeleted: Boolean? = false

    var metadata: JsonObject? = null
    var needApprovalOnPostCreation: Boolean? = false

    /**
     * This maps the base-class id onto the primary key, so code working with EkoObject sees
     * communityId.
     */
    override val id: String
        get() = communityId

    /**
     * This returns an empty list when categories was never set, so callers need no null check.
     */
    fun getCategories(): List<CommunityCategoryEntity> {
        return categories ?: emptyList()
    }

    fun setCategories(categories: List<CommunityCategoryEntity>) {
        this.categories = categories
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        val that = other as? CommunityEntity ?: return false
        return Objects.equal(communityId, that.communityId) &&
                Objects.equal(path, that.path) &&
                Objects.equal(channelId, that.channelId) &&
                Objects.equal(userId, that.userId) &&
                Objects.equal(displayName, that.displayName) &&
                Objects.equal(description, that.description) &&
                Objects.equal(avatarFileId, that.avatarFileId) &&
                Objects.equal(isOfficial, that.isOfficial) &&
                Objects.equal(isPublic, that.isPublic) &&
                Objects.equal(onlyAdminCanPost, that.onlyAdminCanPost) &&
                Objects.equal(tags, that.tags) &&
                Objects.equal(metadata, that.metadata) &&
                Objects.equal(postsCount, that.postsCount) &&
                Objects.equal(membersCount, that.membersCount) &&
                Objects.equal(isJoined, that.isJoined) &&
                Objects.equal(isDeleted, that.isDeleted) &&
                Objects.equal(categoryIds, that.categoryIds) &&
                Objects.equal(needApprovalOnPostCreation, that.needApprovalOnPostCreation)
    }

    /**
     * This hashes exactly the fields that equals compares, so equal entities always hash alike;
     * the two lists must change together.
     */
    override fun hashCode(): Int {
        return Objects.hashCode(
            communityId,
            path,
            channelId,
            userId,
            displayName,
            description,
            avatarFileId,
            isOfficial,
            isPublic,
            onlyAdminCanPost,
            tags,
            metadata,
            postsCount,
            membersCount,
            isJoined,
            isDeleted,
            categoryIds,
            needApprovalOnPostCreation
        )
    }

    /**
     * When helper is null, nothing is added and the result comes from the base class alone.
     */
    override fun internalToString(helper: MoreObjects.ToStringHelper?): String {
        helper?.apply {
            add("communityId", communityId)
            add("path", path)
            add("channelId", channelId)
            add("userId", userId)
            add("displayName", displayName)
            add("description", description)
            add("avatarFileId", avatarFileId)
            add("isOfficial", isOfficial)
            add("isPublic", isPublic)
            add("onlyAdminCanPost", onlyAdminCanPost)
            add("tags", tags)
            add("metadata", metadata)
            add("postsCount", postsCount)
            add("membersCount", membersCount)
            add("isJoined", isJoined)
            // isDeleted is reported under the "isClosed" key
            add("isClosed", isDeleted)
            add("categoryIds", categoryIds)
            add("needApprovalOnPostCreation", needApprovalOnPostCreation)
        }

        return super.internalToString(helper)
    }
}
