/*
 * Saves a batch of user DTOs inside one database transaction. Users go through persistChanges with
 * the user mapper, and each user then gets a flag row holding the server-side flag, committed
 * together with the user rows.
 */
package com.syvavia.ekosdk.internal.api.mapper;

import com.syvavia.ekosdk.internal.api.dto.EkoUserDto;
import com.syvavia.ekosdk.internal.data.UserDatabase;
import com.syvavia.ekosdk.internal.data.dao.EkoUserFlagDao;
import com.syvavia.ekosdk.internal.data.model.EkoUserFlag;

import java.util.List;

public class EkoUserListPersister extends EkoObjectPersister {

    public static void persist(List<EkoUserDto> userDtoList) {
        UserDatabase userDatabase = UserDatabase.get();
        userDatabase.runInTransaction(new Runnable() {
            @Override
            public void run() {
                persistChanges(userDtoList, EkoUserMapper.MAPPER, userDatabase.userDao());
                EkoUserFlagDao flagDao = userDatabase.userFlagDao();
                EkoUserFlag flag;

                for (EkoUserDto userDto : userDtoList) {
                    // A fresh flag object is made for each user, because localFlag is set only in
                    // the update branch and would otherwise carry over from the previous user.
                    flag = new EkoUserFlag();
                    flag.setUserId(userDto.getUserId());
                    flag.setFlag(userDto.getFlag());

                    // If a flag row already exists, its local flag is kept and the row is updated;
                    // otherwise a new row is inserted.
                    EkoUserFlag userFlagDb = flagDao.getByIdNow(userDto.getUserId());

                    if (userFlagDb != null) {
                        flag.setLocalFlag(userFlagDb.getLocalFlag());
                        flagDao.update(flag);
                    } else {
                        flagDao.insert(flag);
                    }
                }
            }
        });
    }
}
