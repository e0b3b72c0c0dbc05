/*
 * Single endpoint under /api/alvara-licenca-sanitaria that supplies the starting values for a
 * sanitary licence document. It hands the request to the generic DocumentoService and fixes the
 * document type to ALVARA_LICENCA_SANITARIA.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.dto.DocumentoGenericoDTO;
import br.com.ralronex.tributos.dto.DocumentoSearchInitialValuesDTO;
import br.com.ralronex.tributos.service.DocumentoService;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/alvara-licenca-sanitaria")
@RequiredArgsConstructor
public class AlvaraLicencaSanitariaResource {

	private final DocumentoService documentoService;

	/**
	 * The client sends the search criteria in the body and cannot choose the document type,
	 * because the enum constant is passed by this handler.
	 */
	@PostMapping("/valores-iniciais")
	public ResponseEntity<DocumentoGenericoDTO> getInitialValues(
			@RequestBody DocumentoSearchInitialValuesDTO documentoSearchInitialValuesDTO) {  
		return ResponseEntity.ok(documentoService.getInitialValues(documentoSearchInitialValuesDTO, TipoDocumentoEnum.ALVARA_LICENCA_SANITARIA));
	}
	
}
