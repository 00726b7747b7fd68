/*
 * Room queries for channel tags that implement the EkoTagDao operations: delete by owning channel
 * and batch insert with REPLACE.
 */
package com.syvavia.ekosdk.internal.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.syvavia.ekosdk.internal.data.model.EkoChannelTag;

import java.util.List;

@Dao
public abstract class EkoChannelTagDao extends EkoTagDao<EkoChannelTag> {

  /**
   * ownerId binds to channelId, because a channel tag's owner is its channel.
   */
  @Override
  @Query("DELETE FROM channel_tag WHERE channelId = :ownerId")
  public abstract void deleteByOwnerId(String ownerId);

  @Override
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  public abstract void insertTags(List<EkoChannelTag> tags);
}
