/*
 * Carries one debt record between layers: identifying keys, the dataLancamento date, and the
 * principal with its interest, fine, correction, discount and financing-interest amounts. It is
 * filled either through the no-argument constructor and the setters, or fluently through the
 * nested Builder, whose build passes the builder to the copying constructor. Neither path
 * validates or defaults anything, so every field not supplied stays null.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;
import java.time.LocalDate;

public class ParcelamentoDebitoDTO {

    /**
     * Identifying keys of the debt; none is required, and the DTO never checks that they are
     * present or consistent with each other.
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
     * Monetary parts of the debt, kept separately; nothing here combines them into a total, and
     * unlike ImobiliarioItbiDTO they have no zero default, so a caller summing them must handle
     * null.
     */
    private BigDecimal valor;
    private BigDecimal valorJuros;
    private BigDecimal valorMulta;
    private BigDecimal valorCorrecao;
    private BigDecimal valorDesconto;
    private BigDecimal valorJurosFinanciamento;

    /**
     * Leaves every field null so the object can be populated through the setters.
     */
    public ParcelamentoDebitoDTO() {
    }

    /**
     * Copies each of the fourteen builder fields one to one, so a field never set on the builder
     * arrives here as null. It is public, so it can also be called with a builder directly instead
     * of through build.
     */
    public ParcelamentoDebitoDTO(final Builder builder) {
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
     * The getters and setters pass field references straight through without copying or checks;
     * BigDecimal, LocalDate and Long are immutable, so sharing them lets no caller change
     * another's value.
     */
    public Long getIdDebito() {
        return idDebito;
    }

    public void setIdDebito(Long idDebito) {
        this.idDebito = idDebito;
    }

    public Long getEntidade() {
        return entidade;
    }

    public void setEntidade(Long entidade) {
        this.entidade = entidade;
    }

    public Long getExercicio() {
        return exercicio;
    }

    public void setExercicio(Long exercicio) {
        this.exercicio = exercicio;
    }

    public Long getTipoCadastro() {
        return tipoCadastro;
    }

    public void setTipoCadastro(Long tipoCadastro) {
        this.tipoCadastro = tipoCadastro;
    }

    public Long getCadastroGeral() {
        return cadastroGeral;
    }

    public void setCadastroGeral(Long cadastroGeral) {
        this.cadastroGeral = cadastroGeral;
    }

    public Long getGuiaRecolhimento() {
        return guiaRecolhimento;
    }

    public void setGuiaRecolhimento(Long guiaRecolhimento) {
        this.guiaRecolhimento = guiaRecolhimento;
    }

    public Long getSubDivida() {
        return subDivida;
    }

    public void setSubDivida(Long subDivida) {
        this.subDivida = subDivida;
    }

    public LocalDate getDataLancamento() {
        return dataLancamento;
    }

    public void setDataLancamento(LocalDate dataLancamento) {
        this.dataLancamento = dataLancamento;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public BigDecimal getValorJuros() {
        return valorJuros;
    }

    public void setValorJuros(BigDecimal valorJuros) {
        this.valorJuros = valorJuros;
    }

    public BigDecimal getValorMulta() {
        return valorMulta;
    }

    public void setValorMulta(BigDecimal valorMulta) {
        this.valorMulta = valorMulta;
    }

    public BigDecimal getValorCorrecao() {
        return valorCorrecao;
    }

    public void setValorCorrecao(BigDecimal valorCorrecao) {
        this.valorCorrecao = valorCorrecao;
    }

    public BigDecimal getValorDesconto() {
        return valorDesconto;
    }

    public void setValorDesconto(BigDecimal valorDesconto) {
        this.valorDesconto = valorDesconto;
    }

    public BigDecimal getValorJurosFinanciamento() {
        return valorJurosFinanciamento;
    }

    public void setValorJurosFinanciamento(BigDecimal valorJurosFinanciamento) {
        this.valorJurosFinanciamento = valorJurosFinanciamento;
    }

    /**
     * Entry point for fluent construction; for example builder().idDebito(10L).valor(new
     * BigDecimal("100.00")).build() yields a DTO with idDebito 10 and valor 100.00 and the other
     * twelve fields null.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Mutable staging area mirroring the DTO's fields; it holds no reference to any built DTO, so
     * it can be reused: each build creates a new object from the values set so far, and later
     * setter calls do not alter DTOs already built.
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
         * Each setter stores its argument, null included, and returns this so calls chain; calling
         * the same setter twice keeps the last value.
         */
        public Builder idDebito(final Long idDebito) {
            this.idDebito = idDebito;
            return this;
        }

        public Builder entidade(final Long entidade) {
            this.entidade = entidade;
            return this;
        }

        public Builder exercicio(final Long exercicio) {
            this.exercicio = exercicio;
            return this;
        }

        public Builder tipoCadastro(final Long tipoCadastro) {
            this.tipoCadastro = tipoCadastro;
            return this;
        }

        public Builder cadastroGeral(final Long cadastroGeral) {
            this.cadastroGeral = cadastroGeral;
            return this;
        }

        public Builder guiaRecolhimento(final Long guiaRecolhimento) {
            this.guiaRecolhimento = guiaRecolhimento;
            return this;
        }

        public Builder subDivida(final Long subDivida) {
            this.subDivida = subDivida;
            return this;
        }

        public Builder dataLancamento(final LocalDate dataLancamento) {
            this.dataLancamento = dataLancamento;
            return this;
        }

        public Builder valor(final BigDecimal valor) {
            this.valor = valor;
            return this;
        }

        public Builder valorJuros(final BigDecimal valorJuros) {
            this.valorJuros = valorJuros;
            return this;
        }

        public Builder valorMulta(final BigDecimal valorMulta) {
            this.valorMulta = valorMulta;
            return this;
        }

        public Builder valorCorrecao(final BigDecimal valorCorrecao) {
            this.valorCorrecao = valorCorrecao;
            return this;
        }

        public Builder valorDesconto(final BigDecimal valorDesconto) {
            this.valorDesconto = valorDesconto;
            return this;
        }

        public Builder valorJurosFinanciamento(final BigDecimal valorJurosFinanciamento) {
            this.valorJurosFinanciamento = valorJurosFinanciamento;
            return this;
        }

        /**
         * Hands this builder to the copying constructor; nothing is validated, so build on a fresh
         * builder returns a DTO with all fields null.
         */
        public ParcelamentoDebitoDTO build() {
            return new ParcelamentoDebitoDTO(this);
        }
    }
}
