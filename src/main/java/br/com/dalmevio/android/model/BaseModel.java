package br.com.dalmevio.android.model;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;

import app.soap.RandomUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class BaseModel extends AbstractItem {
    private transient int fk;
    private transient int versionCode;
    private transient int ID;

    public int getFk() {
        return fk;
    }

    public int getID() {
        return ID;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setFk(int fk) {
        this.fk = fk;
    }

    public void setID(int iD) {
        this.ID = iD;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public BaseModel() {
        this.setID(-1);
        this.setFk(-1);
    }

    public abstract byte[] serialize() throws IOException;
    public abstract byte[] serialize(boolean writeRandomTail) throws IOException;
    public abstract void deserialize(byte[] serializedData) throws IOException;

    protected void writeArrayOfString(List<String> arr, DataOutputStream out) throws IOException {
        if ((arr != null) && (arr.size() != 0)) {
            out.writeInt(arr.size());
            for (String s : arr) {
                out.writeInt(StringUtils.isEmpty(s) ? 0 : s.getBytes("UTF-8").length);
                out.write(StringUtils.isEmpty(s) ? "".getBytes() : s.getBytes("UTF-8"));
            }
        }

        else {
            out.writeInt(0);
        }
    }

    // Appends 0 to 31 random bytes
    protected void writeRandomTail(DataOutputStream out) throws IOException {
        Random rnd = new Random();
        out.write(RandomUtils.generateRandom(rnd.nextInt(32)));
    }
}
