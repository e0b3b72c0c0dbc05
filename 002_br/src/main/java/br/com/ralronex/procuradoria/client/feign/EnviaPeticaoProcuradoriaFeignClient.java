/*
 * Declares a Feign HTTP client that PUTs a petition request to the procuradoria API and returns
 * its response.
 */
package br.com.ralronex.procuradoria.client.feign;

import br.com.ralronex.procuradoria.dto.PeticaoProcuradoriaRequestDTO;
import br.com.ralronex.procuradoria.dto.PeticaoProcuradoriaResponseDTO;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "envia-peticao", url = "${eureka-host:http://localhost:8080}/procuradoria-api")
public interface EnviaPeticaoProcuradoriaFeignClient {

    @PutMapping("/api/arquivo-peticao")
    PeticaoProcuradoriaResponseDTO saveArquivoPeticaoCdaAgrupado(@RequestBody PeticaoProcuradoriaRequestDTO request);

}
