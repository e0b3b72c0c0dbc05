/*
 * Maps each document-type constant to two string codes, a CNAB code and a second internal code,
 * and resolves either code back to its constant. fromValues scans the constants in declaration
 * order and returns the first whose either code equals the input.
 */
package br.com.ralronex.tributos.enums.cnab240;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum EspecieDocumento {
    DUPLICATA_MERCANTIL_INDICACAO("A", "DMI"),
    DUPLICATA_RURAL("B", "DR"),
    NOTA_PROMISSORIA("C", "NP"),
    NOTA_PROMISSORIA_RURAL("D", "NPR"),
    NOTA_SEGUROS("E", "NS"),
    RECIBO("G", "RC"),
    LETRA_CAMBIO("H", "LC"),
    NOTA_DEBITO("I", "ND"),
    DUPLICATA_SERVICO_INDICACAO("J", "DSI"),
    OUTROS("K", "OUT"),
    BOLETO_PROPOSTA("O", "BDP"),
    CARTAO_CREDITO("P", "P"),
    DUPLICATA_MERCANTIL("DM", "DM");

    private final String codigoCnab;
    private final String codigoRalronex;

    /**
     * Returns null rather than throwing when nothing matches, including for a null input; for
     * example "C" and "NP" both yield NOTA_PROMISSORIA, and "DM" matches DUPLICATA_MERCANTIL
     * through both codes.
     */
    public static EspecieDocumento fromValues(String codigo) {
        return Arrays.stream(values())
                .filter(especieDocumento -> especieDocumento.codigoCnab.equals(codigo) || especieDocumento.codigoRalronex.equals(codigo))
                .findFirst()
                .orElse(null);
    }
}
