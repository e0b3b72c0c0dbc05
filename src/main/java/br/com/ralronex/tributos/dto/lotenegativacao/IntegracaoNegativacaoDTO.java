/*
 * Holds the identifier of a negativação.
 */
package br.com.ralronex.tributos.dto.lotenegativacao;

import lombok.Data;

@Data
public class IntegracaoNegativacaoDTO {

    private Long idNegativacao;

}
