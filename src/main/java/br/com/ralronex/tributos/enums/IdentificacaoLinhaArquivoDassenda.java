/*
 * Gives the five-character marker that identifies each line type in a Dassenda file. toValue
 * returns that marker, whether for writing a line or for matching one.
 */
package br.com.ralronex.tributos.enums;

public enum IdentificacaoLinhaArquivoDassenda {

    CABECALHO_ARQUIVO("AAAAA"),
    CALCULO("01000"),
    ITEM_CALCULO("01100"),
    ENCERRAMENTO_ARQUIVO("ZZZZZ"),
    ENCERRAMENTO_CALCULO("99999");

    private final String value;

    IdentificacaoLinhaArquivoDassenda(String value) {
        this.value = value;
    }

    public String toValue() {
        return value;
    }

}
