/*
 * Holds the six integer parts of the key that DebitoAutomaticoDTO uses as pk, including the
 * exercicio that its description method reads. Lombok supplies the accessors and the constructors,
 * and generates equals and hashCode over all six fields, so two keys with equal parts compare
 * equal.
 */
package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DebitoAutomaticoIdDTO {

    /**
     * Field order here sets the parameter order of the generated all-args constructor. Because all
     * six fields are Integer, reordering the fields or the arguments still compiles but swaps
     * values between parts.
     */
    private Integer cadastroGeral;
    private Integer entidade;
    private Integer exercicio;
    private Integer guiaRecolhimento;
    private Integer subDivida;
    private Integer tipoCadastro;

    public static Builder builder() {
        return new Builder();
    }

    public DebitoAutomaticoIdDTO(Builder builder) {
        cadastroGeral = builder.cadastroGeral;
        entidade = builder.entidade;
        exercicio = builder.exercicio;
        guiaRecolhimento = builder.guiaRecolhimento;
        subDivida = builder.subDivida;
        tipoCadastro = builder.tipoCadastro;
    }

    /**
     * The builder lets parts be set by name, which avoids mixing up the six same-typed constructor
     * arguments.
     */
    public static class Builder {
        private Integer cadastroGeral;
        private Integer entidade;
        private Integer exercicio;
        private Integer guiaRecolhimento;
        private Integer subDivida;
        private Integer tipoCadastro;

        public Builder cadastroGeral(Integer cadastroGeral) {
            this.cadastroGeral = cadastroGeral;
            return this;
        }
        public Builder entidade(Integer entidade) {
            this.entidade = entidade;
            return this;
        }
        public Builder exercicio(Integer exercicio) {
            this.exercicio = exercicio;
            return this;
        }
        public Builder guiaRecolhimento(Integer guiaRecolhimento) {
            this.guiaRecolhimento = guiaRecolhimento;
            return this;
        }
        public Builder subDivida(Integer subDivida) {
            this.subDivida = subDivida;
            return this;
        }
        public Builder tipoCadastro(Integer tipoCadastro) {
            this.tipoCadastro = tipoCadastro;
            return this;
        }
        /**
         * Any part left unset is null, and equals treats two null parts as equal, so partly built
         * keys can compare equal to each other.
         */
        public DebitoAutomaticoIdDTO build() {
            return new DebitoAutomaticoIdDTO(this);
        }
    }
}
