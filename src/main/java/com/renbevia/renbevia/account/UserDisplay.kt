/*
 * Holds the user values shown on the profile screen; the email field is filled from username.
 */
package com.renbevia.renbevia.account

import com.renbevia.repositoriesimpl.models.User

class UserDisplay(user: User,
                  val fullName: String? = user.fullName,
                  val email: String? = user.username,
                  val imageUrl: String? = user.imageUrl)
