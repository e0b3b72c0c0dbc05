/*
 * Carries two boolean flags and a list of Long identifiers; Lombok's @Data generates the
 * accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class StatusCadastroAvulsoByPessoaDTO implements Serializable {
    private boolean permiteInserirNovo;
    private boolean existeCadastro;
    private List<Long> cadastros;
}
