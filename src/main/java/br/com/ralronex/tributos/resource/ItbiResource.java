/*
 * Exposes ITBI operations as POST endpoints under /api/itbi. Each endpoint takes the request body
 * and path id apart and hands them to one of the injected services. Transfer and cancellation go
 * to their own services, debit and bloqueto generation go to AiseItbiService, and creation,
 * payment checks, observations and the exemption term go to ItbiService. Lombok's
 * @AllArgsConstructor builds the constructor from the five final fields, and Spring fills them by
 * injection.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.ImobiliarioItbi;
import br.com.ralronex.tributos.dto.BloquetoDTO;
import br.com.ralronex.tributos.dto.GerarDebitoRequestDTO;
import br.com.ralronex.tributos.dto.GerarDebitoResponseDTO;
import br.com.ralronex.tributos.dto.IdItbiDTO;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.UsuarioDTO;
import br.com.ralronex.tributos.dto.itbi.ImobiliarioItbiDTO;
import br.com.ralronex.tributos.service.CancelamentoItbiService;
import br.com.ralronex.tributos.service.ItbiService;
import br.com.ralronex.tributos.service.TransferenciaItbiService;
import br.com.ralronex.tributos.service.ws.AiseItbiService;
import br.com.ralronex.tributos.ws.rest.dto.ImobiliarioItbiObsDTO;
import br.com.ralronex.tributos.ws.rest.dto.ParamTransferenciaItbiDTO;

import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/itbi")
@AllArgsConstructor
public class ItbiResource {

	private final AiseItbiService aiseItbiService;

	private final ItbiService itbiService;

	private final RelatorioResource relatorioResource;

	private final CancelamentoItbiService cancelamentoItbiService;

	private final TransferenciaItbiService transferenciaItbiService;

	/**
	 * Only the usuario from the body is used here; any motivo it carries is ignored. The response
	 * is an empty 200 once transferirManual returns.
	 */
	@PostMapping("/{id}/transferir")
	public ResponseEntity<Void> transferir(@PathVariable Long id, @RequestBody ParamTransferenciaItbiDTO transferencia) {
		this.transferenciaItbiService.transferirManual(id, transferencia.getUsuario());
		return ResponseEntity.ok().build();
	}

	/**
	 * Reuses ParamTransferenciaItbiDTO and reads both usuario and motivo from it.
	 */
	@PostMapping("/{id}/cancelar")
	public ResponseEntity<Void> cancelar(@PathVariable Long id, @RequestBody ParamTransferenciaItbiDTO transferencia) {
		this.cancelamentoItbiService.cancelar(id, transferencia.getUsuario(), transferencia.getMotivo());
		return ResponseEntity.ok().build();
	}

	/**
	 * Returns the ImobiliarioItbi entity produced by gerarItbi directly as the response body
	 * rather than a DTO.
	 */
	@PostMapping
	public ResponseEntity<ImobiliarioItbi> gerarItbi(@RequestBody ImobiliarioItbiDTO imobiliarioItbiDTO) {
		return ResponseEntity.ok(this.itbiService.gerarItbi(imobiliarioItbiDTO));
	}

	@PostMapping("/{id}/debito")
	public ResponseEntity<GerarDebitoResponseDTO> gerarDebito(
		@PathVariable Long id, @RequestBody GerarDebitoRequestDTO gerarDebitoRequestDTO
	) {
		return ResponseEntity.ok(this.aiseItbiService.gerarDebito(id, gerarDebitoRequestDTO));
	}

	/**
	 * Only the usuario field of the UsuarioDTO body reaches gerarBloqueto, together with the path
	 * id.
	 */
	@PostMapping("/{id}/bloqueto")
	public ResponseEntity<BloquetoDTO> gerarBloqueto(@PathVariable Long id, @RequestBody UsuarioDTO usuarioDTO) {
		return ResponseEntity.ok(this.aiseItbiService.gerarBloqueto(id, usuarioDTO.getUsuario()));
	}

	/**
	 * The body is a JSON array of IdItbiDTO, and the list that verificarPagos returns is sent back
	 * unchanged.
	 */
	@PostMapping("/verificar-pagamentos")
	public ResponseEntity<List<IdItbiDTO>> verificarPagos(
		@RequestBody List<IdItbiDTO> listIdItbi
	) {
		return ResponseEntity.ok((this.itbiService.verificarPagos(listIdItbi)));
	}

	/**
	 * Returns void because the report is written straight to the servlet response. ItbiService
	 * builds the report request, then RelatorioResource, called as a plain bean, renders it into
	 * response. An IOException from writing propagates to Spring.
	 */
	@PostMapping("/imprimir-termo-isencao")
	public void printTermoIsencao(
		HttpServletResponse response,
		@RequestBody ImobiliarioItbiDTO imobiliarioItbiDTO
	) throws IOException {
		ImprimirRelatorioDTO imprimirRelatorioDTO = this.itbiService.printTermoIsencao(imobiliarioItbiDTO);
		this.relatorioResource.imprimirRelatorioGenerico(imprimirRelatorioDTO, response);
	}

	@PostMapping("/{id}/observacao")
	public ResponseEntity<ImobiliarioItbiObsDTO> novaObservacao(
		@PathVariable("id") Long idItbi, @RequestBody ImobiliarioItbiObsDTO observacao
	) {
		return ResponseEntity.ok(this.itbiService.novaObservacao(idItbi, observacao));
	}
}
