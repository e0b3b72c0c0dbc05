/*
 * Carries one automatic-debit entry: a composite key, guide description, name, person code, amount
 * and option code. Lombok generates the accessors, equals, hashCode and the no-args and all-args
 * constructors. The nested Builder's setters return the builder so calls chain, and build hands
 * the builder to the constructor that copies each field.
 */
package br.com.ralronex.tributos.dto;

import java.math.BigDecimal;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@ToString(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class DebitoAutomaticoDTO {

    private DebitoAutomaticoIdDTO pk;
    private String descricaoGuia;
    private String nome;
    private Integer pessoa;
    private BigDecimal valor;
    private Long opcaoDebitoAutomatico;

    /**
     * Builds "descricaoGuia - exercicio", so "Taxa" with exercicio 7 gives "Taxa - 7". A null
     * descricaoGuia or a null pk throws NullPointerException, while a null exercicio is appended
     * as the text "null".
     */
    public String getDescricaoExercicio() {
        return new StringBuilder(this.getDescricaoGuia()).append(" - ").append(this.getPk().getExercicio()).toString();
    }

    /**
     * Any field not set on the builder stays null here.
     */
    public DebitoAutomaticoDTO(Builder builder) {
        pk = builder.pk;
        descricaoGuia = builder.descricaoGuia;
        nome = builder.nome;
        pessoa = builder.pessoa;
        valor = builder.valor;
        opcaoDebitoAutomatico = builder.opcaoDebitoAutomatico;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private DebitoAutomaticoIdDTO pk;
        private String descricaoGuia;
        private String nome;
        private Integer pessoa;
        private BigDecimal valor;
        private Long opcaoDebitoAutomatico;

        public Builder pk(DebitoAutomaticoIdDTO pk) {
            this.pk = pk;
            return this;
        }
        public Builder descricaoGuia(String descricaoGuia) {
            this.descricaoGuia = descricaoGuia;
            return this;
        }
        public Builder nome(String nome) {
            this.nome = nome;
            return this;
        }
        public Builder pessoa(Integer pessoa) {
            this.pessoa = pessoa;
            return this;
        }
        public Builder valor(BigDecimal valor) {
            this.valor = valor;
            return this;
        }
        public Builder opcaoDebitoAutomatico(Long opcaoDebitoAutomatico) {
            this.opcaoDebitoAutomatico = opcaoDebitoAutomatico;
            return this;
        }
        /**
         * The builder keeps its values after build, so calling build again yields another instance
         * with the same field values.
         */
        public DebitoAutomaticoDTO build() {
            return new DebitoAutomaticoDTO(this);
        }
    }
}
