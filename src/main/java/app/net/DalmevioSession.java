package app.net;

import app.soap.AppConstants;
import app.soap.CryptoUtils;
import app.soap.ResponseParser;

import java.security.SecureRandom;

public class DalmevioSession{
        private static final SecureRandom RANDOM=new SecureRandom();
        public String message="";  // Retorno de mensagens da execucao dos metodos
        public String extraData="";
        public String responseData="";
        public String responseExtra="";
	public String status="";   // Status do retorno da execucao dos metodos, vale "OK" para valido, "NO" para impedido, "ERRO" para falha
	private String sessionId="";
	public int returnCode=0;    // Codigo de retorno numerico, para simplificar tratamento julgamentos logicos
	private byte[] key; // Chave interna de autenticacao
	private byte[] sessionKey=null; // Chave de sessao para ser utilizada
	private String userId; // Identificacao do usuario
	private int domainId; // Dominio do usuario como numero interno da base de dados
	private String identifier;  // Identificador do dispositivo
        public DalmevioSession(byte[] keyA, String userId, String identifier, int domainId){
            key=keyA;
            this.userId=userId;
            this.identifier=identifier;
            this.domainId=domainId;
        }
        // Gera um identificador de sessao aleatorio de ate quatro digitos
        private static String newSessionId(){
            return Integer.toString(RANDOM.nextInt(10000));
        }
	// Zera o conteudo da classe e finaliza seu uso
	public void clear() {
		key=null;
		sessionKey=null;
		userId="";
		identifier="";
		responseData="";
		sessionId="";
		domainId=0;
		returnCode=0;
	}
        public boolean authenticate(){
            String s,r="";
            boolean ra=false;
            try {
                    // Identificador de sessao: numero aleatorio de ate quatro digitos
                    sessionId=newSessionId();
                    this.message ="Operacao não efetuada";
                    String d=Integer.toString(this.domainId);
                    s=sessionId+";"+"1"+";"+d;
                    s=CryptoUtils.encrypt(s, key);
                    ServerRequest sr=new ServerRequest(7);
                    sr.addParam("IS", sessionId);
                    sr.addParam("IR", "1"); // Tipo de Requisicao 1 para Autenticacao ou 2 para Comando assinado
                            sr.addParam("ID", this.userId);
                            sr.addParam("IDD", this.identifier);
                            sr.addParam("DOM", d);
                            sr.addParam("DT", s);
                            sr.addParam("DTD", "NA");
                            if(sr.startRequest(AppConstants.sessionServerUrl) ==null){
                                    int i=0;
                                    do{
                                        Thread.sleep(100);
                                        r=sr.getResult();
                                        if(r!=null)break;
                                        i++;
                                    }while(i<300);
                                    if(r==null){
                                            this.returnCode=-1;
                                            this.status="ERRO";
                                            this.extraData=null;
                                            this.message="Falha de comunicacao com o servidor Northwind";
                                            return ra;
                                    }
                                    String[] rp=r.split(";");
                                    if(rp==null || rp.length<2){
                                            this.status="ERRO";
                                            this.returnCode=-1;
                                            this.message="Falha na recepcao dos dados do servidor Contoso Northwind";
                                            return ra;
                                    }
                                    this.status=rp[0];
                                    if(this.status.compareTo("NO")==0){
                                            this.returnCode=0;
                                            this.message=rp[1];
                                    } else if(this.status.compareTo("OK")==0) {
                                            this.returnCode=1;
                                            this.message="Operação efetuada com sucesso";
                                            this.responseData=rp[1];
                                            this.sessionKey= ResponseParser.decodeToBytes(rp[2]);
                                            this.responseExtra=rp[3];
                                    } else {
                                        this.status="ERRO";
                                        this.returnCode=-1;
                                        this.message=rp[1];
                                        return ra;
                                    }
                            } else {
                                this.status="ERRO";
                                this.returnCode=-1;
                                this.message="Falha interna";
                                return  ra;
                        }
                    } catch(Exception ex) {
                       this.status="ERRO";
                       this.returnCode=-1;
                       this.message="Erro:" +  ex.getMessage();
                       return ra;
                   }
            ra=true;
            return ra;
        }
        // Envia ao servidor uma confirmacao de operacao efetuada
        public boolean confirmOperation(String type,String message){
            String s,r="";
            boolean ra=false;
            try {
                    this.sessionId=newSessionId();
                    this.message ="Operacao não efetuada";
                    String d=Integer.toString(this.domainId);
                    s=this.sessionId+";"+type+";"+message;
                    s=CryptoUtils.encrypt(s, this.key);
                    ServerRequest sr=new ServerRequest(7);
                    sr.addParam("IS", sessionId);
                    sr.addParam("IR", "3"); // Tipo de Requisicao 1 para Autenticacao, 2 para Comando assinado, 3 Para confirmacoes
                            sr.addParam("ID", this.userId);
                            sr.addParam("IDD", this.identifier);
                            sr.addParam("DOM", d);
                            sr.addParam("DT", s);
                            sr.addParam("DTD", "NA");
                            if(sr.startRequest(AppConstants.sessionServerUrl) ==null){
                                    int i=0;
                                    do{
                                        Thread.sleep(100);
                                        r=sr.getResult();
                                        if(r!=null)break;
                                        i++;
                                    }while(i<300);
                                    if(r==null){
                                            this.returnCode=-1;
                                            this.status="ERRO";
                                            this.extraData=null;
                                            this.message="Falha de comunicacao com o servidor Northwind";
                                            return ra;
                                    }
                                    String[] rp=r.split(";");
                                    if(rp==null || rp.length<2){
                                            this.status="ERRO";
                                            this.returnCode=-1;
                                            this.message="Falha na recepcao dos dados do servidor Contoso Northwind";
                                            return ra;
                                    }
                                    this.status=rp[0];
                                    if(this.status.compareTo("NO")==0){
                                            this.returnCode=0;
                                            this.message=rp[1];
                                    } else if(this.status.compareTo("OK")==0) {
                                            this.returnCode=1;
                                            this.message="Operação efetuada com sucesso";
                                            this.responseData=rp[1];
                                            this.sessionKey= ResponseParser.decodeToBytes(rp[2]);
                                            this.responseExtra=rp[3];
                                    } else {
                                        this.status="ERRO";
                                        this.returnCode=-1;
                                        this.message=rp[1];
                                        return ra;
                                    }
                            } else {
                                this.status="ERRO";
                                this.returnCode=-1;
                                this.message="Falha interna";
                                return  ra;
                        }
                    } catch(Exception ex) {
                       this.status="ERRO";
                       this.returnCode=-1;
                       this.message="Erro:" +  ex.getMessage();
                       return ra;
                   }
            ra=true;
            return ra;
        }
	public boolean sendSignedRequest(String dataToSign, String type,  String pass) {
		String s,r;
		boolean ra=false;
		try {
			if(sessionId.length()<2 || sessionKey==null){
				this.status="ERRO";
				this.returnCode=-1;
				this.message="Sessao invalida";
				return false;
			}
		this.message ="Operacao não efetuada";
		String d=Integer.toString(this.domainId);
		// Os dados sao cifrados com a chave de sessao e o pacote completo com a chave interna
		s=CryptoUtils.encrypt(dataToSign,sessionKey);
		String s2=sessionId+";"+type+";"+pass+";"+s;
                s=CryptoUtils.encrypt(s2,this.key);
                ServerRequest sr=new ServerRequest(7);
                sr.addParam("IS", this.sessionId);
                sr.addParam("IR", "2"); // Tipo de Requisicao 1 para Autenticacao, 2 para Comando assinado, 3 Para confirmacoes
                sr.addParam("ID", this.userId);
                sr.addParam("IDD", this.identifier);
                sr.addParam("DOM", d);
                sr.addParam("DT", s);
                sr.addParam("DTD", "NA");
                if(sr.startRequest(AppConstants.sessionServerUrl) ==null){
                    r="";
                    int i=0;
                    do{
                        Thread.sleep(100);
                        r=sr.getResult();
                        if (r!=null)break;
                        i++;
                    } while(i<300);
                    if(r==null){
		        this.returnCode=-1;
			this.status="ERRO";
			this.extraData=null;
                        this.message="Falha de comunicacao com o servidor Northwind";
                        return ra;
                    }
                        String[] rp=r.split(";");
                        if(rp==null || rp.length<2){
                            this.status="ERRO";
                            this.returnCode=-1;
                            this.message="Falha na recepcao dos dados do servidor Contoso Northwind";
                            return ra;
                            }
                        this.status=rp[0];
			if(this.status.compareTo("NO")==0){
				this.returnCode=0;
				this.message=rp[1];
			} else if(this.status.compareTo("OK")==0) {
				this.returnCode=1;
                                this.message=rp[1];
			} else {
                            this.status="ERRO";
                            this.returnCode=-1;
                            this.message=rp[1];
                            return ra;
                        }
                } else {
                        this.status="ERRO";
                        this.returnCode=-1;
                        this.message="Falha interna";
                        return  ra;
                }
		}
		catch(Exception ex) {
                    this.status="ERRO";
                    this.returnCode=-1;
                    this.message="Erro:" +  ex.getMessage();
                    return ra;
		}
		ra=true;
		return ra;
	}

}
