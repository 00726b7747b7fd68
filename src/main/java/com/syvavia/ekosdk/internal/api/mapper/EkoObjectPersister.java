/*
 * Shared diff-and-save step for the list persisters. It maps network DTOs to objects and loads the
 * stored rows with the same ids in one query. It then inserts objects whose ids are not stored and
 * updates those that differ, using the row that the mapper's update returns. Callers wrap it in a
 * transaction when they need the inserts and updates applied together.
 */
package com.syvavia.ekosdk.internal.api.mapper;

import com.syvavia.ekosdk.EkoObject;
import com.syvavia.ekosdk.internal.api.dto.EkoObjectDto;
import com.syvavia.ekosdk.internal.data.dao.EkoObjectDao;
import com.github.davidmoten.guavamini.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import timber.log.Timber;

public abstract class EkoObjectPersister {

  private static final String TAG = EkoObjectPersister.class.getName();

  static <DTO extends EkoObjectDto, EKO extends EkoObject> void persistChanges(List<DTO> dtoList, EkoObjectMapper<DTO, EKO> mapper, EkoObjectDao<EKO> dao) {
    final List<EKO> objectListFromNetwork = mapper.map(dtoList);
    // Guava's uniqueIndex throws if two stored rows come back with the same id.
    final Map<String, EKO> objectMapFromDisk = Maps.uniqueIndex(
        dao.getByIdsNow(Lists.transform(objectListFromNetwork, EkoObject::getId)),
        EkoObject::getId);

    final List<EKO> newObjects = Lists.newArrayList();
    final List<EKO> changedObjects = Lists.newArrayList();

    for (EKO objectFromNetwork : objectListFromNetwork) {
      final String objectId = objectFromNetwork.getId();
      final EKO objectOnDisk = objectMapFromDisk.get(objectId);
      if (!objectMapFromDisk.containsKey(objectId)) {
        Timber.tag(TAG).i("new object: id: %s objectFromNetwork: %s", objectId, objectFromNetwork);
        newObjects.add(objectFromNetwork);
        continue;
      }

      // Equal objects are skipped, so unchanged rows cause no write. A differing one is replaced
      // by whatever mapper.update returns, which may be the disk copy itself.
      if (!Objects.equal(objectFromNetwork, objectOnDisk)) {
        final EKO changedObject = mapper.update(objectOnDisk, objectFromNetwork);
        Timber.tag(TAG).i("object changed: id: %s changedObject: %s", objectId, changedObject);
        changedObjects.add(changedObject);
      }
    }

    // An empty batch skips the DAO call, so nothing is inserted or updated.
    if (!newObjects.isEmpty()) {
      dao.insert(newObjects);
    }
    if (!changedObjects.isEmpty()) {
      dao.update(changedObjects);
    }
  }
}
