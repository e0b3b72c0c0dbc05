/*
 * Lets the mobile client turn a list of selected debts into one bloqueto. The POSTed JSON array is
 * bound to DebitoBloquetoMobileDTO items and passed whole to AiseBloquetoService, and the
 * BloquetoDTO it builds is returned with status 200.
 */
package br.com.ralronex.tributos.resource.mobile;

import br.com.ralronex.tributos.dto.BloquetoDTO;
import br.com.ralronex.tributos.dto.DebitoBloquetoMobileDTO;
import br.com.ralronex.tributos.service.AiseBloquetoService;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/mobile/bloqueto")
public class BloquetoMobileResource {

	private final AiseBloquetoService aiseBloquetoService;

	public BloquetoMobileResource(AiseBloquetoService aiseBloquetoService) {
		this.aiseBloquetoService = aiseBloquetoService;
	}

	/**
	 * The list goes to the service as received; an empty array is not rejected at this level.
	 */
	@PostMapping(path = "/gera")
	public ResponseEntity<BloquetoDTO> geraBloqueto(@RequestBody List<DebitoBloquetoMobileDTO> params , HttpServletResponse response){
		return ResponseEntity.ok().body(this.aiseBloquetoService.geraBloquetoPorListaDebito(params));
	}
}
