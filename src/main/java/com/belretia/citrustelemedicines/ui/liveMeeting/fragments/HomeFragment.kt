/*
 * Runs the patient side of a live video consultation on the OpenTok SDK and lets signals from the
 * other participants decide what the patient's screen shows. When the view is created, the
 * fragment fetches an API key, session id and token from the server. It then builds the session
 * and a camera publisher, connects, and publishes once connected. Each incoming stream becomes a
 * subscriber placed in the doctor tile or in one of four patient tiles, and is tracked in several
 * lists that share the same index order. Signals switch the main area among doctor video, a slide
 * image, a web page or a child fragment through viewManage; they can also open the prescription
 * dialog or end the call.
 */
package com.belretia.citrustelemedicines.ui.liveMeeting.fragments

import android.Manifest
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.belretia.citrustelemedicines.R
import com.belretia.citrustelemedicines.MyApplication
import com.belretia.citrustelemedicines.ui.bookappointment.activity.PatientDashboardActivity
import com.belretia.citrustelemedicines.ui.liveMeeting.activity.MainActivity
import com.belretia.citrustelemedicines.ui.liveMeeting.model.prescription.PrescprionEmailRequest
import com.belretia.citrustelemedicines.ui.liveMeeting.model.prescription.PrescprionRequest
import com.belretia.citrustelemedicines.utils.ClickableFrameLayout
import com.belretia.citrustelemedicines.utils.MusicService
import com.belretia.citrustelemedicines.utils.ServiceTools
import com.galrizo.ui.bookappointment.model.request.InvitationRequest
import com.galrizo.ui.liveMeeting.fragments.BloodGlucoseFragment
import com.galrizo.ui.liveMeeting.fragments.BloodOxygenFragment
import com.galrizo.ui.liveMeeting.fragments.BloodPressureFragment
import com.galrizo.ui.liveMeeting.fragments.CardioRiskFragment
import com.galrizo.ui.liveMeeting.fragments.ClinicalImpressionFragment
import com.galrizo.ui.liveMeeting.fragments.HeartSoundFragment
import com.galrizo.ui.liveMeeting.fragments.LungsSoundFragment
import com.galrizo.ui.liveMeeting.fragments.MedicalInvestigationFragment
import com.galrizo.ui.liveMeeting.fragments.ObservationFragment
import com.galrizo.ui.liveMeeting.fragments.PrescribeMedicationsFragment
import com.galrizo.ui.liveMeeting.fragments.ReferTherapistFragment
import com.galrizo.ui.liveMeeting.fragments.SurgicalProcedureFragment
import com.galrizo.ui.liveMeeting.fragments.TemperatureFragment
import com.galrizo.ui.liveMeeting.fragments.VASFragment
import com.galrizo.ui.liveMeeting.fragments.ViewAudioVideoFragment
import com.galrizo.ui.liveMeeting.fragments.ViewDownLoadPrescriptionFragment
import com.galrizo.ui.liveMeeting.fragments.ViewHistoryFragment
import com.galrizo.ui.liveMeeting.model.history.request.CommonRequest
import com.galrizo.ui.liveMeeting.model.history.request.PatientDocumentsRequest
import com.galrizo.ui.liveMeeting.model.history.response.AudioVideoFile
import com.galrizo.ui.liveMeeting.model.history.response.anatomical.AnatomicalResponse
import com.galrizo.utils.hideProgress
import com.galrizo.utils.loadPreferences
import com.galrizo.utils.loge
import com.galrizo.utils.positiveButton
import com.galrizo.utils.showDialog
import com.galrizo.utils.showProgress
import com.galrizo.utils.toast
import com.opentok.android.BaseVideoRenderer
import com.opentok.android.Connection
import com.opentok.android.OpentokError
import com.opentok.android.Publisher
import com.opentok.android.PublisherKit
import com.opentok.android.Session
import com.opentok.android.Stream
import com.opentok.android.Subscriber
import com.opentok.android.SubscriberKit
import com.rx2androidnetworking.Rx2AndroidNetworking

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Calendar

import unnamed.ApiProvider
import unnamed.Network

@Suppress(
    "UNNECESSARY_SAFE_CALL",
    "NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS",
    "IMPLICIT_CAST_TO_ANY"
)
/**
 * The fragment is its own listener for session, signal, publisher, subscriber and archive events,
 * so every OpenTok callback for this meeting arrives here on the instance that holds the views and
 * subscriber lists.
 */
