/*
 * Reads and updates a user's documents in the painel API at localhost:8010 unless eureka-host is
 * set. It can fetch one document by id, list those of a request, or update them with a multipart
 * upload.
 */
package br.com.ralronex.client.painel.feign;

import br.com.ralronex.lib.painel.dto.UsuarioDocumentoDTO;

import java.util.List;
import java.util.UUID;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.multipart.MultipartFile;

@FeignClient(name = "usuario-documentos",
		url = "${eureka-host:http://localhost:8010}/painel-api/api/usuario-documentos")
public interface UsuarioDocumentosFeignClient {

	@GetMapping("/{id}")
	UsuarioDocumentoDTO findByIdDocumento(@PathVariable("id") final UUID id);

	/**
	 * Sends two parts, dtos with the metadata and file with the uploads; the part names must match
	 * what the server binds.
	 */
	@PutMapping(consumes = {MediaType.MULTIPART_FORM_DATA_VALUE, MediaType.APPLICATION_JSON_VALUE})
	List<UsuarioDocumentoDTO> atualizarDocumentos(
			@RequestPart(value = "dtos") final List<UsuarioDocumentoDTO> dtos,
			@RequestPart(value = "file") final List<MultipartFile> file);

	@GetMapping("/{id}/solicitacao")
	List<UsuarioDocumentoDTO> findAllBySolicitacaoId(@PathVariable("id") final UUID id);

}
