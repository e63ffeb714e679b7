/*
 * Builds request bodies for a set of web service operations and turns their replies into results
 * the app can use. Most operations come as a Start/Finish pair. A Start method appends an opening
 * tag, its named fields and a closing tag to an AshComm, usually encrypting a semicolon-joined
 * payload with a shared key and sending the session id as hex. The matching Finish method decrypts
 * or splits the reply and hands the pieces to the business layer. Replies that carry an r code and
 * d data go through getRetR_D_Flat, optionally followed by decryption and a server signature
 * check. performPublicKeyExchangeFinish derives a shared key from the server's public key and
 * returns it with the decrypted session id.
 */
package br.com.dalmevio.android.rest.mobilews;

import app.profile.ProfileManager;
import br.com.quatelio.dalmevio.structure.CommunicationKeys;
import br.com.unipassbra.android.R;
import br.com.dalmevio.android.business.ApplicationBLL;
import br.com.dalmevio.android.business.CompanyBLL;
import br.com.dalmevio.android.business.ProfileBLL;
import br.com.dalmevio.android.business.helper.ApplicationHelper;
import br.com.dalmevio.android.dto.ActivatedTokenDTO;
import br.com.dalmevio.android.dto.CommunicationSessionDTO;
import br.com.dalmevio.android.dto.DomainDTO;
import br.com.dalmevio.android.dto.ProfileRecoveryDTO;
import br.com.dalmevio.android.dto.UserProfileDataSyncDTO;
import br.com.dalmevio.android.legacy.LegacyFacade;
import br.com.dalmevio.android.legacy.LegacyUtil;
import br.com.dalmevio.android.model.CompanyItem;
import br.com.dalmevio.android.model.ProfileDetailItem;
import br.com.dalmevio.android.model.ProfileItem;
import br.com.dalmevio.android.type.ServerResponseValidationStatus;
import br.com.dalmevio.android.util.AshComm;
import br.com.dalmevio.android.util.AshCommUtil;
import br.com.dalmevio.android.util.AshUtil;
import br.com.dalmevio.android.util.CommunicationUtil;
import app.soap.AppConstants;
import br.com.dalmevio.android.util.CryptoUtil;
import br.com.dalmevio.android.util.EnvironmentUtil;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Static helpers only, with no instance state. Start methods catch every exception and return
 * false. Most Finish methods also catch and return null or a fallback value, so callers must check
 * for those values rather than expect exceptions.
 */
public class RequestMobileWs
{


	/**
	 * R value used when the server confirms with code 0 but the d field, or its decrypted form, is
	 * null or empty. This lets callers tell a confirmed reply with no data apart from the -2504
	 * code used for the other failures.
	 */
	public static final int RETZEROMASSEMDADOS			=-1000;

	/**
	 * Returns true without using its arguments.
	 */
	public static boolean Start(AshComm ash_comm,int iOpcao,String sParam)
	{
		boolean bSuccess=false;
		try
		{
			bSuccess=true;
		} catch (Exception e)
		{
			bSuccess=false;
		}
		return bSuccess;
	}

	/**
	 * Decrypts with the hex form of ApplicationBLL's last shared key, through decriptar. Returns
	 * null for null or empty input or when no key can be read.
	 */
	public static String decriptData(String sData)
	{
		return(decriptar(sData));
	}

	/**
	 * Reads the r field of a raw reply and, only when it parses to 0, the d field. Any other code
	 * replaces D with readable text from translateRMessage. For example, r="0" and d="abc" gives
	 * R=0 and D="abc", while r="5" gives R=5 and a translated message in D. Null or empty input
	 * never reaches the r lookup.
	 */
	public static ResponseMobileWS getRetR_D_Flat(String sResp_Download)
	{
		ResponseMobileWS response = new ResponseMobileWS();
		
		/*
		 * 1. Verificação do dado recebido
		 */
		if(sResp_Download == null)
		{
			response.setR(-2504);
			response.setD("Dado nulo recebido");
			return(response);
		}
		if(sResp_Download.length()==0)
		{
			response.setR(-2504);
			response.setD("Retorno sem conteúdo");
			return(response);
		}
		
		/*
		 * 2. Verificação do retorno
		 */
		String sReturnCode = AshUtil.RetDadosB(sResp_Download, "r");
		// A missing r and an empty r both give -2504, but with different messages so the two cases
		// can be told apart in the UI or logs.
		if(sReturnCode == null)
		{
			response.setR(-2504);
			response.setD("Código de retorno inconsistente");
			return(response);
		}
		if(sReturnCode.length()==0)
		{
			response.setR(-2504);
			response.setD("Código de retorno sem conteúdo");
			return(response);
		}
		
		response.setR(AshUtil.strToIntSafe(sReturnCode));
		// Only a zero code is treated as success and has its d field read. Non-zero codes skip d
		// entirely.
		if(response.getR()==0)
		{
			/*
			 * 3. Exibição do retorno
			 */
			try
			{
				// Success with no data is reported as RETZEROMASSEMDADOS, not as -2504, so the
				// server's confirmation is not lost.
				String sDados = AshUtil.RetDadosB(sResp_Download, "d");
				if(sDados == null)
				{
					response.setR(RETZEROMASSEMDADOS);
					response.setD("Retorno confirmado porém com dados nulos recebidos");
					return(response);
				}
				if(sDados.length()==0)
				{
					response.setR(RETZEROMASSEMDADOS);
					response.setD("Retorno confirmado porém sem dados");
					return(response);
				}
				
				response.setD(sDados);
			}
			catch (Exception e1)
			{
				response.setR(-2504);
				// The hashCode identifies the exception instance, not its type, so the message
				// only separates occurrences.
				response.setD("Erro interno ("+e1.hashCode()+")");
			}
		}
		else
		{
			// Traduzindo o código de retorno em mensagem
			response.setD(getTextTranslateFromR(response.getR()));
		}
		return(response);
	}

