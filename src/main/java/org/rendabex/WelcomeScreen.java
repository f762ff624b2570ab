/*
 * Main screen that shows the current monitor role (idle, customer or provider), the community
 * credit and the connected devices, and changes the role through the monitor service. On first
 * launch onCreate writes default settings, stores a starting point for the monitor's traffic
 * counters and opens SettingsActivity. onResume starts the service if needed and binds to it.
 * onBinderConnected wraps the binder, posts a role view update and registers a listener. The
 * static updateMode, updateCredit and refreshScreen helpers take the screen as a parameter, so
 * other classes can update it. A click chooses a target role and calls the matching service method
 * while a progress dialog waits, and showMessage closes that dialog. Credit changes in preferences
 * are watched only between onStart and onStop.
 */
package org.rendabex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import org.rendabex.monitor.IMonitorApi;
import org.rendabex.monitor.MonitorApiStub;
import org.rendabex.monitor.MonitorListenerStub;
import org.rendabex.monitor.MonitorRole;
import org.rendabex.monitor.MonitorService;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeScreen extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener,
View.OnClickListener,
BinderListener {

  private ServiceBinder serviceHelper;
  private boolean serviceBound;

  IMonitorApi monitorService;
  /**
   * Built with this screen; registered with the service in onBinderConnected and unregistered in
   * onPause.
   */
  private MonitorListenerStub listener = new WelcomeMonitorListener(this);


  TextView usageText;
  private ImageButton mainButton;
  TextView devicesText;
  private TextView creditText;
  private ProgressBar creditBar;

  private ImageButton customerButton;
  private ImageButton providerButton;


  /**
   * Role shown on screen; set to IDLE in onCreate, and after that only updateMode in this class
   * changes it.
   */
  MonitorRole mode;
  /**
   * Non-null while a role change is pending; showMessage dismisses it and clears it.
   */
  private ProgressDialog progressDialog;
  private SharedPreferences settings;

  ArrayList devices;
  private Handler handler;


  /**
   * Turns a JSON array of objects with "mac" and "ip" keys into a header plus one "mac:   ip" line
   * per device: [{"mac":"a","ip":"b"}] gives "Devices Connected:\na:   b\n". Null input gives
   * null, an empty array gives an empty string, and on a parse error the text built so far is
   * returned.
   */
  protected static String formatDevices( String jsonStr) {
    if (jsonStr == null)
      return null;

    String deviceTxt = "";
    try {
      JSONArray jsonArray = new JSONArray(jsonStr);

      if (jsonArray.length() > 0)
        deviceTxt = "Devices Connected:\n";

      for (int i=0; i<jsonArray.length(); ++i) {
        JSONObject jsonDevice = jsonArray.getJSONObject(i);
        deviceTxt = deviceTxt  + jsonDevice.getString("mac") + ":   " + jsonDevice.getString("ip") + "\n";
      }
    }
    catch (JSONException jsone) {
      Log.e("Rendabex:WelcomeScreen", "error formating string from devices JSONArray");
    }

    return deviceTxt;
  }

  /**
   * The hotspot's clients as one JSON object of mac to ip, formatted like formatDevices.
   */
  protected static String formatClients( String jsonStr) {
    if (jsonStr == null)
      return null;

    // Null, empty and failed input are handled as in formatDevices.
    String deviceTxt = "";
    try {
      JSONObject jsonDevices = new JSONObject(jsonStr);

      if (jsonDevices.length() > 0)
        deviceTxt = "Devices Connected:\n";

      for (java.util.Iterator<String> macs = jsonDevices.keys(); macs.hasNext();) {
        String mac = macs.next();
        deviceTxt = deviceTxt  + mac + ":   " + jsonDevices.getString(mac) + "\n";
      }
    }
    catch (JSONException jsone) {
      Log.e("Rendabex:WelcomeScreen", "error formating string from devices JSONObject");
    }

    return deviceTxt;
  }

  /**
   * Credit bands: below 30 shows red "low", 30 to 59 orange "med", 60 and above green "high", so
   * the starting credit of 20 shows red. The bar shows the raw value. This touches views, so
   * callers must be on the UI thread.
   */
  private void setCredit(int credit) {
    if (credit < 30){
      creditText.setTextColor(Color.RED);
      creditText.setText(R.string.low);
    }
    else if (credit < 60){
      int myColor = Color.rgb(255, 165, 0); //orange
      creditText.setTextColor(myColor);
      creditText.setText(R.string.med);

    }
    else{
      creditText.setTextColor(Color.GREEN);
      creditText.setText(R.string.high);
    }
    creditBar.setProgress(credit);
  }

  // switch to the role with the given ordinal if it differs from the current one
  static void updateMode(WelcomeScreen screen, int ordinal) {
    // values()[ordinal] throws for an ordinal outside the enum; an ordinal equal to the current
    // mode changes nothing.
    if (screen.mode.ordinal() != ordinal) {
      screen.mode = MonitorRole.values()[ordinal];
      screen.showMode(screen.mode);
    }
  }

  /**
   * Calls setCredit directly, so the views are changed on the calling thread.
   */
  static void updateCredit(WelcomeScreen screen, int credit) {
    screen.setCredit(credit);
  }

  static void refreshScreen(WelcomeScreen screen) {
    // The device list update is posted to the UI thread, so this can be called from any thread.
    screen.runOnUiThread(new DeviceListUpdater(screen));
  }

  @Override
  public final void onBinderConnected(IBinder service) {
    monitorService = MonitorApiStub.asInterface(service);

    try {
      runOnUiThread(new RoleViewUpdater(this));
      // Registered after the role view update is posted. A RemoteException here skips the health
      // call below.
      monitorService.registerListener(listener);

      monitorService.getHealth();
    }
    catch (RemoteException remoteException) {
      Log.e("Rendabex:WelcomeScreen", "api call failed");
      remoteException.printStackTrace();
    }
  }

  /**
   * The view switch is posted with runOnUiThread, so this can be called off the UI thread.
   */
  protected final void showMode(MonitorRole status) {
    runOnUiThread(new RoleViewSwitcher(this, status));
  }

  /**
   * Closes any pending role-change dialog; a null message only closes it.
   */
  protected final void showMessage(String message) {
    // Closing the dialog first means a reported result or error always ends the wait, even when
    // there is no text to show.
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
    if (message != null)
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }

  @Override
  public void onClick(View view) {
    String title = null;
    String progressMsg = null;

    // status starts as the current mode; if no branch below changes it, no service call is made.
    MonitorRole status = mode;

    // This does not return: a role is still chosen, and the check further down repeats the warning
    // if the role would change.
    if (monitorService == null)
      Toast.makeText(this, "Rendabex service not available", Toast.LENGTH_LONG).show();

    if (view == customerButton) 
    {
      // The customer button toggles: from provider or idle it asks for customer, and from customer
      // it goes back to idle.
      if (mode == MonitorRole.PROVIDER || mode == MonitorRole.IDLE)
        status = MonitorRole.CUSTOMER;
      else if (mode == MonitorRole.CUSTOMER)
        status = MonitorRole.IDLE;
    }
    else if (view == providerButton) 
    {
      // The provider button mirrors the customer button: from customer or idle it asks for
      // provider, and from provider it goes back to idle.
      if (mode == MonitorRole.CUSTOMER || mode == MonitorRole.IDLE)
        status = MonitorRole.PROVIDER;
      else if (mode == MonitorRole.PROVIDER)
        status = MonitorRole.IDLE;
    }
    else if (view == mainButton)
    {
      // If getHealth fails, health stays 0 and an idle screen stays idle. A health of 2 selects
      // customer and 1 selects provider; any other value leaves it idle.
      int health = 0;
      try {
        if (monitorService != null)
          health = monitorService.getHealth();
      } catch (RemoteException e) {
        e.printStackTrace();
      }

      // From either active role the main button always asks for idle, whatever the health value.
      if (mode == MonitorRole.PROVIDER || mode == MonitorRole.CUSTOMER)
        status = MonitorRole.IDLE;
      else if (health==2 && mode == MonitorRole.IDLE)
        status = MonitorRole.CUSTOMER;
      else if (health==1 && mode == MonitorRole.IDLE)
        status = MonitorRole.PROVIDER;
    }

    // Only a different role causes a service call. mode itself is not changed here; the screen
    // switches when updateMode is called.
    if (status != mode) {
      if (monitorService == null)
        Toast.makeText(this, "Rendabex service not available", Toast.LENGTH_SHORT).show();
      else
        try {
          // A RemoteException from the service call skips the dialog; the user is told.
          switch (status) {
            case PROVIDER:
              title = getString(R.string.sharing);
              progressMsg = getString(R.string.sharing_progress); 
              monitorService.startProvider();
              break;
            case CUSTOMER:
              title = getString(R.string.connecting);
              progressMsg = getString(R.string.connecting_progress);
              monitorService.startCustomer();
              break;
            case IDLE:
              title = getString(R.string.idle);
              progressMsg = getString(R.string.idle_progress);
              monitorService.stopSharing();
              break;
          }

          // The dialog opens only after the service call returns without an exception; it can be
          // cancelled, and showMessage also closes it.
          progressDialog = ProgressDialog.show(this, title, progressMsg);
          progressDialog.setCancelable(true);
          progressDialog.setIndeterminate(true);
        }
      catch (RemoteException e) {
        Toast.makeText(this, "Rendabex service not available", Toast.LENGTH_SHORT).show();
      }
    }

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    setContentView(R.layout.main);

    // The screen starts idle until updateMode switches it.
    mode = MonitorRole.IDLE;

    TextView statusTextView = (TextView)findViewById(R.id.status_txt);
    statusTextView.setText(R.string.notif_idle);

    mainButton = (ImageButton)findViewById(R.id.rendabexBtn);
    mainButton.setOnClickListener(this);

    usageText = (TextView)findViewById(R.id.usage);

    devicesText = (TextView)findViewById(R.id.devices_txt);
    creditText = (TextView)findViewById(R.id.credit_txt);
    creditBar = (ProgressBar)findViewById(R.id.credit_lvl);

    customerButton = (ImageButton)findViewById(R.id.switch_customer_idle);
    providerButton = (ImageButton)findViewById(R.id.switch_provider_idle);

    customerButton.setOnClickListener(this);
    providerButton.setOnClickListener(this);

    settings = this.getSharedPreferences("Settings", MODE_PRIVATE);

    devices = new ArrayList();

    // generate new id and new install if necessary
    boolean newInstall = false;
    // First launch is detected by the Settings preferences file being missing on disk; nothing is
    // committed to it earlier in this method.
    if (!new File("/data/data/" + getApplicationContext().getPackageName() + "/shared_prefs/Settings.xml").exists()){
      // need to generate new id
      WifiManager wifi = (WifiManager)getSystemService(WIFI_SERVICE);
      WifiInfo info = wifi.getConnectionInfo();
      // The Wi-Fi MAC address becomes the id, and a null or empty address is stored as "none".
      String id = info.getMacAddress();

      if (id == null)
        id = "none";
      else if (id.isEmpty())
        id = "none";


      // generate install date (back in time one month as default, needs to be updated in settings)
      Calendar now = Calendar.getInstance();
      int year = now.get(Calendar.YEAR);
      int month = now.get(Calendar.MONTH) + 1;//Calendar.JANUARY == 0
      // The install month is set one month back: in January this gives December of the year
      // before.
      month = month -1;
      if (month == 0){
        year = year -1;
        month = 12;
      }

      // start commit
      SharedPreferences.Editor settingsEdit = settings.edit();

      settingsEdit.putString("SettingsId", id);
      settingsEdit.putInt("SettingsBattery", 50);
      settingsEdit.putBoolean("Experiment", true);
      settingsEdit.putString("Nickname", "User");
      settingsEdit.putInt("SettingsBillingCycle", 20);
      // set data cap to 5 GB
      settingsEdit.putLong("SettingsDataCap", 5368709120L);
      settingsEdit.putLong("SettingsRendabexCap", 3221225472L);
      settingsEdit.putInt("SettingsInstallYear", year);
      settingsEdit.putInt("SettingsInstallMonth", month);
      // initial community credit
      settingsEdit.putInt("CommunityCredit", 20);
      // commit writes synchronously, so the Settings file exists when the next launch checks for
      // it.
      settingsEdit.commit();
      newInstall = true;
      // Shows the same credit value that was just stored.
      setCredit(20);
    }
    else{ //if settings.xml exists
      int creditValue = getSharedPreferences("Settings", MODE_PRIVATE).getInt("CommunityCredit", 20);
      setCredit(creditValue);
    }

    // A separate first-run check for the monitor's own preferences stores the current mobile send
    // and receive byte counters as the previous readings. If either file is missing, the launch
    // counts as a new install.
    if (!new File("/data/data/" + getApplicationContext().getPackageName() + "/shared_prefs/RendabexDataMonitor.xml").exists()){
      SharedPreferences currentState = this.getSharedPreferences("RendabexDataMonitor", MODE_PRIVATE);
      SharedPreferences.Editor currentStateEdit = currentState.edit();
      currentStateEdit.putLong("PreviousTxRecord", TrafficStats.getMobileTxBytes());
      currentStateEdit.putLong("PreviousRxRecord", TrafficStats.getMobileRxBytes());
      currentStateEdit.commit();
      newInstall = true;
    }

    // On a new install the settings screen opens so the defaults, such as the install month, can
    // be changed.
    if (newInstall) {
      Intent intent = new Intent(this, SettingsActivity.class);
      startActivity(intent);
    }
  }

  // menu stuff
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.settings, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.go_stats:
        Intent go_stats = new Intent(this, StatisticsScreen.class);
        this.startActivity(go_stats);
        break;
      case R.id.go_settings:
        Intent go_settings = new Intent(this, SettingsActivity.class);
        this.startActivity(go_settings);
        break;
      case R.id.about:
        Intent go_about = new Intent(this, About.class);
        this.startActivity(go_about);
        break;
      // Stops the monitors and clears serviceBound, so onPause then skips unregistering and
      // unbinding.
      case R.id.exit_srv:

        try {
          if (monitorService != null)
            monitorService.stopMonitors();
        } catch (RemoteException e) {
          Log.e("Rendabex:WelcomeScreen", "error exiting monitor service " +e);
        }
        
        serviceBound = false;
        break;
      default:
        break;
    }
    return true;
  }


  @Override
  public void onPause() {

    if (handler != null) {

      handler = null;

    }

    // The listener is removed before unbinding; if that fails the error is only logged and unbind
    // still runs.
    if (serviceBound && monitorService != null) {

      try {

        monitorService.unregisterListener(listener);

      }

      catch (RemoteException re) {

        Log.e("Rendabex:WelcomeScreen", "error removing monitor service listener");

      }

      serviceHelper.unbind(MonitorService.class.getName(), this);

    }

    super.onPause();

  }


  @Override

  protected void onResume() {

    super.onResume();

    // A new Handler is made on each resume and cleared in onPause.
    handler = new Handler();

    serviceHelper = new ServiceBinder();

    // serviceBound ends up true either way, because a service that is not running is started here
    // before the bind.
    serviceBound = serviceHelper.isRunning(MonitorService.class.getName(), this);

    if (!serviceBound) {

      this.startService(new Intent(MonitorService.class.getName()).setPackage(getPackageName()));

      serviceBound = true;

    }

    serviceHelper.bind(MonitorService.class.getName(), this, this);


  }


  @Override

  public void onSharedPreferenceChanged(SharedPreferences prefs, String prefName) {


    // Only the credit key is handled; the new value is passed to a ViewStateUpdater posted to the
    // UI thread.
    if ("CommunityCredit".equals(prefName)) {

      int creditValue = prefs.getInt("CommunityCredit", 20);


      runOnUiThread(new ViewStateUpdater(this, creditValue));

    }

  }

  //Called when the Activity is about to become visible.

  @Override

  public void onStart() {


    // The listener is active only while the screen is started, so credit changes made while it is
    // stopped are not shown when it returns.
    settings.registerOnSharedPreferenceChangeListener(this);


    super.onStart();

  }


  //Called when the Activity is no longer visible.

  @Override

  public void onStop() {


    settings.unregisterOnSharedPreferenceChangeListener(this);


    super.onStop();

  }


}
