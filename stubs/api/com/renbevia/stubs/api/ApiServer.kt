// Stand-in for the app's REST API and its sign-in: holds users, sessions and trips in memory,
// loaded from a JSON data file. JDK HttpServer + Gson only.
package com.renbevia.stubs.api

import com.google.gson.*
import com.sun.net.httpserver.*
import java.io.File
import java.net.*
import java.util.*

data class StubUser(
    var id: Long = 0, var username: String? = null, var password: String? = null, var fullName: String? = null,
    var imageUrl: String? = null, var isSysAdmin: Boolean = false, var iconColor: String? = null)

data class StubTrip(
    var id: Long = 0, var name: String? = null, var tripKey: String? = null, var imageUrl: String? = null,
    var dateStart: Date? = null, var dateEnd: Date? = null, var lastActivity: Date? = null,
    var isCanceled: Boolean = false, var hasAgentWithMobileApps: Boolean = false,
    var tripUsers: MutableMap<Long, Long> = mutableMapOf())

private class Data(val users: List<StubUser>?, val trips: List<StubTrip>?)
private class Fail(val code: Int, msg: String) : Exception(msg)

class ApiServer(dataJson: String, val port: Int) {
    val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssX").serializeNulls().create()
    val users: MutableMap<Long, StubUser> = mutableMapOf()
    val trips: MutableMap<Long, StubTrip> = mutableMapOf()
    val pictures: MutableMap<String, ByteArray> = mutableMapOf()
    val sessions: MutableMap<String, Long> = mutableMapOf()
    private var server: HttpServer? = null

    init {
        val d = gson.fromJson(dataJson, Data::class.java)
        d.users?.forEach { users[it.id] = it }
        d.trips?.forEach { if (Objects.isNull(it.tripUsers)) it.tripUsers = mutableMapOf(); trips[it.id] = it }
    }

    companion object {
        fun fromFile(path: String, port: Int) = ApiServer(File(path).readText(), port)
    }

    fun start() {
        server = HttpServer.create(InetSocketAddress("localhost", port), 0).also {
            it.createContext("/") { ex -> synchronized(this) { handle(ex) } }; it.start() }
    }

    fun stop() { server?.stop(0); server = null }
    fun userJson(u: StubUser): Map<String, Any?> {
        val w = u.fullName.orEmpty().split(' ').filter { it.isNotBlank() }
        val ini = w.firstOrNull()?.take(1).orEmpty() + (if (w.size > 1) w.last().take(1) else "")
        return linkedMapOf("id" to u.id, "username" to u.username, "fullName" to u.fullName, "imageUrl" to u.imageUrl,
            "isSysAdmin" to u.isSysAdmin, "iconColor" to (u.iconColor ?: "#607D8B"), "iconInitials" to ini.uppercase())
    }

    fun tripReport(t: StubTrip, userId: Long?) = linkedMapOf("id" to t.id, "name" to t.name,
        "tripKey" to t.tripKey, "imageUrl" to t.imageUrl, "dateStart" to t.dateStart, "dateEnd" to t.dateEnd,
        "lastActivity" to t.lastActivity, "isCanceled" to t.isCanceled, "hasAgentWithMobileApps" to t.hasAgentWithMobileApps,
        "userIds" to t.tripUsers.keys.sorted(), "currentTripUserId" to userId?.let { t.tripUsers[it] })

    private fun handle(ex: HttpExchange) {
        try {
            when (val r = route(ex)) {
                Unit -> ex.sendResponseHeaders(204, -1)
                is ByteArray -> send(ex, 200, r, "image/png")
                else -> send(ex, 200, gson.toJson(r).toByteArray())
            }
        } catch (e: Exception) {
            val code = (e as? Fail)?.code ?: 500
            runCatching { send(ex, code, gson.toJson(mapOf("error" to "${e.message ?: e}")).toByteArray()) }
        } finally { ex.close() }
    }

    private fun send(ex: HttpExchange, code: Int, body: ByteArray, type: String = "application/json") {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.write(body)
    }

    private fun caller(ex: HttpExchange): StubUser? =
        ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()?.let { sessions[it] }?.let { users[it] }

    private fun session(id: Long) = UUID.randomUUID().toString().let { sessions[it] = id; linkedMapOf("userId" to id, "token" to it) }

    private fun JsonObject.str(k: String) = get(k)?.takeIf { it.isJsonPrimitive }?.asString

