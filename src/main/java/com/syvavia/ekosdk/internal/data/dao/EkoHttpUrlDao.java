/*
 * Room access to the http_url table, which is read as holding a single current URL record.
 */
package com.syvavia.ekosdk.internal.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.syvavia.ekosdk.internal.data.model.EkoHttpUrl;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

@Dao
public abstract class EkoHttpUrlDao {

    /**
     * REPLACE lets a record with an existing primary key overwrite the old row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(EkoHttpUrl httpUrl);

    /**
     * LIMIT 1 without ORDER BY returns whichever row SQLite reads first, so callers depend on the
     * table holding one row. The Flowable re-queries when http_url changes.
     */
    @Query("SELECT * from http_url LIMIT 1")
    public abstract Flowable<EkoHttpUrl> observeCurrentHttpUrl();

    /**
     * The same query as observeCurrentHttpUrl, run once.
     */
    @Query("SELECT * from http_url LIMIT 1")
    public abstract Maybe<EkoHttpUrl> getCurrentHttpUrl();
}
