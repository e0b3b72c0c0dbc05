package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Cbo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/**
 * Data Object da extensão de CBO e Profissional para CadastroMobiliario
 *
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class CadastroMobiliarioProfissionalDTO {

    private Long id;

    /**
     * The Cbo domain object is held directly, not as an id or a DTO.
     */
    private Cbo cbo;

    private ProfissionalDTO profissional;
}
