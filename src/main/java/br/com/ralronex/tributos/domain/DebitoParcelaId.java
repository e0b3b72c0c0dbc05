/*
 * Defines the seven-part composite key (entidade, exercicio, tipoCadastro, cadastroGeral, divida,
 * subDivida, parcela) that identifies one debit installment, as a JPA embeddable. Lombok generates
 * the accessors, toString and an equals/hashCode over all seven fields. A hand-written builder
 * collects values and sets them through the no-args constructor and setters. Two static from
 * factories feed that builder, copying the key either from a negotiated-payment DTO or from a
 * DocumentoItemDividaAtiva item.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.tributos.dto.DebitoPagamentoNegociadoDTO;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Equality and hash code cover every key field, so two ids with the same seven values count as the
 * same installment key in persistence lookups and hash collections.
 */
@Embeddable
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class DebitoParcelaId implements Serializable {

    /**
     * These NotNull messages only apply when Bean Validation runs on the object; building or
     * setting a null value never fails here.
     */
    @NotNull(message = "Entidade \u00e9 obrigat\u00f3rio na D\u00e9bito Parcela")
    private Long entidade;

    @NotNull(message = "Exerc\u00edcio vigente \u00e9 obrigat\u00f3rio na D\u00e9bito Parcela")
    private Long exercicio;

    @NotNull(message = "Tipo Cadastro \u00e9 obrigat\u00f3rio para a D\u00e9bito Parcela")
    private Long tipoCadastro;

    @NotNull(message = "Cadastro Geral \u00e9 obrigat\u00f3rio para a D\u00e9bito Parcela")
    private Long cadastroGeral;

    /**
     * The Java name divida is stored in the column guiarecolhimento, which is the name the
     * observation entity's join columns point at.
     */
    @NotNull(message = "D\u00edvida \u00e9 obrigat\u00f3rio para a D\u00e9bito Parcela")
    @Column(name = "guiarecolhimento")
    private Long divida;

    @NotNull(message = "Subdivida \u00e9 obrigat\u00f3rio para a D\u00e9bito Parcela")
    private Long subDivida;

    @NotNull(message = "Parcela \u00e9 obrigat\u00f3rio para a D\u00e9bito Parcela")
    private Long parcela;

    /**
     * A fresh builder starts with every field null; anything not set reaches the built id as null.
     */
    public static DebitoParcelaIdBuilder builder() {
        return new DebitoParcelaIdBuilder();
    }

    /**
     * Copies the seven values one to one from the DTO's getters; a null DTO throws
     * NullPointerException.
     */
    public static DebitoParcelaId from(DebitoPagamentoNegociadoDTO debitoParcela) {
        return DebitoParcelaId.builder()
                .entidade(debitoParcela.getEntidade())
                .exercicio(debitoParcela.getExercicio())
                .divida(debitoParcela.getDivida())
                .subDivida(debitoParcela.getSubDivida())
                .parcela(debitoParcela.getParcela())
                .tipoCadastro(debitoParcela.getTipoCadastro())
                .cadastroGeral(debitoParcela.getCadastroGeral())
                .build();
    }

    /**
     * Takes entidade from the item's own id, exercicio from getExercicioDebito and divida from the
     * nested getDivida().getDivida(), so a null id or null divida on the item throws
     * NullPointerException.
     */
    public static DebitoParcelaId from(DocumentoItemDividaAtiva debitoParcela) {
        return DebitoParcelaId.builder()
                .entidade(debitoParcela.getId().getEntidade())
                .exercicio(debitoParcela.getExercicioDebito())
                .divida(debitoParcela.getDivida().getDivida())
                .subDivida(debitoParcela.getSubDivida())
                .parcela(debitoParcela.getParcela())
                .tipoCadastro(debitoParcela.getTipoCadastro())
                .cadastroGeral(debitoParcela.getCadastroGeral())
                .build();
    }

    // Builds through the no-args constructor and setters so the entity keeps its default constructor
    public static final class DebitoParcelaIdBuilder {
        /**
         * Pending values held until build; calling the same setter twice keeps only the last
         * value.
         */
        private Long entidade;
        private Long exercicio;
        private Long tipoCadastro;
        private Long cadastroGeral;
        private Long divida;
        private Long subDivida;
        private Long parcela;

        /**
         * Private, so builders can only be obtained through DebitoParcelaId.builder().
         */
        private DebitoParcelaIdBuilder() {
        }

        public DebitoParcelaIdBuilder entidade(Long entidade) {
            this.entidade = entidade;
            return this;
        }

        public DebitoParcelaIdBuilder exercicio(Long exercicio) {
            this.exercicio = exercicio;
            return this;
        }

        public DebitoParcelaIdBuilder tipoCadastro(Long tipoCadastro) {
            this.tipoCadastro = tipoCadastro;
            return this;
        }

        public DebitoParcelaIdBuilder cadastroGeral(Long cadastroGeral) {
            this.cadastroGeral = cadastroGeral;
            return this;
        }

        public DebitoParcelaIdBuilder divida(Long divida) {
            this.divida = divida;
            return this;
        }

        public DebitoParcelaIdBuilder subDivida(Long subDivida) {
            this.subDivida = subDivida;
            return this;
        }

        public DebitoParcelaIdBuilder parcela(Long parcela) {
            this.parcela = parcela;
            return this;
        }

        /**
         * Each call creates a new id, so one builder can produce several independent instances;
         * the setters touch separate fields, so their order has no effect.
         */
        public DebitoParcelaId build() {
            DebitoParcelaId debitoParcelaId = new DebitoParcelaId();
            debitoParcelaId.setEntidade(entidade);
            debitoParcelaId.setExercicio(exercicio);
            debitoParcelaId.setTipoCadastro(tipoCadastro);
            debitoParcelaId.setCadastroGeral(cadastroGeral);
            debitoParcelaId.setSubDivida(subDivida);
            debitoParcelaId.setDivida(divida);
            debitoParcelaId.setParcela(parcela);
            return debitoParcelaId;
        }
    }
}
