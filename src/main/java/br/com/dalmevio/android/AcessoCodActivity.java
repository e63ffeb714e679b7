/*
 * Shows the phrase fragment for a domain picked earlier, and lets the user type or scan a numeric
 * code that is clamped and passed to the fragment as its time offset. onCreate reads the domain
 * from the intent or from saved state, builds the fragment, and wires the text watcher and both
 * buttons. Typed edits reach the fragment through a 600 ms debounce timer. A scan result is
 * written into the input field, which in turn triggers the watcher. The QR button checks camera
 * permission first, and the permission callback starts the scan once permission is granted.
 */
package br.com.dalmevio.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import br.com.dalmevio.android.model.DomainModel;
import br.com.unipassbra.android.R;
import tracing.ClickTracer;
import br.com.dalmevio.android.type.PhraseType;
import app.soap.BarcodeScannerHelper;
import app.soap.DeviceInfo;
import app.profile.ProfileManager;
import session.SessionManager;

/**
 * 
 * Tela exibida após a escolha de um domínio, 
 * para exibição da frase dalmevio.
 *
 */
public class AcessoCodActivity extends DalmevioActivity {
	/**
	 * Created in onCreate; every time offset computed from the code field is sent to it.
	 */
	private DomainDetailFragment phraseFragment;
	private int domainId = 0;
	private Button sendButton = null;
	private EditText codeInput;

	/**
	 * Holds the latest pending debounce timer; each text change cancels it, so only the last edit
	 * within 600 ms reaches the fragment.
	 */
	private Timer debounceTimer;
	private int selectedCode = 0;

	private int scanPending = 0;
	private Button qrCodeButton = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a session or an active profile the screen closes at once, and the return skips
		// the layout and fragment setup.
		if(SessionManager.getSession() == null || ProfileManager.getInstance().getActiveProfile() == null){
			finish();
			return;
		}
		setContentView(R.layout.activity_acesso_cod);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		TextView tvDomainName = (TextView) findViewById(R.id.tvAcodDomainName);

		DomainModel domain;
		// On a fresh start the domain comes from the launching intent; after recreation it comes
		// from the bundle written in onSaveInstanceState.
		if(savedInstanceState == null){
			domain = getIntent().getParcelableExtra("domainitem");
			phraseFragment = DomainDetailFragment.newInstanceWithoutAuth(domain, -1);
		}else{
			domain =  savedInstanceState.getParcelable("domainitem");
			phraseFragment = DomainDetailFragment.newInstanceWithoutAuth(domain, -1);		
		}
		
		domainId = domain.getDomainId();
		tvDomainName.setText(domain.getName());
		
		codeInput = (EditText) findViewById(R.id.etAcod);
		codeInput.addTextChangedListener (new CodeTextWatcher() ) ; 

		
		// An empty field parses as 0, which falls outside 10010..28250 and so becomes 10664; for
		// example "12000" stays 12000, while "9000" or "abc" becomes 10664.
		String codeStr = "0";
		if(codeInput.getText() != null && codeInput.getText().toString().length() >  0) codeStr = codeInput.getText().toString();
		int code = 10664;
		try{
			code = Integer.parseInt(codeStr);
		}catch(Exception e){

		}
		if(code < 10010 || code > 28250) code = 10664;
		phraseFragment.setTimeOffset(code);

		phraseFragment.setPhraseType(PhraseType.DEFAULT);
		
		//inicializacao do fragment da frase Dalmevio
		getSupportFragmentManager().beginTransaction().replace(R.id.fragAcodDalmevioPhrase, phraseFragment).commit();

