/*
 * Shows one billing cycle's mobile data usage as a pie chart of provided versus used kilobytes
 * with a text summary, and lets the user step between cycles. onCreate reads the data cap and
 * billing day from the "Settings" preferences, works out which cycle is current, builds the chart
 * through setupChart and then calls refreshUsage. setupChart has to run first, because
 * refreshUsage fills the dataset and repaints the chart view it creates. viewYear and viewMonth
 * hold the cycle on display, and refreshUsage hides the arrow buttons at the install cycle and at
 * the current cycle. The monitor service is started if needed and bound in onResume, and unbound
 * in onPause.
 */
package org.rendabex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import org.achartengine.GraphicalView;
import org.achartengine.chart.PieChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

import org.rendabex.monitor.IMonitorApi;
import org.rendabex.monitor.MonitorApiStub;
import org.rendabex.monitor.MonitorService;

public class StatisticsScreen extends Activity implements BinderListener {
  GraphicalView chartView;
  CategorySeries dataset;
  DefaultRenderer renderer;

  private TextView billingCycleLabel;

  private TextView usageText;

  private LinearLayout chartArea; 

  private ImageView backButton;
  private ImageView forwardButton;

  UsageDatabase dataStore;
  org.rendabex.monitor.UsageDatabase usageTracker;
  protected ServiceBinder serviceHelper;
  protected boolean serviceBound;
  protected IMonitorApi monitorService;

  protected SharedPreferences settings;


  /**
   * Monthly cap in bytes; refreshUsage divides overall usage by it to get the percentage.
   */
  protected long dataCap;
  /**
   * Day of the month on which a billing cycle starts; a cycle is named after the month it begins
   * in.
   */
  protected int billingCycle;


  /**
   * Earliest cycle that can be viewed; the back arrow is hidden when it is shown.
   */
  protected int installYear;
  protected int installMonth;

  /**
   * Cycle that contains today, as computed in onCreate; the forward arrow is hidden when it is
   * shown.
   */
  protected int currentYear;
  protected int currentMonth;

  /**
   * Cycle on display, month 1 to 12, passed with billingCycle to both usage stores.
   */
  protected int viewYear;
  protected int viewMonth;

  /**
   * Reloads the totals for the viewed cycle, then chooses between the no-data text and the chart,
   * relabels the cycle and updates the arrows. overallBytes comes from the monitor package's
   * store, while provided and used come from this package's UsageDatabase, so overall is not the
   * sum of the other two.
   */
  final void refreshUsage() {
    double provided, used;
    double overallData;

    // get usage values
    long overallBytes = usageTracker.getCycleUsage(viewYear, viewMonth, billingCycle);
    long providedBytes = dataStore.providedBytesOnDay(viewYear, viewMonth, billingCycle);
    long usedBytes = dataStore.consumedBytesOnDay(viewYear, viewMonth, billingCycle); 

    // convert units to kB
    overallData = overallBytes / 1024;
    provided = providedBytes / 1024;
    used = usedBytes / 1024;

    // Rounded share of the cap: with a cap of 5368709120 bytes, 536870912 bytes of overall traffic
    // gives 10.
    int percentage =  (int) Math.round(((double)overallBytes/dataCap)*100);

    // fill widget with values (don't show graph when there are no usage data yet)
    if (provided == 0 &&  used == 0) {
      chartArea.setVisibility(View.GONE);
      usageText.setPadding(30, 90, 30, 10);
      usageText.setText(getString(R.string.no_stat_text)+"\n\n"+getString(R.string.overall)+" "+
          overallData+" KB\n"+ getString(R.string.overall_ratio, percentage));
    } else {
    	chartArea.setVisibility(View.VISIBLE);
    	// Re-adding the entries in the same order keeps them matched to the two series renderers
    	// from setupChart, so Provided stays green and Used red.
    	dataset.clear();
    	dataset.add("Provided", provided);
    	dataset.add("Used", used);
    	chartView.repaint();
    	chartView.setVisibility(View.VISIBLE);
      usageText.setPadding(30, 140, 30, 10);
      usageText.setText(getString(R.string.provided)+" "+provided+" KB\n"+
          getString(R.string.used)+" "+used +" KB\n\n"+
          getString(R.string.overall)+" "+overallData+" KB\n"+ 
          getString(R.string.overall_ratio, percentage));
    }
    
    // set label
    String month = "";
    // Any value outside 1 to 12 leaves the month name empty, and the label shows only the year.
    switch (viewMonth) {
    case 1: month = getString(R.string.jan); break;
    case 2: month = getString(R.string.feb); break;
    case 3: month = getString(R.string.mar); break;
    case 4: month = getString(R.string.apr); break;
    case 5: month = getString(R.string.may); break;
    case 6: month = getString(R.string.jun); break;
    case 7: month = getString(R.string.jul); break;
    case 8: month = getString(R.string.aug); break;
    case 9: month = getString(R.string.sep); break;
    case 10: month = getString(R.string.oct); break;      
    case 11: month = getString(R.string.nov); break;
    case 12: month = getString(R.string.dec); break;               
    default: break;
    }
    billingCycleLabel.setText(month+" "+viewYear);
    
    // hide forward/backward buttons at the ends of the available range
    forwardButton.setVisibility(View.VISIBLE);
    // Each arrow is first made visible again, so moving away from an end of the range brings it
    // back.
    if (viewYear == currentYear && viewMonth == currentMonth)
      forwardButton.setVisibility(View.INVISIBLE);
    backButton.setVisibility(View.VISIBLE);
    if (viewYear == installYear && viewMonth == installMonth)
      backButton.setVisibility(View.INVISIBLE);
  }
  
