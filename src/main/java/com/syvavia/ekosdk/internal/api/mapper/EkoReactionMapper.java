/*
 * Flattens a reaction response into one EkoReactionEntity per reactor. Each entity gets the
 * reactor's display name, looked up from the response's user list. The reference type and id come
 * from the enclosing reaction group. The reaction id, name, user and timestamps come from the
 * reactor itself.
 */
package com.syvavia.ekosdk.internal.api.mapper;

import com.elvivik.socialcloud.sdk.core.reaction.ReactionReferenceType;
import com.syvavia.ekosdk.internal.api.dto.EkoReactionAndUserListDto;
import com.syvavia.ekosdk.internal.api.dto.EkoReactionDto;
import com.syvavia.ekosdk.internal.api.dto.EkoReactorDto;
import com.syvavia.ekosdk.internal.api.dto.EkoUserDto;
import com.syvavia.ekosdk.internal.data.model.EkoReactionEntity;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface EkoReactionMapper extends EkoObjectMapper<EkoReactionAndUserListDto, List<EkoReactionEntity>> {

    EkoReactionMapper MAPPER = dto -> {
        List<EkoUserDto> userList = dto.getUsers();
        // Maps userId to displayName. A repeated userId keeps its last entry, and a reactor whose
        // user is not listed gets a null display name.
        Map<String, String> usersMap = Maps.newHashMap();

        for (EkoUserDto u : userList) {
            usersMap.put(u.getUserId(), u.getDisplayName());
        }

        List<EkoReactionEntity> reactionList = new ArrayList<>();
        // Output follows group order, then reactor order. For example, groups with 2 and 3
        // reactors yield 5 entities.
        for (EkoReactionDto reactionDto : dto.getReactions()) {

            for (EkoReactorDto reactorDto : reactionDto.getReactors()) {
                EkoReactionEntity reactionEntity = EkoReactionEntity.create(reactorDto.getReactionId(),
                        ReactionReferenceType.Companion.enumOf(reactionDto.getReferenceType()),
                        reactionDto.getReferenceId(),
                        reactorDto.getReactionName(),
                        reactorDto.getUserId(),
                        usersMap.get(reactorDto.getUserId()),
                        reactorDto.getCreatedAt(),
                        reactorDto.getUpdatedAt());

                reactionList.add(reactionEntity);
            }
        }

        return reactionList;
    };
}
