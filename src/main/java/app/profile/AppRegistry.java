package app.profile;

import br.com.dalmevio.android.business.ApplicationBLL;
import br.com.dalmevio.android.business.helper.ApplicationHelper;
import br.com.dalmevio.android.model.ApplicationItem;
import br.com.dalmevio.android.model.SettingsModel;
import br.com.dalmevio.android.util.EnvironmentUtil;

/**
 * A linha de configuracao da aplicacao vista como SettingsModel. Le e grava pelo ApplicationBLL (um so registro
 * e um so cache); o SettingsModel devolvido e sempre o mesmo objeto, com os campos gravados relidos a cada chamada.
 */
public class AppRegistry extends ApplicationHelper {

    protected static AppRegistry instance;
    private SettingsModel settings;

    private AppRegistry() {
    }

    public static AppRegistry getInstance() {
        if (instance == null) {
            instance = new AppRegistry();
        }
        return instance;
    }

    public SettingsModel getSettings() {
        if (settings == null)
            settings = new SettingsModel();
        try {
            ApplicationItem application = ApplicationBLL.getInstance().getApplication();
            settings.deserialize(application.serialize());
            settings.setID(application.getID());
        } catch (Exception e) {
            // linha ainda nao gravada: valores padrao
        }
        return settings;
    }

    public boolean saveSettings(SettingsModel pSettings) {
        pSettings.setVersionCode(EnvironmentUtil.getAppVersion(getContext()));
        ApplicationItem application = ProfileHasher.copy(pSettings, new ApplicationItem());
        boolean result = ApplicationBLL.getInstance().saveApplication(application);
        pSettings.setID(application.getID());
        settings = pSettings;
        return result;
    }

    /** Diferenca de relogio com o servidor (ApplicationBLL.saveSyncTS). */
    public void saveSyncTS(long pRequestTimeInMillis, long pServerTimeInMillis) throws Exception {
        ApplicationBLL.getInstance().saveSyncTS(pRequestTimeInMillis, pServerTimeInMillis);
    }

    /** Identificacao da aplicacao (ApplicationBLL.getSoftwareID). */
    public String getDeviceId() {
        return ApplicationBLL.getInstance().getSoftwareID();
    }

    /** Ultima chave compartilhada com o servidor; null enquanto nao houver. */
    public byte[] getSharedKey() {
        return getSettings().getPayload();
    }

    public void setSharedKey(byte[] sharedKey) {
        SettingsModel model = getSettings();
        model.setPayload(sharedKey);
        saveSettings(model);
    }
}
