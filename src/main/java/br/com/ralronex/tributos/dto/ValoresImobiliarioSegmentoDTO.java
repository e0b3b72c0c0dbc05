/*
 * Describes one segment of a property assessment read from JSON: a sequence number, a type code
 * with its description, the built area and two predial values.
 */
package br.com.ralronex.tributos.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;

/**
 * Unrecognised JSON properties are ignored for this type as well.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ValoresImobiliarioSegmentoDTO {
    /**
     * No field here has an initializer, so unlike the amounts in ValoresAvaliacaoImobiliarioDTO
     * these are null when the JSON leaves them out.
     */
    private Integer sequencia;
    private Integer tipoSegmento;
    private String descricaoTipoSegmento;
    private BigDecimal areaConstruida;
    private BigDecimal valorVenalPredial;
    private BigDecimal valorVenalPredialItbi;

    public Integer getSequencia() {
        return sequencia;
    }

    public void setSequencia(Integer segmento) {
        this.sequencia = segmento;
    }

    public Integer getTipoSegmento() {
        return tipoSegmento;
    }

    public void setTipoSegmento(Integer tipoSegmento) {
        this.tipoSegmento = tipoSegmento;
    }

    public String getDescricaoTipoSegmento() {
        return descricaoTipoSegmento;
    }

    public void setDescricaoTipoSegmento(String descricaoTipoSegmento) {
        this.descricaoTipoSegmento = descricaoTipoSegmento;
    }

    public BigDecimal getAreaConstruida() {
        return areaConstruida;
    }

    public void setAreaConstruida(BigDecimal areaConstruida) {
        this.areaConstruida = areaConstruida;
    }

    public BigDecimal getValorVenalPredial() {
        return valorVenalPredial;
    }

    public void setValorVenalPredial(BigDecimal valorVenalPredial) {
        this.valorVenalPredial = valorVenalPredial;
    }

    /**
     * Spelled Itbi here but ITBI in ValoresAvaliacaoImobiliarioDTO, so Jackson derives JSON
     * property names that differ in case.
     */
    public BigDecimal getValorVenalPredialItbi() {
        return valorVenalPredialItbi;
    }

    public void setValorVenalPredialItbi(BigDecimal valorVenalPredialItbi) {
        this.valorVenalPredialItbi = valorVenalPredialItbi;
    }
}
