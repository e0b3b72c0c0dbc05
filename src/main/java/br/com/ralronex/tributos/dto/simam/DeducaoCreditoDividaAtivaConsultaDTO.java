/*
 * Holds one debt deduction record and the optional ids of the cancellation, payment, installment
 * plan or contributor credit behind it, with Lombok generating accessors. The is* checks classify
 * the record by which ids are non-null. buildChave joins identifying fields into a
 * hyphen-separated key.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class DeducaoCreditoDividaAtivaConsultaDTO {

    private Long nrDivida;
    private Long nrAnoDivida;
    private Long idTipoDeducaoCredito;
    /**
     * Defaults to the creation date; buildChave calls toString on it, so it must not be set to
     * null.
     */
    private LocalDate dtDeducao = LocalDate.now();
    private Long cdControleLeiAto;
    private String dsMotivo;
    private BigDecimal valor = BigDecimal.ZERO;
    private Long entidade;
    private Long exercicio;

    private Long idCancelamento;
    private Long idPagamentoBloqueto;
    private Long idDebitoParcelaReceita;
    private Long idCreditoContribuinteItem;
    private Long idTipoCredito;
    private Long idParcelamento;
    private Long idEstornoParcelamento;
    private Long estornoPagamento;

    public String buildChave(Long nrAnoDeducao) {
        // A null Long prints as "null". For example, 2024, 2023, 15, 3, 7, 2024-05-10, 2 gives
        // 2024-2023-15-3-7-2024-05-10-2.
        return String.format("%d-%s-%s-%d-%d-%s-%d", nrAnoDeducao, nrAnoDivida, nrDivida, idTipoDeducaoCredito,
                cdControleLeiAto, dtDeducao.toString(), idTipoCredito);
    }

    public boolean isCancelamento() {
        return idCancelamento != null;
    }

    public boolean isPagamento() {
        // A bloqueto payment is not counted once isPagamentoReabilitado holds.
        return idPagamentoBloqueto != null && !isPagamentoReabilitado();
    }

    public boolean isParcelamento() {
        return idParcelamento != null;
    }

    public boolean isEstornoParcelamento() {
        return idEstornoParcelamento != null;
    }

    public boolean isCreditoContribuinte() {
        return idCreditoContribuinteItem != null;
    }

    public boolean isPagamentoReabilitado() {
        return estornoPagamento != null && entidade != null && exercicio != null;
    }
}
