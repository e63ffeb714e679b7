package br.com.dalmevio.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.Toast;

import br.com.dalmevio.android.util.AshComm;
import br.com.unipassbra.android.R;

public class ActivityBaseComm extends AppCompatActivity implements AshComm.AshCommListener{

    public static final int COMMWEBSERVICE = 0;
    public static final int COMMWEBSERVICEAXIS = 1;
    public static final int COMM_SERVLET_RESP_ARRAY_SEPARATOR = 2;
    public static final int COMM_SERVLET_RESP_XML = 3;
    public static final int COMM_SERVLET_RESP_FLAT = 4;

    public static final int TIPOSILENCE = 0;
    public static final int TIPOPROGDLGSOLO = 1;
    public static final int TIPOPROGDLGSTEP = 2;
    public static final int TIPOPROGDLGPERC = 3;
    public static final int TIPODIALOG = 4;
    public static final int TIPROGRESS1 = 5;
    public static final int TIPROGRESS2 = 6;
    public static final int TIPOTOAST = 7;
    public static final int TIPOOUTOFRANGE = 8;

    public static final int STEPCONNCHECKED = 10;
    public static final int STEPEND = 7;

    public AshComm oAshComm = null;

    private int iTipoDeComunicacao = 0;
    private int iTipoDeDialogo = 0;
    private int iTipoDeDialogoFinal = 0;
    private String strNomeDaRequisicao = null;
    private String strTitulo = null;
    private String strTexto = null;

    private int iStep = 1;
    private int iMaxSteps = 0;

    private int iPercent = 0;
    private int iMaxPercent = 100;

    public String strTmpError = null;

    public ProgressDialog abcommDlg = null;
    public Toast abcommToast = null;

    private boolean isDifThreadOn = false;

