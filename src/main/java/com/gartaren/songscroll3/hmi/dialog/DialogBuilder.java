/*
 * Builds AlertDialogs whose title is a DialogHeader showing an icon and up to three text lines. An
 * instance wraps one AlertDialog.Builder. Callers add buttons with setCancel or setPositive, then
 * choose a body with setView or one of the create methods. Each create method inflates a layout,
 * stores it in the view field and returns its text widget for the caller to fill or read. show
 * then creates the dialog and attaches the stored body. The static AlertBox methods instead show a
 * one-off message with an OK button.
 */
package com.gartaren.songscroll3.hmi.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gartaren.songscroll3.R;
import com.gartaren.songscroll3.common.ClearableEditText;

public class DialogBuilder {
    final AlertDialog.Builder builder;
    View view;

    public DialogBuilder(Context context, int icon, String line1, String line2, String line3) {
        // The theme wrapper makes every dialog built from an instance use AppTheme; AlertBox uses
        // the bare context and so the context's own theme.
        builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AppTheme));
        builder.setCustomTitle(new DialogHeader(context, icon, line1, line2, line3));
    }

    public AlertDialog.Builder builder() { return builder; }

    /**
     * An id of 0 becomes null, which makes DialogHeader hide that line; AlertBox(ctx, icon,
     * R.string.a, 0, 0, msgId) shows a single header line.
     */
    static String getStringOrNull(Resources resources, int id) {
        return id == 0 ? null : resources.getString(id);
    }

    public static void AlertBox(Context context, int icon, int line1Id, int line2Id, int line3Id, int msgId) {
        Resources resources = context.getResources();
        // Every id is resolved here and the work goes to the String overload, so both overloads
        // render identically.
        AlertBox(context, icon, getStringOrNull(resources, line1Id), getStringOrNull(resources, line2Id), getStringOrNull(resources, line3Id), getStringOrNull(resources, msgId));
    }
        public static void AlertBox(Context context, int icon, String line1, String line2, String line3, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCustomTitle(new DialogHeader(context, icon, line1, line2, line3));
        builder.setMessage(msg);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Cancelling closes the dialog and fires any cancel listener.
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void setCancel() {
        setCancel("Cancel");
    }
    public void setCancel(String text) {
        builder().setNegativeButton(text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
    }
    /**
     * The body is set on the created dialog with zero spacing on every side, so the inflated
     * layout sits flush against the dialog edges; with no body, only the builder's content is
     * shown.
     */
    public AlertDialog show() {
        AlertDialog dlg = builder().create();
        if(view != null)
            dlg.setView(view, 0, 0, 0, 0);
        dlg.show();
        return dlg;
    }
    public void setView(View view) {
        this.view = view;
    }
    /**
     * Every create method overwrites view, so only the last body created before show is displayed;
     * inflating with a null parent leaves the layout's root params unapplied until the dialog adds
     * it.
     */
    public EditText createEditText() {
        LayoutInflater inflater = (LayoutInflater)builder().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_body_edittext, null);
        return (EditText)view.findViewById(R.id.dlgbet_text);
    }
    public TextView createTextView() {
        LayoutInflater inflater = (LayoutInflater)builder().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_body_textview, null);
        return (TextView)view.findViewById(R.id.dlgbtv_text);
    }
    public ClearableEditText createClearableEditText() {
        LayoutInflater inflater = (LayoutInflater) builder().getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_body_clearableedittext, null);
        // This layout reuses the id dlgbet_text but holds a ClearableEditText, so the cast depends
        // on which layout was inflated.
        return (ClearableEditText) view.findViewById(R.id.dlgbet_text);
    }

    public void setMessage(CharSequence msg) {
        // createTextView also stores the inflated layout in view, so show attaches it to the
        // dialog.
        TextView textview = createTextView();
        textview.setText(msg);
        builder.setView(textview);
    }

    /**
     * The runnable runs on the UI thread when the button is tapped, and the platform then
     * dismisses the dialog; a null runnable throws only at click time.
     */
    public void setPositive(String yes, final Runnable runnable) {
        builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                runnable.run();
            }
        });
    }
}
