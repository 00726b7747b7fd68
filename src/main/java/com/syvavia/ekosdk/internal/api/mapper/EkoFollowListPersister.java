/*
 * Saves follow DTOs through the shared persistChanges diff with EkoFollowMapper; here the call is
 * made without wrapping it in a transaction.
 */
package com.syvavia.ekosdk.internal.api.mapper;

import com.syvavia.ekosdk.internal.api.dto.EkoFollowDto;
import com.syvavia.ekosdk.internal.data.UserDatabase;

import java.util.List;

public class EkoFollowListPersister extends EkoObjectPersister {

  public static void persist(List<EkoFollowDto> dtoList) {
    final UserDatabase database = UserDatabase.get();
    persistChanges(dtoList, EkoFollowMapper.MAPPER, database.followDao());
  }
}
