/*
 * Runs a small session protocol against AppConstants.sessionServerUrl. Each call builds a
 * ';'-joined payload, encrypts it with seckey and posts it with the token, email and domain
 * through ServletDataExchange. It then polls for a ';'-separated reply. requestDataSecStatus (IR
 * 1) or requestDataSecStatusIdentificado (IR 3) must succeed first, since they set strIdSession
 * and the server-given destkey. sendDataSec (IR 2) depends on both. Each call reports through the
 * shared public fields strCodRet, iStatusRet and strStatusMensagem, which every request
 * overwrites.
 */
package br.com.dalmevio.android.task;

import br.com.dalmevio.android.util.AshUtil;
import app.soap.AppConstants;
import br.com.dalmevio.android.util.CryptoUtil;

public class DataSecTasksComm {

	public String strStatusMensagem = "";

	public String strDadosRet = "";

	public String strCodigo = "";

	public String strDescricao = "";

	/**
	 * Holds "OK" or "NO" as sent by the server, or "ERRO" for any local or protocol failure.
	 */
	public String strCodRet = "";

	private String strIdSession = "";

	/**
	 * Holds 1 for an OK reply, 0 for NO and -1 for any error.
	 */
	public int iStatusRet = 0;

	private String strIdToken = "";

	private String strEmail = "";

	private int idDomain = 0;


	private byte[] seckey = null;

	/**
	 * Holds the key decoded from the hex in an OK status reply; sendDataSec encrypts its inner
	 * data with it.
	 */
	private byte[] destkey = null;

	public DataSecTasksComm( byte[] seckey, final String strIdToken, final String strEmail, final int idDomain) {
		super();
		this.seckey = seckey;
		this.strIdToken = strIdToken;
		this.strEmail = strEmail;
		this.idDomain = idDomain;

	}

	/**
	 * Drops both keys, the identity and the session, so sendDataSec answers "Sessao invalida"
	 * until a new status request succeeds; strCodRet, strStatusMensagem, strDescricao and
	 * strDadosRet keep their last values.
	 */
	public void Clear() {
		this.seckey = null;
		this.destkey = null;
		this.strIdToken = "";
		this.strEmail = "";
		this.strCodigo = "";
		this.strIdSession = "";
		this.idDomain = 0;
		this.iStatusRet = 0;
	}

	public boolean requestDataSecStatus() {

		boolean bRetorno = false;

		try {

			long currentTimeMillis = System.currentTimeMillis();

			// The session id is the current millisecond count modulo 10000, so 1700000012345 gives
			// "2345" and a remainder under 10 gives a one-character id.
			this.strIdSession = Integer.toString((int) (currentTimeMillis - ((currentTimeMillis / 10000) * 10000)));

			this.strStatusMensagem = "Operacao não efetuada";

			String strDominio = Integer.toString(this.idDomain);

			String strDados = this.strIdSession+";1;" + strDominio;

			// The server receives the session id both in clear as IS and inside the encrypted DT.
			String strCriptografado = CryptoUtil.encrypt(strDados, this.seckey);

			ServletDataExchange exchange = new ServletDataExchange(7);

			exchange.AddParametro("IS", this.strIdSession);
			exchange.AddParametro("IR", "1");
			exchange.AddParametro("ID", this.strIdToken );
			exchange.AddParametro("IDD", this.strEmail);
			exchange.AddParametro("DOM", strDominio);
			exchange.AddParametro("DT", strCriptografado );
			exchange.AddParametro("DTD", "NA");

			// Only a null result from LoadFromUrl leads on to polling; any other result is
			// reported as an internal failure.
			if( (exchange.LoadFromUrl( AppConstants.sessionServerUrl )) == null ) {

				String strRetorno = "";

				// Polls every 100 ms up to 300 times, waiting about 30 seconds, and stops at the
				// first non-null reply.
				for(int i=0; i < 300; i++)
				{
					Thread.sleep(100);

					strRetorno = exchange.getReturnData();

					if( strRetorno != null ) {
						break;
					}
				}

				if(strRetorno != null) {

					// The reply's first field is the code. NO gives status 0 with the message in
					// field 1. OK gives status 1, the code in field 1, the hex key in field 2 and
					// the description in field 3. Any other code gives -1.
					String[] data = strRetorno.split(";");

					if( (data != null) && (data.length >= 2)) {

						this.strCodRet = data[0];

						if( this.strCodRet.compareTo("NO")  == 0 ) {

							this.iStatusRet = 0;

							this.strStatusMensagem = data[1];

						} else {
							if (this.strCodRet.compareTo("OK")  == 0) {

								this.iStatusRet = 1;

								this.strStatusMensagem = "Operação efetuada com sucesso";

								this.strCodigo = data[1];

								this.destkey  = AshUtil.getBytesFromStrHex( data[2] );

								this.strDescricao = data[3];

							} else {

								this.strCodRet = "ERRO";

								this.iStatusRet = -1;

								this.strStatusMensagem = data[1];

								return bRetorno;

							}
						}

						// True for both OK and NO replies, so callers must read iStatusRet to tell
						// acceptance from refusal.
						bRetorno = true;
					} else {
						this.strCodRet = "ERRO";

						this.iStatusRet = -1;

						this.strStatusMensagem = "Falha na recepcao dos dados do servidor Bradesco Dalmevio";

						return bRetorno;
					}

				} else {

					// No reply arrived within the polling window.
					this.iStatusRet = -1;

					this.strCodRet = "ERRO";

					this.strDadosRet = null;

					this.strStatusMensagem = "Falha de comunicacao com o servidor Dalmevio";

					return bRetorno;
				}
			} else {
				this.strCodRet = "ERRO";

				this.iStatusRet = -1;

				this.strStatusMensagem = "Falha interna";
			}



		}catch (Exception e) {
			this.strCodRet = "ERRO";

			this.iStatusRet = -1;

			this.strStatusMensagem = "Erro:"+e.getMessage();
		}

		return bRetorno;

	}

