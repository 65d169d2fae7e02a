/*
 * Robolectric tests of the doctor lists, the doctor profile and the periodic status poll that
 * switches a doctor's button between booking and consulting, all run against the local stub
 * server. Each test starts the stub and swaps the thread's uncaught-exception handler for one that
 * collects throwables; noCrash restores the old handler and fails the test if anything was
 * collected, which catches errors in main-thread work the tests trigger only indirectly.
 * Main-looper time is advanced by hand, 200 ms a round in pollUntil or whole seconds elsewhere,
 * and short real sleeps let network replies arrive before the looper is idled again. Failures come
 * from pointing api.baseUrl at a closed port, a missing path or an unknown host, or from
 * restarting the stub with an edited seed; failEachWay walks a screen through these cases.
 */
package com.belretia.citrustelemedicines

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.belretia.citrustelemedicines.ui.bookappointment.activity.PatientDashboardActivity
import com.belretia.citrustelemedicines.ui.bookappointment.fragment.BookAppointmentFragment
import com.belretia.citrustelemedicines.ui.dashboard.activity.DoctorProfileActivity
import com.belretia.citrustelemedicines.ui.dashboard.activity.FamilyDoctorActivity
import com.belretia.citrustelemedicines.ui.dashboard.activity.FamilySpecialistError
import com.belretia.citrustelemedicines.ui.dashboard.activity.SpecialistCurrentStatusErrorHandler
import com.belretia.citrustelemedicines.ui.dashboard.activity.SpecialistDetailActivity
import com.belretia.citrustelemedicines.ui.loginSignup.activity.LoginActivity
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stubserver.StubServer
import java.io.File
import java.net.SocketTimeoutException
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DoctorsTest {
    /**
     * The Robolectric application, used for string resources and for resolving the exported
     * activity in detail.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The busy dialog's text, checked after a busy doctor's consult in three tests.
     */
    private val busy = "The specialist is busy with another patient. Please try again shortly."
    private val crashes = ArrayList<Throwable>()
    /**
     * Read when the test instance is built, before setUp replaces the handler, so it holds the
     * handler to put back in noCrash.
     */
    private val handler = Thread.currentThread().uncaughtExceptionHandler

    @Before
    fun setUp() {
        startStub()
        // Exceptions reaching this thread's handler are recorded instead of ending the run, and
        // noCrash asserts none arrived.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes.add(e) }
    }

    /** What the app throws on its main thread outside the tests' own calls would crash it. */
    @After
    fun noCrash() {
        // Restored before the assertion, so a failing test does not leave the collector installed.
        Thread.currentThread().uncaughtExceptionHandler = handler
        assertEquals(emptyList<Throwable>(), crashes)
    }

    /**
     * launchApp's first screen is cast to the patient dashboard; any other first screen fails the
     * cast.
     */
    private fun dashboard() = launchApp() as PatientDashboardActivity

    private fun <T : Activity> open(type: Class<T>, intent: Intent) = Robolectric.buildActivity(type, intent).setup().get()

    private fun profile(id: String) = open(DoctorProfileActivity::class.java, Intent().putExtra("id", id))

    /** Starts the specialists of a speciality as the system does, with the Intent naming the exported activity. */
    private fun detail(id: String): SpecialistDetailActivity {
        // The Intent names only the class, as an outside app would, and the resolve step asserts
        // the manifest marks the activity exported.
        val intent = Intent().setClassName(app, SpecialistDetailActivity::class.java.name)
        assertTrue(app.packageManager.resolveActivity(intent, 0)!!.activityInfo.exported)
        // name is the speciality title the screen shows in tvSpeName.
        return open(SpecialistDetailActivity::class.java, intent.putExtra("id", id).putExtra("name", "Cardiology"))
    }

    /**
     * Runs everything already due on the main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun rows(activity: Activity, id: Int) = activity.findViewById<ViewGroup>(id)

    /**
     * Idles after fetching, so work the dialog posted has run before the caller reads its views.
     */
    private fun dialog() = ShadowDialog.getLatestDialog().also { idle() }

    /**
     * Uses the row's place among laid-out children, not its adapter position.
     */
    private fun Dialog.tapRow(list: Int, row: Int) = findViewById<RecyclerView>(list).getChildAt(row).performClick()

    /** The window reports a scroll, as when the user scrolls a list. */
    private fun scrolled(activity: Activity) =
        ReflectionHelpers.callInstanceMethod<Any>(activity.window.decorView.viewTreeObserver, "dispatchOnScrollChanged")

    /** Lets the 2-second status poll tick (time runs 200 ms a round) until the row shows the label. */
    private fun pollUntil(row: View, label: Int, labelId: Int) = waitFor {
        // Each round advances the looper clock 200 ms, so one 2-second poll tick takes ten rounds;
        // the label is rechecked after every round.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        row.text(labelId) == app.getString(label)
    }

    private fun started(activity: Activity) = shadowOf(activity).nextStartedActivity

    /** Restarts the stub with the seed's doctors as [edit] leaves them. */
    private fun restartStub(edit: (JSONArray) -> Unit) {
        // Reads the seed from a path relative to the working directory; only its Specialists array
        // is handed to edit.
        val seed = JSONObject(File("stubs/server/seed.json").readText())
        edit(seed.getJSONArray("Specialists"))
        // The edited seed goes to a temp file deleted on exit, and the new stub's base URL
        // replaces api.baseUrl.
        val file = File.createTempFile("seed", ".json").apply { deleteOnExit(); writeText(seed.toString()) }
        System.setProperty("api.baseUrl", StubServer.start(seedFile = file.path))
    }

    /**
     * With the server unreachable (a closed port, so a poll already on its way still ends well), a
     * screen's status poll shows one failure dialog however often it ticks; OK, with the stub back,
     * goes on.
     */
    private fun pollFailsOnce() {
        val stub = System.getProperty("api.baseUrl")
        System.setProperty("api.baseUrl", "http://127.0.0.1:${closedPort()}/")
        // Two seconds let the poll tick once against the closed port.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(app.getString(R.string.str_connection), awaitDialog())
        val failed = ShadowDialog.getLatestDialog()
        // Four more seconds give two more ticks; with the dialog still up, these must not open
        // another, which assertSame checks after the real 300 ms wait lets any reply land.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        Thread.sleep(300)
        idle()
        assertSame(failed, ShadowDialog.getLatestDialog())
        // The stub URL is back before OK, so whatever OK restarts reaches the stub.
        System.setProperty("api.baseUrl", stub)
        pressOk()
    }


    @Test
    fun browseDoctorsPageByPageWithLiveStatus() {
        val stub = System.getProperty("api.baseUrl")
        System.setProperty("api.baseUrl", "http://127.0.0.1:${closedPort()}/")
        // The first page is asked for as the list opens, with no scroll.
        val activity = dashboard()
        val rows = rows(activity, R.id.rvMyAppointment)
        assertEquals(app.getString(R.string.str_connection), awaitDialog())
        System.setProperty("api.baseUrl", stub)
        pressOk()
        // Ten rows is the first page; the scroll below asks for the next, which brings the total
        // to twelve.
        waitFor { rows.childCount == 10 }
        // Scrolling to the list's bottom and then dispatching the scroll event is what triggers
        // the next page.
        activity.findViewById<NestedScrollView>(R.id.nestedBookAppoinment).scrollTo(0, rows.bottom)
        scrolled(activity)
        waitFor { rows.childCount == 12 }
        val row = rows.getChildAt(1)
        assertEquals("Practice Base: Karachi", row.text(R.id.tvPractice))
        assertEquals("Speciality: Cardiology", row.text(R.id.tvExp))
        val image = row.findViewById<ImageView>(R.id.ivSpecialistDocImage)
        // A doctor with no picture falls back to the no_profile drawable.
        assertEquals(R.drawable.no_profile, shadowOf(image.drawable).createdFromResId)

        // Doctor 2 is the one in row 1; the poll turns its label to Consult now and starts the
        // blinking animation.
        StubServer.setSpecialistStatus(2, "online")
        pollUntil(row, R.string.str_consult_now, R.id.txtBlinkSp)
        assertNotNull(row.findViewById<View>(R.id.txtBlinkSp).animation)
        // With the port closed, the consult click starts nothing even after a real 200 ms and an
        // idle; the connection dialog shows only once the clock has moved 2 s.
        System.setProperty("api.baseUrl", "http://127.0.0.1:${closedPort()}/")
        click(row, R.id.btnConsult)
        Thread.sleep(200)
        idle()
        assertNull(started(activity))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(app.getString(R.string.str_connection), awaitDialog())
        // A stub is back before OK; the row then returns to booking, as doctor 2 is no longer
        // online there.
        startStub()
        pressOk()
        waitFor { row.text(R.id.txtBlinkSp) == app.getString(R.string.str_book_an_appointment) }
        StubServer.setSpecialistStatus(2, "online")
        pollUntil(row, R.string.str_consult_now, R.id.txtBlinkSp)
        click(row, R.id.btnConsult)
        // Online, the click starts a screen for id 2 at once.
        assertEquals("2", startedIntent(activity).getStringExtra("id"))

        StubServer.setSpecialistStatus(2, "offline")
        pollUntil(row, R.string.str_book_an_appointment, R.id.txtBlinkSp)
        assertNull(row.findViewById<View>(R.id.txtBlinkSp).animation)
        // connectSession is given a token and a session before the offline doctor's click; the
        // click still opens the profile, and opentok stays uninitialized.
        activity.connectSession("token", "session")
        click(row, R.id.btnConsult)
        assertEquals(DoctorProfileActivity::class.java.name, started(activity).component!!.className)
        assertFalse(PatientDashboardActivity.opentok.initialized)

        // Another section replaces the list while a poll is on its way: the poll stops, its reply
        // changes nothing, and a scroll there finds no list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        click(activity, R.id.tvDrawerChangePassword)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        Thread.sleep(300)
        scrolled(activity)
        idle()

        // A doctor listed twice: the poll sets both rows.
        restartStub { it.put(2, it.getJSONObject(1)) }
        // Seed index 2 became a copy of index 1, so doctor 2 fills rows 1 and 2 of the first page.
        click(activity, R.id.tvDrawerBookAppointment)
        // The safe call covers the moment before the list section has a view.
        waitFor { rows(activity, R.id.rvMyAppointment)?.childCount == 10 }
        val copy = rows(activity, R.id.rvMyAppointment).getChildAt(2)
        StubServer.setSpecialistStatus(2, "online")
        pollUntil(copy, R.string.str_consult_now, R.id.txtBlinkSp)
        StubServer.setSpecialistStatus(2, "offline")
        pollUntil(copy, R.string.str_book_an_appointment, R.id.txtBlinkSp)

        // Leaving before the first page comes back starts no poll.
        click(activity, R.id.tvDrawerBookAppointment)
        // Runs the fragment change now, so the new list fragment can be fetched before the drawer
        // switches away.
        activity.supportFragmentManager.executePendingTransactions()
        val list = activity.supportFragmentManager.findFragmentById(R.id.flDashboardContainer) as BookAppointmentFragment
        click(activity, R.id.tvDrawerChangePassword)
        activity.supportFragmentManager.executePendingTransactions()
        // After the fragment reports loading, a null timer field shows that no poll was started.
        waitFor { list.loading }
        assertNull(ReflectionHelpers.getField(list, "timer"))
    }

    @Test
    fun doctorProfileShowsFeesPartnerClinicsAndServices() {
        // SpecialistId and SpecialistType land in specialityId and specialistType.
        val intent = Intent().putExtra("id", "1").putExtra("SpecialistId", "1").putExtra("SpecialistType", "1")
        // The controller is kept so the lifecycle can be driven to destroy at the end.
        val screen = Robolectric.buildActivity(DoctorProfileActivity::class.java, intent).setup()
        val profile = screen.get()
        assertEquals("1" to "1", profile.specialityId to profile.specialistType)
        waitFor { profile.text(R.id.tvDocName) == "Dr Ayesha Karim" }
        // Each service shows as its name and fee in PKR, one per line.
        assertEquals("Video consultation: 2500 PKR\nFollow-up consultation: 1500 PKR", profile.text(R.id.txtConsultant))
        assertEquals("Gold medal, FCPS", profile.text(R.id.tvSpecialAwards))

        click(profile, R.id.cvdisplayServices)
        var dialog = dialog()
        assertEquals("Fee in PKR", dialog.text(R.id.txtServiceCharge))
        val services = dialog.findViewById<RecyclerView>(R.id.rvList)
        assertEquals("Follow-up consultation", services.getChildAt(1).text(R.id.tvServiceName))
        dialog.dismiss()

        click(profile, R.id.cvBook)
        dialog = dialog()
        // Tapping the first partner clinic starts a dial Intent carrying that clinic's number.
        dialog.tapRow(R.id.rvPartnerClinics, 0)
        val dial = started(profile)
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("+92 42 3555 0101", dial.data!!.schemeSpecificPart)
        // Booking for oneself closes the clinic dialog and opens the service chooser titled with
        // the booking label.
        click(dialog, R.id.cvBookMySelf)
        assertFalse(dialog.isShowing)
        dialog = dialog()
        assertEquals(app.getString(R.string.please_select_any_service), dialog.text(R.id.txtTitle))
        assertEquals(app.getString(R.string.str_book_an_appointment), dialog.text(R.id.tvNames))

        val consult = profile.findViewById<View>(R.id.cvAppointment)
        // Consult now stays hidden while doctor 1 is offline.
        assertEquals(View.GONE, consult.visibility)
        // After pollFailsOnce the poll keeps going: the next tick sees doctor 1 online and shows
        // the card.
        pollFailsOnce()
        StubServer.setSpecialistStatus(1, "online")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitFor { consult.visibility == View.VISIBLE }
        // Pausing through destroying the screen cancels its poll timer.
        screen.pause().stop().destroy()
        assertTrue(shadowOf(profile.timer).isCancelled)
    }

    @Test
    fun consultChecksTheStatusAndNoServicesToasts() {
        // Book before the profile has loaded; then a doctor without a salutation.
        val stub = System.getProperty("api.baseUrl")
        System.setProperty("api.baseUrl", "http://127.0.0.1:${closedPort()}/")
        // Book is tapped on a profile whose load fails on the closed port; nothing is asserted, so
        // noCrash is the check.
        click(profile("1"), R.id.cvBook)
        System.setProperty("api.baseUrl", stub)
        // Seed entry 10 loses its salutation, so the name shows with a leading space.
        restartStub { it.getJSONObject(10).remove("Salutation") }
        val none = profile("11")
        waitFor { none.text(R.id.tvDocName) == " Imran Butt" }
        // This doctor has no services, so Book only toasts.
        click(none, R.id.cvBook)
        assertEquals("no any services", ShadowToast.getTextOfLatestToast())

        StubServer.setSpecialistStatus(2, "online")
        val profile = profile("2")
        // One poll tick reveals the consult card for online doctor 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val consult = profile.findViewById<View>(R.id.cvAppointment)
        waitFor { consult.visibility == View.VISIBLE }
        // In both passes a confirm with no service toasts first; busy then ends at the busy
        // dialog, while online goes on to the login screen, as this test never logs a patient in.
        for (status in listOf("busy", "online")) {
            StubServer.setSpecialistStatus(2, status)
            consult.performClick()
            val dialog = dialog()
            click(dialog, R.id.btnDialog)
            assertEquals("Please select  one Service", ShadowToast.getTextOfLatestToast())
            dialog.tapRow(R.id.rvList, 0)
            click(dialog, R.id.btnDialog)
            if (status == "busy") waitFor { dialogText() == busy }
        }
        val login = startedIntent(profile)
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        assertEquals("instantAppointment", login.getStringExtra("from"))
    }

    @Test
    fun familyDoctorsPageSearchAndStatus() {
        val dashboard = dashboard()
        click(dashboard, R.id.tvDrawerFamilyDoctor)
        // The family doctors screen is built from the Intent the drawer click started.
        val family = open(FamilyDoctorActivity::class.java, started(dashboard))
        click(dashboard, R.id.tvDrawerChangePassword) // its doctor list, and so its poll, goes
        val rows = rows(family, R.id.rvFamilyDoc)
        // Three cities load for the search box.
        waitFor { family.cityList.size == 3 }
        // The first page is asked for on a scroll and holds all four doctors, so a second scroll
        // leaves pageNumber at 1.
        scrolled(family)
        waitFor { rows.childCount == 4 }
        scrolled(family)
        assertEquals(1, family.pageNumber)

        val search = family.findViewById<ImageView>(R.id.imgSearch)
        search.performClick()
        var dialog = dialog()
        val city = dialog.findViewById<AutoCompleteTextView>(R.id.edtSearchByCity)
        assertEquals(3, city.adapter.count)
        (city.adapter as ArrayAdapter<*>).filter.filter("Isl")
        waitFor { city.adapter.count == 1 }
        city.onItemClickListener.onItemClick(null, null, 0, 0)
        dialog.findViewById<EditText>(R.id.edtSearchByName).setText("Maria")
        click(dialog, R.id.btnSaveContact)
        waitFor { rows.childCount == 1 }
        assertEquals("Maria Siddiqui MBBS, MRCGP", rows.getChildAt(0).text(R.id.tvFDTitle))
        // The search icon changes while a search is active and returns to search_gray once Cancel
        // clears it.
        assertEquals(R.drawable.ic_magnifying_glass, shadowOf(search.drawable).createdFromResId)
        search.performClick()
        dialog = dialog()
        assertEquals("Islamabad", dialog.text(R.id.edtSearchByCity))
        click(dialog, R.id.tvCustCancel)
        waitFor { rows.childCount == 4 }
        assertEquals(R.drawable.search_gray, shadowOf(search.drawable).createdFromResId)

        // Row 0's doctor is offline, so Consult now opens its profile, id 7, at once.
        click(rows.getChildAt(0), R.id.btnConsultNow)
        assertEquals("7", started(family).getStringExtra("id"))
        pollFailsOnce()
        StubServer.setSpecialistStatus(8, "online")
        val row = rows.getChildAt(1)
        pollUntil(row, R.string.str_consult_now, R.id.txtBlinkFmaily)
        click(row, R.id.btnConsultNow)
        val profile = startedIntent(family)
        assertEquals("8", profile.getStringExtra("id"))
        // Row 1 is a family doctor, so its profile Intent carries SpecialistType 2.
        assertEquals("2", profile.getStringExtra("SpecialistType"))
        StubServer.setSpecialistStatus(8, "busy")
        click(row, R.id.btnConsultNow)
        waitFor { dialogText() == busy }

        // Paging a search keeps its city: with 12 family doctors in Lahore, page 2 adds the last two,
        // the same doctor twice, whose rows both go back to booking when it goes offline.
        pressOk()
        // Adds ten copies of seed entry 9, with ids 13 to 21 and then 21 again because minOf caps
        // 22 at 21, giving the duplicate on page 2.
        restartStub { for (id in 13..22) it.put(JSONObject(it.getJSONObject(9).toString()).put("Id", minOf(id, 21))) }
        search.performClick()
        dialog = dialog()
        // Picks adapter item 0, the city this paging search uses.
        dialog.findViewById<AutoCompleteTextView>(R.id.edtSearchByCity).onItemClickListener.onItemClick(null, null, 0, 0)
        click(dialog, R.id.btnSaveContact)
        waitFor { rows.childCount == 10 }
        family.findViewById<NestedScrollView>(R.id.nestedFamilyDoctor).scrollTo(0, rows.bottom)
        scrolled(family)
        waitFor { rows.childCount == 12 }
        StubServer.setSpecialistStatus(21, "online")
        pollUntil(rows.getChildAt(10), R.string.str_consult_now, R.id.txtBlinkFmaily)
        StubServer.setSpecialistStatus(21, "offline")
        // Both rows of doctor 21, the 11th and 12th, must fall back to booking.
        for (row in 10..11) pollUntil(rows.getChildAt(row), R.string.str_book_an_appointment, R.id.txtBlinkFmaily)
    }

    @Test
    fun specialistsOfOneSpecialityCheckStatusBeforeTheProfile() {
        // Speciality 99 has no specialists, so the no-data view shows.
        val none = detail("99")
        waitFor { none.findViewById<View>(R.id.tvNoData).visibility == View.VISIBLE }

        StubServer.setSpecialistStatus(2, "online")
        val detail = detail("1")
        assertEquals("Cardiology", detail.text(R.id.tvSpeName))
        val rows = rows(detail, R.id.linearFamily)
        waitFor { rows.childCount == 2 }
        // Doctor 1 is offline, so its row opens the profile directly.
        click(rows.getChildAt(0), R.id.btnConsult)
        assertEquals("1", started(detail).getStringExtra("id"))
        val row = rows.getChildAt(1)
        pollUntil(row, R.string.str_consult_now, R.id.txtBlinkSp)
        click(row, R.id.btnConsult)
        // The profile Intent carries the doctor id, the speciality id as SpecialistId and
        // SpecialistType 1.
        val profile = startedIntent(detail)
        assertEquals("2", profile.getStringExtra("id"))
        assertEquals("1", profile.getStringExtra("SpecialistId"))
        assertEquals("1", profile.getStringExtra("SpecialistType"))
        StubServer.setSpecialistStatus(2, "busy")
        click(row, R.id.btnConsult)
        waitFor { dialogText() == busy }

        // OK on a failed poll reloads the list: each doctor once, and one poll goes on.
        pressOk()
        pollFailsOnce()
        // A new row 1 shows the list was rebuilt; the count staying at 2 shows no doctor was added
        // twice.
        waitFor { rows.getChildAt(1) !== row }
        StubServer.setSpecialistStatus(1, "online")
        pollUntil(rows.getChildAt(0), R.string.str_consult_now, R.id.txtBlinkSp)
        assertEquals(2, rows.childCount)

        // A doctor listed twice: both rows go back to booking when it goes offline.
        restartStub { it.put(it.getJSONObject(1)) }
        // The appended copy of entry 1 gives speciality 1 three rows, with doctor 2 in rows 1 and
        // 2.
        val twice = rows(detail("1"), R.id.linearFamily)
        waitFor { twice.childCount == 3 }
        StubServer.setSpecialistStatus(2, "online")
        pollUntil(twice.getChildAt(2), R.string.str_consult_now, R.id.txtBlinkSp)
        StubServer.setSpecialistStatus(2, "offline")
        for (row in 1..2) pollUntil(twice.getChildAt(row), R.string.str_book_an_appointment, R.id.txtBlinkSp)
    }

    /**
     * Opens a screen whose first call fails on an unknown host, a closed port and a path the stub
     * lacks, then hands a loaded screen's [timeout] handler a timeout after [reset]: each failure
     * shows its text, and OK, with the stub back, loads the screen; another failure class retries
     * only when [otherRetries].
     */
    private fun <T : Activity> failEachWay(
        open: () -> T, loaded: (T) -> Boolean, timeout: ((T) -> (Throwable) -> Unit)? = null, reset: (T) -> Unit = {},
        otherRetries: Boolean = true
    ) {
        val stub = System.getProperty("api.baseUrl")
        val other = stub + "missing/"
        // The four ways pair with the texts in order: unknown host and closed port give
        // str_connection, a path the stub lacks gives str_fail, and the stub itself, with a
        // timeout handed to a loaded screen, gives str_timeout.
        val ways = listOf("http://doctors.invalid/", "http://127.0.0.1:1/", other, stub)
        val texts = listOf(R.string.str_connection, R.string.str_connection, R.string.str_fail, R.string.str_timeout)
        for ((url, text) in ways.zip(texts)) {
            // Without a timeout handler the fourth case is skipped, so only three failures run.
            if (url == stub && timeout == null) return
            System.setProperty("api.baseUrl", url)
            val screen = open()
            if (url == stub) {
                waitFor { loaded(screen) }
                // reset clears what loaded checks, so the wait after OK proves a real reload.
                reset(screen)
                timeout!!(screen)(SocketTimeoutException())
            }
            assertEquals(app.getString(text), awaitDialog())
            System.setProperty("api.baseUrl", stub)
            pressOk()
            // When otherRetries is false, OK after the missing-path failure does not reload: after
            // a real 200 ms and an idle the screen is still not loaded.
            if (url == other && !otherRetries) {
                Thread.sleep(200)
                idle()
                assertFalse(loaded(screen))
            } else waitFor { loaded(screen) }
        }
    }

    @Test
    fun loadFailuresShowTheirDialogAndOkRetries() {
        // On the profile, OK after the missing-path failure does not retry.
        failEachWay(
            { profile("1") }, { it.text(R.id.tvDocName).isNotEmpty() },
            { SpecialistCurrentStatusErrorHandler(it) }, { it.findViewById<TextView>(R.id.tvDocName).text = "" },
            otherRetries = false
        )
        // The family list asks for its first page on a scroll, so the screen is scrolled as soon
        // as it opens.
        failEachWay(
            { open(FamilyDoctorActivity::class.java, Intent()).also { scrolled(it) } },
            { rows(it, R.id.rvFamilyDoc).childCount > 0 },
            { FamilySpecialistError(it) }, { rows(it, R.id.rvFamilyDoc).removeAllViews() }
        )
        // No timeout handler, so the speciality list runs three failure cases.
        failEachWay({ detail("1") }, { rows(it, R.id.linearFamily).childCount > 0 })
    }
}
