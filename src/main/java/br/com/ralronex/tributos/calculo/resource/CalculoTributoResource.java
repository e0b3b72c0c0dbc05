/*
 * Exposes /api/calculo-tributo, adding three calls to the CRUD endpoints inherited from
 * CrudResource. One runs a tax calculation script against test parameters. The other two look up
 * auxiliary data and dynamic fields. Query string values for debt type, cadastro type and
 * calculation type are converted to their enums with each type's fromValue before the service is
 * called.
 */
package br.com.ralronex.tributos.calculo.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.dto.AuxiliaresCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.ParametroTesteScriptDTO;
import br.com.ralronex.tributos.calculo.exception.CalculoException;
import br.com.ralronex.tributos.calculo.service.CalculoTributoExecucaoService;
import br.com.ralronex.tributos.calculo.service.CalculoTributoService;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoDivida;
import br.com.ralronex.tributos.domain.calculo.CalculoTributo;
import br.com.ralronex.tributos.domain.calculo.TipoCalculoConfig;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/calculo-tributo")
public class CalculoTributoResource extends CrudResource<CalculoTributo, Long> {

    /**
     * Runs calculation scripts against test parameters; the two lookups go through
     * calculoTributoService instead.
     */
    private final CalculoTributoExecucaoService calculoTributoExecucaoService;
    private final CalculoTributoService calculoTributoService;

    public CalculoTributoResource(CalculoTributoExecucaoService calculoTributoExecucaoService,
            CalculoTributoService calculoTributoService) {
        this.calculoTributoExecucaoService = calculoTributoExecucaoService;
        this.calculoTributoService = calculoTributoService;
    }

    /**
     * Only the first result, converted to CalculoCadastro, is returned and any further ones are
     * dropped. An empty result raises CalculoException instead of giving an empty body. Example:
     * two results give the first; zero give the exception.
     */
    @PostMapping("/teste-script")
    public ResponseEntity<CalculoCadastro> testarScript(@RequestBody ParametroTesteScriptDTO parametroCalculoDTO) {
        return ResponseEntity.ok(calculoTributoExecucaoService.testarScript(parametroCalculoDTO)
                .stream()
                .map(CalculoCadastro::from)
                .findFirst()
                .orElseThrow(() -> new CalculoException("Não foi possível calcular o Tributo")));
    }

    /**
     * exercicio is used as given, while tipoDivida (text) and tipoCadastro (a number) are mapped
     * with fromValue. All three are required, so a missing one fails the request before the
     * service runs.
     */
    @GetMapping("/auxiliares")
    public ResponseEntity<AuxiliaresCalculoDTO> getAuxiliares(@RequestParam Long exercicio,
            @RequestParam String tipoDivida, @RequestParam Long tipoCadastro) {
        return ResponseEntity.ok(calculoTributoService.getAuxiliares(exercicio, TipoDivida.fromValue(tipoDivida), TipoCadastro.fromValue(tipoCadastro)));
    }

    /**
     * search is required here too, so an empty filter must be sent explicitly rather than omitted.
     */
    @GetMapping("/campos-dinamicos-calculo")
    public ResponseEntity<List<Campo>> getCamposDinamicosCalculo(@RequestParam String search, @RequestParam String tipoDivida, @RequestParam String tipoCalculoTributo) {
        return ResponseEntity.ok(calculoTributoService.getCamposDinamicosCalculo(search, TipoDivida.fromValue(tipoDivida), TipoCalculoConfig.fromValue(tipoCalculoTributo)));
    }
}
