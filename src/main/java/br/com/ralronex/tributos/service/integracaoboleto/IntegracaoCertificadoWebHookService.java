/*
 * Contract for integrations that say whether they serve a convênio and supply its webhook
 * certificate key data.
 */
package br.com.ralronex.tributos.service.integracaoboleto;

import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.dto.integracaoboleto.cef.CefJwksResponseDTO;

public interface IntegracaoCertificadoWebHookService {

    Boolean accept(Convenio convenio);

    CefJwksResponseDTO getDadosCertificadoWebHook(Convenio convenio);

}
