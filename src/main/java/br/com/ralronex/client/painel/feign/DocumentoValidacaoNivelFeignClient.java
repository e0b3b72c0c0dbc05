/*
 * Reads document validation levels from the painel API at
 * /painel-api/api/documento-validacao-nivel, defaulting to localhost:8010 when eureka-host is
 * unset. One call lists all levels, the other fetches one by a UUID path segment.
 */
package br.com.ralronex.client.painel.feign;

import br.com.ralronex.lib.painel.dto.DocumentoValidacaoNivelDTO;

import java.util.List;
import java.util.UUID;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

@FeignClient(name = "documento-validacao-nivel",
		url = "${eureka-host:http://localhost:8010}/painel-api/api/documento-validacao-nivel")
public interface DocumentoValidacaoNivelFeignClient {

	@GetMapping
	List<DocumentoValidacaoNivelDTO> findAllDocumentoValidacaoNivel();

	@GetMapping("/{id}")
	DocumentoValidacaoNivelDTO findByIdDocumentoValidacaoNivel(@PathVariable("id") final UUID id);

}
