/*
 * Sends labelled string parameters to a server URL as a form-encoded POST on an AsyncTask and lets
 * callers poll for the first line of the reply. A caller fills the parameter arrays with
 * AddParametro, starts the request with LoadFromUrl, then polls getReturnData every 100 ms until
 * it stops returning null; the three request methods here follow that pattern with a 60 second
 * limit. PostURL runs on the background thread and writes strDataRet, isResultadoOk and the
 * iInitStatus progress code, which the polling thread reads. Error replies produced locally start
 * with '@'.
 */
package br.com.dalmevio.android.task;

import android.os.AsyncTask;

import br.com.dalmevio.android.legacy.LegacyUtil;
import br.com.dalmevio.android.model.ProfileItem;
import br.com.dalmevio.android.util.AshUtil;
import app.soap.AppConstants;
import br.com.dalmevio.android.util.CryptoUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

public class ServletDataExchange
{
  /**
   * Labels and values are parallel arrays of capacity totalparametros; indParametroAtual is how
   * many slots are filled, and only those slots are sent.
   */
  public String[]        LstLblParm    = null;
  public String[]        LstValParm    = null;
  public int             totalparametros;
  public int             indParametroAtual = 0;
  /**
   * Non-null from LoadFromUrl onwards; only ResetParametros clears it, so a second LoadFromUrl on
   * the same instance without a reset answers "Conexao ocupada".
   */
  public LeitorAsync            LeitorThread = null;
  public String          strResultado  = null;
  public boolean         isResultadoOk = false;
  /**
   * Reply line read by getReturnData; it is written only by PostURL and is not cleared by
   * LoadFromUrl or ResetParametros.
   */
  public String          strDataRet    = null;
  /**
   * Progress code built by PostURL: 1 at entry, 2 or 3 after building the body, +10 per stage
   * reached and +1000/2000/3000/4000 for the kind of failure, then +10000 at the end.
   */
  public int             iInitStatus   = 0;

  /**
   * Capacity must cover every AddParametro call; the request methods here add five or six
   * parameters, and extra ones are dropped with a false return.
   */
  public ServletDataExchange( int iTotalParametros )
  {
    ResetParametros( iTotalParametros );
  }
  //---------------------------------
  public String SolicitaEmailCodRec( String pstrUsuario, String pstrTelefone, String pstrCodigo )
  {
    String strRet = "";

    try {
      String sCodigo = AshUtil.getNumbersFromString(pstrCodigo, 9);
      AddParametro( "ParUsuario",    pstrUsuario );
      AddParametro( "ParIdComm",     "2504" );
      AddParametro( "ParDominio",    AppConstants.domainName);
      AddParametro( "ParTelefone",   pstrTelefone);
      AddParametro( "ParIdCheck",    sCodigo );

      // A non-null result means an earlier request still owns LeitorThread, so nothing was sent.
      strRet = LoadFromUrl( AppConstants.infoServerUrl );
      if( strRet != null ){
        strRet = "Canal de comunicacao ocupado, tente mais tarde";
      } else {
        strRet = null;
        //  aguarda conclusao da tarefa
        for( int i=0; i<60000/100; i++ ) {
          Thread.sleep( 100 );
          strRet = getReturnData();
          //  verifica se houve retorno, caso sim dispara o processamento
          if( strRet != null ) {
            break;
          }
        }
        if( strRet == null ) {
          // Zero means PostURL never started, so no request was attempted; any positive code is
          // shown in the timeout text for diagnosis.
          int iInitStatus = checkInitOk();
          if( iInitStatus > 0 ){
            strRet = "Timeout Info(" + iInitStatus + ")";
          } else {
            strRet = "A operacao nao foi iniciada";
          }
        }
      }
    }
    catch (Exception e) {
      strRet = "Erro local : " + e.getMessage();
    }
    return strRet;
  }

