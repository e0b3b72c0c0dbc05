/*
 * Holds the filter for a credit-update query, defaulting the date to today and the amount to zero.
 * Its boolean checks tell which source is set by testing whether the matching id fields are
 * non-null.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class AtualizacaoCreditoConsultaDTO {

    private Long idTipoAtualizacaoCredito;

    /**
     * Evaluated once, when the object is built.
     */
    private LocalDate dtAtualizacao = LocalDate.now();

    private Long nrCredito;

    private Long nrAnoCredito;

    private Long idPagamentoBloqueto;

    private Long idDebitoParcelaReceita;

    private Long idCreditoContribuinteItem;

    private Long idParcelamento;

    private Long idEstornoParcelamento;

    private Long idReajuste;

    private BigDecimal vlAtualizacao = BigDecimal.ZERO;

    private Long cdControleLeiAto;

    private Long idTipoCredito;

    // Quando existe pagamento reabilitado
    private Long entidade;

    private Long exercicio;

    private Long estornoPagamento;

    public boolean isCreditoContribuinte() {
        return idCreditoContribuinteItem != null;
    }

    public boolean isPagamento() {
        // A reinstated payment is excluded. If idPagamentoBloqueto, entidade, exercicio and
        // estornoPagamento are all set, this returns false.
        return idPagamentoBloqueto != null && !isPagamentoReabilitado();
    }

    public boolean isParcelamento() {
        return idParcelamento != null;
    }

    public boolean isEstornoParcelamento() {
        return idEstornoParcelamento != null;
    }

    public boolean isPagamentoReabilitado() {
        // All three fields must be non-null. If any one is missing, this returns false.
        return entidade != null && exercicio != null && estornoPagamento != null;
    }

	public boolean isReajuste() {
		return idReajuste != null;
	}
}
