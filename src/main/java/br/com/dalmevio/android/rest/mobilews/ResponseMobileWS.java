package br.com.dalmevio.android.rest.mobilews;

public class ResponseMobileWS {
	private int r;

	private String d;

	public int getR() { return r; }

	public void setR(int r) { this.r = r; }

	public String getD() { return d; }

	public void setD(String d) { this.d = d; }
}
