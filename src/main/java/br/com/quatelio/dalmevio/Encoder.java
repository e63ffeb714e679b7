package br.com.quatelio.dalmevio;

public final class Encoder
{


    public Encoder(Parameters parameters, CipherState cipherstate)
    {
        params = parameters;
        state = cipherstate;
    }

    /**
     * Works on a clone, so the caller's vector is left unchanged.
     */
    public final String encodeNumber(Alphabet alphabet, BitVector bitvector)
    {
        // Clona o campo de entradas
        BitVector field = (BitVector)bitvector.clone();
        // Tamanho do campo
        int fieldSize = field.length;
        // Total de números que será disponibilizado
        int totalNumber = fieldSize + alphabet.padding;
        // A negative padding shortens the field, so bits past the new length are cleared first.
        if(totalNumber < fieldSize)
            field.clear(totalNumber, fieldSize);
        field.length = totalNumber;
        // The settings bits go directly after the padded field.
        field.writeAt(totalNumber,params.settings);

        // Ok, generate with the contents
        field = NumberCodec.splitBlocks(field,alphabet.maxBits);
        return NumberCodec.toPaddedString(field,alphabet);
    }

    Parameters params;
    CipherState state;
}
