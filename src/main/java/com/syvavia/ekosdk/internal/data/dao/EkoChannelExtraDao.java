/*
 * Room access to channel_extra. Both insertOrUpdate overloads turn channel ids into new
 * EkoChannelExtra objects and send them as one batch to the IGNORE insert.
 */
package com.syvavia.ekosdk.internal.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.syvavia.ekosdk.EkoChannelExtra;
import com.syvavia.ekosdk.EkoChannelReadStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * The device-side extra row of each channel. insertOrUpdate makes sure a row exists and keeps an
 * existing one as it is.
 */
@Dao
public abstract class EkoChannelExtraDao {

  /**
   * IGNORE skips any row that conflicts with one already stored, so stored fields such as
   * readStatus are not reset.
   */
  @Insert(onConflict = OnConflictStrategy.IGNORE)
  abstract void insertIfAbsent(List<EkoChannelExtra> extras);

  /**
   * Wraps the id in a one-element list so that both overloads share the same insert path.
   */
  public void insertOrUpdate(String channelId) {
    final List<String> channelIds = new ArrayList<>();
    channelIds.add(channelId);
    insertOrUpdate(channelIds);
  }

  public void insertOrUpdate(List<String> channelIds) {
    final List<EkoChannelExtra> extras = new ArrayList<>();
    for (String channelId : channelIds) {
      extras.add(new EkoChannelExtra(channelId));
    }
    insertIfAbsent(extras);
  }

  @Query("DELETE FROM channel_extra WHERE channelId = :channelId")
  public abstract void deleteAllFromChannel(String channelId);

  /**
   * There is no WHERE clause, so every channel's row gets the same read status.
   */
  @Query("UPDATE channel_extra SET readStatus = :readStatus")
  public abstract void updateAllReadStatuses(EkoChannelReadStatus readStatus);
}
