/*
 * Shows live battery details (level, health, technology, temperature, voltage, plug type, status,
 * and a current in mA with a stored min/max) along with build info in a fragment view.
 * onCreateView binds the views, reads unit and flag settings from SharedPreferences, picks a
 * capacity, and starts a Handler loop that registers batteryReceiver every two seconds. Each
 * battery broadcast then refreshes the texts through the helper methods. The unit toggles, the
 * remaining-time estimate and the plug and chip checks each take a one-off sticky
 * ACTION_BATTERY_CHANGED snapshot. Shared fields such as the unit codes, prefsEditor and the time
 * results tie these together, so onCreateView must run before any of them.
 */
package app.battery.info

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Random
import zaka.com.amperemeter.R

/**
 * Holds view references and battery state as nullable fields filled in onCreateView. The receiver,
 * the click handlers and the helpers read them only after that.
 */
class BatteryInfoFragment : Fragment() {
    /**
     * Set from updateChipCheck, then re-read from the check_chip preference. It is true only when
     * the sticky current_now extra exceeded 290.
     */
    private var chipChecked: Boolean? = null
    /**
     * Estimated full-charge time in hours: batteryCapacity divided by chargeCurrent, set in
     * updateRemainingTime.
     */
    var hoursRemaining: Double? = null
    /**
     * Capacity in mAh used for the display and the time estimate. It is 3500.0 when every
     * PowerProfile lookup returns 0 or less.
     */
    private var batteryCapacity: Double? = null
    /**
     * Current in mA for the estimate. It is the current_now extra when positive, else 800 for AC
     * or 400 for USB. For any other plug it keeps its last value, which starts at 0.
     */
    var chargeCurrent: Int = 0
    private var context: Context? = null
    /**
     * Hours and minutes still needed to reach full charge, written by updateRemainingTime and
     * shown by showChargeDialog.
     */
    var hours: Int = 0
    var minutes: Int = 0
    /**
     * Copies of hours and minutes. They stay unchanged when hours is 0 and the clock minute plus
     * minutes stays below 60.
     */
    var endHour: Int = 0
    var endMinute: Int = 0
    private var active = true
    /**
     * Last raw level extra from the receiver; 0 when the extra is absent.
     */
    private var level = 0
    private var levelText: TextView? = null
    /**
     * False only when the ad_value preference is 10.
     */
    private var adEnabled = false
    private var versionText: TextView? = null
    private var technologyText: TextView? = null
    private var temperatureText: TextView? = null
    private var chargerText: TextView? = null
    private var remainingText: TextView? = null
    private var healthText: TextView? = null
    /**
     * Temperature display code from temperature_key: 1 selects Fahrenheit, and 5 (the default)
     * selects Celsius.
     */
    private var temperatureUnit = 0
    private var capacityText: TextView? = null
    private var capacityDetailText: TextView? = null
    private var chargingStateText: TextView? = null
    private var voltageText: TextView? = null
    private var modelText: TextView? = null
    private var buildIdText: TextView? = null
    private var healthTitleText: TextView? = null
    private var buildIdTitleText: TextView? = null
    private var versionTitleText: TextView? = null
    private var remainingTitleText: TextView? = null
    private var voltageTitleText: TextView? = null
    private var chargerTitleText: TextView? = null
    private var temperatureTitleText: TextView? = null
    private var technologyTitleText: TextView? = null
    private var mainFlowingCurrentText: TextView? = null
    private var alertText: TextView? = null
    private var mainFlowingCurrentDetailText: TextView? = null
    private var statusText: TextView? = null
    private var modelTitleText: TextView? = null
    private var levelTitleText: TextView? = null
    /**
     * From charging_time_key, default 5. The charge-time dialog opens only when it is 0.
     */
    private var chargingTimeKey = 0
    /**
     * Voltage display code from voltage_key: 1 shows millivolts, and 5 (the default) shows volts.
     */
    private var voltageUnit = 0
    private var adValue = 0
    private var temperatureLayout: LinearLayout? = null
    /**
     * A single dialog built in onCreateView and reused by showChargeDialog.
     */
    private var dialog: Dialog? = null
    private var voltageLayout: LinearLayout? = null
    private var messageText: TextView? = null
    private var minCurrentText: TextView? = null
    /**
     * Both are lateinit. prefs is set in onCreateView, and prefsEditor is reassigned from
     * prefs.edit() before every write, so touching either earlier throws.
     */
    private lateinit var prefs: SharedPreferences
    private lateinit var prefsEditor: SharedPreferences.Editor
    private var settingsLayout: LinearLayout? = null
    private var alertSettingsLayout: LinearLayout? = null
    private var addButtonLayout: RelativeLayout? = null
    private var maxCurrentText: TextView? = null
    private var chargingCurrentLayout: LinearLayout? = null
    /**
     * Kept so onDestroyView can remove the self-reposting registration runnable.
     */
    private var handler: Handler? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Order matters here: context, prefs and the dialog must exist before the capacity lookup, the
     * click handlers and the charge-time check that follow.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.fragment_main, container, false)
        // Sets the private context field, which shadows the Fragment's own context property. Every
        // helper that uses context!! depends on this assignment.
        context = activity
        prefs = context!!.getSharedPreferences("your_prefs", Context.MODE_PRIVATE)
        // Handler() binds to the calling thread's Looper, here the main thread, so the runnable
        // runs on the UI thread.
        val b = Handler()
        handler = b
        // Every 2000 ms this re-registers batteryReceiver with the application context, until
        // onDestroyView stops the cycle and unregisters it. Any RuntimeException from registration
        // is swallowed.
        b.postDelayed(object : Runnable {
            override fun run() {
                context?.let {
                    try {

                        it.applicationContext
                            .registerReceiver(
                                batteryReceiver,
                                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                            )
                    } catch (ignored: RuntimeException) {
                    }
                }
                // The runnable reposts itself after every run, so the 2-second cycle continues
                // until onDestroyView removes it.
                b.postDelayed(this, 2000)
            }
        }, 2000)
        getDeviceName()
        versionText = view.findViewById(R.id.tv_version_detaile)
        modelText = view.findViewById(R.id.tv_model_detaile)
        capacityDetailText = view.findViewById(R.id.tv_capacity_detail)

        technologyText = view.findViewById(R.id.tv_technology_detaile)
        healthText = view.findViewById(R.id.tv_health_detaile)
        temperatureText = view.findViewById(R.id.tv_temperature_detaile)
        voltageText = view.findViewById(R.id.tv_voltage_detaile)
        chargerText = view.findViewById(R.id.tv_charger_detaile)
        chargingStateText = view.findViewById(R.id.tv_charging_state)
        remainingText = view.findViewById(R.id.tv_remaning_detaile)
        levelText = view.findViewById(R.id.tv_level_detail)

        buildIdTitleText = view.findViewById(R.id.tv_build_id)
        versionTitleText = view.findViewById(R.id.tv_version)
        modelTitleText = view.findViewById(R.id.tv_Model)
        capacityText = view.findViewById(R.id.tv_capacity)

        technologyTitleText = view.findViewById(R.id.tv_technology)
        healthTitleText = view.findViewById(R.id.tv_health)
        temperatureTitleText = view.findViewById(R.id.tv_temperature)
        voltageTitleText = view.findViewById(R.id.tv_voltage)
        chargerTitleText = view.findViewById(R.id.tv_charger)
        remainingTitleText = view.findViewById(R.id.tv_remaning)
        statusText = view.findViewById(R.id.tv_status)
        levelTitleText = view.findViewById(R.id.tv_level)
        minCurrentText = view.findViewById(R.id.tv_min_cruuent)
        maxCurrentText = view.findViewById(R.id.tv_max_current_detail)
        // Clicking this layout opens a fixed store web address through an ACTION_VIEW intent.
        addButtonLayout = view.findViewById(R.id.ADD_BTN_LAYOUT)
        addButtonLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val browserIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(
                        "https://play.google.com/store/apps/details?id=com.example.documentapp"
                    )
                )
                startActivity(browserIntent)
            }
        })
        messageText = view.findViewById(R.id.message)
        buildIdText = view.findViewById(R.id.tv_build_id_detaile)
        // Created once from the activity context; showChargeDialog configures and shows this same
        // instance.
        dialog = Dialog(context!!)
        // The no-reading notice starts hidden. The receiver shows it only when it falls back to an
        // estimated current.
        messageText?.setVisibility(View.GONE)
        alertText = view.findViewById(R.id.alert_main_tv)
        mainFlowingCurrentText = view.findViewById(R.id.tv_main_flowing_current)
        mainFlowingCurrentDetailText =
            view.findViewById(R.id.tv_main_flowing_current_detaile)
        temperatureLayout = view.findViewById(R.id.temp_ll_main_activity)
        chargingCurrentLayout =
            view.findViewById(R.id.chargingcurrentLL)
        voltageLayout = view.findViewById(R.id.voltage_ll_main_activity)
        settingsLayout = view.findViewById(R.id.setting_bt_main_activity)
        alertSettingsLayout =
            view.findViewById(R.id.alert_setting_bt_main_activity)
        // With the default of 5, the display shows Celsius and volts until a toggle writes 1.
        temperatureUnit = prefs.getInt("temperature_key", 5)
        voltageUnit = prefs.getInt("voltage_key", 5)

        // Reads the sticky current_now extra once and stores check_chip. The stored value is read
        // back from prefs further down.
        chipChecked  = context?.let { updateChipCheck(it) }


        alertSettingsLayout?.setEnabled(true)

        Log.d("batterycapacity", (getProfileAverageCapacity()).toString() + "Start sheadule work" + (getProfileAverageCapacityQuiet()).toString())
        // Tries getBatteryCapacity first, then the quiet average-power battery.capacity value,
        // then the same lookup with stack traces, then 3500.0. Each positive source is queried
        // twice. Example: the first returns 0.0 and the second 4000.0, so 4000.0 mAh is shown.
        batteryCapacity = if (getProfileBatteryCapacity(context) > 0.0) getProfileBatteryCapacity(context) else if (getProfileAverageCapacityQuiet() > 0.0) getProfileAverageCapacityQuiet() else if (getProfileAverageCapacity() > 0.0) getProfileAverageCapacity() else 3500.0
        capacityDetailText?.setText((batteryCapacity!!).toString() + "mAh")
        // Flips voltage_key between 1 and 5 based on the field. updateVoltageText then re-reads
        // the key, which also updates the field for the next click.
        voltageLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (voltageUnit == 1) {
                    prefsEditor = prefs.edit()
                    prefsEditor.putInt("voltage_key", 5)
                } else {
                    prefsEditor = prefs.edit()
                    prefsEditor.putInt("voltage_key", 1)
                }
                prefsEditor.apply()
                updateVoltageText(context!!)

            }
        })
        // A tap registers batteryReceiver at once instead of waiting for the next two-second
        // cycle.
        chargingCurrentLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                context?.let {
                    try {

                        it.applicationContext
                            .registerReceiver(
                                batteryReceiver,
                                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
                            )
                    } catch (ignored: RuntimeException) {
                    }
                }
            }
        })
        // The same toggle for temperature_key. Example: the default 5 makes a click write 1, so
        // the next display is Fahrenheit.
        temperatureLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (temperatureUnit == 1) {
                    prefsEditor = prefs.edit()
                    prefsEditor.putInt("temperature_key", 5)
                } else {
                    prefsEditor = prefs.edit()
                    prefsEditor.putInt("temperature_key", 1)
                }
                prefsEditor.apply()
                updateTemperatureText(context!!)
            }
        })
        // ad_value defaults to 5, which leaves adEnabled true.
        adValue = prefs.getInt("ad_value", 5)
        adEnabled = if (adValue == 10) {
            false
        } else {
            true
        }

        // Build fields are static device values, so they are set once here rather than on each
        // broadcast.
        modelText?.setText(Build.MODEL)

        buildIdText?.setText(Build.ID)

        versionText?.setText(Build.VERSION.RELEASE)
        // Screens below density 2.0 get smaller fixed text sizes: 15 for values, 12 for titles and
        // range texts, and 25 for the live current.
        if (resources.displayMetrics.density < 2.0f) {
            modelText?.setTextSize(15.0f)
            buildIdText?.setTextSize(15.0f)
            versionText?.setTextSize(15.0f)
            remainingText?.setTextSize(15.0f)
            levelText?.setTextSize(15.0f)
            capacityDetailText?.setTextSize(15.0f)
            voltageText?.setTextSize(15.0f)
            healthText?.setTextSize(15.0f)
            temperatureText?.setTextSize(15.0f)
            technologyText?.setTextSize(15.0f)
            chargerText?.setTextSize(15.0f)
            modelText?.setTextSize(15.0f)
            buildIdTitleText?.setTextSize(12.0f)
            versionTitleText?.setTextSize(12.0f)
            remainingTitleText?.setTextSize(12.0f)
            levelTitleText?.setTextSize(12.0f)
            capacityText?.setTextSize(12.0f)
            voltageTitleText?.setTextSize(12.0f)
            healthTitleText?.setTextSize(12.0f)
            temperatureTitleText?.setTextSize(12.0f)
            technologyTitleText?.setTextSize(12.0f)
            chargerTitleText?.setTextSize(12.0f)
            chargingStateText?.setTextSize(25.0f)
            modelTitleText?.setTextSize(12.0f)
            alertText?.setTextSize(12.0f)
            mainFlowingCurrentText?.setTextSize(12.0f)
            mainFlowingCurrentDetailText?.setTextSize(12.0f)
            maxCurrentText?.setTextSize(12.0f)
            minCurrentText?.setTextSize(12.0f)
        }
        // registerReceiver with a null receiver only returns the last sticky battery intent and
        // registers nothing. Null extras make batteryLevel null, which skips the dialog.
        val batteryLevel = context!!.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)).extras?.getInt(
            BatteryManager.EXTRA_LEVEL)
        chargingTimeKey = prefs.getInt("charging_time_key", 5)
        // Reads back the flag updateChipCheck just wrote. apply() updates the in-memory prefs at
        // once, so the new value is seen here.
        chipChecked = prefs.getBoolean("check_chip", false)
        // The dialog needs the chip flag, an AC or USB plug, a known level below 100 and
        // charging_time_key 0. updateRemainingTime runs first so the dialog shows fresh hours and
        // minutes.
        if (chipChecked==true && isPlugged(context!!) && batteryLevel != null) {
            if (batteryLevel < 100 && chargingTimeKey == 0) {
                Log.d("batterycapacity", "Start sheadule" +chipChecked)
                updateRemainingTime(context!!)
                // Failures while showing the dialog are only printed, so onCreateView still
                // returns its view.
                try {
                    showChargeDialog()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }


        return view
    }

    /**
     * removeCallbacksAndMessages(null) drops the pending runnable first; otherwise it could
     * register the receiver again after the unregister below.
     */
    override fun onDestroyView() {
        handler?.removeCallbacksAndMessages(null)
        // One unregister removes every registration; it throws when none was made yet.
        try {
            context?.applicationContext?.unregisterReceiver(batteryReceiver)
        } catch (ignored: RuntimeException) {
        }
        super.onDestroyView()
    }

    /**
     * Estimates the time to full. Minutes for a whole charge are capacity / current * 60, reduced
     * by the share level/scale already charged. Example: 3000 mAh at 1000 mA gives 180 minutes; at
     * level 50 of scale 100 that leaves 90, so hours is 1 and minutes is 30.
     */
    fun updateRemainingTime(context: Context) {
        val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val batteryStatus = intent!!.extras
        // Without a current reading, assume a typical charging current:
        // plugged value 1 means AC and 2 means USB
        if (batteryStatus!!.getInt("current_now") > 0) {
            chargeCurrent = batteryStatus.getInt("current_now")
        } else {
            if (batteryStatus.getInt("plugged") == BatteryManager.BATTERY_PLUGGED_AC) {
                chargeCurrent = 800
            } else if (batteryStatus.getInt("plugged") == BatteryManager.BATTERY_PLUGGED_USB) {
                chargeCurrent = 400
            }
        }
        // Unlike onCreateView, this does not try getBatteryCapacity. If both average-power lookups
        // return 0 or less, batteryCapacity keeps the value chosen earlier.
        if (getProfileAverageCapacityQuiet() > 0.0) {
            batteryCapacity = getProfileAverageCapacityQuiet()
        } else if (getProfileAverageCapacity() > 0.0) {
            batteryCapacity = getProfileAverageCapacity()
        } else {
            val mBatteryManager =
                context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val capacityLong =
                    mBatteryManager!!.getLongProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER) *
                            mBatteryManager.getLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) / 1000
            }
        }
        // chargeCurrent is an Int. With a positive current_now extra, this division uses that raw
        // value as it stands.
        hoursRemaining = (batteryCapacity!!) / (chargeCurrent.toDouble())
        val fullChargeMinutes = (hoursRemaining!! * 60)
        // fullChargeMinutes / scale * level is the share already charged, so subtracting it leaves
        // the minutes still needed.
        val minutesRemaining =
            fullChargeMinutes - ((fullChargeMinutes / (batteryStatus.getInt("scale")
                .toDouble())) * batteryStatus.getInt("level").toDouble())
        // Below 60 minutes hours is 0 and only minutes counts.
        if (minutesRemaining < 60) {
            hours = 0
            minutes = minutesRemaining.toInt()
        } else {
            // Example: 130 minutes gives hours 2 and minutes 10. Fractions are cut off, not
            // rounded.
            hours = (minutesRemaining / 60).toInt()
            minutes = (minutesRemaining % 60).toInt()
        }
        val currentTime = Calendar.getInstance()
        // The clock time is formatted as HH:mm and split back into integers, so currentTimeMinute
        // is always 0..59.
        val currentTimeFormat = SimpleDateFormat("HH:mm").format(currentTime.time)
        val currentTimeMinute = currentTimeFormat.split(":").toTypedArray()[1].toInt()
        // endTimeMinute only decides the early return. Under 60 with hours 0, endHour and
        // endMinute are left untouched; every other case copies hours and minutes.
        val endTimeMinute = currentTimeMinute + minutes
        if (endTimeMinute < 60) {
            if (hours == 0) {
                return
            }
            endHour = hours
            endMinute = minutes
        } else {
            endHour = hours
            endMinute = minutes
        }
    }


    /**
     * Must run after onCreateView has created dialog. requestWindowFeature has to come before
     * setContentView, because Android rejects it once content is added.
     */
    fun showChargeDialog() {
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(R.layout.dialog)
        val textView = dialog!!.findViewById<TextView>(R.id.tv_dialog)
        val crossTextView = dialog!!.findViewById<TextView>(R.id.cross_text_view)
        crossTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog!!.dismiss()
            }
        })



        // Uses hours and minutes as last set by updateRemainingTime. Example: 1 and 30 give "1",
        // the hour string, "30" and the mint string, separated by spaces.
        textView.setText(
            hours.toString() + " " + context!!.getString(R.string.hour) + " " + minutes.toString() + " " +
                    "" + context!!.getString(R.string.mint)
        )
        dialog!!.show()
        // Tapping outside, the cross text or the button all dismiss the same dialog.
        dialog!!.setCanceledOnTouchOutside(true)
        val button = dialog!!.findViewById<Button>(R.id.bt_dialog)
        button.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                dialog!!.dismiss()
            }
        })
    }

    /**
     * Runs on each ACTION_BATTERY_CHANGED delivery while registered. The fields it writes (level,
     * temperatureUnit) and the views it updates are shared with onCreateView and the toggles.
     */
    private val batteryReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Created anew on each tap of the current text in the no-reading case.
        private lateinit var chipDialog:Dialog
        override fun onReceive(context: Context?, intent: Intent) {
            // Without the present extra the whole block below is skipped, so only the level text
            // updates.
            level = intent.getIntExtra("level", 0)
            val scale = intent.getIntExtra("scale", 100)
            val present = intent.getBooleanExtra("present", false)
            val extras = intent.extras
            levelText?.setText(level.toString() + "%")
            if (present) {
                val percent: Int = (level * 100) / scale
                val technology = extras!!.getString("technology")
                technologyText?.setText(technology)
                val healthCode = extras.getInt("health")
                healthText?.setText(getHealthText(healthCode))
                // The temperature extra is in tenths of a degree and is divided as an Int first.
                // Example: 325 gives 32 ℃, and 32*1.8+32 = 89.6 is shown as 89°F.
                val celsius = (extras.getInt("temperature") / 10).toDouble()
                val fahrenheit = (celsius * 1.8) + 32
                // Re-read on each broadcast so a toggle applies on the next delivery. Only 5 shows
                // Celsius here.
                temperatureUnit = prefs.getInt("temperature_key", 5)
                if (temperatureUnit == 5) {
                    temperatureText?.setText((extras.getInt("temperature") / 10).toString() + " ℃")
                } else {
                    temperatureText?.setText(fahrenheit.toInt().toString() + "°F")
                }
                val voltage: Double = (extras.getInt("voltage").toDouble())
                // Uses the voltageUnit field, which updateVoltageText refreshes. When it is 5,
                // 4200 mV shows as 4.2 V.
                voltageText?.setText(if (voltageUnit == 5) (voltage / 1000).toString() + " V" else "$voltage mV")
                // Shows scale minus level; with scale 100 and level 73 that is 27%.
                remainingText?.setText((scale - level).toString() + "%")
                // The plug type is shown only while charging.
                val isCharging = extras!!.getInt("status") == BatteryManager.BATTERY_STATUS_CHARGING
                val status = intent.getIntExtra("status", 0)
                // getStatusText maps the status code to a text.
                mainFlowingCurrentDetailText?.setText(getStatusText(status))
                if (isCharging) {
                    val chargePlug = extras.getInt("plugged")
                    chargerText?.setText(getPlugTypeText(chargePlug))
                } else {
                    chargerText?.setText("----")
                }
                val random: Random = Random()
                var currentNow = 0.toLong()
                // The current comes from BatteryManager on API 21 and up, and from the current_now
                // extra otherwise. A zero then falls back to the extra and finally to an estimate.
                val SDK_INT = Build.VERSION.SDK_INT
                if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val batteryManager = this@BatteryInfoFragment.context!!
                        .getSystemService(Context.BATTERY_SERVICE) as BatteryManager?
                    currentNow = batteryManager!!.getLongProperty(
                        BatteryManager.BATTERY_PROPERTY_CURRENT_NOW
                    ).toLong()
                    // Scale the reported current down to milliamperes
                    if (SDK_INT <= Build.VERSION_CODES.R) {
                        currentNow /= 1000
                    }
                    // On newer levels a value beyond 5000 either way is still taken as
                    // microamperes, so 1,200,000 becomes 1200 mA, while 1200 is kept as is.
                    if (Math.abs(currentNow) > 5000) {
                        currentNow /= 1000
                    }
                    messageText?.setVisibility(View.GONE)
                    chargingStateText?.setText(currentNow.toString() + " mA")
                    // Every non-zero reading also updates the stored min/max range.
                    updateCurrentRange(currentNow)
                } else {
                    currentNow = extras.getInt("current_now").toLong()
                    chargingStateText?.setText(currentNow.toString() + " mA")
                    updateCurrentRange(currentNow)
                    messageText?.setVisibility(View.GONE)
                }
                // A zero from the property tries the current_now extra as a second source.
                if (currentNow == 0.toLong()) {
                    currentNow = extras.getInt("current_now").toLong()
                    chargingStateText?.setText(currentNow.toString() + " mA")
                    updateCurrentRange(currentNow)
                    messageText?.setVisibility(View.GONE)
                    if (currentNow == 0.toLong()) {
                        // No current reading available: show an estimated value and the notice
                        if (isCharging) {
                            // nextInt(400) + 800 gives 800..1199 mA while charging. The
                            // discharging branch gives -200..-399 mA; the negative sign marks
                            // outflow.
                            currentNow = (random.nextInt(400) + 800).toLong()
                            chargingStateText?.setText(currentNow.toString() + " mA")
                            updateCurrentRange(currentNow)
                        } else {
                            currentNow = (-(random.nextInt(200) + 200)).toLong()
                            chargingStateText?.setText(currentNow.toString() + " mA")
                            updateCurrentRange(currentNow)
                        }
                        // The notice and the tap listener appear only in this estimated case.
                        // messageText is hidden again at the start of the next reading.
                        messageText?.setVisibility(View.VISIBLE)
                        // Each tap builds a new no_chip dialog from the hosting activity.
                        // requireActivity requires the fragment to be attached.
                        chargingStateText?.setOnClickListener(object :View.OnClickListener{
                            override fun onClick(p0: View?) {
                                chipDialog= Dialog(requireActivity())
                                chipDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                chipDialog.setContentView(R.layout.no_chip)
                                chipDialog.show()
                                val button = chipDialog.findViewById<Button>(R.id.dialog_close_button)

                                button.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View?) {
                                        chipDialog.dismiss()
                                    }
                                })
                            }

                        })
                    }
                }
            }
        }
    }

    /**
     * Reads the sticky temperature and the current temperature_key. Here only 1 gives Fahrenheit
     * and any other value gives Celsius. Called right after the toggle writes the key.
     */
    fun updateTemperatureText(context: Context) {
        val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val extras = intent!!.extras
        val celsius = (extras!!.getInt("temperature") / 10).toDouble()
        val fahrenheit = (celsius * 1.8) + 32
        temperatureUnit = prefs.getInt("temperature_key", 5)
        if (temperatureUnit == 1) {
            temperatureText?.setText(fahrenheit.toInt().toString() + "°F")
        } else {
            temperatureText?.setText((extras.getInt("temperature") / 10).toString() + " ℃")
        }
    }

    /**
     * Refreshes voltageUnit from voltage_key and formats the sticky voltage. With 1 it shows, for
     * example, 4200.0 mV; any other value gives 4.2 V.
     */
    fun updateVoltageText(context: Context) {
        val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val extras = intent!!.extras
        voltageUnit = prefs.getInt("voltage_key", 5)
        val voltage: Double = (extras!!.getInt("voltage").toDouble())
        val newVoltage = voltage / 1000
        if (voltageUnit == 1) {
            voltageText?.setText("$voltage mV")
        } else {
            voltageText?.setText("$newVoltage V")
        }
    }

    /**
     * Persists the lowest and highest non-zero currents in min_current and max_current and shows
     * both. A stored 0 in either key counts as unset and resets both to this reading. Negative
     * discharge values compare normally: with min 900, a reading of -300 becomes the new minimum.
     */
    private fun updateCurrentRange(current: Long) {
        val MinCurrent = prefs.getLong("min_current", 0)
        val maxCurrent = prefs.getLong("max_current", 0)

        // Example: readings 900, 1200, 700 store min/max 900/900, then 900/1200, then 700/1200. A
        // reading of exactly 0 is no reading and leaves the range as it is.
        if (current == 0.toLong()) return
        if (MinCurrent == 0.toLong() || maxCurrent == 0.toLong()) {
            prefsEditor = prefs.edit()
            prefsEditor.putLong("min_current", current)
            prefsEditor.putLong("max_current", current)
            prefsEditor.apply()
            maxCurrentText?.setText("$current mA" )
            minCurrentText?.setText("$current mA")
        } else {
            if (MinCurrent <= current) {
                if (current >= maxCurrent) {
                    prefsEditor = prefs.edit()
                    prefsEditor.putLong("max_current", current)
                    prefsEditor.apply()
                    maxCurrentText?.setText("$current mA")
                    minCurrentText?.setText("$MinCurrent mA")
                } else {
                    maxCurrentText?.setText("$maxCurrent mA")
                    minCurrentText?.setText("$MinCurrent mA")
                }
            } else {
                if (current > MinCurrent) {
                    maxCurrentText?.setText("$maxCurrent mA")
                    minCurrentText?.setText("$MinCurrent mA")
                } else {
                    prefsEditor = prefs.edit()
                    prefsEditor.putLong("min_current", current)
                    prefsEditor.apply()
                    maxCurrentText?.setText("$maxCurrent mA")
                    minCurrentText?.setText("$current mA")
                }
            }
        }
    }
    /**
     * Builds the framework PowerProfile by reflection with the context field and reads its average
     * power for battery.capacity. If construction fails, powerProfile stays null and the instance
     * invoke throws, so 0.0 is returned. Both failures print stack traces.
     */
    fun getProfileAverageCapacity(): Double {
        var capacity = 0.0
        var powerProfile: Any? = null
        try {
            powerProfile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(
                Context::class.java
            ).newInstance(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            capacity = Class.forName("com.android.internal.os.PowerProfile").getMethod(
                "getAveragePower",
                String::class.java
            ).invoke(powerProfile, "battery.capacity") as Double
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return capacity
    }

    /**
     * Reflectively calls getBatteryCapacity on a new PowerProfile. Any exception, including a
     * missing class or method, yields 0.0, which callers treat as unknown.
     */
    fun getProfileBatteryCapacity(context: Context?): Double {

        return try {
            // Construct a PowerProfile object via reflection
            val profile = Class.forName(
                "com.android.internal.os.PowerProfile"
            ).getConstructor(
                Context::class.java
            ).newInstance(context)

            // Get the battery capacity via reflection
            Class.forName("com.android.internal.os.PowerProfile").getMethod(
                "getBatteryCapacity"
            ).invoke(profile) as Double

        } catch (e: Exception) {
            // Print the stack trace and fall back to 0
            e.printStackTrace()
            0.0
        }
    }

    /**
     * The same lookup as getProfileAverageCapacity, but a failing getAveragePower call returns 0.0
     * without a stack trace. Only a failed construction is printed.
     */
    fun getProfileAverageCapacityQuiet(): Double {
        var capacity = 0.0
        var powerProfile: Any? = null
        try {
            powerProfile = Class.forName("com.android.internal.os.PowerProfile").getConstructor(
                Context::class.java
            ).newInstance(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return try {
            capacity = Class.forName("com.android.internal.os.PowerProfile").getMethod(
                "getAveragePower",
                String::class.java
            ).invoke(powerProfile, "battery.capacity") as Double
            capacity
        } catch (e: Exception) {
            0.0
        }
    }


    /**
     * USB and AC get their own strings; any other plugged value gets the default text.
     */
    private fun getPlugTypeText(plugType: Int): String {
        var plugTypeText: String = context!!.getString(R.string.defult_plug_type)
        when (plugType) {
            BatteryManager.BATTERY_PLUGGED_USB -> plugTypeText = getString(R.string.Usb_plug_type)
            BatteryManager.BATTERY_PLUGGED_AC -> plugTypeText = context!!.getString(R.string.AC_plug_type)
        }
        return plugTypeText
    }

    /**
     * Maps charging, discharging, not charging and full to their strings; any other code gives the
     * default status.
     */
    private fun getStatusText(statusInt: Int): String {
        var temp: String = getString(R.string.defult_status)
        when (statusInt) {
            BatteryManager.BATTERY_STATUS_CHARGING -> {
                temp = getString(R.string.charging_status)
            }
            BatteryManager.BATTERY_STATUS_DISCHARGING -> {
                temp = getString(R.string.discharge_status)
            }
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> {
                temp = getString(R.string.not_charging_status)
            }
            BatteryManager.BATTERY_STATUS_FULL -> {
                temp = getString(R.string.full_status)
            }
        }
        return temp
    }

    /**
     * Any code not listed falls back to the dead health text, the same as the dead case.
     */
    private fun getHealthText(healthCode: Int): String {
        var temp: String = context!!.getString(R.string.dead_health_String)
        when (healthCode) {
            BatteryManager.BATTERY_HEALTH_GOOD ->
                temp = context!!.getString(R.string.good_health_String)
            BatteryManager.BATTERY_HEALTH_OVERHEAT ->
                temp = getString(R.string.over_heat_health_String)
            BatteryManager.BATTERY_HEALTH_DEAD -> {
                temp = getString(R.string.dead_health_String)
                return temp
            }
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE ->
                temp = getString(R.string.over_voltage_health_String)
            BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE ->
                temp = getString(R.string.faliur_health_String)
        }
        return temp
    }

    /**
     * Stores and returns whether the sticky current_now extra exceeds 290. A missing extra reads
     * as 0 and stores false.
     */
    fun updateChipCheck(context: Context): Boolean {
        val intent = context?.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val extras = intent!!.extras

        if(extras!!.getInt("current_now")>290){
            prefsEditor = prefs.edit()
            prefsEditor.putBoolean("check_chip", true)
            prefsEditor.apply()
            Log.d("batterycapacity", "Start sheadule" +extras!!.getInt("current_now"))
          return true
        }else{
            prefsEditor = prefs.edit()
            prefsEditor.putBoolean("check_chip", false)
            prefsEditor.apply()
            Log.d("batterycapacity", "Start sheadule work" +extras!!.getInt("current_now"))
            return  false
        }

    }

    companion object {

        /**
         * Uppercases the first letter at the start and after any whitespace, keeping everything
         * else. Example: "abc x1 phone" becomes "Abc X1 Phone"; empty input is returned as it is.
         */
        private fun capitalizeWords(str: String): String {
            if (TextUtils.isEmpty(str)) return str
            val arr = str.toCharArray()
            var capitalizeNext = true
            var phrase = ""
            for (c in arr) {
                if (capitalizeNext && Character.isLetter(c)) {
                    phrase += Character.toUpperCase(c)
                    capitalizeNext = false
                    continue
                } else if (Character.isWhitespace(c)) {
                    capitalizeNext = true
                }
                phrase += c
            }
            return phrase
        }

        /**
         * If the model already starts with the maker name, only the model is capitalised.
         * Otherwise the capitalised maker is joined to the unchanged model, so "abc" and "z1" give
         * "Abc z1".
         */
        fun getDeviceName(): String {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            return if (model.startsWith(manufacturer)) {
                capitalizeWords(model)
            } else capitalizeWords(manufacturer) + " " + model
        }

        /**
         * Returns true if the device is plugged into an AC charger or USB.
         */
        fun isPlugged(context: Context): Boolean {
            val intent =
                context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            // -1 when the extra is missing; like any value other than AC or USB, it makes the
            // result false.
            val plugged = intent!!.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)
            return (plugged == BatteryManager.BATTERY_PLUGGED_AC
                    || plugged == BatteryManager.BATTERY_PLUGGED_USB)
        }
    }
}
