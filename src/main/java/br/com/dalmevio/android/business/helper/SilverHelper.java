package br.com.dalmevio.android.business.helper;

import br.com.dalmevio.android.model.AbstractItem;
import br.com.dalmevio.android.model.EntryItem;
import br.com.dalmevio.android.util.EnvironmentUtil;
import br.com.dalmevio.android.util.KeyUtil;
import br.com.quatelio.dalmevio.secure.UpSec;

/**
 * Converte os itens em registros da base (e vice-versa), cifrando os dados com UpSec
 * sob uma chave de 32 bytes. No nivel prata a chave deriva apenas da aplicacao.
 */
public class SilverHelper extends ApplicationHelper {

    private byte[] cryptoKey;

    public SilverHelper() {
        cryptoKey = KeyUtil.hashKey256(getContext().getPackageName().getBytes());
    }

    protected void setKey(byte[] keyMaterial) {
        cryptoKey = KeyUtil.hashKey256(keyMaterial);
    }

    public EntryItem convertObjectToEntryItem(AbstractItem item) throws Exception {
        // a versao da aplicacao vai gravada com o item e decide os campos lidos depois
        item.setVersionCode(EnvironmentUtil.getAppVersion(getContext()));
        EntryItem entry = new EntryItem();
        entry.set_ID(item.getID());
        entry.setFk(item.getFk());
        entry.setData(UpSec.UpCifra(cryptoKey, item.serialize()));
        return entry;
    }

    public void convertEntryItemToObjectItem(EntryItem entry, AbstractItem item) throws Exception {
        byte[] data = UpSec.UpDecifra(cryptoKey, entry.getData());
        if (data == null)
            throw new Exception("Dados invalidos para a chave");
        item.deserialize(data);
        item.setID(entry.get_ID());
        item.setFk(entry.getFk());
    }
}
