/*
 * Per-note popup built from R.layout.popup_menu_note, with six items: insert contact, duplicate,
 * restore, share, copy and reminder. Subclasses supply each item's click listener; the constructor
 * calls those abstract getters during construction, before subclass fields are initialized.
 * Callers then enable or dim items through the setters, which work only after the constructor has
 * looked up the item views.
 */
package daltelio.com.notelite.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import daltelio.com.notelite.R;

public abstract class NotePopupMenu extends PopupWindow {

    private boolean restoreEnabled = false;

    private boolean shareEnabled = false;

    private boolean duplicateEnabled = false;

    private boolean copyEnabled = false;

    private boolean reminderEnabled = false;

    Context context;

    /**
     * Looked up once in the constructor and reused by the enable setters. The contact item has no
     * setter, so it keeps its inflated state.
     */
    View contactView,duplicateView,restoreView,shareView,copyView,reminderView;

    public NotePopupMenu(final Activity context) {
        super(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_menu_note, null);
        this.context = context;

        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setContentView(popupView);
        // Focusable with outside touch lets a tap elsewhere or the back key close the popup.
        setFocusable(true);

        contactView = popupView.findViewById(R.id.ll_insert_contact);
        duplicateView = popupView.findViewById(R.id.ll_duplicate);
        restoreView = popupView.findViewById(R.id.ll_restore);
        shareView = popupView.findViewById(R.id.ll_share);
        copyView = popupView.findViewById(R.id.ll_copy);
        reminderView = popupView.findViewById(R.id.ll_reminder);

        reminderView.setOnClickListener(getReminderListener());
        contactView.setOnClickListener(getContactListener());
        duplicateView.setOnClickListener(getDuplicateListener());
        shareView.setOnClickListener(getShareListener());
        restoreView.setOnClickListener(getRestoreListener());
        copyView.setOnClickListener(getCopyListener());
    }

    /**
     * Disabling the view stops its listener from firing on taps and draws it at half opacity;
     * enabling restores full opacity. The field records the last value passed. The other four
     * setters follow the same pattern.
     */
    public void setReminderEnabled(boolean reminderEnabled) {
        this.reminderEnabled = reminderEnabled;

        reminderView.setEnabled(reminderEnabled);
        if(!reminderEnabled){
            reminderView.setAlpha(0.5f);
        }else{
            reminderView.setAlpha(1f);
        }
    }

    public void setCopyEnabled(boolean copyEnabled) {
        this.copyEnabled = copyEnabled;

        copyView.setEnabled(copyEnabled);
        if(!copyEnabled){
            copyView.setAlpha(0.5f);
        }else{
            copyView.setAlpha(1f);
        }
    }

    public void setShareEnabled(boolean shareEnabled){
        this.shareEnabled = shareEnabled;

        shareView.setEnabled(shareEnabled);
        if(!shareEnabled){
            shareView.setAlpha(0.5f);
        }else{
            shareView.setAlpha(1f);
        }
    }

    public void setDuplicateEnabled(boolean duplicateEnabled){
        this.duplicateEnabled = duplicateEnabled;

        duplicateView.setEnabled(duplicateEnabled);
        if(!duplicateEnabled){
            duplicateView.setAlpha(0.5f);
        }else{
            duplicateView.setAlpha(1f);
        }
    }

    public void setRestoreEnabled(boolean restoreEnabled){
        this.restoreEnabled = restoreEnabled;

        restoreView.setEnabled(restoreEnabled);
        if(!restoreEnabled){
            restoreView.setAlpha(0.5f);
        }else{
            restoreView.setAlpha(1f);
        }
    }

    public abstract View.OnClickListener getContactListener();

    public abstract View.OnClickListener getDuplicateListener();

    public abstract View.OnClickListener getShareListener();

    public abstract View.OnClickListener getRestoreListener();

    public abstract View.OnClickListener getCopyListener();

    public abstract View.OnClickListener getReminderListener();
}
