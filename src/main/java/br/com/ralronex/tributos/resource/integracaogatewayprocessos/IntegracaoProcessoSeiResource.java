/*
 * Looks up a SEI process by its identifier through IntegracaoProcessoSeiService and returns the
 * gateway client's ProcessoDTO with status 200.
 */
package br.com.ralronex.tributos.resource.integracaogatewayprocessos;

import br.com.ralronex.gatewayprocessos.client.dto.ProcessoDTO;
import br.com.ralronex.tributos.service.integracaogatewayprocessos.IntegracaoProcessoSeiService;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequiredArgsConstructor
@RestController
@RequestMapping("/api/integracao-processos")
public class IntegracaoProcessoSeiResource {

    private final IntegracaoProcessoSeiService integracaoProcessoSeiService;

    /**
     * The identifier is taken as a String, so it reaches the service without numeric conversion;
     * this handler has no not-found branch of its own, so that case is left to the service.
     */
    @GetMapping("/processo-sei/{processoSei}")
    public ResponseEntity<ProcessoDTO> findProcessoSEI(@PathVariable String processoSei) {
        ProcessoDTO processo = integracaoProcessoSeiService.findProcessoSei(processoSei);
        return ResponseEntity.ok(processo);
    }
}