		sendButton = (Button) findViewById(R.id.btnAcodEnv);
		qrCodeButton = (Button) findViewById(R.id.btnAcodQrcode);

		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClickTracer.onClickEnter(v);
				try{
					// Stores the field as an integer in selectedCode, or 0 when the text is not a
					// number.
					int strCount = 0;
					try {
						if(codeInput.getText() != null) strCount = Integer.parseInt(codeInput.getText().toString());
					} catch (Exception e) {
						strCount = 0;
					}
					selectedCode = strCount;
				}finally{
					ClickTracer.onClickExit();
				}
			}
		});


		qrCodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClickTracer.onClickEnter(v);
				try{
					// Without camera permission the scan waits for onRequestPermissionsResult.
					if (!BarcodeScannerHelper.hasCameraPermission(AcessoCodActivity.this)) {
						BarcodeScannerHelper.requestCameraPermission(AcessoCodActivity.this);
					}
					else {
						startQrScan();
					}
				}finally{
					ClickTracer.onClickExit();
				}
			}
		});
		
		phraseFragment.setTimeOffset(code);
	}

	private void startQrScan() {
		Intent x = new Intent(AcessoCodActivity.this, QrCodeActivity.class);
		Bundle bX = new Bundle();
		bX.putInt("TIPODELEITURA", 1);
		bX.putInt("PARAMLEITURAS", 1);
		bX.putString("SEPARADOR", ";");
		bX.putString("Titulo", "Leitura de imagens com codigo"); 
		x.putExtras(bX);
		// Request code 236 routes the scanner's answer to the matching case in onActivityResult.
		startActivityForResult(x, 236);
		scanPending = 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 236:{
			if (resultCode == RESULT_OK) {
				// Only a result whose STRRESULT equals "OK" is accepted; a null intent or any
				// other value shows an error toast.
				if (data==null || data.getExtras().getString("STRRESULT") == null || data.getExtras().getString("STRRESULT").compareTo("OK") != 0) {
					Toast res1 = Toast.makeText(getBaseContext(), R.string.barcode_scanner_return_error, Toast.LENGTH_LONG);
					res1.show();
				} else {
					String erroBuscaCtrlFim = data.getExtras().getString("RETLEITURA");
					if (erroBuscaCtrlFim == null) erroBuscaCtrlFim = "";

					// Setting the text fires CodeTextWatcher, so the scanned value reaches the
					// fragment after the debounce delay.
					codeInput.setText(erroBuscaCtrlFim);
				}
			}

			break;
		}

		default: {
			super.onActivityResult(requestCode, resultCode, data);
		}
		}
	}

	private class CodeTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(final Editable s) {
			// TextWatcher calls onTextChanged before this method, so the previous timer is already
			// cancelled and each edit schedules a fresh 600 ms task.
			debounceTimer = new Timer();
			debounceTimer.schedule(new TimerTask(){ 
				@Override
				public void run() {
					// Runs on the Timer's own thread, not the UI thread, and applies the same
					// parse and clamp as onCreate.
					String codeStr = "0";
					if(s != null && s.toString().length() >  0) codeStr = s.toString();
					int code = 10664;
					try{
						code = Integer.parseInt(codeStr);
					}catch(Exception e){

					}
					if(code < 10010 || code > 28250) code = 10664;
					phraseFragment.setTimeOffset(code);
				}
			}, 600L);

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {	
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (debounceTimer != null) debounceTimer.cancel();
		}


	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch(requestCode){
		// The permission is checked again directly instead of reading grantResults; if granted the
		// scan starts, otherwise a toast is shown.
		case 208: 
			if (!BarcodeScannerHelper.hasCameraPermission(AcessoCodActivity.this)) {
				Toast res2 = Toast
					.makeText(getBaseContext(), R.string.install_barcode_scanner_dialog_message, Toast.LENGTH_LONG);
				res2.show();
			} else {
				startQrScan();
			}
			break;
		}
	}
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ClickTracer.onMenuItemClickEnter(item);
		try{
			switch (item.getItemId()) {
			case android.R.id.home:
				// Up navigation closes the screen and reports RESULT_OK to the caller.
				setResult(RESULT_OK);
				finish();
				return true;
			}
			return super.onOptionsItemSelected(item);
		}finally{
			ClickTracer.onMenuItemClickExit();
		}
	}
	
	@Override
	protected void onResume(){
		super.onResume();

		DeviceInfo.setSoftInputAdjust(this.getWindow());

		// On every resume the current field value is applied again, using the same parse and clamp
		// as onCreate.
		String codeStr = "0";
		if(codeInput.getText() != null && codeInput.getText().toString().length() >  0) codeStr = codeInput.getText().toString();
		int code = 10664;
		try{
			code = Integer.parseInt(codeStr);
		}catch(Exception e){

		}
		if(code < 10010 || code > 28250) code = 10664;
		phraseFragment.setTimeOffset(code);
		phraseFragment.setDataInformation("Permite a valida\u00e7\u00e3o da frase em ambientes e sistemas sem conectividade com o Exemplo Pass.");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the domain from the original intent so that onCreate can restore it after
		// recreation.
		outState.putParcelable("domainitem",  getIntent().getParcelableExtra("domainitem"));
		super.onSaveInstanceState(outState);
	}
	
}
