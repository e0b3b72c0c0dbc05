/*
 * Carries one tax installment of a debit as a flat record for installment queries: identifiers,
 * the due and status dates, a status id and eight monetary amounts. Instances come either from
 * from, which copies a DebitoParcelaTributo and its nested debit installment, or from the nested
 * builder, which collects values through chained calls and copies them in through the setters in
 * build. Both paths write every field, so a new field must be added to the class, the builder's
 * fields, a builder method, build and from to stay consistent.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.DebitoParcelaTributo;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

import static java.math.BigDecimal.ZERO;

/**
 * Lombok generates the getters and setters that from and the builder's build rely on. It also
 * generates equals, hashCode and toString over all sixteen fields, and a no-argument constructor
 * because no field is final.
 */
@Data
public class DebitoTributoConsultaParcelasDTO {

    private Long id;
    private String tributo;
    /**
     * These defaults only survive on an instance made by the constructor with no later setter
     * call; from overwrites them with whatever the source returns, null included.
     */
    private Long tipoCalculoDebito = 0L;
    private Long calculo = 0L;
    private Long parcela;
    private LocalDate dataVencimento;
    private LocalDate dataSituacao;
    private Long situacaoDebito;
    /**
     * Money fields start at BigDecimal.ZERO, a shared immutable constant, so an instance built
     * without amounts reports zero rather than null.
     */
    private BigDecimal valor = ZERO;
    private BigDecimal valorJuros = ZERO;
    private BigDecimal valorMulta = ZERO;
    private BigDecimal valorCorrecao = ZERO;
    private BigDecimal valorDesconto = ZERO;
    private BigDecimal valorOriginal = ZERO;
    private BigDecimal valorAtualizacao = ZERO;
    private BigDecimal valorTotal = ZERO;

    /**
     * Copies each field one to one with no conversion or rounding; a value that is null on the
     * source stays null here, replacing the zero default.
     */
    public static DebitoTributoConsultaParcelasDTO from(DebitoParcelaTributo parcelaTributo) {
        var tributoConsultaParcelasDTO = new DebitoTributoConsultaParcelasDTO();

        tributoConsultaParcelasDTO.setId(parcelaTributo.getId());
        tributoConsultaParcelasDTO.setTributo(parcelaTributo.getTributo());
        tributoConsultaParcelasDTO.setTipoCalculoDebito(parcelaTributo.getTipoCalculoDebito());
        tributoConsultaParcelasDTO.setCalculo(parcelaTributo.getCalculo());
        tributoConsultaParcelasDTO.setParcela(parcelaTributo.getParcela());
        // Due date, status date and status come from the nested debit installment rather than the
        // tax line itself, so a null getDebitoParcela() makes this call throw
        // NullPointerException.
        tributoConsultaParcelasDTO.setDataVencimento(parcelaTributo.getDebitoParcela().getDataVencimento());
        tributoConsultaParcelasDTO.setDataSituacao(parcelaTributo.getDebitoParcela().getDataSituacao());
        // Only the status id is kept, not the status object; a null status also throws here.
        tributoConsultaParcelasDTO.setSituacaoDebito(parcelaTributo.getDebitoParcela().getSituacaoDebito().getId());
        tributoConsultaParcelasDTO.setValor(parcelaTributo.getValor());
        tributoConsultaParcelasDTO.setValorJuros(parcelaTributo.getValorJuros());
        tributoConsultaParcelasDTO.setValorMulta(parcelaTributo.getValorMulta());
        tributoConsultaParcelasDTO.setValorCorrecao(parcelaTributo.getValorCorrecao());
        tributoConsultaParcelasDTO.setValorDesconto(parcelaTributo.getValorDesconto());
        tributoConsultaParcelasDTO.setValorOriginal(parcelaTributo.getValorOriginal());
        tributoConsultaParcelasDTO.setValorAtualizacao(parcelaTributo.getValorAtualizacao());
        tributoConsultaParcelasDTO.setValorTotal(parcelaTributo.getValorTotal());

        return tributoConsultaParcelasDTO;
    }

    /**
     * Sole way to obtain a builder, because its constructor is private.
     */
    public static DebitoTributoConsultaParcelasDTOBuilder builder() {
        return new DebitoTributoConsultaParcelasDTOBuilder();
    }

    /**
     * Hand-written fluent builder whose field defaults match the outer class. Build on a fresh
     * builder therefore yields the same values as the no-argument constructor: 0L for
     * tipoCalculoDebito and calculo, ZERO for the amounts and null for the rest.
     */
    public static final class DebitoTributoConsultaParcelasDTOBuilder {
        private Long id;
        private String tributo;
        private Long tipoCalculoDebito = 0L;
        private Long calculo = 0L;
        private Long parcela;
        private LocalDate dataVencimento;
        private LocalDate dataSituacao;
        private Long situacaoDebito;
        private BigDecimal valor = ZERO;
        private BigDecimal valorJuros = ZERO;
        private BigDecimal valorMulta = ZERO;
        private BigDecimal valorCorrecao = ZERO;
        private BigDecimal valorDesconto = ZERO;
        private BigDecimal valorOriginal = ZERO;
        private BigDecimal valorAtualizacao = ZERO;
        private BigDecimal valorTotal = ZERO;

