package br.com.ralronex.tributos.dto.laudomaringa;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * Envelope fields shared by the answers of the Maringá laudo service.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class LaudoMaringaResponse {

    private Boolean success;

    private String message;

}
