/*
 * Room access to the api_key table: one REPLACE insert and four reads of the same LIMIT 1 query,
 * which differ only in how the row is delivered.
 */
package com.syvavia.ekosdk.internal.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.syvavia.ekosdk.internal.data.model.EkoApiKey;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;

/**
 * Storage access for the API key record that setup stores. The reads return at most one row.
 */
@Dao
public abstract class EkoApiKeyDao {

    /**
     * REPLACE overwrites a row with the same primary key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(EkoApiKey apiKey);

    /**
     * Emits again on each change to api_key, and emits nothing while the table is empty.
     */
    @Query("SELECT * from api_key LIMIT 1")
    public abstract Flowable<EkoApiKey> getCurrentApiKeyFlowable();

    /**
     * Completes empty when no key is stored.
     */
    @Query("SELECT * from api_key LIMIT 1")
    public abstract Maybe<EkoApiKey> getCurrentApiKey();

    /**
     * Errors with EmptyResultSetException when no key is stored.
     */
    @Query("SELECT * from api_key LIMIT 1")
    public abstract Single<EkoApiKey> getCurrentApiKeySingle();

    /**
     * Blocking read that returns null when no key is stored.
     */
    @Query("SELECT * from api_key LIMIT 1")
    public abstract EkoApiKey getCurrentApiKeyNow();
}