        private DebitoTributoConsultaParcelasDTOBuilder() {
        }

        /**
         * Each builder method stores the argument as given, null included, and returns the same
         * builder so calls can be chained in any order; a repeated call keeps the last value.
         */
        public DebitoTributoConsultaParcelasDTOBuilder id(Long id) {
            this.id = id;
            return this;
        }

        public DebitoTributoConsultaParcelasDTOBuilder tributo(String tributo) {
            this.tributo = tributo;
            return this;
        }

        public DebitoTributoConsultaParcelasDTOBuilder tipoCalculoDebito(Long tipoCalculoDebito) {
            this.tipoCalculoDebito = tipoCalculoDebito;
            return this;
        }

        public DebitoTributoConsultaParcelasDTOBuilder calculo(Long calculo) {
            this.calculo = calculo;
            return this;
        }

        public DebitoTributoConsultaParcelasDTOBuilder parcela(Long parcela) {
            this.parcela = parcela;
            return this;
        }

        public DebitoTributoConsultaParcelasDTOBuilder dataVencimento(LocalDate dataVencimento) {
            this.dataVencimento = dataVencimento;
            return this;
        }

        public DebitoTributoConsultaParcelasDTOBuilder dataSituacao(LocalDate dataSituacao) {
            this.dataSituacao = dataSituacao;
            return this;
        }

        public DebitoTributoConsultaParcelasDTOBuilder situacaoDebito(Long situacaoDebito) {
            this.situacaoDebito = situacaoDebito;
            return this;
        }

        public DebitoTributoConsultaParcelasDTOBuilder valor(BigDecimal valor) {
            this.valor = valor;
            return this;
        }

        public DebitoTributoConsultaParcelasDTOBuilder valorJuros(BigDecimal valorJuros) {
            this.valorJuros = valorJuros;
            return this;
        }

        public DebitoTributoConsultaParcelasDTOBuilder valorMulta(BigDecimal valorMulta) {
            this.valorMulta = valorMulta;
            return this;
        }

        public DebitoTributoConsultaParcelasDTOBuilder valorCorrecao(BigDecimal valorCorrecao) {
            this.valorCorrecao = valorCorrecao;
            return this;
        }

        public DebitoTributoConsultaParcelasDTOBuilder valorDesconto(BigDecimal valorDesconto) {
            this.valorDesconto = valorDesconto;
            return this;
        }

        public DebitoTributoConsultaParcelasDTOBuilder valorOriginal(BigDecimal valorOriginal) {
            this.valorOriginal = valorOriginal;
            return this;
        }

        public DebitoTributoConsultaParcelasDTOBuilder valorAtualizacao(BigDecimal valorAtualizacao) {
            this.valorAtualizacao = valorAtualizacao;
            return this;
        }

        public DebitoTributoConsultaParcelasDTOBuilder valorTotal(BigDecimal valorTotal) {
            this.valorTotal = valorTotal;
            return this;
        }

        /**
         * Makes a new DTO on every call from the builder's current values, so the builder can be
         * changed and built again without affecting DTOs already returned. The DTO's own defaults
         * are overwritten by the builder's, which hold the same values unless changed.
         */
        public DebitoTributoConsultaParcelasDTO build() {
            var debitoTributoConsultaParcelasDTO = new DebitoTributoConsultaParcelasDTO();
            debitoTributoConsultaParcelasDTO.setId(id);
            debitoTributoConsultaParcelasDTO.setTributo(tributo);
            debitoTributoConsultaParcelasDTO.setTipoCalculoDebito(tipoCalculoDebito);
            debitoTributoConsultaParcelasDTO.setCalculo(calculo);
            debitoTributoConsultaParcelasDTO.setParcela(parcela);
            debitoTributoConsultaParcelasDTO.setDataVencimento(dataVencimento);
            debitoTributoConsultaParcelasDTO.setDataSituacao(dataSituacao);
            debitoTributoConsultaParcelasDTO.setSituacaoDebito(situacaoDebito);
            debitoTributoConsultaParcelasDTO.setValor(valor);
            debitoTributoConsultaParcelasDTO.setValorJuros(valorJuros);
            debitoTributoConsultaParcelasDTO.setValorMulta(valorMulta);
            debitoTributoConsultaParcelasDTO.setValorCorrecao(valorCorrecao);
            debitoTributoConsultaParcelasDTO.setValorDesconto(valorDesconto);
            debitoTributoConsultaParcelasDTO.setValorOriginal(valorOriginal);
            debitoTributoConsultaParcelasDTO.setValorAtualizacao(valorAtualizacao);
            debitoTributoConsultaParcelasDTO.setValorTotal(valorTotal);
            return debitoTributoConsultaParcelasDTO;
        }
    }
}
