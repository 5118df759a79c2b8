/*
 * Main overflow popup built from R.layout.popup_menu. Subclasses supply the click listeners for
 * the more, rate, donate and language items, while share and password are handled here. The
 * constructor calls the abstract listener getters while building the view, so those
 * implementations run before the subclass's own fields are initialized and must not depend on
 * them. Picking password first calls onPasswordSelected, then opens a dialog that asks for the
 * password twice. When both entries match, it writes a key store protected by that password to the
 * app's files directory.
 */
package daltelio.com.notelite.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import daltelio.com.notelite.AppPrefs;
import daltelio.com.notelite.CustomApp;
import daltelio.com.notelite.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public abstract class MainPopupMenu extends PopupWindow {

    /**
     * Kept for the share intent, the dialog and its resources, all of which are used after the
     * constructor returns.
     */
    Context context;

    public MainPopupMenu(final Context context) {
        super(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_menu, null);
        this.context = context;

        // Outside touch together with focusable lets a tap elsewhere or the back key close the
        // popup.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setContentView(popupView);
        setFocusable(true);

        popupView.findViewById(R.id.ll_more).setOnClickListener(getMoreListener());
        popupView.findViewById(R.id.ll_rate_app).setOnClickListener(getRateListener());
        popupView.findViewById(R.id.ll_share_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the share target starts. Any failure to start it, such
                // as no app handling ACTION_SEND, is swallowed, so the menu just closes.
                dismiss();
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
                    // The shared text is a store listing address built from this app's package
                    // name.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + context.getPackageName());
                    context.startActivity(shareIntent);
                }catch (Exception e){

                }
            }
        });
        popupView.findViewById(R.id.ll_donate).setOnClickListener(getDonateListener());
        popupView.findViewById(R.id.ll_language).setOnClickListener(getLanguageListener());

        popupView.findViewById(R.id.ll_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subclass hook runs before the dialog appears; this listener does not dismiss
                // the popup itself.
                onPasswordSelected();
                showPasswordDialog();
            }
        });
    }

    public abstract void onPasswordSelected();

    public abstract View.OnClickListener getDonateListener();

    public abstract View.OnClickListener getMoreListener();

    public abstract View.OnClickListener getRateListener();

    public abstract View.OnClickListener getLanguageListener();

    /**
     * Builds the dialog views in code: an error label hidden until a mismatch, then the password
     * and confirm fields, all in a vertical LinearLayout with side padding.
     */
    private void showPasswordDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("");
        builder.setMessage(context.getResources().getString(R.string.password_app));
        // Set an EditText view to get user input
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(30, 0, 30, 0);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 0);
        final TextView errorView = new TextView(context);
        errorView.setLayoutParams(layoutParams);
        errorView.setPadding(15, 0, 5, 0);
        errorView.setGravity(4);
        errorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        errorView.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
        errorView.setText(context.getResources().getString(R.string.confirm_password_wrong));
        errorView.setVisibility(View.GONE);
        // All three views share this one LayoutParams object, so this later top margin of 5
        // applies to the error label too and replaces the zero margins set above.
        layoutParams.setMargins(0, 5, 0, 0);

        final EditText passwordField = new EditText(context);
        passwordField.setLayoutParams(layoutParams);
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setGravity(4);
        passwordField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        passwordField.setHint(context.getResources().getString(R.string.password));

        final EditText passwordConfirmField = new EditText(context);
        passwordConfirmField.setLayoutParams(layoutParams);
        passwordConfirmField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordConfirmField.setGravity(4);
        passwordConfirmField.setHint(context.getResources().getString(R.string.confirm_password));
        passwordConfirmField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        layout.addView(errorView);
        layout.addView(passwordField);
        layout.addView(passwordConfirmField);

        builder.setView(layout);

        // Set up the buttons
        builder.setPositiveButton("", null);
        // Replaces the empty-label button set on the line above. The null listener lets the real
        // handler be attached in onShow instead.
        builder.setPositiveButton(context.getResources().getString(R.string.yes), null);

        builder.setNegativeButton(context.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });


        // Create the AlertDialog object
        final AlertDialog dialog = builder.create();
        // The positive button only exists once the dialog is shown. Setting its click handler
        // directly stops the dialog from closing on every click, so a mismatch keeps it open with
        // the error visible.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInt) {
                Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String password = passwordField.getText().toString();
                        String passwordConf = passwordConfirmField.getText().toString();

                        // Two empty fields are equal, so confirming with nothing typed reaches
                        // savePassword with an empty string.
                        if(password.equals(passwordConf)){
                            savePassword(password);
                            // Hides the keyboard before dismissing, undoing the visible state
                            // requested before show.
                            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            errorView.setVisibility(View.GONE);
                            dialog.dismiss();
                        }
                        else {
                            errorView.setText(context.getResources().getString(R.string.confirm_password_wrong));
                            errorView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Creates a new in-memory key store of the platform default type and generates a random AES
     * key. It stores the key under the AppPrefs.NOTES_PASSWORD alias guarded by the password, or
     * deletes that alias when the password is empty. The whole store is then written, protected by
     * the same password, to a file named after the alias, replacing any earlier file. The typed
     * password itself is never written. Returns true on success; each caught exception is printed
     * and gives false.
     */
    private boolean savePassword(String password){
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading from a null stream starts an empty store, so nothing from an earlier saved
            // file is read here.
            keyStore.load(null, password.toCharArray());

            KeyStore.PasswordProtection keyPassword = new KeyStore.PasswordProtection(password.toCharArray());

            SecretKey secretKey = KeyGenerator.getInstance("AES").generateKey();
            KeyStore.SecretKeyEntry secretKeyEntry = new KeyStore.SecretKeyEntry(secretKey);
            if(password.isEmpty()){
                keyStore.deleteEntry(AppPrefs.NOTES_PASSWORD);
            }else {
                keyStore.setEntry(AppPrefs.NOTES_PASSWORD, secretKeyEntry, keyPassword);
            }
            FileOutputStream fos = new FileOutputStream(CustomApp.getInstance().getFilesDir() + "/" + AppPrefs.NOTES_PASSWORD);
            try {
                keyStore.store(fos, password.toCharArray());
            } finally {
                // Closing in finally releases the file even when store throws.
                fos.close();
            }
            return true;
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