	public boolean requestDataSecStatusIdentificado(final String strTitulo, final String strLogradouro) {

		boolean bRetorno = false;

		try {

			String strRetorno = "";

			long currentTimeMillis = System.currentTimeMillis();

			this.strIdSession = Integer.toString((int) (currentTimeMillis - ((currentTimeMillis / 10000) * 10000)));

			this.strStatusMensagem = "Operacao não efetuada";

			String strDominio = Integer.toString(this.idDomain);

			// The title and street are joined with ';' as given, after the session id, before
			// encryption with seckey.
			String strDados = this.strIdSession+ ";" + strTitulo + ";" + strLogradouro ;

			String strCriptografado = CryptoUtil.encrypt(strDados, this.seckey);

			ServletDataExchange exchange = new ServletDataExchange(7);

			exchange.AddParametro("IS", this.strIdSession);
			// Request type 3 differs from requestDataSecStatus only in this code and in carrying
			// the title and street instead of the fixed "1" and domain.
			exchange.AddParametro("IR", "3");
			exchange.AddParametro("ID", this.strIdToken );
			exchange.AddParametro("IDD", this.strEmail);
			exchange.AddParametro("DOM", strDominio);
			exchange.AddParametro("DT", strCriptografado );
			exchange.AddParametro("DTD", "NA");

			if( (exchange.LoadFromUrl( AppConstants.sessionServerUrl )) == null ) {

				for(int i=0; i < 300; i++)
				{
					Thread.sleep(100);

					strRetorno = exchange.getReturnData();

					if( strRetorno != null ) {
						break;
					}
				}

				if( strRetorno != null ){

					String[] data = strRetorno.split(";");

					if( (data != null) && (data.length >= 2)) {

						this.strCodRet = data[0];

						if( this.strCodRet.compareTo("NO")  == 0 ) {

							this.iStatusRet = 0;

							this.strStatusMensagem = data[1];

						} else {
							if (this.strCodRet.compareTo("OK")  == 0) {

								this.iStatusRet = 1;

								this.strStatusMensagem = "Operação efetuada com sucesso";

								this.strCodigo = data[1];

								this.destkey  = AshUtil.getBytesFromStrHex( data[2] );

								this.strDescricao = data[3];

							} else {

								this.strCodRet = "ERRO";

								this.iStatusRet = -1;

								this.strStatusMensagem = data[1];

								return bRetorno;

							}
						}

						bRetorno = true;
					} else {
						this.strCodRet = "ERRO";

						this.iStatusRet = -1;

						this.strStatusMensagem = "Falha na recepcao dos dados do servidor Bradesco Dalmevio";

						return bRetorno;
					}

				} else {

					this.iStatusRet = -1;

					this.strCodRet = "ERRO";

					this.strDadosRet = null;

					this.strStatusMensagem = "Falha de comunicacao com o servidor Dalmevio";

					return bRetorno;
				}
			} else {
				this.strCodRet = "ERRO";

				this.iStatusRet = -1;

				this.strStatusMensagem = "Falha interna";
			}



		}catch (Exception e) {
			this.strCodRet = "ERRO";

			this.iStatusRet = -1;

			this.strStatusMensagem = "Erro:"+e.getMessage();
		}

		return bRetorno;

	}

