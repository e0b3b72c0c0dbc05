/*
 * Contract for one bureau integration: the company it serves, and the remote register and
 * delete-register calls, each returning the bureau's response.
 */
package br.com.ralronex.tributos.service.integracaonegativacao;

import br.com.ralronex.tributos.domain.negativacao.Negativacao;
import br.com.ralronex.tributos.dto.integracaonegativacao.IntegracaoNegativacaoResponseDTO;
import br.com.ralronex.tributos.enums.negativacao.EmpresaNegativacao;

public interface IntegracaoNegativacao {

	EmpresaNegativacao getEmpresaNegativacao();

	IntegracaoNegativacaoResponseDTO registrar(Negativacao negativacao);

	IntegracaoNegativacaoResponseDTO excluirRegistro(Negativacao negativacao);

}
