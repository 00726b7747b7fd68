/*
 * Room binding of EkoTagDao for message tags; EkoTagDao.update calls deleteByOwnerId and then
 * insertTags to rewrite one message's rows.
 */
package com.syvavia.ekosdk.internal.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.syvavia.ekosdk.internal.data.model.EkoMessageTag;

import java.util.List;

@Dao
public abstract class EkoMessageTagDao extends EkoTagDao<EkoMessageTag> {

  @Override
  @Query("DELETE FROM message_tag WHERE messageId = :ownerId")
  public abstract void deleteByOwnerId(String ownerId);

  /**
   * With REPLACE, a list that repeats a tag name still goes in, leaving one row per messageId and
   * tagName.
   */
  @Override
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  public abstract void insertTags(List<EkoMessageTag> tags);
}
