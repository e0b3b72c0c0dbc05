/*
 * Mutable bean holding a year, document type, sequence number and description, which Jackson can
 * fill from JSON.
 */
package br.com.ralronex.gateway.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON properties are skipped rather than failing deserialization, so payloads with extra
 * fields still bind.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FinalidadeAiseDTO {
    /**
     * Every field is a boxed Long or a String, so an absent JSON property leaves it null rather
     * than zero.
     */
    private Long exercicio;
    private Long tipoDocumento;
    private Long sequencia;
    private String descricao;

    public Long getExercicio() {
        return exercicio;
    }

    public void setExercicio(Long exercicio) {
        this.exercicio = exercicio;
    }

    public Long getTipoDocumento() {
        return tipoDocumento;
    }

    public void setTipoDocumento(Long tipoDocumento) {
        this.tipoDocumento = tipoDocumento;
    }

    public Long getSequencia() {
        return sequencia;
    }

    public void setSequencia(Long sequencia) {
        this.sequencia = sequencia;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }
}