    //---------------------------------
    public String ValidaUsuarioAD( ProfileItem xProfile, String pCodigo)
    {
        String strRet = "";

        try {
            String pstrUsuario  = xProfile.getProfileDetail().getEmailAddress();
            String pstrTelefone = xProfile.getProfileDetail().getPhoneNumber();
            String pstrIdCheck  = xProfile.getToken().getTokenID().toString();

            if (pstrIdCheck == null) {
                pstrIdCheck = "0";
            }
            if (pstrIdCheck.length() < 1) {
                pstrIdCheck = "0";
            }

            //  verifica se o formato do email e valido
            int   itentlogin = pstrUsuario.indexOf('@');
            String strTentLogin = pstrUsuario;
            if (itentlogin > 1) {
                //  Obtem sessao criptografada
                String strIdComm = Long.toString(xProfile.getSessionID());

                //  Obtem codigo criptografado com a chave compartilhada
                String Encrypted = CryptoUtil.encrypt(pCodigo, xProfile.getSharedKey());

                // Seta parametros para pedido de Token
                AddParametro("ParUsuario", strTentLogin);                     //  Usuario
                AddParametro("ParInformacao", Encrypted);                     //  Codigo criptografado
                AddParametro("ParIdComm", strIdComm);                         //  IdComm
                AddParametro("ParDominio", strTentLogin.substring(itentlogin+1)); //  Dominio
                AddParametro("ParTelefone", pstrTelefone);                    //  Telefone
                AddParametro("ParIdCheck", pstrIdCheck);                      //  Id.Token

                // Exceptions from the profile getters or the encryption are caught below and
                // returned as "Erro local" text instead of propagating.
                strRet = LoadFromUrl(AppConstants.infoServerUrl);
                if (strRet != null) {
                    strRet = "Canal de comunicacao ocupado, tente mais tarde";
                } else {
                    strRet = null;
                    //  aguarda conclusao da tarefa
                    for (int i = 0; i < 60000 / 100; i++) {
                        Thread.sleep(100);
                        strRet = getReturnData();
                        //  verifica se houve retorno, caso sim dispara o processamento
                        if (strRet != null) {
                            break;
                        }
                    }
                    if (strRet == null) {
                        int iInitStatus = checkInitOk();
                        if (iInitStatus > 0) {
                            strRet = "Timeout Info(" + iInitStatus + ")";
                        } else {
                            strRet = "A operacao nao foi iniciada";
                        }
                    }
                }
            } else {
                strRet = "Email Invalido: " + strTentLogin;
            }
        }
        catch( Exception e ){
            strRet = "Erro local : " + e.getMessage();
        }
        return strRet;
    }

  //---------------------------------
  public String ObtemStatusOperacoesSrv( String strDominio )
  {
    String strRet = null;

    try {
      // Null or empty input returns null before any parameter is added or request started.
      if( strDominio == null ){
        return null;
      }
      if( strDominio.length() < 1 ){
        return null;
      }

      AddParametro( "ParUsuario",    "INDEFINIDO" );
      AddParametro( "ParIdComm",     "2504" );
      AddParametro( "ParDominio",    AppConstants.statusDomain);
      AddParametro( "ParTelefone",   "INDEFINIDO");
      AddParametro( "ParIdCheck",    strDominio );

      strRet = LoadFromUrl( AppConstants.infoServerUrl );
      if( strRet != null ){
        //  Se houver mensagem de erro, sai sem informacao
        return null;
      } 

      //  aguarda conclusao da tarefa
      int iTotalTimeout = 60000 / 100;
      for( int i=0; i<iTotalTimeout; i++ ) {
        Thread.sleep( 100 );
        strRet = getReturnData();
        if( strRet != null ) {
          break;
        }
      }
      // Only replies with a ';' after the first character count: "OK;3" is kept, while ";x" and
      // the '@' error lines without ';' become null. A timeout also leaves null.
      if( strRet != null && strRet.indexOf(';') < 1 ){
        strRet = null;
      }
    }
    catch(Exception e ){
      strRet = null;
    }
    return strRet;
  }
  //---------------------------------
  public int checkInitOk()
  {
    return iInitStatus;
  }

  //---------------------------------
  public String getReturnData()
  {
    // Null means still pending, so callers keep polling; once the flag is set the result is never
    // null.
    if( !isResultadoOk ){
      return null;
    }
    if( strDataRet == null ){
      return "@Resultado nulo";
    }
    return strDataRet;
  }
  //---------------------------------
  public boolean isDataCheckSignOk( String strValor, String strChaveIncluso )
  {
    try {
      // Bytes use the platform default charset, so the signature check depends on the server
      // signing the same byte encoding.
      byte[] arrchmin = strValor.getBytes();
      byte[] assinatura = AshUtil.getBytesFromStrHex(strChaveIncluso);
      if (assinatura == null) return false;
      // Any exception during conversion or verification falls through to false.
      boolean bRet = LegacyUtil.verifySignature( arrchmin, assinatura, AppConstants.SIGNATURE_KEY );
      if( bRet == true ){
        return true;
      }
    } catch (Exception e) {
    }
    return false;
  }

