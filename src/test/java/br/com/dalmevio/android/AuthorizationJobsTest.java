package br.com.dalmevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.profile.AppRegistry;
import app.profile.ProfileManager;
import app.soap.AppConstants;
import backend.AuthOperations;
import backend.BackendStandIn;
import backend.TestBackend;
import br.com.dalmevio.android.legacy.LegacyFacade;
import br.com.dalmevio.android.legacy.TokenJobsTest;
import br.com.dalmevio.android.model.DomainModel;
import br.com.dalmevio.android.model.SessionMessage;
import br.com.dalmevio.android.model.SettingsModel;
import br.com.dalmevio.android.login.LoginJobsTest;
import br.com.unipassbra.android.R;
import device.CameraStandIn;

/** The authorization screens' jobs, each screen started with a domain by a logged-in profile, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizationJobsTest {

    static final AuthOperations auth = AuthOperations.of(TestBackend.backend);
    static final String TEXT = "Pagamento de R$ 100,00 a Loja Exemplo";
    static final int CODE = 77;
    byte[] hook;
    BackendStandIn.Session session;

    /** As login and MainActivity leave it: a profile logged in, its session at the server, the app pointed at the stand-in. */
    @Before
    public void loggedInProfile() throws Exception {
        ReflectionHelpers.setStaticField(ProfileManager.class, "instance", null);
        TestBackend.pointTheAppAtIt();
        SettingsModel settings = AppRegistry.getInstance().getSettings();
        settings.setLevel((int) TestBackend.backend.clockOffset); // as the clock sync leaves it
        AppRegistry.getInstance().saveSettings(settings);
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        long id = 1 + new SecureRandom().nextInt(1_000_000);
        hook = TokenJobsTest.hook();
        // the stand-in finds a session by its token: no earlier test's session may hold this one
        TestBackend.backend.sessions.values().removeIf(t -> java.util.Arrays.equals(t.hook, hook));
        TestBackend.knowSession(id, key);
        session = TestBackend.backend.sessions.get(id);
        session.hook = hook;
        session.domainCodes.add(CODE);
        AppRegistry.getInstance().setSharedKey(key);
        ProfileManager pm = ProfileManager.getInstance();
        SessionMessage p = pm.buildProfile(id, "Maria", "maria@exemplo.com.br", "11999990000", "246810", 1000004242L, hook, key);
        assertTrue(pm.saveProfile(p) && pm.login(p.getID(), "246810"));
        auth.decisions.clear();
        auth.signedTexts.clear();
        auth.dataReceived.clear();
    }

    static void waitFor(BooleanSupplier done) {
        LoginJobsTest.waitFor(done, 1000);
        assertTrue(done.getAsBoolean());
    }

    /** the screens a test started: they end with it, their phrase threads and connections too */
    static final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void end() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        started.clear();
    }

    static <T extends FragmentActivity> T start(Class<T> screen) {
        DomainModel domain = new DomainModel();
        domain.setDomainId(5);
        domain.setUniqueCode(CODE);
        domain.setName("Banco Exemplo");
        ActivityController<T> c = Robolectric.buildActivity(screen, new Intent().putExtra("domainitem", domain)).setup();
        started.add(c);
        return c.get();
    }

    static DomainDetailFragment phrase(FragmentActivity a, int frame) {
        return (DomainDetailFragment) a.getSupportFragmentManager().findFragmentById(frame);
    }

    int level() { return AppRegistry.getInstance().getSettings().getLevel(); }

    /** waits until the screen's phrase is the one signed over the text */
    void waitForSigned(DomainDetailFragment f, String text) {
        waitFor(() -> f.getPhrase().equals(LegacyFacade.generateDigitalSignatureDalmevioPhrase(CODE, hook, 0, level(), text)));
    }

    @Test
    public void aPendingTransactionFromTheStandInIsShownAndAuthorized() {
        session.pending.add(TEXT);
        TransactionAuthorizerActivity a = start(TransactionAuthorizerActivity.class);
        waitFor(() -> ((TextView) a.findViewById(R.id.tvTransactionDescription)).getText().toString().equals(TEXT));
        waitForSigned(phrase(a, R.id.fragSignatureDalmevioPhrase), TEXT);
        a.findViewById(R.id.btnAutorizar).performClick();
        waitFor(a::isFinishing);
        assertEquals(List.of("true;" + TEXT), auth.decisions);
        assertTrue(session.pending.isEmpty());
    }

    @Test
    public void aTransactionFromTheStatusSlotIsRejected() {
        session.pending.add(TEXT);
        AppConstants.storeAuthorization(TEXT, 1);
        TransactionAuthorizerActivity a = start(TransactionAuthorizerActivity.class);
        assertEquals(TEXT, ((TextView) a.findViewById(R.id.tvTransactionDescription)).getText().toString());
        waitForSigned(phrase(a, R.id.fragSignatureDalmevioPhrase), TEXT);
        a.findViewById(R.id.btnAutRejeitar).performClick();
        waitFor(a::isFinishing);
        assertEquals(List.of("false;" + TEXT), auth.decisions);
    }

    @Test
    public void aWrongPhraseIsRefusedAndTheTransactionStaysPending() {
        session.pending.add(TEXT);
        AppConstants.storeAuthorization(TEXT, 1);
        TransactionAuthorizerActivity a = start(TransactionAuthorizerActivity.class);
        DomainDetailFragment f = phrase(a, R.id.fragSignatureDalmevioPhrase);
        waitForSigned(f, TEXT);
        f.setPhrase("ACDE1234");
        a.findViewById(R.id.btnAutorizar).performClick();
        waitFor(() -> a.getString(R.string.msg_validacao_dalmevio_invalido).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals(List.of(TEXT), session.pending);
        assertTrue(auth.decisions.isEmpty());
    }

    /** A short text is verified (the servlet hands a data to sign), then the phrase over that data is sent. */
    @Test
    public void aTextIsSignedAndSent() {
        DigitalSignatureActivity a = start(DigitalSignatureActivity.class);
        EditText text = a.findViewById(R.id.etInfoToSign);
        DomainDetailFragment f = phrase(a, R.id.fragSignatureDalmevioPhrase);
        text.setText("ABC1234");
        waitForSigned(f, "ABC1234");
        a.findViewById(R.id.btnAssAutorizar).performClick();
        waitFor(() -> a.state == 3);
        String data = text.getText().toString();
        assertTrue(data, data.startsWith(".Acesso ABC1234 "));
        waitForSigned(f, data);
        a.findViewById(R.id.btnAssAutorizar).performClick();
        waitFor(() -> !auth.signedTexts.isEmpty());
        assertEquals(List.of(data), auth.signedTexts);
    }

    @Test
    public void anEmptyTextIsNotSigned() throws Exception {
        DigitalSignatureActivity a = start(DigitalSignatureActivity.class);
        a.findViewById(R.id.btnAssAutorizar).performClick();
        Thread.sleep(2500); // the send loop's turn
        assertEquals(0, a.state);
        assertTrue(auth.signedTexts.isEmpty());
    }

    @Test
    public void aSecureDataSessionShowsItsCodeAndSendsTheSignedRequest() {
        auth.dataRequests.add("Acesso ao portal Exemplo");
        DataSecureActivity a = start(DataSecureActivity.class);
        TextView code = a.findViewById(R.id.tvDataSecureRequestCode);
        waitFor(() -> code.getText().length() > 0);
        waitForSigned(phrase(a, R.id.fragSignatureDalmevioPhrase), code.getText().toString());
        ((EditText) a.findViewById(R.id.etDataSec)).setText("minha senha");
        a.findViewById(R.id.btnIntAutorizar).performClick();
        waitFor(() -> !auth.dataReceived.isEmpty());
        assertEquals(List.of("minha senha"), auth.dataReceived);
        waitFor(() -> code.getText().length() == 0);
    }

    /** Rejecting went to a state nothing handled: the screen stayed stuck; now it queries again. */
    @Test
    public void aRejectedRequestIsNotSentAndTheScreenQueriesAgain() {
        auth.dataRequests.addAll(List.of("Primeira", "Segunda"));
        DataSecureActivity a = start(DataSecureActivity.class);
        TextView code = a.findViewById(R.id.tvDataSecureRequestCode);
        waitFor(() -> code.getText().length() > 0);
        String first = code.getText().toString();
        a.findViewById(R.id.btnIntRejeitar).performClick();
        a.findViewById(R.id.btnIntReload).performClick();
        waitFor(() -> code.getText().length() > 0 && !code.getText().toString().equals(first));
        assertTrue(auth.dataRequests.isEmpty() && auth.dataReceived.isEmpty());
        String wait = a.getString(R.string.info_aguarde_s);
        a.findViewById(R.id.btnIntRejeitar).performClick();
        a.findViewById(R.id.btnIntReload).performClick(); // a third query within 40 s is put off with a notice
        waitFor(() -> ShadowToast.showedToast(wait));
        ShadowToast.reset();
        a.findViewById(R.id.btnIntReload).performClick(); // and the screen still answers its buttons
        waitFor(() -> ShadowToast.showedToast(wait));
        assertTrue(ShadowToast.showedToast(wait));
    }

    /** The offline phrase: a day code between 10010 and 28250 moves the phrase that many days back; others give 10664's. */
    @Test
    public void anAccessCodeYieldsItsPhraseAndAnOutOfRangeOneTheDefault() {
        AcessoCodActivity a = start(AcessoCodActivity.class);
        DomainDetailFragment f = phrase(a, R.id.fragAcodDalmevioPhrase);
        EditText code = a.findViewById(R.id.etAcod);
        code.setText("10020");
        waitFor(() -> f.getPhrase().equals(LegacyFacade.generateDalmevioPhraseL(CODE, hook, 0, level() - 20 * 86400000L)));
        code.setText("5");
        waitFor(() -> f.getPhrase().equals(LegacyFacade.generateDalmevioPhraseL(CODE, hook, 0, level() - 664 * 86400000L)));
    }

    /** The access code screen's scan button: the reader (started once) decodes the camera's picture into the field. */
    static void scan(Activity a, Bitmap picture) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        while (shadowOf(a).getNextStartedActivity() != null) ; // the previous picture request
        a.findViewById(R.id.btnAcodQrcode).performClick();
        ShadowActivity.IntentForResult reader = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(QrCodeActivity.class.getName(), reader.intent.getComponent().getClassName());
        shadowOf(a).getNextStartedActivity();
        assertNull(shadowOf(a).getNextStartedActivity()); // started once
        QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class, reader.intent).setup().get();
        CameraStandIn.shoot(qr, picture);
        assertTrue(qr.isFinishing());
        shadowOf(a).receiveResult(reader.intent, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
    }

    @Test
    public void aQrPictureFillsTheFieldAndAPictureWithoutOneIsRefused() {
        AcessoCodActivity a = start(AcessoCodActivity.class);
        scan(a, CameraStandIn.picture("10020"));
        assertEquals("10020", ((EditText) a.findViewById(R.id.etAcod)).getText().toString());
        scan(a, Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        assertEquals("10020", ((EditText) a.findViewById(R.id.etAcod)).getText().toString());
        assertEquals(a.getString(R.string.barcode_scanner_return_error), ShadowToast.getTextOfLatestToast());
    }
}
