/*
 * Declares a Spring Cloud OpenFeign HTTP client for the unico-api service, fetching one entity by
 * id and the principal brasao resource as a byte stream.
 */
package br.com.ralronex.unico.client;

import br.com.ralronex.unico.client.domain.EntidadeDTO;

import java.io.ByteArrayInputStream;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;

@FeignClient(name = "unico-api", url = "${eureka-host:http://localhost:8761}/unico-api")
public interface EntidadeFeignClient {

	/**
	 * The id path segment is filled from the chave argument.
	 */
	@GetMapping("api/entidades/{id}")
	EntidadeDTO findOne(@PathVariable("id") Long chave);
	
	@GetMapping("rest/entidades/principal/brasao")
	ByteArrayInputStream getBrasao();
}
