/*
 * DAO for tombstone records. It reuses the EkoObjectDao save logic with a longer expiry and adds a
 * lookup by object id and model type.
 */
package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao
import androidx.room.Query

import com.syvavia.ekosdk.internal.entity.TombstoneEntity

import org.joda.time.Duration

@Dao
internal abstract class TombstoneDao : EkoObjectDao<TombstoneEntity>() {

    /**
     * Tombstones stored through save() expire three minutes after the write, instead of the
     * default one minute.
     */
    override val expiration: Duration
        get() = Duration.standardMinutes(3)

    /**
     * Both columns must match. The method returns null when no tombstone exists.
     */
    @Query("select * from tombstone_entity where objectId == :objectId AND tombstoneModelType == :tombstoneModelType")
    abstract fun getTombstone(objectId: String, tombstoneModelType: String): TombstoneEntity?

    @Query("delete from tombstone_entity")
    abstract override fun deleteAll()

}
