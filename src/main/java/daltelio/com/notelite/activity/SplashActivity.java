/*
 * Acts as the start-up gate in front of MainActivity. It first tries an empty password through
 * checkPassword. If that succeeds, for example because no password file exists, MainActivity opens
 * at once. Otherwise a password dialog keeps asking until checkPassword accepts the input. The
 * password is never compared directly: it is only used to open a stored key store file.
 */
package daltelio.com.notelite.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import daltelio.com.notelite.AppPrefs;
import daltelio.com.notelite.CustomApp;
import daltelio.com.notelite.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

public class SplashActivity extends AdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An empty password is tried first so that a missing password file, or a key store that
        // opens with an empty password, skips the prompt.
        if (checkPassword("")) {
            openMainActivity();
        }
        else{
            showPasswordDialog();
        }
    }

    private void openMainActivity(){

        Intent i = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(i);
        // Finishing the splash means going back from MainActivity does not return here.
        finish();
    }

    private void showPasswordDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(getResources().getString(R.string.required_input_pass));
        final int px_30 = 30;
        final int px_15 = 15;

        LinearLayout container = new LinearLayout(this);
        container.setPadding(px_30, 0, px_30, 0);
        container.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams errorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        errorParams.setMargins(0, 0, 0, 0);

        final TextView errorText = new TextView(this);
        errorText.setLayoutParams(errorParams);
        errorText.setPadding(px_15, 0, 5, 0);
        errorText.setGravity(4);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        errorText.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
        errorText.setText(getResources().getString(R.string.confirm_password_wrong));
        errorText.setVisibility(View.GONE);

        errorParams.setMargins(0, 5, 0, 0);

        final EditText passwordInput = new EditText(this);

        passwordInput.setLayoutParams(errorParams);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setGravity(4);
        passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        passwordInput.setHint(getResources().getString(R.string.password));

        container.addView(errorText);
        container.addView(passwordInput);

        builder.setView(container);
        builder.setPositiveButton("", null);
        builder.setPositiveButton(getResources().getString(R.string.ok), null);

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // The click listener is replaced after show so a wrong password keeps the dialog
                // open with an error message. The dialog has no negative button.
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String pass1 = passwordInput.getText().toString();

                        if (checkPassword(pass1)) {
                            errorText.setVisibility(View.GONE);
                            dialog.dismiss();
                            openMainActivity();
                        }
                        else {
                            errorText.setText(getResources().getString(R.string.wrong_pass));
                            errorText.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        dialog.show();
    }

    /**
     * The password counts as correct when it both loads the key store file in the app's files
     * directory and unlocks its entry of the same name. The stream is closed in finally even when
     * load fails. A missing file returns true, and every other listed failure returns false.
     */
    private boolean checkPassword(String pass){
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            FileInputStream fis = new FileInputStream(CustomApp.getInstance().getFilesDir() + "/" + AppPrefs.NOTES_PASSWORD);
            try {
                keyStore.load(fis, pass.toCharArray());
            } finally {
                fis.close();
            }
            KeyStore.ProtectionParameter protectionParameter = new KeyStore.PasswordProtection(pass.toCharArray());

            keyStore.getEntry(AppPrefs.NOTES_PASSWORD, protectionParameter);

            return true;

        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnrecoverableEntryException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }
}
