/*
 * Serves the steps of building a special boleto under /api/boletos-especial: initial values from a
 * list of open debts, discount and surcharge recalculation, and generation of the boleto itself.
 * The first three endpoints return BoletoEspecialDTO, the same type the final POST takes as its
 * body, so a client can feed each result into the next call. Generation is the only step that uses
 * two services: it creates the Bloqueto and then asks AisePdfService for its print URL.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.dto.BloquetoDTO;
import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;
import br.com.ralronex.tributos.dto.boleto.BoletoEspecialAcrescimoDTO;
import br.com.ralronex.tributos.dto.boleto.BoletoEspecialDTO;
import br.com.ralronex.tributos.dto.boleto.BoletoEspecialDescontoDTO;
import br.com.ralronex.tributos.service.BoletoEspecialCalculoService;
import br.com.ralronex.tributos.service.BoletoEspecialService;
import br.com.ralronex.tributos.service.GeraBoletoEspecialService;
import br.com.ralronex.tributos.service.ws.AisePdfService;

import java.util.List;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/boletos-especial")
public class BoletoEspecialResource {

	private final AisePdfService aisePdfService;
	private final GeraBoletoEspecialService geraBoletoEspecialService;
	private final BoletoEspecialCalculoService boletoEspecialCalculoService;
	private final BoletoEspecialService boletoEspecialService;

	public BoletoEspecialResource(AisePdfService aisePdfService, GeraBoletoEspecialService geraBoletoEspecialService, BoletoEspecialCalculoService boletoEspecialCalculoService,
			BoletoEspecialService boletoEspecialService) {
		this.geraBoletoEspecialService = geraBoletoEspecialService;
		this.aisePdfService = aisePdfService;
		this.boletoEspecialCalculoService = boletoEspecialCalculoService;
		this.boletoEspecialService = boletoEspecialService;
	}

	@PostMapping(value = "/inicial")
	public ResponseEntity<BoletoEspecialDTO> gerarBoletoEspecialInicial(@RequestBody List<DebitoEmAbertoDTO> debitos) {
		return ResponseEntity.ok(boletoEspecialService.getInitialValues(debitos));
	}

	@PostMapping(value = "/desconto")
	public ResponseEntity<BoletoEspecialDTO> calcularDescontoBoletoEspecial(@RequestBody BoletoEspecialDescontoDTO desconto) {
		return ResponseEntity.ok(boletoEspecialCalculoService.calcularDescontos(desconto));
	}

	@PostMapping("/acrescimo")
	public ResponseEntity<BoletoEspecialDTO> calcularAcrescimoBoletoEspecial(@RequestBody @Valid BoletoEspecialAcrescimoDTO acrescimo) {
		return ResponseEntity.ok(boletoEspecialCalculoService.calcularAcrescimos(acrescimo));
	}

	@PostMapping(value = "")
	public ResponseEntity<BloquetoDTO> gerarBoletoEspecial(@RequestBody @Valid BoletoEspecialDTO boletoEspecialDTO) {
		Bloqueto boleto = geraBoletoEspecialService.geraBoletoEspecial(boletoEspecialDTO);
		// Conversion comes first because the boleto number and its exercise year, both needed for
		// the PDF lookup, are read from the DTO rather than the entity.
		BloquetoDTO boletoDTO = boleto.toBloquetoDTO();
		// The print URL is set on the same DTO that is returned, so the response carries both the
		// boleto data and where to print it.
		boletoDTO.setUrlImpressao(aisePdfService.fetchBloquetoByExercicio(boletoDTO.getBloqueto(), boletoDTO.getExercicioBloqueto()));
		return ResponseEntity.ok(boletoDTO);
	}

}
