/*
 * Handles GET /api/relatorios/mobiliario-completo. The tipoCadastro and cadastroGeral parameters,
 * bound into CadastroGeralParams, are passed unchanged to the report service. The returned PDF
 * bytes are written to the response under the name set for the complete business register report.
 */
package br.com.ralronex.tributos.controller;

import br.com.ralronex.core.utils.web.ResponseUtils;
import br.com.ralronex.tributos.params.CadastroGeralParams;
import br.com.ralronex.tributos.report.RelatorioTributos;
import br.com.ralronex.tributos.service.MobiliarioCompletoRelatorioService;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/api/relatorios")
public class MobiliarioRelatorioController {

    private final MobiliarioCompletoRelatorioService mobiliarioCompletoRelatorioService;

    public MobiliarioRelatorioController(MobiliarioCompletoRelatorioService mobiliarioCompletoRelatorioService) {
        this.mobiliarioCompletoRelatorioService = mobiliarioCompletoRelatorioService;
    }

    /**
     * Método para montar o relatório completo do cadastro mobiliário
     */
    @GetMapping(value = "/mobiliario-completo", params = {"tipoCadastro", "cadastroGeral"})
    public void imprimirCadastroMobiliarioCompleto(CadastroGeralParams params, HttpServletResponse response) throws IOException {
        // No existence check is made in this handler; whatever bytes the service produces are sent
        // as the PDF.
        byte[] espelhoCadastroMobiliario = mobiliarioCompletoRelatorioService.createMobiliarioCompletoPdfReport(params);
        // The download file name comes from the RelatorioTributos constant, not from the request.
        ResponseUtils.writePdfToResponse(response, espelhoCadastroMobiliario, RelatorioTributos.CADASTRO_MOBILIARIO_COMPLETO.getNomePdf());
    }
}
