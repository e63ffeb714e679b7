/*
 * Shows a time-based phrase for one CompanyItem in a dialog fragment, renews it on a background
 * thread and presents it as two text lines or as a QR code. The worker loop in
 * phraseGenerationTask reads the timing window, builds or reuses a phrase through LegacyFacade,
 * and posts Messages to SendToUiThreadHandler on the main looper. The handler stores the phrase,
 * splits and animates it, and drives the progress bar and a rotating tip counter (continfo). State
 * shared across the two threads is mActualPhrase, through synchronized accessors, and the flags
 * keepGeneratingPhrase and renewPhrase. onCreate must run before onResume, because it builds the
 * handler and the unstarted thread that resumeUnderlyingThread starts.
 */
package br.com.dalmevio.android;

import android.animation.Animator;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.dalmevio.android.business.ApplicationBLL;
import br.com.dalmevio.android.business.ProfileBLL;
import br.com.dalmevio.android.legacy.LegacyFacade;
import br.com.dalmevio.android.model.CompanyItem;
import br.com.dalmevio.android.type.PhraseType;
import app.soap.AppConstants;
import br.com.dalmevio.android.util.FontUtil;
import br.com.dalmevio.android.util.SharedPreferenceUtil;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.EnumMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Lifecycle order matters: onCreate builds the handler and a NEW thread, onResume starts or
 * revives it, onPause only clears the loop flag, and onDestroy joins the thread before freeing the
 * QR bitmap.
 */
@SuppressWarnings({"deprecation", "unused"})
public class DalmevioPhraseFragment extends DialogFragment {
    public static final String TAG = DalmevioPhraseFragment.class.getSimpleName();
    // Both factories store the CompanyItem under this key, and onCreate and onCreateDialog read it
    // back without a null check, so the fragment needs arguments built this way.
    public static final String ARG_DOMAIN_ITEM = "domainitem";

    // These codes travel in Message.what from the worker to SendToUiThreadHandler. Code 3 replaces
    // the shown phrase and refreshes any visible QR code, code 2 moves only the progress bar and
    // tip counter, and code 1 replaces the phrase without touching the QR code.
    private static final int WHAT_UPDATE_PHRASE = 1;
    private static final int WHAT_UPDATE_PROGRESSWHEEL = 2;
    private static final int WHAT_UPDATE_PHRASE_PROGRESS = 3;
    // These are the Bundle keys sendPhraseToUi writes and handleMessage reads back.
    private static final String ACTUAL_PHRASE = "phrase";
    private static final String ACTUAL_PROGRESS_STEP = "progress_step";
    // The bitmap is kept in a field so that releaseQRCodeResources can recycle it after the view
    // lets go of it.
    Bitmap qrCodeBitmapImage;
    private RelativeLayout rlDalmevioPhrase;
    private CompanyItem mDomain;
    private TextView tvDalmevio1;
    private TextView tvDalmevio2;
    private TextView tvDalmevioTip;
    private ProgressBar pbDalmevio;
    private ImageView ivPlayPause;
    private ImageView ivQRCode;
    private ImageView ivCkAutorizacao;
    private ImageView bt_action_set_frase_type_view;
    private TextView tvBlockedDomainMessage;
    private TextView tvDataInformation;

    private Subject<String> mActualPhraseRx = PublishSubject.create();
    // Written on the UI thread by the handler and read on the worker through the synchronized
    // accessors; a blank value makes generatePhrase build a fresh phrase.
    private String mActualPhrase;
    private PhraseType phraseType;
    private String dataToSign;
    // Set by the setters on the UI thread and consumed on the worker, which clears it on the next
    // generatePhrase and regenerates.
    private boolean renewPhrase = false;
    // When true, phrase updates also rebuild the QR image, and preparePhraseToShow sets the hidden
    // text without animating it.
    private boolean mShowQRCode = false;

    // This is the worker loop condition. onPause and stopUnderlyingThread clear it, and
    // resumeUnderlyingThread sets it again.
    private boolean keepGeneratingPhrase;
    // Loaded from preferences in onCreate. It sets the pause between loop passes and also widens
    // the nearlyTheEnd window in generatePhrase.
    private long threadSleepInMillis;