	/**
	 * Signature checking runs only when the flat parse succeeded. On success D keeps the whole
	 * signed text. It calls AshCommUtil's validator, not the local method of the same name at the
	 * end of this class.
	 */
	public static ResponseMobileWS getRetR_D_Flat_CheckSign(String sResp_Download)
	{
		ResponseMobileWS response = getRetR_D_Flat(sResp_Download);
		
		if(response.getR() == 0)
		{
			ServerResponseValidationStatus token_status_retorno = AshCommUtil.validadeServerResponseWithSignature(response.getD(), AppConstants.DEVICE_ID);
			if (token_status_retorno != ServerResponseValidationStatus.VALID_DATA)
			{
				response.setR(-2504);
				response.setD("Autenticação do servidor inválida");
				return(response);
			}
		}
		
		return(response);
	}

	/**
	 * Decrypts D with the last shared key. A decryption that yields null or empty text downgrades
	 * a success to RETZEROMASSEMDADOS, so callers never see R=0 with empty data.
	 */
	public static ResponseMobileWS getRetR_D_Decript(String sResp_Download)
	{
		ResponseMobileWS response = getRetR_D_Flat(sResp_Download);
		
		if(response.getR() == 0)
		{
			String sDecriptedData = decriptData(response.getD());
			if(sDecriptedData == null || sDecriptedData.length() == 0)
			{
				response.setR(RETZEROMASSEMDADOS);
				response.setD("Dados de comunicação inválidos");
			}
			else
			{
				response.setD(sDecriptedData);
			}
		}

		return(response);
	}

	/**
	 * Same flow, but the caller supplies the key bytes, which go straight to CryptoUtil.decrypt
	 * instead of being read from ApplicationBLL as hex.
	 */
	public static ResponseMobileWS getRetR_D_Decript(String sResp_Download, byte[] bArray)
	{
		ResponseMobileWS response = getRetR_D_Flat(sResp_Download);
		
		if(response.getR() == 0)
		{
			String sDecriptedData = CryptoUtil.decrypt(response.getD(), bArray);
			if(sDecriptedData == null || sDecriptedData.length() == 0)
			{
				response.setR(RETZEROMASSEMDADOS);
				response.setD("Dados de comunicação inválidos");
			}
			else
			{
				response.setD(sDecriptedData);
			}
		}

		return(response);
	}

	/**
	 * Decryption comes first, so the signature is checked on the plaintext. Text that does not
	 * decrypt is reported as RETZEROMASSEMDADOS before any signature check.
	 */
	public static ResponseMobileWS getRetR_D_Decript_CheckSign(String sResp_Download)
	{
		ResponseMobileWS response = getRetR_D_Decript(sResp_Download);
		
		if(response.getR() == 0)
		{
			ServerResponseValidationStatus token_status_retorno = AshCommUtil.validadeServerResponseWithSignature(response.getD(), AppConstants.DEVICE_ID);
			if (token_status_retorno != ServerResponseValidationStatus.VALID_DATA)
			{
				response.setR(-2504);
				response.setD("Autenticação do servidor inválida");
				return(response);
			}
		}
		
		return(response);
	}

	/**
	 * No null or empty checks here; the result is whatever strToIntSafe yields for the extracted r
	 * value.
	 */
	public static int getRetR(String sResp_Download)
	{
		int iRet = AshUtil.strToIntSafe(AshUtil.RetDadosB(sResp_Download, "r"));
		return(iRet);
	}

	public static String getRetD(String sResp_Download)
	{
		String sRet = AshUtil.RetDadosB(sResp_Download, "d");
		return(sRet);
	}

	/**
	 * Works on a raw reply: when r does not parse, AshUtil.INT_ERR comes back and gets its own
	 * message; any other code goes through the int overload.
	 */
	public static String getTextTranslateFromR(String sResp_Download)
	{
		int iRetCode = getRetR(sResp_Download);
		
		if(iRetCode == AshUtil.INT_ERR)
		{
			return("Retorno inconsistente");
		}
		return(getTextTranslateFromR(iRetCode));
	}

	public static String getTextTranslateFromR(int iRetCode)
	{
		return(translateRMessage(iRetCode));
	}
	
