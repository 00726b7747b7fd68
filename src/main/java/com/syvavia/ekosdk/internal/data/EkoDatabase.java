package com.syvavia.ekosdk.internal.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.TypeConverters;

import com.elvivik.socialcloud.sdk.socket.util.DateTimeTypeConverter;
import com.syvavia.ekosdk.internal.data.dao.EkoAccountDao;
import com.syvavia.ekosdk.internal.data.dao.EkoApiKeyDao;
import com.syvavia.ekosdk.internal.data.dao.EkoHttpUrlDao;
import com.syvavia.ekosdk.internal.data.model.EkoAccount;
import com.syvavia.ekosdk.internal.data.model.EkoApiKey;
import com.syvavia.ekosdk.internal.data.model.EkoHttpUrl;

/**
 * Room database for the SDK's settings that outlive a user session: the API key, the HTTP
 * endpoint and the accounts signed in on this device. One static instance, set by init.
 */
@Database(entities = {EkoApiKey.class, EkoHttpUrl.class, EkoAccount.class}, version = 1, exportSchema = false)
@TypeConverters({DateTimeTypeConverter.class})
public abstract class EkoDatabase extends BaseRoomDatabase {

  private static EkoDatabase ekoDatabase;

  public static synchronized void init(Context context) {
    ekoDatabase = BaseRoomDatabase.init(context, EkoDatabase.class, "eko", ekoDatabase, false);
  }

  /**
   * Returns null if init has not been called yet.
   */
  public static EkoDatabase get() {
    return ekoDatabase;
  }

  public abstract EkoApiKeyDao apiKeyDao();

  public abstract EkoHttpUrlDao httpUrlDao();

  public abstract EkoAccountDao accountDao();
}
