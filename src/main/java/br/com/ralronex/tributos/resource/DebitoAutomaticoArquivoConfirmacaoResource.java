/*
 * Exposes the confirmation-file records under /api/debito-automatico-confirmacao and adds three
 * endpoints of its own: one downloads a generated inconsistency text file, one lists the
 * inconsistencies of one record, and one runs a paged search. Each endpoint hands its work to one
 * of the three injected services and only shapes the HTTP response. Lombok's @AllArgsConstructor
 * builds the constructor from the three final service fields, and Spring uses it for injection.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.DebitoAutomaticoArquivoConfirmacao;
import br.com.ralronex.tributos.dto.DebitoAutomaticoArquivoConfirmacaoDTO;
import br.com.ralronex.tributos.dto.DebitoAutomaticoInconsistenciaDTO;
import br.com.ralronex.tributos.service.DebitoAutomaticoArquivoConfirmacaoService;
import br.com.ralronex.tributos.service.DebitoAutomaticoInconsistenciaService;
import br.com.ralronex.tributos.service.DebitoAutomaticoRemessaInconsistenciaService;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/debito-automatico-confirmacao")
@AllArgsConstructor
public class DebitoAutomaticoArquivoConfirmacaoResource extends CrudResource<DebitoAutomaticoArquivoConfirmacao, Long> {

    private final DebitoAutomaticoRemessaInconsistenciaService debitoAutomaticoRemessaInconsistenciaService;
    private final DebitoAutomaticoInconsistenciaService debitoAutomaticoInconsistenciaService;
    private final DebitoAutomaticoArquivoConfirmacaoService debitoAutomaticoArquivoConfirmacaoService;

    /**
     * Writes the file straight to the servlet response, so the method returns void and nothing is
     * wrapped in a ResponseEntity.
     */
    @PostMapping(value = "/gerar-arquivo-inconsistencia")
    public void gerarArquivoInconsistencia(@RequestParam("idArquivo") Long idArquivo, HttpServletResponse response) throws IOException {
        String conteudo = debitoAutomaticoRemessaInconsistenciaService.gerarRemessaInconsistencia(idArquivo);
        // The text is encoded as UTF-8 so that the bytes agree with the charset declared in the
        // Content-Type header below.
        byte[] arquivo = conteudo.getBytes(StandardCharsets.UTF_8);

        response.setContentType("text/plain; charset=UTF-8");
        // Marks the body as a download, and the id goes into the filename: idArquivo 42 gives
        // remessa-inconsistencia-42.txt.
        response.setHeader("Content-Disposition", String.format("attachment; filename=\"remessa-inconsistencia-%d.txt\"", idArquivo));
        response.getOutputStream().write(arquivo);
        // Flushes so the whole byte array reaches the client before the handler returns.
        response.getOutputStream().flush();
    }

    /**
     * The path id is passed unchanged to the inconsistency service, and the list comes back with
     * status 200.
     */
    @GetMapping(value = "/{id}/inconsistencias")
    public ResponseEntity<List<DebitoAutomaticoInconsistenciaDTO>> consultaInconsistencisa(@PathVariable("id") Long id) {
        return ResponseEntity.ok(debitoAutomaticoInconsistenciaService.consultaInconsistencias(id));
    }

    /**
     * search is optional, so a request without it passes null to the service; Spring builds the
     * Pageable from the page, size and sort query parameters.
     */
    @GetMapping("/search")
    public ResponseEntity<Page<DebitoAutomaticoArquivoConfirmacaoDTO>> findAllArquivos(@RequestParam(value = "search", required = false) String search, final Pageable pageable) {
        return ResponseEntity.ok(debitoAutomaticoArquivoConfirmacaoService.findAllArquivos(search, pageable));
    }
}
