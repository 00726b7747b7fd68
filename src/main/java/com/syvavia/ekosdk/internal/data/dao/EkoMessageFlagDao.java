/*
 * Room access to the message_flag table, keyed by messageId. The one-shot lookup serves
 * EkoObjectDao's getByIdNow, the Flowable emits again as the table changes, and deleteAll wipes
 * every flag.
 */
package com.syvavia.ekosdk.internal.data.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.syvavia.ekosdk.internal.data.model.EkoMessageFlag;

import io.reactivex.rxjava3.core.Flowable;

@Dao
public abstract class EkoMessageFlagDao extends EkoObjectDao<EkoMessageFlag> {

  @Query("SELECT * FROM message_flag WHERE messageId = :messageId LIMIT 1")
  abstract EkoMessageFlag getByIdNowImpl(String messageId);

  @Override
  public EkoMessageFlag getByIdNow(String messageId) {
    return getByIdNowImpl(messageId);
  }

  @Query("SELECT * FROM message_flag WHERE messageId = :messageId LIMIT 1")
  abstract Flowable<EkoMessageFlag> getByMessageIdImpl(String messageId);

  /**
   * Returns at most one flag row per message, because of LIMIT 1.
   */
  public Flowable<EkoMessageFlag> getByMessageId(String messageId) {
    return getByMessageIdImpl(messageId);
  }

  @Override
  @Query("DELETE FROM message_flag")
  public abstract void deleteAll();
}
