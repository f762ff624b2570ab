/*
 * Drives CryptoTextActivity under Robolectric through its password field and options menu, and
 * checks what it shows against a separate CryptoHelper. A fresh activity is set up before each
 * test. password() types a value and fires the Done action, after which the encrypted field and
 * the digest are expected to be filled.
 */
package org.dorletix.util.crypto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.util.Base64;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rendabex.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CryptoTextActivityTest {
  private CryptoTextActivity screen;

  @Before
  public void open() {
    screen = Robolectric.buildActivity(CryptoTextActivity.class).setup().get();
  }

  private String text(int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  private void password(String pwd) {
    EditText field = screen.findViewById(R.id.pwd);
    field.setText(pwd);
    field.onEditorAction(EditorInfo.IME_ACTION_DONE);
  }

  @Test
  public void encryptsOnDoneAndSavesAndLoads() {
    String key = text(R.id.key);
    shadowOf(screen).clickMenuItem(R.id.load); // nothing saved yet: nothing to load
    assertEquals(key, text(R.id.key));
    // The shown key is Base64 that decodes to 16 raw bytes.
    assertEquals(16, Base64.decode(key, Base64.DEFAULT).length);
    password("secret");
    CryptoHelper helper = new CryptoHelper();
    helper.setKey(key);
    // A second helper holding only the displayed key must recover the password, which ties enc_pwd
    // to that key.
    assertEquals("secret", helper.decrypt(text(R.id.enc_pwd)));
    assertEquals(CryptoHelper.hmacSha1("authentication message please dont feed the fish", "secret"),
        text(R.id.digest));

    // With the external directory created, a write there could succeed, so the assertFalse below
    // fails if the password leaves the app's own files.
    Environment.getExternalStorageDirectory().mkdirs(); // the device has its storage
    shadowOf(screen).clickMenuItem(R.id.save);
    // the key and the password stay in the app's own files
    assertTrue(new File(screen.getFilesDir(), "key.txt").exists());
    assertFalse(new File(Environment.getExternalStorageDirectory(), "pwd.txt").exists());
    // A new key and a new password change both fields, so the load below must restore both saved
    // values.
    shadowOf(screen).clickMenuItem(R.id.genkey);
    assertNotEquals(key, text(R.id.key));
    password("other");
    shadowOf(screen).clickMenuItem(R.id.load);
    assertEquals(key, text(R.id.key));
    assertEquals("secret", text(R.id.pwd));
  }

  @Test
  public void afterRotationTheShownKeyEncrypts() {
    // recreate() replaces the activity as a rotation would, so the key read before must still be
    // shown and must still be the one used to encrypt.
    ActivityController<CryptoTextActivity> controller = Robolectric.buildActivity(CryptoTextActivity.class).setup();
    String key = ((TextView) controller.get().findViewById(R.id.key)).getText().toString();
    screen = controller.recreate().get();
    assertEquals(key, text(R.id.key));
    password("secret");
    CryptoHelper helper = new CryptoHelper();
    helper.setKey(key);
    assertEquals("secret", helper.decrypt(text(R.id.enc_pwd)));
  }

  @Test
  public void testMatchesThePasswordInRawEnc() {
    password("fishfood");
    shadowOf(screen).clickMenuItem(R.id.test);
    assertTrue(ShadowToast.showedToast("pwd decrypt correct"));
    assertTrue(ShadowToast.showedToast("authentication correct"));
    password("fishcake");
    shadowOf(screen).clickMenuItem(R.id.test);
    // showedToast would still find the earlier success, so the latest toast is read to get the
    // second click's result.
    assertEquals("authentication failed", ShadowToast.getTextOfLatestToast());
    assertTrue(ShadowToast.showedToast("pwd decrypt failed"));
  }
}
