/*
 * Serves general parameters under /api/parametros-gerais: a single lookup by module and name, a
 * batch lookup by a list of names, and a bulk update, all delegated to ParametroGeralService.
 * Lombok's RequiredArgsConstructor generates the constructor that injects the final service field.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.ParametroGeral;
import br.com.ralronex.tributos.service.ParametroGeralService;

import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/parametros-gerais")
@RequiredArgsConstructor
public class ParametroGeralResource extends CrudResource<ParametroGeral, Long> {

	private final ParametroGeralService parametroGeralService;

	/**
	 * The service receives the parameter name first and the module second, the reverse of the
	 * order in the request.
	 */
	@GetMapping(params = {"modulo", "parametro"})
	public ResponseEntity<ParametroGeral> findOne(@RequestParam("modulo") String modulo,
												 @RequestParam("parametro") String parametro) {
		return ResponseEntity.ok(parametroGeralService.findByParametroAndModulo(parametro, modulo));
	}

	/**
	 * Spring binds parametros from a comma-separated value or from repeated keys, so
	 * ?modulo=M&parametros=A,B reaches the service as the list [A, B]; the service builds the
	 * returned map.
	 */
	@GetMapping("/group-by-parametro")
	public ResponseEntity<Map<String, ParametroGeral>> findByParametros(@RequestParam("modulo") String modulo, @RequestParam("parametros") List<String> parametros) {
		return ResponseEntity.ok(parametroGeralService.findByModuloAndParametroIn(modulo, parametros));
	}

	/**
	 * Hands the whole list to the service in one call and answers 200 with no body; the service
	 * decides what is written for each element.
	 */
	@PutMapping("/update-all")
	public ResponseEntity<Void> updateAll(@RequestBody List<ParametroGeral> parametros) {
		parametroGeralService.updateAll(parametros);
		return ResponseEntity.ok().build();
	}
}
