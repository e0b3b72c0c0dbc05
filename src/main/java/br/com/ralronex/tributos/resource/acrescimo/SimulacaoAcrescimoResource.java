/*
 * Simulates surcharges on AcrescimoDTO input, one at a time or as a batch, by POST to
 * /api/simulacao-acrescimo. Both handlers log the caller's IP at debug level and pass the body to
 * an overloaded simular on SimulacaoAcrescimoService, returning its result with status 200.
 */
package br.com.ralronex.tributos.resource.acrescimo;

import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.acrescimo.SimulacaoAcrescimoService;

import java.util.List;

import javax.validation.Valid;

import lombok.extern.slf4j.Slf4j;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Slf4j
@RestController
@RequestMapping("/api/simulacao-acrescimo")
public class SimulacaoAcrescimoResource {

	private final SimulacaoAcrescimoService simulacaoAcrescimoService;

	public SimulacaoAcrescimoResource(SimulacaoAcrescimoService simulacaoAcrescimoService) {
		this.simulacaoAcrescimoService = simulacaoAcrescimoService;
	}
	
	@PostMapping
	public ResponseEntity<AcrescimoDTO> simularAcrescimo(@RequestBody @Valid AcrescimoDTO params) {
		log.debug("IP de origem da requisicao: {}", SecurityUtils.getRequestIP());
		return ResponseEntity.ok(simulacaoAcrescimoService.simular(params));
	}

	/**
	 * The request body is required, so params is not null here; an empty list logs 0 records and
	 * still goes to the service.
	 */
	@PostMapping("/lote")
	public ResponseEntity<List<AcrescimoDTO>> simularAcrescimoLote(@RequestBody @Valid List<AcrescimoDTO> params) {
		log.debug("{} registros recebidos", params.size());
		log.debug("IP de origem da requisicao: {}", SecurityUtils.getRequestIP());
		return ResponseEntity.ok(simulacaoAcrescimoService.simular(params));
	}
}
