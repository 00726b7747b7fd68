/*
 * Gives Room access to tbl_stream_sessions: filtering by sync state, reading by session id and
 * moving sessions between sync states. Sync states are stored as the string keys of
 * StreamSessionSyncState.
 */
package com.syvavia.ekosdk.internal.data.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.syvavia.ekosdk.stream.StreamSessionSyncState;
import com.syvavia.ekosdk.stream.entity.EkoStreamSessionEntity;

import io.reactivex.rxjava3.core.Flowable;

import java.util.List;

@Dao
public abstract class EkoStreamSessionDao extends EkoObjectDao<EkoStreamSessionEntity> {


    /**
     * The array holds stored key strings, not enum values; Room re-emits the list whenever the
     * table changes.
     */
    public Flowable<List<EkoStreamSessionEntity>> getAll(String[] syncState) {
        return getAllImpl(syncState);
    }

    @Query("SELECT * FROM tbl_stream_sessions WHERE syncState IN (:syncState)")
    abstract Flowable<List<EkoStreamSessionEntity>> getAllImpl(String[] syncState);

    public Flowable<EkoStreamSessionEntity> getById(String sessionId) {
        return getByIdImpl(sessionId);
    }

    @Query("SELECT * FROM  tbl_stream_sessions WHERE sessionId = :sessionId")
    abstract Flowable<EkoStreamSessionEntity> getByIdImpl(String sessionId);


    @Override
    @Query("DELETE FROM tbl_stream_sessions")
    public abstract void deleteAll();

    /**
     * Moves every session in the old state to the new one in a single UPDATE; if three rows hold
     * the old key, all three get the new key. Both arguments are dereferenced through getKey, so
     * passing null throws NullPointerException.
     */
    public void updateSyncState(StreamSessionSyncState oldSyncState, StreamSessionSyncState newSyncState) {
        updateSyncStateImpl(oldSyncState.getKey(), newSyncState.getKey());
    }

    @Query("UPDATE tbl_stream_sessions SET syncState= :newSyncState WHERE syncState = :oldSyncState")
    abstract void updateSyncStateImpl(String oldSyncState, String newSyncState);

}
