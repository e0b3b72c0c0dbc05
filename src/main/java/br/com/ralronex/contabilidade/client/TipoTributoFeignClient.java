package br.com.ralronex.contabilidade.client;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Keeps the tax types (tipos de tributo) of the contabilidade module in step with this system's
 * tributos. The base URL comes from the eureka-host property, with /contabilidade-api appended.
 */
@FeignClient(name = "contabilidade-tipo-tributo", url = "${eureka-host:http://localhost:4200}/contabilidade-api/api/tipos-tributo")
public interface TipoTributoFeignClient {

    /**
     * Replaces the description of the tax type with the given code; the description is the plain
     * request body.
     */
    @PutMapping("/{codigo}/descricao")
    void updateDescricao(@PathVariable("codigo") String codigo, @RequestBody String descricao);
}