	/**
	 * Payload order is
	 * deviceId;profileName;DocNumber;PhoneNumber;DocType;ImageData;City;EmailAddress;Country;appVersion,
	 * with ProfileId left out. A semicolon inside any value would shift every later field. It is
	 * encrypted with the hex form of the last shared key, since no session key exists yet for the
	 * profile.
	 */
	public static boolean createProfileStart(AshComm comm_ash, long sessionId, String profileName, String DocNumber, String PhoneNumber,
											String DocType, String ProfileId, String ImageData, String City, String EmailAddress, String Country)
	{
		boolean bSucess = false;
		try
		{
			String sDeviceId 	= ApplicationBLL.getInstance().getSoftwareID();
			String encryptedData = sDeviceId + ";" + profileName + ";" + DocNumber + ";" + PhoneNumber + ";" + DocType + ";" + ImageData + ";" + City + ";" + EmailAddress + ";" + Country + ";" + EnvironmentUtil.getAppVersion(ApplicationHelper.getStaticContext());
			
			String sDataToSend = CryptoUtil.encrypt(encryptedData, CryptoUtil.convertByteArrayToHexString(ApplicationBLL.getInstance().getLastSharedKey()));
			// Tag lines pass a null value, apparently so AshComm writes them as bare markup; data
			// lines pass name and value.
			comm_ash.AddLinhaIn("<impl:createProfile>", null);
			comm_ash.AddLinhaIn("sessionId", CryptoUtil.convertLongToHexString(sessionId));
			comm_ash.AddLinhaIn("encryptedData", sDataToSend);
			comm_ash.AddLinhaIn("</impl:createProfile>", null);
			
			bSucess = true;
		} catch (Exception e)
		{
			bSucess = false;
		}
		return bSucess;
	}

	/**
	 * The reply must be the id;length;hexRandom text that processUserTokenCreationResponse
	 * expects. The token id and hook it yields, plus the last shared key, are stored with the new
	 * profile. Any parse or activation failure returns null.
	 */
	public static ProfileItem createProfileFinish(String sResp_Download, long sessionId, String profileName, String ProfileId, String DocNumber,
												 String DocType, String PhoneNumber, String ImageData, String City,String EmailAddress,String Country)
	{
		ProfileItem loggerProfile=null;
		try
		{
			ActivatedTokenDTO dtoToken = processUserTokenCreationResponse(sResp_Download, profileName);
			ProfileBLL busProfile = ProfileBLL.getInstance();
			loggerProfile = busProfile.createNewProfile(sessionId, profileName, DocType, ProfileId, PhoneNumber, dtoToken.getTokenId(), dtoToken.getTokenHook(), ApplicationBLL.getInstance().getLastSharedKey());
		}
		catch (Exception e){	}
		return loggerProfile;
	}

	/**
	 * The token code is hex-encoded before encryption with the profile's own shared key. The key
	 * and session id both come from the profile, so it must already hold them.
	 */
	public static boolean getDomainDetailsStart(AshComm comm_ash, String sTokenCode, ProfileItem profile, boolean bIsHomologacao)
	{
		boolean bSuccess;
		try
		{
			String sSharedKey = CryptoUtil.convertByteArrayToHexString(profile.getSharedKey());
			String sessionId=CryptoUtil.convertLongToHexString(profile.getSessionID());

			String sDataToSend = CryptoUtil.encrypt(CryptoUtil.convertStringToHexString(sTokenCode), sSharedKey);
			comm_ash.AddLinhaIn	("<impl:getDomainDetails>",null);
			comm_ash.AddLinhaIn("sessionId",sessionId);
			comm_ash.AddLinhaIn("domainPublicCode",sDataToSend);
			comm_ash.AddLinhaIn	("</impl:getDomainDetails>",null);
			bSuccess = true;
		}
		catch (Exception e)
		{
			bSuccess = false;
		}
		return(bSuccess);
	}

	/**
	 * The whole reply is decrypted as one block, with no r/d parsing. splitPreserveAllTokens keeps
	 * empty fields, so positions stay fixed: "a;;c" gives ["a","","c"], and saveNewCompany can
	 * index them. Returns null on any failure.
	 */
	public static CompanyItem getDomainDetailsFinish(String sResp_Download, String sTokenCode, ProfileItem profile, boolean bIsHomologacao)
	{
		CompanyItem newCompany=null;
		try
		{
			String sharedKey 		= CryptoUtil.convertByteArrayToHexString(profile.getSharedKey());
			String resultDecriptado = CryptoUtil.decrypt(sResp_Download,sharedKey);
			String[]resultDados 	= StringUtils.splitPreserveAllTokens(resultDecriptado,";");
			
			CompanyBLL busCompany 	= new CompanyBLL();
			newCompany				= busCompany.saveNewCompany(profile,resultDados,bIsHomologacao);
		}
		catch(Exception e){	}
		return(newCompany);
	}

	/**
	 * The phrase comes from LegacyFacade using 0, the token key, the token id and the last server
	 * sync difference, so it depends on a prior time sync. It is encrypted with the profile's raw
	 * key bytes.
	 */
	public static boolean validateProfileStart(AshComm comm_ash, ProfileItem profile)
	{
		boolean bSuccess;
		try
		{
			byte[] sharedKey 		= profile.getSharedKey();
			String sessionId		= CryptoUtil.convertLongToHexString(profile.getSessionID());
			
			// Integer.valueOf("0").intValue() is simply 0.
			String sDataToSend = CryptoUtil.encrypt(LegacyFacade.generateDalmevioPhrase(Integer.valueOf("0").intValue(), profile.getToken().getTokenKey(), profile.getToken().getTokenID(), ApplicationBLL.getInstance().getApplication().getLastServerSyncDiff()), sharedKey);
			
			comm_ash.AddLinhaIn	("<impl:validateProfile>",null);
			comm_ash.AddLinhaIn("sessionId",sessionId);
			comm_ash.AddLinhaIn("dalmevioPhrase",sDataToSend);
			comm_ash.AddLinhaIn	("</impl:validateProfile>",null);
			bSuccess = true;
		} catch (Exception e)
		{
			bSuccess = false;
		}
		return(bSuccess);
	}

