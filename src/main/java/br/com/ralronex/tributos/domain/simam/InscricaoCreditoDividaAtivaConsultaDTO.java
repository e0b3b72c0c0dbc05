/*
 * Holds an active-debt inscription query row, with the date defaulting to today and amounts to
 * zero, and derives a grouping key from raw ids in the same order and format as
 * InscricaoCreditoDividaAtivaCargaExistenteDTO.
 */
package br.com.ralronex.tributos.domain.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class InscricaoCreditoDividaAtivaConsultaDTO {

    private Long idTipoNaturezaCredito;
    private Long idTipoCredito;
    private Long idTipoOperacaoCredito;
    /**
     * The default keeps buildChaveAgrupamento from throwing on an unset date; only an explicit
     * null date makes it fail.
     */
    private LocalDate dtInscricao = LocalDate.now();
    private BigDecimal vlInscricao = BigDecimal.ZERO;
    private BigDecimal valorCorrigido = BigDecimal.ZERO;
    private Long idDebitoParcelaTributoOrigem;
    private Long idDebitoParcelaTributoDestino;
    private Long formaCorrecao;
    private Long idDivida;
    private Long entidade;
    private Long exercicio;
    private Long nrAnoBase;
    private Long cdControleLeiAto;
    private Long nrCredito;
    private Long nrAnoCredito;

    /**
     * Unset Long ids print as null in the key rather than throwing.
     */
    public String buildChaveAgrupamento() {
        return String.format(
                "%d-%d-%d-%d-%d-%d-%d-%s",
                idTipoOperacaoCredito,
                nrCredito,
                nrAnoCredito,
                idTipoNaturezaCredito,
                idTipoCredito,
                nrAnoBase,
                cdControleLeiAto,
                dtInscricao.toString());
    }

}
