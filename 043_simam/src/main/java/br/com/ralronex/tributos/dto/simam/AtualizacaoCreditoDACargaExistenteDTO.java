package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class AtualizacaoCreditoDACargaExistenteDTO {

    private Long idTceAtualizamoneCredDA;

    private Long idtipoatualizacaocredito;

    private LocalDate dtatualizacao;

    private Long nrDivida;

    private Long nrAnoDivida;

    private Long nrAnoAtualizacao;

    private Long cdControleLeiAto;

    private BigDecimal valor = BigDecimal.ZERO;

    /**
     * The key omits the id and valor, so records differing only there count as the same. Null Long
     * fields print as "null"; a null dtatualizacao throws NullPointerException. Example:
     * 1-10-2020-2021-5-2021-03-15.
     */
    public String getChave() {
        // CRITÉRIO DE COMPARAÇÃO PARA DETERMINAR QUE É O MESMO REGISTRO, NA BASE SIMAM E QUE DEVEM SER ATUALIZADOS OS CAMPOS ATUALIZÁVEIS
        return String.format("%d-%d-%d-%d-%d-%s",
                this.idtipoatualizacaocredito, this.nrDivida, this.nrAnoDivida, this.nrAnoAtualizacao, this.cdControleLeiAto, this.dtatualizacao.toString());
    }
}
