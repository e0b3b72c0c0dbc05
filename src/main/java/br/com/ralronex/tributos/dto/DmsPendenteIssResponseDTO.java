/*
 * Groups a list of DmsCompetenciaDTO periods under a tipoCadastro and cadastroGeral pair as read
 * from JSON.
 */
package br.com.ralronex.tributos.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonIgnoreProperties(ignoreUnknown = true)
public class DmsPendenteIssResponseDTO {
    private Integer tipoCadastro;
    private Integer cadastroGeral;
    /**
     * Stays null, not empty, when the JSON has no competencias field.
     */
    private List<DmsCompetenciaDTO> competencias;
}
