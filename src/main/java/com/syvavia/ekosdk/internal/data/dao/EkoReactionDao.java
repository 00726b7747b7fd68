/*
 * Reads and deletes rows of the reaction table through Room, inheriting the shared entity
 * operations from EkoObjectDao. Each public wrapper forwards to an abstract query that Room
 * generates. The two "my reactions" lookups add the user id held by AmityCoreClient.INSTANCE, so
 * callers pass only the reference. Results come back as paging factories, Rx streams or plain
 * lists, depending on whether the caller wants paging, live updates or a one-shot read.
 */
package com.syvavia.ekosdk.internal.data.dao;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Query;
import androidx.room.SkipQueryVerification;
import androidx.room.Transaction;

import com.elvivik.socialcloud.sdk.AmityCoreClient;
import com.syvavia.ekosdk.internal.data.model.EkoReactionEntity;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Maybe;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Room DAO for reaction. Each public method wraps a package-private Room query, so callers
 * see one entry point per lookup.
 */
@Dao
public abstract class EkoReactionDao extends EkoObjectDao<EkoReactionEntity> {

    /**
     * Removes every reaction row in one transaction, whatever its reference or user.
     */
    @Override
    @Transaction
    @Query("DELETE FROM reaction")
    public abstract void deleteAll();

    @Override
    @Transaction
    @Delete
    public abstract void delete(EkoReactionEntity reaction);

    /**
     * Deletes rows that match all four columns; note the argument order is type before id here,
     * while the next two delete methods take id before type, so swapping them silently matches
     * nothing.
     */
    public void deleteByPrimaryKey(String referenceType, String referenceId, String userId, String reactionName) {
        deleteByPrimaryKeyImpl(referenceType, referenceId, userId, reactionName);
    }

    @Transaction
    @Query("DELETE FROM reaction WHERE referenceId=:referenceId AND referenceType=:referenceType AND userId=:userId AND reactionName=:reactionName")
    abstract void deleteByPrimaryKeyImpl(String referenceType, String referenceId, String userId, String reactionName);

    /**
     * Clears every reaction one user left on a reference, across all reaction names.
     */
    public void deleteByReferenceIdAndUserId(String referenceId, String referenceType, String userId) {
        deleteByReferenceIdAndUserIdImpl(referenceId, referenceType, userId);
    }

    @Transaction
    @Query("DELETE FROM reaction WHERE referenceId = :referenceId AND referenceType = :referenceType AND userId=:userId")
    abstract void deleteByReferenceIdAndUserIdImpl(String referenceId, String referenceType, String userId);


    /**
     * Clears all reactions on a reference, for every user and every name.
     */
    public void deleteByReferenceId(String referenceId, String referenceType) {
        deleteByReferenceIdImpl(referenceId, referenceType);
    }

    @Transaction
    @Query("DELETE FROM reaction WHERE referenceId = :referenceId AND referenceType = :referenceType")
    abstract void deleteByReferenceIdImpl(String referenceId, String referenceType);

    /**
     * Paging source ordered newest first by createdAt; Room invalidates the data sources it builds
     * when the reaction table changes, so pages refresh after writes.
     */
    public DataSource.Factory<Integer, EkoReactionEntity> getAllByReferenceId(String referenceId, String referenceType) {
        return getAllByReferenceIdImpl(referenceId, referenceType);
    }

    @Query("SELECT * FROM reaction where referenceId = :referenceId and referenceType =:referenceType ORDER BY createdAt DESC")
    abstract DataSource.Factory<Integer, EkoReactionEntity> getAllByReferenceIdImpl(String referenceId, String referenceType);


    /**
     * Same ordering and paging as getAllByReferenceId, narrowed to a single reaction name.
     */
    public DataSource.Factory<Integer, EkoReactionEntity> getAllByReferenceIdAndReactionName(String referenceId, String referenceType, String reactionName) {
        return getAllByReferenceIdAndReactionNameImpl(referenceId, referenceType, reactionName);
    }

    @Query("SELECT * FROM reaction where referenceId = :referenceId AND referenceType  = :referenceType AND reactionName = :reactionName ORDER BY createdAt DESC")
    abstract DataSource.Factory<Integer, EkoReactionEntity> getAllByReferenceIdAndReactionNameImpl(String referenceId, String referenceType, String reactionName);

    /**
     * The Maybe emits the matching row or completes empty; rows with deletedAt set are excluded,
     * so a soft-deleted reaction reads as absent.
     */
    public Maybe<EkoReactionEntity> getReactionByReferenceAndReactionName(String referenceType, String referenceId, String reactionName, String userId) {
        return getReactionByReferenceAndReactionNameImpl(referenceType, referenceId, reactionName, userId);
    }

    @Query("SELECT * FROM reaction WHERE referenceType = :referenceType AND referenceId = :referenceId AND reactionName = :reactionName AND deletedAt is null AND userId = :userId ")
    abstract Maybe<EkoReactionEntity> getReactionByReferenceAndReactionNameImpl(String referenceType, String referenceId, String reactionName, String userId);

