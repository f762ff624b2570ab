/*
 * The monitor service is created and its binder registered before the activity is built, so a
 * bindService call made while the activity starts up gets that binder. The class names come from
 * the package manager rather than from code, so the manifest decides what runs.
 */
package org.rendabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test: runs the app in Robolectric, its host here. It does the part of the host
 * that Robolectric lacks (creates MonitorService and hands its binder to bindService), launches the
 * activity that the manifest's launcher intent resolves to, prints the texts of its screen and
 * writes a PNG of it to target/start.png. Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
  @Test
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // resolveService returns null when the manifest has no service for this action in the app
    // package, which makes this line throw.
    ServiceInfo monitor = app.getPackageManager().resolveService(
        new Intent("org.rendabex.monitor.MonitorService").setPackage(app.getPackageName()), 0).serviceInfo;
    // onBind gets a null intent, so the service must accept one.
    Service service = Robolectric.buildService(Class.forName(monitor.name).asSubclass(Service.class)).create().get();
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, monitor.name), service.onBind(null));

    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    // setup runs the activity through create, start and resume, and makes it visible.
    Activity screen = Robolectric.buildActivity(
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
    // Runs the tasks posted to the main looper so the screen settles before it is read.
    shadowOf(Looper.getMainLooper()).idle();

    View root = screen.getWindow().getDecorView();
    printTexts(root);
    // The decor view must already have a non-zero size, or createBitmap throws.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    File png = new File("target/start.png");
    try (FileOutputStream out = new FileOutputStream(png)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("screen written to " + png.getAbsolutePath());
  }

  /**
   * Walks depth first in child order. An invisible or gone view is skipped along with all its
   * children, and empty texts are not printed.
   */
  private static void printTexts(View view) {
    if (view.getVisibility() != View.VISIBLE)
      return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0)
      System.out.println(((TextView) view).getText());
    if (view instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
        printTexts(((ViewGroup) view).getChildAt(i));
  }
}
