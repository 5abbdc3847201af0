/*
 * STAND-IN for the card web API, which can't be reached here. It is not part of the app.
 *
 * A small working replacement that serves, on loopback, the endpoints that the app calls:
 *   GET /v2/cards?q=&page=&pageSize=   one page of the cards in stubs/cards.json that match q
 *   GET /v2/cards/{id}                 one card, or 404 for an unknown id
 *   GET /images/...                    stubs/card.png, the one placeholder for every card image
 * q is read in the query language that CardRepository sends: field:value terms, where a trailing *
 * matches a prefix, values compare without case and a term matches the field's whole text or any
 * of its words; AND, OR and parentheses. A query it can't read is answered 400. The sample cards'
 * image paths are made into URLs of this server.
 *
 * Started in-process by the tests; alone (port 8080 if none is given):
 *   mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.CardApiStubKt -Dstub.port=8080
 */
package stubs

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList

class CardApiStub(port: Int = 0, private val dataDir: File = File("stubs")) {
    private val cards: List<JsonObject> =
        JsonParser.parseString(File(dataDir, "cards.json").readText()).asJsonArray.map { it.asJsonObject }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** Each request's path and decoded query, in the order they came. */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/v2/"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
    }

    fun start(): CardApiStub = apply { server.start() }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val params = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        requests.add(path + params.entries.joinToString("&", "?"))
        val host = "http://" + exchange.requestHeaders.getFirst("Host")
        when {
            path == "/v2/cards" -> {
                val matches = try {
                    params["q"]?.let { q -> cards.filter(QueryParser(q).parse()) } ?: cards
                } catch (e: IllegalArgumentException) {
                    return sendJson(exchange, 400, error(400, e.message))
                }
                val page = (params["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
                val pageSize = (params["pageSize"]?.toIntOrNull() ?: 250).coerceIn(1, 250)
                val data = JsonArray()
                matches.drop((page - 1) * pageSize).take(pageSize).forEach { data.add(withImageUrls(it, host)) }
                sendJson(exchange, 200, JsonObject().apply {
                    add("data", data)
                    addProperty("page", page)
                    addProperty("pageSize", pageSize)
                    addProperty("count", data.size())
                    addProperty("totalCount", matches.size)
                })
            }
            path.startsWith("/v2/cards/") -> {
                val card = cards.find { it.get("id").asString == path.removePrefix("/v2/cards/") }
                if (card == null) {
                    sendJson(exchange, 404, error(404, "Not Found"))
                } else {
                    sendJson(exchange, 200, JsonObject().apply { add("data", withImageUrls(card, host)) })
                }
            }
            path.startsWith("/images/") -> send(exchange, 200, "image/png", File(dataDir, "card.png").readBytes())
            else -> sendJson(exchange, 404, error(404, "Not Found"))
        }
    }

    private fun withImageUrls(card: JsonObject, host: String): JsonObject {
        val copy = card.deepCopy()
        val images = copy.getAsJsonObject("images")
        images.keySet().toList().forEach { key ->
            val url = images.get(key).asString
            if (url.startsWith("/")) images.addProperty(key, host + url)
        }
        return copy
    }

    private fun error(code: Int, message: String?): JsonElement = JsonObject().apply {
        add("error", JsonObject().apply {
            addProperty("message", message)
            addProperty("code", code)
        })
    }

    private fun sendJson(exchange: HttpExchange, status: Int, body: JsonElement) =
        send(exchange, status, "application/json; charset=utf-8", body.toString().toByteArray())

    private fun send(exchange: HttpExchange, status: Int, contentType: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}

/**
 * Reads a query into a test on one card: or := and ("OR" and)*, and := term ("AND" term)*,
 * term := "(" or ")" | field:value. Throws IllegalArgumentException where the query breaks that.
 */
private class QueryParser(query: String) {
    private val tokens = Regex("""[()]|[^\s()]+""").findAll(query).map { it.value }.toList()
    private var position = 0

    fun parse(): (JsonObject) -> Boolean {
        val test = or()
        require(position == tokens.size) { "Unexpected '${tokens[position]}' in query" }
        return test
    }

    private fun or(): (JsonObject) -> Boolean {
        var test = and()
        while (accept("OR")) {
            val left = test
            val right = and()
            test = { left(it) || right(it) }
        }
        return test
    }

    private fun and(): (JsonObject) -> Boolean {
        var test = term()
        while (accept("AND")) {
            val left = test
            val right = term()
            test = { left(it) && right(it) }
        }
        return test
    }

    private fun term(): (JsonObject) -> Boolean {
        val token = tokens.getOrNull(position++) ?: throw IllegalArgumentException("Query ends too early")
        if (token == "(") {
            val inner = or()
            require(accept(")")) { "Missing ')' in query" }
            return inner
        }
        val field = token.substringBefore(':', "")
        val value = token.substringAfter(':')
        require(field.isNotEmpty() && value.isNotEmpty()) { "Unexpected '$token' in query" }
        val isPrefix = value.endsWith("*")
        val wanted = value.removeSuffix("*")
        return { card ->
            val text = card.get(field)?.takeIf { it.isJsonPrimitive }?.asString
            text != null && (listOf(text) + text.split(' ')).any { word ->
                if (isPrefix) word.startsWith(wanted, ignoreCase = true) else word.equals(wanted, ignoreCase = true)
            }
        }
    }

    private fun accept(token: String): Boolean =
        (tokens.getOrNull(position) == token).also { if (it) position++ }
}

fun main() {
    val stub = CardApiStub(Integer.getInteger("stub.port", 8080)).start()
    println("Card API stand-in serving ${stub.baseUrl}")
}