	public boolean sendDataSec(final String strDadosImp, final String strTipoImp, final String strOperacao) {

		boolean bRetorno = false;

		try {

			// A session id of at least two characters and a key from an OK status reply are both
			// required; otherwise the method fails before any network call.
			if( (this.strIdSession.length() < 2) || (this.destkey == null) ) {

				this.strCodRet = "ERRO";

				this.iStatusRet = -1;

				this.strStatusMensagem = "Sessao invalida";

				return false;
			}

			String strRetorno = "";

			this.strStatusMensagem = "Operacao não efetuada";

			String strDominio = Integer.toString(this.idDomain);

			// The caller's data is encrypted first with destkey. It is embedded as the last field
			// of session;tipo;operacao;cipher, and that whole line is then encrypted again with
			// seckey.
			String strDadosCriptografados = CryptoUtil.encrypt(strDadosImp, this.destkey);

			String strDados = this.strIdSession+";" + strTipoImp + ";" + strOperacao + ";" + strDadosCriptografados;

			String strCriptografado = CryptoUtil.encrypt(strDados, this.seckey);

			ServletDataExchange exchange = new ServletDataExchange(7);

			exchange.AddParametro("IS", this.strIdSession);
			exchange.AddParametro("IR", "2");
			exchange.AddParametro("ID", this.strIdToken );
			exchange.AddParametro("IDD", this.strEmail);
			exchange.AddParametro("DOM", strDominio);
			exchange.AddParametro("DT", strCriptografado );
			exchange.AddParametro("DTD", "NA");

			if( (exchange.LoadFromUrl( AppConstants.sessionServerUrl )) == null ) {

				for(int i=0; i < 300; i++)
				{
					Thread.sleep(100);

					strRetorno = exchange.getReturnData();

					if( strRetorno != null ) {
						break;
					}
				}

				if( strRetorno != null ){

					String[] data = strRetorno.split(";");

					if( (data != null) && (data.length >= 2)) {

						this.strCodRet = data[0];

						if( this.strCodRet.compareTo("NO")  == 0 ) {

							this.iStatusRet = 0;

							this.strStatusMensagem = data[1];

						} else {
							if (this.strCodRet.compareTo("OK")  == 0) {

								this.iStatusRet = 1;

								// On OK the status message comes from the server's field 1, and no
								// code, key or description is read.
								this.strStatusMensagem = data[1];

							} else {

								this.strCodRet = "ERRO";

								this.iStatusRet = -1;

								this.strStatusMensagem = data[1];

								return bRetorno;

							}
						}

						bRetorno = true;
					} else {
						this.strCodRet = "ERRO";

						this.iStatusRet = -1;

						this.strStatusMensagem = "Falha na recepcao dos dados do servidor Bradesco Dalmevio";

						return bRetorno;
					}

				} else {

					this.iStatusRet = -1;

					this.strCodRet = "ERRO";

					this.strDadosRet = null;

					this.strStatusMensagem = "Falha de comunicacao com o servidor Dalmevio";

					return bRetorno;
				}
			} else {
				this.strCodRet = "ERRO";

				this.iStatusRet = -1;

				this.strStatusMensagem = "Falha interna";
			}



		}catch (Exception e) {
			this.strCodRet = "ERRO";

			this.iStatusRet = -1;

			this.strStatusMensagem = "Erro:"+e.getMessage();
		}

		return bRetorno;

	}


}
