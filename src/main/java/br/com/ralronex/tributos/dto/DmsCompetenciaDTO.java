/*
 * Carries one year and month pair with two pending flags, filled by Jackson through Lombok
 * setters, with unknown properties ignored.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.fluent.dataset.DatasetRecord;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class DmsCompetenciaDTO implements DatasetRecord {
    private Integer anoCompetencia;
    private Integer mesCompetencia;
    /**
     * Boxed Booleans stay null when the JSON omits them.
     */
    private Boolean nfPrestadorPendente;
    private Boolean nfTomadorPendente;


}
