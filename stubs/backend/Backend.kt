// Stand-in for the app's backend server (the real one can't be had here): in memory, every answer computed from the request and this state.
package backend

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.FileInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.KeyStore
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.Random
import java.util.UUID
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * The backend the app calls: https on :443, at the address the hosts file
 * (-Djdk.net.hosts.file, made by android-build.sh) gives its host names (127.0.0.1, or $BACKEND_IP at build time);
 * calls dispatched on the path after `/api/` (any host), plus `/mt/find_ifsc`.
 */
object Backend {
    const val ADMIN_ID = "1"
    const val ADMIN_USERNAME = "admin"
    const val ADMIN_PASSWORD = "admin123"
    const val ADMIN_BALANCE = 10000.0
    const val RETAILER_ID = "2"
    const val RETAILER_USERNAME = "retailer"
    const val RETAILER_PASSWORD = "retailer123"
    const val RETAILER_BALANCE = 5000.0
    const val MIN_AMOUNT = 10.0
    const val MAX_AMOUNT = 10000.0
    const val MONTHLY_LIMIT = 25000.0
    const val REMIT_PART = 5000.0
    const val PAGE_SIZE = 10
    const val LATEST_VERSION = 1

    /** `ajax/update/check` answers update=true when the sent `version` is below this; reset() restores LATEST_VERSION. */
    @Volatile var latestVersion = LATEST_VERSION

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val lock = Any()
    private val random = Random()
    private val STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    private const val JSON = "application/json; charset=utf-8"
    private var st = State()
    private var https: HttpsServer? = null

    // ---- model ----
    private class User(val id: String, val name: String, val username: String, val password: String, val role: String,
                       val email: String, val mobile: String, val createdBy: String, var balance: Double,
                       val createdAt: String, var status: String = "1")
    private class Operator(val id: String, val name: String, val code: String, val parent: String, val service: Int)
    private class Circle(val name: String, val code: String)
    private class Offer(val service: String, val op: String, val circle: String?, val amount: Int, val validity: String,
                        val type: String, val desc: String, val desc1: String)
    private class Bank(val name: String, val branches: List<Pair<String, String>>)
    private class Txn(val seq: Int, val id: String, val userId: String, val service: Int, val operatorId: String,
                      val number: String, val amount: Double, val prev: Double, val after: Double, val status: String,
                      val opTxn: String, val at: LocalDateTime, val remitter: String = "", val beneId: String = "")
    private class Move(val seq: Int, val id: String, val from: String, val to: String, val amount: Double,
                       val fromPrev: Double, val fromAfter: Double, val toPrev: Double, val toAfter: Double, val at: LocalDateTime)
    private class Remitter(val rid: String, val mobile: String, var name: String, var verified: Boolean = false)
    private class Bene(val id: String, val beneId: String, val cust: String, val mobile: String, val name: String,
                       val account: String, val bank: String, val ifsc: String, val at: String)

    private class State {
        val users = LinkedHashMap<String, User>()
        val tokens = HashMap<String, String>()          // token -> user id
        val txns = ArrayList<Txn>()                       // recharges (1,2,4,9) and DMT (8)
        val moves = ArrayList<Move>()                     // fund deposits
        val remitters = LinkedHashMap<String, Remitter>() // by mobile
        val benes = ArrayList<Bene>()
        val otps = HashMap<String, String>()              // mobile -> one-time code
        val news = arrayListOf("Welcome! Recharges and money transfer are open 24x7.")
        var seq = 100

        init {
            val now = LocalDateTime.now().format(STAMP)
            users[ADMIN_ID] = User(ADMIN_ID, "Admin", ADMIN_USERNAME, ADMIN_PASSWORD, "1", "admin@portal.example",
                "9000000001", "0", ADMIN_BALANCE, now)
            users[RETAILER_ID] = User(RETAILER_ID, "Retailer", RETAILER_USERNAME, RETAILER_PASSWORD, "2",
                "retailer@portal.example", "9000000002", ADMIN_ID, RETAILER_BALANCE, now)
        }
        fun next() = ++seq
    }

