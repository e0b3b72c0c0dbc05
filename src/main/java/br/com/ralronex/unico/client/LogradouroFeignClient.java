/*
 * Feign builds the HTTP client from this interface. Its base address is the eureka-host property,
 * or localhost:8761 when that is unset, followed by /unico-api/rest/logradouros.
 */
package br.com.ralronex.unico.client;

import br.com.ralronex.unico.client.dto.LogradouroDTO;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.HttpHeaders;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;

/**
 * Streets of the Único registry. The token is the full Authorization header value ("Bearer ...").
 */
@FeignClient(name = "unico-logradouros", url = "${eureka-host:http://localhost:8761}/unico-api/rest/logradouros")
public interface LogradouroFeignClient {

    /**
     * Posts the DTO as JSON to the base address with the token header and reads the answer body
     * back into a LogradouroDTO.
     */
    @PostMapping
    LogradouroDTO saveLogradouro(@RequestHeader(HttpHeaders.AUTHORIZATION) String token, @RequestBody LogradouroDTO logradouroDTO);
}
