/*
 * Holds one debt-registry credit query row, with Lombok generating accessors, equals and hashCode,
 * and builds a text grouping key from its credit-identifying fields.
 */
package br.com.ralronex.tributos.dto.simam;

import static java.math.BigDecimal.ZERO;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class InscricaoCreditoDividaAtivaConsultaDTO {

    private Long idTipoNaturezaCredito;
    private Long idTipoCredito;
    private Long idTipoOperacaoCredito;
    /**
     * Set to today at construction, so the grouping key carries today's date unless a setter
     * replaces it.
     */
    private LocalDate dtInscricao = LocalDate.now();
    private LocalDate dataVencimento;
    /**
     * Both amounts start at zero rather than null.
     */
    private BigDecimal vlInscricao = ZERO;
    private BigDecimal valorCorrigido = ZERO;
    private Long idDebitoParcelaTributoDestino;
    private Long formaCorrecao;
    private Long idDivida;
    private Long entidade;
    private Long exercicio;
    private Long nrAnoBase;
    private Long cdControleLeiAto;
    private Long nrCredito;
    private Long nrAnoCredito;
    private Long idDevolucaoCredito;
    private Long sequenciaItem;
    private Long sequenciaDebito;

    public String buildChaveAgrupamento() {
        // Joins seven numbers and the date with hyphens, and a null Long prints as null; amounts
        // and debt ids are left out, so rows differing only in those share a key.
        return String.format("%d-%d-%d-%d-%d-%d-%d-%s",
            idTipoOperacaoCredito,
            nrCredito,
            nrAnoCredito,
            idTipoNaturezaCredito,
            idTipoCredito,
            nrAnoBase,
            cdControleLeiAto,
            dtInscricao
        );
    }

}
