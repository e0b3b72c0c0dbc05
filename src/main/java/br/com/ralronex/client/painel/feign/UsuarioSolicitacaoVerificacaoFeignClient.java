/*
 * Creates and reads user verification requests in the painel API at localhost:8010 unless
 * eureka-host is set. Creation is a multipart POST, and lookup is a GET by user id.
 */
package br.com.ralronex.client.painel.feign;

import br.com.ralronex.lib.painel.dto.UsuarioSolicitacaoVerificacaoDTO;

import java.util.List;
import java.util.UUID;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.multipart.MultipartFile;

@FeignClient(name = "usuario-solicitacao", url = "${eureka-host:http://localhost:8010}/painel-api/api/usuario-solicitacao")
public interface UsuarioSolicitacaoVerificacaoFeignClient {

	/**
	 * The dto part carries the request data and the files part carries the attachments; the server
	 * binds both by part name.
	 */
	@PostMapping(consumes = {MediaType.MULTIPART_FORM_DATA_VALUE, MediaType.APPLICATION_JSON_VALUE})
	UsuarioSolicitacaoVerificacaoDTO criarSolicitacao(
			@RequestPart(value = "dto") final UsuarioSolicitacaoVerificacaoDTO dto,
			@RequestPart(value = "files") final List<MultipartFile> files);

	/**
	 * The Java parameter is named id, but the annotation's value makes it fill the usuarioId path
	 * segment.
	 */
	@GetMapping("/{usuarioId}")
	UsuarioSolicitacaoVerificacaoDTO buscarSolicitacao(@PathVariable("usuarioId") final UUID id);

}