    // Each pass computes progress, gets the phrase, and posts code 3 when the phrase changed or
    // code 2 when it did not, then sleeps; it keeps looping until keepGeneratingPhrase is false or
    // something throws.
    private Runnable phraseGenerationTask = new Runnable() {
        public void run() {
            try {
                // beginX marks the start of the current lock period; lockTime is compared against
                // elapsed milliseconds from System.currentTimeMillis.
                long lockTime = AppConstants.getHeartbeatInterval();
                long beginX = System.currentTimeMillis();
                while (keepGeneratingPhrase) {
                    // The raw value is scaled by 360/36000: 18000 gives 180 and 36000 gives 360,
                    // the 0–360 range that nearlyTheEnd and the progress bar use.
                    int actualProgress = (int) (LegacyFacade.timeToTheNextWindow(ApplicationBLL
                            .getInstance().getApplication().getLastServerSyncDiff()) * 360 / 36000);

                    // actual phrase
                    String pPhrase = getActualPhrase();
                    // generatePhrase returns the stored phrase unless a renewal is due, so the
                    // comparison below separates a real change from a plain progress tick.
                    String phrase = generatePhrase(actualProgress);

                    if (!StringUtils.equals(pPhrase, phrase)) {
                        // The check runs only when the phrase changes. With an interval of 60000,
                        // a change 61 s after beginX sets loginRequired and restarts the period,
                        // and the handler then sends the user to LoginActivity.
                        if (lockTime < System.currentTimeMillis() - beginX) {
                            beginX = System.currentTimeMillis();
                            AppConstants.setLoginRequired(true);
                        }

                        // A changed phrase goes out as code 3, which does not update the progress
                        // bar; the bar moves only on the code 2 ticks in between.
                        sendPhraseToUi(WHAT_UPDATE_PHRASE_PROGRESS, phrase, actualProgress);

                    } else {
                        sendPhraseToUi(WHAT_UPDATE_PROGRESSWHEEL, phrase, actualProgress);

                    }
                    // Any exception, including an interrupted sleep, leaves the loop through the
                    // catch below and ends the thread; resumeUnderlyingThread treats a TERMINATED
                    // thread by creating a new one.
                    Thread.sleep(threadSleepInMillis);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A new Message and Bundle are built for each post. The handler runs on the main looper,
        // so all view changes happen there.
        private void sendPhraseToUi(int what, String phrase, int actualProgress) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            msg.what = what;
            bundle.putString(ACTUAL_PHRASE, phrase);
            bundle.putInt(ACTUAL_PROGRESS_STEP, actualProgress);
            msg.setData(bundle);
            sendToUiHandler.sendMessage(msg);
        }

        // The token is read from the logged profile on every call, so getLoggedProfile must return
        // a profile while the loop runs.
        private String generatePhrase(int actualProgress) {
            byte[] token = ProfileBLL.getInstance().getLoggedProfile().getToken().getTokenKey();
            // With a 1000 ms sleep, ceil(1000/100) is 10 and the floor is 349, so progress 0 or
            // any value from 349 to 360 forces a new phrase before the window ends.
            boolean nearlyTheEnd = (actualProgress == 0) ||
                    (actualProgress <= 360 && actualProgress >= Math.floor(359 - Math.ceil(threadSleepInMillis / 100D)));

            // Algoritmo de re-geracao da frase
            if (StringUtils.isBlank(getActualPhrase()) || nearlyTheEnd || renewPhrase) {
                // The flag is cleared before generating, so a setter that sets it again during
                // generation still triggers one more renewal on the next pass.
                renewPhrase = false;

                // lastServerSyncDiff is passed as the sync value, and getPhrase may add the extra
                // gap to it.
                return getPhrase(mDomain.getUniqueCode(), token,
                        ApplicationBLL.getInstance().getApplication().getLastServerSyncDiff(),
                        getDataToSign());

            } else {
                // Returning the stored phrase unchanged makes the caller post only a progress
                // tick.
                return getActualPhrase();
            }
        }

        // Picks the LegacyFacade generator for the phrase type. A non-zero gap selects the L
        // variants, which receive sincronismo plus the gap as a long; signed types ignore the gap.
        private String getPhrase(int domain, byte[] token, int sincronismo, String dataToSign) {
            long gapSincronismo = getGapAdicional();

            switch (getPhraseType()) {
                case DEFAULT: {
                    if (gapSincronismo != 0) {
                        // This branch uses mDomain.getUniqueCode() directly, which is the same
                        // value generatePhrase passes in as domain.
                        return LegacyFacade.generateDalmevioPhraseL(mDomain.getUniqueCode(), token, 0, sincronismo + gapSincronismo);
                    } else {
                        return LegacyFacade.generateDalmevioPhrase(mDomain.getUniqueCode(), token, 0, sincronismo);
                    }
                }
                case NUMERIC: {
                    if (gapSincronismo != 0) {
                        return LegacyFacade.generateDalmevioNumericPhraseL(domain, token, 0, sincronismo + gapSincronismo);
                    } else {
                        return LegacyFacade.generateDalmevioNumericPhrase(domain, token, 0, sincronismo);
                    }
                }
                case SIGNED: {
                    // Signed phrases need at least 3 characters of data. Shorter data breaks out
                    // to the "" return, so the UI shows an empty phrase and the blank value forces
                    // regeneration on every pass.
                    if (getDataToSign().length() >= 3) {
                        return LegacyFacade.generateDigitalSignatureDalmevioPhrase(domain, token, 0, sincronismo, dataToSign);
                    }
                    break;
                }
                case NUMERIC_SIGNED: {
                    if (getDataToSign().length() >= 3) {
                        return LegacyFacade.generateDigitalSignatureDalmevioNumericPhrase(domain, token, 0, sincronismo, dataToSign);
                    }
                    break;
                }
                default: {
                    break;
                }
            }

            // This is reached for signed types with short data and for any type not listed above.
            return "";
        }
    };
    // Created in onCreate on the activity's main looper; every post from the worker lands in
    // SendToUiThreadHandler.handleMessage.
    private Handler sendToUiHandler;
    // A null thread means generation was paused by the user; resumePausePhraseGeneration uses this
    // to choose between resume and pause.
    private Thread phraseTaskThread;
    // Zero means no extra gap, and getPhrase then calls the plain generators. onCreate and
    // onCreateView reset it.
    private long lGapSincronismo = 0L;
    private String strDataAnalise = "INI";
    // Caches the helpdesk text for the tip shown when continfo reaches 1500; it is refetched while
    // shorter than 3 characters.
    private String strMsgBroad;
    // This is the tip counter. A negative value turns off the tips and hides the authorization
    // icon, and a non-negative value rises by one on each progress tick.
    public int continfo = 0;


    // Starts continfo at 0, which turns on the tip rotation and the authorization icon.
    public static DalmevioPhraseFragment create(CompanyItem companyItem) {
        DalmevioPhraseFragment fragment = new DalmevioPhraseFragment();
        fragment.continfo = 0;
        Bundle args = new Bundle();
        args.putParcelable(ARG_DOMAIN_ITEM, companyItem);
        fragment.setArguments(args);
        return fragment;
    }

    // The mode value is not stored. This overload differs only by starting continfo at -1, which
    // hides the authorization icon and turns off the tips.
    public static DalmevioPhraseFragment create(CompanyItem companyItem, int mode) {
        DalmevioPhraseFragment fragment = new DalmevioPhraseFragment();
        fragment.continfo = -1;
        Bundle args = new Bundle();
        args.putParcelable(ARG_DOMAIN_ITEM, companyItem);
        fragment.setArguments(args);
        return fragment;
    }

    public final int getDomainUniqueCode() {
        return mDomain.getUniqueCode();
    }

    // Synchronized because the worker reads the phrase while the UI thread writes it.
    public synchronized String getActualPhrase() {
        return mActualPhrase;
    }

    public synchronized void setActualPhrase(String newPhrase) {
        this.mActualPhrase = newPhrase;
    }

    public final PhraseType getPhraseType() {
        return phraseType;
    }

    public final long getGapAdicional() {
        return lGapSincronismo;
    }

    // A latency below 10000 or above 28250 gets a fixed gap. Otherwise the gap is (latency -
    // 10000) * -86400000; for example, 10001 gives -86400000 and 10002 gives -172800000. A renewal
    // is flagged only when the gap actually changes.
    public final void setGapAdicional(long latenciaMilis) {
        long lOld = lGapSincronismo;
        if (latenciaMilis < 10000) {
            lGapSincronismo = -1535025152L;

        } else if (latenciaMilis > 28250) {
            lGapSincronismo = -1535025152L;

        } else {
            lGapSincronismo = (latenciaMilis - 10000) * -86400000L;

        }
        if (lOld != lGapSincronismo) renewPhrase = true;
    }

    // Setting the type always flags a renewal, so the next pass rebuilds the phrase in the new
    // format.
    public final void setPhraseType(PhraseType phraseType) {
        this.phraseType = phraseType;
        this.renewPhrase = true;
    }

    // Never returns null: a blank or null value becomes "", so the length checks in getPhrase
    // cannot fail on null.
    public String getDataToSign() {
        return StringUtils.isBlank(dataToSign) ? "" : dataToSign;
    }

    // The argument must not be null, because its length is read. Data of at least 3 characters
    // flags a renewal; shorter data sets the flag to false.
    public void setDataToSign(String dataToSign) {
        this.dataToSign = dataToSign;
        this.renewPhrase = dataToSign.length() >= 3;
    }

    // Must run after the fragment is attached, because getActivity() supplies the preferences
    // context.
    public void loadThreadSleepInMillis() {
        SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(getActivity());
        threadSleepInMillis = sharedPreferenceUtil.getPropertyThreadSleepTime();
    }

    public void loadDefaultPhraseType() {
        SharedPreferenceUtil sharedPreferenceUtil = new SharedPreferenceUtil(getActivity());
        String defaultPhraseTypePrefKey = "pref_key_default_phrase_type";
        // The preference is stored as a string and parsed, so a non-numeric value throws
        // NumberFormatException out of onCreate.
        int defaultPhraseTypeDefaultValue = Integer.parseInt(sharedPreferenceUtil.getStringValue(defaultPhraseTypePrefKey, getActivity().getResources().getString(R.string.setting_default_phrase_type_default_value)));
        switch (defaultPhraseTypeDefaultValue) {
            // Only the value 2 changes the type: a SIGNED type becomes NUMERIC_SIGNED and any
            // other becomes NUMERIC. All other values keep the current type.
            case 2: {
                if (getPhraseType() == PhraseType.SIGNED) {
                    setPhraseType(PhraseType.NUMERIC_SIGNED);
                } else {
                    setPhraseType(PhraseType.NUMERIC);
                }
            }
            default: {
            }
        }
    }

    public boolean isShowQRCode() {
        return mShowQRCode;
    }

    // Showing the QR code encodes the phrase stored at this moment; later changes arrive through
    // updateQRCodeWithAnimation in the handler.
    public void setShowQRCode(boolean showQRCode) {
        this.mShowQRCode = showQRCode;
        if (this.mShowQRCode) {
            String phrase = getActualPhrase();
            showQRCodeWithAnimation(phrase);
        } else {
            hideQRCodeWithAnimation();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API level 10 and below get an explicit dialog theme; newer levels keep the default
        // DialogFragment style.
        if (Build.VERSION.SDK_INT <= 10) {
            int dialogFragmentStyle = DialogFragment.STYLE_NORMAL;
            int dialogFragmentTheme = R.style.CustomDialogThemeForBackwardCompat;
            setStyle(dialogFragmentStyle, dialogFragmentTheme);
        }

        strMsgBroad = "";
        lGapSincronismo = 0L;

        if (AppConstants.initState == 0) {
            AppConstants.initState = 1;
        }
        // The domain must be read before building the thread, because the thread name includes its
        // unique code.
        mDomain = getArguments().getParcelable(ARG_DOMAIN_ITEM);
        sendToUiHandler = new SendToUiThreadHandler(getActivity().getMainLooper());
        // The thread is created here in the NEW state and only started in onResume by
        // resumeUnderlyingThread.
        phraseTaskThread = new Thread(phraseGenerationTask, DalmevioPhraseFragment.class.getSimpleName() + "_onCreate_" + String.valueOf(mDomain.getUniqueCode()));

        // A type is set only when none exists, so a type set before onCreate survives;
        // setPhraseType also flags a renewal.
        if (getPhraseType() == null) {
            setPhraseType(PhraseType.DEFAULT);
        }

        loadThreadSleepInMillis();
        // Runs after the default type is set, so its SIGNED check compares against a real type.
        loadDefaultPhraseType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_dalmevio_phrase, container, false);

        rlDalmevioPhrase = (RelativeLayout) v.findViewById(R.id.rlDalmevioPhrase);

        tvDalmevio1 = (TextView) v.findViewById(R.id.tvDalmevio1);
        tvDalmevio2 = (TextView) v.findViewById(R.id.tvDalmevio2);
        // tvDalmevioTip and tvBlockedDomainMessage resolve to the same view id, so tapping the
        // message runs checaClickTip.
        tvDalmevioTip = (TextView) v.findViewById(R.id.tvBlockedDomainMessage);
        tvDataInformation = (TextView) v.findViewById(R.id.tvDataInformation);

        tvDalmevio1.setTypeface(FontUtil.getFont(getActivity(), FontUtil.GOTHAM_ROUND_BOOK_BOLD));
        tvDalmevio2.setTypeface(FontUtil.getFont(getActivity(), FontUtil.GOTHAM_ROUND_BOOK_BOLD));
        tvDalmevio1.setOnClickListener(view -> resumePausePhraseGeneration());
        tvDalmevio2.setOnClickListener(view -> resumePausePhraseGeneration());
        tvDalmevioTip.setOnClickListener(view -> checaClickTip());
        // The long-click handlers return true, which consumes the press so the short-click pause
        // toggle does not also fire.
        tvDalmevio1.setOnLongClickListener(view -> copyPhraseToClipboard());
        tvDalmevio2.setOnLongClickListener(view -> copyPhraseToClipboard());

        pbDalmevio = (ProgressBar) v.findViewById(R.id.pbDalmevio);
        tvBlockedDomainMessage = (TextView) v.findViewById(R.id.tvBlockedDomainMessage);
        pbDalmevio.setOnClickListener(view -> resumePausePhraseGeneration());
        pbDalmevio.setOnLongClickListener(view -> copyPhraseToClipboard());

        ivPlayPause = (ImageView) v.findViewById(R.id.ivPlayPause);
        // A zero-duration fade hides the play/pause icon at once; it appears only when the user
        // toggles generation.
        YoYo.with(Techniques.FadeOut).duration(0).playOn(ivPlayPause);

        ivQRCode = (ImageView) v.findViewById(R.id.ivQRCode);
        YoYo.with(Techniques.FadeOut).duration(0).playOn(ivQRCode);

        ivCkAutorizacao = (ImageView) v.findViewById(R.id.check_autorizacao);
        // Fragments from the two-argument factory start with continfo -1, so the authorization
        // icon is removed and gets no click handler.
        if (continfo < 0) {
            ivCkAutorizacao.setVisibility(View.GONE);
        } else {
            ivCkAutorizacao.setOnClickListener(view -> checaClickAutorizacao());
        }

        lGapSincronismo = 0L;

        bt_action_set_frase_type_view = (ImageView) v.
                findViewById(R.id.bt_action_set_frase_type_view);

        // The type button shows the numeric or alphabetic icon for the current type;
        // checkChangeDomain repeats this in onStart.
        if (getPhraseType() == PhraseType.NUMERIC ||
                getPhraseType() == PhraseType.NUMERIC_SIGNED) {
            bt_action_set_frase_type_view.
                    setImageResource(R.drawable.tpnum);
        } else {
            bt_action_set_frase_type_view.
                    setImageResource(R.drawable.tpalfa);
        }

        bt_action_set_frase_type_view.setOnClickListener(view -> checaClickFraseShowType());
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        checkChangeDomain();
    }

    // This touches tvBlockedDomainMessage, so it is valid only after onCreateView. A negative
    // value hides the message and also stops the tip rotation in the handler.
    public void setContInfo(int contInfo) {

        continfo = contInfo;
        if (continfo < 0) {
            tvBlockedDomainMessage.setVisibility(View.GONE);
        } else {
            tvBlockedDomainMessage.setVisibility(View.VISIBLE);
        }
    }

    // A null text clears and hides the information line; any other text, even empty, shows it.
    public void showInfoAdic(String txt) {
        if (txt == null) {
            tvDataInformation.setText("");
            tvDataInformation.setVisibility(View.GONE);
        } else {
            tvDataInformation.setVisibility(View.VISIBLE);
            tvDataInformation.setText(txt);
        }

    }

    private void checkChangeDomain() {

        if (getPhraseType() == PhraseType.NUMERIC ||
                getPhraseType() == PhraseType.NUMERIC_SIGNED) {
            bt_action_set_frase_type_view.
                    setImageResource(R.drawable.tpnum);
        } else {
            bt_action_set_frase_type_view.
                    setImageResource(R.drawable.tpalfa);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The domain is read again here because onCreateDialog can run before onCreate has
        // finished setting it up; the title is the company name.
        mDomain = getArguments().getParcelable(ARG_DOMAIN_ITEM);

        dialog.setTitle(mDomain.getName());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This starts the NEW thread from onCreate, revives a thread still finishing its last
        // sleep after onPause, or builds a new one after stop.
        resumeUnderlyingThread();

        // getDialog() is null when the fragment is embedded instead of shown as a dialog, so the
        // window is sized only in the dialog case.
        if (getDialog() != null) {
            int height = getResources().getDimensionPixelSize(R.dimen.popup_height);
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            getDialog().getWindow().setLayout(width, height);
        }

        resumeCompanyBlockedMessage();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the loop flag is cleared. The thread object stays, so onResume can set the flag
        // again before a sleeping worker checks it.
        keepGeneratingPhrase = false;
    }

    @Override
    public void onDestroy() {
        // The thread is joined first, so no worker post can arrive after the QR bitmap is
        // recycled.
        stopUnderlyingThread();
        releaseQRCodeResources();
        super.onDestroy();
    }

    public void resumeCompanyBlockedMessage() {

        // A blocked domain always shows the blocked message and flashes it twice, whatever the
        // value of continfo.
        if (mDomain.isBlockedUser()) {
            tvBlockedDomainMessage.setVisibility(View.VISIBLE);
            tvBlockedDomainMessage.setText("Dominio Bloqueado !");
            YoYo.with(Techniques.Flash).duration(1500).repeat(2)
                    .playOn(tvBlockedDomainMessage);


        } else {

            // At counter 0, a pending tip from AppConstants is shown once and then cleared;
            // otherwise the first standard tip is shown.
            if (continfo == 0) {
                if (AppConstants.pendingTip != null) {
                    tvBlockedDomainMessage.setText(AppConstants.pendingTip);
                    AppConstants.pendingTip = null;
                } else
                    tvBlockedDomainMessage.setText(R.string.tip_main_1);
            }

            if (continfo < 0) {
                tvBlockedDomainMessage.setVisibility(View.GONE);
                ivCkAutorizacao.setVisibility(View.GONE);
            }
        }
    }

    // For unsigned types, each tap cycles DEFAULT, QR of DEFAULT, NUMERIC, QR of NUMERIC, then
    // DEFAULT again. For signed types, a tap only swaps between SIGNED and NUMERIC_SIGNED and
    // never shows a QR code.
    private void checaClickFraseShowType() {

        if (mShowQRCode) {
            // The QR code is hidden before the type changes; the new type then flags a renewal, so
            // the text shows the other format on the next pass.
            setShowQRCode(false);
            if (getPhraseType() == PhraseType.NUMERIC) {
                bt_action_set_frase_type_view.
                        setImageResource(R.drawable.tpalfa);
                setPhraseType(PhraseType.DEFAULT);
            } else if (getPhraseType() == PhraseType.NUMERIC_SIGNED) {
                bt_action_set_frase_type_view.
                        setImageResource(R.drawable.tpalfa);
                setPhraseType(PhraseType.SIGNED);
            } else {
                if (getPhraseType() == PhraseType.DEFAULT) {
                    bt_action_set_frase_type_view.
                            setImageResource(R.drawable.tpnum);
                    setPhraseType(PhraseType.NUMERIC);
                } else {
                    bt_action_set_frase_type_view.
                            setImageResource(R.drawable.tpnum);
                    setPhraseType(PhraseType.NUMERIC_SIGNED);
                }
            }
        } else {
            if (getPhraseType() == PhraseType.NUMERIC) {
                bt_action_set_frase_type_view.
                        setImageResource(R.drawable.tpqrnum);
                // The information line is hidden before the QR code appears.
                if (tvDataInformation.getVisibility() != View.GONE) {
                    tvDataInformation.setVisibility(View.GONE);
                }
                setShowQRCode(true);
            } else if (getPhraseType() == PhraseType.DEFAULT) {
                bt_action_set_frase_type_view.
                        setImageResource(R.drawable.tpqralfa);
                if (tvDataInformation.getVisibility() != View.GONE) {
                    tvDataInformation.setVisibility(View.GONE);
                }
                setShowQRCode(true);
            } else {
                // This branch covers signed types while no QR code is shown. It swaps the signed
                // variant and never calls setShowQRCode.
                if (getPhraseType() == PhraseType.NUMERIC_SIGNED) {
                    bt_action_set_frase_type_view.
                            setImageResource(R.drawable.tpalfa);
                    setPhraseType(PhraseType.SIGNED);
                } else {
                    bt_action_set_frase_type_view.
                            setImageResource(R.drawable.tpnum);
                    setPhraseType(PhraseType.NUMERIC_SIGNED);
                }

            }


        }


    }

    private void checaClickAutorizacao() {

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).openAutorizerSubLink2();
        } else {
            // If the host is not a MainActivity, the message view shows the host class's simple
            // name instead.
            tvBlockedDomainMessage.setText(getActivity().getClass().getSimpleName());
        }
    }

    // Moves the tip counter to 3 ticks before the next threshold. For example, 450 becomes 597,
    // and three progress ticks later it reaches 600 and shows tip_main_3. A value of 0 or below is
    // left unchanged.
    private void checaClickTip() {
        if (continfo > 0) {
            if (continfo > 1500)
                continfo = 1697;
            else if (continfo > 1200)
                continfo = 1497;
            else if (continfo > 900)
                continfo = 1197;
            else if (continfo > 600)
                continfo = 897;
            else if (continfo > 300)
                continfo = 597;
            else if (continfo > 0)
                continfo = 297;
        }

    }

    private void resumePausePhraseGeneration() {

        // The null thread marks the paused state that the else branch sets through
        // stopUnderlyingThread.
        if (phraseTaskThread == null) {
            resumeUnderlyingThread();

            // This is set after resumeUnderlyingThread, which has already cleared the phrase, so
            // the first pass regenerates.
            renewPhrase = true;

            ivPlayPause.setImageResource(R.drawable.ic_play_circle);
            YoYo.with(Techniques.FadeIn).playOn(ivPlayPause);
            YoYo.with(Techniques.TakingOff).duration(1500)
                    .interpolate(new AccelerateDecelerateInterpolator())
                    .playOn(ivPlayPause);
            YoYo.with(Techniques.FadeIn).playOn(pbDalmevio);

        } else {
            stopUnderlyingThread();

            ivPlayPause.setImageResource(R.drawable.ic_pause_circle);
            YoYo.with(Techniques.FadeIn).playOn(ivPlayPause);
            YoYo.with(Techniques.TakingOff).duration(1500)
                    .interpolate(new AccelerateDecelerateInterpolator())
                    .playOn(ivPlayPause);
            // Animated setProgress exists only from Android N onward; older versions jump straight
            // to 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                pbDalmevio.setProgress(0, true);
            } else {
                pbDalmevio.setProgress(0);
            }
        }
    }

