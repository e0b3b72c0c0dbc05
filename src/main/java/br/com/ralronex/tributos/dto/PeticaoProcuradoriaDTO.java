package br.com.ralronex.tributos.dto;

import lombok.Data;

/**
 * All three values are nullable; the generated equals compares every field.
 */
@Data
public class PeticaoProcuradoriaDTO {

    private Long numero;

    private Long id;

    private Long exercicio;

    /**
     * Why the petição could not be processed, when it could not.
     */
    private String mensagemErro;
}