    // ---- seed catalogue (fixed) ----
    /** service: 1 prepaid, 2 postpaid, 4 DTH, 9 EB. Airwave (id 1) has two children: topup (2) and special (3). */
    private val OPERATORS = listOf(
        Operator("1", "Airwave", "AW", "0", 1), Operator("2", "Airwave Topup", "AWT", "1", 1),
        Operator("3", "Airwave Special", "AWS", "1", 1), Operator("4", "Jolt Mobile", "JM", "0", 1),
        Operator("5", "Vista Tel", "VT", "0", 1),
        Operator("11", "Airwave Postpaid", "AWP", "0", 2), Operator("12", "Vista Postpaid", "VTP", "0", 2),
        Operator("21", "SkyDish", "SD", "0", 4), Operator("22", "StarBeam", "SB", "0", 4),
        Operator("31", "City Power", "CP", "0", 9), Operator("32", "State Electricity Board", "SEB", "0", 9))
    private val CIRCLES = listOf(Circle("Delhi", "DL"), Circle("Mumbai", "MB"), Circle("Karnataka", "KA"), Circle("Tamil Nadu", "TN"))
    /** ajax/number/verify: first digit of a 10-digit number -> prepaid operator code, second digit -> circle code. */
    val PREFIX_OPERATOR = mapOf('9' to "AW", '8' to "JM", '7' to "VT")
    val PREFIX_CIRCLE = mapOf('1' to "DL", '2' to "DL", '3' to "MB", '4' to "MB", '5' to "KA", '6' to "KA", '7' to "TN", '8' to "TN")
    private val OFFERS = listOf(
        Offer("prepaid", "AW", null, 149, "28 Days", "FULLTT", "Unlimited calls, 1.5GB/day", "100 SMS/day"),
        Offer("prepaid", "AW", null, 399, "84 Days", "FULLTT", "Unlimited calls, 2GB/day", "100 SMS/day"),
        Offer("prepaid", "AW", null, 19, "1 Day", "DATA", "1GB data", "No service validity"),
        Offer("prepaid", "AW", null, 98, "Existing plan", "DATA", "12GB data", "No service validity"),
        Offer("prepaid", "AW", null, 10, "NA", "TOPUP", "Talktime Rs 7.47", "No service validity"),
        Offer("prepaid", "AW", "DL", 100, "NA", "TOPUP", "Talktime Rs 81.75 (Delhi only)", "No service validity"),
        Offer("prepaid", "JM", null, 199, "28 Days", "FULLTT", "Unlimited calls, 1GB/day", "100 SMS/day"),
        Offer("prepaid", "JM", null, 49, "7 Days", "DATA", "3GB data", ""),
        Offer("prepaid", "JM", "MB", 50, "NA", "TOPUP", "Talktime Rs 39.37 (Mumbai only)", ""),
        Offer("prepaid", "VT", null, 129, "24 Days", "FULLTT", "Unlimited calls, 2GB total", "300 SMS"),
        Offer("prepaid", "VT", null, 20, "NA", "TOPUP", "Talktime Rs 14.95", ""),
        Offer("dth", "SD", null, 250, "1 Month", "PACK", "Family pack, 180 channels", ""),
        Offer("dth", "SD", null, 700, "3 Months", "PACK", "Family pack, 180 channels", ""),
        Offer("dth", "SD", null, 1350, "6 Month", "PACK", "Family pack, 180 channels", ""),
        Offer("dth", "SD", null, 2500, "12 Month", "PACK", "Family pack, 180 channels", ""),
        Offer("dth", "SD", null, 60, "7 Days", "ADDON", "Sports add-on", ""),
        Offer("dth", "SB", null, 300, "1 Month", "PACK", "Value pack, 220 channels", ""),
        Offer("dth", "SB", null, 850, "3 Month", "PACK", "Value pack, 220 channels", ""),
        Offer("dth", "SB", null, 3000, "12 Month", "PACK", "Value pack, 220 channels", ""))
    private val BANKS = listOf(
        Bank("Indus Valley Bank", listOf("Main Branch" to "IVBK0000101", "Market Road" to "IVBK0000102")),
        Bank("Union Citizens Bank", listOf("Central" to "UCBN0001001", "Station Road" to "UCBN0001002")),
        Bank("Riverside Cooperative Bank", listOf("Riverside" to "RCBK0000011")),
        Bank("Hillview Gramin Bank", listOf("Hill Top" to "HVGB0000501")),
        Bank("Suncoast Bank", listOf("Harbour" to "SCBK0000777")))
    private val DTH_UTILITY = mapOf("2" to "PACK", "3" to "ADDON", "4" to "REFRESH", "5" to "CUSTOMER ID")

