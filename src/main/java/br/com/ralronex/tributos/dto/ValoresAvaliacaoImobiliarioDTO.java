/*
 * Receives assessed property values from JSON through Jackson: four BigDecimal amounts and an
 * optional list of per-segment values, reached through plain getters and setters.
 */
package br.com.ralronex.tributos.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.util.List;

/**
 * Jackson skips JSON properties this class does not declare instead of failing the
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ValoresAvaliacaoImobiliarioDTO {
    /**
     * The four amounts start at zero, so an omitted property reads as BigDecimal.ZERO, while an
     * explicit null passed to a setter still replaces it.
     */
    private BigDecimal valorVenalTerritorial = BigDecimal.ZERO;
    private BigDecimal valorVenalPredial = BigDecimal.ZERO;
    private BigDecimal valorVenalTerritorialITBI = BigDecimal.ZERO;
    private BigDecimal valorVenalPredialITBI = BigDecimal.ZERO;
    /**
     * Has no default, so it is null when the JSON omits it, and the getter returns the stored list
     * itself rather than a copy.
     */
    private List<ValoresImobiliarioSegmentoDTO> segmentos;

    public BigDecimal getValorVenalTerritorial() {
        return valorVenalTerritorial;
    }

    public void setValorVenalTerritorial(BigDecimal valorVenalTerritorial) {
        this.valorVenalTerritorial = valorVenalTerritorial;
    }

    public BigDecimal getValorVenalPredial() {
        return valorVenalPredial;
    }

    public void setValorVenalPredial(BigDecimal valorVenalPredial) {
        this.valorVenalPredial = valorVenalPredial;
    }

    public BigDecimal getValorVenalTerritorialITBI() {
        return valorVenalTerritorialITBI;
    }

    public void setValorVenalTerritorialITBI(BigDecimal valorVenalTerritorialITBI) {
        this.valorVenalTerritorialITBI = valorVenalTerritorialITBI;
    }

    public BigDecimal getValorVenalPredialITBI() {
        return valorVenalPredialITBI;
    }

    public void setValorVenalPredialITBI(BigDecimal valorVenalPredialITBI) {
        this.valorVenalPredialITBI = valorVenalPredialITBI;
    }

    public List<ValoresImobiliarioSegmentoDTO> getSegmentos() {
        return segmentos;
    }

    public void setSegmentos(List<ValoresImobiliarioSegmentoDTO> segmentos) {
        this.segmentos = segmentos;
    }
}
