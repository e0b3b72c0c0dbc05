/*
 * Holds one revenue line of an installment plan: a code, its description, an optional
 * classification and principal, interest, fine, correction, discount and cash-price amounts.
 * Instances come from three sources: the nested Builder passed to the public constructor, a
 * mapping from AiseParcelaReceitaParcelamentoDTO, or a mapping from TributoParcelamentoDTO. The
 * sources fill different subsets of fields, so two instances with the same amounts can still
 * differ in valorAVista and classificacaoTributo.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import br.com.ralronex.tributos.dto.ClassificacaoTributo;

import java.math.BigDecimal;

import lombok.AccessLevel;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates accessors, equals and hashCode over every field, including valorAVista and
 * classificacaoTributo.
 */
@Data
@NoArgsConstructor(access = AccessLevel.PUBLIC)
public class ParcelamentoTributoDTO {

    /**
     * No initializer, so this field and the other amounts below stay null until a setter, the
     * Builder or a mapping assigns them.
     */
    private String receita;
    private String descricaoReceita;
    private ClassificacaoTributo classificacaoTributo;
    private BigDecimal valor;
    private BigDecimal valorJuros;
    private BigDecimal valorMulta;
    private BigDecimal valorCorrecao;
    private BigDecimal valorDesconto;
    /**
     * Defaults to ZERO, so instances built through the Builder or from a TributoParcelamentoDTO
     * carry zero here.
     */
    private BigDecimal valorAVista = BigDecimal.ZERO;


    /**
     * Copies only the builder's fields; classificacaoTributo stays null and valorAVista keeps its
     * ZERO default.
     */
    public ParcelamentoTributoDTO(Builder builder) {
        this.receita = builder.receita;
        this.descricaoReceita = builder.descricaoReceita;
        this.valor = builder.valor;
        this.valorJuros = builder.valorJuros;
        this.valorMulta = builder.valorMulta;
        this.valorCorrecao = builder.valorCorrecao;
        this.valorDesconto = builder.valorDesconto;
    }

    /**
     * Only this mapping fills valorAVista and classificacaoTributo; the source's valorAVista
     * replaces the ZERO default as given.
     */
    public static ParcelamentoTributoDTO from(AiseParcelaReceitaParcelamentoDTO aiseParcelaReceita) {
        // The no-arg constructor runs the ZERO initializer first, and setValorAVista below then
        // overwrites it.
        ParcelamentoTributoDTO parcelamentoReceitaDTO = new ParcelamentoTributoDTO();
        parcelamentoReceitaDTO.setReceita(aiseParcelaReceita.getReceita());
        parcelamentoReceitaDTO.setDescricaoReceita(aiseParcelaReceita.getReceitaDescricao());
        parcelamentoReceitaDTO.setValor(aiseParcelaReceita.getValor());
        parcelamentoReceitaDTO.setValorJuros(aiseParcelaReceita.getValorJuros());
        parcelamentoReceitaDTO.setValorMulta(aiseParcelaReceita.getValorMulta());
        parcelamentoReceitaDTO.setValorCorrecao(aiseParcelaReceita.getValorCorrecao());
        parcelamentoReceitaDTO.setValorDesconto(aiseParcelaReceita.getValorDesconto());
        parcelamentoReceitaDTO.setValorAVista(aiseParcelaReceita.getValorAVista());
        // The raw classification from the source is turned into the enum by
        // ClassificacaoTributo.fromValue, so the stored value depends on that method's handling of
        // the raw value.
        parcelamentoReceitaDTO.setClassificacaoTributo(ClassificacaoTributo.fromValue(aiseParcelaReceita.getClassificacaoTributo()));
        return parcelamentoReceitaDTO;
    }

    /**
     * Maps tributo fields into receita and descricaoReceita; classificacaoTributo stays null and
     * valorAVista stays ZERO.
     */
    public static ParcelamentoTributoDTO from(TributoParcelamentoDTO aiseReceita) {
        ParcelamentoTributoDTO parcelamentoTributoDTO = new ParcelamentoTributoDTO();
        // The tributo code is stored as receita, so callers read receita the same way whichever
        // source filled the instance.
        parcelamentoTributoDTO.setReceita(aiseReceita.getTributo());
        parcelamentoTributoDTO.setDescricaoReceita(aiseReceita.getTributoDescricao());
        parcelamentoTributoDTO.setValor(aiseReceita.getValor());
        parcelamentoTributoDTO.setValorCorrecao(aiseReceita.getValorCorrecao());
        parcelamentoTributoDTO.setValorDesconto(aiseReceita.getValorDesconto());
        parcelamentoTributoDTO.setValorJuros(aiseReceita.getValorJuros());
        parcelamentoTributoDTO.setValorMulta(aiseReceita.getValorMulta());
        return parcelamentoTributoDTO;
    }

    /**
     * Each call returns a new Builder, so separate callers never share builder state.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * There is no build method; an instance is made by passing the filled Builder to new
     * ParcelamentoTributoDTO(builder). Fields that are never set stay null and carry over as null.
     * The constructor only reads the Builder, so one Builder can be used to make several
     * instances.
     */
    public static class Builder {
        private String receita;
        private String descricaoReceita;
        private BigDecimal valor;
        private BigDecimal valorJuros;
        private BigDecimal valorMulta;
        private BigDecimal valorCorrecao;
        private BigDecimal valorDesconto;

        /**
         * Each setter returns this builder so calls can be chained, and calling a setter again
         * replaces the earlier value.
         */
        public Builder receita(String receita){
            this.receita = receita;
            return this;
        }

        public Builder descricaoReceita(String descricaoReceita){
            this.descricaoReceita = descricaoReceita;
            return this;
        }

        public Builder valor(BigDecimal valor){
            this.valor = valor;
            return this;
        }

        public Builder valorJuros(BigDecimal valorJuros){
            this.valorJuros = valorJuros;
            return this;
        }

        public Builder valorMulta(BigDecimal valorMulta){
            this.valorMulta = valorMulta;
            return this;
        }

        public Builder valorCorrecao(BigDecimal valorCorrecao){
            this.valorCorrecao = valorCorrecao;
            return this;
        }

        public Builder valorDesconto(BigDecimal valorDesconto){
            this.valorDesconto = valorDesconto;
            return this;
        }

    }
}