	/**
	 * Always returns true; the reply is not examined.
	 */
	public static boolean validateProfileFinish()
	{
		return true;
	}

	/**
	 * The GCM value and favorites are joined by CommunicationUtil, then encrypted with the
	 * caller-supplied key bytes.
	 */
	public static boolean synchronizeSessionDataStart(AshComm comm_ash, long sessionId, byte[] sharedKey, String sGCM, String sFavorites)
	{
		boolean bSuccess;
		try
		{
			String sDataTmp 	= CommunicationUtil.createRawDataWithSemicolon(sGCM, sFavorites);
			String sDataToSend	= CryptoUtil.encrypt(sDataTmp, sharedKey);
			
			comm_ash.AddLinhaIn("<impl:synchronizeSessionData>", null);
			comm_ash.AddLinhaIn("sessionId", CryptoUtil.convertLongToHexString(sessionId));
			comm_ash.AddLinhaIn("encryptedData", sDataToSend);
			comm_ash.AddLinhaIn("</impl:synchronizeSessionData>", null);
			bSuccess = true;
		} catch (Exception e)
		{
			bSuccess = false;
		}
		return(bSuccess);
	}

	/**
	 * The reply is decrypted with sessionKey and parsed as JSON into UserProfileDataSyncDTO. From
	 * it the method builds a ProfileItem with name, email, phone and one company per domain. Empty
	 * decryption returns null, as does any exception, such as a null domain list making the loop
	 * fail.
	 */
	public static ProfileItem synchronizeSessionDataFinish(String sResp_Download, long sessionId, byte[] sessionKey, String sFirstTimeKey, String sFavorites)
	{
		ProfileItem loggerProfile=new ProfileItem();
		try
		{
			String decryptResult = CryptoUtil.decrypt(sResp_Download, sessionKey);
			
			if (decryptResult==null || decryptResult.length()<1)
				return null;
			
			Gson gsonConvert=new Gson();
			UserProfileDataSyncDTO dtoProfileData = gsonConvert.fromJson(decryptResult,UserProfileDataSyncDTO.class);
			loggerProfile.setName(dtoProfileData.getName());
			
			ProfileDetailItem newProfileDetails=new ProfileDetailItem();
			newProfileDetails.setEmailAddress(dtoProfileData.getEmail());
			
			// The detail object is attached before its phone is set. This still works because the
			// profile holds a reference to the same object.
			loggerProfile.setProfileDetail(newProfileDetails);
			
			newProfileDetails.setPhoneNumber(dtoProfileData.getPhone());
			
			loggerProfile.setCompanies(new ArrayList<CompanyItem>());
			for(DomainDTO domInfo : dtoProfileData.getDomains())
			{
				// Every domain from this sync is marked favorite. DomainDTO is added to a
				// CompanyItem list, so it must be a CompanyItem subtype.
				domInfo.setFavorite(true);
				loggerProfile.getCompanies().add(domInfo);
			}	
		}
		catch (Exception e)
		{
			loggerProfile = null;
		}
		return loggerProfile;
	}

	/**
	 * Key and session id come from the logged-in profile. If getLoggedProfile yields null, the
	 * resulting exception makes this return false.
	 */
	public static boolean synchronizeWithDeviceStart(AshComm comm_ash, String deviceId, String appDeviceId,String homologID,String profileName,String profileEmail)
	{
		boolean bSucess = false;
		try
		{
			// deviceId;appDeviceId;homologID;profileName;profileEmail;appVersion
			String encryptedData = deviceId + ";" + appDeviceId + ";" + homologID + ";" + profileName + ";" + profileEmail + ";" + EnvironmentUtil.getAppVersion(ApplicationHelper.getStaticContext());
			
			byte[] bSessionKey   	= ProfileBLL.getInstance().getLoggedProfile().getSharedKey();
			
			String sDataToSend		= CryptoUtil.encrypt(encryptedData, bSessionKey);
			
			comm_ash.AddLinhaIn("<impl:synchronizeWithDevice>", null);
			comm_ash.AddLinhaIn("sessionId", CryptoUtil.convertLongToHexString(ProfileBLL.getInstance().getLoggedProfile().getSessionID()));
			comm_ash.AddLinhaIn("encryptedData", sDataToSend);
			comm_ash.AddLinhaIn("</impl:synchronizeWithDevice>", null);
			
			bSucess = true;
		}
		catch (Exception e)
		{
			bSucess = false;
		}
		return bSucess;
	}
	
	public static boolean synchronizeWithDeviceFinish()
	{
		return true;
	}

