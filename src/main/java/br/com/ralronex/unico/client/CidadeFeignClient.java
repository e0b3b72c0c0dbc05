package br.com.ralronex.unico.client;

import br.com.ralronex.unico.client.dto.CidadeDTO;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.HttpHeaders;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;

/**
 * Cities of the Único registry. The token is the full Authorization header value ("Bearer ...").
 */
@FeignClient(name = "unico-cidades", url = "${eureka-host:http://localhost:8761}/unico-api/rest/cidades")
public interface CidadeFeignClient {

    @PostMapping
    CidadeDTO saveCidade(@RequestHeader(HttpHeaders.AUTHORIZATION) String token, @RequestBody CidadeDTO cidadeDTO);
}
