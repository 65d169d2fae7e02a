/*
 * Stand-in for the clinic's mobile API server (stubs/), written from the app's own calls: one
 * handler for each endpoint of com.galrizo.service.ApiService, at the path ApiService gives it, on
 * the JDK's HTTP server at 127.0.0.1. It keeps what it is sent (patients, OTPs, appointments,
 * wallet transactions, feedback, invitations, messages) in memory and answers from that and from
 * stubs/server/seed.json. SMS and email are device and mail services: the server "sends" them by
 * writing them to its log. A specialist's live status belongs to the doctor's program, so the
 * server offers setSpecialistStatus (also POST SetSpecialistStatus) to set it, and
 * completeAppointment (also POST CompleteAppointment) to end a consultation. The record and
 * document URLs it hands out point back at itself, under Files/, where it serves small files.
 * The payment gateway is a billing service: its stand-in page (paymentUrl) always answers unpaid.
 */
package stubserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.math.BigDecimal
import java.net.InetSocketAddress
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Collections
import java.util.UUID
import javax.imageio.ImageIO
import kotlin.random.Random

object StubServer {
    private const val PATH = "/api/Mobileapi/"
    private const val SEED = "stubs/server/seed.json"
    private const val PAYMENT = "/JazzCash/Index"
    private const val SCHEDULED = "Scheduled"
    private const val WAITING = "Waiting"
    private const val CANCELLED = "Cancelled"
    private const val REFUNDED = "Refunded"
    private const val COMPLETED = "Completed"
    private const val NOT_LOGGED_IN = "Please log in again."
    private const val ALREADY_WAITING = "You are already in waiting room."
    private const val NO_SERVICE = "Please select a service of this specialist."

    /** Live status codes as the app reads them: 0 offline, 1 online, 2 busy. */
    private val STATUS_CODES = mapOf("offline" to 0, "online" to 1, "busy" to 2)
    private val STATUS_MESSAGES = mapOf(
        0 to "The specialist is offline. Please book an appointment.",
        1 to "The specialist is available now.",
        2 to "The specialist is busy with another patient. Please try again shortly."
    )

    private val gson = Gson()
    private val dateFormat = DateTimeFormatter.ofPattern("dd/MM/yyyy")
    private val timeFormat = DateTimeFormatter.ofPattern("HH:mm")
    private val transactionFormat = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")
    private val lock = Any()
    private var server: HttpServer? = null
    private var base = ""

    private lateinit var seed: JsonObject
    private lateinit var specialists: List<JsonObject>
    private val statuses = HashMap<Int, Int>()
    private val patients = ArrayList<Patient>()
    private val otps = HashMap<String, Otp>()
    private val freeSlots = ArrayList<FreeSlot>()
    private val wallets = ArrayList<Wallet>()
    private val transactions = ArrayList<Transaction>()
    private val appointments = ArrayList<Appointment>()
    private val messages = ArrayList<JsonObject>()

    /** What the server has logged, oldest first: OTPs, invitations, messages, emailed prescriptions. */
    val log: MutableList<String> = Collections.synchronizedList(ArrayList())

    class FreeSlot(val id: Int, val specialistId: Int, val date: String, val time: String)
    private class Patient(
        val id: Int, val uniqueKey: String, val firstName: String, val lastName: String,
        val email: String?, val mobile: String?, var password: String?
    )
    private class Otp(val mobile: String, val code: String)
    private class Wallet(val patientId: Int, val clinic: JsonObject, var balance: BigDecimal)
    private class Transaction(
        val patientId: Int, val clinic: JsonObject, val date: String, val credit: BigDecimal?, val debit: BigDecimal?
    )
    private class Appointment(
        val id: Int, val patientId: Int, val specialist: JsonObject, val type: String, val date: String,
        val time: String, var status: String, val slot: FreeSlot?, val clinicId: String?, val fee: BigDecimal?
    ) {
        var reason: String? = null
        var feedback: JsonObject? = null
        val invitations = ArrayList<JsonObject>()
    }

