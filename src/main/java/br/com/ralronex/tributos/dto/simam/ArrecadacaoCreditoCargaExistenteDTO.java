/*
 * Holds one row of credit collection data as a Lombok @Data bean, whose getChave builds a
 * hyphen-joined key from ten of its fields.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ArrecadacaoCreditoCargaExistenteDTO {

    private Long idTceArrTipoCredito;
    private Long nrAnoArrecadacao;
    private Long idTipoOrigemReceita;
    private Long idTipoArrecadacao;
    private Long nrCredito;
    private Long nrAnoCredito;
    private Long nrDivida;
    private Long nrAnoDivida;
    private Long nrMes;
    private Long nrAno;
    private BigDecimal valor = BigDecimal.ZERO;
    private Long idTipoCredito;

    /**
     * The key leaves out idTceArrTipoCredito and valor. A null field prints as the text null under
     * %d rather than throwing.
     */
    public String getChave() {
        return String.format("%d-%d-%d-%d-%d-%d-%d-%d-%d-%d", nrAnoArrecadacao, idTipoOrigemReceita,
                idTipoArrecadacao, nrCredito, nrAnoCredito, nrDivida, nrAnoDivida, nrMes, nrAno, idTipoCredito);
    }
}