class HomeFragment : Fragment(R.layout.fragment_home), Session.SessionListener,
    Session.SignalListener,
    PublisherKit.PublisherListener, SubscriberKit.SubscriberListener,
    Session.ArchiveListener {

    /**
     * Assigned only in initializeSession, after getToken succeeds. Any read before then throws,
     * which is why disconnectSession checks isInitialized first.
     */
    lateinit var mSession: Session
    /**
     * Built in initializePublisher, which initializeSession calls before connect, so it normally
     * exists by the time onConnected publishes it. Click handlers that use it guard with
     * isInitialized, except the microphone toggle.
     */
    lateinit var mPublisher: Publisher
    /**
     * Holds only the most recently built subscriber. Each new stream overwrites it, while the full
     * set lives in subscriberArrayList and mSubscribers.
     */
    private var mSubscriber: Subscriber? = null
    /**
     * The fragment's root view, saved in onViewCreated. Every view lookup in this class goes
     * through it, so no method that touches views may run before onViewCreated.
     */
    lateinit var rootView: View

    /**
     * Read from the "appointmentId" argument. If the argument is absent, getString returns null
     * and toString() turns it into the text "null". That text is then sent in every request.
     */
    var appointmentId = ""
    /**
     * Set in onAttach. The many !! uses assume the fragment is still attached when network
     * callbacks return.
     */
    var mainActivity: MainActivity? = null

    /**
     * The three credentials stay empty until the token response arrives. micMute treats a
     * non-empty mApiKey as the sign that the session setup has begun.
     */
    private var mApiKey = ""
    private var mSessionId = ""
    private var mToken = ""

    /**
     * Set by a successful callDownloadPrescription. It is read later by downloadPdf, and again by
     * onRequestPermissionsResult when the storage permission was asked for first.
     */
    private var pdfUrl: String? = null
    /**
     * Document slides from the last successful getData. Slide-advance signals index into this list
     * by position.
     */
    private var arrayList_images: ArrayList<AudioVideoFile> = ArrayList()
    /**
     * Anatomical slides from the last successful getAnatomicalViewData. Slide-advance signals use
     * this list instead of arrayList_images when isAnatomical is true.
     */
    private var arrayList_anatomical: ArrayList<AnatomicalResponse> = ArrayList()

    /**
     * Picks which slide list a "patientSlideAdvnc" signal indexes. getData sets it false and
     * getAnatomicalViewData sets it true, each only when its response is non-empty.
     */
    private var isAnatomical = false
    /**
     * The cast throws ClassCastException when the host is any activity other than MainActivity, so
     * this fragment can only live inside that screen.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mainActivity = context as MainActivity
    }

    /**
     * IMAGE, DOCTOR, FRAG and WEB are the only mode keys that viewManage acts on. Any other string
     * leaves the layout as it is.
     */
    companion object {
        val TAG = "HomeFragment"
        val IMAGE = "image"
        val DOCTOR = "doctor"
        val FRAG = "fragment"
        val WEB = "web"
    }

    /**
     * Links the permission request in downloadPdf to the check in onRequestPermissionsResult.
     */
    private val STORAGE_REQUEST_CODE = 101

    /**
     * The order of steps matters. setViews resets icons and tile sizes and enters DOCTOR mode.
     * setListener then wires the buttons, and getToken starts the asynchronous session setup. An
     * exception at any step skips the remaining steps and is only printed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            rootView = view
            arguments?.let {
                // Kept before setViews and getToken because the token request needs the
                // appointment id.
                appointmentId = it.getString("appointmentId").toString()
            }
            setViews()
            setListener()
            getToken()
            // Shown again after setViews, because its viewManage(DOCTOR) call hid this side frame.
            view.findViewById<FrameLayout>(R.id.fmDoctorSide).visibility = View.VISIBLE

            val notificationManager =
                mainActivity!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Removes any notification this app posted with id 1 once the meeting screen is on
            // view.
            notificationManager.cancel(1)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    var cal = Calendar.getInstance();

    //region initAPis and initFunction
    fun getToken() {
        // Sends the appointment id and the stored unique key to the server. On the exact message
        // "Token Generated" it stores the returned credentials and starts the session. Any other
        // message is shown as a toast and no session is built.
        try {
            val request =
                CommonRequest().apply {
                    uniqueKey = loadPreferences(mainActivity!!, "uniquekey")
                    this.appointmentId = this@HomeFragment.appointmentId
                }
            val call = ApiProvider.provideApi().getTokenAsync(request = request)
            // The four lambdas are, in order, success, failure, the step run before the call (show
            // progress) and the step run after it (hide progress).
            Network.request(
                mainActivity!!,
                call,
                {
                    if (it.message.equals("Token Generated")) {
                        mApiKey = it.apiKey
                        mSessionId = it.sessionId
                        mToken = it.token

                        // Runs only after all three credentials are assigned, because
                        // Session.Builder and connect read them straight from the fields.
                        initializeSession()
                    } else {
                        mainActivity!!.toast(it.message!!)
                    }
                },
                {
                    // A failed token call is only logged. The screen stays in DOCTOR mode with no
                    // session, and mSession stays uninitialized.
                    Log.i("called", it.localizedMessage!!)
                },
                {mainActivity!!.showProgress()},
                {mainActivity!!.hideProgress()}
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun initializeSession() {
        // Both listeners are attached before connect so that onConnected and incoming signals
        // reach this fragment. The publisher is built before connecting, so onConnected can
        // publish it at once. connect returns immediately, and the outcome arrives through
        // onConnected or onError.
        try {
            mSession = Session.Builder(activity, mApiKey, mSessionId).build()
            mSession.setSessionListener(this)
            mSession.setSignalListener(this)
            initializePublisher()
            mSession.connect(mToken)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun initializePublisher() {
        // Creates the camera and microphone publisher, sends audio and video from the start, and
        // adds its view to the patient's own tile. STYLE_VIDEO_FILL scales the video to fill the
        // tile, cropping edges instead of letterboxing.
        try {
            mPublisher = Publisher.Builder(activity).build()
            mPublisher.setPublisherListener(this)
            mPublisher.renderer.setStyle(
                BaseVideoRenderer.STYLE_VIDEO_SCALE,
                BaseVideoRenderer.STYLE_VIDEO_FILL
            )
            mPublisher.publishAudio = true
            mPublisher.publishVideo = true
            // The stream name carries the "Patient:" prefix, the same prefix convention that
            // onStreamReceived reads from remote stream names to choose tiles and labels.
            mPublisher.name = "Patient:  " + loadPreferences(mainActivity!!, "name")

            val audioManager = mainActivity!!.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // Sets the voice-call stream to volume index 10. Flags 0 means no volume UI or sound
            // is shown for the change.
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 10, 0)
            rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_patient_publisher).addView(mPublisher.view)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun micMute(play: Boolean) {
        // Does nothing until the credentials have arrived and the publisher has been built. Before
        // that point the requested mute state is not remembered.
        if (mApiKey != "") {
            if (::mPublisher.isInitialized) {
                mPublisher.publishAudio = play

            }
        }
    }
    fun stopMusicService() {
        // The stop request is sent only while the service is running, because startService on a
        // stopped service would start it just to stop it. The service reacts to the "stop" action
        // itself instead of being stopped with stopService.
        if (ServiceTools.isServiceRunning(mainActivity, MusicService::class.java)) {
            val intent = Intent(mainActivity, MusicService::class.java)
            intent.action = "stop"
            mainActivity!!.startService(intent)
        }
    }

    private fun setViews() {
        // Resets the screen to its starting layout. All remote audio icons show "on", every video
        // tile gets its size, and every name/controls overlay is hidden. The screen then switches
        // to DOCTOR mode. showDoctoView calls this again, so it must stay free of one-time setup.
        try {
            rootView.findViewById<ImageView>(R.id.ivDoctor).setImageResource(R.drawable.ic_audio_on)
            rootView.findViewById<ImageView>(R.id.ivDoctorSide).setImageResource(R.drawable.ic_audio_on)
            rootView.findViewById<ImageView>(R.id.ivPatientOne).setImageResource(R.drawable.ic_audio_on)
            rootView.findViewById<ImageView>(R.id.ivPatientTwo).setImageResource(R.drawable.ic_audio_on)
            rootView.findViewById<ImageView>(R.id.ivPatientThree)
                .setImageResource(R.drawable.ic_audio_on)
            rootView.findViewById<ImageView>(R.id.ivPatientFour).setImageResource(R.drawable.ic_audio_on)

            setHeightDynamic(rootView.findViewById(R.id.subscriber_patient_publisher))
            setHeightDynamic(rootView.findViewById(R.id.subscriber_patient_one))
            setHeightDynamic(rootView.findViewById(R.id.subscriber_patient_two))
            setHeightDynamic(rootView.findViewById(R.id.subscriber_patient_three))
            setHeightDynamic(rootView.findViewById(R.id.subscriber_patient_four))

            // INVISIBLE keeps each overlay's space in the layout, so tiles do not shift when an
            // overlay is later shown.
            rootView.findViewById<RelativeLayout>(R.id.rlDoctor).visibility = View.INVISIBLE
            rootView.findViewById<RelativeLayout>(R.id.rlDoctorSide).visibility = View.INVISIBLE

            rootView.findViewById<RelativeLayout>(R.id.rlPatientOne).visibility = View.INVISIBLE
            rootView.findViewById<RelativeLayout>(R.id.rlPatientTwo).visibility = View.INVISIBLE
            rootView.findViewById<RelativeLayout>(R.id.rlPatientThree).visibility = View.INVISIBLE
            rootView.findViewById<RelativeLayout>(R.id.rlPatientFour).visibility = View.INVISIBLE
            rootView.findViewById<RelativeLayout>(R.id.rlPatient).visibility =View.INVISIBLE

            viewManage(DOCTOR)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        // Runs however the meeting screen is left, so the session is always released with the
        // fragment.
        super.onDestroy()
        // The session closes with the meeting screen, however it is left.
        disconnectSession()
    }

    fun disconnectSession() {
        // Teardown runs in this order: stop sending media, drop every subscription, unpublish,
        // disconnect, and only then destroy the publisher. Destroying the publisher before
        // unpublish would leave the session holding a released object. Nothing happens when the
        // session was never built.
        try {
            if (::mSession.isInitialized) {
                // The publisher is missing when it could not be built; the session is released all the same.
                val published = ::mPublisher.isInitialized
                if (published) {
                    mPublisher.publishAudio = false
                    mPublisher.publishVideo = false
                }

                // Uses subscriberArrayList, which onStreamDropped trims only for indexes 0 to 4.
                for (i in 0 until subscriberArrayList.size) {
                    val sub = subscriberArrayList[i]
                    mSession.unsubscribe(sub)
                }
                if (published) mSession.unpublish(mPublisher)

                mSession.disconnect()

                if (published) mPublisher.destroy()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * These three lists are parallel: a given index refers to the same remote stream in each, in
     * arrival order, and index 0 is the first accepted stream. arrayStreamID stores the stream's
     * session string, and arrayNames stores the stream name used by onStreamDropped to tell a
     * doctor from a patient.
     */
    var arrayStreamID = ArrayList<String>()
    var arrayNames = ArrayList<String>()
    var subscriberArrayList = ArrayList<Subscriber>()

    /**
     * mSubscribers gives the index of a dropped subscriber, and mSubscriberStreams maps a dropped
     * Stream back to its subscriber. Both are filled in the same order as the lists above.
     */
    private val mSubscribers = ArrayList<Subscriber>()
    private val mSubscriberStreams = HashMap<Stream, Subscriber>()

    override fun onConnected(session: Session?) {
        // Once connected, the fragment publishes its own stream and sends an "initScreenView"
        // signal to the session. If the lateinit publisher was never built, reading it throws, the
        // catch absorbs the exception, and nothing is published or signalled.
        Log.i(TAG, "Session Connected")
        try {
            if (mPublisher != null) {
                mSession.publish(mPublisher)
                mSession.sendSignal("initScreenView", "initScreenView");
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * No cleanup happens here; resources are released in disconnectSession from onDestroy.
     */
    override fun onDisconnected(session: Session?) {
    }

    override fun onStreamReceived(session: Session?, stream: Stream?) {
        // Subscribes to each accepted remote stream and places its view into a tile chosen from
        // the stream name. A stream named exactly like the stored user name is skipped, and so is
        // every screen-share stream. Neither of these enters the lists or the map, so their later
        // drop is ignored.
        try {
            Log.i(TAG, "Stream Received")
            Log.e(TAG, "getStreamId" + stream!!.streamId)

            Log.e(TAG, "getName" + stream.session)
            Log.e(TAG, "getConnection" + stream.name)
            Log.e(TAG, "getCreationTime" + stream.streamVideoType)

            if (stream.name.toString() == loadPreferences(mainActivity!!, "name")) {
                return
            }
            val type = stream.streamVideoType

            if (type == Stream.StreamVideoType.StreamVideoTypeScreen) {
                return
            }

            // The name goes into arrayNames before the subscriber is added to its lists, but all
            // the lists grow by one within this call, so their indexes stay aligned.
            arrayStreamID.add(stream.session.toString())
            arrayNames.add(stream.name.toString())

            mSubscriber = Subscriber.Builder(mainActivity!!, stream).build()
            mSubscriber!!.setSubscriberListener(this)
            mSubscriber!!.renderer.setStyle(
                BaseVideoRenderer.STYLE_VIDEO_SCALE,
                BaseVideoRenderer.STYLE_VIDEO_FILL
            )

            mSession.subscribe(mSubscriber)
            if (!stream.hasAudio()) {
                mSubscriber!!.setSubscribeToAudio(true)
            }
            if(!stream.hasVideo()) {
                mSubscriber!!.setSubscribeToVideo(true)
            }

            // The same subscriber is added to all three collections. onStreamDropped depends on
            // subscriberArrayList and mSubscribers having equal order.
            subscriberArrayList.add(mSubscriber!!)
            mSubscribers.add(mSubscriber!!)
            mSubscriberStreams[stream] = mSubscriber!!

            // The check is case-insensitive. "Doctor: A" becomes "doctor: a", which contains
            // "doctor:" and not "colleague", so it goes to the main doctor tile and both doctor
            // labels. Any other name goes to a patient tile.
            if (stream.name.toLowerCase().contains("doctor:") && !stream.name.toLowerCase()
                    .contains("colleague")
            ) {
                rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_doctor)
                    .addView(mSubscriber!!.view)
                rootView.findViewById<TextView>(R.id.tvDoctor).text = stream.name.toString()
                rootView.findViewById<TextView>(R.id.tvDoctorSide).text = stream.name.toString()
            } else {
                // The label depends on the name. A colleague doctor or a guest patient has the
                // lowercase "patient: " and "doctor: " prefixes removed; replace is
                // case-sensitive, so "Doctor: " with a capital letter stays in the label. Other
                // doctors get "Doctor " put in front of the name, and everyone else gets "Patient
                // ".
                var name = if (stream.name.toLowerCase().contains("doctor:") &&
                    stream.name.toLowerCase().contains("colleague")
                ) {
                    stream.name.toString().replace("patient: ", "").replace("doctor: ", "")
                } else if (stream.name.toLowerCase().contains("patient:") &&
                    stream.name.toLowerCase().contains("guest")
                ) {
                    stream.name.toString().replace("patient: ", "").replace("doctor: ", "")
                } else if (stream.name.toLowerCase().contains("doctor:")) {
                    "Doctor ${stream.name}"
                } else {
                    "Patient ${stream.name}"
                }

                // The stream fills the first empty tile among one to four. When all four are
                // occupied, the subscriber stays subscribed and listed, but its view is not placed
                // anywhere.
                if (rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_patient_one).childCount == 0) {
                    rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_patient_one)
                        .addView(mSubscriber!!.view)
                    rootView.findViewById<RelativeLayout>(R.id.rlPatientOne).visibility=View.VISIBLE
                    rootView.findViewById<TextView>(R.id.tvPatientOneName).text=name
                } else if (rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_patient_two).childCount == 0) {
                    rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_patient_two)
                        .addView(mSubscriber!!.view)
                    rootView.findViewById<RelativeLayout>(R.id.rlPatientTwo).visibility=View.VISIBLE
                    rootView.findViewById<TextView>(R.id.tvPatientTwo).text=name
                } else if (rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_patient_three).childCount == 0) {
                    rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_patient_three)
                        .addView(mSubscriber!!.view)
                    rootView.findViewById<RelativeLayout>(R.id.rlPatientThree).visibility=View.VISIBLE
                    rootView.findViewById<TextView>(R.id.tvPatientThree).text=name

                } else if (rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_patient_four).childCount == 0) {
                    rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_patient_four)
                        .addView(mSubscriber!!.view)
                    rootView.findViewById<RelativeLayout>(R.id.rlPatientFour).visibility=View.VISIBLE
                    rootView.findViewById<TextView>(R.id.tvPatientFour).text=name
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStreamDropped(session: Session?, stream: Stream?) {
        // Frees the tile of a departed stream and removes its entries from every list. The index
        // is taken from mSubscribers before the removal and then applied to the three parallel
        // lists, which share that order.
        Log.i(TAG, "Stream Dropped")
        Log.e(TAG, "getStreamId " + stream!!.streamId)

        Log.e(TAG, "getName " + stream.session)
        Log.e(TAG, "getConnection " + stream.connection)
        Log.e(TAG, "getCreationTime " + stream.creationTime)

        // Streams that were never subscribed, such as the user's own stream or a screen share,
        // have no entry here, so dropping them changes nothing.
        val removedSubscriber = mSubscriberStreams[stream]
        if (removedSubscriber != null) {
            val subscriberIndex = mSubscribers.indexOf(removedSubscriber)
            mSubscribers.remove(removedSubscriber)
            mSubscriberStreams.remove(stream)

            // Index 0 is the first accepted stream. If its name contains "doctor", both doctor
            // containers are emptied and their overlays hidden. Otherwise it was a patient, whose
            // view went to the first patient tile.
            if (subscriberIndex == 0) {
                val name = arrayNames[subscriberIndex]
                if (name.toLowerCase().contains("doctor")) { //doctor dropped
                    Log.i(TAG, "Stream Dropped @ 2")
                    rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_doctor)
                        .removeAllViews()
                    rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_side_doctor)
                        .removeAllViews()
                    rootView.findViewById<RelativeLayout>(R.id.rlDoctorSide).visibility = View.GONE
                    rootView.findViewById<RelativeLayout>(R.id.rlDoctor).visibility = View.GONE
                } else { // a patient who came first had the first patient tile
                    rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_patient_one)
                        .removeAllViews()
                    rootView.findViewById<RelativeLayout>(R.id.rlPatientOne).visibility = View.GONE
                }
                subscriberArrayList.removeAt(subscriberIndex)
                arrayStreamID.removeAt(subscriberIndex)
                arrayNames.removeAt(subscriberIndex)
            }
            // Indexes 1 to 4 empty patient tiles one to four in turn; index 2, for example, clears
            // subscriber_patient_two. For an index above 4 none of these branches runs, so only
            // mSubscribers and the map lose the entry.
            if (subscriberIndex == 1) {
                rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_patient_one)
                    .removeAllViews()
                subscriberArrayList.removeAt(subscriberIndex)
                arrayStreamID.removeAt(subscriberIndex)
                arrayNames.removeAt(subscriberIndex)
                rootView.findViewById<RelativeLayout>(R.id.rlPatientOne).visibility = View.GONE
            }
            if (subscriberIndex == 2) {
                rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_patient_two)
                    .removeAllViews()
                subscriberArrayList.removeAt(subscriberIndex)
                arrayStreamID.removeAt(subscriberIndex)
                arrayNames.removeAt(subscriberIndex)
                rootView.findViewById<RelativeLayout>(R.id.rlPatientTwo).visibility = View.GONE
            }
            if (subscriberIndex == 3) {
                rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_patient_three)
                    .removeAllViews()
                subscriberArrayList.removeAt(subscriberIndex)
                arrayStreamID.removeAt(subscriberIndex)
                arrayNames.removeAt(subscriberIndex)
                rootView.findViewById<RelativeLayout>(R.id.rlPatientThree).visibility = View.GONE
            }
            if (subscriberIndex == 4) {
                rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_patient_four)
                    .removeAllViews()
                subscriberArrayList.removeAt(subscriberIndex)
                arrayStreamID.removeAt(subscriberIndex)
                arrayNames.removeAt(subscriberIndex)
                rootView.findViewById<RelativeLayout>(R.id.rlPatientFour).visibility=View.GONE
            }
        }
    }

    override fun onError(session: Session?, opentokError: OpentokError?) {

    }

    /**
     * The publisher's stream is now live in the session, so the progress indicator is hidden.
     */
    override fun onStreamCreated(publisher: PublisherKit?, stream: Stream?) {
        mainActivity!!.hideProgress()
    }

    override fun onStreamDestroyed(publisher: PublisherKit?, stream: Stream?) {

    }

    override fun onError(publisher: PublisherKit?, error: OpentokError?) {

    }

    override fun onConnected(subscriberKit: SubscriberKit?) {

    }

    override fun onDisconnected(subscriberKit: SubscriberKit?) {

    }

    override fun onError(subscriber: SubscriberKit?, error: OpentokError?) {

    }

    override fun onArchiveStarted(session: Session?, id: String?, name: String?) {
        // No impl
    }

    override fun onArchiveStopped(session: Session?, id: String?) {
        // No impl
    }

    override fun onSignalReceived(
        session: Session?,
        type: String?,
        data: String?,
        connection: Connection?
    ) {
        // The sender is compared with this session's own connection so the user does not react to
        // their own signals, such as the "initScreenView" sent in onConnected.
        val myConnectionId = session!!.connection.connectionId

        Log.e("type", "" + type)
        Log.e("data", "" + data)
        if (connection != null && connection.connectionId != myConnectionId) {
            try {
                // The call ends only when both type and data are exactly "endCall".
                if (type == "endCall") {
                    if (data == "endCall") {
                        mainActivity!!.toast("Consultation has been ended by medical specialist.")
                        // Marks the app as not showing the meeting before leaving the screen.
                        MyApplication.isActivityVisible = false

                        val intent = Intent(
                            mainActivity!!,
                            PatientDashboardActivity::class.java
                        )
                            .apply {
                                putExtra("rateFragment", "rating")
                                putExtra("applicationId", appointmentId)
                                // CLEAR_TASK together with NEW_TASK replaces the whole task with
                                // the dashboard. The rating extras let that screen open its rating
                                // page for this appointment.
                                flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                            }
                        startActivity(intent);
                        mainActivity!!.finish()
                    }
                }

                // Switches back to the doctor video layout and moves the first subscriber into the
                // main tile.
                if (type.equals("chngDoctorView", true)) {
                    rootView.findViewById<TextView>(R.id.tvNoDataFound).visibility = View.GONE
                    showDoctoView()
                }

                // Data "6" opens the recorded audio/video list. Any other non-null value is passed
                // to getData as the document type. getData's failure toast uses the text after the
                // first "~", so the value is expected to look like "4~X-Ray".
                if (type.equals("patientDocumentView", true)) {
                    rootView.findViewById<TextView>(R.id.tvNoDataFound).visibility = View.GONE

                    //region audio/video
                    if (data.equals("6", true)) {
                        viewManage(FRAG, ViewAudioVideoFragment.newInstance(appointmentId))
                    } else if (data != null) {
                        getData(data)
                    }
                    //endregion
                }

                // The data is only used for getAnatomicalViewData's failure toast and is not sent
                // to the server.
                if (type.equals("anatomicalView", true)) {
                    rootView.findViewById<TextView>(R.id.tvNoDataFound).visibility = View.GONE
                    if (data != null) {
                        getAnatomicalViewData(data)
                    }
                }

                // The data is a zero-based position into whichever slide list isAnatomical
                // selects. Non-numeric data makes toInt throw, and so does a position past the end
                // of the list; the outer catch absorbs both. An empty list ignores the signal.
                if (type.equals("patientSlideAdvnc", true)) {
                    rootView.findViewById<TextView>(R.id.tvNoDataFound).visibility = View.GONE
                    var positionNo: Int? = null
                    data?.let { positionNo = data.toInt() }
                    mainActivity!!.loge("data1 document=================", data)
                    if (isAnatomical) {
                        if (arrayList_anatomical.isNotEmpty()) {
                            arrayList_anatomical[positionNo!!].anatomicalConditions.imageName.let {
                                showSlideView(
                                    imageUrl = it
                                )
                            }
                        }
                    } else {
                        if (arrayList_images.isNotEmpty()) {
                            arrayList_images[positionNo!!].document.let { showSlideView(imageUrl = it) }
                        }
                    }

                }

                // Only shows a toast; recording itself is not controlled from this side.
                if (type.equals("archivesignal", true)) {
                    rootView.findViewById<TextView>(R.id.tvNoDataFound).visibility = View.GONE
                    if (data.equals("start", true)) {
                        Toast.makeText(mainActivity!!, "Doctor has started recording.", Toast.LENGTH_SHORT).show()

                    }
                    if (data.equals("stop", true)) {
                        Toast.makeText(mainActivity!!, "Doctor has stopped recording.", Toast.LENGTH_SHORT).show()
                    }
                }

                // Null data makes the !! throw, and the outer catch absorbs it. showWebView then
                // filters the URL's scheme.
                if (type.equals("PatientIframeUrl", true)) {
                    showWebView(data!!)
                }

                // The data is split on "~" into two parts passed to ViewHistoryFragment. For
                // example, "0~History Form" gives "0" and "History Form", the same pair that
                // "PatientPhysicalRecord" uses below. Data without "~" throws on it[1] and is
                // caught.
                if (type.equals("patientOtherFormView", true)) {
                    rootView.findViewById<TextView>(R.id.tvNoDataFound).visibility = View.GONE
                    data!!.split("~").let {
                        viewManage(
                            FRAG,
                            ViewHistoryFragment.newInstance(mSessionId, appointmentId, it[0], it[1])
                        )
                    }

                }
                if (type.equals("SendPrescription", true)) {
                    showPrescriptionDialog()
                }
                // Maps each known data key, without regard to case, to one child fragment shown in
                // FRAG mode. Unknown keys change nothing. "CustomFormData" returns to the doctor
                // video instead of opening a fragment.
                if (type.equals("patientView", true)) {
                    rootView.findViewById<TextView>(R.id.tvNoDataFound).visibility = View.GONE
                    if (data.equals("CustomFormData", true)) {//dynamic form
                        Log.e("data", "dcotorform$type")
                        showDoctoView()
                    }

                    if (data.equals("PatientPhysicalRecord", true)) {
                        viewManage(
                            FRAG,
                            ViewHistoryFragment.newInstance(mSessionId, appointmentId, "0", "History Form")
                        )
                    }

                    if (data.equals("Diagnosis", true)) {
                        viewManage(FRAG, ClinicalImpressionFragment.newInstance(appointmentId))
                    }

                    if (data.equals("Observation", true)) {
                        viewManage(FRAG, ObservationFragment.newInstance(appointmentId))
                    }

                    if (data.equals("Investigation", true)) {
                        viewManage(FRAG, MedicalInvestigationFragment.newInstance(appointmentId))
                    }

                    if (data.equals("Drugs", true)) {
                        viewManage(FRAG, PrescribeMedicationsFragment.newInstance(appointmentId))
                    }

                    if (data.equals("SurgicalProcedure", true)) {
                        viewManage(FRAG, SurgicalProcedureFragment.newInstance(appointmentId))
                    }

                    if (data.equals("ReferTherapist", true)) {
                        viewManage(FRAG, ReferTherapistFragment.newInstance(appointmentId))
                    }

                    if (data.equals("PateintBloodPressure", true)) {
                        viewManage(FRAG, BloodPressureFragment.newInstance(appointmentId))
                    }

                    if (data.equals("PateintBloodGlucose", true)) {
                        viewManage(FRAG, BloodGlucoseFragment.newInstance(appointmentId))
                    }

                    if (data.equals("PateintBloodOxygen", true)) {
                        viewManage(FRAG, BloodOxygenFragment.newInstance(appointmentId))
                    }

                    if (data.equals("PateintVAS", true)) {
                        viewManage(FRAG, VASFragment.newInstance(appointmentId))
                    }
                    if (data.equals("GetCardioRiskData", true)) {
                        viewManage(FRAG, CardioRiskFragment.newInstance())
                    }
                    if (data.equals("PateintLungsSound", true)) {
                        viewManage(FRAG, LungsSoundFragment.newInstance())
                    }
                    if (data.equals("PateintPatientHeart", true)) {
                        viewManage(FRAG, HeartSoundFragment.newInstance())
                    }
                    if (data.equals("GetPatientTempratureData", true)) {
                        viewManage(FRAG, TemperatureFragment.newInstance())
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    private fun showWebView(url: String) {
        // Only http and https URLs are loaded. For a URL with no scheme, parse gives a null
        // scheme, and Kotlin's nullable equals returns false, so it is rejected. A "file:" URL is
        // also rejected before the WebView is shown.
        val scheme = Uri.parse(url).scheme
        if (!scheme.equals("https", true) && !scheme.equals("http", true)) {
            Log.e(TAG, "showWebView: unsupported url $url")
            return
        }
        viewManage(WEB)
        Log.e(TAG, "showWebView: $url")
        rootView.findViewById<WebView>(R.id.webView).loadUrl(url)
        rootView.findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        rootView.findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        rootView.findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true;

        rootView.findViewById<WebView>(R.id.webView).settings.useWideViewPort = true;
        rootView.findViewById<WebView>(R.id.webView).settings.builtInZoomControls = true
        rootView.findViewById<WebView>(R.id.webView).settings.displayZoomControls = false
        rootView.findViewById<WebView>(R.id.webView).scrollBarStyle =
            View.SCROLLBARS_OUTSIDE_OVERLAY
        rootView.findViewById<WebView>(R.id.webView).isScrollbarFadingEnabled = false
        rootView.findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true
        // With file access off, the page cannot read local files through file: URLs.
        rootView.findViewById<WebView>(R.id.webView).settings.allowFileAccess = false

    }
    //endregion

    //region send Prescription counter dialog

    fun callSendPrescription(email: String) {
        // Asks the server to email the prescription for this appointment to the given address. The
        // outcome is shown only as a toast, and the failure toast repeats the address.
        try {
            val request =
                PrescprionEmailRequest().apply {
                    appointmentId = this@HomeFragment.appointmentId
                    uniqueKey = loadPreferences(mainActivity!!, "uniquekey")
                    emailId = email
                }
            val call = ApiProvider.provideApi().sendPrescription(request = request)
            Network.request(
                activity!!,
                call,
                {
                    mainActivity!!.toast("Prescription sent successfully")
                },
                {
                    mainActivity!!.toast("Oops, We cannot send prescription on this email right now $email")
                },
                {activity!!.showProgress()},
                {activity!!.hideProgress()}
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only the first result is checked. That is READ_EXTERNAL_STORAGE, because downloadPdf
     * requests it first in the array.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == STORAGE_REQUEST_CODE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            downloadFiles(pdfUrl!!)
        }
    }

    private fun downloadPdf() {
        // Permission is requested only when both storage permissions are missing. If, say, read is
        // granted and write is not, the condition is false and the download starts at once.
        if (ActivityCompat.checkSelfPermission(
                activity!!,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
            &&
            ActivityCompat
                .checkSelfPermission(
                    activity!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                STORAGE_REQUEST_CODE
            )
        } else {
            downloadFiles(pdfUrl!!)
        }
    }

    fun callDownloadPrescription() {
        // Asks the server for the prescription link. On the exact message "Success", the returned
        // response is stored as pdfUrl and the permission check and download begin. Any other
        // message does nothing visible.
        try {
            val request =
                PrescprionRequest().apply {
                    appointmentId = this@HomeFragment.appointmentId
                    uniqueKey = loadPreferences(mainActivity!!, "uniquekey")
                }
            val call = ApiProvider.provideApi().downloadPrescription(request = request)
            Network.request(activity!!, call,
                {
                    // Hides progress early; the after-call lambda hides it again.
                    activity!!.hideProgress()
                    if (it.message.equals("Success")) {
                        Log.d("checklink",it.response)
                        pdfUrl = it.response
                        downloadPdf()
                    }
                },
                {
                    mainActivity!!.toast("Download not available right now ")
                },
                {activity!!.showProgress()},
                {activity!!.hideProgress()}
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showPrescriptionDialog() {
        // Offers two actions in a cancelable dialog: download the prescription, or email it to an
        // entered address. Each action dismisses the dialog after starting its request.
        val dialog = Dialog(activity!!, R.style.Widget_Easy_AlertDialog)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.dialog_prescripation)

        dialog.findViewById<AppCompatImageView>(R.id.imgClosepre).setOnClickListener(PrescriptionCloseListener(dialog))

        dialog.findViewById<AppCompatTextView>(R.id.tvDownloadpre).setOnClickListener {
            callDownloadPrescription()
            dialog.dismiss()
        }

        dialog.findViewById<AppCompatTextView>(R.id.tvEmailPre).setOnClickListener {
            // An empty field only shows a toast and keeps the dialog open; the address is not
            // otherwise checked.
            if (TextUtils.isEmpty(dialog.findViewById<AppCompatEditText>(R.id.edtEmailpre).text.toString()))
                Toast.makeText(activity!!, "Email address require", Toast.LENGTH_LONG).show()
            else {
                callSendPrescription(dialog.findViewById<AppCompatEditText>(R.id.edtEmailpre).text.toString())
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * A nested, not inner, class, so it holds only the dialog and no reference to the fragment.
     */
    class PrescriptionCloseListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }

    fun getData(documentType: String) {
        // Fetches the patient's documents of the given type and shows them as slides.
        try {
            val request =
                PatientDocumentsRequest().apply {
                    appointmentId = this@HomeFragment.appointmentId
                    uniqueKey = loadPreferences(mainActivity!!, "uniquekey")
                    this.documentType = documentType
                }
            val call = ApiProvider.provideApi().getPatientDocumentsAsync(request = request)
            Network.request(
                mainActivity!!,
                call,
                {
                    mainActivity!!.hideProgress()
                    // The list is cleared before the message is checked, so a non-success reply
                    // also discards the previous slides.
                    arrayList_images.clear()
                    if (it.message == "Success") {
                        if (it.response.isNotEmpty()) {
                            // Each item is added in turn. On API 26 and above, the first item is
                            // shown again on every pass, so the result is always slide 0. Below
                            // API 26 the list is filled but no slide is shown.
                            for (i in 0 until it.response.size) {
                                isAnatomical = false
                                rootView.findViewById<TextView>(R.id.tvNoDataFound).visibility =
                                    View.GONE
                                rootView.findViewById<ImageView>(R.id.ivSlide).visibility =
                                    View.VISIBLE

                                arrayList_images.add(it.response[i])
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    showSlideView(it.response[0].document)
                                }
                            }
                        } else {
                            rootView.findViewById<TextView>(R.id.tvNoDataFound).visibility =
                                View.VISIBLE
                            rootView.findViewById<ImageView>(R.id.ivSlide).visibility = View.GONE
                        }
                    } else {
                        // A non-success reply hides both the doctor frame and the fragment area
                        // and shows the "no data" text.
                        rootView.findViewById<FrameLayout>(R.id.fmDoctor).visibility = View.GONE
                        rootView.findViewById<FrameLayout>(R.id.content_meeting).visibility =
                            View.GONE
                        rootView.findViewById<TextView>(R.id.tvNoDataFound).visibility = View.VISIBLE
                        rootView.findViewById<ImageView>(R.id.ivSlide).visibility = View.GONE
                    }
                },
                {
                    // The label is the part after the first "~". For example, "4~X-Ray" gives "No
                    // X-Ray Found."
                    mainActivity!!.toast("No ${documentType.split("~")[1]} Found.")
                },
                {mainActivity!!.showProgress()},
                {mainActivity!!.hideProgress()}
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun downloadFiles(url: String) {
        // The file name is the last path segment of the URL: ".../files/rx.pdf" gives "rx.pdf".
        // The file is saved under a "Citrus" folder at the external storage root, which is created
        // when missing.
        val extention = url.substring(url.lastIndexOf("."), url.length)
        val file_name = File(url).name

        val dirpath = Environment.getExternalStorageDirectory().absolutePath + File.separator + "Citrus"
        val directory = File(dirpath)
        if (!directory.exists()) {
            directory.mkdirs()
        }
        val outputFile = File(directory, file_name)

        // The download runs on an IO thread, and its callbacks run on the main thread, because
        // they show toasts and change fragments. Progress updates are ignored.
        Rx2AndroidNetworking.download(url, directory.absolutePath, file_name).build()
            .setDownloadProgressListener { bytesDownloaded, totalBytes ->
            }
            .getDownloadObservable()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(disposable: Disposable) {
                }

                override fun onNext(string: String) {
                    mainActivity!!.loge( "next", "next")
                }

                override fun onError(e: Throwable) {
                    mainActivity!!.loge("error", "erro")
                    mainActivity!!.toast("Download not available right now ")
                }

                // After saving, the remote URL, not the local file, is passed to the viewer
                // fragment.
                override fun onComplete() {
                    mainActivity!!.loge("complete","completer"+outputFile.absolutePath)
                    Toast.makeText(mainActivity,"DownLoad Complete "+outputFile.toString(),Toast.LENGTH_LONG).show()
                    viewManage(FRAG, ViewDownLoadPrescriptionFragment.newInstance(url))
                }

            })
    }


    private fun getAnatomicalViewData(documentType: String) {
        // Fetches the appointment's anatomical images and shows the first one as a slide. Unlike
        // getData, the document type is not sent in the request.
        try {
            val request =
                PatientDocumentsRequest().apply {
                    appointmentId = this@HomeFragment.appointmentId
                    uniqueKey = loadPreferences(mainActivity!!, "uniquekey")
                }
            val call = ApiProvider.provideApi().getAnatomicalAsync(request = request)
            Network.request(
                mainActivity!!,
                call,
                {
                    mainActivity!!.hideProgress()
                    // The list is cleared before the message is checked, so a failed reply leaves
                    // no old anatomical slides.
                    arrayList_anatomical.clear()
                    if (it.message == "Success") {
                        if (it.response.isNotEmpty()) {
                            for (i in 0 until it.response.size) {
                                isAnatomical = true
                                rootView.findViewById<TextView>(R.id.tvNoDataFound).visibility = View.GONE
                                rootView.findViewById<ImageView>(R.id.ivSlide).visibility = View.VISIBLE

                                arrayList_anatomical.add(it.response[i])

                                // The first item is shown on every pass of the loop, at any API
                                // level. The result is slide 0, with the whole list ready for
                                // slide-advance signals.
                                showSlideView(it.response[0].anatomicalConditions.imageName)
                            }
                        } else {
                            rootView.findViewById<TextView>(R.id.tvNoDataFound).visibility = View.VISIBLE
                            rootView.findViewById<ImageView>(R.id.ivSlide).visibility = View.GONE
                        }
                    } else {
                        rootView.findViewById<TextView>(R.id.tvNoDataFound).visibility = View.VISIBLE
                        rootView.findViewById<ImageView>(R.id.ivSlide).visibility = View.GONE
                    }
                },
                {
                    mainActivity!!.toast("No ${documentType.split("~")[1]} Found.")
                },
                {mainActivity!!.showProgress()},
                {mainActivity!!.hideProgress()}
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun callInvitaionLinkSMS(appointmentId: String,extentionNo:String,email:String,mobile:String,date:String,type:String) {
        // Sends an invitation for the appointment and shows the server's response text. On failure
        // it offers a retry that calls this method again with the same arguments, as many times as
        // the user taps retry.
        try {
            val request =
                InvitationRequest().apply {
                    uniquekey = loadPreferences(mainActivity!!, "uniquekey")
                    this.appointmentId = appointmentId
                    this.extentionNo = extentionNo
                    invitationType = type
                    mobileNo = mobile
                    this.date = date
                    emailid = email
                }
            val call = ApiProvider.provideApi().sendInvitationLinkAsync(request = request)
            Network.request(
                mainActivity!!,
                call,
                {
                    mainActivity!!.loge("appId:${it.appointmentId}","sendInviationResponse::${it.response}")
                    mainActivity!!.toast(it.response)
                },
                {
                    mainActivity!!.loge("Failed", it.localizedMessage!!)
                    mainActivity!!.showDialog(cancelable = true) {
                        setMessage(getString(R.string.str_fail))
                        positiveButton(getString(R.string.str_retry)) {
                            callInvitaionLinkSMS(appointmentId, extentionNo, email, mobile, date, type)
                        }
                    }
                },
                {mainActivity!!.showProgress()},
                {mainActivity!!.hideProgress()}
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    //endregion

    //region ViewStrategy
    private fun showDoctoView() {
        // Returns to the doctor layout. setViews resets the screen to DOCTOR mode, then the first
        // subscriber's view moves back into the main doctor tile. If no stream has arrived yet,
        // mSubscriber!! throws and the catch absorbs it, so nothing moves.
        try {
            setViews()
            mSubscriber!!.setSubscribeToVideo(true)
            if (subscriberArrayList.isNotEmpty()) {
                for (i in subscriberArrayList.indices) {
                    // Only index 0 acts. The side container is emptied first because a view can
                    // have only one parent, and addView throws if the view is still attached
                    // elsewhere.
                    if (i == 0) {
                        rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_side_doctor)
                            .removeAllViews()
                        if (rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_doctor).childCount != 0) {
                            rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_doctor)
                                .removeAllViews()
                        }
                        rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_doctor)
                            .addView(subscriberArrayList[i].view)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun showSlideView(imageUrl: String = "") {
        // Loads the slide image with Glide and switches to IMAGE mode. It also moves the first
        // subscriber's video into the side tile, but only when that tile is empty, so repeated
        // slides do not re-add the view.
        try {
            Glide.with(mainActivity!!)
                .load(imageUrl)
                .apply(RequestOptions())
                .into(rootView.findViewById<ImageView>(R.id.ivSlide))

            rootView.findViewById<FrameLayout>(R.id.fmDoctorSide).visibility = View.VISIBLE
            setHeightDynamic(rootView.findViewById(R.id.subscriber_side_doctor))

            viewManage(IMAGE)
            if (rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_side_doctor).childCount == 0) {
                for (i in subscriberArrayList.indices) {
                    if (i == 0) {
                        // The main doctor tile is emptied before the view is added to the side
                        // tile, because one view cannot have two parents.
                        rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_doctor)
                            .removeAllViews()
                        rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_side_doctor)
                            .removeAllViews()
                        rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_side_doctor)
                            .addView(subscriberArrayList[i].view)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun viewManage(show: String, fragment: Fragment? = null) {
        // Sets which of the main containers is visible for the given mode. IMAGE shows only the
        // slide, WEB shows the web page with the side video, DOCTOR shows the main doctor video,
        // and FRAG shows the fragment area with the side video. FRAG needs a non-null fragment; a
        // null one throws and is caught.
        try {
            when (show) {
                IMAGE -> {
                    rootView.findViewById<View>(R.id.view).visibility = View.GONE
                    rootView.findViewById<FrameLayout>(R.id.fmDoctor).visibility = View.GONE
                    rootView.findViewById<FrameLayout>(R.id.content_meeting).visibility = View.GONE
                    rootView.findViewById<ImageView>(R.id.ivSlide).visibility = View.VISIBLE
                    rootView.findViewById<WebView>(R.id.webView).visibility = View.GONE
                }
                WEB -> {
                    rootView.findViewById<View>(R.id.view).visibility = View.GONE
                    rootView.findViewById<FrameLayout>(R.id.fmDoctor).visibility = View.GONE
                    rootView.findViewById<FrameLayout>(R.id.content_meeting).visibility = View.GONE
                    rootView.findViewById<FrameLayout>(R.id.fmDoctorSide).visibility = View.VISIBLE
                    rootView.findViewById<ImageView>(R.id.ivSlide).visibility = View.GONE
                    rootView.findViewById<WebView>(R.id.webView).visibility = View.VISIBLE
                }
                DOCTOR -> {
                    rootView.findViewById<FrameLayout>(R.id.fmDoctor).visibility = View.VISIBLE
                    rootView.findViewById<FrameLayout>(R.id.content_meeting).visibility = View.GONE
                    rootView.findViewById<FrameLayout>(R.id.fmDoctorSide).visibility = View.GONE
                    rootView.findViewById<ImageView>(R.id.ivSlide).visibility = View.GONE
                    rootView.findViewById<TextView>(R.id.tvNoDataFound).visibility = View.GONE
                    rootView.findViewById<WebView>(R.id.webView).visibility = View.GONE
                }

                FRAG -> {
                    rootView.findViewById<FrameLayout>(R.id.fmDoctor).visibility = View.GONE
                    rootView.findViewById<FrameLayout>(R.id.content_meeting).visibility = View.VISIBLE
                    rootView.findViewById<FrameLayout>(R.id.fmDoctorSide).visibility = View.VISIBLE
                    rootView.findViewById<ImageView>(R.id.ivSlide).visibility = View.GONE
                    rootView.findViewById<WebView>(R.id.webView).visibility = View.GONE
                    // move the first subscriber into the side container
                    setHeightDynamic(rootView.findViewById(R.id.subscriber_side_doctor))
                    // As in showSlideView, the first subscriber moves out of the main tile only
                    // when the side tile is empty, so repeated FRAG switches keep the same single
                    // view.
                    if (rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_side_doctor).childCount == 0) {
                        for (i in subscriberArrayList.indices) {
                            if (i == 0) {
                                if (rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_doctor).childCount != 0) {
                                    rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_doctor)
                                        .removeAllViews()
                                }
                                rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_side_doctor)
                                    .addView(subscriberArrayList[i].view)
                            }
                        }
                    }
                    displayFragment(fragment!!)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun displayFragment(fragment: Fragment) {
        // Replaces whatever fragment is in content_meeting and adds the change to the back stack,
        // so Back returns to the previous child view. A commit after the activity has saved its
        // state throws, and the catch absorbs it.
        try {
            val transaction = fragmentManager!!.beginTransaction()
            transaction.addToBackStack(null)
            transaction.replace(R.id.content_meeting, fragment)
            transaction.commit()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setHeightDynamic(v: ClickableFrameLayout) {
        try {
            // MATCH_PARENT is -1, and 1.7778.toInt() is 1, so the height is -1 / 1 = -1. That
            // value equals MATCH_PARENT, so both dimensions end up as MATCH_PARENT.
            val params = v.layoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = params.width / 1.7778.toInt()
            v.layoutParams = params
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //endregion

    //region SetListener
    private fun setListener() {
        // Wires every button and tile. The icon currently shown on each toggle is its only state:
        // a click compares the drawable's constantState with a reference drawable to decide which
        // way to switch.
        try {
            rootView.findViewById<RelativeLayout>(R.id.rlDoctor).visibility =
                View.GONE
            rootView.findViewById<ImageView>(R.id.imgvw_menu).setOnClickListener(MenuClickListener(this))
            rootView.findViewById<ImageView>(R.id.invite).setOnClickListener(InviteClickListener(this))

            rootView.findViewById<ImageView>(R.id.cameraSwitch).setOnClickListener {
                // Before the publisher exists, a tap does nothing.
                if (::mPublisher.isInitialized) {
                    mPublisher.cycleCamera()
                }
            }
            rootView.findViewById<ImageView>(R.id.videoMute).setImageResource(R.drawable.ic_video_on)
            rootView.findViewById<ImageView>(R.id.videoMute).setOnClickListener {
                // If the "video off" icon is shown, video is turned back on; otherwise it is
                // turned off. The icon changes even when there is no publisher yet.
                if (rootView.findViewById<ImageView>(R.id.videoMute).drawable.constantState == resources.getDrawable(
                        R.drawable.ic_video_off
                    ).constantState
                ) {
                    rootView.findViewById<ImageView>(R.id.videoMute).setImageResource(R.drawable.ic_video_on)
                    if (::mPublisher.isInitialized) {
                        mPublisher.setPublishVideo(true)
                    }
                } else {
                    rootView.findViewById<ImageView>(R.id.videoMute).setImageResource(R.drawable.ic_video_off)
                    if (::mPublisher.isInitialized) {
                        mPublisher.setPublishVideo(false)
                    }
                }
            }
            //show/hide main containers

            rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_doctor)
                .setOnClickListener {
                    // Tapping the main doctor tile toggles its overlay only while the tile holds a
                    // video. This overlay uses GONE, whereas the side and patient overlays use
                    // INVISIBLE and keep their space.
                    if (rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_doctor).childCount != 0) {
                        if (rootView.findViewById<RelativeLayout>(R.id.rlDoctor).visibility == View.VISIBLE) {
                            rootView.findViewById<RelativeLayout>(R.id.rlDoctor).visibility =
                                View.GONE
                        } else {
                            rootView.findViewById<RelativeLayout>(R.id.rlDoctor).visibility =
                                View.VISIBLE
                        }
                    }
                }

            rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_side_doctor)
                .setOnClickListener {
                    if (rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_side_doctor).childCount != 0) {
                        if (rootView.findViewById<RelativeLayout>(R.id.rlDoctorSide).visibility == View.VISIBLE) {
                            rootView.findViewById<RelativeLayout>(R.id.rlDoctorSide).visibility =
                                View.INVISIBLE
                        } else {
                            rootView.findViewById<RelativeLayout>(R.id.rlDoctorSide).visibility =
                                View.VISIBLE
                        }
                    }
                }
            rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_patient_publisher)
                .setOnClickListener {
                    if (rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_patient_publisher).childCount != 0) {
                        if (rootView.findViewById<RelativeLayout>(R.id.rlPatient).visibility == View.VISIBLE) {
                            rootView.findViewById<RelativeLayout>(R.id.rlPatient).visibility =
                                View.INVISIBLE
                        } else {
                            rootView.findViewById<RelativeLayout>(R.id.rlPatient).visibility =
                                View.VISIBLE
                        }
                    }
                }

            //micMuteButton


            rootView.findViewById<ImageView>(R.id.ivPatient).setImageResource(R.drawable.ic_mic_on)

            // Unlike the camera toggles, this reads mPublisher without an isInitialized check. A
            // tap before the publisher exists throws, outside any try.
            rootView.findViewById<ImageView>(R.id.ivPatient).setOnClickListener {
                if (rootView.findViewById<ImageView>(R.id.ivPatient).drawable.constantState == resources.getDrawable(
                        R.drawable.ic_mic_on
                    ).constantState
                ) {
                    rootView.findViewById<ImageView>(R.id.ivPatient).setImageResource(R.drawable.ic_mic_off)
                    mPublisher.publishAudio = false
                } else {
                    rootView.findViewById<ImageView>(R.id.ivPatient).setImageResource(R.drawable.ic_mic_on)
                    mPublisher.publishAudio = true
                }
            }

            // The two doctor audio icons always switch together and both act on
            // subscriberArrayList[0]. The subscriber is only muted or unmuted when the matching
            // tile holds a view and at least one subscriber exists.
            rootView.findViewById<ImageView>(R.id.ivDoctor).setOnClickListener {
                if (rootView.findViewById<ImageView>(R.id.ivDoctor).drawable.constantState == resources.getDrawable(
                        R.drawable.ic_audio_on
                    ).constantState
                ) {
                    rootView.findViewById<ImageView>(R.id.ivDoctor).setImageResource(R.drawable.ic_audio_off)
                    rootView.findViewById<ImageView>(R.id.ivDoctorSide).setImageResource(R.drawable.ic_audio_off)

                    if (rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_doctor).childCount != 0) {
                        if (subscriberArrayList.size >= 1) {
                            subscriberArrayList[0].setSubscribeToAudio(false)
                        }
                    }
                } else {
                    rootView.findViewById<ImageView>(R.id.ivDoctor).setImageResource(R.drawable.ic_audio_on)
                    rootView.findViewById<ImageView>(R.id.ivDoctorSide).setImageResource(R.drawable.ic_audio_on)
                    if (rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_doctor).childCount != 0) {
                        if (subscriberArrayList.size >= 1) {
                            subscriberArrayList[0].setSubscribeToAudio(true)
                        }
                    }
                }
            }


            rootView.findViewById<ImageView>(R.id.ivDoctorSide).setOnClickListener {
                if (rootView.findViewById<ImageView>(R.id.ivDoctorSide).drawable.constantState == resources.getDrawable(
                        R.drawable.ic_audio_on
                    ).constantState
                ) {
                    rootView.findViewById<ImageView>(R.id.ivDoctorSide).setImageResource(R.drawable.ic_audio_off)
                    rootView.findViewById<ImageView>(R.id.ivDoctor).setImageResource(R.drawable.ic_audio_off)

                    if (rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_side_doctor).childCount != 0) {
                        if (subscriberArrayList.size >= 1) {
                            subscriberArrayList[0].setSubscribeToAudio(false)
                        }
                    }
                } else {
                    rootView.findViewById<ImageView>(R.id.ivDoctorSide).setImageResource(R.drawable.ic_audio_on)
                    rootView.findViewById<ImageView>(R.id.ivDoctor).setImageResource(R.drawable.ic_audio_on)

                    if (rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_side_doctor).childCount != 0) {
                        if (subscriberArrayList.size >= 1) {
                            subscriberArrayList[0].setSubscribeToAudio(true)
                        }
                    }
                }
            }

            // Patient tile n maps to subscriberArrayList[n]. Tile one needs at least 2
            // subscribers, and tile four needs at least 5, before the audio subscription is
            // changed.
            rootView.findViewById<ImageView>(R.id.ivPatientOne).setOnClickListener {
                if (rootView.findViewById<ImageView>(R.id.ivPatientOne).drawable.constantState == resources.getDrawable(
                        R.drawable.ic_audio_on
                    ).constantState
                ) {
                    rootView.findViewById<ImageView>(R.id.ivPatientOne).setImageResource(R.drawable.ic_audio_off)
                    if (rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_patient_one).childCount != 0) {
                        if (subscriberArrayList.size >= 2) {
                            subscriberArrayList[1].setSubscribeToAudio(false)
                        }
                    }
                } else {
                    rootView.findViewById<ImageView>(R.id.ivPatientOne).setImageResource(R.drawable.ic_audio_on)
                    if (rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_patient_one).childCount != 0) {
                        if (subscriberArrayList.size >= 2) {
                            subscriberArrayList[1].setSubscribeToAudio(true)
                        }
                    }
                }
            }

            rootView.findViewById<ImageView>(R.id.ivPatientTwo).setOnClickListener {
                if (rootView.findViewById<ImageView>(R.id.ivPatientTwo).drawable.constantState == resources.getDrawable(
                        R.drawable.ic_audio_on
                    ).constantState
                ) {
                    rootView.findViewById<ImageView>(R.id.ivPatientTwo)
                        .setImageResource(R.drawable.ic_audio_off)
                    if (rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_patient_two).childCount != 0) {
                        if (subscriberArrayList.size >= 3) {
                            subscriberArrayList[2].setSubscribeToAudio(false)
                        }
                    }
                } else {
                    rootView.findViewById<ImageView>(R.id.ivPatientTwo)
                        .setImageResource(R.drawable.ic_audio_on)
                    if (rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_patient_two).childCount != 0) {
                        if (subscriberArrayList.size >= 3) {
                            subscriberArrayList[2].setSubscribeToAudio(true)
                        }
                    }
                }
            }

            rootView.findViewById<ImageView>(R.id.ivPatientThree).setOnClickListener {
                if (rootView.findViewById<ImageView>(R.id.ivPatientThree).drawable.constantState == resources.getDrawable(
                        R.drawable.ic_audio_on
                    ).constantState
                ) {
                    rootView.findViewById<ImageView>(R.id.ivPatientThree)
                        .setImageResource(R.drawable.ic_audio_off)
                    if (rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_patient_three).childCount != 0) {
                        if (subscriberArrayList.size >= 4) {
                            subscriberArrayList[3].setSubscribeToAudio(false)
                        }
                    }
                } else {
                    rootView.findViewById<ImageView>(R.id.ivPatientThree)
                        .setImageResource(R.drawable.ic_audio_on)
                    if (rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_patient_three).childCount != 0) {
                        if (subscriberArrayList.size >= 4) {
                            subscriberArrayList[3].setSubscribeToAudio(true)
                        }
                    }
                }
            }

            rootView.findViewById<ImageView>(R.id.ivPatientFour).setOnClickListener {
                if (rootView.findViewById<ImageView>(R.id.ivPatientFour).drawable.constantState == resources.getDrawable(
                        R.drawable.ic_audio_on
                    ).constantState
                ) {
                    rootView.findViewById<ImageView>(R.id.ivPatientFour)
                        .setImageResource(R.drawable.ic_audio_off)
                    if (rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_patient_four).childCount != 0) {
                        if (subscriberArrayList.size >= 5) {
                            subscriberArrayList[4].setSubscribeToAudio(false)
                        }
                    }
                } else {
                    rootView.findViewById<ImageView>(R.id.ivPatientFour)
                        .setImageResource(R.drawable.ic_audio_on)
                    if (rootView.findViewById<ClickableFrameLayout>(R.id.subscriber_patient_four).childCount != 0) {
                        if (subscriberArrayList.size >= 5) {
                            subscriberArrayList[4].setSubscribeToAudio(true)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    //endregion

}