	/**
	 * Only the token id, as hex, is encrypted with the profile's raw shared key.
	 */
	public static boolean dalmevioTokenRenewalStart(AshComm comm_ash, ProfileItem loggerProfile)
	{
		boolean bSuccess;
		try
		{
			String sSessionID 		= CryptoUtil.convertLongToHexString(loggerProfile.getSessionID());
			byte[] sharedKey 		= loggerProfile.getSharedKey();
			String encryptedData 	= CryptoUtil.convertLongToHexString(loggerProfile.getToken().getTokenID());
			
			String sDataToSend=CryptoUtil.encrypt(encryptedData,sharedKey);
			
			comm_ash.AddLinhaIn("<impl:dalmevioTokenRenewal>",null);
			comm_ash.AddLinhaIn("sessionId",sSessionID);
			comm_ash.AddLinhaIn("encryptedData",sDataToSend);
			comm_ash.AddLinhaIn("</impl:dalmevioTokenRenewal>",null);
			bSuccess = true;
		} catch (Exception e)
		{
			bSuccess = false;
		}
		return(bSuccess);
	}

	/**
	 * Parses the renewal reply the same way as profile creation, with an empty profile name.
	 * Returns null on any error.
	 */
	public static ActivatedTokenDTO dalmevioTokenRenewalFinish(String sResp_Download)
	{
		ActivatedTokenDTO dtoToken=null;
		try
		{
			dtoToken=processUserTokenCreationResponse(sResp_Download,"");
		}
		catch (Exception e)
		{
			dtoToken = null;
		}
		return(dtoToken);
	}

	/**
	 * The payload puts profileName first, then the hardware id, email, phone, city, country and
	 * app version. It is encrypted with the last shared key bytes, since recovery runs before a
	 * profile key is available.
	 */
	public static boolean dalmevioRecoveryStart(AshComm comm_ash, long sessionId, String profileName, String profileDocument, String email, String phoneNumber, String city, String country)
	{
		boolean bSucess = false;
		try
		{
			String sSoftwareID 		= profileName;
			String sHardwareID 		= EnvironmentUtil.getHardwareID(ApplicationHelper.getStaticContext());
			String sEmail 			= email;
			String sPhoneNumber 	= phoneNumber;
			String sCountry 		= city;
			String sState 			= country;
			
			String encryptedData 	= sSoftwareID 
					+ ";" + sHardwareID 
					+ ";" + sEmail 
					+ ";" + sPhoneNumber 
					+ ";" + sCountry 
					+ ";" + sState 
					+ ";" + EnvironmentUtil.getAppVersion(ApplicationHelper.getStaticContext());
			
			String sDataToSend		= CryptoUtil.encrypt(encryptedData, ApplicationBLL.getInstance().getLastSharedKey());
			
			comm_ash.AddLinhaIn("<impl:dalmevioRecovery>", null);
			comm_ash.AddLinhaIn("sessionId", CryptoUtil.convertLongToHexString(sessionId));
			comm_ash.AddLinhaIn("encryptedData", sDataToSend);
			comm_ash.AddLinhaIn("</impl:dalmevioRecovery>", null);
			
			bSucess = true;
		} catch (Exception e)
		{
			bSucess = false;
		}
		return bSucess;
	}

	/**
	 * The reply is split at its first semicolon: the prefix is the old token ids, the rest is a
	 * token creation reply. For "X;T;4;0A0B0C0D" that gives "X" and "T;4;0A0B0C0D". With no
	 * semicolon, indexOf is -1, StringUtils.left returns "" and substring(…,0) keeps the whole
	 * text.
	 */
	public static ProfileRecoveryDTO dalmevioRecoveryFinish(String sResp_Download, long sessionId, String homologID, String newDeviceId, String documentType, String country, String profileName, String city)
	{
		ProfileRecoveryDTO dtoToken		= null;
		try
		{
			String oldTokenIds = StringUtils.left(sResp_Download,sResp_Download.indexOf(";"));
			String tempTokenInfo = StringUtils.substring(sResp_Download,sResp_Download.indexOf(";")+1);
			ActivatedTokenDTO dtoTemp = processUserTokenCreationResponse(tempTokenInfo,"");
		
			String sName 			= "";
			String sDocument 		= "";
			String sEmail 			= "";
			// The rebuilt profile gets empty name, document and email, with newDeviceId stored in
			// the phone slot.
			String sPhoneNumber		= newDeviceId;
			
			ProfileBLL busProfile = ProfileBLL.getInstance();
			dtoToken = new ProfileRecoveryDTO();
			dtoToken.createOldTokenIdList(oldTokenIds);
			dtoToken.setRecoveredProfile(ProfileManager.getInstance().buildProfileWithLongId(sessionId, sName, sDocument, sEmail, sPhoneNumber,dtoTemp.getTokenId(),dtoTemp.getTokenHook() , ApplicationBLL.getInstance().getLastSharedKey()));
		}
		catch (Exception e)
		{
			dtoToken = null;
		}
		return dtoToken;
	}

	/**
	 * Sends only the logged profile's session id as hex, with no encrypted payload.
	 */
	public static boolean listUsersByAdminStart(AshComm comm_ash)
	{
		boolean bSuccess;
		try
		{
			String sSessionID 		= CryptoUtil.convertLongToHexString ( ProfileBLL.getInstance().getLoggedProfile().getSessionID());
			ApplicationBLL.getInstance().getLastSharedKey();
			comm_ash.AddLinhaIn("<impl:listUsersByAdmin>",null);
			comm_ash.AddLinhaIn("sessionId",sSessionID);
			comm_ash.AddLinhaIn("</impl:listUsersByAdmin>",null);
			bSuccess = true;
		} catch (Exception e)
		{
			bSuccess = false;
		}
		return(bSuccess);
	}

