/*
 * Serves Vinculo records under /api/vinculos and adds to what CrudResource supplies one listing
 * that takes no parameters and whose selection is done entirely by VinculoService.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Vinculo;
import br.com.ralronex.tributos.service.VinculoService;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/vinculos")
public class VinculoResource extends CrudResource<Vinculo, Long> {

	private final VinculoService vinculoService;
	
	public VinculoResource(VinculoService vinculoService) {
		this.vinculoService = vinculoService;
	}
	
	/**
	 * GET /api/vinculos/devedor-solidario passes no request values on, so the service's list comes
	 * back as-is with status 200.
	 */
	@GetMapping("/devedor-solidario")
	public ResponseEntity<List<Vinculo>> findVinculoDevedorSolidarioAndCadastroAvulso() {
		return ResponseEntity.ok(vinculoService.findVinculoDevedorSolidarioAndCadastroAvulso());
	}
}