    private boolean copyPhraseToClipboard() {

        ClipboardManager clipboard = (ClipboardManager) getActivity().
                getSystemService(Context.CLIPBOARD_SERVICE);
        // The stored field is copied as it is, so while generation is restarting it can copy an
        // empty phrase.
        ClipData clip = ClipData.newPlainText("Frase Dalmevio", mActualPhrase);
        clipboard.setPrimaryClip(clip);

        YoYo.with(Techniques.Tada).playOn(tvDalmevio1);
        YoYo.with(Techniques.Tada).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The toast waits for the second text animation to end, so it appears after the
                // visual feedback.
                Toast.makeText(getContext(), "Frase Dalmevio do domínio " + mDomain.getName() + " copiada.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).playOn(tvDalmevio2);

        return true;
    }

    // Blocks the calling thread until the worker leaves its current sleep and sees the cleared
    // flag. The thread is set to null in every case, including interruption, which marks the
    // paused state.
    public void stopUnderlyingThread() {
        if (phraseTaskThread != null) {
            keepGeneratingPhrase = false;
            try {
                phraseTaskThread.join();
            } catch (InterruptedException e) {
                phraseTaskThread = null;
            } finally {
                phraseTaskThread = null;
            }
        }
    }

    private void resumeUnderlyingThread() {

        // Clearing the phrase makes generatePhrase build a new one on the first pass.
        setActualPhrase("");

        // A thread from onCreate that was never started is started here; start() may be called
        // only once per thread.
        if (phraseTaskThread != null && phraseTaskThread.getState() == Thread.State.NEW) {
            keepGeneratingPhrase = true;
            phraseTaskThread.start();
        } else if (phraseTaskThread == null || phraseTaskThread.getState() == Thread.State.TERMINATED) {
            phraseTaskThread = new Thread(phraseGenerationTask, DalmevioPhraseFragment.class.getSimpleName() + "_onResume_" + String.valueOf(mDomain.getUniqueCode()));
            keepGeneratingPhrase = true;
            phraseTaskThread.start();
        } else {
            // The thread is still alive, usually still sleeping after onPause, so setting the flag
            // again keeps its loop running.
            keepGeneratingPhrase = true;
        }
    }

    private Bitmap generateQRCodeImage(String phrase) {
        try {
            int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();

            // the QR code is sized to the image view's width
            int smallerDimension = height / 3;
            // Both QR dimensions end up equal to the image view's current width; the display-based
            // values above are overwritten.
            smallerDimension = width = ivQRCode.getWidth();

            //Encode with a QR Code image
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // A zero margin removes the quiet-zone border, so the code fills the view's width.
            hints.put(EncodeHintType.MARGIN, 0);

            BitMatrix bitMatrix = qrCodeWriter.encode(phrase,
                    BarcodeFormat.QR_CODE,
                    width,
                    smallerDimension,
                    hints);

            int w = bitMatrix.getWidth();
            int h = bitMatrix.getHeight();
            int[] pixels = new int[w * h];

            qrCodeBitmapImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // Pixels are filled row by row at offset y * w, black for set modules and white for
            // the rest, then copied into the bitmap in one call.
            for (int y = 0; y < h; y++) {
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    pixels[offset + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            qrCodeBitmapImage.setPixels(pixels, 0, w, 0, 0, w, h);
            return qrCodeBitmapImage;

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any encoding or bitmap failure is printed and returns null, which setImageBitmap shows
        // as an empty view.
        return null;
    }

    private void releaseQRCodeResources() {
        if (ivQRCode != null) {
            // The image view drops the bitmap before it is recycled, because drawing a recycled
            // bitmap fails.
            ivQRCode.setImageBitmap(null);
        }
        if (qrCodeBitmapImage != null) {
            qrCodeBitmapImage.recycle();
            qrCodeBitmapImage = null;
        }
    }

    // Splits the phrase into up to four parts for the two text lines. Lengths 8, 9 and 10 split
    // into two parts of 4+4, 5+4 and 5+5; other lengths use chunks of 4.
    private void preparePhraseToShow(String phrase) {

        String p1 = "";
        String p2 = "";
        String p3 = "";
        String p4 = "";

        int len = phrase.length();

        if (len == 8) {
            p1 = phrase.substring(0, 4);
            p2 = phrase.substring(4, 8);
        } else if (len == 9) {
            p1 = phrase.substring(0, 5);
            p2 = phrase.substring(5, 9);
        } else if (len == 10) {
            p1 = phrase.substring(0, 5);
            p2 = phrase.substring(5, 10);
        } else {
            if (len >= 4) {
                p1 = phrase.substring(0, 4);
            } else {
                p1 = phrase;
            }
            int pos = 0 + p1.length();
            if (len >= 5) {
                p2 = phrase.substring(pos, len - 4 < 4 ? len : 8);
            }
            pos += p2.length();
            if (len >= 9) {
                p3 = phrase.substring(pos, len - 8 < 4 ? len : 12);
            }
            pos += p3.length();
            // Only phrases of 13 or more characters fill p4, which takes everything from the
            // current position to the end.
            if (len >= 13) {
                p4 = phrase.substring(pos);
            }
        }

        if (!isShowQRCode()) {
            // These are copies of p1 and p2, which are reassigned above; the anonymous listener
            // can only capture effectively final locals.
            String fpart1 = p1;
            String fpart2 = p2;
            YoYo.with(Techniques.FadeOutDown)
                    .interpolate(new DecelerateInterpolator())
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // The new text is set only after the fade-out ends, so the old phrase
                            // leaves before the new one drops in.
                            tvDalmevio1.setText(fpart1 + " " + fpart2);
                            YoYo.with(Techniques.FadeInUp).interpolate(new DecelerateInterpolator())
                                    .playOn(tvDalmevio1);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    })
                    .playOn(tvDalmevio1);
            String fpart3 = p3;
            String fpart4 = p4;
            YoYo.with(Techniques.FadeOutUp)
                    .interpolate(new DecelerateInterpolator())
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            tvDalmevio2.setText(fpart3 + " " + fpart4);
                            YoYo.with(Techniques.FadeInDown).interpolate(new DecelerateInterpolator())
                                    .playOn(tvDalmevio2);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    })
                    .playOn(tvDalmevio2);

        } else {
            // While the QR code is showing, the hidden text lines are updated without animation,
            // so they are current when the code is hidden.
            tvDalmevio1.setText(p1 + " " + p2);
            tvDalmevio2.setText(p3 + " " + p4);
        }
    }

