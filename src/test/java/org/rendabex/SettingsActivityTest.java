/*
 * Exercises SettingsActivity against a running MonitorService: each control is changed, then the
 * matching key in the Settings preferences is read back. A service is started before every test
 * and stopped after it. Host.settle follows each step the activity handles asynchronously, such as
 * binding to the service and spinner callbacks.
 */
package org.rendabex;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rendabex.monitor.Host;
import org.rendabex.monitor.MonitorService;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
  private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0);
  private MonitorService service;
  private SettingsActivity screen;

  @Before
  public void start() throws Exception {
    service = Host.startService();
  }

  @After
  public void stop() throws Exception {
    Host.stop(service);
  }

  private void open() {
    screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    // Settling lets the activity finish binding, so monitorService is set when the test reads it.
    Host.settle(service);
  }

  private Spinner pick(int id, int position) {
    Spinner spinner = screen.findViewById(id);
    // Selection callbacks run later, so the spinner is settled before its preference is read.
    spinner.setSelection(position);
    Host.settle(service);
    return spinner;
  }

  @Test
  public void controlsSaveTheSettings() {
    open();
    assertNotNull(screen.monitorService);
    assertEquals(Host.engine(service).getMacAddress(), ReflectionHelpers.getField(screen, "settingsId"));

    ((SeekBar) screen.findViewById(R.id.battery)).setProgress(100);
    // The same slider value of 100 is stored as 99 in the preferences but reaches the battery
    // monitor's threshold as 100.
    assertEquals(99, prefs.getInt("SettingsBattery", 0));
    Object battery = ReflectionHelpers.getField(service, "batteryMonitor");
    assertEquals(100, (int) ReflectionHelpers.getField(battery, "threshold"));

    ((SeekBar) screen.findViewById(R.id.ap_on_freq)).setProgress(70);
    assertEquals(70, prefs.getInt("OnFrequency", 0));
    assertEquals("Medium-high", ((TextView) screen.findViewById(R.id.freq_txt)).getText().toString());

    // Spinner positions map to values: Spinner1 position 4 is billing day 5, Spinner2 position 5
    // is 1 GB, and Spinner3 position 2 is 250 MB.
    pick(R.id.Spinner1, 4);
    assertEquals(5, prefs.getInt("SettingsBillingCycle", 0));
    pick(R.id.Spinner2, 5);
    assertEquals(1L << 30, prefs.getLong("SettingsDataCap", 0));
    pick(R.id.Spinner3, 2);
    assertEquals(250L << 20, prefs.getLong("SettingsRendabexCap", 0));

    ((CheckBox) screen.findViewById(R.id.experiment)).setChecked(false);
    assertFalse(prefs.getBoolean("Experiment", true));
    EditText nickname = screen.findViewById(R.id.nickname);
    nickname.setText("Fish");
    nickname.onEditorAction(EditorInfo.IME_ACTION_DONE);
    assertEquals("Fish", prefs.getString("Nickname", null));

    screen.findViewById(R.id.done).performClick();
    assertTrue(screen.isFinishing());
  }

  @Test
  public void dataCapOptionsAndTheirPositions() {
    // A data cap of -1 selects the last Spinner2 entry, position 10, and leaves all 11 options in
    // Spinner3.
    prefs.edit().putLong("SettingsDataCap", -1).commit();
    open();
    Spinner rendabex = screen.findViewById(R.id.Spinner3);
    assertEquals(10, ((Spinner) screen.findViewById(R.id.Spinner2)).getSelectedItemPosition());
    assertEquals(11, rendabex.getAdapter().getCount());

    assertEquals("4 GB", pick(R.id.Spinner2, 8).getSelectedItem());
    assertEquals(4L << 30, prefs.getLong("SettingsDataCap", 0));
    // Picking 4 GB trims Spinner3 to 9 entries ending at 4 GB, so it offers nothing above the data
    // cap.
    assertEquals(9, rendabex.getAdapter().getCount());
    assertEquals("4 GB", rendabex.getAdapter().getItem(8));

    // A new activity reads the saved cap and reselects position 8.
    open();
    assertEquals(8, ((Spinner) screen.findViewById(R.id.Spinner2)).getSelectedItemPosition());
  }
}
