package br.com.dalmevio.android.task;

import br.com.dalmevio.android.util.AshUtil;
import app.soap.AppConstants;

public class SignatureTasksComm {
    //  Mensagem de status da ultima operacao
    public String strStatusMensagem = "";
    public String strDadosToSign    = "";

    //  Envia o identificador ao servidor para obter contrato para assinatura
    public boolean sendIdentifierToGetDataToSign( String strIdentifier, String fraseSignSalt,  String idToken,  String email,  int iIdDominio ){
        boolean bRet       = false;
        try {
            String strRet;
            strStatusMensagem = "Operacao não efetuada";
            //  Monta string de conexao
            String strIDDominio = Integer.toString(iIdDominio);

            // Capacity 6 matches the six parameters that follow. A seventh AddParametro would be
            // dropped silently.
            ServletDataExchange xServletSvc = new ServletDataExchange(6);
            xServletSvc.AddParametro("ParIdRequest", "1");
            xServletSvc.AddParametro("ParIdToken", idToken);
            xServletSvc.AddParametro("ParEmail", email);
            xServletSvc.AddParametro("ParIdDomain", strIDDominio);
            xServletSvc.AddParametro("ParIdentifier", strIdentifier);
            xServletSvc.AddParametro("ParFraseSign", fraseSignSalt);

            //  Inicia a conexao com o servidor para obter os dados a serem assinados
            strRet = xServletSvc.LoadFromUrl(AppConstants.signatureServerUrl);
            // A fresh instance is never busy, so LoadFromUrl returns null here. The else path
            // would leave "Operacao não efetuada" as the status.
            if (strRet == null) {
                //  aguarda conclusao da tarefa
                for (int i = 0; i < 30000 / 100; i++) {
                    // Waits up to 300 × 100 ms = 30 s, half the wait used in ServletDataExchange.
                    Thread.sleep(100);
                    strRet = xServletSvc.getReturnData();
                    //  verifica se houve retorno, caso sim dispara o processamento
                    if (strRet != null) break;
                }
            } else {
                //  Se houver mensagem de erro, sai sem informacao
                return bRet;
            }
            if (strRet == null) {
                strStatusMensagem = "Falha de comunicacao com o servidor Dalmevio";
                return bRet;
            }

            //  retira o valor do contrato a ser assinado
            strDadosToSign = AshUtil.RetDadosB( strRet, "DATATOSIGN" );
            // A null or empty DATATOSIGN value returns false, with strDadosToSign reset to "" and
            // the status still "Operacao não efetuada". Callers never see a null strDadosToSign.
            if( strDadosToSign == null ){
                strDadosToSign = "";
                return bRet;
            }
            if( strDadosToSign.length() <= 0 ) {
                strDadosToSign = "";
                return bRet;
            }
            //  baixou o dado a ser assinado com sucesso
            strStatusMensagem = "Comunicacao concluida com sucesso";
            bRet = true;
        }
        catch (Exception e) {
            strDadosToSign = "";
            strStatusMensagem = "Erro:" + e.getMessage();
        }
        return bRet;
    }

    //  Envia o valor assinado ao servidor
    public boolean sendDataSigned( String strSignedValue, String fraseSignSalt,  String idToken,  String email,  int iIdDominio ){
        boolean bRet       = false;
        try {
            //  Prepara o parametro
            String strRet = "";
            strStatusMensagem = "Operacao não efetuada";
            //  Monta string de conexao
            String strIDDominio = Integer.toString(iIdDominio);
            // A null or empty signed value is sent as "0".
            if( strSignedValue == null ){
                strSignedValue = "0";
            } else {
                if (strSignedValue.length() == 0) strSignedValue = "0";
            }
            ServletDataExchange xServletSvc = new ServletDataExchange(6);
            // Request 2 posts the signed value under ParIdentifier, the field that carried the
            // identifier in request 1.
            xServletSvc.AddParametro("ParIdRequest", "2");
            xServletSvc.AddParametro("ParIdToken", idToken);
            xServletSvc.AddParametro("ParEmail", email);
            xServletSvc.AddParametro("ParIdDomain", strIDDominio);
            xServletSvc.AddParametro("ParIdentifier", strSignedValue);
            xServletSvc.AddParametro("ParFraseSign", fraseSignSalt);

            //  Inicia a conexao com o servidor para enviar os dados assinados
            strRet = xServletSvc.LoadFromUrl(AppConstants.signatureServerUrl);
            if (strRet == null) {
                //  aguarda conclusao da tarefa
                for (int i = 0; i < 30000 / 100; i++) {
                    Thread.sleep(100);
                    strRet = xServletSvc.getReturnData();
                    //  verifica se houve retorno, caso sim dispara o processamento
                    if (strRet != null) break;
                }
            } else {
                //  Se houver mensagem de erro, sai sem informacao
                return bRet;
            }
            if (strRet == null) {
                xServletSvc.checkInitOk();
                strStatusMensagem = "Falha de comunicacao com o servidor Dalmevio";
                return bRet;
            }
            //  retira o status do retorno
            String strIdSessao = AshUtil.RetDadosB( strRet, "IDSESSAO" );
            String strStatus   = AshUtil.RetDadosB( strRet, "STATUS_RET" );
            // A missing or empty STATUS_RET is reported as inconsistent data rather than as a
            // server error.
            if( strStatus == null || strStatus.length() <= 0 ) {
                strStatusMensagem = "Dados inconsistentes no retorno da comunicacao, repita a operacao";
                return bRet;
            }
            // Only an exact, case-sensitive "OK" counts as accepted. Any other value is shown as
            // "Erro: <value>".
            if( strStatus.compareTo("OK") != 0 ) {
                strStatusMensagem = "Erro: " + strStatus;
                return bRet;
            }
            //  dado assinado aceito pelo servidor
            strStatusMensagem = "Operacao concluida com sucesso";
            bRet = true;
        }
        catch (Exception e) {
            strStatusMensagem = "Erro:" + e.getMessage();
        }
        return bRet;
    }

}
