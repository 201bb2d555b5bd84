/*
 * Names a fetch strategy and wraps a fetch's data, which may be absent.
 */
package com.renbevia.repositoriesimpl.repositories.implementations

/** FIRST_SOURCE answers from the first source that has the data: the cache, else the server. */
enum class FetchType { FIRST_SOURCE }

class FetchResult<T>(val data: T?)
