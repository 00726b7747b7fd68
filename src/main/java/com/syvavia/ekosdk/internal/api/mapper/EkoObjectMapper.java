package com.syvavia.ekosdk.internal.api.mapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps one response DTO to one cached object. MAPPER constants implement it as a lambda.
 */
public interface EkoObjectMapper<DTO, EKO> {

  EKO map(DTO dto);

  /**
   * Maps each DTO in order. DTOs the single map rejects (null result) are left out.
   */
  default List<EKO> map(List<DTO> dtoList) {
    final List<EKO> result = new ArrayList<>(dtoList.size());
    for (DTO dto : dtoList) {
      final EKO eko = map(dto);
      if (eko != null) {
        result.add(eko);
      }
    }
    return result;
  }

  /**
   * Chooses what to write when an object is already on disk. By default the fresh object wins.
   */
  default EKO update(EKO objectOnDisk, EKO objectToSave) {
    return objectToSave;
  }
}
