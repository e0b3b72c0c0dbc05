/*
 * Carries one required person id; Bean Validation rejects a null idPessoa.
 */
package br.com.ralronex.tributos.dto.lotenegativacao;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class AlterarResponsavelItemNegativacaoDTO {

    @NotNull
    private Long idPessoa;

}
