/*
 * Shows a regularly regenerated phrase for one domain as a dialog or embedded fragment, split over
 * two text lines, with an optional QR code of the same phrase. A background thread runs
 * phraseGenerator while running is true: each pass computes a progress step, regenerates the
 * phrase when it is empty, near the end of the cycle or marked dirty, and posts a message to
 * PhraseHandler on the main looper. The handler moves the progress bar, rotates tip texts through
 * tipStep, and redraws text and QR when the phrase changed. Both threads share phrase, running,
 * dirty, phraseType, timeOffset and refreshInterval. onCreate must run before onResume, because it
 * reads the arguments, builds the handler and creates the thread.
 */
package br.com.dalmevio.android;

import android.animation.Animator;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import io.reactivex.subjects.PublishSubject;

import br.com.dalmevio.android.type.PhraseType;
import app.profile.AppRegistry;
import app.profile.ProfileManager;
import app.soap.AppConstants;
import app.soap.AppPreferences;
import app.soap.FontCache;
import tracing.ClickTracer;

import br.com.dalmevio.android.legacy.LegacyFacade;
import br.com.dalmevio.android.login.LoginActivity;
import br.com.dalmevio.android.model.DomainModel;
import br.com.unipassbra.android.R;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;

import org.apache.commons.lang3.StringUtils;

public class DomainDetailFragment extends DialogFragment {
    public final static String TAG = "g1";
    private PublishSubject<String> phraseQueue = PublishSubject.create();
    /**
     * Selects which generator buildPhrase calls; it is null until onCreate sets DEFAULT, and
     * switchPhraseType and applyDefaultPhraseType change it.
     */
    private PhraseType phraseType;

    private ProgressBar progressBar;
    private TextView firstPartView;
    private TextView secondPartView;
    private TextView blockedDomainView;
    private TextView blockedMessageView;
    private TextView dataInfoView;
    private RelativeLayout rootLayout;
    /**
     * Written on the main thread and read by the worker loop once per pass, so clearing it stops
     * the worker only after its current sleep ends.
     */
    private boolean running;
    /**
     * Holds the worker thread. onCreate creates it unstarted, startPhraseThread starts it or
     * replaces it once terminated, and stopPhraseThread sets it to null, which togglePlayback
     * reads as stopped.
     */
    private Thread phraseThread;
    private Handler uiHandler;
    /**
     * The phrase now on screen; both threads reach it through the synchronized getPhrase and
     * setPhrase.
     */
    private String phrase;
    /**
     * Milliseconds the worker sleeps between passes, loaded from preferences; generatePhrase also
     * uses it to widen the renewal window.
     */
    private long refreshInterval;
    /**
     * Forces a rebuild on the worker's next pass. Changes to type, time offset or user input set
     * it, and generatePhrase clears it.
     */
    private boolean dirty = false;
    private boolean qrVisible = false;
    private ImageView playPauseView;
    private ImageView qrView;
    private ImageView authCheckView;
    private ImageView phraseTypeButton;
    private String userInput;
    /**
     * Zero selects the plain generators; any other value is added to the level and the
     * time-shifted generators are used.
     */
    private long timeOffset = 0;
    private String fallbackPhrase;
    private String statusLabel = "INI";
    private DomainModel domainItem;
    /**
     * Zero or positive values count progress ticks for tip rotation. -1 turns tips off and hides
     * the auth check; newInstanceWithoutAuth sets it, and so does seeing a signed type.
     */
    public int tipStep = 0;

    /**
     * Fades both text lines away, then sets the QR image from the end listener of a zero-length
     * fade on qrView and zooms it in after 250 ms. The bitmap is encoded from qrView's current
     * width, so the view must already be laid out.
     */
    private void showQrCode(final String text) {
        if (this.tipStep >= 0) {
            this.authCheckView.setVisibility(View.GONE);
        }

        final TextView firstTextView = this.firstPartView;
        final TextView secondTextView = this.secondPartView;

        YoYo.with(Techniques.FadeOutDown).interpolate(new DecelerateInterpolator()).playOn(firstTextView);
        YoYo.with(Techniques.FadeOutUp).interpolate(new DecelerateInterpolator()).playOn(secondTextView);
        YoYo.with(Techniques.FadeOut).duration(0).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                qrView.setImageBitmap(encodeQrBitmap(text));
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(this.qrView);
        YoYo.with(Techniques.ZoomIn).delay(250).interpolate(new AnticipateOvershootInterpolator()).playOn(this.qrView);
    }

