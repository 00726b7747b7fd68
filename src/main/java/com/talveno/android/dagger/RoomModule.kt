/*
 * Opens the app's Room database once and exposes it and two of its DAOs as singletons.
 */
package com.talveno.android.dagger

import android.content.Context

import androidx.room.Room

import com.talveno.android.data.db.ClinicalResultDao
import com.talveno.android.data.db.PerxDataBase
import com.talveno.android.data.db.TaskDao

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class RoomModule (val context: Context) {

    /**
     * Built eagerly when the module is constructed; fallbackToDestructiveMigration makes Room drop
     * and recreate tables when the schema version changes without a migration, losing stored data.
     */
    private var perxDataBase:PerxDataBase = Room.databaseBuilder(context.applicationContext,
        PerxDataBase::class.java,
        "perx.db"
    ).fallbackToDestructiveMigration().build()

    @Provides
    @Singleton
    fun provideRoomDataBase():PerxDataBase{
        return perxDataBase
    }

    @Provides
    @Singleton
    fun provideTaskDao(db: PerxDataBase):TaskDao{
        return db.taskDao()
    }

    @Provides
    @Singleton
    fun provideClinicalResultDao(db: PerxDataBase):ClinicalResultDao{
        return db.clinicalResultDao()
    }
}
