/*
 * Serves Veiculo records under /api/veiculos. On top of whatever CrudResource supplies for Veiculo
 * with Long ids, it adds one lookup that finds a vehicle by its number within the entity named in
 * a request header, passing both values straight to VeiculoRepository.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Veiculo;
import br.com.ralronex.tributos.repository.VeiculoRepository;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/veiculos")
public class VeiculoResource extends CrudResource<Veiculo, Long> {

	private final VeiculoRepository veiculoRepository;

	public VeiculoResource(VeiculoRepository veiculoRepository) {
		this.veiculoRepository = veiculoRepository;
	}

	/**
	 * The entidade header is required by default, so a request without it is rejected before the
	 * repository is queried; the lookup result is returned with status 200 and no further checks.
	 */
	@GetMapping("/veiculo/{veiculo}")
	public ResponseEntity<Veiculo> findOneNaturalKey(
			@PathVariable("veiculo") Long veiculo,
			@RequestHeader("entidade") Long entidade) {
		Veiculo veiculoObj = veiculoRepository.findByEntidadeIdAndVeiculo(entidade, veiculo);
		return ResponseEntity.ok(veiculoObj);
	}
	
}
