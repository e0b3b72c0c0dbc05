/*
 * Serves rocada records under /api/rocadas, each addressed by entidade, exercicio and idRocada
 * path segments. Lookup, search, save, delete and the summary go to RocadaService. Two actions
 * answer 202 Accepted. One is debt and boleto generation through generateDebitoAndBoletoAsync. The
 * other is comunicado generation, which chains RocadaService and GerarComunicadoManualService.
 */
package br.com.ralronex.tributos.resource.rocada;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.Comunicado;
import br.com.ralronex.tributos.dto.comunicado.GerarComunicadoRequest;
import br.com.ralronex.tributos.dto.rocada.GerarComunicadoRocadaRequestDTO;
import br.com.ralronex.tributos.dto.rocada.RocadaDTO;
import br.com.ralronex.tributos.dto.rocada.RocadaResumoImobiliarioDTO;
import br.com.ralronex.tributos.service.comunicado.GerarComunicadoManualService;
import br.com.ralronex.tributos.service.rocada.RocadaService;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/rocadas")
@RequiredArgsConstructor
public class RocadaResource {

    private final RocadaService rocadaService;
    private final GerarComunicadoManualService gerarComunicadoManualService;


    @GetMapping("/{entidade}/{exercicio}/{idRocada}")
    public ResponseEntity<RocadaDTO> findOne(@PathVariable Long entidade, @PathVariable Long exercicio, @PathVariable Long idRocada) {
        // An empty Optional from the service becomes the exception built by
        // RestException::notFound instead of a response with a null body.
        return rocadaService.findById(entidade, exercicio, idRocada)
                .map(ResponseEntity::ok)
                .orElseThrow(RestException::notFound);
    }

    /**
     * search is a required parameter here, so Spring rejects a request without it before the
     * service is called.
     */
    @GetMapping("/search")
    public ResponseEntity<Page<RocadaDTO>> search(@RequestParam String search, Pageable pageable) {
        return ResponseEntity.ok(rocadaService.search(search, pageable));
    }

    @PostMapping
    public ResponseEntity<RocadaDTO> save(@RequestBody @Valid RocadaDTO rocadaDTO) {
        return ResponseEntity.ok(rocadaService.save(rocadaDTO));
    }

    @DeleteMapping("/{entidade}/{exercicio}/{idRocada}")
    public ResponseEntity<Void> delete(@PathVariable Long entidade, @PathVariable Long exercicio, @PathVariable Long idRocada) {
        rocadaService.delete(entidade, exercicio, idRocada);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/{entidade}/{exercicio}/{idRocada}/gerar-debito")
    public ResponseEntity<Void> generateDebitoAndBoletoAsync(@PathVariable Long entidade, @PathVariable Long exercicio, @PathVariable Long idRocada) {
        // Responds 202 as soon as this call returns, without waiting for or reporting any result.
        rocadaService.generateDebitoAndBoletoAsync(entidade, exercicio, idRocada);
        return ResponseEntity.accepted().build();
    }

    @PostMapping("/gerar-comunicado")
    public ResponseEntity<Void> generateComunicadoByRocada(@RequestBody GerarComunicadoRocadaRequestDTO dto) {
        // Order matters. The service first builds the comunicado request from the DTO. Then the
        // manual service creates the Comunicado, and only then is it linked back to the rocada. An
        // exception in either earlier step means saveComunicado is never called.
        final GerarComunicadoRequest request = rocadaService.buildGerarComunicadoRequest(dto);
        final Comunicado comunicado = gerarComunicadoManualService.gerarComunicadoManual(request);
        rocadaService.saveComunicado(dto.getEntidade(), dto.getExercicio(), dto.getIdRocada(), comunicado);
        // Although all three calls complete before this line, the reply is 202 with no body, so
        // the caller does not receive the created Comunicado.
        return ResponseEntity.accepted().build();
    }

    @PostMapping("/resumo-imobiliario")
    public ResponseEntity<RocadaResumoImobiliarioDTO> processResumoImobiliario(@RequestBody @Valid RocadaResumoImobiliarioDTO requestDTO) {
        // Takes and returns the same DTO type. The validated request goes to
        // processResumoImobiliario, and the DTO it returns is sent back with 200.
        RocadaResumoImobiliarioDTO dto = rocadaService.processResumoImobiliario(requestDTO);
        return ResponseEntity.ok(dto);
    }

}