    private val endpoints: Map<String, (JsonObject) -> Any> = mapOf(
        "Login" to ::login,
        "SendOTP" to ::sendOtp,
        "VerifyOTP" to ::verifyOtp,
        "PatientRegistration" to ::patientRegistration,
        "PatientRegistrationwithEmail" to ::patientRegistrationWithEmail,
        "ForgotPassword" to ::forgotPassword,
        "GetSelect" to ::getSelect,
        "GetCity" to ::getCity,
        "GetAllFamilyphysician" to ::getAllFamilyPhysician,
        "GetSpecialistBySpeciality" to ::getSpecialistBySpeciality,
        "GetSpecialistProfile" to ::getSpecialistProfile,
        "GetSpecialistCurrentStatus" to ::getSpecialistCurrentStatus,
        "SpecialistCurrentStatus" to ::specialistCurrentStatus,
        "InstantAppointment" to ::instantAppointment,
        "GetPatientWalletListByServiceID" to ::getPatientWalletListByServiceId,
        "GetFreeSlots" to { body ->
            success(freeSlots(body.str("Id")?.toIntOrNull() ?: 0).map {
                mapOf("Id" to it.id, "Date" to it.date, "Time" to it.time)
            })
        },
        "GetScheduleAppointmentConfirmedPayment" to { body -> reasonAsMessage(scheduleAppointmentConfirmedPayment(body)) },
        "GetInstantAppointmentConfirmedPayment" to { body -> reasonAsMessage(instantAppointmentConfirmedPayment(body)) },
        "GetWalletList" to ::getWalletList,
        "SubmitFeedBack" to ::submitFeedBack,
        "ChangePassword" to ::changePassword,
        "GetAppointment" to ::getAppointment,
        "CancelAppointment" to ::cancelAppointment,
        "RefundAppointment" to ::refundAppointment,
        "SendInvitationLink" to ::sendInvitationLink,
        "SendTextMessage" to ::sendTextMessage,
        "DownloadPrescription" to { body -> record(body, "Prescription") },
        "DownloadSummary" to { body -> record(body, "Summary") },
        "SendPrescription" to ::sendPrescription,
        "GetToken" to ::getToken,
        "GetPatientDocuments" to ::getPatientDocuments,
        "GetAnatomical" to ::getAnatomical,
        "GetPatientRecords" to ::getPatientRecords,
        "SetSpecialistStatus" to { body ->
            if (setSpecialistStatus(body.str("SpecialistId")?.toIntOrNull() ?: 0, body.str("Status").orEmpty()))
                success("Status set.") else failed("Unknown specialist or status.")
        },
        "CompleteAppointment" to { body ->
            if (completeAppointment(body.str("AppointmentId")?.toIntOrNull() ?: 0))
                success("Appointment completed.") else failed("Appointment not found.")
        }
    )

    /**
     * Starts a fresh server (state read again from the seed file, a path relative to the project
     * root) on 127.0.0.1; port 0 picks a free port. Returns the base URL for api.baseUrl.
     */
    fun start(port: Int = 0, seedFile: String = SEED): String {
        stop()
        synchronized(lock) {
            seed = gson.fromJson(File(seedFile).readText(), JsonObject::class.java)
            specialists = seed.getAsJsonArray("Specialists").map { it.asJsonObject }
            statuses.clear()
            otps.clear()
            listOf(patients, freeSlots, wallets, transactions, appointments, messages, log).forEach { it.clear() }
            for (specialist in specialists) {
                statuses[specialist.id()] = 0
                for (slot in specialist.getAsJsonArray("FreeSlots").map { it.asJsonObject }) {
                    val day = LocalDate.now().plusDays(slot.get("Day").asLong)
                    freeSlots.add(FreeSlot(slot.id(), specialist.id(), day.format(dateFormat), slot.str("Time")!!))
                }
            }
        }
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        endpoints.forEach { (name, handler) -> http.createContext(PATH + name) { respond(it, handler) } }
        http.createContext(PATH + "Files/", ::serveFile)
        http.createContext(PAYMENT, ::servePaymentPage)
        http.start()
        server = http
        base = "http://127.0.0.1:${http.address.port}$PATH"
        return base
    }

    /** The stand-in payment page, for payment.url. */
    val paymentUrl: String get() = base.substringBefore(PATH) + PAYMENT

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Sets a specialist's live status: "online", "offline" or "busy". False if either is unknown. */
    fun setSpecialistStatus(specialistId: Int, status: String): Boolean = synchronized(lock) {
        val code = STATUS_CODES[status.lowercase()]
        if (code == null || specialistId !in statuses) return false
        statuses[specialistId] = code
        log("Specialist $specialistId is $status")
        true
    }

