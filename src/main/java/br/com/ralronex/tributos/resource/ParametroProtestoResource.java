/*
 * Lists and updates the protest-related general parameters under /api/parametros-protesto, reusing
 * the ParametroGeral entity; ParametroProtestoService decides which parameters belong to that set.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.ParametroGeral;
import br.com.ralronex.tributos.service.ParametroProtestoService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/parametros-protesto")
@RequiredArgsConstructor
public class ParametroProtestoResource {

	private final ParametroProtestoService parametroProtestoService;

	/**
	 * Returns the service's full list, without paging.
	 */
	@GetMapping
	public ResponseEntity<List<ParametroGeral>> findAllParametroProtestos() {
		return ResponseEntity.ok(parametroProtestoService.findByParametrosProtestos());
	}

	/**
	 * Sends the whole list to the service in one call and answers 204 with no body; an exception
	 * from the service propagates instead.
	 */
	@PutMapping
	public ResponseEntity<Void> updateParametros(@RequestBody List<ParametroGeral> parametrosProtestos) {
		parametroProtestoService.update(parametrosProtestos);
		return ResponseEntity.noContent().build();
	}

}
