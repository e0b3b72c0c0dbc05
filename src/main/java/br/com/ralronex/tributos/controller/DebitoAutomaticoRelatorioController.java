/*
 * Serves the automatic-debit identification report as a PDF. The GET handler looks up the debit
 * record from the request parameters and copies the requested debit option onto it. A record
 * without a primary key is rejected as not found. Otherwise the report service renders the PDF,
 * and the bytes are written to the response under the report's configured file name.
 */
package br.com.ralronex.tributos.controller;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.utils.web.ResponseUtils;
import br.com.ralronex.tributos.dto.DebitoAutomaticoDTO;
import br.com.ralronex.tributos.params.DebitoAutomaticoParams;
import br.com.ralronex.tributos.report.RelatorioTributos;
import br.com.ralronex.tributos.service.DebitoAutomaticoRelatorioService;
import br.com.ralronex.tributos.service.DebitoAutomaticoService;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/api/relatorios")
public class DebitoAutomaticoRelatorioController {

    private final DebitoAutomaticoService debitoDebitoAutomaticoService;
    private final DebitoAutomaticoRelatorioService debitoAutomaticoRelatorioService;

    public DebitoAutomaticoRelatorioController(DebitoAutomaticoService debitoDebitoAutomaticoService,
                                               DebitoAutomaticoRelatorioService debitoAutomaticoRelatorioService) {
        this.debitoDebitoAutomaticoService = debitoDebitoAutomaticoService;
        this.debitoAutomaticoRelatorioService = debitoAutomaticoRelatorioService;
    }

    // Identificação débito automático
    @GetMapping(value = "/debito-automatico", params = {"exercicio", "tipoCadastro", "cadastroGeral", "guiaRecolhimento", "subDivida", "opcaoDebitoAutomatico"})
    public void imprimirIdentificacaoDebitoAutomatico(DebitoAutomaticoParams params,
                                                      HttpServletResponse response) throws IOException {
        // The mapping matches only when all six query parameters are present in the request;
        // Spring binds them into params by name.
        DebitoAutomaticoDTO debitoAutomatico = loadDebitosDebitoAutomatico(params);
        // A missing primary key is taken to mean no matching record, so the request ends with
        // RestException.notFound before any PDF work is done.
        if (debitoAutomatico.getPk() == null) {
            throw RestException.notFound("Problemas para imprimir o relatório");
        }
        // The DTO passed here already carries the option copied from the request in
        // loadDebitosDebitoAutomatico.
        byte[] identificacaoDebitoAutomatico = debitoAutomaticoRelatorioService.createDebitoAutomaticoPdfReport(debitoAutomatico);
        ResponseUtils.writePdfToResponse(response, identificacaoDebitoAutomatico, RelatorioTributos.DEBITO_AUTOMATICO.getNomePdf());
    }

    /**
     * Only exercicio, tipoCadastro, cadastroGeral, guiaRecolhimento and subDivida are used for the
     * lookup. opcaoDebitoAutomatico is not part of the query and is set afterwards on the returned
     * DTO.
     */
    private DebitoAutomaticoDTO loadDebitosDebitoAutomatico(DebitoAutomaticoParams params) {
        DebitoAutomaticoDTO debitoAutomaticoDTO = debitoDebitoAutomaticoService.getDebitoAutomatico(
                params.getExercicio(),
                params.getTipoCadastro(),
                params.getCadastroGeral(),
                params.getGuiaRecolhimento(),
                params.getSubDivida());
        debitoAutomaticoDTO.setOpcaoDebitoAutomatico(params.getOpcaoDebitoAutomatico());
        return debitoAutomaticoDTO;
    }
}