    /** The doctor ends an appointment's consultation: it becomes "Completed". False if it is unknown. */
    fun completeAppointment(appointmentId: Int): Boolean = synchronized(lock) {
        val appointment = appointments.find { it.id == appointmentId } ?: return false
        appointment.status = COMPLETED
        log("Appointment $appointmentId is completed")
        true
    }

    /** The slots a specialist still has free, as a booking sends them back in FreeSlots. */
    fun freeSlots(specialistId: Int): List<FreeSlot> = synchronized(lock) {
        freeSlots.filter { it.specialistId == specialistId }
    }

    @JvmStatic
    fun main(args: Array<String>) {
        println("Stub API server at " + start(args.getOrNull(0)?.toInt() ?: 8080, args.getOrNull(1) ?: SEED) + ", payment page at $paymentUrl")
    }

    private fun respond(exchange: HttpExchange, handler: (JsonObject) -> Any) {
        val (code, reply) = try {
            val json = gson.fromJson(exchange.requestBody.bufferedReader().readText(), JsonObject::class.java)
                ?: JsonObject()
            // The app sends an org.json.JSONObject body through Gson, which nests its keys here.
            val body = json.getAsJsonObject("nameValuePairs") ?: json
            200 to gson.toJson(synchronized(lock) { handler(body) })
        } catch (e: Exception) {
            log("${exchange.requestURI}: $e")
            500 to gson.toJson(failed(e.toString()))
        }
        val bytes = reply.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    //region helpers
    private fun log(line: String) {
        println("[stub server] $line")
        log.add(line)
    }

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
    private fun JsonObject.id(): Int = get("Id").asInt
    private fun JsonObject.flag(key: String): Boolean = get(key)?.asBoolean ?: false
    private fun JsonObject.list(key: String): List<JsonObject> =
        getAsJsonArray(key)?.map { it.asJsonObject } ?: emptyList()

    private fun success(response: Any?) = mapOf("Message" to "Success", "Response" to response)
    private fun failed(reason: Any?) = mapOf("Message" to "Failed", "Response" to reason)

    /** The payment confirmations answer a refusal with its reason in Message, where the app shows it. */
    @Suppress("UNCHECKED_CAST")
    private fun reasonAsMessage(reply: Any): Any {
        val map = reply as Map<String, Any?>
        return if (map["Message"] == "Failed") map + ("Message" to map["Response"]) else map
    }

    /** "0", empty or absent means no filter. */
    private fun filter(body: JsonObject, key: String): String? = body.str(key)?.takeUnless { it == "" || it == "0" }

    private fun <T> page(items: List<T>, body: JsonObject): List<T> {
        val size = body.str("PageSize")?.toIntOrNull()?.takeIf { it > 0 } ?: return items
        val number = maxOf(body.str("PageNumber")?.toIntOrNull() ?: 1, 1)
        return items.drop((number - 1) * size).take(size)
    }

    private fun digits(text: String?) = text.orEmpty().filter { it.isDigit() }
    private fun amount(text: String) = BigDecimal(text.trim().split(" ")[0])
    private fun money(value: BigDecimal) = "${value.toPlainString()} ${seed.str("Currency")}"
    private fun now() = LocalDateTime.now()
    private fun nameOf(list: String, id: String?) = seed.list(list).find { it.str("Id") == id }?.str("Name")
    private fun fullName(specialist: JsonObject) =
        listOf("Salutation", "FirstName", "LastName").mapNotNull { specialist.str(it) }.joinToString(" ")

    private fun patient(body: JsonObject) = patients.find { it.uniqueKey == body.str("UniqueKey") }
    private fun specialist(id: String?) = specialists.find { it.str("Id") == id }
    private fun appointment(body: JsonObject): Appointment? {
        val patient = patient(body) ?: return null
        return appointments.find { it.patientId == patient.id && it.id.toString() == body.str("AppointmentId") }
    }

    /** Seed record URLs name their appointment as {AppointmentId} and this server as {Server}. */
    private fun Appointment.fill(template: String) =
        template.replace("{AppointmentId}", id.toString()).replace("{Server}", base)

    private fun doctorRow(specialist: JsonObject) = mapOf(
        "Id" to specialist.id(),
        "Salutation" to specialist.str("Salutation"),
        "FirstName" to specialist.str("FirstName"),
        "LastName" to specialist.str("LastName"),
        "Qualification" to specialist.str("Qualification"),
        "City" to nameOf("Cities", specialist.str("CityId")),
        "Speciality" to nameOf("Specialities", specialist.str("SpecialityId")),
        "ImageName" to specialist.str("ImageName"),
        "EnablePayment" to specialist.flag("EnablePayment")
    )

    private fun loginReply(patient: Patient) = success(
        mapOf(
            "UniqueKey" to patient.uniqueKey, "PatientID" to patient.id, "FirstName" to patient.firstName,
            "LastName" to patient.lastName, "IsRegistered" to true
        )
    )
    //endregion

    //region patients
    private fun login(body: JsonObject): Any {
        val username = body.str("Username").orEmpty().trim()
        val patient = patients.find {
            it.email.equals(username, true) || (it.mobile != null && it.mobile == digits(username))
        }
        if (patient?.password == null || patient.password != body.str("Password")) {
            return failed("Invalid username or password.")
        }
        return loginReply(patient)
    }

    private fun sendOtp(body: JsonObject): Any {
        val mobile = digits(body.str("MobileNo"))
        if (mobile.length < 8) return failed("Please enter a valid mobile number.")
        val previous = otps.values.filter { it.mobile == mobile }.map { it.code }
        otps.values.removeAll { it.mobile == mobile }
        val code = generateSequence { "%04d".format(Random.nextInt(10000)) }.first { it !in previous }
        val uniqueKey = UUID.randomUUID().toString()
        otps[uniqueKey] = Otp(mobile, code)
        log("SMS to $mobile: your OTP is $code")
        return success(mapOf("UniqueKey" to uniqueKey))
    }

    /** A right code for a mobile with no account verifies as not registered; the code stays valid. */
    private fun verifyOtp(body: JsonObject): Any {
        val uniqueKey = body.str("UniqueKey")
        val otp = otps[uniqueKey]
        if (otp == null || otp.code != body.str("OTP")?.trim()) return failed("Invalid OTP.")
        val patient = patients.find { it.mobile == otp.mobile }
            ?: return success(mapOf("UniqueKey" to uniqueKey, "IsRegistered" to false))
        otps.remove(uniqueKey)
        return loginReply(patient)
    }

    private fun patientRegistration(body: JsonObject): Any {
        val mobile = digits(body.str("MobileNo"))
        if (mobile.isEmpty()) return failed("Please enter Mobile.")
        return register(body, mobile)
    }

    private fun patientRegistrationWithEmail(body: JsonObject): Any {
        val password = body.str("Password").orEmpty()
        return when {
            body.str("EmailId").isNullOrBlank() -> failed("Please enter valid email.")
            password.length < 6 -> failed("Minimum 6 characters with any combination.")
            password != body.str("ConfirmPassword") -> failed("Password and Confirm password don't match.")
            else -> register(body, null)
        }
    }

    /** A new patient gets a wallet at every clinic, opened with the clinic's seed balance. */
    private fun register(body: JsonObject, mobile: String?): Any {
        val firstName = body.str("FirstName").orEmpty().trim()
        val lastName = body.str("LastName").orEmpty().trim()
        val email = body.str("EmailId")?.trim()?.ifEmpty { null }
        when {
            firstName.isEmpty() || lastName.isEmpty() -> return failed("Please enter first and last name.")
            mobile != null && patients.any { it.mobile == mobile } ->
                return failed("This mobile is already registered.")
            email != null && patients.any { it.email.equals(email, true) } ->
                return failed("This email is already registered.")
        }
        val patient = Patient(
            patients.size + 1, UUID.randomUUID().toString(), firstName, lastName, email, mobile,
            body.str("Password")?.ifEmpty { null }
        )
        patients.add(patient)
        for (clinic in seed.list("Clinics")) {
            val balance = amount(clinic.str("Balance")!!)
            wallets.add(Wallet(patient.id, clinic, balance))
            transactions.add(Transaction(patient.id, clinic, now().format(transactionFormat), balance, null))
        }
        return success("Registered successfully.")
    }

    /** The account's password is replaced by a new one, "emailed" to its address by the log. */
    private fun forgotPassword(body: JsonObject): Any {
        val patient = patients.find { it.email.equals(body.str("EmailId").orEmpty().trim(), true) }
            ?: return failed("No account has this email address.")
        patient.password = UUID.randomUUID().toString().take(8)
        log("Email to ${patient.email}: your new password is ${patient.password}")
        return success("A new password has been sent to your email address.")
    }

    private fun changePassword(body: JsonObject): Any {
        val patient = patient(body) ?: return failed(NOT_LOGGED_IN)
        val password = body.str("Password").orEmpty()
        return when {
            patient.password.orEmpty() != body.str("CurrentPassword").orEmpty() -> failed("Current password is wrong.")
            password.length < 6 -> failed("Minimum 6 characters with any combination.")
            password != body.str("ConfirmPassword") -> failed("Password and Confirm password don't match.")
            else -> {
                patient.password = password
                success("Password changed successfully.")
            }
        }
    }
    //endregion

    //region lists
    private fun getSelect(body: JsonObject): Any = success(
        seed.getAsJsonObject("Select").entrySet().associate { (name, values) ->
            name to values.asJsonArray.mapIndexed { index, text ->
                mapOf("Text" to text.asString, "Value" to "${index + 1}")
            }
        }
    )

    private fun getCity(body: JsonObject): Any =
        success(mapOf("CityList" to seed.list("Cities").map {
            mapOf("Text" to it.str("Name"), "Value" to it.str("Id"))
        }))

    private fun getAllFamilyPhysician(body: JsonObject): Any {
        val search = body.str("Search").orEmpty().trim()
        val city = filter(body, "CityId")
        val found = specialists.filter {
            it.get("Type").asInt == 2 && (city == null || it.str("CityId") == city) &&
                "${it.str("FirstName")} ${it.str("LastName")}".contains(search, true)
        }
        return success(
            mapOf("TotalRecord" to found.size.toString(), "Familyphysician" to page(found, body).map(::doctorRow))
        )
    }

    /** Id is a speciality id; "0" lists every doctor. */
    private fun getSpecialistBySpeciality(body: JsonObject): Any {
        val speciality = filter(body, "Id")
        val found = specialists.filter { speciality == null || it.str("SpecialityId") == speciality }
        return success(
            mapOf("TotalRecord" to found.size.toString(), "Specialist" to page(found, body).map(::doctorRow))
        )
    }

    private fun getSpecialistProfile(body: JsonObject): Any {
        val specialist = specialist(body.str("Id")) ?: return failed(emptyMap<String, Any>())
        val services = specialist.list("Services")
        val texts = listOf(
            "CurrentRole", "ExpertiseSkill", "SpecialistKeySkills", "LanguageKnown", "SignificantPastRoles",
            "SpecialCreadentailsorAwards", "ContributiontoHelthcareeducation", "ShortSummary"
        ).associateWith { specialist.str(it) }
        val partnerIds = specialist.getAsJsonArray("PartnerClinicIds")?.map { it.asString } ?: emptyList()
        val profile = doctorRow(specialist) + texts + mapOf(
            "Qualifications" to specialist.str("Qualification"),
            "IsPartner" to specialist.flag("IsPartner"),
            "PartnerClinics" to seed.list("PartnerClinics").filter { it.str("Id") in partnerIds },
            "Services" to services,
            "Fees" to services.joinToString("~") { "${it.str("ServiceName")}: ${it.str("Fees")}" }
        )
        return success(mapOf("SpecialistProfile" to profile))
    }

    private fun getSpecialistCurrentStatus(body: JsonObject): Any {
        val speciality = filter(body, "SpecialityId")
        val type = filter(body, "SpecialistType")
        return success(specialists.filter {
            (speciality == null || it.str("SpecialityId") == speciality) && (type == null || it.str("Type") == type)
        }.map { mapOf("CurrentStatus" to statuses[it.id()], "SpecialistId" to it.id()) })
    }

    private fun specialistCurrentStatus(body: JsonObject): Any {
        val specialist = specialist(body.str("SpecialistId"))
            ?: return failed(mapOf("Status" to false, "StatusMessage" to "Specialist not found."))
        val status = statuses.getValue(specialist.id())
        return success(mapOf("Status" to (status == 1), "StatusMessage" to STATUS_MESSAGES[status]))
    }
    //endregion

    //region appointments and wallets
    private fun serviceOf(specialist: JsonObject, serviceId: String?) =
        specialist.list("Services").find { it.str("Id") == serviceId }

    /** Debits the fee from the patient's wallet at the clinic; returns the reason when it can't. */
    private fun debit(patient: Patient, clinicId: String?, fee: BigDecimal): String? {
        val wallet = wallets.find { it.patientId == patient.id && it.clinic.str("Id") == clinicId }
            ?: return "Please select at least one patient Wallet."
        if (wallet.balance < fee) return "Insufficient balance in ${wallet.clinic.str("WalletName")}."
        wallet.balance -= fee
        transactions.add(Transaction(patient.id, wallet.clinic, now().format(transactionFormat), null, fee))
        return null
    }

    private fun book(
        patient: Patient, specialist: JsonObject, type: String, date: String, time: String, status: String,
        slot: FreeSlot?, clinicId: String?, fee: BigDecimal?
    ) = Appointment(appointments.size + 1, patient.id, specialist, type, date, time, status, slot, clinicId, fee)
        .also { appointments.add(it) }

    /** An instant consult puts the patient in the specialist's waiting room, once, while the specialist is online. */
    private fun waitingRoom(patient: Patient, specialist: JsonObject, clinicId: String?, fee: BigDecimal?): Any {
        val status = statuses.getValue(specialist.id())
        if (status != 1) return failed(STATUS_MESSAGES[status])
        if (appointments.any { it.patientId == patient.id && it.specialist == specialist && it.status == WAITING }) {
            return failed(ALREADY_WAITING)
        }
        if (fee != null) debit(patient, clinicId, fee)?.let { return failed(it) }
        val now = now()
        book(
            patient, specialist, "Instant Appointment", now.format(dateFormat), now.format(timeFormat), WAITING,
            null, clinicId, fee
        )
        return success("You are in the waiting room.")
    }

    /** With an AppointmentId, a scheduled appointment goes live; otherwise an unpaid instant consult starts. */
    private fun instantAppointment(body: JsonObject): Any {
        val patient = patient(body) ?: return failed(NOT_LOGGED_IN)
        if (!body.str("AppointmentId").isNullOrEmpty()) {
            val appointment = appointment(body) ?: return failed("Appointment not found.")
            val status = statuses.getValue(appointment.specialist.id())
            return when {
                appointment.status == WAITING -> failed(ALREADY_WAITING)
                appointment.status != SCHEDULED -> failed("This appointment is ${appointment.status}.")
                status != 1 -> failed(STATUS_MESSAGES[status])
                else -> {
                    appointment.status = WAITING
                    success("You are in the waiting room.")
                }
            }
        }
        val specialist = specialist(body.str("SpecialistId")) ?: return failed("Specialist not found.")
        if (specialist.flag("EnablePayment")) return failed("Please pay for the consultation first.")
        return waitingRoom(patient, specialist, null, null)
    }

    private fun getPatientWalletListByServiceId(body: JsonObject): Any {
        val patient = patient(body) ?: return failed(mapOf("PatientWalletList" to emptyList<Any>()))
        return success(mapOf("PatientWalletList" to wallets.filter { it.patientId == patient.id }.map {
            mapOf("Text" to "${it.clinic.str("WalletName")} (${money(it.balance)})", "Value" to it.clinic.str("Id"))
        }))
    }

    /** FreeSlots is the slot id; booking takes the slot off the free list and pays from the wallet. */
    private fun scheduleAppointmentConfirmedPayment(body: JsonObject): Any {
        val patient = patient(body) ?: return failed(NOT_LOGGED_IN)
        val slot = freeSlots.find { it.id.toString() == body.str("FreeSlots") }
            ?: return failed("This slot is no longer free.")
        val specialist = specialists.first { it.id() == slot.specialistId }
        val service = serviceOf(specialist, body.str("ServiceId")) ?: return failed(NO_SERVICE)
        val fee = amount(service.str("Fees")!!)
        debit(patient, body.str("ClinicId"), fee)?.let { return failed(it) }
        freeSlots.remove(slot)
        book(
            patient, specialist, "Scheduled Appointment", slot.date, slot.time, SCHEDULED, slot,
            body.str("ClinicId"), fee
        )
        return success("Appointment booked for ${slot.date} ${slot.time}.")
    }

    private fun instantAppointmentConfirmedPayment(body: JsonObject): Any {
        val patient = patient(body) ?: return failed(NOT_LOGGED_IN)
        val serviceId = body.str("ServiceId")
        val specialist = specialists.find { serviceOf(it, serviceId) != null } ?: return failed(NO_SERVICE)
        val fee = amount(serviceOf(specialist, serviceId)!!.str("Fees")!!)
        return waitingRoom(patient, specialist, body.str("ClinicId"), fee)
    }

    private fun getWalletList(body: JsonObject): Any {
        val patient = patient(body) ?: return failed(emptyMap<String, Any>())
        val clinicId = filter(body, "ClinicId")
        val rows = transactions.filter {
            it.patientId == patient.id && (clinicId == null || it.clinic.str("Id") == clinicId)
        }
        return success(mapOf(
            "TotalRecord" to rows.size.toString(),
            "PatientClinicList" to wallets.filter { it.patientId == patient.id }
                .map { mapOf("Text" to it.clinic.str("Name"), "Value" to it.clinic.str("Id")) },
            "GetPatientWalletList" to page(rows.reversed(), body).map {
                mapOf(
                    "TransactionDate" to it.date,
                    "ClinicName" to it.clinic.str("Name"), "Credit" to it.credit?.let(::money).orEmpty(),
                    "Debit" to it.debit?.let(::money).orEmpty()
                )
            }
        ))
    }

    private fun getAppointment(body: JsonObject): Any {
        val patient = patient(body) ?: return failed(mapOf("Appointments" to emptyList<Any>()))
        val search = body.str("Search").orEmpty().trim()
        val found = appointments.filter { it.patientId == patient.id && fullName(it.specialist).contains(search, true) }
        return success(mapOf(
            "Appointments" to found.reversed().map {
                val active = it.status == SCHEDULED || it.status == WAITING
                mapOf(
                    "Id" to it.id, "SpecialistId" to it.specialist.id(), "SpecialistName" to fullName(it.specialist),
                    "AppointmentDate" to it.date, "AppointmentTime" to it.time, "AppointmentType" to it.type,
                    "AppointmentStatus" to it.status, "IsGoliveEnable" to active, "RefundType" to active
                )
            },
            "SessionID" to "patient-${patient.id}",
            "SessionToken" to UUID.randomUUID().toString()
        ))
    }

    /** A cancelled scheduled appointment gives its slot back; the money stays until a refund. */
    private fun cancelAppointment(body: JsonObject): Any {
        val appointment = appointment(body) ?: return failed("Appointment not found.")
        if (appointment.status != SCHEDULED && appointment.status != WAITING) {
            return failed("This appointment is ${appointment.status}.")
        }
        appointment.slot?.let { freeSlots.add(it) }
        appointment.status = CANCELLED
        appointment.reason = body.str("Reason")
        return success("Appointment cancelled.")
    }

    /** A refund credits the fee back to the wallet it was paid from. */
    private fun refundAppointment(body: JsonObject): Any {
        val appointment = appointment(body) ?: return failed("Appointment not found.")
        val fee = appointment.fee
        val wallet = wallets.find {
            it.patientId == appointment.patientId && it.clinic.str("Id") == appointment.clinicId
        }
        if (fee == null || wallet == null || appointment.status == REFUNDED) return failed("Nothing to refund.")
        if (appointment.status == SCHEDULED) appointment.slot?.let { freeSlots.add(it) }
        wallet.balance += fee
        transactions.add(Transaction(appointment.patientId, wallet.clinic, now().format(transactionFormat), fee, null))
        appointment.status = REFUNDED
        appointment.reason = body.str("Reason")
        return success("${money(fee)} refunded to ${wallet.clinic.str("WalletName")}.")
    }
    //endregion

    //region appointment extras
    private fun submitFeedBack(body: JsonObject): Any {
        val appointment = appointment(body) ?: return failed("Appointment not found.")
        if (appointment.feedback != null) return failed("Feedback is already submitted.")
        appointment.feedback = body
        return success("Your feedback is saved successfully.")
    }

    private fun sendInvitationLink(body: JsonObject): Any {
        val appointment = appointment(body)
            ?: return failed("Appointment not found.") + ("AppointmentId" to body.str("AppointmentId"))
        val mobile = digits(body.str("MobileNo")).takeIf { it.isNotEmpty() }?.let { digits(body.str("ExtentionNo")) + it }
        val to = listOfNotNull(mobile, body.str("EmailId")?.trim()?.ifEmpty { null })
        if (to.isEmpty()) return failed("Please enter mobile or email.") + ("AppointmentId" to appointment.id.toString())
        appointment.invitations.add(body)
        log("Invitation to appointment ${appointment.id} sent to ${to.joinToString()}")
        return success("Invitation sent to ${to.joinToString()}.") + ("AppointmentId" to appointment.id.toString())
    }

    private fun sendTextMessage(body: JsonObject): Any {
        val patient = patient(body) ?: return failed(NOT_LOGGED_IN)
        val specialist = specialist(body.str("SpecialistId")) ?: return failed("Specialist not found.")
        val text = body.str("TextMessage").orEmpty().trim()
        if (text.isEmpty()) return failed("Please enter a message.")
        messages.add(body)
        log("Message from ${patient.firstName} ${patient.lastName} to ${fullName(specialist)}: $text")
        return success("Message sent.")
    }

    /** The prescription or summary of an appointment: its URL from the seed's Records. */
    private fun record(body: JsonObject, name: String): Any {
        val appointment = appointment(body) ?: return failed("Appointment not found.")
        return success(appointment.fill(seed.getAsJsonObject("Records").str(name)!!))
    }

    private fun sendPrescription(body: JsonObject): Any {
        val appointment = appointment(body) ?: return failed("Appointment not found.")
        val email = body.str("EmailId").orEmpty().trim()
        if (email.isEmpty()) return failed("Email address require")
        log("Prescription of appointment ${appointment.id} emailed to $email")
        return success("Prescription sent successfully")
    }

    /** The video session of a live appointment; the doctor's side joins the same session id. Refusals are in Message. */
    private fun getToken(body: JsonObject): Any {
        val appointment = appointment(body) ?: return mapOf("Message" to "Appointment not found.")
        if (appointment.status != WAITING && appointment.status != SCHEDULED) {
            return mapOf("Message" to "This appointment is ${appointment.status}.")
        }
        // The session id and token here are made up by this server, and any string is handed out.
        // The real video service creates its own session ids and issues signed tokens, so these
        // values could not open a session on that service.
        return mapOf(
            "Message" to "Token Generated", "ApiKey" to seed.str("VideoApiKey"),
            "SessionId" to "appointment-${appointment.id}", "Token" to UUID.randomUUID().toString()
        )
    }

    /** DocumentType is "id~name"; the documents of that type shared in the appointment. */
    private fun getPatientDocuments(body: JsonObject): Any {
        val appointment = appointment(body) ?: return failed(emptyList<Any>())
        val type = body.str("DocumentType").orEmpty().substringBefore("~")
        return success(seed.getAsJsonObject("Records").list("Documents").filter { it.str("DocumentType") == type }
            .map { mapOf("Document" to appointment.fill(it.str("Document")!!)) })
    }

    /** DocumentType names a kind of record as the meeting screen titles it; the seed's rows of that kind. */
    private fun getPatientRecords(body: JsonObject): Any {
        appointment(body) ?: return failed(emptyList<Any>())
        val rows = seed.getAsJsonObject("Records").getAsJsonObject("Kinds").getAsJsonArray(body.str("DocumentType"))
        return success(rows ?: emptyList<Any>())
    }

    /** The files that record URLs name: a small grey picture for .png, else a line of text. */
    private fun serveFile(exchange: HttpExchange) {
        val name = exchange.requestURI.path.substringAfter(PATH + "Files/")
        log("File $name served")
        val bytes = if (name.endsWith(".png")) {
            val image = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
            image.createGraphics().apply { color = Color.GRAY; fillRect(0, 0, 64, 64) }
            ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        } else "Clinic record $name\n".toByteArray()
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    /** The payment gateway is a billing service: its stand-in page always answers unpaid. */
    private fun servePaymentPage(exchange: HttpExchange) {
        log("Payment page ${exchange.requestURI.query}: unpaid")
        val bytes = "<html><body><p>Payment not completed: unpaid.</p></body></html>".toByteArray()
        exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun getAnatomical(body: JsonObject): Any {
        val appointment = appointment(body) ?: return failed(emptyList<Any>())
        return success(seed.getAsJsonObject("Records").getAsJsonArray("AnatomicalImages").map {
            mapOf("AnatomicalConditions" to mapOf("ImageName" to appointment.fill(it.asString)))
        })
    }
    //endregion
}