    /**
     * In MainActivity this asks the activity to check its operation timeout; in any other host it
     * writes the host class's simple name into the tip view.
     */
    private void setActivityTitle() {
        if (this.getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).checkOperationTimeout();
        } else {
            this.blockedDomainView.setText(getActivity().getClass().getSimpleName());
        }
    }

    /**
     * Last bitmap built by encodeQrBitmap; clearQrBitmap recycles it and sets it back to null.
     */
    Bitmap qrBitmap;

    /**
     * Two-state cycle per family. Unsigned types go DEFAULT, then QR of DEFAULT, then NUMERIC,
     * then QR of NUMERIC, then back to DEFAULT, so each tap either shows the QR or hides it and
     * flips text and numeric. SIGNED and NUMERIC_SIGNED never reach the QR branch while it is
     * hidden and just swap with each other. The QR-visible branch still maps SIGNED to
     * NUMERIC_SIGNED.
     */
    private void switchPhraseType() {
        if (isQrVisible()) {
            setQrVisible(false);
            if (getPhraseType() == PhraseType.NUMERIC) {
                phraseTypeButton.setImageResource(R.drawable.ic_dalmevio_text);
                setPhraseType(PhraseType.DEFAULT);
            } else if (getPhraseType() == PhraseType.NUMERIC_SIGNED) {
                phraseTypeButton.setImageResource(R.drawable.ic_dalmevio_text);
                setPhraseType(PhraseType.SIGNED);
            } else if (getPhraseType() == PhraseType.DEFAULT) {
                phraseTypeButton.setImageResource(R.drawable.ic_dalmevio_numeric);
                setPhraseType(PhraseType.NUMERIC);
            } else {
                phraseTypeButton.setImageResource(R.drawable.ic_dalmevio_numeric);
                setPhraseType(PhraseType.NUMERIC_SIGNED);
            }
        } else if (getPhraseType() == PhraseType.NUMERIC) {
            phraseTypeButton.setImageResource(R.drawable.ic_qrcode_numeric);
            // The data information line is hidden when the QR turns on and is not restored here.
            if (dataInfoView.getVisibility() != View.GONE) {
                dataInfoView.setVisibility(View.GONE);
            }
            setQrVisible(true);
        } else if (getPhraseType() == PhraseType.DEFAULT) {
            phraseTypeButton.setImageResource(R.drawable.ic_qrcode_text);
            if (dataInfoView.getVisibility() != View.GONE) {
                dataInfoView.setVisibility(View.GONE);
            }
            setQrVisible(true);
        } else if (getPhraseType() == PhraseType.NUMERIC_SIGNED) {
            phraseTypeButton.setImageResource(R.drawable.ic_dalmevio_text);
            setPhraseType(PhraseType.SIGNED);
        } else {
            phraseTypeButton.setImageResource(R.drawable.ic_dalmevio_numeric);
            setPhraseType(PhraseType.NUMERIC_SIGNED);
        }
    }

    /**
     * Jumps to three ticks before the next tip threshold. For example, 450 becomes 597, and the
     * handler's increments reach 600 on the third tick and show tip 3. Anything above 1500 becomes
     * 1697, which reaches 1700 and resets on the following tick. Zero and negative values stay as
     * they are, so a disabled or fresh counter is not advanced.
     */
    private void snapTipStep() {
        if (tipStep > 0) {
            if (tipStep > 1500) {
                tipStep = 1697;
            } else if (tipStep > 1200) {
                tipStep = 1497;
            } else if (tipStep > 900) {
                tipStep = 1197;
            } else if (tipStep > 600) {
                tipStep = 897;
            } else if (tipStep > 300) {
                tipStep = 597;
            } else if (tipStep > 0) {
                tipStep = 297;
            }
        }

    }

    /**
     * Update the type button icon on view state change
     */
    private void updateTypeButtonIcon() {
        // Called from onStart so the icon matches a type that may have changed while the fragment
        // was stopped.
        if (this.getPhraseType() == PhraseType.NUMERIC || this.getPhraseType() == PhraseType.NUMERIC_SIGNED) {
            phraseTypeButton.setImageResource(R.drawable.ic_dalmevio_numeric);
        } else {
            phraseTypeButton.setImageResource(R.drawable.ic_dalmevio_text);
        }
    }

    /**
     * Copies the phrase field as plain text and plays a shake on both lines; the toast waits for
     * the second line's animation to end. Returning true consumes the long click.
     */
    private boolean copyPhraseToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Frase Keyvera", this.phrase);
        clipboard.setPrimaryClip(clip);
        YoYo.with(Techniques.Tada).playOn(firstPartView);
        YoYo.with(Techniques.Tada).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Toast.makeText(getContext(), "Frase Keyvera do domínio " + domainItem.getName() + " copiada.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(secondPartView);
        return true;
    }

    /**
     * tipStep 0 turns on tip rotation and the auth check button. The domain item travels under the
     * key "domainitem", which onCreate and onCreateDialog both read back.
     */
    public static DomainDetailFragment newInstance(final DomainModel item) {
        DomainDetailFragment fragment = new DomainDetailFragment();
        fragment.tipStep = 0;
        Bundle b = new Bundle();
        b.putParcelable("domainitem", item);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * tipStep -1 hides the auth check and the tip view and stops tip rotation for this fragment.
     */
    public static DomainDetailFragment newInstanceWithoutAuth(final DomainModel item, final int domainCode) {
        DomainDetailFragment fragment = new DomainDetailFragment();
        fragment.tipStep = -1;
        Bundle b = new Bundle();
        b.putParcelable("domainitem", item);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Encodes the text as a QR code bitmap as wide as the QR view.
     *
     * @return Bitmap object
     */
    private Bitmap encodeQrBitmap(final String text) {
        // The QR is square, with a side equal to qrView's width in pixels, encoded as UTF-8 with
        // no quiet-zone margin. Any exception is printed and null is returned, which leaves the
        // image view empty.
        BitMatrix bitMatrix;
        try {
            int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            int height = getActivity().getWindowManager().getDefaultDisplay().getHeight() / 3;

            int qrBitDimension = qrView.getWidth();

            QRCodeWriter matrixEncoder = new QRCodeWriter();

            final EnumMap<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 0);

            bitMatrix = matrixEncoder.encode(text, BarcodeFormat.QR_CODE, qrBitDimension, qrBitDimension, hints);
            int bitMatrixWidth = bitMatrix.getWidth();
            int bitMatrixHeight = bitMatrix.getHeight();
            // Row-major buffer: module (x, y) lands at index y * width + x, so on a 200-wide
            // matrix, (3, 2) is index 403.
            int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];
            this.qrBitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);

            for (int y = 0; y < bitMatrixHeight; y++) {
                int offset = y * bitMatrixWidth;
                for (int x = 0; x < bitMatrixWidth; x++) {
                    // Set modules become opaque black and unset ones opaque white.
                    pixels[offset + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            // The stride equals the matrix width because rows are packed with no padding.
            this.qrBitmap.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight);
            return this.qrBitmap;
            
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The bitmap is released only at the end of the take-off animation, so the code stays visible
     * while it animates out. The text lines then fade back in, and the auth check returns unless
     * tips are off.
     */
    private void hideQrCode() {
        YoYo.with(Techniques.TakingOff).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (tipStep >= 0) {
                    authCheckView.setVisibility(View.VISIBLE);
                }
                YoYo.with(Techniques.FadeInUp).interpolate(new DecelerateInterpolator()).playOn(firstPartView);
                YoYo.with(Techniques.FadeInDown).interpolate(new DecelerateInterpolator()).playOn(secondPartView);
                resetQrCode(DomainDetailFragment.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).playOn(this.qrView);
    }

    /**
     * Brackets the click with tracer enter and exit; the finally block makes exit run even when
     * the handler throws. The other traced wrappers below follow the same pattern for their own
     * handlers, while long clicks are not traced.
     */
    private static void tracedFirstPartClick(DomainDetailFragment instance, View view) {
        ClickTracer.onClickEnter(view);
        try {
            instance.onFirstPartClick(view);
        } finally {
            ClickTracer.onClickExit();
        }
    }

    private static void tracedSecondPartClick(DomainDetailFragment instance, View view) {
        ClickTracer.onClickEnter(view);
        try {
            instance.onSecondPartClick(view);
        } finally {
            ClickTracer.onClickExit();
        }
    }

    private static void tracedBlockedMessageClick(DomainDetailFragment instance, View view) {
        ClickTracer.onClickEnter(view);
        try {
            instance.onBlockedMessageClick(view);
        } finally {
            ClickTracer.onClickExit();
        }
    }

    private static void tracedProgressClick(DomainDetailFragment instance, View view) {
        ClickTracer.onClickEnter(view);
        try {
            instance.onProgressClick(view);
        } finally {
            ClickTracer.onClickExit();
        }
    }

    private static void tracedAuthCheckClick(DomainDetailFragment instance, View view) {
        ClickTracer.onClickEnter(view);
        try {
            instance.onAuthCheckClick(view);
        } finally {
            ClickTracer.onClickExit();
        }
    }

    private static void tracedTypeClick(DomainDetailFragment instance, View view) {
        ClickTracer.onClickEnter(view);
        try {
            instance.onTypeClick(view);
        } finally {
            ClickTracer.onClickExit();
        }
    }

    /**
     * Tapping either phrase line or the progress bar starts or stops regeneration.
     */
    private void onFirstPartClick(View view) {
        this.togglePlayback();
    }

    private void onSecondPartClick(View view) {
        this.togglePlayback();
    }

    /**
     * Tapping the tip view skips ahead to the next tip.
     */
    private void onBlockedMessageClick(View view) {
        this.snapTipStep();
    }

    /**
     * A long press on a phrase line or the progress bar copies the phrase.
     */
    private boolean onFirstPartLongClick(final View v) {
        return copyPhraseToClipboard();
    }

    private boolean onSecondPartLongClick(final View v) {
        return copyPhraseToClipboard();
    }

    private void onProgressClick(View view) {
        this.togglePlayback();
    }

    private boolean onProgressLongClick(View view) {
        return copyPhraseToClipboard();
    }

    private void onAuthCheckClick(View view) {
        setActivityTitle();
    }

    private void onTypeClick(View view) {
        this.switchPhraseType();
    }

    /**
     * Splits the phrase into four groups for two lines. Lengths 8, 9 and 10 fill only the first
     * line, as 4+4, 5+4 and 5+5. Other lengths use groups of 4 with the rest in the last group.
     * For example, 14 characters give "1234 5678" and "9012 34", and 6 give "1234 56". Fewer than
     * 4 characters keep the whole phrase in group1, and an empty phrase gives blank lines.
     */
    private void animatePhraseText(final String phrase) {
        int length = phrase.length();
        String group4 = "";
        String group2 = "";
        String group1 = phrase;
        String group3 = "";
        if (length == 8) {
            group1 = phrase.substring(0, 4);
            group2 = phrase.substring(4, 8);
        } else if (length == 9) {
            group1 = phrase.substring(0, 5);
            group2 = phrase.substring(5, 9);
        } else if (length == 10) {
            group1 = phrase.substring(0, 5);
            group2 = phrase.substring(5, 10);
        } else {
            // Each later group starts where the previous one ended (j, k, m), and the ternaries
            // stop a group at the phrase end when fewer than four characters remain.
            if (length >= 4)
                group1 = phrase.substring(0, 4);
            int j = group1.length();
            if (length >= 5)
                group2 = phrase.substring(j, (length - 4 < 4) ? length : 8);
            int k = j + group2.length();
            if (length >= 9)
                group3 = phrase.substring(k, (length - 8 < 4) ? length : 12);
            int m = k + group3.length();
            if (length >= 13)
                group4 = phrase.substring(m);
        }

        // With the QR hidden, each line fades out, changes its text at animation end and fades
        // back in. With the QR shown, the lines are already faded out, so their text is set at
        // once.
        if (!isQrVisible()) {
            final String line1a = group1;
            final String line1b = group2;
            YoYo.with(Techniques.FadeOutDown).interpolate(new DecelerateInterpolator()).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Joined with a space even when the second group is empty, so a short phrase
                    // leaves a trailing space.
                    firstPartView.setText(line1a + " " + line1b);
                    YoYo.with(Techniques.FadeInUp).interpolate(new DecelerateInterpolator()).playOn(firstPartView);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).playOn(this.firstPartView);

            final String line2a = group3;
            final String line2b = group4;
            YoYo.with(Techniques.FadeOutUp).interpolate(new DecelerateInterpolator()).withListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    secondPartView.setText(line2a + " " + line2b);
                    YoYo.with(Techniques.FadeInDown).interpolate(new DecelerateInterpolator()).playOn(secondPartView);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).playOn(this.secondPartView);
        } else {
            this.firstPartView.setText(group1 + " " + group2);
            this.secondPartView.setText(group3 + " " + group4);
        }
    }

    /**
     * The image view is unset before recycling so it no longer refers to the bitmap once it is
     * recycled; the null checks let this run before the views exist or twice in a row.
     */
    private void clearQrBitmap() {
        if (qrView != null) {
            qrView.setImageBitmap(null);
        }
        if (qrBitmap != null) {
            qrBitmap.recycle();
            qrBitmap = null;
        }
    }

    static void resetQrCode(DomainDetailFragment instance) {
        instance.clearQrBitmap();
    }

    /**
     * A null thread means a previous toggle stopped it. Starting marks the phrase dirty so the
     * first pass rebuilds it. Stopping joins the worker, so it can block for up to one refresh
     * interval, and then resets the progress bar to zero with animation.
     */
    private void togglePlayback() {
        if (phraseThread == null) {
            startPhraseThread();
            dirty = true;
            playPauseView.setImageResource(R.drawable.ic_play_circle);
            YoYo.with(Techniques.FadeIn).playOn(playPauseView);
            YoYo.with(Techniques.TakingOff).duration(1500).interpolate(new AccelerateDecelerateInterpolator()).playOn(playPauseView);
            YoYo.with(Techniques.FadeIn).playOn(progressBar);
        } else {
            stopPhraseThread();
            playPauseView.setImageResource(R.drawable.ic_pause_circle);
            YoYo.with(Techniques.FadeIn).playOn(playPauseView);
            YoYo.with(Techniques.TakingOff).duration(1500).interpolate(new AccelerateDecelerateInterpolator()).playOn(playPauseView);
            progressBar.setProgress(0, true);
        }
    }

    private Runnable phraseGenerator = new Runnable() {
        // The key is read from the active profile on every pass, so a profile switch takes effect
        // on the next rebuild.
        private String generatePhrase(int progressdata) {
            final byte[] key = ProfileManager.getInstance().getActiveProfile().getKeyBlock().getPublicKey();

            // Renew the phrase at the start or near the end of the cycle
            boolean renew = !(progressdata != 0 && (progressdata > 360 || progressdata < Math.floor(359 - Math.ceil(refreshInterval / 100.0))));

            String phrase = "";
            // dirty is cleared before building, so a setter that fires during the build sets it
            // again and forces another rebuild on the next pass.
            if (StringUtils.isEmpty(getPhrase()) || renew || dirty) {
                dirty = false;
                // The settings level is passed as the codParceiro argument of the generators.
                phrase = buildPhrase(getDomainItemOf(DomainDetailFragment.this).getUniqueCode(), key, AppRegistry.getInstance().getSettings().getLevel(), getUserInput());

            } else {
                phrase = getPhrase();
            }
            return phrase;
        }

        // Picks the generator by phrase type, which onCreate guarantees is not null. DEFAULT and
        // NUMERIC switch to the time-shifted variants when the offset is nonzero: level 5 with
        // offset -86400000 passes -86399995. The signed types need at least three characters of
        // user input; otherwise they break out and the result is "".
        private String buildPhrase(final int uniqueCode, byte[] key, final int codParceiro, final String userInput) {
            long generationTimeOffset = getTimeOffset();
            switch (getPhraseType()) {
                case DEFAULT:
                    if (generationTimeOffset != 0) { //Future or past phrase generation
                        return LegacyFacade.generateDalmevioPhraseL(getDomainItemOf(DomainDetailFragment.this).getUniqueCode(), key, 0, (long) (codParceiro) + generationTimeOffset);
                    } else {
                        return LegacyFacade.generateDalmevioPhrase(getDomainItemOf(DomainDetailFragment.this).getUniqueCode(), key, 0, codParceiro);
                    }
                case NUMERIC:
                    if (generationTimeOffset != 0) { //Future or past phrase generation
                        return LegacyFacade.generateDalmevioNumericPhraseL(uniqueCode, key, 0, (long) (codParceiro) + generationTimeOffset);
                    } else {
                        return LegacyFacade.generateDalmevioNumericPhrase(uniqueCode, key, 0, codParceiro);
                    }
                case SIGNED:
                    if (getUserInput().length() >= 3) {
                        return LegacyFacade.generateDigitalSignatureDalmevioPhrase(uniqueCode, key, 0, codParceiro, userInput);
                    }
                    break;
                case NUMERIC_SIGNED:
                    if (getUserInput().length() >= 3) {
                        return LegacyFacade.generateDigitalSignatureDalmevioNumericPhrase(uniqueCode, key, 0, codParceiro, userInput);
                    }
                    break;
            }
            return "";
        }

        // Packs the code and the bundle keys "phrase" and "progress_step" that PhraseHandler
        // reads. Code 2 means unchanged and 3 means changed; posting through uiHandler moves the
        // work onto the main thread.
        private void sendProgress(final int what, final String phrase, final int progressStep) {
            Message msg = new Message();
            final Bundle data = new Bundle();

            msg.what = what;

            data.putString("phrase", phrase);
            data.putInt("progress_step", progressStep);
            msg.setData(data);

            uiHandler.sendMessage(msg);
        }

        @Override
        public void run() {
            try {
                // thisTick marks when the login check last fired and starts when the thread
                // starts.
                long heartBeat = AppConstants.getHeartbeatInterval();
                long thisTick = System.currentTimeMillis();
                while (running) {
                    final int codParceiro = AppRegistry.getInstance().getSettings().getLevel();
                    // Scales the time to the next window by 360/36000: a value of 18000 gives step
                    // 180, the same scale as the renewal bounds in generatePhrase.
                    final int progressStep = ((int) (LegacyFacade.timeToTheNextWindow(codParceiro) * 360 / 36000));

                    final String originalPhrase = getPhrase();
                    final String generatedPhrase = generatePhrase(progressStep);

                    // A changed phrase whose previous login check lies more than one heartbeat ago
                    // flags login as required. The handler acts on the flag on its next message.
                    if (!StringUtils.equals(originalPhrase, generatedPhrase)) {
                        if (heartBeat < System.currentTimeMillis() - thisTick) {
                            thisTick = System.currentTimeMillis();
                            AppConstants.setLoginRequired(true);
                        }
                        sendProgress(3, generatedPhrase, progressStep);
                    } else {
                        sendProgress(2, generatedPhrase, progressStep);
                    }
                    // An interrupt or any other exception leaves the loop, prints the trace and
                    // ends the thread; startPhraseThread then replaces a terminated thread.
                    Thread.sleep(refreshInterval);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Bound to the activity's main looper, so handleMessage runs on the UI thread and may touch
     * views.
     */
    private class PhraseHandler extends Handler {
        public PhraseHandler(Looper looper) {
            super(looper);
        }

        /**
         * Zooms the old code out, releases its bitmap, encodes the new text at animation end and
         * zooms the new image in.
         */
        private void animateQrCode(final String text) {
            YoYo.with(Techniques.ZoomOut).interpolate(new AccelerateInterpolator())
                    .withListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            resetQrCode(DomainDetailFragment.this);
                            getQrView(DomainDetailFragment.this).setImageBitmap(encodeQrBitmap(text));
                            YoYo.with(Techniques.ZoomIn).interpolate(new AnticipateOvershootInterpolator()).playOn(getQrView(DomainDetailFragment.this));

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).playOn(getQrView(DomainDetailFragment.this));
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // A pending login outranks every message: the flag is cleared, the activity
                // finishes and LoginActivity starts with the active profile's id, and the message
                // is dropped.
                if (AppConstants.loginRequired) {
                    AppConstants.setLoginRequired(false);
                    Bundle bundle = new Bundle();
                    bundle.putInt("profileid", ProfileManager.getInstance().getActiveProfile().getID());
                    Intent intent = new Intent(getActivity(), LoginActivity.class);

                    intent.putExtras(bundle);
                    getActivity().finish();
                    getActivity().startActivity(intent);
                    return;
                }

                // Code 1 sets and shows a phrase without QR work, code 2 is an unchanged tick, and
                // code 3 is a changed phrase.
                switch (msg.what) {
                    case 1:
                        DomainDetailFragment.this.setPhrase(msg.getData().getString("phrase"));
                        showPhrase(DomainDetailFragment.this, DomainDetailFragment.this.getPhrase());
                        return;
                    case 2:
                        // Only code-2 ticks advance the tip counter. At one tick per second, tip 2
                        // shows after about 300 s, and further tips follow at 600, 900, 1200 and
                        // 1500.
                        progressBar.setProgress(msg.getData().getInt("progress_step", 0));
                        if (tipStep >= 0) {
                            // Seeing a signed type sets the counter to -1, which stops tip
                            // rotation for the rest of this fragment's life.
                            if (getPhraseType() == PhraseType.SIGNED) {
                                tipStep = -1;
                            }

                            if (getPhraseType() == PhraseType.NUMERIC_SIGNED) {
                                tipStep = -1;
                            }

                            // A pending tip is shown once and cleared, and the count restarts at
                            // 1, so the increment below makes it 2.
                            if (AppConstants.pendingTip != null) {
                                blockedDomainView.setText(AppConstants.pendingTip);
                                AppConstants.pendingTip = null;
                                tipStep = 1;
                            }

                            // At 1700 or more the cycle restarts with the first tip, then
                            // increments to 1.
                            if (tipStep >= 1700) {
                                tipStep = 0;
                                blockedDomainView.setText(R.string.tip_main_1);
                            }

                            if (tipStep >= 0) {
                                tipStep++;
                            }

                            if (tipStep == 1500) {
                                // The fallback is filled lazily from the support text when it is
                                // shorter than three characters and is shown only once it has at
                                // least three.
                                if (getFallbackPhrase(DomainDetailFragment.this).length() < 3) {
                                    setFallbackPhrase(DomainDetailFragment.this, AppRegistry.getInstance().getSettings().getSupportText());
                                }
                                if (getFallbackPhrase(DomainDetailFragment.this).length() > 2) {
                                    blockedDomainView.setText(getFallbackPhrase(DomainDetailFragment.this));
                                }
                            }
                            if (tipStep == 1200) {
                                blockedDomainView.setText(R.string.tip_main_5);
                            }

                            if (tipStep == 900) {
                                blockedDomainView.setText(R.string.tip_main_4);
                            }

                            if (tipStep == 600) {
                                blockedDomainView.setText(R.string.tip_main_3);
                            }

                            if (tipStep == 300) {
                                blockedDomainView.setText(R.string.tip_main_2);
                            }
                        }
                        return;
                    case 3:
                        // The progress bar is not moved for changed phrases; only code 2 updates
                        // it.
                        setPhrase(msg.getData().getString("phrase"));
                        showPhrase(DomainDetailFragment.this, getPhrase());
                        if (isQrVisible()) {
                            animateQrCode(getPhraseOf(DomainDetailFragment.this));
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Null hides the line; any other string, including an empty one, makes it visible.
     */
    public void setDataInformation(String infoText) {
        if (infoText == null) {
            dataInfoView.setText("");
            dataInfoView.setVisibility(View.GONE);
            return;
        }
        dataInfoView.setVisibility(View.VISIBLE);
        dataInfoView.setText(infoText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dalmevio_phrase, container, false);
        rootLayout = (RelativeLayout) view.findViewById(R.id.rlDalmevioPhrase);

        firstPartView = (TextView) view.findViewById(R.id.tvDalmevio1);
        secondPartView = (TextView) view.findViewById(R.id.tvDalmevio2);
        // blockedMessageView and blockedDomainView below are found by the same id, so tips, the
        // blocked notice and tap-to-skip all use one view.
        blockedMessageView = (TextView) view.findViewById(R.id.tvBlockedDomainMessage);
        dataInfoView = (TextView) view.findViewById(R.id.tvDataInformation);

        firstPartView.setTypeface(FontCache.getTypeface(getActivity(), FontCache.defaultFontName));
        secondPartView.setTypeface(FontCache.getTypeface(getActivity(), FontCache.defaultFontName));

        firstPartView.setOnClickListener(v -> tracedFirstPartClick(this, v));
        secondPartView.setOnClickListener(v -> tracedSecondPartClick(this, v));
        blockedMessageView.setOnClickListener(v -> tracedBlockedMessageClick(this, v));
        firstPartView.setOnLongClickListener(v -> onFirstPartLongClick(v));
        secondPartView.setOnLongClickListener(v -> onSecondPartLongClick(v));

        this.progressBar = (ProgressBar) view.findViewById(R.id.pbDalmevio);

        this.blockedDomainView = (TextView) view.findViewById(R.id.tvBlockedDomainMessage);

        progressBar.setOnClickListener(v -> tracedProgressClick(this, v));
        progressBar.setOnLongClickListener(v -> onProgressLongClick(v));


        playPauseView = (ImageView) view.findViewById(R.id.ivPlayPause);
        // A zero-length fade hides the play/pause icon and the QR view until togglePlayback or
        // showQrCode animates them in.
        YoYo.with(Techniques.FadeOut).duration(0).playOn(playPauseView);

        qrView = (ImageView) view.findViewById(R.id.ivQRCode);
        YoYo.with(Techniques.FadeOut).duration(0).playOn(qrView);

        authCheckView = (ImageView) view.findViewById(R.id.check_autorizacao);

        // Without auth (tipStep below zero) the check icon is hidden and gets no click listener.
        if (this.tipStep < 0) {
            authCheckView.setVisibility(View.GONE);
        } else {
            authCheckView.setOnClickListener(v -> tracedAuthCheckClick(this, v));
        }

        timeOffset = 0;
        this.phraseTypeButton = (ImageView) view.findViewById(R.id.bt_action_set_frase_type_view);
        if (this.getPhraseType() == PhraseType.NUMERIC || this.getPhraseType() == PhraseType.NUMERIC_SIGNED) {
            phraseTypeButton.setImageResource(R.drawable.ic_dalmevio_numeric);
        } else {
            phraseTypeButton.setImageResource(R.drawable.ic_dalmevio_text);
        }
        phraseTypeButton.setOnClickListener(v -> {
            tracedTypeClick(this, v);
        });
        return view;
    }

    /**
     * Clearing running lets the loop end after its sleep, and join blocks the caller until then.
     * An interrupted join is ignored, and the field is still set to null.
     */
    public void stopPhraseThread() {
        if (phraseThread != null) {
            running = false;
            try {
                phraseThread.join();
            } catch (final InterruptedException ex) {
            } finally {
                phraseThread = null;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the worker before releasing the bitmap so no late message redraws a recycled
        // image.
        stopPhraseThread();
        clearQrBitmap();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only clears the flag. phraseThread stays set, so onResume's startPhraseThread either
        // replaces the ended thread or, if it is still sleeping, sets running again so the same
        // loop continues.
        running = false;
    }

    public synchronized String getPhrase() {
        return phrase;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts regeneration, then sizes the window to full width and popup_height when shown as
        // a dialog; embedded use has no dialog.
        startPhraseThread();
        if (getDialog() != null) {
            final int dialogHeight = getResources().getDimensionPixelSize(R.dimen.popup_height);
            final Window window = getDialog().getWindow();
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, dialogHeight);
        }

        updateBlockedState();
    }

    public String getUserInput() {
        // Never returns null; callers test its length directly.
        return StringUtils.isEmpty(this.userInput) ? "" : this.userInput;
    }

    public final int getDomainCode() {
        return this.domainItem.getUniqueCode();
    }

    @Override
    public void onStart() {
        super.onStart();
        updateTypeButtonIcon();
    }

    public final long getTimeOffset() {
        return this.timeOffset;
    }

    public final PhraseType getPhraseType() {
        return this.phraseType;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Arguments are read here as well as in onCreate.
        this.domainItem = (DomainModel) this.getArguments().getParcelable("domainitem");
        dialog.setTitle(this.domainItem.getName());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public boolean isQrVisible() {
        return qrVisible;
    }

    public void applyDefaultPhraseType() {
        // The stored preference is a string parsed as an integer; value 2 moves to the numeric
        // form of the current family, SIGNED to NUMERIC_SIGNED and anything else to NUMERIC.
        final String defaultPhraseTypePrefsValue = new AppPreferences(this.getActivity()).getStringPref("pref_key_default_phrase_type", this.getActivity().getResources().getString(R.string.setting_default_phrase_type_default_value));

        if (Integer.parseInt(defaultPhraseTypePrefsValue) == 2) {
            setPhraseType(this.getPhraseType() == PhraseType.SIGNED ? PhraseType.NUMERIC_SIGNED : PhraseType.NUMERIC);
        }
    }

    public void loadRefreshInterval() {
        // The worker reads this on every pass, so a reload takes effect after the current sleep.
        refreshInterval = new AppPreferences(this.getActivity()).getThreadTime();
    }

    public void updateBlockedState() {
        // A blocked domain shows a flashing notice regardless of tipStep; the tip logic below runs
        // only for unblocked domains.
        if (this.domainItem.isBlockedUser()) {
            blockedDomainView.setVisibility(View.VISIBLE);
            blockedDomainView.setText("Dominio Bloqueado !");
            YoYo.with(Techniques.Flash).duration(1500).repeat(2).playOn(blockedDomainView);
        } else {
            // The shared pending tip is cleared once shown, so only one fragment displays it.
            if (this.tipStep == 0) {
                if (AppConstants.pendingTip != null) {
                    blockedDomainView.setText(AppConstants.pendingTip);
                    AppConstants.pendingTip = null;
                } else {
                    blockedDomainView.setText(R.string.tip_main_1);
                }
            }
            // Negative tipStep hides both the tip view and the auth check.
            if (this.tipStep < 0) {
                blockedDomainView.setVisibility(View.GONE);
                authCheckView.setVisibility(View.GONE);
            }
        }
    }

    static String getFallbackPhrase(DomainDetailFragment instance) {
        return instance.fallbackPhrase;
    }

    static void setFallbackPhrase(DomainDetailFragment instance, String newFallbackPhrase) {
        instance.fallbackPhrase = newFallbackPhrase;
    }

    public synchronized void setPhrase(String newPhrase) {
        this.phrase = newPhrase;
    }

    static long getRefreshInterval(DomainDetailFragment instance) {
        return instance.refreshInterval;
    }

    public void setUserInput(String userInput) {
        this.userInput = userInput;
        // Marks the phrase dirty only at three or more characters, the same minimum buildPhrase
        // requires for signed types; the argument must be non-null.
        this.dirty = userInput.length() >= 3;
    }

    static TextView getBlockedDomainView(DomainDetailFragment instance) {
        return instance.blockedDomainView;
    }

    static TextView getFirstPartView(DomainDetailFragment instance) {
        return instance.firstPartView;
    }

    static TextView getSecondPartView(DomainDetailFragment instance) {
        return instance.secondPartView;
    }

    static boolean isRunning(DomainDetailFragment instance) {
        return instance.running;
    }

    public final void setTimeOffset(final long timeOffsetMillis) {
        long priorTimeOffset = this.timeOffset;
        // Inputs from 10000 to 28250 inclusive map to (x - 10000) * -86400000 in long arithmetic:
        // 10001 gives -86400000, 10000 gives 0 and the plain generators, and 28250 gives
        // -1576800000000. Values outside that range get the fixed constant.
        if (timeOffsetMillis < 10000) {
            this.timeOffset = -1535025152L;
        }else if (timeOffsetMillis > 28250) {
            this.timeOffset = -1535025152L;
        }else {
           this.timeOffset = (timeOffsetMillis - 10000) * (-86400000);
        }
        // dirty is set only when the stored offset actually changes.
        if (priorTimeOffset != this.timeOffset) {
            this.dirty = true;
        }
    }

    public final void setPhraseType(PhraseType phraseType) {
        this.phraseType = phraseType;
        // Always marks dirty so the worker rebuilds the phrase with the new generator.
        this.dirty = true;
    }

    static void setDirty(DomainDetailFragment instance, boolean state) {
        instance.dirty = state;
    }

    /**
     * Setting true shows the code for the current phrase; false animates it out and releases the
     * bitmap.
     */
    public void setQrVisible(boolean qrVisible) {
        this.qrVisible = qrVisible;
        if (qrVisible) {
            showQrCode(getPhrase());
        } else {
            hideQrCode();
        }
    }

    static ImageView getAuthCheckView(DomainDetailFragment instance) {
        return instance.authCheckView;
    }

    static ImageView getQrView(DomainDetailFragment instance) {
        return instance.qrView;
    }

    static void showPhrase(DomainDetailFragment instance, String newPhrase) {
        instance.animatePhraseText(newPhrase);
    }

    static String getPhraseOf(DomainDetailFragment instance) {
        return instance.phrase;
    }

    static DomainModel getDomainItemOf(DomainDetailFragment instance) {
        return instance.domainItem;
    }

    static ProgressBar getProgressBarOf(DomainDetailFragment instance) {
        return instance.progressBar;
    }

    static boolean isDirtyOf(DomainDetailFragment instance) {
        return instance.dirty;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fallbackPhrase = "";
        this.timeOffset = 0;

        // Moves the shared init state from 0 to 1 once; other values are left alone.
        if (AppConstants.initState == 0) {
            AppConstants.initState = 1;
        }

        this.domainItem = (DomainModel) this.getArguments().getParcelable("domainitem");
        // The handler uses the activity's main looper, so worker messages reach the UI thread.
        this.uiHandler = new PhraseHandler(getActivity().getMainLooper());
        // Created unstarted; the first onResume starts it through startPhraseThread's NEW branch.
        this.phraseThread = new Thread(phraseGenerator, DomainDetailFragment.class.getSimpleName() + "_onCreate_" + String.valueOf(this.domainItem.getUniqueCode()));

        /* Default phrase type when none has been set yet */
        if (getPhraseType() == null) {
            // The default must be set before applyDefaultPhraseType, which reads the current type
            // to pick its numeric variant.
            setPhraseType(PhraseType.DEFAULT);
        }

        loadRefreshInterval();
        applyDefaultPhraseType();
    }

    static Handler getUiHandler(DomainDetailFragment instance) {
        return instance.uiHandler;
    }

    private void startPhraseThread() {
        // Clearing the phrase makes the next pass rebuild it, since generatePhrase regenerates on
        // an empty phrase.
        this.setPhrase("");
        // Three cases: a never-started thread is started, a missing or finished one is replaced
        // with a new thread, and a live one that paused but has not yet left its loop just has
        // running set again.
        if (phraseThread != null && phraseThread.getState() == Thread.State.NEW) {
            running = true;
            phraseThread.start();
        } else if ((phraseThread == null || phraseThread.getState() == Thread.State.TERMINATED)) {
            phraseThread = new Thread(phraseGenerator, DomainDetailFragment.class.getSimpleName() + "_onResume_" + String.valueOf(domainItem.getUniqueCode()));
            running = true;
            phraseThread.start();
        } else {
            running = true;
        }
    }

    static Bitmap buildQrBitmap(DomainDetailFragment instance, String text) {
        return instance.encodeQrBitmap(text);
    }
}
