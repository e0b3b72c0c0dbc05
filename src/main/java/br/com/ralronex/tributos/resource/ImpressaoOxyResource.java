/*
 * Returns a PDF built from whatever query parameters the request carries. The token service first
 * checks the full parameter map, then the print service produces the file name and bytes, which
 * are returned inline.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.ImpressaoGenericaRetorno;
import br.com.ralronex.tributos.service.ImpressaoOxyService;
import br.com.ralronex.tributos.service.ws.rest.ImpressaoTokenService;

import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/impressao")
@RequiredArgsConstructor
public class ImpressaoOxyResource {

    private final ImpressaoOxyService impressaoOxyService;
    private final ImpressaoTokenService impressaoTokenService;

    @GetMapping(params = "tipoImpressao")
    public ResponseEntity<byte[]> imprimir(@RequestParam Map<String, String> params) {
        // Validation runs before generation, so if validar throws, impressaoGenerica is never
        // reached.
        impressaoTokenService.validar(params);
        ImpressaoGenericaRetorno retorno = impressaoOxyService.impressaoGenerica(params);
        // The inline Content-Disposition asks the browser to display the PDF rather than download
        // it, under the file name the print service returned.
        return ResponseEntity.ok()
            .contentType(MediaType.APPLICATION_PDF)
            .header("Content-Disposition", String.format("inline; filename=\"%s\"", retorno.getFileName()))
            .body(retorno.getStream());
    }

}
