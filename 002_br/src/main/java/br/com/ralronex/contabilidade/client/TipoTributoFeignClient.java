package br.com.ralronex.contabilidade.client;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Keeps the tax types (tipos de tributo) of the contabilidade module in step with this system's
 * tributos. The base URL is the contabilidade-api-url setting (application.yml: the gateway eureka-host with
 * /contabilidade-api appended).
 */
@FeignClient(name = "contabilidade-tipo-tributo", url = "${contabilidade-api-url}/api/tipos-tributo")
public interface TipoTributoFeignClient {

    /**
     * Replaces the description of the tax type with the given code; the description is the plain
     * request body.
     */
    @PutMapping("/{codigo}/descricao")
    void updateDescricao(@PathVariable("codigo") String codigo, @RequestBody String descricao);
}