	/**
	 * Passes the reply through unchanged, mapping null to "" so callers need no null check.
	 */
	public static String listUsersByAdminFinish(String sResp_Download)
	{
		return (sResp_Download == null ? "" : sResp_Download);
	}

	/**
	 * The user list is encrypted with the last shared key from ApplicationBLL, while the session
	 * id comes from the logged profile.
	 */
	public static boolean manageUserByAdminStart(AshComm comm_ash, String sUsers)
	{
		boolean bSuccess;
		try
		{
			String sSessionID 		= CryptoUtil.convertLongToHexString ( ProfileBLL.getInstance().getLoggedProfile().getSessionID());
			String sXMLUSers 		= sUsers;
			byte[] bSharedKey 		= ApplicationBLL.getInstance().getLastSharedKey();
			String sDataToSend 		= CryptoUtil.encrypt(sXMLUSers, bSharedKey);
			
			comm_ash.AddLinhaIn("<impl:manageUserByAdmin>",null);
			comm_ash.AddLinhaIn("sessionId",sSessionID);
			comm_ash.AddLinhaIn("encryptedData",sDataToSend);
			comm_ash.AddLinhaIn("</impl:manageUserByAdmin>",null);
			bSuccess = true;
		} catch (Exception e)
		{
			bSuccess = false;
		}
		return bSuccess;
	}
	
	public static String manageUserByAdminFinish(String sResp_Download)
	{
		return (sResp_Download == null ? "" : sResp_Download);
	}
	
	/**
	 * Sends AppConstants.DEVICE_ID as plain text, with no session id or encryption.
	 */
	public static boolean SyncTimeWithServerStart(AshComm comm_ash)
	{
		boolean bSucess = false;
		try
		{
			String sTokenID 		= AppConstants.DEVICE_ID;
			
			comm_ash.AddLinhaIn("<impl:synchronizeWithServer>", null);
			comm_ash.AddLinhaIn("deviceId", sTokenID);
			comm_ash.AddLinhaIn("</impl:synchronizeWithServer>", null);
			bSucess = true;
		}
		catch (Exception e)
		{
			bSucess = false;
		}
		return(bSucess);
	}
	
	/**
	 * Returns null on success and an error text otherwise. The reply must pass the signature
	 * check, whose format is unsigned;signature with unsigned text time-deviceId. For
	 * "12345-DEV;AB12" the time is "12345", taken before the first '-'. Both the local time the
	 * caller passes and the server time go to saveSyncTS.
	 */
	public static String SyncTimeWithServerFinish(String sResp_Download,long longTime)
	{
		String sResult = "Erro ao processar os dados de sincronia do servidor";
		
		try
		{
			ServerResponseValidationStatus sigStatus = AshCommUtil.validadeServerResponseWithSignature(sResp_Download, AppConstants.DEVICE_ID);
			
			if(sigStatus != ServerResponseValidationStatus.VALID_DATA)
			{
				// Each non-valid status carries its own message resource, shown to the user as is.
				String sDescricao = ApplicationHelper.getStaticContext().getString(sigStatus.getMessageResId());

				return(sDescricao == null ? "Erro ao obter os dados de sincronia do servidor" : sDescricao);
			}
			
			int iPos = sResp_Download.indexOf("-");
			// iPos < 1 rejects both a missing '-' (-1) and a leading one (0), which would leave an
			// empty time.
			if(iPos < 1)
			{
				return("Dados de assinatura inconsistentes");
			}
			else
			{
				String sTime = sResp_Download.substring(0, iPos);
				
				long lDataServerPure = AshUtil.strToLongSafe(sTime);
				if(lDataServerPure == AshUtil.LONG_ERR)
				{
					return("Dados de sincronização com valor inadequado");
				}
				
				// The local timestamp is saved together with the server time; validateProfileStart
				// later reads the stored sync difference.
				ApplicationBLL.getInstance().saveSyncTS(longTime, lDataServerPure);
				return(null);
			}
			
		}
		catch(Exception e)
		{
			
		}
		return(sResult);
	}
	
	/**
	 * Payload is oldVal;tokenId, encrypted with the logged profile's key and sent as
	 * downloadDataToDevice.
	 */
	public static boolean performDataSyncToSignFromServerStart(AshComm comm_ash, int oldVal)
	{
		boolean bSuccess = false;
		try
		{
			byte[] sharedKey	= ProfileBLL.getInstance().getLoggedProfile().getSharedKey();
			String sessionId	= CryptoUtil.convertLongToHexString(ProfileBLL.getInstance().getLoggedProfile().getSessionID());
			
			String encryptedData=String.valueOf(oldVal) + ";" + ProfileBLL.getInstance().getLoggedProfile().getToken().getTokenID();

			String sDataToSend=CryptoUtil.encrypt(encryptedData,sharedKey);
			
			comm_ash.AddLinhaIn("<impl:downloadDataToDevice>",null);
			comm_ash.AddLinhaIn("sessionId",sessionId);
			comm_ash.AddLinhaIn("encryptedData",sDataToSend);
			comm_ash.AddLinhaIn("</impl:downloadDataToDevice>",null);
			bSuccess = true;
		} catch (Exception e)
		{
			bSuccess = false;
		}
		return(bSuccess);
	}
	
