/*
 * Holds a user profile and converts it to and from a binary layout. byteData writes the full
 * record, and parsePersistida reads that same layout back field by field. parseInicial reads a
 * shorter layout: partial key, serial number, one skipped byte, interface parameters, user ID,
 * kPos keys and table. It then fills the fields that layout lacks with fixed defaults. Both
 * parsers set carregado, and byteData returns null until one of them has finished without
 * throwing.
 */
package br.com.quatelio.dalmevio.structure;

import br.com.quatelio.dalmevio.CipherDefaults;
import br.com.quatelio.dalmevio.BitVector;
import java.io.ByteArrayInputStream;
import br.com.dalmevio.android.legacy.ByteArrayWriter;
import br.com.quatelio.dalmevio.util.ByteUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

public class UpPerfil {

    private String nome;
    private BitVector userId;
    private int parametrosInterface;
    private byte[] bytesTabela;
    private boolean ajusteTemporalInicializado;
    private long ajusteTemporalX;
    private int contador;
    private boolean modoSimples;
    private byte numTransacoes;
    private byte tempoSessao;
    private UpChave[] kPos;
    private UpChave chaveParcial;
    private UpChave chave;
    private long numSerie;
    private int auxInt;
    private boolean flagAux;
    private byte byteAux;
    private Long idPersistencia;
    /**
     * Gates byteData. It is false on every constructed profile and becomes true only at the end of
     * a successful parse.
     */
    private boolean carregado = false; // não persiste! indica que os dados do perfil foram carregados

    public UpPerfil() {

    }

    public UpPerfil(Long idPersistencia, String nome) {
        this.nome = nome;
        this.idPersistencia = idPersistencia;
    }

    /**
     * Rounds a bit count up to whole bytes, with a minimum of 1. For example, 0 or a negative
     * count gives 1, 12 gives 2 and 16 gives 2.
     */
    private static int bytesForBits(int bits) {
        if(bits <= 0) {
            return 1;
        }
        int resto = bits % Byte.SIZE;
        int tamanhoBytes = bits /  8;
        if(resto == 0) return tamanhoBytes;
        return tamanhoBytes + 1;
    }

    private UpPerfil(String nome) {
        this.nome = nome;
        this.idPersistencia = null;
    }

    private void setChaveParcial(UpChave chaveParcial) {
        this.chaveParcial = chaveParcial;
    }

    private void setNome(String nome) {
        this.nome = nome;
    }

    private void setParametrosInterface(int parametrosInterface) {
        this.parametrosInterface = parametrosInterface;
    }

