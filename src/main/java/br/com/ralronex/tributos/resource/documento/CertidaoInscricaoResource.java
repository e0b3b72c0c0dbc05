/*
 * Handles CertidaoInscricao documents through three endpoints backed by CertidaoInscricaoService
 * and DocumentoService. Creating and editing share one order: the specific service returns a
 * DocumentoDTO, and its id is then printed through DocumentoService.imprimirDocumento with the
 * request's getRelatorioImpressao value. The only other difference between the two is the Boolean
 * passed as the last print argument.
 */
package br.com.ralronex.tributos.resource.documento;

import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.DocumentoGenericoDTO;
import br.com.ralronex.tributos.dto.DocumentoSearchInitialValuesDTO;
import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.documento.CertidaoInscricaoService;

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

@RequestMapping("/api/certidao-inscricao")
@RestController
@RequiredArgsConstructor
public class CertidaoInscricaoResource {
	
	private final CertidaoInscricaoService certidaoInscricaoService;
	private final DocumentoService documentoService;

	@PostMapping("/valores-iniciais")
	public ResponseEntity<DocumentoGenericoDTO> getInitialValues(@RequestBody DocumentoSearchInitialValuesDTO documentoSearchInitialValuesDTO) {
		// Not marked @Valid, so the body skips bean validation. The service's result is sent back
		// as is.
		return ResponseEntity.ok(certidaoInscricaoService.getInitialValues(documentoSearchInitialValuesDTO));
	}

	@PostMapping
	public ResponseEntity<ImpressaoDTO> buildCertidaoEncerramento(@RequestBody @Valid DocumentoGenericoDTO geracaoDocumentoDto) throws IOException {
		// Runs before printing because imprimirDocumento takes the id from this result. An
		// IOException during printing propagates after the save.
		DocumentoDTO dto = certidaoInscricaoService.save(geracaoDocumentoDto);
		// The last argument is Boolean.FALSE on creation and Boolean.TRUE in editar. Print
		// settings come from the incoming DTO.
		return ResponseEntity.ok(documentoService.imprimirDocumento(
				dto.getId(), geracaoDocumentoDto.getRelatorioImpressao(), Boolean.FALSE));
	}
	
	@PutMapping("/{id}/editar")
	public ResponseEntity<ImpressaoDTO> editar(@PathVariable("id") Long id,
									  @RequestBody @Valid DocumentoGenericoDTO documentoGenericoDTO) throws IOException {
		// The path id feeds the service, but the id printed is the one on the returned
		// DocumentoDTO.
		DocumentoDTO documentoDTO = certidaoInscricaoService.editar(id, documentoGenericoDTO);
		return ResponseEntity.ok(documentoService.imprimirDocumento(
				documentoDTO.getId(), documentoGenericoDTO.getRelatorioImpressao(), Boolean.TRUE));
	}
}