	/**
	 * Returns the raw reply; callers handle null and decoding.
	 */
	public static String performDataSyncToSignFromServerFinish(String sResp_Download)
	{
		return(sResp_Download);
	}
	
	/**
	 * Payload order is oldVal;tokenId;data;signature;flag, with the flag written as "true" or
	 * "false". A semicolon inside sData or sSign would shift the later fields.
	 */
	public static boolean sendSignedDataToServerStart(AshComm comm_ash, int iOldVal, boolean bAuthenticate, String sData, String sSign)
	{
		boolean bSuccess = false;
		try
		{
			byte[] sharedKey	= ProfileBLL.getInstance().getLoggedProfile().getSharedKey();
			String sessionId	= CryptoUtil.convertLongToHexString(ProfileBLL.getInstance().getLoggedProfile().getSessionID());
			
			String encryptedData=String.valueOf(iOldVal) + ";" + ProfileBLL.getInstance().getLoggedProfile().getToken().getTokenID() + ";" + sData + ";" + sSign + ";" + Boolean.toString(bAuthenticate);

			String sDataToSend=CryptoUtil.encrypt(encryptedData,sharedKey);
			
			comm_ash.AddLinhaIn("<impl:uploadDataToDomain>",null);
			comm_ash.AddLinhaIn("sessionId",sessionId);
			comm_ash.AddLinhaIn("encryptedData",sDataToSend);
			comm_ash.AddLinhaIn("</impl:uploadDataToDomain>",null);
			bSuccess = true;
		} catch (Exception e)
		{
			bSuccess = false;
		}
		return(bSuccess);
	}
	
	/**
	 * Returns the raw reply unchanged.
	 */
	public static String sendSignedDataToServerFinish(String sResp_Download)
	{
		return(sResp_Download);
	}
	
	/**
	 * Sends the software id as hex and the device public key as hex, with an empty sessionId
	 * element because no session exists yet.
	 */
	public static boolean performPublicKeyExchangeStart(AshComm comm_ash, CommunicationKeys keysCommunication)
	{
		boolean bSucess = false;
		try
		{
			String sSoftwareID = ApplicationBLL.getInstance().getSoftwareID();
			
			comm_ash.AddLinhaIn("<impl:registerCommunicationSession>",null);
			comm_ash.AddLinhaIn("deviceId", CryptoUtil.convertStringToHexString(sSoftwareID));
			comm_ash.AddLinhaIn("devicePublicKey",CryptoUtil.convertByteArrayToHexString(keysCommunication.getPublicKey()));
			comm_ash.AddLinhaIn("sessionId", "");
			comm_ash.AddLinhaIn("</impl:registerCommunicationSession>",null);
			
			bSucess = true;
		}
		catch (Exception e)
		{
			bSucess = false;
		}
		return bSucess;
	}
	
	/**
	 * The reply must be hex that decodes to serverPublicKeyHex;encryptedSessionId, for example
	 * "AB01;XYZ" once decoded. generateSharedKey must run before getSharedKey, because the derived
	 * key decrypts the session id. A non-numeric session id makes Long.parseLong throw, and any
	 * failure returns null.
	 */
	public static CommunicationSessionDTO performPublicKeyExchangeFinish(String sResp_Download, CommunicationKeys keysCommunication)
	{
		CommunicationSessionDTO dtoSessionData = null;
		
		try
		{
			ServerResponseValidationStatus statusServerResp = validadeServerResponseWithSecurity(sResp_Download);
			
			if(statusServerResp==ServerResponseValidationStatus.VALID_DATA)
			{
				String sDecryptedData=CryptoUtil.convertHexStringToString(sResp_Download);
				
				String[] dataArray = StringUtils.splitPreserveAllTokens(sDecryptedData, ";");
				String sServerPublicKey 		= dataArray[0];
				String sServerEncryptedSession 	= dataArray[1];
				keysCommunication.generateSharedKey(AshUtil.getBytesFromStrHex(sServerPublicKey));
				
				String sSharedKeyHex = CryptoUtil.convertByteArrayToHexString(keysCommunication.getSharedKey());
				String sSessionID =  CryptoUtil.decrypt(sServerEncryptedSession, sSharedKeyHex);
				
				dtoSessionData = new CommunicationSessionDTO();
				dtoSessionData.setSessionID(Long.parseLong(sSessionID));
				dtoSessionData.setSharedKey(keysCommunication.getSharedKey());
			}
		}
		catch (Exception e)
		{
			dtoSessionData = null;
		}
		
		return dtoSessionData;
	}
	
	/**
	 * Always returns 0 as a Long; the arguments are not read.
	 */
	public static Long Finish(String stPost,int iCase)
	{
		Long longTimeServer = null;
		try
		{
			longTimeServer = new Long(0);
		} catch (Exception e)
		{
		}
		return longTimeServer;
	}


	
	/**
	 * -644 is answered before the lookup. Otherwise the message comes from CommunicationUtil: null
	 * becomes "Retorno desconhecido", empty text gets its own message, and any exception gives a
	 * generic one.
	 */
	private static String translateRMessage(int code)
	{
		String sDescricao;
		try
		{
			if(code==-644)
			{
				sDescricao = "Retorno inconsistente";
				return(sDescricao);
			}
			
			Integer iCode = new Integer(code);
			sDescricao = CommunicationUtil.parseCommunicationMessage(ApplicationHelper.getStaticContext(), iCode);
			if(sDescricao == null)
			{
				sDescricao = "Retorno desconhecido";
			}
			else
			{
				if(sDescricao.length()==0)
				{
					sDescricao = "Código de retorno fora do padrão";
				}
			}
		}
		catch(Exception e)
		{
			sDescricao = "Erro ao processar o código de retorno do servidor";
		}
		return(sDescricao);
	}
	
