package com.syvavia.ekosdk.internal.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.syvavia.ekosdk.internal.data.model.EkoAccount;

import io.reactivex.Maybe;
import io.reactivex.Single;

/**
 * Storage access for the accounts signed in on this device.
 */
@Dao
public abstract class EkoAccountDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(EkoAccount account);

    @Query("DELETE FROM account WHERE userId = :userId")
    public abstract void deleteById(String userId);

    /**
     * The account stored last; errors with EmptyResultSetException when none is stored.
     */
    @Query("SELECT * FROM account ORDER BY updateAt DESC LIMIT 1")
    public abstract Single<EkoAccount> getCurrentAccountSingle();

    @Query("SELECT * FROM account WHERE userId = :userId LIMIT 1")
    public abstract Maybe<EkoAccount> getByIdMaybe(String userId);
}
