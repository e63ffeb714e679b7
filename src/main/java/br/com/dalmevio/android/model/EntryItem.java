/*
 * Plain holder for a byte array and two int values, _ID and fk; the constructor sets both ints to
 * -1 and leaves data null.
 */
package br.com.dalmevio.android.model;

public class EntryItem {

	private int _ID;
	private byte[] data;
	private int fk;
	
	
	public EntryItem(){
		this.set_ID(-1);
		this.setFk(-1);
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public int get_ID() {
		return _ID;
	}

	public void set_ID(int _id) {
		this._ID = _id;
	}

	public int getFk() {
		return fk;
	}

	public void setFk(int fk) {
		this.fk = fk;
	}
	
}
