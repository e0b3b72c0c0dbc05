package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A revenue classification (id and description) for selection lists.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ClassificacaoReceitaResponseDTO {

    private Long id;

    private String descricao;

}
