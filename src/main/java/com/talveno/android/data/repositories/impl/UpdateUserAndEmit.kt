package com.talveno.android.data.repositories.impl

import com.talveno.android.data.models.UserDto

/**
 * Updates the user based on the fields passed in
 */
suspend fun UserRepositoryImpl.updateUserAndEmit(
    firstName: String?,
    lastName: String?,

    userName: String?,
    email: String?,
    dob: String?,
    sex: String?,

    photoId: String?
) {
    // All seven fields are passed to UserDto by position, so their order must match its
    // constructor.
    UserDto(
        firstName,
        lastName,
        userName,
        email,
        dob,
        sex,
        photoId

    ).let { userDto ->
        flowUserWithBehavior.emit(
            /**
             * [updateUserInWebService] makes a call to update the user and its result is
             * emitted to [flowUserWithBehavior]
             */
            updateUserInWebService(userDto)
        )
    }
}
