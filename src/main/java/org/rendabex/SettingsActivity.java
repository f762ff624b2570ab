/*
 * Settings screen that loads stored values from the "Settings" preferences into seek bars,
 * spinners, a checkbox and a text field. It saves the checkbox and nickname itself on change and
 * hands the other controls to listener classes that get this activity. One list of cap options,
 * each a name plus a byte count, fills both the data cap spinner and the RendaBex cap spinner. The
 * RendaBex cap spinner is refilled to offer only the options up to the chosen data cap. Each time
 * it resumes, the activity starts MonitorService if it is not running, then binds to it. When the
 * connection is made, it takes the service's MAC address as settingsId.
 */
package org.rendabex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.rendabex.monitor.IMonitorApi;
import org.rendabex.monitor.MonitorApiStub;
import org.rendabex.monitor.MonitorService;

/**
 * The checkbox and nickname field report to this activity through these interfaces, and
 * ServiceBinder reports the connection through BinderListener's onBinderConnected.
 */
public class SettingsActivity extends Activity implements CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, BinderListener {
   protected SharedPreferences prefs;
   protected int batteryPercent;
   protected int onFrequency;
   /**
    * Caps are counts of bytes, and -1 stands for unlimited.
    */
   protected long dataCap;
   protected long rendabexCap;
   /**
    * A day of the month from 1 to 28. The billing spinner's index is this value minus one.
    */
   protected int billingCycle;
   protected boolean experiment;
   protected String nickname;
   TextView batteryLevelText;
   TextView freqText;
   DeviceUtils settingsModel;
   /**
    * Holds the cap options, and each index equals that option's position in the data cap spinner.
    */
   ArrayList dataOptions;
   private String settingsId;
   
   private SeekBar batterySeekBar,
                   freqSeekBar;
   
   private Spinner dataCapSpinner,
                   rendabexCapSpinner,
             billingCycleSpinner;
   
   private CheckBox experimentCheckBox;
   
   private EditText nicknameEdit;

   private ArrayAdapter dataCapAdapter;
   private ArrayAdapter rendabexCapAdapter;
   
   private Button doneButton;
   
   protected ServiceBinder serviceConnection;
   protected IMonitorApi monitorService;
   /**
    * Tells onPause whether there is a binding to release.
    */
   protected boolean boundToService;


