/*
 * Wraps an UpdateUserParams so it is exposed through a single user property.
 */
package com.renbevia.repositoriesimpl.routes

class UpdateUserParamsHolder(updateUserParams: UpdateUserParams) {
    val user = updateUserParams
}