    /**
     * Requires a prior successful parse, so that chaveParcial, userId, kPos and bytesTabela have
     * been set. Each field is added as a separate chunk and the chunks are joined at the end.
     */
    public byte[] byteData() { // para salvar o perfil do usuário
        if (!carregado) return null;
        ByteArrayWriter bin = new ByteArrayWriter();
        // PARSING DA CHAVE PARCIAL
        bin.writeBoolean(chaveParcial.isCompleta());
        short bitsPresentes = chaveParcial.getBitsPresentes();
        // This short is added as a raw chunk, so bin.size is raised by hand. Every manual chunk
        // must raise size by exactly its own length, or the final concatenation overruns or leaves
        // trailing zero bytes.
        bin.size += 2;
        byte[] bytesShort = new byte[2];
        ByteUtils.setShortValue(bytesShort, 0, bitsPresentes);
        bin.chunks.addElement(bytesShort);
        // getBytes always yields 32 bytes, so each key record is 1 flag byte, 2 count bytes and 32
        // key bytes, 35 in all.
        bin.writeBytes(chaveParcial.getBytes());
        // PARSING DA CHAVE
        if(chave != null) {
            bin.writeBoolean(chave.isCompleta());
            bitsPresentes = chave.getBitsPresentes();
            bin.size += 2;
            bytesShort = new byte[2];
            ByteUtils.setShortValue(bytesShort, 0, bitsPresentes);
            bin.chunks.addElement(bytesShort);
            bin.writeBytes(chave.getBytes());
        }
        else {
            // A missing key is still written as a full 35-byte record with a false flag.
            // parsePersistida then reads the same number of bytes and leaves chave unset.
            bin.writeBoolean(false);
            bin.size += 2;
            bytesShort = new byte[2];
            ByteUtils.setShortValue(bytesShort, 0, (short) 0);
            bin.chunks.addElement(bytesShort);
            bin.writeBytes(new byte[UpChave.TAMANHO]);
        }
        // PARSING DO NUMERO DE SERIE
        bin.size += 8;
        byte[] bytesLong = new byte[8];
        ByteUtils.setLongValue(bytesLong, 0, numSerie);
        bin.chunks.addElement(bytesLong);
        // PARSING DO CONTADOR
        bin.size += 4;
        byte[] bytesInt = new byte[4];
        ByteUtils.setIntValue(bytesInt, 0, contador);
        bin.chunks.addElement(bytesInt);
        // PARSING DE AUXINT
        bin.size += 4;
        bytesInt = new byte[4];
        ByteUtils.setIntValue(bytesInt, 0, auxInt);
        bin.chunks.addElement(bytesInt);
        // FLAG AUXILIAR
        bin.writeBoolean(flagAux); // INTEIRA (NÃO UM ÚNICO BIT)
        // BYTE AUXILIAR
        bin.size++;
        bin.chunks.addElement(new byte[] {byteAux});
        // PARSING DA FLAG MODO SIMPLES
        bin.writeBoolean(modoSimples);
        // PARSING DA FLAG AJUSTE TEMPORAL INICIALIZADO
        bin.writeBoolean(ajusteTemporalInicializado);
        // PARSING DO AJUSTE TEMPORAL
        bin.size += 8;
        bytesLong = new byte[8];
        ByteUtils.setLongValue(bytesLong, 0, ajusteTemporalX);
        bin.chunks.addElement(bytesLong);
        // ----- fim das flags codificadas em bytes ----- //
        bin.size++;
        // This padding byte is consumed by a single unchecked read in parsePersistida. Removing it
        // from either side would shift every later field.
        bin.chunks.addElement(new byte[] {0}); // zero em suporte
        // PARSING DOS PARAMETROS DE INTERFACE
        bin.size += 4;
        bytesInt = new byte[4];
        ByteUtils.setIntValue(bytesInt, 0, parametrosInterface);
        bin.chunks.addElement(bytesInt);
        // PARSING DO NUMERO DE TRANSACOES
        bin.size++;
        bin.chunks.addElement(new byte[] {numTransacoes});
        // PARSING DO TEMPO DE SESSAO
        bin.size++;
        bin.chunks.addElement(new byte[] {tempoSessao});
        // PARSING DO USERID --- (TAMANHO VARIA --> usar bytesForBits())
        short bitsUserId = (short) getUserId().length;
        bin.size += 2;
        bytesShort = new byte[2];
        ByteUtils.setShortValue(bytesShort, 0, bitsUserId);
        bin.chunks.addElement(bytesShort);
        bin.writeBytes(getUserId().toByteArray());
        // PARSING DAS CHAVES kPos
        short tamanhoKPos = (short) kPos.length;
        bin.size += 2;
        bytesShort = new byte[2];
        ByteUtils.setShortValue(bytesShort, 0, tamanhoKPos);
        bin.chunks.addElement(bytesShort);
        // The per-key size in bits is written as a short, but each key below is written as
        // chave144, which is 18 bytes. The reader reads bytesForBits(tamanhoK) bytes per key, so
        // the record lines up only when this length rounds to 18 bytes.
        short tamanhoK = (short) CipherDefaults.getDefaultParams().keyLength.intValue();
        bin.size += 2;
        bytesShort = new byte[2];
        ByteUtils.setShortValue(bytesShort, 0, tamanhoK);
        bin.chunks.addElement(bytesShort);
        for(UpChave up : kPos) {
            bin.writeBytes(up.chave144());
        }
        // PARSING DA TABELA CODIFICADA
        bin.writeBytes(bytesTabela);
        // CONCATENAÇÃO DOS BLOCOS
        byte[] data = new byte[bin.size];
        Enumeration enumeration = bin.chunks.elements();
        int pos = 0;
        while(enumeration.hasMoreElements()) {
            byte[] chunk = (byte[]) enumeration.nextElement();
            System.arraycopy(chunk, 0, data, pos, chunk.length);
            pos += chunk.length;
        }
        return data;
    }