  //---------------------------------
  public String CutDataOnString( String pstrSenhaFull, String pstrDataRef )
  {
    try {
      // Cuts at the first occurrence of the marker: "abc#123" with "#" gives "abc"; an absent
      // marker returns the input unchanged, and a null input or marker returns the input as it
      // was.
      int iPos = pstrSenhaFull.indexOf(pstrDataRef);
      if( iPos < 0 ){
        return pstrSenhaFull;
      }
      pstrSenhaFull = pstrSenhaFull.substring(0,iPos);
    } catch (Exception e) {    }
    return pstrSenhaFull;
  }

  //---------------------------------
  public void ResetParametros( int iTotalParametros )
  {
    // Reallocates both arrays, so previously added parameters are discarded along with the busy
    // and result state.
    totalparametros = iTotalParametros;
    indParametroAtual = 0;
    LstLblParm = new String[totalparametros];
    LstValParm = new String[totalparametros];
    LeitorThread = null;
    isResultadoOk = false;
    iInitStatus = 0;
    strResultado = null;
  }
  //--------------------------------------------------
  public boolean AddParametro( String pLabel, String pValor )
  {
    // When full the value is ignored and false returned; the callers here do not check it.
    if( indParametroAtual < totalparametros ){
      LstLblParm[indParametroAtual] = pLabel;
      LstValParm[indParametroAtual] = pValor;
      indParametroAtual++;
      return true;
    }
    return false;
  }

