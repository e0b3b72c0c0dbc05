package br.com.ralronex.tributos.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A petition (number and exercício) whose judicial process was extinguished, with the user who reports it.
 */
@Data
@NoArgsConstructor
public class ExtinguirProcessoDTO {

    private Long exercicio;

    private Long numeroPeticao;

    private String usuario;

}
