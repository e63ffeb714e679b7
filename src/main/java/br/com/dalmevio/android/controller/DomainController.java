package br.com.dalmevio.android.controller;

import android.app.Activity;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.net.SoapClient;
import app.profile.ProfileManager;
import br.com.dalmevio.android.DomainNavigationListener;
import br.com.dalmevio.android.model.DomainModel;
import br.com.unipassbra.android.R;

/** <b>Cadastro de um dominio pelo seu codigo: getDomainDetails no servidor, o dominio gravado no perfil logado.</b> */
public class DomainController {

	private final Activity activity;

	public DomainController(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Consulta o dominio do codigo no servidor (fora da thread da tela) e o grava no perfil; a tela atual e avisada.
	 */
	public void performDomainCreate(final String simpleCode, final boolean favorite) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SoapClient client = new SoapClient(null);
				final DomainModel domain = client.getDomainDetails(simpleCode.trim(),
						ProfileManager.getInstance().getActiveProfile(), favorite);
				final String message = domain != null ? null
						: client.status != null && client.status[1] != null ? client.status[1] : client.message;
				client.abort();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (domain == null) {
							Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
							return;
						}
						Toast.makeText(activity, activity.getString(R.string.domain_add_success, domain.getName()),
								Toast.LENGTH_LONG).show();
						Fragment current = activity instanceof FragmentActivity ? ((FragmentActivity) activity)
								.getSupportFragmentManager().findFragmentById(R.id.content_frame) : null;
						if (current instanceof DomainNavigationListener)
							((DomainNavigationListener) current).onDomainUpdated(domain);
					}
				});
			}
		}).start();
	}
}
