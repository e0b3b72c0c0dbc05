/*
 * Accepts a ViradaExercicioDTO by POST at /api/virada-exercicio, hands it to
 * ViradaExercicioService and returns the Long the service produces with status 200.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.ViradaExercicioDTO;
import br.com.ralronex.tributos.service.ViradaExercicioService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/virada-exercicio")
public class ViradaExercicioResource {
	/**
	 * Injected by field rather than constructor, so this reference is only set when Spring creates
	 * the controller.
	 */
	@Autowired
	private ViradaExercicioService viradaExercicioService;
	
	@PostMapping
	public ResponseEntity<Long> virarExercicio(@RequestBody ViradaExercicioDTO viradaExercicio) {
		return ResponseEntity.ok(viradaExercicioService.virarExercicio(viradaExercicio));
	}
	
}
