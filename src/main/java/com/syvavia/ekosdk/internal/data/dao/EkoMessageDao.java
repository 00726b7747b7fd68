/*
 * Room access to the message table, extended to keep message_tag rows in line with message writes.
 * Queries filter by channel, optional parent message, included and excluded tags, deletion flag
 * and optionally message type, and are offered as a paging DataSource, a full-list Flowable, or a
 * newest-one Flowable. The public wrappers turn AmityTags into arrays together with "has tags"
 * flags, and choose the typed or untyped query depending on whether the type list is empty. Insert
 * and update first write the message and then pass it to EkoTagDao with messageTagDao.
 */
package com.syvavia.ekosdk.internal.data.dao;

import co.amity.rxremotemediator.AmityPagingDao;
import androidx.paging.DataSource;
import androidx.room.Dao;
import androidx.room.Query;

import com.elvivik.socialcloud.sdk.core.AmityTags;
import com.syvavia.ekosdk.internal.EkoMessageEntity;
import com.syvavia.ekosdk.internal.data.UserDatabase;
import com.syvavia.ekosdk.internal.data.model.EkoMessageTag;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Flowable;

import java.util.List;

import org.joda.time.DateTime;

@Dao
public abstract class EkoMessageDao
    extends EkoObjectDao<EkoMessageEntity>
    implements AmityPagingDao<EkoMessageEntity> {

  /**
   * Fetched from the UserDatabase singleton when the DAO is built, so UserDatabase.get() must
   * already return an open database by then.
   */
  private final EkoMessageTagDao messageTagDao = UserDatabase.get().messageTagDao();

  EkoMessageDao() {
    super();
  }

  /**
   * Parent filtering only applies when isFilterByParentId is true; then a null parentId matches
   * only top-level rows (parentId IS NULL), since "parentId = NULL" is never true in SQL.
   * Including tags keep messages having any listed tag. Excluding tags are applied with no guard
   * flag.
   */
  @Deprecated
  @Query("SELECT * FROM message WHERE channelId = :channelId AND (CASE WHEN :isFilterByParentId THEN ((:parentId IS NULL AND parentId IS NULL) OR parentId = :parentId) ELSE 1 END) AND (CASE WHEN :hasIncludingTags THEN messageId IN (SELECT messageId FROM message_tag WHERE tagName IN (:includingTags)) ELSE 1 END) AND messageId NOT IN (SELECT messageId FROM message_tag WHERE tagName IN (:excludingTags)) AND (:isDeleted IS NULL OR isDeleted = :isDeleted) ORDER BY channelSegment DESC")
  abstract DataSource.Factory<Integer, EkoMessageEntity> getDataSourceImpl(
      String channelId,
      boolean isFilterByParentId,
      String parentId,
      boolean hasIncludingTags,
      String[] includingTags,
      String[] excludingTags,
      Boolean isDeleted);

  @SuppressWarnings("AmbiguousMethodReference")
  public DataSource.Factory<Integer, EkoMessageEntity> getDataSource(String channelId,
      boolean isFilterByParentId,
      String parentId,
      AmityTags includingTags,
      AmityTags excludingTags,
      Boolean isDeleted
  ) {
    // The flag exists because the SQL needs a separate switch to skip the including-tag subquery;
    // for example, empty tags give hasIncludingTags false and the CASE yields 1.
    boolean hasIncludingTags = !includingTags.isEmpty();
    return getDataSourceImpl(channelId, isFilterByParentId, parentId, hasIncludingTags, includingTags.toArray(new String[0]), excludingTags.toArray(new String[0]), isDeleted);
  }

  /**
   * The int parameters limit and count are compared to the hash and nonce columns of
   * amity_paging_id, leaving out message ids recorded under that pair. Only messages created after
   * currentTime count, and the newest by createdAt is returned.
   */
  @SuppressWarnings("AmbiguousMethodReference")
  @Query("SELECT * FROM message WHERE channelId = :channelId AND (CASE WHEN :isFilterByParentId THEN ((:parentId IS NULL AND parentId IS NULL) OR parentId = :parentId) ELSE 1 END) AND (CASE WHEN :hasIncludingTags THEN messageId IN (SELECT messageId FROM message_tag WHERE tagName IN (:includingTags)) ELSE 1 END) AND (CASE WHEN :hasExcludingTags THEN messageId NOT IN (SELECT messageId FROM message_tag WHERE tagName IN (:excludingTags)) ELSE 1 END) AND (:isDeleted IS NULL OR isDeleted = :isDeleted) AND createdAt > :currentTime AND messageId NOT IN (SELECT id FROM amity_paging_id WHERE hash = :limit AND nonce = :count) ORDER BY createdAt DESC LIMIT 1")
  abstract Flowable<EkoMessageEntity> getLatestMessageImpl(String channelId,
      Boolean isFilterByParentId,
      String parentId,
      boolean hasIncludingTags,
      String[] includingTags,
      boolean hasExcludingTags,
      String[] excludingTags,
      Boolean isDeleted,
      int limit, int count, DateTime currentTime);

  @SuppressWarnings("AmbiguousMethodReference")
  @Query("SELECT * FROM message WHERE channelId = :channelId AND (CASE WHEN :isFilterByParentId THEN ((:parentId IS NULL AND parentId IS NULL) OR parentId = :parentId) ELSE 1 END) AND (CASE WHEN :hasIncludingTags THEN messageId IN (SELECT messageId FROM message_tag WHERE tagName IN (:includingTags)) ELSE 1 END) AND (CASE WHEN :hasExcludingTags THEN messageId NOT IN (SELECT messageId FROM message_tag WHERE tagName IN (:excludingTags)) ELSE 1 END) AND (:isDeleted IS NULL OR isDeleted = :isDeleted) AND type IN (:type) AND createdAt > :currentTime AND messageId NOT IN (SELECT id FROM amity_paging_id WHERE hash = :limit AND nonce = :count) ORDER BY createdAt DESC LIMIT 1")
  abstract Flowable<EkoMessageEntity> getLatestMessageWithTypeImpl(String channelId,
      Boolean isFilterByParentId,
      String parentId,
      boolean hasIncludingTags,
      String[] includingTags,
      boolean hasExcludingTags,
      String[] excludingTags,
      Boolean isDeleted,
      List<String> type,
      int limit, int count, DateTime currentTime);

  @SuppressWarnings("AmbiguousMethodReference")
  public Flowable<EkoMessageEntity> getLatestMessage(String channelId,
      Boolean isFilterByParentId,
      String parentId,
      String[] includingTags,
      String[] excludingTags,
      Boolean isDeleted,
      List<String> type,
      int limit, int count, DateTime currentTime
  ) {
    // Example: includingTags {"a"} and excludingTags {} give true and false, so only the including
    // subquery takes part.
    boolean hasIncludingTags = (includingTags.length > 0);
    boolean hasExcludingTags = (excludingTags.length > 0);

    //noinspection ConstantConditions
    return (type.isEmpty())
        ? getLatestMessageImpl(channelId, isFilterByParentId, parentId, hasIncludingTags, includingTags, hasExcludingTags, excludingTags, isDeleted, limit, count, currentTime)
        : getLatestMessageWithTypeImpl(channelId, isFilterByParentId, parentId, hasIncludingTags, includingTags, hasExcludingTags, excludingTags, isDeleted, type, limit, count, currentTime);
  }

  @SuppressWarnings("AmbiguousMethodReference")
  public Flowable<EkoMessageEntity> getLatestMessage(String channelId) {
    // A null isDeleted turns off the deletion filter, so deleted messages count too.
    return getLatestMessageImpl(channelId, null);
  }

  @SuppressWarnings("AmbiguousMethodReference")
  public Flowable<EkoMessageEntity> getLatestMessage(String channelId,
      Boolean isDeleted) {
    return getLatestMessageImpl(channelId, isDeleted);
  }

  /**
   * Unlike the filtered variants, this orders by channelSegment rather than createdAt and has no
   * time cutoff.
   */
  @SuppressWarnings("AmbiguousMethodReference")
  @Query("SELECT * FROM message WHERE channelId = :channelId AND (:isDeleted IS NULL OR isDeleted = :isDeleted) ORDER BY channelSegment DESC LIMIT 1")
  abstract Flowable<EkoMessageEntity> getLatestMessageImpl(String channelId,
      Boolean isDeleted);

  public void softDeleteFromChannelByUserId(String channelId, String userId) {
    softDeleteFromChannelByUserIdImpl(channelId, userId);
  }

  /**
   * Soft delete: the rows stay and are only flagged, so queries with isDeleted null still return
   * them.
   */
  @SuppressWarnings("AmbiguousMethodReference")
  @Query("UPDATE message SET isDeleted = 1 WHERE channelId = :channelId AND userId = :userId")
  abstract void softDeleteFromChannelByUserIdImpl(String channelId, String userId);

  /**
   * Delete all messages except a number of [retainCount] latest messages.
   *
   * @param channelId   to apply a purging process
   * @param retainCount number of message to keep at most
   */
  public void retainLatestFromChannel(String channelId, int retainCount) {
    // Example: with 10 messages in the channel and retainCount 3, getOldMessages skips the 3
    // highest channelSegment values and returns the other 7 to delete.
    delete(getOldMessages(channelId, retainCount));
  }

  public void updateUser(String userId) {
    updateUserImpl(userId);
  }

  /**
   * Sets userId to its own value, so no data changes; the effect is the write itself on the
   * message table, which Room's table observers react to.
   */
  @Query("UPDATE message SET userId = userId WHERE userId = :userId")
  abstract void updateUserImpl(String userId);

  @Override
  public void insert(EkoMessageEntity message) {
    // The message row is written before its tags, with EkoMessageTag::create as the factory
    // EkoTagDao uses for tag rows.
    super.insert(message);
    EkoTagDao.update(message, messageTagDao, EkoMessageTag::create);
  }

  @Override
  public void insert(List<? extends EkoMessageEntity> objects) {
    // The list form follows the same order: all messages first, then their tags.
    super.insert(objects);
    EkoTagDao.update(objects, messageTagDao, EkoMessageTag::create);
  }

  @Override
  public void update(EkoMessageEntity message) {
    // Updates also resync tags, because a message's tag set can change.
    super.update(message);
    EkoTagDao.update(message, messageTagDao, EkoMessageTag::create);
  }

  @SuppressWarnings("AmbiguousMethodReference")
  @Query("SELECT * FROM message WHERE messageId = :messageId LIMIT 1")
  abstract Flowable<EkoMessageEntity> getByIdImpl(String messageId);

  @SuppressWarnings("AmbiguousMethodReference")
  public Flowable<EkoMessageEntity> getById(String messageId) {
    return getByIdImpl(messageId);
  }

  @SuppressWarnings("AmbiguousMethodReference")
  @Query("SELECT * FROM message WHERE messageId = :messageId LIMIT 1")
  abstract EkoMessageEntity getByIdNowImpl(String messageId);

  @Override
  public EkoMessageEntity getByIdNow(String messageId) {
    return getByIdNowImpl(messageId);
  }

  @Query("SELECT * FROM message WHERE messageId IN (:ids)")
  abstract List<EkoMessageEntity> getByIdsNowImpl(List<String> ids);

  @Override
  public List<EkoMessageEntity> getByIdsNow(List<String> ids) {
    return getByIdsNowImpl(ids);
  }

  @SuppressWarnings("AmbiguousMethodReference")
  @Query("SELECT * FROM message WHERE channelId = :channelId AND (CASE WHEN :isFilterByParentId THEN ((:parentId IS NULL AND parentId IS NULL) OR parentId = :parentId) ELSE 1 END) AND (CASE WHEN :hasIncludingTags THEN messageId IN (SELECT messageId FROM message_tag WHERE tagName IN (:includingTags)) ELSE 1 END) AND messageId NOT IN (SELECT messageId FROM message_tag WHERE tagName IN (:excludingTags)) AND (:isDeleted IS NULL OR isDeleted = :isDeleted) ORDER BY channelSegment ASC")
  abstract Flowable<List<EkoMessageEntity>> observeMessagesImpl(String channelId,
      boolean isFilterByParentId,
      String parentId,
      boolean hasIncludingTags,
      String[] includingTags,
      String[] excludingTags,
      Boolean isDeleted);

  /**
   * Same filters as the paging source, but emits the whole matching list, oldest channelSegment
   * first, and again on each change.
   */
  public Flowable<List<EkoMessageEntity>> observeMessages(String channelId,
      boolean isFilterByParentId,
      String parentId,
      AmityTags includingTags,
      AmityTags excludingTags,
      Boolean isDeleted,
      List<String> type
  ) {

    // Both the typed and untyped branches get the same tag arrays; only the type filter differs.
    boolean hasIncludingTags = !includingTags.isEmpty();
    return (type.isEmpty())
        ? observeMessagesImpl(channelId, isFilterByParentId, parentId, hasIncludingTags, includingTags.toArray(new String[0]), excludingTags.toArray(new String[0]), isDeleted)
        : observeMessagesWithTypeImpl(channelId, isFilterByParentId, parentId, hasIncludingTags, includingTags.toArray(new String[0]), excludingTags.toArray(new String[0]), isDeleted, type);
  }

  @Query("SELECT * FROM message WHERE channelId = :channelId AND (CASE WHEN :isFilterByParentId THEN ((:parentId IS NULL AND parentId IS NULL) OR parentId = :parentId) ELSE 1 END) AND (CASE WHEN :hasIncludingTags THEN messageId IN (SELECT messageId FROM message_tag WHERE tagName IN (:includingTags)) ELSE 1 END) AND messageId NOT IN (SELECT messageId FROM message_tag WHERE tagName IN (:excludingTags)) AND (:isDeleted IS NULL OR isDeleted = :isDeleted) AND type IN (:type) ORDER BY channelSegment ASC")
  abstract Flowable<List<EkoMessageEntity>> observeMessagesWithTypeImpl(String channelId,
      boolean isFilterByParentId,
      String parentId,
      boolean hasIncludingTags,
      String[] includingTags,
      String[] excludingTags,
      Boolean isDeleted,
      List<String> type);

  /**
   * In SQLite, LIMIT -1 means no limit, so this returns every row after the first retainCount by
   * descending channelSegment. A retainCount of 0 returns the whole channel.
   */
  @Query("SELECT * FROM message WHERE channelId = :channelId ORDER BY channelSegment DESC LIMIT -1 OFFSET :retainCount")
  abstract List<EkoMessageEntity> getOldMessages(String channelId, int retainCount);

  /**
   * IFNULL makes an empty channel report 0 instead of null, which an int return could not hold.
   */
  @Query("SELECT IFNULL(MAX(channelSegment), 0) FROM message WHERE channelId = :channelId")
  public abstract int getHighestChannelSegment(String channelId);

  @Query("UPDATE message SET syncState = :syncState WHERE messageId = :messageId")
  public abstract Completable updateSyncState(String messageId, String syncState);

  @Query("DELETE FROM message WHERE messageId = :messageId")
  public abstract Completable hardDeleteMessage(String messageId);

  @Deprecated
  @Query("SELECT COUNT(*) FROM message")
  public abstract Flowable<Integer> getCount();

  @Deprecated
  @Query("SELECT COUNT(*) FROM message WHERE channelId = :channelId")
  public abstract Flowable<Integer> getCount(String channelId);

  @Query("DELETE FROM message WHERE channelId = :channelId")
  public abstract void hardDeleteAllFromChannel(String channelId);

  /**
   * Despite the name, this only flags rows as deleted, while hardDeleteAllFromChannel removes
   * them.
   */
  @Query("UPDATE message SET isDeleted = 1 WHERE channelId = :channelId")
  public abstract void deleteAllFromChannel(String channelId);

  /**
   * Messages left in 'syncing' by an earlier run are moved to 'failed'; rows in any other state
   * are left as they are.
   */
  @Query("UPDATE message SET syncState = 'failed' WHERE syncState = 'syncing'")
  public abstract void cleanUpSyncingStateOnStartup();

  @Query("UPDATE message SET syncState = 'failed' WHERE syncState = 'uploading'")
  public abstract void cleanUpUploadingStateOnStartup();

  @Override
  @Query("DELETE FROM message")
  public abstract void deleteAll();
}