    /**
     * Live list of the current user's reactions on one reference, re-emitted by Room whenever the
     * table changes; unlike the Maybe lookup above, it does not filter on deletedAt.
     */
    public Flowable<List<EkoReactionEntity>> getAllMyReactionsByReferenceTypeAndReferenceId(@NonNull String referenceType,
                                                                                            @NonNull String referenceId) {
        return getAllMyReactionsByReferenceTypeAndReferenceIdImpl(referenceType, referenceId, AmityCoreClient.INSTANCE.getUserId());
    }

    @Transaction
    @Query("SELECT * FROM reaction WHERE referenceType = :referenceType AND referenceId = :referenceId AND  userId = :userId")
    abstract Flowable<List<EkoReactionEntity>> getAllMyReactionsByReferenceTypeAndReferenceIdImpl(@NonNull String referenceType,
                                                                                                  @NonNull String referenceId, String userId);

    /**
     * Synchronous twin of the Flowable query; it runs on the calling thread, so Room refuses it on
     * the main thread unless the database allows main-thread queries.
     */
    public List<EkoReactionEntity> getAllMyReactionsByReferenceTypeAndReferenceIdNow(@NonNull String referenceType,
                                                                                     @NonNull String referenceId) {
        return getAllMyReactionsByReferenceTypeAndReferenceIdNowImpl(referenceType, referenceId, AmityCoreClient.INSTANCE.getUserId());
    }

    @Transaction
    @Query("SELECT * FROM reaction WHERE referenceType = :referenceType AND referenceId = :referenceId AND  userId = :userId")
    abstract List<EkoReactionEntity> getAllMyReactionsByReferenceTypeAndReferenceIdNowImpl(@NonNull String referenceType,
                                                                                           @NonNull String referenceId, String userId);


    /**
     * Strictly greater than, so a row whose createdAt equals sinceCreatedAt is left out.
     */
    @Nullable
    @Query("SELECT *  FROM reaction WHERE createdAt > :sinceCreatedAt")
    public abstract List<EkoReactionEntity> getAllAfterReactionId(@Nullable String sinceCreatedAt);

    @Nullable
    @Query("SELECT * FROM reaction WHERE createdAt < :beforeCreatedAt")
    public abstract List<EkoReactionEntity> getAllBeforeReactionId(@Nullable String beforeCreatedAt);

    /**
     * BETWEEN includes both ends, unlike the strict comparisons in the two queries above.
     */
    @Nullable
    @Query("SELECT * FROM reaction WHERE createdAt BETWEEN :startCreatedAt AND :endCreatedAt")
    public abstract List<EkoReactionEntity> getAllBetweenReactionId(@Nullable String startCreatedAt, @Nullable String endCreatedAt);

    /**
     * Oldest first, the reverse of the paging factories, and with no deletedAt filter.
     */
    @Nullable
    @Query("SELECT * FROM reaction WHERE referenceType = :referenceType AND referenceId = :referenceId ORDER BY createdAt ASC")
    public abstract List<EkoReactionEntity> getAllByReferenceTypeAndReferenceId(String referenceType, String referenceId);


    /**
     * Picks the query by name: null or "" uses the unnamed variant, while "like" adds reactionName
     * = 'like'. Both emit the newest row created after createdAt whose deletedAt equals its
     * createdAt.
     */
    public Flowable<EkoReactionEntity> getLatestReaction(@NonNull String referenceType, @NonNull String referenceId, String reactionName
            , DateTime createdAt) {
        if (reactionName == null || reactionName.isEmpty()) {
            return getLatestReactionWithoutReactionNameImpl(referenceType, referenceId, createdAt);
        } else {
            return getLatestReactionImpl(referenceType, referenceId, reactionName, createdAt);
        }
    }

    /**
     * Room skips compile-time checking of this SQL, so a wrong column name only fails at runtime.
     */
    @SkipQueryVerification
    @Query("SELECT * from reaction where referenceType = :referenceType AND referenceId = :referenceId AND reactionName=:reactionName and deletedAt = createdAt AND createdAt > :createdAt ORDER BY createdAt DESC LIMIT 1")
    public abstract Flowable<EkoReactionEntity> getLatestReactionImpl(@NonNull String referenceType, @NonNull String referenceId, String reactionName
            , DateTime createdAt);

    /**
     * Same match and ordering as getLatestReactionImpl, but for any reaction name.
     */
    @SkipQueryVerification
    @Query("SELECT * from reaction where referenceType = :referenceType AND referenceId = :referenceId AND deletedAt = createdAt AND createdAt > :createdAt ORDER BY createdAt DESC LIMIT 1")
    public abstract Flowable<EkoReactionEntity> getLatestReactionWithoutReactionNameImpl(@NonNull String referenceType, @NonNull String referenceId, DateTime createdAt);
}
