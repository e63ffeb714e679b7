package app.profile;

import br.com.dalmevio.android.business.DataComUpBLL;
import br.com.dalmevio.android.model.DataComItem;
import br.com.dalmevio.android.model.RecordEntry;
import br.com.dalmevio.android.model.SessionMessage;

import java.util.ArrayList;
import java.util.List;

/** O armazenamento local das comunicacoes (o DataComUpBLL para SessionMessage e RecordEntry). */
public class LocalStore extends DataComUpBLL {

    public int countRecords(SessionMessage profile) {
        return init(ProfileHasher.toProfileItem(profile));
    }

    public void initialize() {
        criaTabela();
    }

    public List<RecordEntry> getRecords(String tipo) {
        List<DataComItem> items = getDataComUp(tipo);
        if (items == null)
            return null;
        List<RecordEntry> records = new ArrayList<>();
        for (DataComItem item : items)
            records.add(ProfileHasher.copy(item, new RecordEntry()));
        return records;
    }

    public boolean addEntry(int nrcampo, String tipo, String campo1, String campo2, String campo3, String campo4, String campo5, String campo6) {
        return insertDataComUpIfNotExistsOnCampo(nrcampo, tipo, campo1, campo2, campo3, campo4, campo5, campo6);
    }

    public boolean addRecord(String tipo, String campo1, String campo2, String campo3, String campo4, String campo5, String campo6) {
        return insertDataComUp(tipo, campo1, campo2, campo3, campo4, campo5, campo6);
    }

    public boolean clearRecords(String tipo) {
        return deleteAllDataComUpFromTipo(tipo);
    }

    public int getNextRecordId(String tipo, int indice) {
        return getNextIndex(tipo, indice);
    }

    public int getPreviousRecordId(String tipo, int indice) {
        return getPreviousIndex(tipo, indice);
    }

    public boolean hasRecord(String tipo, int indice) {
        return checkIfItemExistings(tipo, indice);
    }
}
