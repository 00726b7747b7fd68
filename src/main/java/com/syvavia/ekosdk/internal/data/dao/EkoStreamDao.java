/*
 * Gives Room access to the stream table: paged and live lookups by status or id, a bulk localState
 * rewrite and a full clear. Public wrappers forward to generated queries, and getLatestStream
 * fixes its time bound at the moment it is called.
 */
package com.syvavia.ekosdk.internal.data.dao;

import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.SkipQueryVerification;

import com.syvavia.ekosdk.internal.entity.EkoStreamEntity;

import io.reactivex.rxjava3.core.Flowable;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Room DAO for stream.
 */
@Dao
public abstract class EkoStreamDao extends EkoObjectDao<EkoStreamEntity> {

    /**
     * Pages streams whose status is in trackedStates; there is no ORDER BY, so page order is
     * whatever SQLite returns.
     */
    public DataSource.Factory<Integer, EkoStreamEntity> getAll(String[] trackedStates) {
        return getAllImpl(trackedStates);
    }

    @Query("SELECT * FROM stream WHERE status in (:trackedStates)")
    abstract DataSource.Factory<Integer, EkoStreamEntity> getAllImpl(String[] trackedStates);

    public Flowable<EkoStreamEntity> getById(String streamId) {
        return getByIdImpl(streamId);
    }

    @Query("SELECT * FROM stream WHERE streamId = :streamId")
    abstract Flowable<EkoStreamEntity> getByIdImpl(String streamId);

    /**
     * Blocking single-row read on the calling thread; for an entity return type Room yields null
     * when no row matches.
     */
    @Override
    public EkoStreamEntity getByIdNow(String streamId) {
        return getByIdNowImpl(streamId);
    }

    @Query("SELECT * FROM stream WHERE streamId = :streamId")
    abstract EkoStreamEntity getByIdNowImpl(String streamId);

    /**
     * Despite the name, no row is removed: every row whose localState is 'ended' is rewritten to
     * 'live'.
     */
    public void softDelete() {
        softDeleteImpl();
    }

    @SkipQueryVerification
    @Query("UPDATE stream SET localState= 'live' WHERE localState = 'ended'")
    abstract void softDeleteImpl();

    @Override
    @Query("DELETE FROM stream")
    public abstract void deleteAll();

    /**
     * The bound is DateTime.now() at call time, so only streams created after this call can be
     * emitted, newest first and one at a time.
     */
    public Flowable<EkoStreamEntity> getLatestStream(List<String> streamingStatuses) {
        return getLatestStreamImpl(streamingStatuses, DateTime.now());
    }

    @SkipQueryVerification
    @Query("SELECT * FROM stream WHERE status IN (:streamingStatuses) AND  createdAt > :createdAt ORDER BY createdAt  DESC LIMIT 1")
    abstract Flowable<EkoStreamEntity> getLatestStreamImpl(List<String> streamingStatuses, DateTime createdAt);
}
