/*
 * Serves REST endpoints under /api/calculo-avaliacao for evaluation calculations, on top of a CRUD
 * base for CalculoAvaliacao. Script testing goes through CalculoAvaliacaoExecucaoService, while
 * auxiliary data and dynamic field lookups go through CalculoTributoService with the debt type
 * fixed to IPTU. Lombok's @RequiredArgsConstructor generates the constructor that takes both final
 * fields, so adding another final field also adds a constructor argument.
 */
package br.com.ralronex.tributos.calculo.resource;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.dto.AuxiliaresCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.ParametroTesteScriptDTO;
import br.com.ralronex.tributos.calculo.service.CalculoAvaliacaoExecucaoService;
import br.com.ralronex.tributos.calculo.service.CalculoTributoService;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoDivida;
import br.com.ralronex.tributos.domain.calculo.CalculoAvaliacao;
import br.com.ralronex.tributos.domain.calculo.TipoCalculoConfig;
import br.com.ralronex.tributos.domain.camposdinamicos.Campo;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/calculo-avaliacao")
@RequiredArgsConstructor
public class CalculoAvaliacaoResource extends CrudResource<CalculoAvaliacao, Long> {

    /**
     * Used only by testarScript.
     */
    private final CalculoAvaliacaoExecucaoService calculoAvaliacaoExecucaoService;

    /**
     * Used by the auxiliary data and dynamic field endpoints.
     */
    private final CalculoTributoService calculoTributoService;

    /**
     * The service yields a collection; only its first element is kept and converted with
     * CalculoCadastro::fromAvaliacao, and any further elements are dropped. When the collection is
     * empty, an EloValidationException is thrown, so a script that produces no result is reported
     * as a validation error instead of an empty body.
     */
    @PostMapping(value = "/teste-script")
    public ResponseEntity<CalculoCadastro> testarScript(@RequestBody final ParametroTesteScriptDTO parametroCalculoDTO) {
        return ResponseEntity.ok(calculoAvaliacaoExecucaoService.testarScript(parametroCalculoDTO)
            .stream()
            .findFirst()
            .map(CalculoCadastro::fromAvaliacao)
            .orElseThrow(() -> new EloValidationException("Não foi possível fazer o teste do script de avaliação.")));
    }

    /**
     * Only the exercise comes from the caller; the debt type is fixed to IPTU and the register
     * type to IMOBILIARIO, so this endpoint serves only that combination.
     */
    @GetMapping("/auxiliares")
    public ResponseEntity<AuxiliaresCalculoDTO> getAuxiliares(@RequestParam final Long exercicio) {
        return ResponseEntity.ok(
            calculoTributoService.getAuxiliares(exercicio, TipoDivida.IPTU, TipoCadastro.IMOBILIARIO));
    }

    /**
     * The calculation type arrives as text and is converted with TipoCalculoConfig.fromValue; the
     * debt type is always IPTU.
     */
    @GetMapping("/campos-dinamicos-calculo")
    public ResponseEntity<List<Campo>> getCamposDinamicosCalculo(@RequestParam final String search,
                                                                 @RequestParam final String tipoCalculoTributo) {
        return ResponseEntity.ok(calculoTributoService.getCamposDinamicosCalculo(search, TipoDivida.IPTU,
            TipoCalculoConfig.fromValue(tipoCalculoTributo)));
    }

}
