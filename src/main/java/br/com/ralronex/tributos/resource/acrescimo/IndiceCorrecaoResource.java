/*
 * Serves IndiceCorrecao records under /api/indice-correcao and adds a POST that computes a monthly
 * index value through IndiceCorrecaoService, taking and returning the same DTO type.
 */
package br.com.ralronex.tributos.resource.acrescimo;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.acrescimo.IndiceCorrecao;
import br.com.ralronex.tributos.dto.acrescimo.CalculaValorIndiceMensalDTO;
import br.com.ralronex.tributos.service.acrescimo.IndiceCorrecaoService;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/indice-correcao")
@Transactional(readOnly = true)
public class IndiceCorrecaoResource extends CrudResource<IndiceCorrecao, Long> {

	private final IndiceCorrecaoService indiceCorrecaoService;

	public IndiceCorrecaoResource(IndiceCorrecaoService indiceCorrecaoService) {
		this.indiceCorrecaoService = indiceCorrecaoService;
	}
	
	@PostMapping("/calcular-valor-indice-mensal")
	public ResponseEntity<CalculaValorIndiceMensalDTO> calcularValorIndiceMensal(@RequestBody @Valid CalculaValorIndiceMensalDTO dto) {
		return ResponseEntity.ok(indiceCorrecaoService.calcularValorIndiceMensal(dto));
	}
}
