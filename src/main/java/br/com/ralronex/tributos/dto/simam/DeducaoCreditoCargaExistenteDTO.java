package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class DeducaoCreditoCargaExistenteDTO {

    private Long id;
    private Long nrAnoDeducao;
    private Long nrDeducao;
    private Long nrCredito;
    private Long nrAnoCredito;
    private Long idTipoDeducaoCredito;
    private Long cdControleLeiAto;
    private LocalDate dtDeducao;
    private String dsMotivo;
    private BigDecimal valor;

    /**
     * The key leaves out id, nrDeducao, dsMotivo and valor, and puts nrAnoCredito before
     * nrCredito. A null dtDeducao throws NullPointerException; null Long fields print as "null".
     */
    public String buildChave() {
        // CRITÉRIO DE COMPARAÇÃO PARA DETERMINAR QUE É O MESMO REGISTRO, NA BASE SIMAM E QUE DEVEM SER ATUALIZADOS OS CAMPOS ATUALIZÁVEIS
        return String.format("%d-%d-%d-%d-%d-%s",
                this.nrAnoDeducao, this.nrAnoCredito, nrCredito, idTipoDeducaoCredito, cdControleLeiAto, this.dtDeducao.toString());
    }

}
