/*
 * Holds one history record, made of a Long id, an int domain id and nine string fields, and turns
 * it into a flat byte array and back. serialize writes a fixed header (version code, id, domain
 * id), then each string as an int byte count followed by its UTF-8 bytes, and can add the
 * inherited random tail. deserialize reads the same sequence through ByteArrayReader. The layout
 * carries no field tags, so both methods must keep the same order.
 */
package br.com.dalmevio.android.model;

import br.com.dalmevio.android.util.ByteArrayReader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.apache.commons.lang3.StringUtils;

public class HistoryItem extends AbstractItem {

	/**
	 * Boxed, so it can be null, but serialize writes null as 0L and deserialize always sets a
	 * value, so null does not survive a round trip.
	 */
	private Long idhistory;
	private String ipAddress;
	private String sistema;
	private String origem;
	private String dataAcesso;
	private int domainId;
	private String dominio;
	private String tipoAcesso;
	private String resultado;
	private String detalhes;
	private String informacoes;

	public Long getIdhistory() {
		return idhistory;
	}

	public void setIdhistory(Long idhistory) {
		this.idhistory = idhistory;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getSistema() {
		return sistema;
	}

	public void setSistema(String sistema) {
		this.sistema = sistema;
	}

	public String getOrigem() {
		return origem;
	}

	public void setOrigem(String origem) {
		this.origem = origem;
	}

	public String getDataAcesso() {
		return dataAcesso;
	}

	public void setDataAcesso(String dataAcesso) {
		this.dataAcesso = dataAcesso;
	}

	public int getDomainId() {
		return domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public String getDominio() {
		return dominio;
	}

	public void setDominio(String dominio) {
		this.dominio = dominio;
	}

	public String getTipoAcesso() {
		return tipoAcesso;
	}

	public void setTipoAcesso(String tipoAcesso) {
		this.tipoAcesso = tipoAcesso;
	}

	public String getResultado() {
		return resultado;
	}

	public void setResultado(String resultado) {
		this.resultado = resultado;
	}

	public String getDetalhes() {
		return detalhes;
	}

	public void setDetalhes(String detalhes) {
		this.detalhes = detalhes;
	}

	public String getInformacoes() {
		return informacoes;
	}

	public void setInformacoes(String informacoes) {
		this.informacoes = informacoes;
	}

	/**
	 * Same as serialize(true), so the output carries the random tail after the fields.
	 */
	@Override
	public byte[] serialize() throws Exception {
		return this.serialize(true);
	}

	/**
	 * With every string blank and no tail the result is 4 + 8 + 4 + 9 × 4 = 52 bytes.
	 */
	@Override
	public byte[] serialize(boolean includeRandomTail) throws Exception {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		dataOutputStream.writeInt(this.getVersionCode());
		// Writing 0L for a null id keeps writeLong from unboxing null.
		dataOutputStream.writeLong(this.getIdhistory() == null ? 0L : this.getIdhistory());
		dataOutputStream.writeInt(this.getDomainId());
		// The prefix is the UTF-8 byte count, not String.length(), so "café" gets 5, not 4. Null,
		// empty and whitespace-only values are all written as length 0 with no bytes, so
		// whitespace-only text is not kept.
		dataOutputStream.writeInt(StringUtils.isBlank(this.getIpAddress()) ? 0 : this.getIpAddress().getBytes("UTF-8").length);
		dataOutputStream.write((StringUtils.isBlank(this.getIpAddress()) ? "" : this.getIpAddress()).getBytes("UTF-8"));
		dataOutputStream.writeInt(StringUtils.isBlank(this.getSistema()) ? 0 : this.getSistema().getBytes("UTF-8").length);
		dataOutputStream.write((StringUtils.isBlank(this.getSistema()) ? "" : this.getSistema()).getBytes("UTF-8"));
		dataOutputStream.writeInt(StringUtils.isBlank(this.getOrigem()) ? 0 : this.getOrigem().getBytes("UTF-8").length);
		dataOutputStream.write((StringUtils.isBlank(this.getOrigem()) ? "" : this.getOrigem()).getBytes("UTF-8"));
		dataOutputStream.writeInt(StringUtils.isBlank(this.getDataAcesso()) ? 0 : this.getDataAcesso().getBytes("UTF-8").length);
		dataOutputStream.write((StringUtils.isBlank(this.getDataAcesso()) ? "" : this.getDataAcesso()).getBytes("UTF-8"));
		dataOutputStream.writeInt(StringUtils.isBlank(this.getDominio()) ? 0 : this.getDominio().getBytes("UTF-8").length);
		dataOutputStream.write((StringUtils.isBlank(this.getDominio()) ? "" : this.getDominio()).getBytes("UTF-8"));
		dataOutputStream.writeInt(StringUtils.isBlank(this.getTipoAcesso()) ? 0 : this.getTipoAcesso().getBytes("UTF-8").length);
		dataOutputStream.write((StringUtils.isBlank(this.getTipoAcesso()) ? "" : this.getTipoAcesso()).getBytes("UTF-8"));
		dataOutputStream.writeInt(StringUtils.isBlank(this.getResultado()) ? 0 : this.getResultado().getBytes("UTF-8").length);
		dataOutputStream.write((StringUtils.isBlank(this.getResultado()) ? "" : this.getResultado()).getBytes("UTF-8"));
		dataOutputStream.writeInt(StringUtils.isBlank(this.getDetalhes()) ? 0 : this.getDetalhes().getBytes("UTF-8").length);
		dataOutputStream.write((StringUtils.isBlank(this.getDetalhes()) ? "" : this.getDetalhes()).getBytes("UTF-8"));
		dataOutputStream.writeInt(StringUtils.isBlank(this.getInformacoes()) ? 0 : this.getInformacoes().getBytes("UTF-8").length);
		dataOutputStream.write((StringUtils.isBlank(this.getInformacoes()) ? "" : this.getInformacoes()).getBytes("UTF-8"));
		// The tail goes after every field, so deserialize can read the fields without knowing how
		// long the tail is.
		if (includeRandomTail) {
			this.writeRandomTail(dataOutputStream);
		}

		// DataOutputStream writes straight through to the ByteArrayOutputStream, so taking the
		// bytes before closing loses nothing.
		byte[] bytes = byteArrayOutputStream.toByteArray();

		byteArrayOutputStream.close();
		dataOutputStream.close();

		return bytes;
	}

	/**
	 * Each string is read as an int byte count passed to readString. Nothing is read after the
	 * last string, so tail bytes are left in the array. The version code is stored but does not
	 * change which fields are read.
	 */
	@Override
	public void deserialize(byte[] bytes) throws Exception {
		ByteArrayReader reader = new ByteArrayReader(bytes);

		this.setVersionCode(reader.readInteger());
		this.setIdhistory(reader.readLong());
		this.setDomainId(reader.readInteger());
		this.setIpAddress(reader.readString(reader.readInteger()));
		this.setSistema(reader.readString(reader.readInteger()));
		this.setOrigem(reader.readString(reader.readInteger()));
		this.setDataAcesso(reader.readString(reader.readInteger()));
		this.setDominio(reader.readString(reader.readInteger()));
		this.setTipoAcesso(reader.readString(reader.readInteger()));
		this.setResultado(reader.readString(reader.readInteger()));
		this.setDetalhes(reader.readString(reader.readInteger()));
		this.setInformacoes(reader.readString(reader.readInteger()));

		reader.close();
	}

}
