/*
 * Handles CertidaoEncerramento documents through three endpoints backed by
 * CertidaoEncerramentoService and DocumentoService. Both save and editar first let the specific
 * service produce a DocumentoDTO, then pass its id and the request's getRelatorioImpressao value
 * to DocumentoService.imprimirDocumento. Apart from the service method called, the two paths
 * differ only in the Boolean given to imprimirDocumento.
 */
package br.com.ralronex.tributos.resource.documento;

import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.DocumentoGenericoDTO;
import br.com.ralronex.tributos.dto.DocumentoSearchInitialValuesDTO;
import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.documento.CertidaoEncerramentoService;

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

@RequestMapping("/api/certidao-encerramento")
@RestController
@RequiredArgsConstructor
public class CertidaoEncerramentoResource {
	
	private final CertidaoEncerramentoService certidaoEncerramentoService;
	private final DocumentoService documentoService;

	@PostMapping("/valores-iniciais")
	public ResponseEntity<DocumentoGenericoDTO> getInitialValues(@RequestBody DocumentoSearchInitialValuesDTO documentoSearchInitialValuesDTO) {
		// There is no @Valid on this body, so it reaches the service without bean validation, and
		// the service's DTO is returned directly.
		return ResponseEntity.ok(certidaoEncerramentoService.getInitialValues(documentoSearchInitialValuesDTO));
	}

	@PostMapping
	public ResponseEntity<ImpressaoDTO> buildCertidaoEncerramento(@RequestBody @Valid DocumentoGenericoDTO geracaoDocumentoDto) throws IOException {
		// The save comes first because the print call needs the id it returns. If printing then
		// throws IOException, the exception leaves the method after the save.
		DocumentoDTO dto = certidaoEncerramentoService.save(geracaoDocumentoDto);
		// Boolean.FALSE here contrasts with Boolean.TRUE in editar. The report settings are read
		// from the request DTO.
		return ResponseEntity.ok(documentoService.imprimirDocumento(
				dto.getId(), geracaoDocumentoDto.getRelatorioImpressao(), Boolean.FALSE));
	}
	
	@PutMapping("/{id}/editar")
	public ResponseEntity<ImpressaoDTO> editar(@PathVariable("id") Long id,
									  @RequestBody @Valid DocumentoGenericoDTO documentoGenericoDTO) throws IOException {
		// The service receives the path id, while the print step uses the id of the DocumentoDTO
		// it returns.
		DocumentoDTO documentoDTO = certidaoEncerramentoService.editar(id, documentoGenericoDTO);
		return ResponseEntity.ok(documentoService.imprimirDocumento(
				documentoDTO.getId(), documentoGenericoDTO.getRelatorioImpressao(), Boolean.TRUE));
	}
}
