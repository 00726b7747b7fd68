/*
 * Saves community category DTOs to the local database by running the shared persistChanges diff
 * with EkoCommunityCategoryMapper inside one transaction.
 */
package com.syvavia.ekosdk.internal.api.mapper;

import com.syvavia.ekosdk.internal.api.dto.EkoCommunityCategoryDto;
import com.syvavia.ekosdk.internal.data.UserDatabase;

import java.util.List;

public class EkoCommunityCategoryListPersister extends EkoObjectPersister {
  public static void persist(List<EkoCommunityCategoryDto> dtoList) {
    final UserDatabase database = UserDatabase.get();
    database.runInTransaction(() -> {
      persistChanges(dtoList, EkoCommunityCategoryMapper.MAPPER, database.communityCategoryDao());
    });
  }

}
