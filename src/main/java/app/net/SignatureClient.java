package app.net;

import app.soap.AppConstants;
import app.soap.ResponseParser;

public class SignatureClient {
        public String message=""; // Mensagem resposta do servior ao cliente
        public String dataToSign=""; // Sequencia gerada pelo servidor para ser assinada de maneira eletronica com a chave do cliente
        public boolean openSession(String dataToSign,String signedData,String token,String user,int idDomain){
            boolean ra=false;
   	    String r="";
            try{
                this.message ="Operacao não efetuada";
                String d=Integer.toString(idDomain);
                if(dataToSign==null || dataToSign.length()==0) dataToSign="0";
		ServerRequest sr=new ServerRequest(6);
		sr.addParam("ParIdRequest", "2");
		sr.addParam("ParIdToken", token);
		sr.addParam("ParEmail", user); // user
		sr.addParam("ParIdDomain", d);
		sr.addParam("ParIdentifier", dataToSign);
		sr.addParam("ParFraseSign",signedData);
		if(sr.startRequest(AppConstants.signatureServerUrl) ==null){
			int i=0; r="";
			do {
				Thread.sleep(100);
				r=sr.getResult();
				if(r!=null)break;
				i++;
			} while(i<300);
			if(r==null){
				i=sr.getProgress();
				this.message="Falha de comunicacao com o servidor Northwind";
				return ra;
			}
			String s=ResponseParser.extractTag(r, "IDSESSAO");
			s=ResponseParser.extractTag(r, "STATUS_RET");
			if(s!=null && s.length()>0){
				if(s.compareTo("OK")!=0){
					this.message="Erro: "+s;
					return ra;
				} else {
                                this.message="Operacao concluida com sucesso";
                                ra=true;
				}
			} else {
				this.message="Dados inconsistentes no retorno da comunicacao, repita a operacao";
				return ra;
			}
		}
            } catch(Exception ex){
                this.message="Erro:"+ex.getMessage();
            }
            return ra;
        }
        public boolean requestDataToSign(String dataToSign,String signedData,String te,String user,int idDomain){
            boolean ra=false;
   	    String s="";
            try{
                this.message ="Operacao não efetuada";
                String d=Integer.toString(idDomain);
		ServerRequest sr=new ServerRequest(6);
		sr.addParam("ParIdRequest", "1"); // Tipo de Requisicao 1 para Autenticacao
		sr.addParam("ParIdToken", te);
		sr.addParam("ParEmail", user); // user
		sr.addParam("ParIdDomain", d);
		sr.addParam("ParIdentifier", dataToSign);
		sr.addParam("ParFraseSign",signedData);
		if(sr.startRequest(AppConstants.signatureServerUrl) ==null){
			s="";
			int i=0;
			do {
				Thread.sleep(100);
				s=sr.getResult();
				if(s!=null)break;
				i++;
			} while(i<300);
			if(s==null){
				this.message="Falha de comunicacao com o servidor Northwind";
				return ra;
			}
			s=ResponseParser.extractTag(s, "DATATOSIGN");
			if(s!=null && s.length()>0){
                                this.dataToSign=s;
				this.message="Comunicacao concluida com sucesso";
                                ra=true;
			} else {
                                this.dataToSign="";
                        }
		}
            } catch(Exception ex){
                this.dataToSign="";
                this.message="Erro:"+ex.getMessage();
            }
            return ra;
            }
}
