/*
 * Exposes one GET endpoint under /api/laudo-maringa that passes an id string to
 * LaudoMaringaService and returns the CadastroMobiliarioDTO it fills.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.CadastroMobiliarioDTO;
import br.com.ralronex.tributos.service.LaudoMaringaService;

import lombok.AllArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/laudo-maringa")
@AllArgsConstructor
public class LaudoMaringaResource {

	private final LaudoMaringaService laudoMaringaService;

	/**
	 * The params = "id" condition makes this mapping match only when the id query parameter is
	 * present; a request without it never reaches this handler.
	 */
	@GetMapping(path = "/protocolo", params = "id")
	public ResponseEntity<CadastroMobiliarioDTO> getCadastrosComCarneByCnpjCpf(@RequestParam("id") String id) {
		return ResponseEntity.ok().body(this.laudoMaringaService.preencherCadastroMobiliario(id));
	}
}