  //-----------------------------------------
  //  Gera thread para obter os dados,
  //  caso esteja ocupado retorna o erro
  //  ao retornar sem erro os dados
  //  estarao em obtidos pela propriedade
  //  getReturnData
  //-----------------------------------------
  public String LoadFromUrl( String suri )
  {
    // Busy check relies on LeitorThread never being reset by task completion.
    if( LeitorThread != null ){
      return "Conexao ocupada";
    }
    // Cleared before the task starts so a poll cannot see a finished flag from an earlier run.
    iInitStatus   = 0;
    isResultadoOk = false;
    strResultado  = null;

    LeitorThread = new LeitorAsync();
    LeitorThread.execute( suri );

    return null;
  }
  //---------------------------------
  public String PostURL(String suri) throws IOException
  {
    HttpURLConnection conn = null;
    String data = new String();
    String url = suri;
    String linhaarq = null;

    // Runs on the AsyncTask worker thread; its status and result fields are read by the thread
    // polling getReturnData.
    iInitStatus = 1;

    try{

      // Build parameter string
      if( indParametroAtual > 1 ){
        iInitStatus = 2;
        // All slots but the last get a trailing '&', and the last is appended after the branch:
        // labels a,b with values 1,2 give "a=1&b=2". Only values are URL-encoded, and a null value
        // makes encode throw, ending in the +4000 path.
        for( int i=0; i<indParametroAtual-1; i++ ) {
          data += LstLblParm[i] + "=" + URLEncoder.encode(LstValParm[i], "UTF-8");
          data += "&";
        }
      } else {
        iInitStatus = 3;
      }
      // With no parameters the index -1 throws and the general catch adds 4000.
      data += LstLblParm[indParametroAtual-1] + "=" + URLEncoder.encode(LstValParm[indParametroAtual-1], "UTF-8");

      //---------------------------------------------------------------------------
      try {
        // Set before the connection is opened; a refusal to set the property is ignored.
        System.setProperty("java.net.preferIPv4Stack", "true");
      }
      catch( Exception e ){
      }
      // Send data
      URL cgi = new URL(url);
      if( AppConstants.connectionType == 1 ) {
        conn = (HttpURLConnection) cgi.openConnection();
      } else {
        conn = (HttpsURLConnection) cgi.openConnection();
      }
      // Set timeouts in milliseconds
      conn.setReadTimeout(AppConstants.currentTimeout() + 1500);
      // Both timeouts extend AppConstants.currentTimeout() in milliseconds, by 1500 for reads and
      // 2500 for connecting; expiry reaches the SocketTimeoutException branch.
      conn.setConnectTimeout(AppConstants.currentTimeout() + 2500);
      conn.setRequestMethod("POST");
      //  Inicio da transmissao
      iInitStatus += 10;
      // Prepare POST request
      conn.setDoInput(true);
      conn.setDoOutput(true);

      // Writer and stream are closed before getResponseCode, which sends the request and waits for
      // the status line.
      OutputStream os = conn.getOutputStream();
      BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));
      wr.write(data);
      wr.flush();
      wr.close();
      os.close();
      //  Transmissao concluida
      iInitStatus += 10;
      //---------------------------------------------------------------------------
      // Get the server response
      StringBuffer answer = new StringBuffer();
      // Get Response
      int responseCode = conn.getResponseCode();
      // Full success with several parameters ends at 2+10+10+10+10000 = 10032.
      if( responseCode == HttpURLConnection.HTTP_OK ){ //success
        iInitStatus += 10;
        // Only the first line of the body is kept; a body with no lines leaves null, later stored
        // as "@RETNULL".
        BufferedReader in = new BufferedReader( new InputStreamReader(conn.getInputStream()));
        //  a resposta e lida apenas da primeira linha
        linhaarq = in.readLine();
        in.close();
      } else {
        iInitStatus += 1000;
        linhaarq = "@Erro Srv Cod: " + responseCode;
      }
    } catch (java.net.SocketTimeoutException sto ) {
      // Timeout after connecting but before writing, for example, yields 2+10+2000+10000 = 12012.
      iInitStatus += 2000;
      linhaarq = "@Timeout ao enviar os dados de comunica" + (char)231 + (char)227 + "o";
    } catch (IOException ei ) {
      iInitStatus += 3000;
      linhaarq = "@Destino n" + (char)227 + "o estabelecido";
    } catch (Exception e1) {
      iInitStatus += 4000;
      linhaarq = "@Err:" + e1.getMessage() + e1.getLocalizedMessage();
    }
    if (conn != null) {
      conn.disconnect( );
    }
    // Every run that reaches this point ends at 10000 or more, so a positive code in a timeout
    // message shows how far the request got.
    iInitStatus += 10000;
    if( linhaarq != null ){
      strDataRet = new String( linhaarq );
    } else {
      strDataRet = "@RETNULL";
    }
    // Set after strDataRet so a poll that sees the flag also finds the reply.
    isResultadoOk = true;
    return linhaarq;
  }

  //====================================================================
  //  classe assincrona para envio e leitura dos dados do servidor
  //====================================================================
  class LeitorAsync extends AsyncTask<String, Void, String>
  {
    private String saidastr = null;
    //---------------------------------
    @Override
    //  Leitura por baixo nivel (em outra thred)
    protected String doInBackground(String... suri)
    {
      saidastr = null;
      // Only the first URL argument is used.
      String strurl = suri[0];

      try {
        // PostURL catches its own exceptions, so these handlers are a fallback and their text
        // reaches only strResultado.
        saidastr = PostURL(strurl);
      }
      catch (IOException e) {
        saidastr = "@Erro de acesso.";
      }
      catch (NumberFormatException e) {
        saidastr = "@C" + (char)243 + "digo de ativa" + (char)231 + (char)227 + "o inv" + (char)225 + "lido.";
      }
      catch (Exception e) {
        saidastr = "@" + e.getMessage();
      }
      return saidastr;
    }

    //---------------------------------
    //  final da leitura por baixo nivel
    @Override
    protected void onPostExecute(String result)
    {
      // Runs on the UI thread after doInBackground, so strResultado is set later than strDataRet
      // and only if that thread is free to process it.
      finalizaOperacao(result);
    }
  }
  //---------------------------------
  public void finalizaOperacao( String resultado )
  {
    // A null reply is replaced by a marker string so strResultado is non-null once the flag is
    // set.
    if( resultado == null ){
      strResultado = "@Resultado nulo recebido";
    } else {
      strResultado = resultado;
    }
    isResultadoOk = true;
  }

}
