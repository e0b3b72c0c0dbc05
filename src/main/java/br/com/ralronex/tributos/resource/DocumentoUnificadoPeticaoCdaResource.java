/*
 * Lets a client download a petition's unified document as a PDF, or ask for it to be built for
 * several petitions at once. Both endpoints only delegate to DocumentoUnificadoPeticaoCdaService:
 * the single download streams whatever the service builds, and the batch endpoint returns no
 * content.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.core.utils.web.ResponseUtils;
import br.com.ralronex.tributos.service.DocumentoUnificadoPeticaoCdaService;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController
@RequestMapping("/api/arquivo-unificado-peticoes")
@RequiredArgsConstructor
public class DocumentoUnificadoPeticaoCdaResource {
    private final DocumentoUnificadoPeticaoCdaService documentoUnificadoPeticaoCdaService;

    @GetMapping("/{idPeticao}")
    public void gerarArquivoUnificado(@PathVariable Long idPeticao, HttpServletResponse response) throws IOException {
        // A null result from the service is the only failure checked here and becomes a 400.
        // Otherwise the content stream is read fully into memory before writing.
        ArquivoNovoRequest arquivo = documentoUnificadoPeticaoCdaService.buildDocumentoUnificado(idPeticao);
        if (arquivo == null) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "O arquivo está inválido");
        }
        ResponseUtils.writePdfToResponse(response, arquivo.getContent().readAllBytes(), arquivo.getFileName());
        // The Content-Disposition header tells the browser to save the PDF under the service's
        // file name rather than show it inline.
        response.setHeader(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=" + arquivo.getFileName());
    }

    @PostMapping
    public ResponseEntity<Void> gerarArquivoUnificadoEmLote(@RequestBody List<Long> idsPeticoes) {
        // The reply is 202 Accepted with no body, sent once this call returns.
        documentoUnificadoPeticaoCdaService.gerarArquivoUnificadoEmLote(idsPeticoes);
        return ResponseEntity.accepted().build();
    }
}
