/*
 * Declares a Spring Cloud OpenFeign HTTP client for the process gateway's SEI endpoints. Spring
 * builds the implementation at runtime, and each method sends one HTTP request under the
 * configured base path and maps the response body onto the returned DTO.
 */
package br.com.ralronex.gatewayprocessos.client.feign;

import br.com.ralronex.gatewayprocessos.client.dto.IncluirDocumentoGeradoDTO;
import br.com.ralronex.gatewayprocessos.client.dto.IncluirProcessoSEIDTO;
import br.com.ralronex.gatewayprocessos.client.dto.NovoDocumentoDTO;
import br.com.ralronex.gatewayprocessos.client.dto.NovoProcessoDTO;
import br.com.ralronex.gatewayprocessos.client.dto.ProcessoDTO;
import br.com.ralronex.gatewayprocessos.client.dto.ProcessoParams;

import javax.validation.Valid;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.cloud.openfeign.SpringQueryMap;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Base URL comes from ralronex.gateway-processos-api, falling back to a local default when unset;
 * the fixed path is appended either way.
 */
@FeignClient(name = "processos-sei", url = "${ralronex.gateway-processos-api:http://localhost:8095}/gateway-processos-api/api/processos-sei")
public interface ProcessoSEIFeignClient {

	@GetMapping
	ProcessoDTO find(@SpringQueryMap ProcessoParams params);

	/**
	 * Sends a POST to the base path with the DTO as the request body.
	 */
	@PostMapping
	NovoProcessoDTO create(@RequestBody @Valid IncluirProcessoSEIDTO processoDTO);
	
	/**
	 * Sends a POST to the base path plus this sub-path to attach a generated document.
	 */
	@PostMapping("/incluir-documento-gerado")
	NovoDocumentoDTO incluirDocumentoGerado(@RequestBody @Valid IncluirDocumentoGeradoDTO incluirDocumentoGeradoDTO);
}
