package com.syvavia.ekosdk.internal.data;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * Common setup of the SDK's Room databases. They hold cached server data only, so a schema change
 * drops and rebuilds them instead of migrating.
 */
public abstract class BaseRoomDatabase extends RoomDatabase {

  /**
   * Returns existing when there is one; otherwise builds the database named name (or an in-memory
   * one when inMemory is true) on the application context.
   */
  public static <T extends RoomDatabase> T init(Context context, Class<T> databaseClass, String name,
      @Nullable T existing, boolean inMemory) {
    if (existing != null) {
      return existing;
    }
    final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    final RoomDatabase.Builder<T> builder = inMemory
        ? Room.inMemoryDatabaseBuilder(appContext, databaseClass)
        : Room.databaseBuilder(appContext, databaseClass, name);
    return builder.fallbackToDestructiveMigration().build();
  }
}
