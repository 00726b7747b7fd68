/*
 * Saves a batch of post DTOs to the local user database inside one transaction. The posts go
 * through persistChanges with the post mapper. Then, for each post, the current user's reactions
 * are replaced and a flag row is written or updated. Because all of this runs inside
 * runInTransaction, the post rows and their reaction and flag rows are committed together.
 */
package com.syvavia.ekosdk.internal.api.mapper;

import com.elvivik.socialcloud.sdk.AmityCoreClient;
import com.elvivik.socialcloud.sdk.core.data.reaction.ReactionRepository;
import com.elvivik.socialcloud.sdk.core.reaction.ReactionReferenceType;
import com.syvavia.ekosdk.internal.api.dto.EkoPostDto;
import com.syvavia.ekosdk.internal.data.UserDatabase;
import com.syvavia.ekosdk.internal.data.dao.EkoPostFlagDao;
import com.syvavia.ekosdk.internal.data.dao.EkoReactionDao;
import com.syvavia.ekosdk.internal.data.model.EkoPostFlag;
import com.google.common.collect.FluentIterable;

import java.util.List;

class EkoPostListPersister extends EkoObjectPersister {

    static void persist(List<EkoPostDto> dtoList) {
        UserDatabase userDatabase = UserDatabase.get();
        userDatabase.runInTransaction(() -> {
            persistChanges(dtoList, EkoPostMapper.MAPPER, userDatabase.postDao());
            for (EkoPostDto postDto : dtoList) {
                // A null reaction list leaves the stored reactions untouched, while a non-null
                // empty list still clears them.
                if (postDto.getMyReactions() != null) {
                    EkoReactionDao reactionDao = userDatabase.reactionDao();
                    // This post's old reaction rows for the current user are deleted first, so
                    // reactions missing from the new list do not stay stored.
                    reactionDao.deleteByReferenceIdAndUserId(postDto.getPostId(), ReactionReferenceType.POST.getValue(), AmityCoreClient.INSTANCE.getUserId());
                    reactionDao.insert(FluentIterable.from(postDto.getMyReactions())
                            .transform(myReaction -> new ReactionRepository().createMyReaction(ReactionReferenceType.POST, postDto.getPostId(), myReaction)).toList());
                }

                EkoPostFlagDao flagDao = userDatabase.postFlagDao();
                EkoPostFlag flag = new EkoPostFlag();
                flag.setPostId(postDto.getPostId());
                flag.setFlag(postDto.getFlag());

                EkoPostFlag postFlagDb = flagDao.getByIdNow(postDto.getPostId());

                // The stored local flag is copied into the new row, so the update changes only the
                // server flag and keeps the local one.
                if (postFlagDb != null) {
                    flag.setLocalFlag(postFlagDb.getLocalFlag());
                    flagDao.update(flag);
                } else {
                    flagDao.insert(flag);
                }
            }
        });

    }

}
