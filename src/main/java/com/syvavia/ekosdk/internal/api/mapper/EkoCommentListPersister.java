/*
 * Writes a batch of comment DTOs from the network into the local user database. Comment rows go
 * through the shared persistChanges diff with EkoCommentMapper. Then, for each comment, the
 * current user's reactions are replaced when the DTO carries them. A flag row is also inserted or
 * updated for each comment; it takes the server flag but keeps any local flag already stored.
 */
package com.syvavia.ekosdk.internal.api.mapper;

import com.elvivik.socialcloud.sdk.AmityCoreClient;
import com.elvivik.socialcloud.sdk.core.data.reaction.ReactionRepository;
import com.elvivik.socialcloud.sdk.core.reaction.ReactionReferenceType;
import com.syvavia.ekosdk.internal.api.dto.EkoCommentDto;
import com.syvavia.ekosdk.internal.data.UserDatabase;
import com.syvavia.ekosdk.internal.data.dao.EkoCommentFlagDao;
import com.syvavia.ekosdk.internal.data.dao.EkoReactionDao;
import com.syvavia.ekosdk.internal.data.model.EkoCommentFlagEntity;
import com.google.common.collect.FluentIterable;

import java.util.List;

class EkoCommentListPersister extends EkoObjectPersister {

  static void persist(List<EkoCommentDto> dtoList) {
    final UserDatabase database = UserDatabase.get();
    // All writes below share one database transaction, so the comment rows, reactions and flags
    // are applied together.
    database.runInTransaction(() -> {
      persistChanges(dtoList, EkoCommentMapper.MAPPER, database.commentDao());

      for (EkoCommentDto dto: dtoList) {
        // A null list means the DTO says nothing about reactions, so stored ones are left alone;
        // an empty list deletes the user's reactions for this comment and inserts none.
        if (dto.getMyReactions() != null) {
          final EkoReactionDao reactionDao = database.reactionDao();
          reactionDao.deleteByReferenceIdAndUserId(dto.getCommentId(), ReactionReferenceType.COMMENT.getValue(), AmityCoreClient.INSTANCE.getUserId());
          reactionDao.insert(FluentIterable.from(dto.getMyReactions())
              .transform(s -> new ReactionRepository().createMyReaction(ReactionReferenceType.COMMENT, dto.getCommentId(), s))
              .toList());
        }

        final EkoCommentFlagDao commentFlagDao = database.commentFlagDao();
        final EkoCommentFlagEntity objectOnDisk = new EkoCommentFlagEntity();
        objectOnDisk.setCommentId(dto.getCommentId());
        objectOnDisk.setFlag(dto.getFlag());
        // Reading the stored row first lets its local flag carry over, because the fresh entity
        // built above has no local flag of its own.
        EkoCommentFlagEntity localObjectOnDisk = commentFlagDao.getByIdNow(dto.getCommentId());
        if (localObjectOnDisk != null) {
          objectOnDisk.setLocalFlag(localObjectOnDisk.getLocalFlag());
          commentFlagDao.update(objectOnDisk);
        } else {
          commentFlagDao.insert(objectOnDisk);
        }
      }
    });
  }
}
