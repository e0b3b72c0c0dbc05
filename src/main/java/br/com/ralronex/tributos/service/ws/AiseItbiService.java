/*
 * Declares ITBI actions keyed by an integration id. Transfer and cancel return nothing, while debt
 * and bloqueto generation return response DTOs. Only cancel also takes a tenant id.
 */
package br.com.ralronex.tributos.service.ws;

import br.com.ralronex.tributos.dto.BloquetoDTO;
import br.com.ralronex.tributos.dto.GerarDebitoRequestDTO;
import br.com.ralronex.tributos.dto.GerarDebitoResponseDTO;

public interface AiseItbiService {
    void transferir(Long idIntegracao, String xMotivUsu);
    void cancelar(Long idIntegracao, String motivoCancelamento, String xMotivUsu, Long tenantId);
    GerarDebitoResponseDTO gerarDebito(Long idIntegracao, GerarDebitoRequestDTO request);
    BloquetoDTO gerarBloqueto(Long idIntegracao, String xMotivUsu);
}
