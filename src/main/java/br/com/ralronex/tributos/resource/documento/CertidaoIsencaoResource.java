/*
 * Handles CertidaoIsencao documents through three endpoints backed by CertidaoIsencaoService and
 * DocumentoService. Saving and editing both let the specific service return a DocumentoDTO, then
 * pass its id and the request's getRelatorioImpressao value to DocumentoService.imprimirDocumento.
 * The two paths differ in the service method and in the Boolean given as the last print argument.
 */
package br.com.ralronex.tributos.resource.documento;

import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.DocumentoGenericoDTO;
import br.com.ralronex.tributos.dto.DocumentoSearchInitialValuesDTO;
import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.documento.CertidaoIsencaoService;

import java.io.IOException;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("/api/certidao-isencao")
@RestController
@RequiredArgsConstructor
public class CertidaoIsencaoResource {
	
	private final CertidaoIsencaoService certidaoIsencaoService;
	private final DocumentoService documentoService;

	@PostMapping("/valores-iniciais")
	public ResponseEntity<DocumentoGenericoDTO> getInitialValues(@RequestBody DocumentoSearchInitialValuesDTO documentoSearchInitialValuesDTO) {
		// The request body has no @Valid, so it is not bean-validated. The service result is
		// returned unchanged.
		return ResponseEntity.ok(certidaoIsencaoService.getInitialValues(documentoSearchInitialValuesDTO));
	}

	@PostMapping
	public ResponseEntity<ImpressaoDTO> save(@RequestBody @Valid DocumentoGenericoDTO geracaoDocumentoDto) throws IOException {
		// Printing depends on this returned id, so the save must come first. An IOException from
		// printing surfaces after the save has run.
		DocumentoDTO dto = certidaoIsencaoService.save(geracaoDocumentoDto);
		// Passes Boolean.FALSE where editar passes Boolean.TRUE. The report settings are taken
		// from the request.
		return ResponseEntity.ok(documentoService.imprimirDocumento(
				dto.getId(), geracaoDocumentoDto.getRelatorioImpressao(), Boolean.FALSE));
	}
	
	@PutMapping("/{id}/editar")
	public ResponseEntity<ImpressaoDTO> editar(@PathVariable("id") Long id,
									  @RequestBody @Valid DocumentoGenericoDTO documentoGenericoDTO) throws IOException {
		// The service uses the path id, while printing uses the id on the DocumentoDTO it returns.
		DocumentoDTO documentoDTO = certidaoIsencaoService.editar(id, documentoGenericoDTO);
		return ResponseEntity.ok(documentoService.imprimirDocumento(
				documentoDTO.getId(), documentoGenericoDTO.getRelatorioImpressao(), Boolean.TRUE));
	}
}