   /** Loads the stored settings into the views. */
   private void loadSettings() {

	   // 1024 * 1024 = 1,048,576 fits in an int, and GB is built as a long, so 5 * GB =
	   // 5,368,709,120 does not overflow.
	   final long MB = 1024 * 1024;
	   final long GB = 1024 * MB;
	   
       // get settings file
       prefs = getSharedPreferences("Settings", MODE_PRIVATE);
       // Defaults apply only when a key was never saved: battery 50, frequency 33, data cap 5 GB,
       // RendaBex cap 3 GB, billing day 20.
       batteryPercent = prefs.getInt("SettingsBattery", 50);
       onFrequency = prefs.getInt("OnFrequency", 33);
       // "none" stays until onBinderConnected replaces it with the service's MAC address.
       settingsId = prefs.getString("SettingsId", "none");
       experiment = prefs.getBoolean("Experiment", true);
       nickname = prefs.getString("Nickname", "User");
       dataCap = prefs.getLong("SettingsDataCap", 5 * GB);
       rendabexCap = prefs.getLong("SettingsRendabexCap", 3 * GB);
       billingCycle = prefs.getInt("SettingsBillingCycle", 20);        

       settingsModel = new DeviceUtils();
       dataOptions = new ArrayList();
       dataOptions.add(new Device(settingsModel, "100 MB", 100 * MB));
       dataOptions.add(new Device(settingsModel, "200 MB", 200 * MB));
       dataOptions.add(new Device(settingsModel, "250 MB", 250 * MB));
       dataOptions.add(new Device(settingsModel, "300 MB", 300 * MB));
       dataOptions.add(new Device(settingsModel, "500 MB", 500 * MB));
       dataOptions.add(new Device(settingsModel, "1 GB", 1 * GB));
       dataOptions.add(new Device(settingsModel, "2 GB", 2 * GB));
       dataOptions.add(new Device(settingsModel, "3 GB", 3 * GB));
       dataOptions.add(new Device(settingsModel, "4 GB", 4 * GB));
       dataOptions.add(new Device(settingsModel, "5 GB", 5 * GB));
       // -1 marks the unlimited option. It is last, so choosing it offers every RendaBex cap.
       dataOptions.add(new Device(settingsModel, "Unlimited", -1));
       
       // The checkbox, nickname field and battery label are found in onCreate, so this method must
       // run after those lookups or these calls fail on null views.
       experimentCheckBox.setChecked(experiment);
       nicknameEdit.setText(nickname);


       batterySeekBar = (SeekBar)findViewById(R.id.battery);
       batterySeekBar.setProgress(batteryPercent);
       batteryLevelText.setText(batteryPercent + "%");
       batterySeekBar.setOnSeekBarChangeListener(new BatterySeekListener(this));

       freqSeekBar = (SeekBar)findViewById(R.id.ap_on_freq);
       freqText = (TextView)findViewById(R.id.freq_txt);
       freqSeekBar.setProgress(onFrequency);
       // The first threshold that matches wins: the default 33 shows med_low, 70 shows med_high,
       // and 10 shows low.
       freqText.setText(onFrequency >= 75 ? R.string.high :
  	     (onFrequency >= 66) ? R.string.med_high :
  	     (onFrequency >= 50) ? R.string.med :
  	     (onFrequency >= 33) ? R.string.med_low :
  	     R.string.low);
       freqSeekBar.setOnSeekBarChangeListener(new FrequencySeekListener(this));

       ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            
        // Gives days 1 to 28. The 10–20 test comes first, so 11, 12 and 13 get "th", while 21
        // becomes "21st" and 22 becomes "22nd".
        for (int j = 1; j < 29; j++)
        {
        	if (j > 9 && j < 21)
            {
                spinnerArrayAdapter.add(j + "th");
            }
            else if (j % 10 == 1)
            {
            	spinnerArrayAdapter.add(j + "st");
            }
            else if (j % 10 == 2)
            {
            	spinnerArrayAdapter.add(j + "nd");
            }
            else if (j % 10 == 3)
            {
            	spinnerArrayAdapter.add(j + "rd");
            }
            else
            {
            	spinnerArrayAdapter.add(j + "th");
            }
         }
        
        billingCycleSpinner = (Spinner)findViewById(R.id.Spinner1);
        billingCycleSpinner.setAdapter(spinnerArrayAdapter);
        // Turns the stored day into a position, so day 20 selects index 19.
        billingCycleSpinner.setSelection(billingCycle - 1, true);
        billingCycleSpinner.setOnItemSelectedListener(new BillingCycleSelectListener(this));

        // load values into data cap spinner
        dataCapAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        dataCapAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        for (int i = 0; i < dataOptions.size(); i++)
        {
            dataCapAdapter.add(((Device)dataOptions.get(i)).name);
        }
        
        dataCapSpinner = (Spinner)findViewById(R.id.Spinner2);
        dataCapSpinner.setAdapter(dataCapAdapter);
        // With the default 5 GB cap this finds "5 GB" at index 9, so the RendaBex spinner then
        // offers 10 options.
        int dataCapPos = DeviceUtils.indexOfBytes(dataOptions, dataCap);

        dataCapSpinner.setSelection(dataCapPos, true);
        dataCapSpinner.setOnItemSelectedListener(new DataCapSelectListener(this));
                                
        // rendabex cap options only go up to the selected data cap
        rendabexCapAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        rendabexCapAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
        
        // Filled before the adapter is attached. It holds options 0 to dataCapPos, so the RendaBex cap
        // list never goes past the data cap.
        updateRendabexCapSpinner(dataCapPos);
        
        rendabexCapSpinner = (Spinner)findViewById(R.id.Spinner3);
        rendabexCapSpinner.setAdapter(rendabexCapAdapter);
            
        // Searched in the full option list. The adapter holds only dataCapPos + 1 items.
        int pos = DeviceUtils.indexOfBytes(dataOptions, rendabexCap);
        
        // With the default 3 GB this selects index 7, which is within the 10 options offered for
        // the default data cap.
        rendabexCapSpinner.setSelection(pos, true);
        rendabexCapSpinner.setOnItemSelectedListener(new RendabexCapSelectListener(this));
   }

