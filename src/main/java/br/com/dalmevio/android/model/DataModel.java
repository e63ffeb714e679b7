package br.com.dalmevio.android.model;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.soap.ProtocolReader;
import org.apache.commons.lang3.ArrayUtils;

public class DataModel extends BaseModel {
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public byte[] serialize(boolean writeRandomTail) {
        throw new UnsupportedOperationException();
    }

    @Override
    public byte[] serialize() throws IOException {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        dos.writeInt(ArrayUtils.isEmpty(this.getData()) ? 0 : this.getData().length);
        dos.write(ArrayUtils.isEmpty(this.getData()) ? new byte[0] : this.getData());

        this.writeRandomTail(dos);

        byte[] returnValue = bos.toByteArray();
        bos.close();
        dos.close();

        return returnValue;
    }

    @Override
    public void deserialize(byte[] serializedData) throws IOException {
        ProtocolReader dis = new ProtocolReader(serializedData);

        setData(dis.readBytes(dis.readInt()));

        dis.close();
    }
}