    // ---- public API ----
    /** Starts the listener once (later calls do nothing). Keystore: -Dbackend.keystore, password -Djavax.net.ssl.trustStorePassword. */
    fun start() = synchronized(this) {
        if (https != null) return@synchronized
        val pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray()
        val ks = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("backend.keystore", "target/tls/server.p12")).use { ks.load(it, pass) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(ks, pass) }
        val ssl = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
        val exec = Executors.newCachedThreadPool { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }
        val s = HttpsServer.create(InetSocketAddress(InetAddress.getByName("service.example"), 443), 0)
        s.httpsConfigurator = HttpsConfigurator(ssl)
        s.createContext("/") { handle(it) }; s.executor = exec; s.start()
        https = s
    }

    /** Back to the seed state: two users with their balances, no records, tokens, remitters or codes. */
    fun reset() = synchronized(lock) { st = State(); latestVersion = LATEST_VERSION }

    /** The one-time code `mt/login` last made for [mobile], or null. */
    fun otp(mobile: String): String? = synchronized(lock) { st.otps[mobile] }

    // ---- plumbing ----
    private class Reply(val body: String, val type: String = JSON, val code: Int = 200)

    private fun handle(ex: HttpExchange) {
        val reply = try {
            val query = parseForm(ex.requestURI.rawQuery)
            val body = parseForm(String(ex.requestBody.readBytes(), Charsets.UTF_8))
            val token = ex.requestHeaders.getFirst("token")?.takeIf { it.isNotBlank() && it != "null" } ?: query["token"]
            val host = (ex.requestHeaders.getFirst("Host") ?: "service.example").substringBefore(':')
            val base = "https://" + host
            synchronized(lock) { route(ex.requestURI.path, query, query + body, token, base) }
        } catch (e: Exception) {
            e.printStackTrace()
            Reply(gson.toJson(mapOf("error" to true, "message" to "Stand-in failure: $e")), code = 500)
        }
        val bytes = reply.body.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.set("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun parseForm(s: String?): Map<String, String> {
        if (s.isNullOrEmpty()) return emptyMap()
        return s.split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
    }

    private fun json(vararg pairs: Pair<String, Any?>, code: Int = 200) = Reply(gson.toJson(linkedMapOf(*pairs)), code = code)
    private fun ok(vararg pairs: Pair<String, Any?>) = json("error" to false, *pairs)
    private fun err(message: String, code: Int = 200) = json("error" to true, "message" to message, code = code)
    private fun text(s: String, code: Int = 200) = Reply(s, "text/plain; charset=utf-8", code)
    private fun m(d: Double) = String.format(Locale.US, "%.2f", d)
    private fun money(s: String?): Double? = s?.trim()?.toDoubleOrNull()?.takeIf { it.isFinite() }

    private fun route(path: String, q: Map<String, String>, f: Map<String, String>, token: String?, base: String): Reply {
        if (path.trimEnd('/') == "/mt/find_ifsc") return findIfsc(q["bank"].orEmpty(), q["android"] == "true")
        if (!path.startsWith("/api/")) return err("No such call: $path", 404)
        val p = path.removePrefix("/api/").trimEnd('/')
        if (p == "login") return login(f)
        val u = token?.let { st.tokens[it] }?.let { st.users[it] }?.takeIf { it.status == "1" }
            ?: return err("Your session has expired or is not valid, please login again")
        val tok: String = token
        return when (p) {
            "ajax/update/check" -> ok("message" to "OK", "update" to ((f["version"]?.trim()?.toIntOrNull() ?: Int.MAX_VALUE) < latestVersion), "news" to news())
            "dashboard" -> ok(*sums(st.txns.filter { it.userId == u.id && it.service != 8 }).toTypedArray(),
                "message" to "OK", "user" to userJson(u, tok), "news" to news())
            "ajax/number/verify" -> verify(f["number"].orEmpty().trim())
            "ajax/offers" -> offers(f)
            "recharge/prepaid" -> recharge(u, tok, f, 1)
            "recharge/postpaid" -> recharge(u, tok, f, 2)
            "recharge/dth" -> recharge(u, tok, f, 4)
            "recharge/eb" -> recharge(u, tok, f, 9)
            "transaction/rechargehistory" -> history(u, q, false, "$base/api/$p")
            "mt/history" -> history(u, q, true, "$base/api/$p")
            "fund/received", "fund/transfer" -> funds(u, q, p == "fund/received", "$base/api/$p")
            "user/get/name" -> text(st.users[f["parent"].orEmpty().trim()]?.name ?: "")
            "fund/deposit" -> deposit(u, tok, f)
            "user/list" -> json("message" to "OK", "users" to st.users.values.filter { it.createdBy == u.id || (u.role == "1" && it.id != u.id) }.map { userJson(it, "") })
            "user/signup" -> signup(u, f)
            "user/status/update" -> statusUpdate(u, f)
            "qr/check" -> qrCheck(f["token"].orEmpty().trim())
            "mt/login" -> mtLogin(f["mobile"].orEmpty().trim())
            "mt/verify_mobile" -> mtVerify(f)
            "mt/bank/list" -> ok("bank" to BANKS.filter { it.name.contains(f["search"].orEmpty().trim(), true) }.map { mapOf("name" to it.name) })
            "mt/bene/list" -> beneList(f["mobile"].orEmpty().trim())
            "mt/bene/add" -> beneAdd(f)
            "mt/remit" -> remit(u, tok, f)
            "mt/mtbill/download" -> bill(u, f["txn"].orEmpty().trim())
            else -> err("No such call: $p", 404)
        }
    }

    // ---- JSON shapes ----
    private fun userJson(u: User, token: String) = linkedMapOf(
        "role" to u.role, "brand_parent" to "", "created_at" to u.createdAt, "threshold" to "0", "password" to "",
        "activation_key" to "", "pin" to "", "balance" to m(u.balance), "updated_at" to u.createdAt, "id" to u.id,
        "api" to "", "remember_token" to "", "brand" to "", "email" to u.email, "image" to "", "address" to "",
        "package" to "", "security_pin" to "", "mobile" to u.mobile, "otp" to "", "shop_name" to "", "created_by" to u.createdBy,
        "tocken" to token, "social_id" to "", "isnewpassword" to "0", "name" to u.name, "verification_code" to "",
        "username" to u.username, "status" to u.status)

    private fun opJson(o: Operator) = linkedMapOf("id" to o.id, "operator" to o.name, "operator_code" to o.code, "parent" to o.parent, "image_url" to "")
    private fun circleJson(c: Circle) = linkedMapOf("circle" to c.name, "circle_code" to c.code)
    private fun offerJson(o: Offer) = linkedMapOf("description" to o.desc, "description_1" to o.desc1, "amount" to o.amount, "validity" to o.validity, "type" to o.type)
    private fun tabs(list: List<Offer>) = list.map { it.type }.distinct().map { mapOf("type" to it) }
    private fun news() = st.news.map { mapOf("news" to it) }
    private fun children(u: User) = st.users.values.filter { it.createdBy == u.id }.map { linkedMapOf("id" to it.id, "name" to it.name) }

    private fun sums(list: List<Txn>) = listOf("SUCCESS", "PENDING", "FAILURE", "REFUNDED").flatMap { s ->
        val l = list.filter { it.status == s }
        listOf(s.lowercase() to m(l.sumOf { it.amount }), "${s.lowercase()}_count" to l.size)
    }

    // ---- calls ----
    private fun login(f: Map<String, String>): Reply {
        val u = st.users.values.firstOrNull { it.username == f["username"]?.trim() && it.password == f["password"] }
            ?: return err("Invalid username or password")
        if (u.status != "1") return err("Your account is disabled")
        val token = UUID.randomUUID().toString().replace("-", "")
        st.tokens[token] = u.id
        fun ops(svc: Int) = OPERATORS.filter { it.service == svc }.map { opJson(it) }
        return ok("message" to "Welcome ${u.name}", "user" to userJson(u, token), "prepaid" to ops(1), "postpaid" to ops(2),
            "dth" to ops(4), "eb" to ops(9), "circle" to CIRCLES.map { circleJson(it) },
            "service" to listOf("1" to "PREPAID", "2" to "POSTPAID", "4" to "DTH", "8" to "DMT", "9" to "EB").map { mapOf("id" to it.first, "service" to it.second) },
            "privilege" to (if (u.role == "1") listOf("recharge", "dmt", "fund_transfer", "user_create") else listOf("recharge", "dmt", "fund_transfer")).map { mapOf("privilege" to it) })
    }

    private fun verify(n: String): Reply {
        val valid = n.matches(Regex("\\d{10}"))
        val op = if (valid) PREFIX_OPERATOR[n[0]]?.let { c -> OPERATORS.first { it.code == c } } else null
        val ci = if (valid) PREFIX_CIRCLE[n[1]]?.let { c -> CIRCLES.first { it.code == c } } else null
        val offers = if (op == null) emptyList() else OFFERS.filter { it.service == "prepaid" && it.op == op.code && (it.circle == null || it.circle == ci?.code) }
        return ok("circle" to ci?.let { circleJson(it) }, "operator" to op?.let { opJson(it) },
            "offer" to offers.map { offerJson(it) }, "tabs" to tabs(offers))
    }

    private fun offers(f: Map<String, String>): Reply {
        val service = f["service"].orEmpty().trim().lowercase()
        val svc = if (service == "dth") 4 else 1
        val arg = f["operator"].orEmpty().trim()
        val found = OPERATORS.firstOrNull { it.service == svc && (it.code.equals(arg, true) || it.id == arg) }
        val op = if (found != null && found.parent != "0") OPERATORS.first { it.id == found.parent } else found
        val circle = f["circle"].orEmpty().trim()
        val list = if (op == null) emptyList() else OFFERS.filter {
            it.service == service && it.op == op.code && (it.circle == null || circle.isEmpty() || it.circle.equals(circle, true))
        }
        return ok("offer" to list.map { offerJson(it) }, "tabs" to tabs(list))
    }

    private fun recharge(u: User, tok: String, f: Map<String, String>, svc: Int): Reply {
        fun done(status: String, msg: String) = ok("status" to status, "message" to msg, "user" to userJson(u, tok), "news" to news())
        val arg = f["operator"].orEmpty().trim()
        val op = OPERATORS.firstOrNull { it.service == svc && (it.code.equals(arg, true) || it.id == arg) }
            ?: return done("FAILURE", "Unknown operator '$arg'")
        val number = f["number"].orEmpty().trim()
        val numberOk = when (svc) {
            1 -> number.matches(Regex("\\d{10}"))
            2 -> number.matches(Regex("\\d{10,}"))
            else -> number.matches(Regex("[A-Za-z0-9]{7,20}"))
        }
        if (!numberOk) return done("FAILURE", "Invalid number '$number'")
        val circle = f["circle"].orEmpty().trim()
        if (svc == 1 && circle.isNotEmpty() && CIRCLES.none { it.code.equals(circle, true) }) return done("FAILURE", "Unknown circle '$circle'")
        val type = f["type"]?.trim()?.takeIf { svc == 4 && it.isNotEmpty() }
        val amount = money(f["amount"] ?: if (type != null) "0" else null)
        if (type != null) {   // DTH utility request: no charge
            val name = DTH_UTILITY[type] ?: return done("FAILURE", "Unknown DTH request type '$type'")
            if (amount != 0.0) return done("FAILURE", "DTH service requests carry amount 0")
            val t = record(u, svc, op, number, 0.0, "RC")
            return done("SUCCESS", "${op.name} $name request for $number registered, txn ${t.id}")
        }
        if (amount == null || amount < MIN_AMOUNT || amount > MAX_AMOUNT)
            return done("FAILURE", "Invalid amount, allowed Rs ${MIN_AMOUNT.toInt()} to Rs ${MAX_AMOUNT.toInt()}")
        if (u.balance < amount) return done("FAILURE", "Insufficient balance: Rs ${m(u.balance)}")
        val t = record(u, svc, op, number, amount, "RC")
        return done("SUCCESS", "Recharge of Rs ${m(amount)} for $number (${op.name}) successful, txn ${t.id}")
    }

    private fun record(u: User, svc: Int, op: Operator?, number: String, amount: Double, prefix: String,
                       remitter: String = "", beneId: String = ""): Txn {
        val seq = st.next()
        val prev = u.balance
        u.balance = Math.round((prev - amount) * 100) / 100.0
        val t = Txn(seq, "$prefix$seq", u.id, svc, op?.id ?: "0", number, amount, prev, u.balance, "SUCCESS",
            (if (svc == 8) "UTR" else "OP") + (700000 + seq), LocalDateTime.now(), remitter, beneId)
        st.txns.add(t)
        return t
    }

    /** Accepts yyyy-MM-dd and the app's d-M-yyyy; blank or unparseable means no bound. */
    private fun date(s: String?): LocalDate? {
        val parts = s?.trim()?.split('-')?.mapNotNull { it.toIntOrNull() }?.takeIf { it.size == 3 } ?: return null
        return try {
            if (parts[0] > 31) LocalDate.of(parts[0], parts[1], parts[2]) else LocalDate.of(parts[2], parts[1], parts[0])
        } catch (e: Exception) { null }
    }

    private fun inRange(at: LocalDateTime, q: Map<String, String>): Boolean {
        val d = at.toLocalDate()
        return (date(q["from"])?.let { !d.isBefore(it) } ?: true) && (date(q["to"])?.let { !d.isAfter(it) } ?: true)
    }

    /** {total, current_page, next_page_url (ends in the next page number, or null), data}. */
    private fun <T> page(list: List<T>, q: Map<String, String>, url: String, keys: List<String>, row: (T) -> Any): Map<String, Any?> {
        val page = (q["page"]?.trim()?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val next = if (page * PAGE_SIZE < list.size) url + "?" + keys.filter { !q[it].isNullOrBlank() }
            .joinToString("") { "$it=${URLEncoder.encode(q[it]!!.trim(), "UTF-8")}&" } + "page=${page + 1}" else null
        return linkedMapOf("total" to list.size, "current_page" to page, "next_page_url" to next,
            "data" to list.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).map(row))
    }

    private fun history(u: User, q: Map<String, String>, dmt: Boolean, url: String): Reply {
        val status = q["status"].orEmpty().trim()
        val number = q["number"].orEmpty().trim()
        // the user filter: one of u's own users, else u
        val who = q["user"]?.trim()?.takeIf { st.users[it]?.createdBy == u.id } ?: u.id
        val list = st.txns.filter {
            it.userId == who && (it.service == 8) == dmt && inRange(it.at, q) &&
                (status.isEmpty() || it.status.equals(status, true)) && (number.isEmpty() || it.number.contains(number))
        }.sortedByDescending { it.seq }
        val rows = page(list, q, url, listOf("from", "to", "status", "number", "user")) { t ->
            linkedMapOf("number" to t.number, "transaction_id" to t.id, "amount" to m(t.amount), "previous_balance" to m(t.prev),
                "after_balance" to m(t.after), "brand_previous_balance" to "0.00", "brand_after_balance" to "0.00",
                "operator_transaction_id" to t.opTxn, "status" to t.status, "created_at" to t.at.format(STAMP),
                "operator" to t.operatorId, "service" to t.service.toString(), "actual_amount" to m(t.amount), "brand_actual_cost" to "0.00")
        }
        return json("message" to "OK", "users" to children(u), *sums(list).toTypedArray(), "RechargeHistory" to rows)
    }

    /** Rows are seen from [u]: balances are u's; received_from is the other party (the sender, or for transfers the receiver). */
    private fun funds(u: User, q: Map<String, String>, received: Boolean, url: String): Reply {
        val list = st.moves.filter { (if (received) it.to else it.from) == u.id && inRange(it.at, q) &&
            (q["user"].isNullOrBlank() || (if (received) it.from else it.to) == q["user"]!!.trim()) }.sortedByDescending { it.seq }
        val rows = page(list, q, url, listOf("from", "to", "user")) { mv ->
            val from = st.users[mv.from]; val to = st.users[mv.to]
            linkedMapOf("transaction_id" to mv.id, "amount" to m(mv.amount),
                "previous_balance" to m(if (received) mv.toPrev else mv.fromPrev), "after_balance" to m(if (received) mv.toAfter else mv.fromAfter),
                "status" to "SUCCESS", "created_at" to mv.at.format(STAMP),
                "description" to "Fund transfer from ${from?.username} to ${to?.username}",
                "received_from" to (if (received) mv.from else mv.to), "user" to u.id)
        }
        return json("message" to "OK", "users" to children(u), "transactions" to rows)
    }

    private fun deposit(u: User, tok: String, f: Map<String, String>): Reply {
        fun done(status: String, msg: String) = ok("status" to status, "message" to msg, "user" to userJson(u, tok))
        val who = f["user"].orEmpty().trim()
        val target = st.users.values.firstOrNull { it.username == who } ?: return done("FAILURE", "Unknown user '$who'")
        if (target.id == u.id) return done("FAILURE", "Cannot transfer to yourself")
        if (target.status != "1") return done("FAILURE", "User ${target.username} is disabled")
        val amount = money(f["amount"])
        if (amount == null || amount <= 0) return done("FAILURE", "Invalid amount")
        if (u.balance < amount) return done("FAILURE", "Insufficient balance: Rs ${m(u.balance)}")
        val seq = st.next()
        val fp = u.balance; val tp = target.balance
        u.balance = Math.round((fp - amount) * 100) / 100.0
        target.balance = Math.round((tp + amount) * 100) / 100.0
        st.moves.add(Move(seq, "FT$seq", u.id, target.id, amount, fp, u.balance, tp, target.balance, LocalDateTime.now()))
        return done("SUCCESS", "Rs ${m(amount)} transferred to ${target.name}, txn FT$seq")
    }

    private fun signup(u: User, f: Map<String, String>): Reply {
        val v = listOf("name", "email", "mobile", "username", "password", "role").associateWith { f[it].orEmpty().trim() }
        fun fail(msg: String) = ok("status" to "FAILURE", "message" to msg)
        if (v["name"]!!.isEmpty() || v["username"]!!.isEmpty() || v["password"]!!.isEmpty()) return fail("Name, username and password are required")
        if (st.users.values.any { it.username.equals(v["username"], true) }) return fail("Username ${v["username"]} is already taken")
        val id = ((st.users.keys.mapNotNull { it.toIntOrNull() }.maxOrNull() ?: 0) + 1).toString()
        st.users[id] = User(id, v["name"]!!, v["username"]!!, f["password"]!!, v["role"]!!.ifEmpty { "2" }, v["email"]!!,
            v["mobile"]!!, u.id, 0.0, LocalDateTime.now().format(STAMP))
        return ok("status" to "SUCCESS", "message" to "User ${v["username"]} created")
    }

    private fun statusUpdate(u: User, f: Map<String, String>): Reply {
        val target = st.users[f["user"].orEmpty().trim()] ?: return err("Unknown user")
        if (target.createdBy != u.id && u.role != "1") return err("Not allowed to change ${target.username}")
        val status = f["status"].orEmpty().trim()
        if (status != "0" && status != "1") return err("Invalid status '$status'")
        target.status = status
        return ok("message" to "User ${target.username} ${if (status == "1") "enabled" else "disabled"}")
    }

    private fun qrCheck(text: String): Reply {
        val who = st.users.values.firstOrNull { it.username == text || it.id == text }
        return if (who != null) ok("status" to "SUCCESS", "message" to "Verified: ${who.name} (${who.username})")
        else ok("status" to "FAILURE", "message" to "Unknown QR code")
    }

    private fun mtLogin(mobile: String): Reply {
        if (!mobile.matches(Regex("\\d{10}")))
            return ok("status" to "failure", "rid" to "", "name" to "", "description" to "Invalid mobile number")
        val r = st.remitters.getOrPut(mobile) { Remitter("R${st.next()}", mobile, "") }
        val code = String.format("%06d", random.nextInt(1000000))
        st.otps[mobile] = code
        println("[backend stand-in] OTP for $mobile: $code")
        return ok("status" to "success", "rid" to r.rid, "name" to r.name, "description" to "OTP sent to $mobile")
    }

    private fun limitLeft(r: Remitter): Double {
        val month = YearMonth.now()
        return MONTHLY_LIMIT - st.txns.filter { it.service == 8 && it.remitter == r.mobile && it.status == "SUCCESS" && YearMonth.from(it.at) == month }.sumOf { it.amount }
    }

    private fun mtVerify(f: Map<String, String>): Reply {
        val mobile = f["mobile"].orEmpty().trim()
        fun fail(msg: String) = ok("status" to "failure", "name" to "", "limit" to "0", "description" to msg)
        val r = st.remitters[mobile] ?: return fail("Request an OTP for $mobile first")
        val rid = f["rid"].orEmpty().trim()
        if (rid.isNotEmpty() && rid != r.rid) return fail("Remitter id does not match $mobile")
        if (st.otps[mobile] == null || st.otps[mobile] != f["otp"]?.trim()) return fail("Invalid OTP")
        st.otps.remove(mobile)
        if (r.name.isEmpty()) r.name = f["name"].orEmpty().trim()
        r.verified = true
        return ok("status" to "success", "name" to r.name, "limit" to m(limitLeft(r)), "description" to "Remitter $mobile verified")
    }

    private fun beneJson(b: Bene) = linkedMapOf("account_number" to b.account, "updated_at" to b.at, "bene_mobile" to b.mobile,
        "bank_name" to b.bank, "bene_id" to b.beneId, "created_at" to b.at, "bene_date" to b.at.take(10), "id" to b.id,
        "cust_mobile" to b.cust, "ifsc" to b.ifsc, "bene_name" to b.name, "status" to "1")

    private fun beneList(mobile: String): Reply {
        val r = st.remitters[mobile]?.takeIf { it.verified }
            ?: return ok("status" to "failure", "description" to "Remitter $mobile is not verified", "bene" to emptyList<Any>())
        val list = st.benes.filter { it.cust == r.mobile }
        return ok("status" to "success", "description" to "${list.size} beneficiaries", "bene" to list.map { beneJson(it) })
    }

    private fun beneAdd(f: Map<String, String>): Reply {
        fun fail(msg: String) = ok("status" to "failure", "description" to msg)
        val r = st.remitters[f["mobile"].orEmpty().trim()]?.takeIf { it.verified } ?: return fail("Remitter is not verified")
        val name = f["bene_name"].orEmpty().trim()
        val account = f["account_number"].orEmpty().trim()
        val bank = BANKS.firstOrNull { it.name.equals(f["bank_name"].orEmpty().trim(), true) }
        val ifsc = f["ifsc"].orEmpty().trim().uppercase()
        if (name.isEmpty()) return fail("Beneficiary name is required")
        if (!account.matches(Regex("\\d{6,20}"))) return fail("Invalid account number")
        if (bank == null) return fail("Unknown bank '${f["bank_name"].orEmpty()}'")
        if (bank.branches.none { it.second == ifsc }) return fail("IFSC '$ifsc' is not a branch of ${bank.name}")
        if (st.benes.any { it.cust == r.mobile && it.account == account && it.ifsc == ifsc }) return fail("Beneficiary already added")
        val seq = st.next()
        st.benes.add(Bene(seq.toString(), "B$seq", r.mobile, f["bene_mobile"].orEmpty().trim(), name, account, bank.name, ifsc,
            LocalDateTime.now().format(STAMP)))
        return ok("status" to "success", "description" to "Beneficiary $name added")
    }

    private fun remit(u: User, tok: String, f: Map<String, String>): Reply {
        fun part(status: String, desc: String) = linkedMapOf("status" to status, "description" to desc, "user" to userJson(u, tok))
        fun one(status: String, desc: String) = Reply(gson.toJson(part(status, desc)))
        val r = st.remitters[f["mobile"].orEmpty().trim()]?.takeIf { it.verified } ?: return one("FAILURE", "Remitter is not verified")
        val rid = f["rid"].orEmpty().trim()
        if (rid.isNotEmpty() && rid != r.rid) return one("FAILURE", "Remitter id does not match")
        val b = st.benes.firstOrNull { it.cust == r.mobile && it.id == f["id"]?.trim() } ?: return one("FAILURE", "Unknown beneficiary")
        val beneId = f["bene_id"].orEmpty().trim(); val number = f["number"].orEmpty().trim()
        if ((beneId.isNotEmpty() && beneId != b.beneId) || (number.isNotEmpty() && number != b.account)) return one("FAILURE", "Beneficiary details do not match")
        val amount = money(f["amount"])
        if (amount == null || amount <= 0) return one("FAILURE", "Invalid amount")
        val left = limitLeft(r)
        if (amount > left) return one("FAILURE", "Amount exceeds the monthly limit left: Rs ${m(left)}")
        val parts = ArrayList<Double>()
        var rest: Double = amount
        while (rest > 0) { val p = minOf(rest, REMIT_PART); parts.add(p); rest = Math.round((rest - p) * 100) / 100.0 }
        val answers = parts.map { p ->
            if (u.balance < p) part("FAILURE", "Rs ${m(p)} to ${b.name}: insufficient balance Rs ${m(u.balance)}")
            else {
                val t = record(u, 8, null, b.account, p, "MT", r.mobile, b.id)
                part("SUCCESS", "Rs ${m(p)} sent to ${b.name} (${b.bank} ${b.account}), txn ${t.id}, ref ${t.opTxn}")
            }
        }
        return Reply(gson.toJson(if (answers.size == 1) answers[0] else answers))
    }

    private fun bill(u: User, txn: String): Reply {
        val t = st.txns.firstOrNull { it.id == txn && it.userId == u.id } ?: return text("Transaction $txn not found\n", 404)
        val b = st.benes.firstOrNull { it.id == t.beneId }
        val service = mapOf(1 to "PREPAID", 2 to "POSTPAID", 4 to "DTH", 8 to "DMT", 9 to "EB")[t.service]
        return text(buildString {
            append("RECEIPT\n")
            append("Transaction: ${t.id}\nDate: ${t.at.format(STAMP)}\nService: $service\nStatus: ${t.status}\n")
            append("Amount: Rs ${m(t.amount)}\nNumber: ${t.number}\nReference: ${t.opTxn}\n")
            if (t.service == 8) append("Remitter: ${t.remitter} ${st.remitters[t.remitter]?.name.orEmpty()}\n")
            if (b != null) append("Beneficiary: ${b.name}\nBank: ${b.bank}\nIFSC: ${b.ifsc}\n")
            append("Agent: ${u.name} (${u.username})\n")
        })
    }

    private fun findIfsc(bank: String, android: Boolean): Reply {
        fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
        val banks = BANKS.filter { it.name.contains(bank.trim(), true) }
        val items = banks.flatMap { bk -> bk.branches.map { (branch, code) ->
            val click = if (android) " onclick=\"Android.passIFSC('$code');return false;\"" else ""
            "<li><a href=\"#\"$click>${esc(bk.name)}, ${esc(branch)}: $code</a></li>"
        } }
        val body = if (items.isEmpty()) "<p>No branches found for '${esc(bank)}'</p>" else "<ul>\n${items.joinToString("\n")}\n</ul>"
        return Reply("<!DOCTYPE html>\n<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>IFSC codes</title></head>" +
            "<body><h3>IFSC codes for ${esc(bank)}</h3>\n$body\n</body></html>\n", "text/html; charset=utf-8")
    }
}
