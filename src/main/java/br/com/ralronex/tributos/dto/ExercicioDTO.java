/*
 * Mutable bean holding an EntidadeDTO and a Long that together form a key, plus two Boolean flags,
 * all exposed through plain getters and setters.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.metamodel.annotation.MetaModelFieldPath;

import javax.persistence.Convert;
import javax.validation.constraints.NotNull;

public class ExercicioDTO {

    /**
     * Both key fields are required by validation, and MetaModelFieldPath maps them onto paths
     * under id rather than onto top-level fields.
     */
    @NotNull
    @MetaModelFieldPath("id.entidade")
    private EntidadeDTO entidade;

    @NotNull
    @MetaModelFieldPath("id.exercicio")
    private Long exercicio;

    /**
     * BooleanToStringConverter stores each flag as a string. The two flags are set independently,
     * so both may be true, false or null at once.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean aberto;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean fechado;

    public EntidadeDTO getEntidade() {
        return entidade;
    }

    public Long getExercicio() {
        return exercicio;
    }

    public Boolean getAberto() {
        return aberto;
    }

    public Boolean getFechado() {
        return fechado;
    }

    public void setEntidade(EntidadeDTO entidade) {
        this.entidade = entidade;
    }

    public void setExercicio(Long exercicio) {
        this.exercicio = exercicio;
    }

    public void setAberto(Boolean aberto) {
        this.aberto = aberto;
    }

    public void setFechado(Boolean fechado) {
        this.fechado = fechado;
    }
}
