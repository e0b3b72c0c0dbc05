/*
 * Handles CertidaoCadastroDesatualizado documents through three endpoints that delegate to
 * CertidaoCadastroDesatualizadoService and DocumentoService. Creation and editing follow one
 * sequence: the specific service's save or editar returns a DocumentoDTO, and its id is then
 * handed to DocumentoService.imprimirDocumento with the request's getRelatorioImpressao value.
 * Besides the service call, the two paths differ only in the last argument to imprimirDocumento.
 */
package br.com.ralronex.tributos.resource.documento;

import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.DocumentoGenericoDTO;
import br.com.ralronex.tributos.dto.DocumentoSearchInitialValuesDTO;
import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.documento.CertidaoCadastroDesatualizadoService;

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

@RequestMapping("/api/certidao-cadastro-desatualizado")
@RestController
@RequiredArgsConstructor
public class CertidaoCadastroDesatualizadoResource {
	
	private final CertidaoCadastroDesatualizadoService certidaoCadastroDesatualizadoService;
	private final DocumentoService documentoService;

	@PostMapping("/valores-iniciais")
	public ResponseEntity<DocumentoGenericoDTO> getInitialValues(@RequestBody DocumentoSearchInitialValuesDTO documentoSearchInitialValuesDTO) {
		// The body carries no @Valid, so no bean validation runs. The service result is returned
		// unchanged.
		return ResponseEntity.ok(certidaoCadastroDesatualizadoService.getInitialValues(documentoSearchInitialValuesDTO));
	}

	@PostMapping
	public ResponseEntity<ImpressaoDTO> buildCertidaoEncerramento(@RequestBody @Valid DocumentoGenericoDTO geracaoDocumentoDto) throws IOException {
		// Must run before printing, because imprimirDocumento needs the id of the returned
		// DocumentoDTO. An IOException from printing propagates after save has already run.
		DocumentoDTO dto = certidaoCadastroDesatualizadoService.save(geracaoDocumentoDto);
		// Creation passes Boolean.FALSE as the last argument, and editar passes Boolean.TRUE. The
		// print settings come from the request, not from the saved DTO.
		return ResponseEntity.ok(documentoService.imprimirDocumento(
				dto.getId(), geracaoDocumentoDto.getRelatorioImpressao(), Boolean.FALSE));
	}
	
	@PutMapping("/{id}/editar")
	public ResponseEntity<ImpressaoDTO> editar(@PathVariable("id") Long id,
									  @RequestBody @Valid DocumentoGenericoDTO documentoGenericoDTO) throws IOException {
		// The path id goes to the service, but printing uses the id on the DocumentoDTO that the
		// service returns.
		DocumentoDTO documentoDTO = certidaoCadastroDesatualizadoService.editar(id, documentoGenericoDTO);
		return ResponseEntity.ok(documentoService.imprimirDocumento(
				documentoDTO.getId(), documentoGenericoDTO.getRelatorioImpressao(), Boolean.TRUE));
	}
}
