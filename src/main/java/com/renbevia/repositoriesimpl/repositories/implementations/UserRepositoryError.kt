/*
 * A Throwable that carries a UserRepositoryErrorReason for callers to branch on.
 */
package com.renbevia.repositoriesimpl.repositories.implementations

class UserRepositoryError(val reasonCode: UserRepositoryErrorReason) : Throwable()
