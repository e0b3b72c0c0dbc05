/*
 * Embeddable composite key for CarneBoleto rows, built either through setters or the nested
 * Builder. @Data gives value equality over all four fields, which is what identifies an entity by
 * this key.
 */
package br.com.ralronex.tributos.domain;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
@Embeddable
public class CarneBoletoId implements Serializable {

    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicio;

    @NotNull
    private Long carne;

    /**
     * The Java name boleto maps to the column bloqueto, which CarneBoleto's boleto join formula
     * also reads.
     */
    @Column(name = "bloqueto")
    @NotNull
    private Long boleto;

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Mutable builder; each setter returns the same instance, so calls can be chained in any order
     * and later calls overwrite earlier ones.
     */
    public static final class Builder {

        private Long entidade;
        private Long exercicio;
        private Long carne;
        private Long boleto;

        private Builder() {
        }

        public Builder entidade(Long entidade) {
            this.entidade = entidade;
            return this;
        }

        public Builder exercicio(Long exercicio) {
            this.exercicio = exercicio;
            return this;
        }

        public Builder carne(Long carne) {
            this.carne = carne;
            return this;
        }

        public Builder boleto(Long boleto) {
            this.boleto = boleto;
            return this;
        }

        public CarneBoletoId build() {
            CarneBoletoId carneBoletoId = new CarneBoletoId();

            carneBoletoId.setEntidade(this.entidade);
            carneBoletoId.setExercicio(this.exercicio);
            carneBoletoId.setCarne(this.carne);
            carneBoletoId.setBoleto(this.boleto);

            return carneBoletoId;
        }

    }

}
