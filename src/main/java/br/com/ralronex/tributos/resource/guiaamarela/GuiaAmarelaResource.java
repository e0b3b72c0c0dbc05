/*
 * Downloads, as one zip, all guias amarelas of a cadastro imobiliário, but only for tenants with
 * the GUIA_AMARELA feature toggle on. The toggle is checked first, the service then builds the zip
 * bytes, and the handler writes them straight to the servlet response. The ResponseEntity it
 * returns is only an empty 200.
 */
package br.com.ralronex.tributos.resource.guiaamarela;

import br.com.ralronex.console.client.FeatureToggleClient;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.utils.web.ResponseUtils;
import br.com.ralronex.tributos.enums.FeatureToggleEnum;
import br.com.ralronex.tributos.service.guiaamarela.ImpressaoGuiaAmarelaService;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor
@RequestMapping("/api/guia-amarela")
public class GuiaAmarelaResource {

    /**
     * This pattern gives a 14-digit stamp from year down to seconds with no separators, so it is
     * safe to use in file names.
     */
    private static final DateTimeFormatter TIMESTAMP_FORMATTER =
            DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private final ImpressaoGuiaAmarelaService impressaoGuiaAmarelaService;

    private final FeatureToggleClient featureToggleClient;

    @GetMapping("/imprimir-todos")
    public ResponseEntity<Void> imprimirTodos(@RequestParam Long idCadastroImobiliario,
                                              @RequestParam String inscricaoCadastral,
                                              HttpServletResponse response) throws IOException {
        // This runs before any generation, so a tenant without the feature gets
        // EloValidationException and no zip is built.
        verificarFeatureHabilitada();
        byte[] zip = impressaoGuiaAmarelaService.imprimirTodasAsGuias(idCadastroImobiliario, inscricaoCadastral);
        // The file name is the inscrição cadastral, an underscore, the 14-digit server-clock stamp
        // and .zip, for example "123_<stamp>.zip".
        String zipName = String.format("%s_%s.zip", inscricaoCadastral, LocalDateTime.now().format(TIMESTAMP_FORMATTER));
        // The zip bytes are written to the response here under the .zip name. The ResponseEntity
        // returned below therefore carries no body of its own.
        ResponseUtils.writePdfToResponse(response, zip, zipName);
        return ResponseEntity.ok().build();
    }

    private void verificarFeatureHabilitada() {
        // The toggle is looked up on every call, using the enum constant name as the feature key
        // within the OXY_TRIBUTOS module.
        if (!featureToggleClient.isFeatureEnabledByTenant(Modulo.OXY_TRIBUTOS, FeatureToggleEnum.GUIA_AMARELA.name())) {
            throw new EloValidationException("A feature Guia Amarela não está habilitada para este tenant.");
        }
    }
}
