package br.com.dalmevio.android.model;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.soap.AppConstants;
import app.soap.ProtocolReader;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class SettingsModel extends BaseModel {
    private String name;
    private int level;
    private byte[] payload;
    private byte[] token;
    private byte[] key;
    private String url = "https://portal.example";
    private String supportText = "Para apoio ao usuário contate\nseu helpdesk corporativo";
    public String description = "";
    public String[] options = null;
    public String userId;
    private String serverHost;

    public byte[] getToken() {
        return token;
    }
    public byte[] getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public String getSupportText() {
        return supportText;
    }

    public int getLevel() {
        return level;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getName() {
        return name;
    }

    public void setToken(byte[] token) {
        this.token = token;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSupportText(String supportText) {
        this.supportText = supportText;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    @Override
    public byte[] serialize(boolean writeRandomTail) {
        throw new UnsupportedOperationException();
    }

    @Override
    public byte[] serialize() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        dos.writeInt(getVersionCode());
        dos.writeInt(StringUtils.isEmpty(this.getName()) ? 0 : this.getName().getBytes("UTF-8").length);
        dos.write(StringUtils.isEmpty(this.getName()) ? new byte[0] : this.getName().getBytes("UTF-8"));
        dos.writeInt(this.getLevel());
        dos.writeInt(ArrayUtils.isEmpty(this.getPayload()) ? 0 : this.getPayload().length);
        dos.write(ArrayUtils.isEmpty(this.getPayload()) ? new byte[0] : this.getPayload());
        dos.writeInt(ArrayUtils.isEmpty(this.getToken()) ? 0 : this.getToken().length);
        dos.write(ArrayUtils.isEmpty(this.getToken()) ? new byte[0] : this.getToken());
        dos.writeInt(ArrayUtils.isEmpty(this.getKey()) ? 0 : this.getKey().length);
        dos.write(ArrayUtils.isEmpty(this.getKey()) ? new byte[0] : this.getKey());
        dos.writeInt(StringUtils.isEmpty(this.getUrl()) ? 0 : this.getUrl().getBytes("UTF-8").length);
        dos.write(StringUtils.isEmpty(this.getUrl()) ? new byte[0] : this.getUrl().getBytes("UTF-8"));
        dos.writeInt(StringUtils.isEmpty(this.getSupportText()) ? 0 : this.getSupportText().getBytes("UTF-8").length);
        dos.write(StringUtils.isEmpty(this.getSupportText()) ? new byte[0] : this.getSupportText().getBytes("UTF-8"));

        this.writeRandomTail(dos);

        byte[] returnValue = bos.toByteArray();
        bos.close();
        dos.close();

        return returnValue;
    }

    @Override
    public void deserialize(byte[] serializedData) throws IOException {
        ProtocolReader dis = new ProtocolReader(serializedData);

        setVersionCode(dis.readInt());
        setName(dis.readString(dis.readInt()));
        setLevel(dis.readInt());
        setPayload(dis.readBytes(dis.readInt()));

        if (getVersionCode() >= 40)
        {
            setToken(dis.readBytes(dis.readInt()));
            setKey(dis.readBytes(dis.readInt()));
        }

        if (getVersionCode() >= 56)
            setUrl(dis.readString(dis.readInt()));
        else
            setUrl(AppConstants.DEFAULT_URL);

        if (getVersionCode() >= 58)
            setSupportText(dis.readString(dis.readInt()));
        else
            setSupportText("Para apoio ao usuário contate\nseu helpdesk corporativo");

        dis.close();
    }
}
