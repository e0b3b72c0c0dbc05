package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A tributo type (id and description) of a collection diary item.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
public class TipoTributoDTO {

    private Long id;

    private String descricao;

}
