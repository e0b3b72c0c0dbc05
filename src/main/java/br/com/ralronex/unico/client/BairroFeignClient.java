package br.com.ralronex.unico.client;

import br.com.ralronex.unico.client.dto.BairroDTO;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.HttpHeaders;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;

/**
 * Neighbourhoods of the Único registry. The token is the full Authorization header value
 * ("Bearer ...").
 */
@FeignClient(name = "unico-bairros", url = "${eureka-host:http://localhost:8761}/unico-api/rest/bairros")
public interface BairroFeignClient {

    @PostMapping
    BairroDTO saveBairro(@RequestHeader(HttpHeaders.AUTHORIZATION) String token, @RequestBody BairroDTO bairroDTO);
}
