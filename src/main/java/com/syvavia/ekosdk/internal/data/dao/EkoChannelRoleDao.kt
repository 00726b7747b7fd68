package com.syvavia.ekosdk.internal.data.dao

import androidx.room.Dao

/**
 * Handed out by UserDatabase; no query of the SDK goes through it.
 */
@Dao
abstract class EkoChannelRoleDao
