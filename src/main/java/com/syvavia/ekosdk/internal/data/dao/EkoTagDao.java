package com.syvavia.ekosdk.internal.data.dao;

import com.syvavia.ekosdk.EkoObject;
import com.syvavia.ekosdk.TaggedEkoObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the DAOs that keep the tags of tagged objects in their own table, one row per tag, so
 * queries can filter by tag. update replaces an object's tag rows with the tags it holds.
 */
public abstract class EkoTagDao<TAG> {

  /**
   * Builds the tag row of one tag of one object.
   */
  public interface TagCreator<TAG> {
    TAG create(String ownerId, String tagName);
  }

  public abstract void deleteByOwnerId(String ownerId);

  public abstract void insertTags(List<TAG> tags);

  public static <E extends EkoObject & TaggedEkoObject, TAG> void update(E object, EkoTagDao<TAG> tagDao,
      TagCreator<TAG> creator) {
    tagDao.deleteByOwnerId(object.getId());
    final List<TAG> tags = new ArrayList<>();
    for (String tagName : object.getTags()) {
      tags.add(creator.create(object.getId(), tagName));
    }
    if (!tags.isEmpty()) {
      tagDao.insertTags(tags);
    }
  }

  public static <E extends EkoObject & TaggedEkoObject, TAG> void update(List<? extends E> objects,
      EkoTagDao<TAG> tagDao, TagCreator<TAG> creator) {
    for (E object : objects) {
      update(object, tagDao, creator);
    }
  }
}