	/**
	 * Returns null for null or empty input, or when the key cannot be read. Only then is
	 * CryptoUtil.decrypt reached, with the key's hex form.
	 */
	private static String decriptar(String stEncripdata)
	{
		if(stEncripdata==null)
		{
			return(null);
		}
		if(stEncripdata.length()<1)
		{
			return(null);
		}
		
		String sSharedKeyHex = null;
		try
		{
			sSharedKeyHex = CryptoUtil.convertByteArrayToHexString(ApplicationBLL.getInstance().getLastSharedKey());
		}
		catch (Exception e2)
		{
			sSharedKeyHex = null;
		}
		if(sSharedKeyHex == null)
		{
			return(null);
		}
		
		String sResultDec = CryptoUtil.decrypt(stEncripdata, sSharedKeyHex);
		return(sResultDec);
	}
	
	/**
	 * Expects id;length;hexRandom, where length must equal the decoded byte count. For
	 * "T1;4;0A0B0C0D", 4 bytes match and activation proceeds. Fewer than three fields, a
	 * non-numeric length or a mismatch all throw, and callers catch that.
	 */
	private static ActivatedTokenDTO processUserTokenCreationResponse(String sTokenCreationResponse, String sProfileName) throws Exception
 	{
		String[] dataArray = StringUtils.splitPreserveAllTokens(sTokenCreationResponse, ";");
		String sID = dataArray[0];
		Integer iRng = Integer.parseInt(dataArray[1]);
		String sStringRngServer = dataArray[2];
		
		byte[] bRngServer 	= CryptoUtil.convertHexStringToByteArray(sStringRngServer);
		
		if (bRngServer == null || bRngServer.length != iRng)
		{
			throw new Exception(ApplicationHelper.getStaticContext().getString(R.string.exception_user_token_response_invalid));
		}
		
		return (LegacyFacade.activateDalmevioToken(sID, sProfileName, bRngServer));
	}

	/**
	 * Checks run in order: blank, then hex-only, then the presence of ';' after hex decoding. The
	 * hex test must come before decoding, since non-hex text cannot be decoded.
	 */
	private static ServerResponseValidationStatus validadeServerResponseWithSecurity(String sServerResponse) throws Exception
	{
		if(StringUtils.isBlank(sServerResponse))
		{
			return(ServerResponseValidationStatus.BLANK_OR_NULL);
		}
		
		if(!sServerResponse.matches("^[0-9a-fA-F]*$"))
		{
			return(ServerResponseValidationStatus.DATA_WITHOUT_SECURITY);
		}
		
		sServerResponse = CryptoUtil.convertHexStringToString(sServerResponse);
		if(!StringUtils.contains(sServerResponse, ";"))
		{
			return(ServerResponseValidationStatus.INVALID_FORMAT);
		}
		
		return(ServerResponseValidationStatus.VALID_DATA);
	}
	
	/**
	 * Splits on ';' and checks the signature of the first part, taken with getBytes() and thus the
	 * platform default charset, against AppConstants.SIGNATURE_KEY. Then it requires
	 * time-deviceId. For "12345-DEV;<hex>" the device part "DEV" must equal sAppDeviceID; a null
	 * sAppDeviceID throws.
	 */
	public static ServerResponseValidationStatus validadeServerResponseWithSignature(String sServerResponse, String sAppDeviceID)
	{
		if(StringUtils.isBlank(sServerResponse))
		{
			return(ServerResponseValidationStatus.BLANK_OR_NULL);
		}
		
		if(!StringUtils.contains(sServerResponse, ";"))
		{
			return(ServerResponseValidationStatus.INVALID_FORMAT);
		}
		
		String[] dataArray = StringUtils.splitPreserveAllTokens(sServerResponse, ";");
		
		String sUnsignedData = dataArray[0];
		String sSignature = dataArray[1];
		
		byte[] bSignedData = sUnsignedData.getBytes();
		byte[] bSignature = AshUtil.getBytesFromStrHex(sSignature);
		if(bSignature==null)
		{
			return(ServerResponseValidationStatus.INVALID_SIGNED_DATA);
		}
		boolean bValidSignature = LegacyUtil.verifySignature(bSignedData, bSignature, AppConstants.SIGNATURE_KEY);
		if(!bValidSignature)
		{
			return(ServerResponseValidationStatus.INVALID_SIGNED_DATA);
		}
		
		if(!StringUtils.contains(sUnsignedData, "-"))
		{
			return(ServerResponseValidationStatus.INVALID_UNSIGNED_DATA);
		}
		
		String[] dataArray2 = StringUtils.splitPreserveAllTokens(sUnsignedData, "-");
		if(sAppDeviceID.equals(dataArray2[1]))
		{
			return(ServerResponseValidationStatus.VALID_DATA);
		}
		else
		{
			return(ServerResponseValidationStatus.INVALID_UNSIGNED_DATA);
		}
	}
}