    private void showQRCodeWithAnimation(String phrase) {
        // The authorization icon is hidden only when it is in use, meaning continfo is not
        // negative.
        if (continfo >= 0) ivCkAutorizacao.setVisibility(View.GONE);
        YoYo.with(Techniques.FadeOutDown)
                .interpolate(new DecelerateInterpolator())
                .playOn(tvDalmevio1);
        YoYo.with(Techniques.FadeOutUp)
                .interpolate(new DecelerateInterpolator())
                .playOn(tvDalmevio2);
        // The zero-duration fade runs the listener almost at once; it builds and sets the bitmap
        // before the ZoomIn below starts after a 250 ms delay.
        YoYo.with(Techniques.FadeOut)
                .duration(0)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        Bitmap bitmap = generateQRCodeImage(phrase);
                        ivQRCode.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .playOn(ivQRCode);

        YoYo.with(Techniques.ZoomIn)
                .delay(250)
                .interpolate(new AnticipateOvershootInterpolator())
                .playOn(ivQRCode);

    }

    // The QR view animates away first; the text and authorization icon return only when that
    // animation ends.
    private void hideQRCodeWithAnimation() {
        YoYo.with(Techniques.TakingOff)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (continfo >= 0) ivCkAutorizacao.setVisibility(View.VISIBLE);
                        YoYo.with(Techniques.FadeInUp).interpolate(new DecelerateInterpolator())
                                .playOn(tvDalmevio1);
                        YoYo.with(Techniques.FadeInDown).interpolate(new DecelerateInterpolator())
                                .playOn(tvDalmevio2);
                        // The bitmap is released at the end of the animation, so the image stays
                        // visible while it flies off.
                        releaseQRCodeResources();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .playOn(ivQRCode);
    }

