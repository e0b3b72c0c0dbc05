/*
 * Serves POST and PUT on /api/bbpay/participantes to create and update a participant through
 * ParticipanteBBPayService. Both take the same ParticipanteBBPayDTO body without @Valid, so no
 * bean validation runs here before the service is called.
 */
package br.com.ralronex.tributos.resource.integracaoboleto;

import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.ParticipanteBBPayDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.ParticipanteResponseDTO;
import br.com.ralronex.tributos.service.integracaoboleto.bancodobrasil.ParticipanteBBPayService;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/bbpay/participantes")
@RequiredArgsConstructor
@Slf4j
public class IntegracaoParticipanteBBPayResource {

    private final ParticipanteBBPayService participanteBBPayService;

    /**
     * Creation wraps the service's ParticipanteResponseDTO in a 200 response.
     */
    @PostMapping()
    public ResponseEntity<ParticipanteResponseDTO> criarParticipante(@RequestBody ParticipanteBBPayDTO participanteBBPayDTO) {
        log.debug("Iniciando requisição para criar um participante com o BB PAY {}");
        ParticipanteResponseDTO participanteResponseDTO = participanteBBPayService.criarParticipante(participanteBBPayDTO);

        return ResponseEntity.ok(participanteResponseDTO);
    }

    /**
     * Unlike creation, the update returns the service's raw ResponseEntity unchanged, so the
     * status, headers and body type all come from the service.
     */
    @PutMapping()
    public ResponseEntity atualizarParticipante(@RequestBody ParticipanteBBPayDTO participanteBBPayDTO) {
        log.debug("Iniciando requisição para atualizar um participante com o BB PAY {}");

        return participanteBBPayService.atualizarParticipante(participanteBBPayDTO);
    }
}
