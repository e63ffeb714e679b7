package br.com.dalmevio.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import br.com.dalmevio.android.login.LoginActivity;
import br.com.dalmevio.android.login.LoginJobsTest;
import br.com.unipassbra.android.R;

/** The main screen, reached from the start through the password login. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest {

	@Before
	public void start() {
		new LoginJobsTest().freshProfileManager();
	}

	@Test
	public void theDrawerShowsTheLoggedInProfile() {
		LoginJobsTest.createProfile("Maria");
		LoginActivity login = LoginJobsTest.launch(new Intent());
		LoginJobsTest.typeAndLogin(login, LoginJobsTest.PASSWORD);
		LoginJobsTest.waitFor(() -> ShadowDialog.getLatestDialog() != null); // the biometric offer: declined
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		LoginJobsTest.waitFor(login::isFinishing);
		Intent next = shadowOf(login).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Maria", ((TextView) main.findViewById(R.id.tvDrawerProfileName)).getText().toString());
		assertEquals("maria@exemplo.com.br", ((TextView) main.findViewById(R.id.tvDrawerEmailAddress)).getText().toString());
	}
}
