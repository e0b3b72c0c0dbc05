/*
 * Lists the SIM-AM import errors tied to one record of one imported file, passing both required
 * query parameters to ErrosImportacaoSIMAMService.
 */
package br.com.ralronex.tributos.resource.simam;

import br.com.ralronex.tributos.domain.simam.validacoes.ErrosImportacaoSIMAM;
import br.com.ralronex.tributos.service.simam.ErrosImportacaoSIMAMService;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/erros-importacao-simam")
@AllArgsConstructor(onConstructor = @__({@Autowired}))
public class ErrosImportacaoSIMAMResource {

    private final ErrosImportacaoSIMAMService errosImportacaoSIMAMService;

    @GetMapping
    public ResponseEntity<List<ErrosImportacaoSIMAM>> getErrosImportacaoSIMAM(@RequestParam Long idRegistro,
                                                                               @RequestParam Long identificadorArquivo) {
        // Unlike the other SIM-AM listings, the result is a plain list with no paging, so every
        // matching error comes back in one response.
        return ResponseEntity.ok(errosImportacaoSIMAMService.getErrosImportacaoSIMAM(idRegistro,
            identificadorArquivo));
    }

}