    public void parseInicial(byte[] data) throws IOException {
        // With null input the profile stays unloaded, and byteData keeps returning null.
        if(data == null) return; // ok, controlar manualmente
        try(InputStream is = new ByteArrayInputStream(data)) {
            // INPUT DA CHAVE PARCIAL (Up)
            int read = is.read();
            // Only single-byte reads check for end of stream. A multi-byte read from a
            // ByteArrayInputStream near the end fills only as many bytes as remain, and the rest
            // of that array stays zero.
            if(read == -1) throw new IOException("End of stream reached");
            boolean completa = read != 0;
            byte[] bytesBits = new byte[2];
            is.read(bytesBits);
            short bitsPresentes = ByteUtils.getShortValue(bytesBits, 0);
            byte[] bytesChave = new byte[UpChave.TAMANHO];
            is.read(bytesChave);
            this.chaveParcial = new UpChave(bytesChave, bitsPresentes, completa);
            // INPUT DO NUMERO DE SERIE
            byte[] bytesLong = new byte[Long.BYTES];
            is.read(bytesLong);
            this.numSerie = ByteUtils.getLongValue(bytesLong, 0);
            // BYTE IGNORADO
            if(is.read() == -1) throw new IOException("End of stream reached");
            // INPUT DOS PARAMETROS DE INTERFACE
            byte[] bytesInt = new byte[Integer.BYTES];
            is.read(bytesInt);
            this.parametrosInterface = ByteUtils.getIntValue(bytesInt, 0);
            // INPUT DO USERID -- (USAR bytesForBits())
            byte[] bytesTamanho = new byte[2]; // tamanho em bits
            is.read(bytesTamanho);
            short tamanhoUserId = ByteUtils.getShortValue(bytesTamanho, 0);
            int tamanhoBytes = bytesForBits(tamanhoUserId); // sempre >= 1
            byte[] bytesUserId = new byte[tamanhoBytes];
            is.read(bytesUserId);
            BitVector userIdBits = BitVector.fromBytes(bytesUserId);
            this.userId = userIdBits;
            int tamanhoField = userIdBits.length;
            // Bits past the declared count, up to the length decoded from whole bytes, are
            // cleared. This keeps padding bits in the last byte out of the ID.
            if(tamanhoUserId < tamanhoField) userIdBits.clear(tamanhoUserId, tamanhoField);
            // userIdBits.length guarda o numero real de bits
            userIdBits.length = tamanhoUserId;
            // INPUT DAS CHAVES kPos
            bytesTamanho = new byte[2];
            is.read(bytesTamanho); // quantidade de chaves
            short tamanhoKPos = ByteUtils.getShortValue(bytesTamanho, 0);
            // The count is a signed short, so a stored value with the high bit set produces a
            // negative size, and the array allocation throws NegativeArraySizeException.
            kPos = new UpChave[tamanhoKPos];
            bytesTamanho = new byte[2];
            is.read(bytesTamanho); // qual o tamanho de cada chave (salvo num short)?
            short tamanhoK = ByteUtils.getShortValue(bytesTamanho, 0);
            for(int i = 0; i < tamanhoKPos; i++) { // loop em kPos
                int tamanho = bytesForBits(tamanhoK);
                byte[] bytes = new byte[tamanho];
                is.read(bytes);
                // Each stored key is wrapped as a complete UpChave, and the wrapper zero-pads it
                // to 32 bytes.
                kPos[i] = new UpChave(bytes);
            }
            // INPUT DA TABELA
            byte[] tabela = new byte[is.available()]; // leitura da tabela no final do byte stream
            is.read(tabela);
            bytesTabela = tabela;
        }
        // <V> Definições padrões, não relacionadas a Interface
        this.contador = 0;
        this.modoSimples = false;
        this.ajusteTemporalInicializado = false;
        this.ajusteTemporalX = 0;
        this.numTransacoes = 10;
        this.tempoSessao = 20;
        // <A> Dados do perfil foram ~carregados~
        carregado = true;
    }

