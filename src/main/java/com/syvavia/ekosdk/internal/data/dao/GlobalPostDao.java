package com.syvavia.ekosdk.internal.data.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.syvavia.ekosdk.internal.entity.GlobalPostEntity;

/**
 * The ranked post ids of the global feed. New pages are ranked after the highest rank stored.
 */
@Dao
public abstract class GlobalPostDao extends EkoObjectDao<GlobalPostEntity> {

  /**
   * 0 when the feed holds no post.
   */
  @Query("SELECT IFNULL(MAX(rank), 0) FROM global_post")
  public abstract int getHighestRank();

  @Override
  @Query("DELETE FROM global_post")
  public abstract void deleteAll();
}