  /**
   * Builds a two-slice pie chart with one series renderer per slice and adds its view to
   * chartArea. chartArea must already be looked up, which is why onCreate calls this after its
   * findViewById calls.
   */
  private void setupChart() {
  	dataset = new CategorySeries();
  	renderer = new DefaultRenderer();
  	// The order matches the dataset entries: the first color is for Provided, the second for Used.
  	int[] colors = new int[] { Color.GREEN, Color.RED};
  	// Populate the data series with initial values
  	dataset.add("Provided", 0.0);
  	dataset.add("Used", 0.0);
  	
  	renderer.h();
  	renderer.j();
  	renderer.x();
  	renderer.s();
  	renderer.l();

    for (int color:colors)
    {
      SimpleSeriesRenderer r = new SimpleSeriesRenderer();
      r.setColor(color);
      renderer.addSeriesRenderer(r);
    }
    
    PieChart chartType;
    // The null checks cannot fail, as both objects were just created. The count comparison
    // throws IllegalArgumentException, which would abort onCreate.
    if (dataset == null || renderer == null || dataset.getItemCount() != renderer.getSeriesRendererCount()) {
      throw new IllegalArgumentException("Dataset and renderer should be not null and the dataset number of items should" +
              " be equal to the number of series renderers");
    }
    chartType = new PieChart(dataset, renderer);

    chartView = new GraphicalView(this, chartType);
    
    chartArea.addView(chartView);
  }

  /**
   * Wraps the binder as IMonitorApi and makes one getHealth call, whose result is not used here.
   */
  @Override
  public final void onBinderConnected(IBinder service) {
    monitorService = MonitorApiStub.asInterface(service);

    try {
      monitorService.getHealth();
    }
    catch (RemoteException ex) {
      // A failed getHealth call is only logged, and monitorService stays set.
      Log.e("RendabexStatistics", "api call failed");
      ex.printStackTrace();
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    setContentView(R.layout.statistics);
    getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

    backButton = (ImageView) findViewById(R.id.back);  
    backButton.setOnClickListener(new PreviousMonthClickListener(this));  
    
    forwardButton = (ImageView) findViewById(R.id.forward);  
    forwardButton.setOnClickListener(new NextMonthClickListener(this));

    billingCycleLabel = (TextView) findViewById(R.id.billing_cycle_label);

    usageText = (TextView) findViewById(R.id.usage_text);

    chartArea = (LinearLayout) findViewById(R.id.chart_area);

    // scale chart to be 80% of screen width
    Display display = getWindowManager().getDefaultDisplay();
    // Width is 80% and height 30% of the display width: a 1000-pixel-wide display gives 800 by
    // 300.
    LinearLayout.LayoutParams chartParams = new LinearLayout.LayoutParams(
    		(int)(display.getWidth()*0.8), (int)(display.getWidth()*0.3));
    chartParams.weight = 1;
    chartParams.gravity = Gravity.CENTER;

    chartArea.setLayoutParams(chartParams);

    // get services
    dataStore = UsageDatabase.getInstance(this);
    usageTracker = org.rendabex.monitor.UsageDatabase.getInstance(this);

    // load variables from settings
    settings = getSharedPreferences("Settings", MODE_PRIVATE);
    // These defaults match the values WelcomeScreen writes on first launch.
    dataCap = settings.getLong("SettingsDataCap", 5368709120L);
    billingCycle = settings.getInt("SettingsBillingCycle", 20);

    // determine current month from system calendar
    Calendar cal = Calendar.getInstance();
    currentYear = cal.get(Calendar.YEAR);
    currentMonth = cal.get(Calendar.MONTH);
    currentMonth += 1; // Calendar.JANUARY == 0
    int currentDay = cal.get(Calendar.DAY_OF_MONTH);

    // Before the billing day, the current cycle began the month before. With billingCycle 20,
    // March 5 falls in the February cycle, and January 5 rolls back to December of the year
    // before.
    if (currentDay < billingCycle) {
      currentMonth -= 1;
      if (currentMonth == 0) {
        currentMonth = 12;
        currentYear -= 1;
      }
    }

    // The defaults apply only when these keys were never stored.
    installYear = settings.getInt("SettingsInstallYear", 2013);
    installMonth = settings.getInt("SettingsInstallMonth", 1);

    // default to current
    viewYear = currentYear;
    viewMonth = currentMonth;

    setupChart();

    refreshUsage();
  }

  // need service stuff for connecting to monitorservice interface
  @Override
  public void onPause() {
    // Unbinds only when onResume set the flag; onStart clears it, so no unbind is tried before a
    // resume.
    if (serviceBound) {
      serviceHelper.unbind(MonitorService.class.getName(), this); 
    }
    super.onPause();
  }


  @Override
  protected void onResume() {
    super.onResume();
    // A new ServiceBinder is made on each resume. serviceBound ends up true either way, because a
    // service that is not running is started here before the bind.
    serviceHelper = new ServiceBinder();
    serviceBound = serviceHelper.isRunning(MonitorService.class.getName(), this);
    if (!serviceBound) {
      startService(new Intent(MonitorService.class.getName()).setPackage(getPackageName()));
      serviceBound = true;
    }
    serviceHelper.bind(MonitorService.class.getName(), this, this); 
  }


  @Override
  public void onStart() {
    super.onStart();
    serviceBound = false;
  }

  @Override
  public void onStop() {
    super.onStop();
  }

}