    //------------------------------------------------CREATE E DESTROY----------------------------------------*

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(oAshComm == null) {
            oAshComm = new AshComm(getBaseContext());
        }
        oAshComm.setListener(this);
    }

    @Override
    protected void onDestroy() {

        if(oAshComm != null){
            oAshComm.Finaliza();
        }

        super.onDestroy();

        oAshComm = null;
    }

    //------------------------------------------------INICIALIZACAO DA CHAMADA--------------------------------*

    public boolean prepareToComm(String strOpt, int iOpt, int iOptDialogo,
                              int iOptDialogo_Final, int iMaxStepOrPercent,
                              String strTituloOrTextoSzn, String strTexto){

        //Se tiver um anterior processando, vai ter que aguardar.........
        if ( oAshComm != null ) {
            if (!oAshComm.isFinished() ) {
                return false;
            }
            oAshComm.refreshObj();
            oAshComm.setListener(this);
        }
        //Cria objeto!!!
        else {
            oAshComm = new AshComm(getBaseContext());
            oAshComm.setListener(this);
        }

        iPercent = 1;
        strNomeDaRequisicao = strOpt;
        iTipoDeComunicacao = iOpt;

        if(iOptDialogo >= 0 && iOptDialogo < 8) {
            iTipoDeDialogo = iOptDialogo ;
        }
        else {
            iTipoDeDialogo = ActivityBaseComm.TIPOSILENCE;
        }

        iTipoDeDialogoFinal = iOptDialogo_Final;

        //Define os estimados do Step e Percent!!!
        iMaxSteps = iMaxStepOrPercent;
        iMaxPercent = iMaxStepOrPercent;
        //trata o texto
        strTitulo = strTituloOrTextoSzn;
        this.strTexto = strTexto;

        //prepara o dlg ou o toast conforme o tipo, limpando o que nao sera usado
        if (iTipoDeDialogo >= ActivityBaseComm.TIPROGRESS1 &&
                iTipoDeDialogo <= ActivityBaseComm.TIPOTOAST ) {

            if ( abcommDlg != null ) {
                abcommDlg.dismiss();
            }
            abcommDlg = null;
        }
        else if (iTipoDeDialogo >= ActivityBaseComm.TIPOPROGDLGSOLO &&
                iTipoDeDialogo <= ActivityBaseComm.TIPODIALOG ) {

            if ( abcommDlg == null ) {
                abcommDlg = new ProgressDialog(this);
                abcommDlg.setCancelable (false);
            }

            if ( abcommToast != null ) {
                abcommToast.cancel();
            }
            abcommToast = null;
        }
        else {

            if ( abcommDlg != null ) {
                abcommDlg.dismiss();
            }
            abcommDlg = null;

            if ( abcommToast != null ) {
                abcommToast.cancel();
            }
            abcommToast = null;
        }

        return oAshComm.prepareToComm(strOpt, iOptDialogo,
                iMaxStepOrPercent, strTituloOrTextoSzn, strTexto );
    }

    //------------------------------------------------CHAMADA SEND---------------------------------------------*

    public boolean send(String strCaminhoQuandoWS) {

        boolean b = false;
        boolean bLocalCall = false;

        if( iTipoDeComunicacao == COMM_SERVLET_RESP_ARRAY_SEPARATOR
            || iTipoDeComunicacao == COMM_SERVLET_RESP_XML
            || iTipoDeComunicacao == COMM_SERVLET_RESP_FLAT ){
            bLocalCall = oAshComm.setServletBody();
        }
        else if( iTipoDeComunicacao == COMMWEBSERVICE
                || iTipoDeComunicacao == COMMWEBSERVICEAXIS){
            bLocalCall = oAshComm.setWsBody();
        }
        else{
            bLocalCall = oAshComm.setServletBody();
        }

        if(bLocalCall){
            b = oAshComm.postUrlUnLocked( strCaminhoQuandoWS );
        }

        if(!b)
            strTmpError = oAshComm.getError();

        return b;
    }

    //------------------------------------------------ABSTRATOS---------------------------------------------*

    @Override
    public void onAshComm(boolean b, final int iOperacaoAsh, final String pstrNMReqAsh, final int iValIntAsh, final String strValStrAsh) {
        //ta em um thread diferente, tem q fazer aguardar manter a ordem
        //operacoes: 0 inicio, 1 atualizacao, 2 fim ok, 3 fim com erro

        if (b || isDifThreadOn) {
            if (iOperacaoAsh == 0) {
                onInitComm(pstrNMReqAsh);
            }
            else if (iOperacaoAsh == 1) {
                onUpdateComm(iValIntAsh, pstrNMReqAsh, strValStrAsh);
            }
            else if (iOperacaoAsh == 2) {
                onEndOkComm(pstrNMReqAsh, strValStrAsh);
            }
            else if (iOperacaoAsh == 3) {
                onEndErrorComm(pstrNMReqAsh, strValStrAsh);
            }
        } else {
            //ta em outro thread
            try {
                this.runOnUiThread(new Runnable() {

                    public void run() {

                        if (iOperacaoAsh == 0) {
                            onInitComm(pstrNMReqAsh);
                        }
                        else if (iOperacaoAsh == 1) {
                            onUpdateComm(iValIntAsh, pstrNMReqAsh, strValStrAsh);
                        }
                        else if (iOperacaoAsh == 2) {
                            onEndOkComm(pstrNMReqAsh, strValStrAsh);
                        }
                        else if (iOperacaoAsh == 3) {
                            onEndErrorComm(pstrNMReqAsh, strValStrAsh);
                        }
                    }
                });
            } catch(Exception ignored){
            }
        }
    }

    public void onInitComm(String pstrNMReqAsh) {

        String strError = "Não foi possível atualizar a informação";

        try {

            if (iTipoDeDialogo == ActivityBaseComm.TIPOSILENCE) {
                return;
            }

            if ( iTipoDeDialogo == ActivityBaseComm.TIPOTOAST) {
                abcommToast = Toast.makeText(this, strTexto, Toast.LENGTH_LONG);
                abcommToast.setGravity(Gravity.BOTTOM , 0, 0);
                abcommToast.show();
            }
            else if ( iTipoDeDialogo >= ActivityBaseComm.TIPROGRESS1
                    && iTipoDeDialogo <=ActivityBaseComm.TIPROGRESS2) {
                abcommToast = Toast.makeText(this, strTexto, Toast.LENGTH_LONG);
                abcommToast.setGravity(Gravity.TOP , 0, 0);
                abcommToast.show();
            }
            else {

                // Cria um progress dialog
                if (abcommDlg == null ) {
                    abcommDlg = new ProgressDialog(this);
                    abcommDlg.setCancelable (false);
                }
                abcommDlg.setTitle(strTitulo);
                abcommDlg.setMessage(strTexto);
                abcommDlg.setCancelable (false);

                if (iTipoDeDialogo == ActivityBaseComm.TIPOPROGDLGSOLO
                        || iTipoDeDialogo == ActivityBaseComm.TIPODIALOG) {

                    //somente wait do step
                    abcommDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    abcommDlg.setMax(0);
                    abcommDlg.setProgress(0);

                    //vai ficar girando
                    abcommDlg.setIndeterminate(true);
                }
                else {
                    abcommDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    if (iTipoDeDialogo == ActivityBaseComm.TIPOPROGDLGSTEP) {
                        abcommDlg.setIndeterminate(false);
                        abcommDlg.setMax(iMaxSteps);
                        abcommDlg.setProgress(0);
                    }
                    else {
                        abcommDlg.setIndeterminate(false);
                        abcommDlg.setMax(iMaxPercent);
                        abcommDlg.setProgress(0);
                    }
                }//fim de else
                abcommDlg.show();

            }

            strError = null;
        } catch(Exception ignored){}

        if(strError != null){
            try {
                Snackbar.make(findViewById(android.R.id.content), strError, 4000).show();
            } catch(Exception ignored){}
        }

    }

    public void onUpdateComm(final int iValStepOrPercent, final String pstrNomeDaRequisicao, final String pstrTexto) {

        boolean bNeedTryAgain = false;

        try {
            if (iValStepOrPercent == 2504) {

                if ( iTipoDeDialogo >= ActivityBaseComm.TIPOPROGDLGSOLO
                        && iTipoDeDialogo <=ActivityBaseComm.TIPODIALOG) {

                    if(abcommDlg != null){
                        abcommDlg.setMessage("Conectado...Iniciando comunicação com os servidores Exemplo Digital.");
                    }
                    else {
                        MakeSingleDialog("Conectado...Iniciando comunicação com os servidores Exemplo Digital.");
                    }
                }
                else if (iTipoDeDialogo == ActivityBaseComm.TIPOSILENCE) {
                    //NADA
                }
                else {
                    abcommToast = Toast.makeText(this, "Conectado...Iniciando comunicação com os servidores Exemplo Digital.", Toast.LENGTH_LONG);
                    abcommToast.setGravity(Gravity.CENTER_VERTICAL , 0, 0);
                    abcommToast.show();
                }

                return;
            }

            if (iTipoDeDialogo >= ActivityBaseComm.TIPOPROGDLGSOLO
                    && iTipoDeDialogo <=ActivityBaseComm.TIPODIALOG) {

                if(pstrTexto != null){

                    if(pstrTexto.compareTo("CONECTADO") == 0) {
                        abcommDlg.setMessage("Conectado...Iniciando comunicação com os servidores Exemplo Digital.");
                    }
                    else {
                        abcommDlg.setMessage(pstrTexto);
                    }
                }
                else {
                    if (iTipoDeDialogo == ActivityBaseComm.TIPOPROGDLGSTEP) {
                        abcommDlg.setProgress(getActualProgress(iValStepOrPercent));
                    }
                    else if (iTipoDeDialogo == ActivityBaseComm.TIPOPROGDLGPERC) {
                        abcommDlg.setProgress(getActualProgress(iValStepOrPercent));
                    }
                }
            }
            else {
                if ( abcommToast != null && pstrTexto != null ) {
                    abcommToast.setText(pstrTexto);
                }
            }
        } catch(Exception ignored){
            bNeedTryAgain = true;
        }

        if(bNeedTryAgain == true) {

            this.runOnUiThread(new Runnable() {

                public void run() {
                    //não da pra tratar mais, estaremos em um thread diferente
                    onUpdateCommOnNoTry(iValStepOrPercent, pstrNomeDaRequisicao, pstrTexto);
                }
            });

        }

    }

    private void onUpdateCommOnNoTry(int iValStepOrPercent, String pstrNomeDaRequisicao, String pstrTexto)   {

        try {
            if (iValStepOrPercent == 2504) {

                if ( iTipoDeDialogo >= ActivityBaseComm.TIPOPROGDLGSOLO
                        && iTipoDeDialogo <=ActivityBaseComm.TIPODIALOG) {

                    if(abcommDlg != null){
                        abcommDlg.setMessage("Conectado...Iniciando comunicação com os servidores Exemplo Digital.");
                    }
                    else {
                        MakeSingleDialog("Conectado...Iniciando comunicação com os servidores Exemplo Digital.");
                    }
                }
                else if (iTipoDeDialogo == ActivityBaseComm.TIPOSILENCE) {
                    //NADA
                }
                else {
                    abcommToast = Toast.makeText(this, "Conectado...Iniciando comunicação com os servidores Exemplo Digital.", Toast.LENGTH_LONG);
                    abcommToast.setGravity(Gravity.CENTER_VERTICAL , 0, 0);
                    abcommToast.show();
                }
            }
            else if ( iTipoDeDialogo >= ActivityBaseComm.TIPOPROGDLGSOLO
                    && iTipoDeDialogo <=ActivityBaseComm.TIPODIALOG) {

                if(pstrTexto != null){

                    if(pstrTexto.compareTo("CONECTADO") == 0) {
                        abcommDlg.setMessage("Conectado...Iniciando comunicação com os servidores Exemplo Digital.");
                    }
                    else {
                        abcommDlg.setMessage(pstrTexto);
                    }
                }
                else {
                    if (iTipoDeDialogo == ActivityBaseComm.TIPOPROGDLGSTEP) {
                        abcommDlg.setProgress(getActualProgress(iValStepOrPercent));
                    }
                    else if (iTipoDeDialogo == ActivityBaseComm.TIPOPROGDLGPERC) {
                        abcommDlg.setProgress(getActualProgress(iValStepOrPercent));
                    }
                }
            }
            else {
                if ( abcommToast != null && pstrTexto != null) {
                    abcommToast.setText(pstrTexto);
                }
            }
        } catch(Exception ignored){}

    }

    public void onEndOkComm(String pstrNMReqAsh, String resposta) {
        this.trataInterfaceUsuarioAposRetorno(resposta);
    }

    public void onEndErrorComm(String pstrNMReqAsh, String resposta) {
        this.trataInterfaceUsuarioAposRetorno(resposta);
    }

    //------------------------------------------------RENOVACAO---------------------------------------------*

    public void setTipoDialogoFinal(int iNovoTipoFinal)   {
        iTipoDeDialogoFinal = iNovoTipoFinal;
    }

    public void renewalComm(String strOpt)   {

        //sem objeto de comunicacao, nao avanca mais
        if(oAshComm == null) {
            return;
        }

        strNomeDaRequisicao = strOpt;
        iStep = iStep + 1;

        oAshComm.renewalComm(strOpt);

    }

    //------------------------------------------------TRATA RESPOSTA NA UI---------------------------------------------*

    private void trataInterfaceUsuarioAposRetorno(String resposta) {

        boolean bNeedTryAgain = false;

        try {
            if (abcommDlg != null) {
                abcommDlg.dismiss();
                abcommDlg = null;
            }

            if (abcommToast != null) {
                abcommToast.cancel();
                abcommToast = null;
            }

            if (iTipoDeDialogoFinal == ActivityBaseComm.TIPOSILENCE) {
                return;
            } else {

                if (resposta == null || resposta.compareTo("CANCELADO") == 0) {
                    return;
                }

                if (iTipoDeDialogoFinal == ActivityBaseComm.TIPOOUTOFRANGE) {
                    abcommToast = Toast.makeText(this, resposta, Toast.LENGTH_LONG);
                    abcommToast.setGravity(Gravity.CENTER_VERTICAL , 0, 0);
                    abcommToast.show();
                }
                else {
                    if ( iTipoDeDialogoFinal >= ActivityBaseComm.TIPOPROGDLGSOLO
                            && iTipoDeDialogoFinal <=ActivityBaseComm.TIPODIALOG) {
                        MakeSingleDialog(resposta);
                    }
                    else if ( iTipoDeDialogoFinal >= ActivityBaseComm.TIPROGRESS1
                            && iTipoDeDialogoFinal <=ActivityBaseComm.TIPOTOAST) {
                        abcommToast = Toast.makeText(this, resposta, Toast.LENGTH_LONG);
                        if(iTipoDeDialogo == ActivityBaseComm.TIPOSILENCE){
                            abcommToast.setGravity(Gravity.TOP , 0, 200);
                        }
                        else {
                            abcommToast.setGravity(Gravity.CENTER_VERTICAL , 0, 0);
                        }
                        abcommToast.show();
                    }
                }

            }

        } catch(Exception ignored){
            bNeedTryAgain = (resposta != null);
        }

        if(bNeedTryAgain == true) {

            try {
                Snackbar.make(findViewById(android.R.id.content), resposta, 5000).show();
            } catch(Exception exx){}
        }
    }

    //-----------------------------------------------METODOS PROPRIOS DA CLASSE-------------------------------------------*

    public boolean isSomeDialogOpened(){
        return ( abcommDlg != null );
    }


    //-----------------------------------------------UTEIS-----------------------------------------------------*

    public void MakeSingleDialog(String strText) {

        final String pstrTexto = strText;
        boolean bNeedTryAgain = false;

        if(strText == null)
            return;

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(pstrTexto);
            builder.setPositiveButton(R.string.dialog_button_ok, null);
            builder.create().show();
        } catch(Exception ignored){
            bNeedTryAgain = true;
        }

        if(bNeedTryAgain == true) {
            MakeSingleDialogOnUIThread(pstrTexto);
        }

    }

    public void MakeSingleDialogNoTry(String strText) {

        final String pstrTexto = strText;

        if(strText == null)
            return;

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(pstrTexto);
            builder.setPositiveButton(R.string.dialog_button_ok, null);
            builder.create().show();
        } catch(Exception trnIgnoredTryAgain){}

    }


    public void MakeSingleDialogOnUIThread(String strText) {

        final String pstrTexto = strText;

        if(strText == null)
            return;

        try {
            this.runOnUiThread(new Runnable() {
                public void run() {
                    MakeSingleDialogNoTry(pstrTexto);
                }
            });
        } catch(Exception ignored){}

    }


    //----------------------------------------------------------------------------------------------------------*
    //calcula o progresso a exibir, limitado ao maximo de steps
    //----------------------------------------------------------------------------------------------------------*

    private int getActualProgress (int iInicial) {

        if (iInicial == 0) {
            iInicial = 1;
        }

        if (iStep > 1) {
            iInicial = iInicial + (iStep * 7);
        }

        if (iInicial == 0 ) {
            iInicial = 1;
        }

        if (iTipoDeDialogo == ActivityBaseComm.TIPOPROGDLGPERC ) {
            iInicial = (iInicial * 100) / iMaxSteps ;

        }

        if (iInicial > iMaxSteps) {
            iInicial = iMaxSteps  ;

        }
        return iInicial;
    }

    public String getTituloComm(){
        return strTitulo;
    }

    public void setDifThread(boolean bDiffThread){
        isDifThreadOn = bDiffThread;
    }

}
