/*
 * Base class shared by Room DAOs of EkoObject entities. Subclasses get generated insert, update
 * and delete methods, and save() builds an insert-or-update on top of them. save() reads the
 * stored rows through getByIdsNow, keeps only fresh objects at least as new as those rows, and
 * stamps an expiry on them. Subclasses change its behaviour by overriding getByIdsNow and
 * expiration.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update
import com.syvavia.ekosdk.EkoObject

import org.apache.commons.lang3.NotImplementedException
import org.joda.time.DateTime
import org.joda.time.Duration

@Suppress("UndocumentedPublicClass")
internal abstract class EkoObjectDao<EntityType : EkoObject> {

    @Suppress("FunctionNaming")
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertImpl(obj: EntityType)

    @Suppress("FunctionNaming")
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertImpl(objects: List<EntityType>)

    @Suppress("FunctionNaming")
    @Update
    abstract fun updateImpl(obj: EntityType)

    /*
       all delete
       - delete(list)
       - delete(obj)
   */
    @Delete
    abstract fun delete(objects: List<EntityType>)

    @Delete
    abstract fun delete(obj: EntityType)

    abstract fun deleteAll()

    @Suppress("MemberVisibilityCanBePrivate")
    open fun getByIdNow(id: String): EntityType? {
        // Calling this on a subclass that does not override it always throws.
        throw NotImplementedException(
                "%s not implemented getByIdNow() yet.".format(
                        this.javaClass.name
                )
        )
    }

    /**
     * Returning an empty list makes save() treat every object as new, so all of them go down the
     * insert path.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    open fun getByIdsNow(ids: List<String>): List<EntityType> {
        // Implementing DAOs should override this function.
        return emptyList()
    }

    open fun insert(obj: EntityType) {
        insertImpl(obj)
    }

    /*
        insert always replace. use 'save(list)' as insertOrUpdate
     */
    @Deprecated(
            "insert always replaces. use 'save()' as insertOrUpdate"
    )
    /**
     * REPLACE means a row that already exists is overwritten, with no check of updatedAt.
     */
    open fun insert(objects: List<EntityType>) {
        insertImpl(objects)
    }

    open fun update(obj: EntityType) {
        updateImpl(obj)
    }

    /**
     * Each object goes through the single-object update, so an override of update(obj) applies to
     * every element of the list.
     */
    open fun update(objects: List<EntityType>) {
        for (obj in objects) {
            update(obj)
        }
    }

    /**
     * Default lifetime added to the current time when save() sets expiresAt.
     */
    @Suppress("UndocumentedPublicProperty")
    open val expiration: Duration
        get() = Duration.standardMinutes(1)

    /**
     * To avoid data overwrite, this will set expiresAt at [EkoObject]
     *
     * Fresh objects that are older than the existing ones are not written.
     *
     * @param freshList Entities that will compare with existing.
     */
    open fun save(freshList: List<EntityType>) {
        // Rows are matched to fresh objects by id. If the lookup returns the same id twice,
        // associateBy keeps the last one.
        val existingList = getByIdsNow(freshList.map { it.id }).associateBy { it.id }
        val insertList = mutableListOf<EntityType>()
        val updateList = mutableListOf<EntityType>()

        freshList.forEach {
            val id = it.id
            val existing = existingList[id]
            // The timestamp is computed for each object, so items in one batch can get slightly
            // different expiry times.
            val newExpiresAt = DateTime.now().plus(expiration)

            // A fresh object with no stored row is inserted, and its expiresAt is set on the
            // caller's object.
            if (!existingList.containsKey(id)) {
                it.expiresAt = newExpiresAt
                insertList.add(it)
            } else if (it.updatedAt?.isAfter(existing?.updatedAt) == true || it.updatedAt?.isEqual(existing?.updatedAt) == true) {
                // Example: stored updatedAt is 10:00. A fresh 10:00 or 10:05 is updated, while a
                // fresh 09:59 is dropped. A fresh object with a null updatedAt is never written.
                it.expiresAt = newExpiresAt
                updateList.add(it)
            }
        }

        // Inserts run before updates, and an empty list skips its DAO call.
        if (insertList.isNotEmpty()) {
            insert(insertList)
        }

        if (updateList.isNotEmpty()) {
            update(updateList)
        }
    }
}
