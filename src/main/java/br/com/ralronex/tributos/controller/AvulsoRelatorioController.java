/*
 * Serves a complete PDF report for a standalone registration. The GET handler wraps the requested
 * id in parameters typed as AVULSO and asks the report service for the PDF bytes. It then writes
 * those bytes to the servlet response under the report's configured file name.
 */
package br.com.ralronex.tributos.controller;

import br.com.ralronex.core.utils.web.ResponseUtils;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.params.CadastroGeralParams;
import br.com.ralronex.tributos.report.RelatorioTributos;
import br.com.ralronex.tributos.service.AvulsoCompletoRelatorioService;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/api/relatorios")
public class AvulsoRelatorioController {

    private final AvulsoCompletoRelatorioService avulsoCompletoRelatorioService;

    public AvulsoRelatorioController(AvulsoCompletoRelatorioService avulsoCompletoRelatorioService) {
        this.avulsoCompletoRelatorioService = avulsoCompletoRelatorioService;
    }

    /**
     * The params condition means this mapping only matches requests that carry a cadastroGeral
     * query parameter; the handler returns void because the PDF is written straight to the
     * response.
     */
    @GetMapping(value = "/avulso-completo", params = { "cadastroGeral" })
    public void imprimirCadastroAvulsoCompleto(Long cadastroGeral, HttpServletResponse response) throws IOException{
        byte[] espelhoCadastroAvulso = avulsoCompletoRelatorioService.createAvulsoCompletoPdfReport(new CadastroGeralParams(TipoCadastro.AVULSO, cadastroGeral));
        ResponseUtils.writePdfToResponse(response, espelhoCadastroAvulso, RelatorioTributos.CADASTRO_AVULSO_COMPLETO.getNomePdf());
    }

}
