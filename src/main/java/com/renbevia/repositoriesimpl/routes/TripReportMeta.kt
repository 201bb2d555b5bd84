/*
 * Declares TripReportMeta, a type that carries no data.
 */
package com.renbevia.repositoriesimpl.routes

class TripReportMeta