    private fun route(ex: HttpExchange): Any {
        val m = ex.requestMethod
        val p = ex.requestURI.path.trim('/').split('/')
        fun dec(s: String) = URLDecoder.decode(s, "UTF-8")
        val q = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
            .associate { dec(it.substringBefore('=')) to dec(it.substringAfter('=', "")) }
        val host = ex.requestHeaders.getFirst("Host") ?: "localhost:$port"
        fun at(meth: String, vararg s: String) = m == meth && p.size == s.size && s.indices.all { s[it] == "*" || s[it] == p[it] }
        fun me() = caller(ex) ?: throw Fail(401, "not signed in")
        fun self() = me().also { if (p[1].toLongOrNull() != it.id) throw Fail(403, "not yourself") }
        fun body() = try { JsonParser.parseString(ex.requestBody.readBytes().toString(Charsets.UTF_8)).asJsonObject }
            catch (e: RuntimeException) { throw Fail(400, "bad JSON") }
        fun trip() = p[1].toLongOrNull()?.let { trips[it] } ?: throw Fail(404, "trip not found")
        return when {
            at("POST", "sessions") -> body().let { b ->
                users.values.find { it.password != null && it.username == b.str("username") && it.password == b.str("password") }
                    ?.let { session(it.id) } ?: throw Fail(401, "wrong username or password") }
            at("POST", "sessions", "creep") -> {
                if (!me().isSysAdmin) throw Fail(403, "sys admins only")
                val s = body().str("link")?.substringAfterLast('/')
                session((users.values.find { it.username == s || it.id.toString() == s } ?: throw Fail(404, "user not found")).id)
            }
            at("GET", "users") -> { me(); q["ids"].orEmpty().split(',').mapNotNull { it.trim().toLongOrNull()?.let(users::get) }.map(::userJson) }
            at("GET", "users", "*") -> { me(); userJson(p[1].toLongOrNull()?.let(users::get) ?: throw Fail(404, "user not found")) }
            at("PUT", "users", "*") -> {
                val u = self()
                val b = body().get("user") as? JsonObject ?: throw Fail(400, "no user")
                val fn = b.str("fullName"); val un = b.str("username")
                if (fn.isNullOrBlank() || un.isNullOrBlank()) throw Fail(400, "fullName and username required")
                if (users.values.any { it.id != u.id && it.username == un }) throw Fail(409, "username taken")
                u.fullName = fn; u.username = un; b.str("imageUrl")?.let { u.imageUrl = it }
                userJson(u)
            }
            at("PUT", "users", "*", "picture") -> {
                val u = self(); val n = "${UUID.randomUUID()}.png"
                pictures[n] = ex.requestBody.readBytes(); u.imageUrl = "http://$host/pictures/$n"
                mapOf("imageUrl" to u.imageUrl)
            }
            at("GET", "pictures", "*") -> pictures[p[1]] ?: throw Fail(404, "picture not found")
            at("DELETE", "users", "*") -> {
                val u = me(); val id = p[1].toLongOrNull()
                if (id == null || id !in users) throw Fail(404, "user not found")
                if (id != u.id) throw Fail(403, "not yourself")
                users.remove(id); sessions.values.removeIf { it == id }; trips.values.forEach { it.tripUsers.remove(id) }
            }
            at("GET", "trip-reports") -> {
                val u = me()
                val l = trips.values.filter { u.id in it.tripUsers }.sortedBy { it.id }.map { tripReport(it, u.id) }
                linkedMapOf("tripReports" to l, "meta" to mapOf("count" to l.size))
            }
            at("GET", "trips", "*", "trip-users", "*") -> { me(); val t = trip(); mapOf("tripUserId" to p[3].toLongOrNull()?.let { t.tripUsers[it] }) }
            at("POST", "trips", "*", "join") -> {
                val u = me()
                if (body().str("userId")?.toLongOrNull() != u.id) throw Fail(403, "not yourself")
                val t = trip()
                val tu = t.tripUsers.getOrPut(u.id) { (trips.values.flatMap { it.tripUsers.values }.maxOrNull() ?: 0) + 1 }
                linkedMapOf("tripId" to t.id, "userId" to u.id, "tripUserId" to tu)
            }
            at("GET", "trips", "*", "shareable-link") -> { me(); mapOf("url" to "http://$host/share/${trip().tripKey}") }
            at("GET", "trips", "*") -> {
                val t = trip(); val u = caller(ex)
                when {
                    q["key"] != null && q["key"] == t.tripKey -> tripReport(t, u?.id)
                    u == null -> throw Fail(401, "not signed in")
                    u.id !in t.tripUsers -> throw Fail(403, "not a member")
                    else -> tripReport(t, u.id)
                }
            }
            else -> throw Fail(404, "no such endpoint")
        }
    }
}

fun main(args: Array<String>) {
    val s = ApiServer.fromFile(args.getOrElse(0) { "sample-data.json" }, args.getOrNull(1)?.toInt() ?: 8765)
    s.start()
    println("ApiServer on port ${s.port}")
    Thread.currentThread().join()
}
