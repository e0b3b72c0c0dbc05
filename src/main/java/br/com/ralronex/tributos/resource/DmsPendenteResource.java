/*
 * Serves pending DMS competence periods for a registration, given by tipoCadastro and
 * cadastroGeral. The periods come back either as a JSON list or as a PDF report streamed directly
 * into the servlet response. Both paths take the same two required keys. The report also takes
 * optional name and CPF/CNPJ filters.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.DmsCompetenciaDTO;
import br.com.ralronex.tributos.service.DmsPendenteRelatorioService;
import br.com.ralronex.tributos.service.DmsPendenteService;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/dms-pendente")
@RequiredArgsConstructor
public class DmsPendenteResource {

    private final DmsPendenteService dmsPendenteService;
    private final DmsPendenteRelatorioService dmsPendenteRelatorioService;


    @GetMapping
    public ResponseEntity<List<DmsCompetenciaDTO>> listarCompetenciasPendentes(@RequestParam Integer tipoCadastro, @RequestParam Integer cadastroGeral) {
        return ResponseEntity.ok(dmsPendenteService.listarCompetenciasPendentes(tipoCadastro, cadastroGeral));
    }

    @GetMapping("/relatorio")
    public void gerarRelatorio(@RequestParam Integer tipoCadastro, @RequestParam Integer cadastroGeral,
                               @RequestParam(required = false, defaultValue = "") String pessoaNome,
                               @RequestParam(required = false, defaultValue = "") String cnpjCpf,
                               HttpServletResponse response) {
        try {
            // The PDF is built in full before any header is set, so a failure in the report
            // service leaves the response untouched.
            byte[] pdf = dmsPendenteRelatorioService.gerarRelatorio(tipoCadastro, cadastroGeral, pessoaNome, cnpjCpf);
            // Every header is set before the body is written, because headers can no longer change
            // once the output stream commits the response.
            response.setHeader("Cache-Control", "no-cache, no-store, max-age=0, must-revalidate");
            // The file name holds both keys. With tipoCadastro 1 and cadastroGeral 25 it becomes
            // relatorio-dms-pendente-1-25.pdf.
            response.setHeader("Content-Disposition", "attachment; filename=\"relatorio-dms-pendente-" + tipoCadastro + "-" + cadastroGeral +  ".pdf\"");
            response.setContentType("application/pdf");
            response.setContentLength(pdf.length);
            response.getOutputStream().write(pdf);
        } catch (IOException e) {
            // The IOException is wrapped in UncheckedIOException because the method declares no
            // checked exception.
            throw new UncheckedIOException(e);
        }
    }
}
