/*
 * Holds one row of a collection-credit query, with Lombok @Data generating the accessors, equals,
 * hashCode and toString. The is methods classify the row by which optional ids are non-null, and
 * nothing keeps them exclusive, so several can be true at once.
 */
package br.com.ralronex.tributos.dto.simam;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ArrecadacaoCreditoConsultaDTO {

    private Long idPagamentoBloqueto;
    private Long idCreditoContribuinteItem;
    private Long idTipoOrigemReceita;
    private Long idTipoArrecadacao;
    private Long idDebitoParcelaReceita;
    private BigDecimal vlArrecadacao;
    private Long nrCredito;
    private Long nrAnoCredito;
    private Long nrDivida;
    private Long nrAnoDivida;
    private Long nrMes;
    private Long nrAno;
    private Long idTipoCredito;
    private Long idRetencaoContabil;
    private Long idDevolucaoCredito;
    private Long sequenciaItem;
    private Long sequenciaDebito;
    private Long entidade;
    private Long exercicio;
    private Long estornoPagamento;
    private Long idPagamentoCreditoReceita;

    public boolean isRetencaoContabil() {
        return this.idRetencaoContabil != null;
    }

    public boolean isCreditoContribuinte(){
        return this.idCreditoContribuinteItem != null;
    }

    public boolean isDevolucaoCredito(){
        return this.idDevolucaoCredito != null;
    }

    /**
     * Unlike the other checks, this one needs all three of estornoPagamento, exercicio and
     * entidade to be set, so a row with only estornoPagamento returns false.
     */
    public boolean isReabilitacaoPagamento(){
        return this.estornoPagamento != null && this.exercicio != null && this.entidade != null;
    }

    public boolean isPagamentoCredito(){
        return this.idPagamentoCreditoReceita != null;
    }
}
