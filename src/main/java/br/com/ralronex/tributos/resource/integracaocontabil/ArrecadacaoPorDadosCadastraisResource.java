/*
 * Serves collection queries by registry data: a paged summary for a filter, the per-tax values for
 * one registry entry, and a file export of the summary. Each endpoint takes its filter as a JSON
 * body, which is why even the reads use POST, and hands the work to the single service. The export
 * handler then turns the returned bytes into a download response with type and file name chosen
 * from the requested report type.
 */
package br.com.ralronex.tributos.resource.integracaocontabil;

import br.com.ralronex.tributos.dto.ArrecadacaoPorDadosCadastraisFiltros;
import br.com.ralronex.tributos.dto.integracaocontabil.ArrecadacaoPorDadosCadastraisResumoDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ArrecadacaoPorTributoValoresDTO;
import br.com.ralronex.tributos.service.integracaocontabil.ArrecadacaoPorDadosCadastraisService;

import java.util.List;
import java.util.Objects;

import javax.validation.Valid;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController
@AllArgsConstructor(onConstructor = @__(@Autowired))
@RequestMapping("/api/arrecadacao-por-dados-cadastrais")
public class ArrecadacaoPorDadosCadastraisResource {

    private final ArrecadacaoPorDadosCadastraisService service;

    /**
     * The service builds the whole summary, paging included, from the body filter and the Pageable
     * bound from query parameters.
     */
    @PostMapping(value = "/consulta")
    public ResponseEntity<ArrecadacaoPorDadosCadastraisResumoDTO> consultar(
            @RequestBody ArrecadacaoPorDadosCadastraisFiltros filtros,
            Pageable pageable) {

        ArrecadacaoPorDadosCadastraisResumoDTO resumo = service.consultaByFiltro(filtros, pageable);

        return ResponseEntity.ok(resumo);
    }

    @PostMapping(value = "/consulta/tributo/{tipocadastro}/{cadastrogeral}")
    public ResponseEntity<List<ArrecadacaoPorTributoValoresDTO>> consultarTributoPorCadastro(@PathVariable("tipocadastro") Long tipoCadastro, @PathVariable("cadastrogeral") Long cadastroGeral, @RequestBody ArrecadacaoPorDadosCadastraisFiltros filtros) {
        return ResponseEntity.ok(service.consultaTributosByCadastro(tipoCadastro, cadastroGeral, filtros));
    }

    @PostMapping(value = "/imprimir")
    public ResponseEntity<byte[]> printInScreenArrecadacaoPorDadosCadastrais(@RequestBody @Valid ArrecadacaoPorDadosCadastraisFiltros filtro,
                                                                             @RequestParam("reportType") String reportType,
                                                                             Pageable pageable) throws Throwable {
        byte[] arquivo = service.imprimirResumoArrecadacaoPorDadosCadastrais(filtro, pageable, reportType);
        // reportType is compared exactly. "PDF" yields a .pdf file with application/pdf, while any
        // other value, including "pdf" or "CSV", yields a .csv file with text/csv.
        String fileExtension = Objects.equals(reportType, "PDF") ? "pdf" : "csv";
        String contentType = Objects.equals(reportType, "PDF") ? MediaType.APPLICATION_PDF_VALUE : "text/csv";

        // A null result from the service becomes a 400 with a fixed message instead of an empty
        // download.
        if (arquivo == null) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "Não foi possível gerar o relatorio de arrecadação por tributos.");
        }

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.parseMediaType(contentType));
        // Marks the body as an attachment with a fixed base name. For example, reportType PDF
        // downloads as arrecadacao-por-tributo.pdf.
        headers.setContentDisposition(ContentDisposition.builder("attachment")
                .filename("arrecadacao-por-tributo." + fileExtension).build());
        // Content length is read from the array only after the null check above has ruled out a
        // null result.
        headers.setContentLength(arquivo.length);

        return ResponseEntity.ok()
                .headers(headers)
                .body(arquivo);
    }
}
