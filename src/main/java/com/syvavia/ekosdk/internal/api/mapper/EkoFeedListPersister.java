/*
 * Stores feed DTOs by passing them, with EkoFeedMapper and the feed DAO, to the shared
 * persistChanges diff inside one database transaction.
 */
package com.syvavia.ekosdk.internal.api.mapper;

import com.syvavia.ekosdk.internal.api.dto.EkoFeedDto;
import com.syvavia.ekosdk.internal.data.UserDatabase;

import java.util.List;

public class EkoFeedListPersister extends EkoObjectPersister {

  public static void persist(List<EkoFeedDto> feedDtoList) {
    final UserDatabase database = UserDatabase.get();
    database.runInTransaction(() -> {
      persistChanges(feedDtoList, EkoFeedMapper.MAPPER, database.feedDao());
    });
  }

}
