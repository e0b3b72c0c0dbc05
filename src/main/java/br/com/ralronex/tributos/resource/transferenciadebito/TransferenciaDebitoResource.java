/*
 * Exposes debt-transfer endpoints on top of a generic CRUD base. The list and detail reads reuse
 * the inherited findAll and findOne and convert the entities to DTOs. Installment search and
 * select-all send a validated filter to the service. A transfer arrives either as JSON or as
 * multipart with an optional attachment, and both routes reach the same service operation. The
 * attachment URL is read back by transfer id.
 */
package br.com.ralronex.tributos.resource.transferenciadebito;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.transferenciadebito.TransferenciaDebito;
import br.com.ralronex.tributos.dto.transferenciadebito.FiltroTDDebitoParcelaDTO;
import br.com.ralronex.tributos.dto.transferenciadebito.TDDebitoParcelaDTO;
import br.com.ralronex.tributos.dto.transferenciadebito.TDDebitosParcelasCheckedDTO;
import br.com.ralronex.tributos.dto.transferenciadebito.TranferirDebitoDTO;
import br.com.ralronex.tributos.dto.transferenciadebito.TransferenciaDebitoDTO;
import br.com.ralronex.tributos.service.transferenciadebito.TransferenciaDebitoService;

import java.util.Map;
import java.util.Objects;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/api/transferencia-debito")
@RequiredArgsConstructor
public class TransferenciaDebitoResource extends CrudResource<TransferenciaDebito, Long> {

	private final TransferenciaDebitoService transferenciaDebitoService;

	@GetMapping("/dto")
	public ResponseEntity<Page<TransferenciaDebitoDTO>> findAllDTO(
			@RequestParam(value = "search", required = false) String search, Pageable pageable) {
		// findAll comes from CrudResource and is unwrapped here. requireNonNull throws
		// NullPointerException when the base returns no body, instead of failing later inside map.
		// Each entry is mapped with fromWithoutDebitos.
		Page<TransferenciaDebito> page = this.findAll(search, pageable).getBody();
		return ResponseEntity.ok(
			Objects.requireNonNull(page)
				   .map(TransferenciaDebitoDTO::fromWithoutDebitos)
		);
	}

	@GetMapping("/dto/{id}")
	public ResponseEntity<TransferenciaDebitoDTO> findOneDTO(@PathVariable("id") Long id) {
		// Unlike the list, the detail view maps with from rather than fromWithoutDebitos. An empty
		// body from findOne throws NullPointerException.
		TransferenciaDebito found = this.findOne(id).getBody();
		return ResponseEntity.ok(
			TransferenciaDebitoDTO.from(Objects.requireNonNull(found))
		);
	}

	/**
	 * POST is used so the filter can travel as a validated JSON body. Paging and sorting still
	 * come from query parameters.
	 */
	@PostMapping("/debitos-parcelas")
	public ResponseEntity<Page<TDDebitoParcelaDTO>> findDebitosParcelas(@Valid @RequestBody FiltroTDDebitoParcelaDTO filtro,
			Pageable pageable) {
		return ResponseEntity.ok(this.transferenciaDebitoService.findDebitosParcelas(filtro, pageable));
	}

	/**
	 * Takes the same filter with no Pageable and returns a single DTO covering the whole filtered
	 * result, for select-all.
	 */
	@PostMapping("/debitos-parcelas-to-check-all")
	public ResponseEntity<TDDebitosParcelasCheckedDTO> findDebitosParcelasToCheckAll(@Valid @RequestBody FiltroTDDebitoParcelaDTO filtro) {
		return ResponseEntity.ok(this.transferenciaDebitoService.findDebitosParcelasToCheckAll(filtro));
	}

	/**
	 * This mapping has no consumes, so it handles non-multipart requests to /transferir. The body
	 * must deserialize as a TranferirDebitoDTO.
	 */
	@PostMapping("/transferir")
	public ResponseEntity<TransferenciaDebitoDTO> transferir(@Valid @RequestBody TranferirDebitoDTO dto) {
		TransferenciaDebito transferencia = this.transferenciaDebitoService.transferir(dto);
		return ResponseEntity.ok(TransferenciaDebitoDTO.fromWithoutDebitos(transferencia));
	}

	/**
	 * Shares the path with transferir. Spring routes a multipart/form-data request here because
	 * this consumes condition is the more specific match.
	 */
	@PostMapping(value = "/transferir", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
	public ResponseEntity<TransferenciaDebitoDTO> transferirComAnexo(
			@Valid @RequestPart("dto") TranferirDebitoDTO dto,
			@RequestPart(value = "anexo", required = false) MultipartFile anexo
	) {
		TransferenciaDebito transferencia = this.transferenciaDebitoService.transferir(dto, anexo);
		return ResponseEntity.ok(TransferenciaDebitoDTO.fromWithoutDebitos(transferencia));
	}

	@GetMapping("/{id}/anexo-url")
	public ResponseEntity<Map<String, String>> getAnexoUrl(@PathVariable("id") Long id) {
		// Map.of rejects null values, so a null URL from the service causes a NullPointerException
		// and not an entry with a null value.
		return ResponseEntity.ok(Map.of("url", this.transferenciaDebitoService.getUrlAnexo(id)));
	}

}
