/*
 * Serializable Lombok holder saying whether a new avulso cadastro may be inserted, whether one
 * exists, and which cadastro codes exist.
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