    private class SendToUiThreadHandler extends Handler {
        public SendToUiThreadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message inputMessage) {
            try {
                // The login check runs before any message is handled. The flag is cleared first so
                // that later queued messages do not open LoginActivity again.
                if (AppConstants.loginRequired) {
                    AppConstants.setLoginRequired(false);

                    Bundle params = new Bundle();
                    params.putInt("argprofile_ID", ProfileBLL.getInstance().getLoggedProfile().getID());
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtras(params);
                    // The current activity is finished and LoginActivity is started with the
                    // logged profile ID; the message itself is dropped.
                    getActivity().finish();
                    getActivity().startActivity(intent);
                    return;
                }

                switch (inputMessage.what) {
                    case WHAT_UPDATE_PHRASE_PROGRESS: {
                        setActualPhrase(inputMessage.getData().getString(ACTUAL_PHRASE));
                        preparePhraseToShow(getActualPhrase());

                        // The QR code is rebuilt only when it is showing; otherwise only the text
                        // changes.
                        if (isShowQRCode())
                            updateQRCodeWithAnimation(mActualPhrase);

                        break;
                    }
                    case WHAT_UPDATE_PROGRESSWHEEL: {
                        pbDalmevio.setProgress(inputMessage.getData().getInt(ACTUAL_PROGRESS_STEP, 0));
                        // The tip rotation runs only while continfo is not negative. A signed type
                        // sets it to -1, which turns the tips off until setContInfo is called.
                        if (continfo >= 0) {
                            if (getPhraseType() == PhraseType.SIGNED)
                                continfo = -1;

                            if (getPhraseType() == PhraseType.NUMERIC_SIGNED)
                                continfo = -1;

                            // A pending tip from AppConstants is shown once and restarts the
                            // counter at 1; after the increment below it is 2.
                            if (AppConstants.pendingTip != null) {
                                tvBlockedDomainMessage.setText(AppConstants.pendingTip);
                                AppConstants.pendingTip = null;
                                continfo = 1;
                            }

                            // The reset to 0 happens before the increment, so the cycle goes 1700,
                            // then 1, and shows the first tip again.
                            if (continfo >= 1700) {
                                continfo = 0;
                                tvBlockedDomainMessage.setText(R.string.tip_main_1);
                            }

                            if (continfo >= 0)
                                continfo++;

                            // Each threshold changes the text exactly once, because the counter
                            // only increases and passes each value a single time per cycle.
                            if (continfo == 300)
                                tvBlockedDomainMessage.setText(R.string.tip_main_2);
                            if (continfo == 600)
                                tvBlockedDomainMessage.setText(R.string.tip_main_3);
                            if (continfo == 900)
                                tvBlockedDomainMessage.setText(R.string.tip_main_4);
                            if (continfo == 1200)
                                tvBlockedDomainMessage.setText(R.string.tip_main_5);
                            if (continfo == 1500) {
                                // The helpdesk text is fetched only while the cache is shorter
                                // than 3 characters, and it is shown only if it is longer than 2.
                                if (strMsgBroad.length() < 3) {
                                    strMsgBroad = ApplicationBLL.getInstance().getApplication().getHelpdeskText();
                                }

                                if (strMsgBroad.length() > 2)
                                    tvBlockedDomainMessage.setText(strMsgBroad);
                            }
                        }
                        break;
                    }
                    case WHAT_UPDATE_PHRASE: {
                        setActualPhrase(inputMessage.getData().getString(ACTUAL_PHRASE));
                        preparePhraseToShow(getActualPhrase());
                        break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The old image zooms out, is recycled, and is replaced by a freshly encoded bitmap, which
         * then zooms back in.
         */
        private void updateQRCodeWithAnimation(String phrase) {
            YoYo.with(Techniques.ZoomOut)
                    .interpolate(new AccelerateInterpolator())
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            releaseQRCodeResources();
                            Bitmap bitmap = generateQRCodeImage(phrase);
                            ivQRCode.setImageBitmap(bitmap);
                            YoYo.with(Techniques.ZoomIn)
                                    .interpolate(new AnticipateOvershootInterpolator())
                                    .playOn(ivQRCode);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    })
                    .playOn(ivQRCode);
        }
    }
}
