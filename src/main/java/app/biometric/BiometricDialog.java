/*
 * Shows a bottom-sheet dialog for fingerprint authentication and reports outcomes to a
 * BiometricCallback. The constructor inflates the layout and looks up every view, so the text
 * setters and status methods work from construction on. Errors and failures flash a red status
 * with the error icon, and a posted runnable restores the normal look after 1600 ms. Success swaps
 * in the success icon and text. The cancel button dismisses the dialog and then reports
 * onDismissed(0).
 */
package app.biometric;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import br.com.unipassbra.android.R;
import tracing.ClickTracer;

public class BiometricDialog extends BottomSheetDialog implements View.OnClickListener {

    /**
     * Application context, used only to read the package name when loading the app icon.
     */
    private Context context;
    private BiometricCallback authCallback;

    private TextView titleText;
    private TextView statusText;
    private TextView subtitleText;
    private TextView descriptionText;

    private ImageView successIcon;
    private ImageView errorIcon;
    private ImageView fingerprintIcon;
    private ImageView appIcon;

    private Button cancelButton;

    /**
     * Restores the idle look after a temporary error: normal color, empty text, and the
     * fingerprint icon back in place of the error icon.
     */
    private Runnable resetStatusRunnable = new Runnable() {
        @Override
        public void run() {
            statusText.setTextColor(getContext().getResources().getColor(ColorRes.colorNormal));
            statusText.setText("");

            errorIcon.setVisibility(View.INVISIBLE);
            fingerprintIcon.setVisibility(View.VISIBLE);
        }
    };

    public BiometricDialog(Context context, BiometricCallback authCallback) {
        super(context, StyleRes.styleDialog);
        this.context = context.getApplicationContext();
        this.authCallback = authCallback;
        initViews();
    }

    private void loadAppIcon() {
        try {
            // Any lookup failure, such as an unknown package, is printed and leaves the icon view
            // unchanged.
            Drawable appIconDrawable = getContext().getPackageManager().getApplicationIcon(context.getPackageName());
            appIcon.setImageDrawable(appIconDrawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTemporaryError(String message) {
        errorIcon.setVisibility(View.VISIBLE);
        fingerprintIcon.setVisibility(View.INVISIBLE);

        // Cancelling the pending reset first restarts the timer, so an error at 0 ms followed by
        // another at 1000 ms keeps the red status until 2600 ms instead of clearing it at 1600.
        statusText.removeCallbacks(resetStatusRunnable);
        statusText.setText(message);
        statusText.setTextColor(getContext().getResources().getColor(ColorRes.colorError));

        statusText.postDelayed(resetStatusRunnable, 1600L);
    }

    private void initViews() {
        // findViewById below needs this content set first; every view field stays null until it
        // runs.
        setContentView(getLayoutInflater().inflate(LayoutRes.layoutDialog, null));

        cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(this);

        fingerprintIcon = (ImageView) findViewById(R.id.fingerprintIcon);
        errorIcon = (ImageView) findViewById(R.id.errorIcon);
        successIcon = (ImageView) findViewById(R.id.successIcon);
        appIcon = (ImageView) findViewById(R.id.appIcon);

        titleText = (TextView) findViewById(R.id.titleText);
        statusText = (TextView) findViewById(R.id.statusText);
        descriptionText = (TextView) findViewById(R.id.descriptionText);
        subtitleText = (TextView) findViewById(R.id.subtitleText);

        loadAppIcon();
    }

    public void setDescriptionText(String text) {
        descriptionText.setText(text);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setStatusText(String status) {
        statusText.setText(status);
    }

    /**
     * Displays the error text, then forwards the reason code and text unchanged to the callback.
     */
    public void notifyError(final int reason, final String error) {
        showTemporaryError(error);
        authCallback.onError(reason, error);
    }

    public void notifyFailed(final String fail) {
        showTemporaryError(fail);
        authCallback.onFailed();
    }

    public void showSuccess() {
        fingerprintIcon.removeCallbacks(resetStatusRunnable);
        fingerprintIcon.setVisibility(View.INVISIBLE);

        successIcon.setVisibility(View.VISIBLE);
        statusText.setTextColor(getContext().getResources().getColor(ColorRes.colorSuccess));
        // The resource-id overload of setText shows the localized success string.
        statusText.setText(StringRes.stringSuccess);
    }

    @Override
    public void onClick(final View view) {
        ClickTracer.onClickEnter(view);
        // The finally block records the click exit even if dismiss or the callback throws.
        try {
            dismiss();
            authCallback.onDismissed(0);
        } finally {
            ClickTracer.onClickExit();
        }
    }

    public void setCancelButtonText(String canceledText) {
        cancelButton.setText(canceledText);
    }

    public void setSubtitleText(String subtitle) {
        subtitleText.setText(subtitle);
    }
}
