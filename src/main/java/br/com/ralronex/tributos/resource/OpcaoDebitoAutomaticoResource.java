/*
 * Looks up automatic-debit option codes for an exercicio and a guia de recolhimento. It reads
 * OpcaoDebitoAutomaticoRepository directly, with no service layer.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.OpcaoDebitoAutomaticoDTO;
import br.com.ralronex.tributos.params.OpcaoDebitoAutomaticoParams;
import br.com.ralronex.tributos.repository.OpcaoDebitoAutomaticoRepository;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/opcao-debitoautomatico")
public class OpcaoDebitoAutomaticoResource {

    private final OpcaoDebitoAutomaticoRepository opcaoDebitoAutomaticoRepository;

    public OpcaoDebitoAutomaticoResource(OpcaoDebitoAutomaticoRepository opcaoDebitoAutomaticoRepository) {
        this.opcaoDebitoAutomaticoRepository = opcaoDebitoAutomaticoRepository;
    }

    @GetMapping(params = {"exercicio", "guiaRecolhimento"})
    public ResponseEntity<List<OpcaoDebitoAutomaticoDTO>> getCodigoDebitoAutomatico(OpcaoDebitoAutomaticoParams params) {
        List<OpcaoDebitoAutomaticoDTO> result = opcaoDebitoAutomaticoRepository.getCodigoDebitoAutomatico(params.getExercicio(), params.getGuiaRecolhimento());
        return ResponseEntity.ok().body(result);
    }

}
