/*
 * A single screen encrypts a typed password under an AES key and shows the ciphertext and an
 * HMAC-SHA1 digest. Menu actions make a new key, save and load the key and values as files in the
 * app's internal directory, and test against a bundled encrypted resource. onCreate builds the
 * views and a CryptoHelper with a fresh key. Pressing Done on the password field calls refresh,
 * which recomputes both outputs from the helper's current key. Each path that changes the key
 * (generate, load, restore after recreation) updates both the key field and the helper.
 */
package org.dorletix.util.crypto;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.rendabex.R;

public class CryptoTextActivity extends Activity implements TextView.OnEditorActionListener {
	TextView keyField;
	EditText passwordField;
	TextView encryptedField;
	TextView digestField;
	String key;
	CryptoHelper crypto;
	
	// the files stay in the app's own storage, out of other apps' reach
	private void writeFile(String pwd, String fileName) {
		File f = new File(getFilesDir(), fileName);
		// writeUTF writes a two-byte length prefix that readFile's readUTF expects, and
		// FileOutputStream truncates any earlier file. Errors are only printed, so a failed save
		// gives no sign on screen.
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
			out.writeUTF(pwd);
		} 
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the file is missing or unreadable; the load action treats null from
	 * key.txt as nothing saved.
	 */
	private String readFile(String fileName) {
		File f = new File(getFilesDir(), fileName);
		try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
			return in.readUTF();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Performs the same read as CryptoHelper.readEncryptedResource, only with a different log tag.
	 */
	private String readEncryptedResource() {
		String enc = null;
		try (DataInputStream in = new DataInputStream(getResources().openRawResource(R.raw.enc))) {
			enc = in.readUTF();
		} 
		catch (IOException e) {
			Log.e("CryptoApp", "error reading from raw resource");
			e.printStackTrace();
		} 
		return enc;
	}
	
	private void refresh() {
		// Uses whichever key the helper holds now, so after genkey the shown ciphertext stays old
		// until the next Done.
		String encryptedPwd = crypto.encrypt(passwordField.getText().toString());
		encryptedField.setText(encryptedPwd);
		// The password is the HMAC key and the fixed sentence is the signed value. The test action
		// recomputes with the same sentence, so both must change together.
		String digest = CryptoHelper.hmacSha1("authentication message please dont feed the fish", passwordField.getText().toString());
		digestField.setText(digest);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		passwordField = (EditText)findViewById(R.id.pwd);
		passwordField.setOnEditorActionListener(this);
		
		encryptedField = (TextView)findViewById(R.id.enc_pwd);
		keyField = (TextView)findViewById(R.id.key);
		digestField = (TextView)findViewById(R.id.digest);
		
		crypto = new CryptoHelper();
		// Makes a new key on every creation; onRestoreInstanceState replaces it when the activity
		// is recreated with saved state.
		key = crypto.generateKey();
		keyField.setText(key);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean consumed = false;
		
		// Only the Done action is handled; any other action returns false so the editor's default
		// handling still runs.
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			//hide keyboard
			InputMethodManager inputManager = (InputMethodManager)
					v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			
			//refresh display
			refresh();
			consumed = true;
		}
		return consumed;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		keyField.setText(savedInstanceState.getCharSequence("key"));
		// the helper keeps using the key that is shown, not the one onCreate made
		key = keyField.getText().toString();
		crypto.setKey(key);
		passwordField.setText(savedInstanceState.getCharSequence("pwd"));
		encryptedField.setText(savedInstanceState.getCharSequence("enc"));
		digestField.setText(savedInstanceState.getCharSequence("digest"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onRestoreInstanceState passes this text to setKey, so it must stay the Base64 key
		// string.
		outState.putCharSequence("key", keyField.getText());
		outState.putCharSequence("pwd", passwordField.getText().toString());
		outState.putCharSequence("enc", encryptedField.getText());
		outState.putCharSequence("digest", digestField.getText());
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.genkey:
			// generateKey also swaps the helper's key, so the field and the helper agree
			// afterwards.
			key = crypto.generateKey();
			keyField.setText(key);
			break;
		case R.id.save: 
			// Saves the key string field, which matches the helper after create, genkey, load or
			// restore, but not after the test action, because that action changes only the helper.
			writeFile(key, "key.txt");
			writeFile(passwordField.getText().toString(), "pwd.txt");
			writeFile(encryptedField.getText().toString(), "enc.txt");
			break;
		case R.id.load:
			String keyFromFile = readFile("key.txt");
			if (keyFromFile == null) // nothing saved yet
				break;
			crypto.setKey(keyFromFile);
			keyField.setText(keyFromFile);
			
			String encPwd = readFile("enc.txt");
			// Decrypts the stored ciphertext with the key just loaded. Then refresh encrypts the
			// password again, which refills the encrypted and digest fields.
			String pwd = crypto.decrypt(encPwd);
			passwordField.setText(pwd);
			refresh();
			break;
		case R.id.test: 
			// Sets the helper to a fixed key but leaves the key field and the key string as they
			// were.
			crypto.setKey("w3vdriZ2+AYY3ov6TbU/2w==");
			String encPwdFromResource = readEncryptedResource();
			
			//check if can decrypt
			String decryptedPwd = crypto.decrypt(encPwdFromResource);
			// equals against a null decrypt result is false, so a failed decrypt reports failure
			// instead of throwing.
			if(passwordField.getText().toString().equals(decryptedPwd))
				Toast.makeText(this, "pwd decrypt correct", Toast.LENGTH_LONG).show();
			else
				Toast.makeText(this, "pwd decrypt failed", Toast.LENGTH_LONG).show();
			
			//check if authenticated
			String digest = decryptedPwd == null ? null : CryptoHelper.hmacSha1("authentication message please dont feed the fish", decryptedPwd);
			if(digestField.getText().toString().equals(digest))
				Toast.makeText(this, "authentication correct", Toast.LENGTH_LONG).show();
			else
				Toast.makeText(this, "authentication failed", Toast.LENGTH_LONG).show();
			
			break;
		default:
			break;
		}
		// Returns the superclass result even for items handled above.
		return super.onOptionsItemSelected(item);
	}

}
