/*
 * Shows a modal titled message whose layout is chosen by a type string. It can run a
 * MessageCallBack when the user taps OK, just before the dialog closes.
 */
package ekim.cart.gamecardsvn;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class MessageDialog extends Dialog implements android.view.View.OnClickListener {
    private Button close;
    private TextView dsp_title, dsp_content;
    private MessageCallBack mc;


    public MessageDialog(Context context, String type, String title, String content, MessageCallBack mcb) {
        super(context);
        // Each new dialog replaces the one stored in the shared Define.CURDIALOG field.
        Define.CURDIALOG = this;
        this.mc = mcb;
        // The no-title feature has to be requested before setContentView, which the branches below
        // call.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back presses and outside taps leave it open and only the OK button
        // closes it.
        setCancelable(false);

        if(type.equals("info")) {
            setContentView(R.layout.info_box_dialog);
        }else if( type.equals("error"))
        {
            setContentView(R.layout.error_box_dialog);
        }else if( type.equals("alert") || type.equals("warning"))
        {
            setContentView(R.layout.alert_box_dialog);
        }else if( type.equals("message") || type.equals("success"))
        {
            setContentView(R.layout.message_box_dialog);
        }else{
            dismiss();
            // dismiss() does nothing before show(), so any other type is shown as a plain message
            // and the dialog always has its views.
            setContentView(R.layout.message_box_dialog);
        }

        dsp_title = findViewById(R.id.dsp_title);
        dsp_title.setText(title);

        dsp_content = findViewById(R.id.dsp_content);
        dsp_content.setText(content);

        close = findViewById(R.id.btn_ok);
        close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The callback runs before dismiss, and a null callback just closes the dialog.
        if (v.getId() == close.getId()) {
            if(this.mc != null){
                this.mc.executeCallBack();
            }
            dismiss();
        }
    }
}
