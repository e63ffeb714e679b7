package app.net;

import android.os.AsyncTask;

import br.com.dalmevio.android.model.SessionMessage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import tracing.ClickTracer;
import app.soap.AppConstants;
import app.soap.CryptoUtils;

public class ServerRequest  {
	public int paramCapacity,paramCount; // capacidade de parametros e quantidade de parametros
        public RequestTask task;  // Armazena as instruções a serem tratadas pelo processo de requisição
	public volatile boolean resultReady; // Indica se existe resultado disponivel para captura, após execução da conexão
	public volatile int progress; // Indica a etapa de processamento da requisição
	public String[] paramNames, paramValues; // Armazena os nomes dos parâmetros a serem enviamos o servidor e seus respectivos valores na ordem de inclusão
	public volatile String resultText;  // Armazena o texto de resultado de acesso ao servidor
	public volatile String lastResult;  // Armazena o ultimo resultado de acesso ao servidor
        public ServerRequest(int maximumParameters) {
            initialize(maximumParameters);
        }
	public boolean addParam(String name, String value) {
		if(paramCount<paramCapacity){
			paramNames[paramCount]=name;
			paramValues[paramCount]=value;
			paramCount++;
			return true;
		}
		return false;
	}
	public String startRequest(String address) {
		if(task!=null) return "Conexao ocupada";
		progress=0;
		resultReady=false;
		resultText=null;
		task=new RequestTask();
		task.execute(address);
		return null;
	}
	public void initialize(int maximumParameters) {
		paramCapacity=maximumParameters;
		paramCount=0;
		paramNames=new String[maximumParameters];
		paramValues=new String[maximumParameters];
		task=null;
		resultReady=false;
		progress=0;
		resultText=null;
	}
	public String postRequest(String address) throws IOException {
		String ret;
		HttpURLConnection conn=null;
		progress=1;
		try {
			  String data="";
			  if(paramCount>1){
				  progress=2;
				  for(int i=0;i<paramCount-1;i++){
					  data+=paramNames[i]+"="+URLEncoder.encode(paramValues[i], "UTF-8")+"&";
				  }
			  } else {
				  progress=3;
			  }
			  data+=paramNames[paramCount-1]+"="+URLEncoder.encode(paramValues[paramCount-1], "UTF-8");

			      try {
			    	  System.setProperty("java.net.preferIPv4Stack" , "true");
			      }catch (Exception iex) { }
			      URL url=new URL(address);
			      
			      if(AppConstants.connectionMode==1){
			    	  URLConnection uc=url.openConnection();
			    	  ClickTracer.prepare(uc);
			    	  conn=(HttpURLConnection)uc;
			      } else {
			    	  URLConnection uc=url.openConnection();
			    	  ClickTracer.prepare(uc);
			    	  conn=(HttpsURLConnection)uc;
			      }
			      conn.setReadTimeout(1500+AppConstants.getTimeoutOffset());
			      conn.setConnectTimeout(2500+AppConstants.getTimeoutOffset());
			      conn.setRequestMethod("POST");
			      progress+=10;
			      conn.setDoInput(true);
			      conn.setDoOutput(true);
			      OutputStream os=ClickTracer.getOutputStream(conn);
			      BufferedWriter wr=new BufferedWriter(new OutputStreamWriter(os,"UTF-8"));

			      wr.write(data);

			      wr.flush();
			      wr.close();

			      os.close();
			      progress+=10;
			      int responseCode=ClickTracer.getResponseCode(conn);

			      // if response code is 200 (OK)
			      // then read the server's response

			      if(responseCode == HttpURLConnection.HTTP_OK) {
			    	progress+=10;
			        // Read data sent from server.
			        BufferedReader reader = new BufferedReader(new InputStreamReader(ClickTracer.getInputStream(conn)));
			        String result = reader.readLine();
			        reader.close();
                                ret=result;
			      } else {
			    	progress+=1000;
					ret="@Erro Srv Cod: "+responseCode;
			      }
			  } catch(SocketTimeoutException ste){
			    progress+=2000;
				  ret="@Timeout ao enviar os dados de comunicação";
			    } catch(IOException ioex){
			    	progress+=3000;
			        ret="@Destino não estabelecido";
			  	    }  catch(Exception ex){
			  	    	progress+=4000;
					  ret="@Err:"+ex.getMessage()+ex.getLocalizedMessage();
			  	    }
			  	    	if(conn!=null){
			  	    		conn.disconnect();
			  	    	}
                        progress+=10000;
                        if(ret!=null){
			        	lastResult=new String(ret);
			        } else {
			        	lastResult="@RETNULL";
			        }
			        resultReady=true;
		                return ret;
	    }
	class RequestTask extends AsyncTask<String, Void, String> {
	        private String ret;
	        @Override
	        protected String doInBackground(String... params) {
	        	ret=null;
	            String url = params[0];  
				try {
					ret = postRequest(url);
				} catch (IOException io) {
					ret="@Erro de acesso.";
				} catch (NumberFormatException nfe) {
					ret="@Código de ativação inválido.";
				} catch (Exception ex) {
					ret="@"+ex.getMessage();
				}
      
	            	return ret;
	        }  

	        @Override
	        protected void onPostExecute(String result) {
	        	setResult(result);
	        }  
	    }  

		public String sendAccountInfo(SessionMessage cs,String info){
		String r,s;
		try{
			String id=(cs.getHeader().getPrimaryCode()); int left;
			String idchk=(cs.getHeader().getSecondaryCode());
			String idchk2=cs.getKeyBlock().getSerial().toString();
			if(idchk2==null || idchk2.length()<1) idchk2="0";
			if((left=id.indexOf('@'))>1){
				String it=Long.toString(cs.getTimestamp());
				s=CryptoUtils.encrypt(info, cs.getToken());
				addParam("ParUsuario", id);
				addParam("ParInformacao", s);
				addParam("ParIdComm", it);
				addParam("ParDominio", id.substring(left+1));
				addParam("ParTelefone", idchk);
				addParam("ParIdCheck", idchk2);
				if(startRequest(AppConstants.infoServerUrl ) ==null){
					r="";
					int i=0;
					do{
						Thread.sleep(100);
						r=getResult();
						if(r!=null)break;
						i++;
					}while(i<600);
					if(r==null){
						i=getProgress();
						return i>0?"Timeout Info("+i+")":"A operacao nao foi iniciada";
					} else {
						return r;
					}
				}
				else return "Canal de comunicacao ocupado, tente mais tarde";
			} else return "Email Invalido: "+id;
		} catch (Exception ex){
			return "Erro local : " + ex.getMessage();
		}
	}
	public int getProgress() { return progress; }
	public void setResult(String s) { if(s==null) resultText="@Resultado nulo recebido"; else resultText=s; resultReady=true;}
	public String getResult() { if(resultReady==false) return null; return lastResult==null?"@Resultado nulo":lastResult;}
}
