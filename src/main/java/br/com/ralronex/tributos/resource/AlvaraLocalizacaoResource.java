/*
 * REST endpoints under /api/alvara-localizacao for location permits. AlvaraLocalizacaoService
 * supplies starting values and stores new or edited permits. After each save or edit,
 * DocumentoService prints the stored document, so the client receives a printout instead of the
 * saved data.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.AlvaraLocalizacaoDTO;
import br.com.ralronex.tributos.dto.DocumentoDTO;
import br.com.ralronex.tributos.dto.DocumentoSearchInitialValuesDTO;
import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.service.AlvaraLocalizacaoService;
import br.com.ralronex.tributos.service.DocumentoService;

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

@RestController
@RequestMapping("/api/alvara-localizacao")
@RequiredArgsConstructor
public class AlvaraLocalizacaoResource {
	
	private final AlvaraLocalizacaoService alvaraLocalizacaoService;
	private final DocumentoService documentoService;
	
	/**
	 * Unlike the other permit resources, this one uses the dedicated service and returns the
	 * richer AlvaraLocalizacaoDTO.
	 */
	@PostMapping("/valores-iniciais")
	public ResponseEntity<AlvaraLocalizacaoDTO> getInitialValues(
			@RequestBody DocumentoSearchInitialValuesDTO documentoSearchInitialValuesDTO) {  
		return ResponseEntity.ok(alvaraLocalizacaoService.getInitialValues(documentoSearchInitialValuesDTO));
	}
	
	/**
	 * The steps run in order: save first, then print using the id of the saved document and the
	 * report chosen in the request. An IOException from printing reaches the caller.
	 */
	@PostMapping
	public ResponseEntity<ImpressaoDTO> save(@RequestBody @Valid AlvaraLocalizacaoDTO geracaoDocumentoDto) throws IOException {
		DocumentoDTO dto = alvaraLocalizacaoService.save(geracaoDocumentoDto);
		return ResponseEntity.ok(documentoService.imprimirDocumento(dto.getId(), geracaoDocumentoDto.getRelatorioImpressao(), Boolean.FALSE));
	}
	
	/**
	 * Editing follows the same path as creating. It differs only in passing Boolean.TRUE as the
	 * final printing argument, where save passes FALSE.
	 */
	@PutMapping("/{id}/editar")
	public ResponseEntity<ImpressaoDTO> editar(@PathVariable("id") Long id, @RequestBody @Valid AlvaraLocalizacaoDTO geracaoDocumentoDto) throws IOException {
		DocumentoDTO dto = alvaraLocalizacaoService.editar(id, geracaoDocumentoDto);
		return ResponseEntity.ok(documentoService.imprimirDocumento(dto.getId(), geracaoDocumentoDto.getRelatorioImpressao(), Boolean.TRUE));
	}

}