    /**
     * Reads fields in exactly the order byteData writes them. A change to either method must be
     * made in both.
     */
    public void parsePersistida(byte[] data) throws IOException {
        if(data == null) return; // ok, controlar manualmente
        try(InputStream is = new ByteArrayInputStream(data)) {
            // INPUT DA CHAVE PARCIAL
            int read = is.read();
            if(read == -1) throw new IOException("End of stream reached");
            boolean completa = read != 0;
            byte[] bytesBits = new byte[2];
            is.read(bytesBits);
            short bitsPresentes = ByteUtils.getShortValue(bytesBits, 0);
            byte[] bytesChave = new byte[UpChave.TAMANHO];
            is.read(bytesChave);
            this.chaveParcial = new UpChave(bytesChave, bitsPresentes, completa);
            // INPUT DA CHAVE
            read = is.read();
            if(read == -1) throw new IOException("End of stream reached");
            boolean inicializada = read != 0;
            bytesBits = new byte[2];
            is.read(bytesBits);
            bitsPresentes = ByteUtils.getShortValue(bytesBits, 0);
            bytesChave = new byte[UpChave.TAMANHO];
            is.read(bytesChave);
            // The stored flag is the completeness that byteData wrote. A key saved as incomplete,
            // or absent, is read back as no key, and any key already held is kept. A key that is
            // read is always marked complete.
            if(inicializada) this.chave = new UpChave(bytesChave, bitsPresentes, true);
            // INPUT DO NUMERO DE SERIE
            byte[] bytesLong = new byte[Long.BYTES];
            is.read(bytesLong);
            this.numSerie = ByteUtils.getLongValue(bytesLong, 0);
            // INPUT DO CONTADOR
            byte[] bytesInt = new byte[Integer.BYTES];
            is.read(bytesInt);
            this.contador = ByteUtils.getIntValue(bytesInt, 0);
            // PARSING DE AUXINT
            bytesInt = new byte[Integer.BYTES];
            is.read(bytesInt);
            this.auxInt = ByteUtils.getIntValue(bytesInt, 0);
            // FLAG AUXILIAR
            read = is.read();
            if(read == -1) throw new IOException("End of stream reached");
            this.flagAux = read != 0;
            // PARSING DE BYTE ÚNICO
            read = is.read();
            if(read == -1) throw new IOException("End of stream reached");
            // The read returns 0 to 255, and the cast gives back the signed byte that was written.
            this.byteAux = (byte) (read & 0xFF);
            // parsing da flag do modo simples
            read = is.read();
            if(read == -1) throw new IOException("End of stream reached");
            this.modoSimples = read != 0;
            // PARSING DA FLAG AJUSTE TEMPORAL INICIALIZADO
            read = is.read();
            if(read == -1) throw new IOException("End of stream reached");
            this.ajusteTemporalInicializado = read != 0;
            // PARSING DO AJUSTE TEMPORAL
            byte[] bytesTempo = new byte[Long.BYTES];
            is.read(bytesTempo);
            this.ajusteTemporalX = ByteUtils.getLongValue(bytesTempo, 0);
            // ----- fim das flags codificadas em bytes ----- //
            if(is.read() == -1) throw new IOException("End of stream reached"); // suporte
            // INPUT DOS PARAMETROS DE INTERFACE
            byte[] bytesParametros = new byte[Integer.BYTES];
            is.read(bytesParametros);
            this.parametrosInterface = ByteUtils.getIntValue(bytesParametros, 0);
            // PARSING DO NUMERO DE TRANSACOES
            read = is.read();
            if(read == -1) throw new IOException("End of stream reached");
            this.numTransacoes = (byte) (read & 0xFF);
            // PARSING DO TEMPO DE SESSAO
            read = is.read();
            if(read == -1) throw new IOException("End of stream reached");
            this.tempoSessao = (byte) (read & 0xFF);
            // INPUT DO USERID -- (USAR bytesForBits())
            byte[] bytesTamanho = new byte[2]; // tamanho em bits
            is.read(bytesTamanho);
            short tamanhoUserId = ByteUtils.getShortValue(bytesTamanho, 0);
            int tamanhoBytes = bytesForBits(tamanhoUserId); // sempre >= 1
            byte[] bytesUserId = new byte[tamanhoBytes];
            is.read(bytesUserId);
            BitVector userIdBits = BitVector.fromBytes(bytesUserId);
            this.userId = userIdBits;
            int tamanhoField = userIdBits.length;
            if(tamanhoUserId < tamanhoField) userIdBits.clear(tamanhoUserId, tamanhoField);
            // userIdBits.length guarda o numero real de bits
            userIdBits.length = tamanhoUserId;
            // INPUT DAS CHAVES kPos
            bytesTamanho = new byte[2];
            is.read(bytesTamanho); // quantidade de chaves
            short tamanhoKPos = ByteUtils.getShortValue(bytesTamanho, 0);
            kPos = new UpChave[tamanhoKPos];
            bytesTamanho = new byte[2];
            is.read(bytesTamanho); // qual o tamanho de cada chave (salvo num short)?
            short tamanhoK = ByteUtils.getShortValue(bytesTamanho, 0);
            for(int i = 0; i < tamanhoKPos; i++) { // loop em kPos
                int tamanho = bytesForBits(tamanhoK);
                byte[] bytes = new byte[tamanho];
                is.read(bytes);
                kPos[i] = new UpChave(bytes);
            }
            // INPUT DA TABELA
            byte[] tabela = new byte[is.available()]; // leitura da tabela no final do byte stream
            is.read(tabela);
            bytesTabela = tabela;
        }
        // Reached only if no read above threw, so a truncated single-byte field leaves the profile
        // unloaded.
        carregado = true;
    }

