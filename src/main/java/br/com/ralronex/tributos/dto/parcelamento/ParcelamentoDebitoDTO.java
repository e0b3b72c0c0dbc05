/*
 * Carries one débito of a parcelamento: its identifiers, launch date, amount components
 * (principal, interest, fine, correction, discount, financing interest), cash value and the
 * discounts the parcelamento grants. Lombok generates the no-argument constructor, getters,
 * setters, equals/hashCode and toString over all fields. The nested Builder offers a chained way
 * to fill the first fourteen fields and then calls the Builder constructor. The remaining fields
 * are filled only through setters, so a built instance starts with them null, except
 * possuiInscricaoEmDa, which is FALSE.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@NoArgsConstructor
@ToString
public class ParcelamentoDebitoDTO {

    /**
     * Identifying keys of the débito and of the cadastro, guia and sub-dívida it is tied to; the
     * builder sets them all.
     */
    private Long idDebito;
    private Long entidade;
    private Long exercicio;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long guiaRecolhimento;
    private Long subDivida;
    private LocalDate dataLancamento;
    /**
     * Amount components of the débito, each a nullable BigDecimal with no default, so code that
     * adds them must handle null.
     */
    private BigDecimal valor;
    private BigDecimal valorJuros;
    private BigDecimal valorMulta;
    private BigDecimal valorCorrecao;
    private BigDecimal valorDesconto;
    private BigDecimal valorJurosFinanciamento;
    /**
     * Cash (à vista) value; the builder has no method for it, so it stays null until
     * setValorAVista is called.
     */
    private BigDecimal valorAVista;
    /**
     * Discounts granted by the parcelamento on principal, interest, fine and financing interest.
     */
    private BigDecimal valorDescontoParcelamento;
    private BigDecimal valorDescontoJurosParcelamento;
    private BigDecimal valorDescontoMultaParcelamento;
    private BigDecimal valorDescontoJurosFinanciamentoParcelamento;
    /**
     * Parcelamento (contract) the débito belongs to, and the description of its dívida.
     */
    private Long idParcelamento;
    private String descricaoDivida;
    /**
     * Whether the débito is already inscribed in dívida ativa (false unless set).
     */
    private Boolean possuiInscricaoEmDa = Boolean.FALSE;

    /**
     * Copies the fourteen builder fields one by one; the other fields keep their defaults (null,
     * and FALSE for possuiInscricaoEmDa because field initializers run in this constructor too).
     */
    public ParcelamentoDebitoDTO(Builder builder) {
        this.idDebito = builder.idDebito;
        this.entidade = builder.entidade;
        this.exercicio = builder.exercicio;
        this.tipoCadastro = builder.tipoCadastro;
        this.cadastroGeral = builder.cadastroGeral;
        this.guiaRecolhimento = builder.guiaRecolhimento;
        this.subDivida = builder.subDivida;
        this.dataLancamento = builder.dataLancamento;
        this.valor = builder.valor;
        this.valorJuros = builder.valorJuros;
        this.valorMulta = builder.valorMulta;
        this.valorCorrecao = builder.valorCorrecao;
        this.valorDesconto = builder.valorDesconto;
        this.valorJurosFinanciamento = builder.valorJurosFinanciamento;
    }

    /**
     * Entry point for the chained form, for example
     * ParcelamentoDebitoDTO.builder().idDebito(1L).valor(v).build().
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Mutable holder that mirrors the first fourteen DTO fields; nothing is validated, so any
     * field left unset reaches the DTO as null.
     */
    public static class Builder {

        private Long idDebito;
        private Long entidade;
        private Long exercicio;
        private Long tipoCadastro;
        private Long cadastroGeral;
        private Long guiaRecolhimento;
        private Long subDivida;
        private LocalDate dataLancamento;
        private BigDecimal valor;
        private BigDecimal valorJuros;
        private BigDecimal valorMulta;
        private BigDecimal valorCorrecao;
        private BigDecimal valorDesconto;
        private BigDecimal valorJurosFinanciamento;

        /**
         * Public, so callers may also write new ParcelamentoDebitoDTO.Builder() instead of
         * builder().
         */
        public Builder() {
            // Builder vazio
        }

        /**
         * Each method stores its argument and returns this, so calls can be chained in any order
         * and a repeated call keeps the last value.
         */
        public Builder idDebito(Long idDebito) {
            this.idDebito = idDebito;
            return this;
        }

        public Builder entidade(Long entidade) {
            this.entidade = entidade;
            return this;
        }

        public Builder exercicio(Long exercicio) {
            this.exercicio = exercicio;
            return this;
        }

        public Builder tipoCadastro(Long tipoCadastro) {
            this.tipoCadastro = tipoCadastro;
            return this;
        }

        public Builder cadastroGeral(Long cadastroGeral) {
            this.cadastroGeral = cadastroGeral;
            return this;
        }

        public Builder guiaRecolhimento(Long guiaRecolhimento) {
            this.guiaRecolhimento = guiaRecolhimento;
            return this;
        }

        public Builder subDivida(Long subDivida) {
            this.subDivida = subDivida;
            return this;
        }

        public Builder dataLancamento(LocalDate dataLancamento) {
            this.dataLancamento = dataLancamento;
            return this;
        }

        public Builder valor(BigDecimal valor) {
            this.valor = valor;
            return this;
        }

        public Builder valorJuros(BigDecimal valorJuros) {
            this.valorJuros = valorJuros;
            return this;
        }

        public Builder valorMulta(BigDecimal valorMulta) {
            this.valorMulta = valorMulta;
            return this;
        }

        public Builder valorCorrecao(BigDecimal valorCorrecao) {
            this.valorCorrecao = valorCorrecao;
            return this;
        }

        public Builder valorDesconto(BigDecimal valorDesconto) {
            this.valorDesconto = valorDesconto;
            return this;
        }

        public Builder valorJurosFinanciamento(BigDecimal valorJurosFinanciamento) {
            this.valorJurosFinanciamento = valorJurosFinanciamento;
            return this;
        }

        /**
         * May be called more than once; each call yields a new DTO from the current builder
         * values, and the LocalDate and BigDecimal values they share are immutable.
         */
        public ParcelamentoDebitoDTO build() {
            return new ParcelamentoDebitoDTO(this);
        }
    }

}
