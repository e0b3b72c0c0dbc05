/*
 * Looks up one entity-scoped parameter by module and parameter name under
 * /api/parametros-entidade, beside the CRUD base it extends; unlike the exercise-scoped variant,
 * it has no exercise in the repository key.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.ParametroEntidade;
import br.com.ralronex.tributos.repository.ParametroEntidadeRepository;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/parametros-entidade")
public class ParametroEntidadeResource extends CrudResource<ParametroEntidade, Long> {
	
	private final ParametroEntidadeRepository parametroEntidadeRepository;

	public ParametroEntidadeResource(ParametroEntidadeRepository parametroEntidadeRepository) {
		this.parametroEntidadeRepository = parametroEntidadeRepository;
	}

	/**
	 * Matches only when both the modulo and parametro query parameters are present, and the entity
	 * id comes from the required entidade header. A null result from the repository is sent as 200
	 * with an empty body.
	 */
	@GetMapping(params = {"modulo", "parametro"})
	public ResponseEntity<ParametroEntidade> findOne(@RequestParam("modulo") String modulo,
													 @RequestParam("parametro") String parametro,
													 @RequestHeader("entidade") Long entidade) {
		ParametroEntidade parametroEntidade = parametroEntidadeRepository.findByEntidadeAndModuloAndParametro(entidade, modulo, parametro);
		return ResponseEntity.ok(parametroEntidade);
	}
}