    /** Resets the Spinner for Airmob's data caps
     * 
     *  @param dataCapPosition current position of the data cap Spinner
     */
    private void updateRendabexCapSpinner(int dataCapPosition)
    {
	// Cleared first so that calling it again replaces the options instead of adding to them.
	rendabexCapAdapter.clear();

        // offer only the caps up to the selected data cap
        for (int i = 0; i <= dataCapPosition; i++)
            rendabexCapAdapter.add(((Device)dataOptions.get(i)).name);  
        
        // For example, position 4 (500 MB) leaves five options, 100 MB to 500 MB, and the attached
        // spinner is told to redraw.
        rendabexCapAdapter.notifyDataSetChanged();
   }

    // static access to updateRendabexCapSpinner for other classes of the package
    static void applyDataCapSelection(SettingsActivity activity, int dataCapPosition)
    {
        activity.updateRendabexCapSpinner(dataCapPosition);
    }
	
    @Override
    public final void onBinderConnected(IBinder binder) {
		// Kept in monitorService so later calls can reach the running service.
		monitorService = MonitorApiStub.asInterface(binder);
		
		try {
			// If either remote call fails, the error is only logged and settingsId keeps its
			// earlier value. The result of getHealth is not kept.
			settingsId = monitorService.getMacAddress();
			monitorService.getHealth();
		} catch (RemoteException e) {
			String msg = "api call failed";
			Log.e("RendabexSettings", msg);
			e.printStackTrace();
		}
	}
   
   
	public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) { 
	   // commit writes the change before returning, so the choice is saved even if the screen
	   // closes right away.
	   prefs = getSharedPreferences("Settings", MODE_PRIVATE);
	   SharedPreferences.Editor editor = prefs.edit();
	   editor.putBoolean("Experiment", isChecked);
	   editor.commit();
   }
   
   
   /** Called when the activity is first created. */
   @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // Locked to portrait, so a rotation does not rebuild the screen and run loadSettings again.
       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

       setContentView(R.layout.settings);
       
       batteryLevelText = (TextView)findViewById(R.id.battery_level);
       experimentCheckBox = (CheckBox)findViewById(R.id.experiment);
       experimentCheckBox.setOnCheckedChangeListener(this);
       
       nicknameEdit = (EditText)findViewById(R.id.nickname);
       nicknameEdit.setOnEditorActionListener(this);
       
       doneButton = (Button)findViewById(R.id.done);           
       doneButton.setOnClickListener(new FinishClickListener(this));
       
       // Opens the database with version 3, the same version BillingService uses by default. The
       // totals returned by the two queries below are not kept here.
       UsageDatabase db = UsageDatabase.getInstance(this, 3);
       
       db.getProvidedTotals();
       db.getConsumedTotals();
       
       // Comes last because loadSettings uses the views found above.
       loadSettings();
   }

	public boolean onEditorAction(android.widget.TextView view, int actionId,
			android.view.KeyEvent event) {
		prefs = getSharedPreferences("Settings", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Reads from the nicknameEdit field, not the view passed in. Returning false leaves the
		// editor action to its default handling.
		editor.putString("Nickname", nicknameEdit.getText().toString());
		editor.commit();
		return false;
	}
	
	   
	   public void onPause() {
		   // Only unbinds when onResume set the flag, which it always does before binding.
		   if (boundToService) {
		       serviceConnection.unbind(MonitorService.class.getName(), this);
		   }
		   super.onPause();
	   }
	   
	   
	   @Override
	   protected void onResume()
	   {
	       super.onResume();
	       serviceConnection = new ServiceBinder();
	       
	       // If the service is already running, the flag becomes true and there is no need to
	       // start it.
	       boundToService = serviceConnection.isRunning(MonitorService.class.getName(), this);
	       
	       if (!boundToService) {
	    	   // Send intent to start the service.
	           Intent msi = new Intent(MonitorService.class.getName()).setPackage(getPackageName());
	           startService(msi);
	           // Set to true once the service is started, so onPause will unbind even though the
	           // service was not running before.
	           boundToService = true;
	       }
	       
	       // Binds whether or not the service had to be started. onBinderConnected is called on
	       // this activity once the connection is made.
	       serviceConnection.bind(MonitorService.class.getName(), this, this);
	   }
	  
	   @Override
	   public void onStart() {
		   super.onStart();
		   // onStart runs before onResume, so the flag is cleared here and onResume sets it again.
		   boundToService = false;
	   }

	   @Override
	   public void onStop() {
		   super.onStop();
	   }

}
