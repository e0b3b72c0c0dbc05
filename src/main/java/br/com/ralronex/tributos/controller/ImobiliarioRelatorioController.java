/*
 * Handles GET /api/relatorios/imobiliario-completo. The tipoCadastro and cadastroGeral parameters,
 * bound into CadastroGeralParams, go straight to the report service. The PDF bytes it returns are
 * written to the response under the name set for the complete real-estate register report.
 */
package br.com.ralronex.tributos.controller;

import br.com.ralronex.core.utils.web.ResponseUtils;
import br.com.ralronex.tributos.params.CadastroGeralParams;
import br.com.ralronex.tributos.report.RelatorioTributos;
import br.com.ralronex.tributos.service.ImobiliarioCompletoRelatorioService;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/api/relatorios")
public class ImobiliarioRelatorioController {

    private final ImobiliarioCompletoRelatorioService imobiliarioCompletoRelatorioService;

    public ImobiliarioRelatorioController(ImobiliarioCompletoRelatorioService imobiliarioCompletoRelatorioService) {
        this.imobiliarioCompletoRelatorioService = imobiliarioCompletoRelatorioService;
    }

    /**
     * Método para montar o relatório completo do cadastro imobiliário
     */
    @GetMapping(value = "/imobiliario-completo", params = {"tipoCadastro", "cadastroGeral"})
    public void imprimirCadastroImobiliarioCompleto(CadastroGeralParams params, HttpServletResponse response) throws IOException {
        // No existence check is made in this handler; whatever bytes the service produces are sent
        // as the PDF.
        byte[] espelhoCadastroImobiliario = imobiliarioCompletoRelatorioService.createImobiliarioCompletoPdfReport(params);
        // The download file name comes from the RelatorioTributos constant, not from the request.
        ResponseUtils.writePdfToResponse(response, espelhoCadastroImobiliario, RelatorioTributos.CADASTRO_IMOBILIARIO_COMPLETO.getNomePdf());
    }
}
