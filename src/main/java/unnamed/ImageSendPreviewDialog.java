/*
 * A dialog that previews an image before it is sent. The constructor inflates the layout and wires
 * both buttons, and setImage must then be given the bitmap. Confirm closes the dialog and calls
 * the callback with "true". Cancel only closes it and never calls the callback. A touch outside
 * the dialog does not close it.
 */
package unnamed;

import com.fenlezo.qiaoxuan.R;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ImageSendPreviewDialog extends Dialog {

    private Context context;
    private ImageView imageView;
    private TextView cancelButton;
    private TextView confirmButton;
    private VarargHandler callback;

    public ImageSendPreviewDialog(Context context, VarargHandler callback) {
        super(context, R.style.dialog_style);
        this.callback = callback;
        this.context = context;
        initViews();
    }

    public void setImage(Bitmap bitmap){
        imageView.setImageBitmap(bitmap);
        // Scales the view height to the bitmap's aspect ratio at a 270dp width, only when that
        // height is under 270dp. If 270dp is 810px, a 1000x500 bitmap gets 500*810/1000 = 405px. A
        // zero-width bitmap throws ArithmeticException.
        if(bitmap.getHeight() * DisplayUtils.dpToPx(context, 270.0F)/bitmap.getWidth() < DisplayUtils.dpToPx(context, 270.0F)) {
            imageView.getLayoutParams().height = bitmap.getHeight() * DisplayUtils.dpToPx(context, 270.0F) / bitmap.getWidth();
        }
    }

    private void initViews() {

        setContentView(R.layout.im_dialog_imageviewer);
        setCanceledOnTouchOutside(false);
        imageView = (ImageView)findViewById(R.id.iv_image);

        cancelButton = (TextView) findViewById(R.id.wish_dialog_cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        confirmButton = (TextView) findViewById(R.id.wish_dialog_confirm_btn);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the callback runs, so the handler sees it already
                // dismissed.
                dismiss();
                callback.handle("true");
            }
        });
    }

}
