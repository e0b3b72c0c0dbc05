/*
 * Reads and bulk-updates tax parameters through DTOs under /api/parametros-tributos, with
 * ParametrosTributosService doing the work. The read side takes a module and a list of names, and
 * the write side takes a list DTO in the body.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.ParametrosTributosDTO;
import br.com.ralronex.tributos.dto.ParametrosTributosListDTO;
import br.com.ralronex.tributos.service.ParametrosTributosService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/parametros-tributos")
@RequiredArgsConstructor
public class ParametrosTributosResource {

	private final ParametrosTributosService parametrosTributosService;

	/**
	 * Answers 200 with no body once the service returns; an exception from the service propagates
	 * instead of producing this response.
	 */
	@PutMapping("/update-all")
	public ResponseEntity<Void> updateParametros(@RequestBody ParametrosTributosListDTO parametros) {
		parametrosTributosService.updateParametros(parametros);
		return ResponseEntity.ok().build();
	}

	/**
	 * parametros accepts comma-separated or repeated values, so
	 * ?modulo=M&parametros=A&parametros=B gives [A, B]. The service returns them combined into a
	 * single DTO rather than a list.
	 */
	@GetMapping("/find-by-parametro")
	public ResponseEntity<ParametrosTributosDTO> findByParametros(@RequestParam("modulo") String modulo, @RequestParam("parametros") List<String> parametros) {
		return ResponseEntity.ok(parametrosTributosService.findByParametros(modulo, parametros));
	}
}
