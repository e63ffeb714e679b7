/*
 * Merges activation blocks, each worth 19 bits, into a 32-byte buffer until the bits a profile's
 * partial 128-bit key lacks are covered, then ORs that buffer into the partial key to give a
 * complete key. configurar must run first: it sets the buffer and the count of missing bits that
 * addBloco then reduces and buildFinal checks.
 */
package br.com.quatelio.dalmevio.secure;

import br.com.quatelio.dalmevio.structure.UpChave;
import br.com.quatelio.dalmevio.structure.UpPerfil;
import br.com.quatelio.dalmevio.util.ByteUtils;

public class UpAtiva {
	public static final short BLOCK_BITS = 128;
	public static final int BITS_POR_BLOCO = 19;
	public static final int TAMANHO_CHAVE = BLOCK_BITS / 8;

	private byte[] chaveAcumulada;
	private UpPerfil perfil;
	private int numBlocos = 0;
	
	private int bitsFaltantes;

	public UpAtiva() {
		reset();
	}
	public UpAtiva(UpPerfil profile) {		 
		configurar(profile);
	}
	
	public int numBlocosFaltantes() {
		// Rounds up, e.g. 40 missing bits gives 40 / 19 = 2 plus one for the remainder of 2, so 3
		// blocks.
		int numBlocos = bitsFaltantes / BITS_POR_BLOCO;
		if (bitsFaltantes % BITS_POR_BLOCO != 0)
			numBlocos++;
		return numBlocos;
	}
	
	public boolean addBloco(String block) {
		// Only the first six characters are read, as a decimal number, and a non-numeric prefix
		// throws NumberFormatException.
		long value = Long.parseLong(block.substring(0, 6));

		byte[] bufferlong = new byte[8];
		ByteUtils.setLongValue(bufferlong, 0, value);

		byte[] buffer = new byte[16];
		System.arraycopy(bufferlong, 0, buffer, 8, 8);

		// Each block is shifted by 19 bits times the number of blocks already added, so successive
		// blocks are placed at different offsets before the OR.
		byte[] shifted = ByteUtils.shift(buffer, -BITS_POR_BLOCO * numBlocos);
		numBlocos++;

		chaveAcumulada = ByteUtils.orBytes(chaveAcumulada, shifted);
		bitsFaltantes -= BITS_POR_BLOCO;
		return true;
	}
	public boolean ativado() {
		return bitsFaltantes <= 0;
	}
	
	public UpChave buildFinal() {
		// After reset the count is 128, so null is returned before the null profile is touched.
		if (bitsFaltantes > 0) {
			return null;
		}
		byte[] bytes = ByteUtils.orBytes(perfil.getChaveParcial().getBytes(), chaveAcumulada);
		UpChave chave = new UpChave(bytes);
		chave.setCompleta(true);
		return chave;
	}

	public final void configurar(UpPerfil perfil) {
		chaveAcumulada = new byte[TAMANHO_CHAVE * 2];
		numBlocos = 0;
		this.perfil = perfil;
		bitsFaltantes = BLOCK_BITS - perfil.getChaveParcial().getBitsPresentes();
	}
	
	public UpPerfil getPerfil() {
		return perfil;
	}

	public final void reset() {
		chaveAcumulada = null;
		numBlocos = 0;
		perfil = null;
		bitsFaltantes = BLOCK_BITS;
	}
}
