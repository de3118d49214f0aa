/*
 * Builds and shows a dialog from the common_dialog layout. The dialog can have a title, a message,
 * a positive/negative button pair and a single centred button. The nested Builder collects the
 * texts, listeners and a cancel flag. create() inflates the layout, switches parts of it between
 * visible and gone according to what was set, and wires each button to dismiss the dialog before
 * calling its listener. show() is create() followed by showing the dialog. The constructor makes
 * outside touches cancel the dialog, but create() later replaces that with the builder's
 * cancelable value.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CommonDialog extends Dialog{
    public CommonDialog(Context context, int theme) {
        super(context,theme);
        // Default only; dialogs built through Builder.create() get this overwritten by the
        // builder's cancelable flag.
        setCanceledOnTouchOutside(true);
    }
     public static class Builder{
      private Context context;
      private String message;
      private String title;
      private String positiveText;
      private String negativeText;
      private String neutralText;
      private DialogInterface.OnClickListener positiveListener,negativeListener,neutralListener;
      /**
       * Defaults to false, so a dialog built without setCancelable ignores both the back key and
       * outside touches.
       */
      private boolean cancelable;
      public Builder(Context context){
          this.context = context;
      }
      public Builder setMessage(String message) {
          this.message = message;
          return this;
      }
      public Builder setTitle(String title) {
          this.title = title;
          return this;
      }
      public Builder setCancelable(boolean cancelable){
          this.cancelable = cancelable;
          return this;
      }
      public Builder setPositiveButton(String text,DialogInterface.OnClickListener listener) {
          this.positiveText = text;
          this.positiveListener = listener;
          return this;
      }
      public Builder setNegativeButton(String text,DialogInterface.OnClickListener listener) {
          this.negativeText = text;
          this.negativeListener = listener;
          return this;
      }

      public Builder setNeutralButton(String text,DialogInterface.OnClickListener listener) {
          this.neutralText = text;
          this.neutralListener = listener;
          return this;
      }

        public CommonDialog create() {
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.common_dialog, null);
            final CommonDialog df =new CommonDialog(context, R.style.custom_dialog);
            RelativeLayout title_ll = (RelativeLayout) layout.findViewById(R.id.title_ll);
            LinearLayout dialog_content = (LinearLayout) layout.findViewById(R.id.dialog_content);
            View v_line = layout.findViewById(R.id.v_line);
            LinearLayout bottom_ll = (LinearLayout) layout.findViewById(R.id.bottom_ll);
            TextView positiveButton = (TextView) layout.findViewById(R.id.positiveButton);
            TextView negativeButton = (TextView) layout.findViewById(R.id.negativeButton);
            TextView oneCenterBtn = (TextView) layout.findViewById(R.id.one_center_btn);
            df.addContentView(layout,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            title_ll.setVisibility(View.GONE);
            // The title bar is shown only for a non-empty title, while the message area below
            // checks only for null, so an empty message string still makes the content area
            // visible.
            if (!StringUtils.isEmpty(title)) {
                title_ll.setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.title)).setText(title);
            }
            // set the message
            if (message != null) {
                dialog_content.setVisibility(View.VISIBLE);
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            }
            // set the confirm button
            if (positiveText != null ) {
                v_line.setVisibility(View.VISIBLE);
                bottom_ll.setVisibility(View.VISIBLE);
                positiveButton.setVisibility(View.VISIBLE);
                positiveButton.setText(positiveText);
                // The dialog is dismissed before the listener runs, so a listener always sees an
                // already-dismissed dialog.
                positiveButton.setOnClickListener(v -> {
                    df.dismiss();
                    if (positiveListener != null) {
                        positiveListener.onClick(df, DialogInterface.BUTTON_POSITIVE);
                    }
                    });
            }
            // set the cancel button
            if (negativeText != null ) {
                v_line.setVisibility(View.VISIBLE);
                bottom_ll.setVisibility(View.VISIBLE);
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setText(negativeText);
                negativeButton.setOnClickListener(v -> {
                    df.dismiss();
                    if (negativeListener != null) {
                        negativeListener.onClick(df, DialogInterface.BUTTON_NEGATIVE);
                    }
                    });
            }
            // set the single center button
            if (neutralText != null ) {
                v_line.setVisibility(View.GONE);
                bottom_ll.setVisibility(View.GONE);
                oneCenterBtn.setVisibility(View.VISIBLE);
                oneCenterBtn.setText(neutralText);
                oneCenterBtn.setOnClickListener(v -> {
                    df.dismiss();
                    if (neutralListener != null) {
                        // The centred button reports BUTTON_POSITIVE, so a listener shared with
                        // the positive button cannot tell the two apart by the which argument.
                        neutralListener.onClick(df, DialogInterface.BUTTON_POSITIVE);
                    }
                    });
            }
            // The button bar and its line stay visible only when both positive and negative texts
            // are set. With just one of them, e.g. only setPositiveButton, this branch hides
            // bottom_ll again, and that button is not shown.
            if (positiveText!= null && negativeText != null){
                layout.findViewById(R.id.v_dialog_divider).setVisibility(View.VISIBLE);
            }else{
                layout.findViewById(R.id.bottom_ll).setVisibility(View.GONE);
                layout.findViewById(R.id.v_line).setVisibility(View.GONE);
            }
            // A neutral text wins over the pair: even with positive and negative both set, the
            // pair bar is hidden and only the centred button shows.
            if (neutralText != null){
                layout.findViewById(R.id.bottom_ll).setVisibility(View.GONE);
                layout.findViewById(R.id.v_line).setVisibility(View.GONE);
                layout.findViewById(R.id.one_center_btn).setVisibility(View.VISIBLE);
            }

            // The same flag drives both back-key cancelling and outside-touch cancelling.
            df.setCancelable(cancelable);
            df.setContentView(layout);
            df.setCanceledOnTouchOutside(cancelable);
            DialogUtil.adjustDialogWindow(df, context);
            return df;
        }

        public CommonDialog show(){
            CommonDialog commonDialog = create();
            commonDialog.show();
            return commonDialog;
        }
     }
}
