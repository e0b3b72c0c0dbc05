/*
 * Serves debt-certificate endpoints under /api/certidao-debitos, by taxpayer and by municipal
 * registration, with prefill, generate and edit routes for each. Prefill routes pass the search
 * body to DocumentoService together with the matching TipoDocumentoEnum. Generate and edit routes
 * first let CertidaoDebitosService build or change the document. They then print it by the id of
 * the returned DocumentoDTO, using the report chosen in the request. The response is therefore the
 * print output, not the stored document.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.DocumentoGenericoDTO;
import br.com.ralronex.tributos.dto.DocumentoSearchInitialValuesDTO;
import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.service.CertidaoDebitosService;
import br.com.ralronex.tributos.service.DocumentoService;

import java.io.IOException;

import javax.validation.Valid;

import lombok.AllArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/certidao-debitos")
@AllArgsConstructor
public class CertidaoDebitosResource {

	private final CertidaoDebitosService certidaoDebitosService;
	private final DocumentoService documentoService;


	/* CONTRIBUINTE */
	
	@PostMapping("/contribuinte/valores-iniciais")
	public ResponseEntity<DocumentoGenericoDTO> getInitialValuesContribuinte(@RequestBody DocumentoSearchInitialValuesDTO documentoSearchInitialValuesDTO) {
		// This body has no @Valid, so it is not bean-validated; only the document type differs
		// from the cadastro prefill route.
		return ResponseEntity.ok(documentoService.getInitialValues(documentoSearchInitialValuesDTO, TipoDocumentoEnum.CERTIDAO_CONTRIBUINTE));
	}
	
	@PostMapping("/cadastro/valores-iniciais")
	public ResponseEntity<DocumentoGenericoDTO> getInitialValuesCadastro(@RequestBody DocumentoSearchInitialValuesDTO documentoSearchInitialValuesDTO) {
		return ResponseEntity.ok(documentoService.getInitialValues(documentoSearchInitialValuesDTO, TipoDocumentoEnum.CERTIDAO_CADASTRO_MUNICIPAL));
	}

	@PostMapping("/contribuinte")
	public ResponseEntity<ImpressaoDTO> geraCertidaoPorContribuinte(@RequestBody @Valid DocumentoGenericoDTO documentoGenericoDTO) throws IOException {
		DocumentoDTO dto = certidaoDebitosService.geraCertidaoPorContribuinte(documentoGenericoDTO);
		// Printing must come after generation because it needs the id of the stored document.
		// Generate routes pass FALSE and edit routes pass TRUE, and an IOException from printing
		// propagates to the caller.
		return ResponseEntity.ok(documentoService.imprimirDocumento(dto.getId(), documentoGenericoDTO.getRelatorioImpressao(), Boolean.FALSE));
	}

	/* CADASTRO */

	@PostMapping("/cadastro")
	public ResponseEntity<ImpressaoDTO> geraCertidaoPorCadastro(@RequestBody @Valid DocumentoGenericoDTO documentoGenericoDTO) throws IOException {
		// Follows the same flow as the taxpayer route, using the cadastro-specific generator.
		DocumentoDTO dto = certidaoDebitosService.geraCertidaoPorCadastro(documentoGenericoDTO);
		return ResponseEntity.ok(documentoService.imprimirDocumento(dto.getId(), documentoGenericoDTO.getRelatorioImpressao(), Boolean.FALSE));
	}

	/* EDITAR */

	@PutMapping("/cadastro/{id}/editar")
	public ResponseEntity<ImpressaoDTO> editaCertidaoPorCadastro(@PathVariable("id") Long id, @RequestBody @Valid DocumentoGenericoDTO documentoGenericoDTO) throws IOException {
		// The path id selects the certificate to edit, while printing uses the id of the DTO the
		// service returns. An invalid body is rejected before the service is called.
		DocumentoDTO dto = certidaoDebitosService.editaCertidaoPorCadastro(id, documentoGenericoDTO);
		return ResponseEntity.ok(documentoService.imprimirDocumento(dto.getId(), documentoGenericoDTO.getRelatorioImpressao(), Boolean.TRUE));
	}

	@PutMapping("/contribuinte/{id}/editar")
	public ResponseEntity<ImpressaoDTO> editaCertidaoPorContribuinte(@PathVariable("id") Long id, @RequestBody @Valid DocumentoGenericoDTO documentoGenericoDTO) throws IOException {
		DocumentoDTO dto = certidaoDebitosService.editaCertidaoPorContribuinte(id, documentoGenericoDTO);
		return ResponseEntity.ok(documentoService.imprimirDocumento(dto.getId(), documentoGenericoDTO.getRelatorioImpressao(), Boolean.TRUE));
	}
}
