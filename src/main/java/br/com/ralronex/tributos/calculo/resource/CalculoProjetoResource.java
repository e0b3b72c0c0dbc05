/*
 * Exposes REST endpoints under /api/calculo-projeto on a CRUD base for CalculoProjeto. It adds a
 * lookup of auxiliary data for an exercise and calculation type, and a script test, and both
 * delegate to CalculoProjetoService.
 */
package br.com.ralronex.tributos.calculo.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.dto.AuxiliaresCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.ParametroTesteScriptDTO;
import br.com.ralronex.tributos.calculo.service.CalculoProjetoService;
import br.com.ralronex.tributos.domain.calculo.CalculoProjeto;
import br.com.ralronex.tributos.domain.calculo.TipoCalculoConfig;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/calculo-projeto")
public class CalculoProjetoResource extends CrudResource<CalculoProjeto, Long> {

    private final CalculoProjetoService calculoProjetoService;

    public CalculoProjetoResource(final CalculoProjetoService calculoProjetoService) {
        this.calculoProjetoService = calculoProjetoService;
    }

    /**
     * tipo is converted with TipoCalculoConfig.valueOf, which matches only the exact,
     * case-sensitive constant name and throws IllegalArgumentException for anything else, unlike
     * the fromValue conversion used in the evaluation resource.
     */
    @GetMapping("/auxiliares")
    public ResponseEntity<AuxiliaresCalculoDTO> getAuxiliares(@RequestParam final Long exercicio,
                                                              @RequestParam final String tipo) {
        return ResponseEntity.ok(calculoProjetoService.getAuxiliares(exercicio, TipoCalculoConfig.valueOf(tipo)));
    }

    /**
     * The service already returns a CalculoCadastro, which is passed through unchanged; no
     * conversion or empty-result check happens here.
     */
    @PostMapping(value = "/teste-script")
    public ResponseEntity<CalculoCadastro> testarScript(@RequestBody final ParametroTesteScriptDTO parametroCalculoDTO) {
        return ResponseEntity.ok(calculoProjetoService.testarScript(parametroCalculoDTO));
    }

}