    public void setAjusteTemporal(long ajusteTemporalX) {
        this.ajusteTemporalX = ajusteTemporalX;
    }

    public void setAjusteTemporalInicializado(boolean ajusteTemporalInicializado) {
        this.ajusteTemporalInicializado = ajusteTemporalInicializado;
    }

    public void setChave(UpChave chave) {
        this.chave = chave;
    }

    public void setIdPersistencia(Long idPersistencia) {
        this.idPersistencia = idPersistencia;
    }

    public long getAjusteTemporalX() {
        return ajusteTemporalX;
    }

    public byte[] getBytesTabela() {
        return bytesTabela;
    }

    public UpChave getChave() {
        return chave;
    }

    public UpChave getChaveParcial() {
        return chaveParcial;
    }

    public int getContador() {
        return contador;
    }

    public Long getIdPersistencia() {
        return idPersistencia;
    }

    public String getNome() { // obtém o nome do perfil sendo utilizado
        return nome;
    }

    public long getNumSerie() {
        return numSerie;
    }

    public byte getNumTransacoes() {
        return numTransacoes;
    }

    public int getParametrosInterface() {
        return parametrosInterface;
    }

    public byte getTempoSessao() {
        return tempoSessao;
    }

    public BitVector getUserId() {
        return userId;
    }

    public UpChave[] getkPos() {
        return kPos;
    }

    public boolean isAjusteTemporalInicializado() {
        return ajusteTemporalInicializado;
    }

    public boolean isModoSimples() {
        return modoSimples;
    }

    @Override
    public String toString() {
        String idStr = (idPersistencia == null ? "null" : idPersistencia.toString());
        // The field itself is replaced, so after this call getNome returns an empty string instead
        // of null.
        nome = (nome == null ? "" : nome);
        return "{id: " + idStr + ", nome: " + nome + "}";
    }
}
