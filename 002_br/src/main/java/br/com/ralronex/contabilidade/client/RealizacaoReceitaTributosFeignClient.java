package br.com.ralronex.contabilidade.client;

import br.com.ralronex.contabilidade.client.dto.RealizacaoReceitaTributoDTO;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Reads from the contabilidade module the revenue realized (and returned) per tax in a month,
 * which the SIM-AM withholding entries are built from. The base URL is the contabilidade-api-url
 * setting (application.yml: the gateway eureka-host with /contabilidade-api appended).
 */
@FeignClient(name = "contabilidade-realizacao-receita-tributos", url = "${contabilidade-api-url}/api/realizacao-receita-tributos")
public interface RealizacaoReceitaTributosFeignClient {

    @GetMapping
    List<RealizacaoReceitaTributoDTO> findAllRealizacaoReceitaTributos(@RequestParam("entidade") Long entidade,
                                                                       @RequestParam("exercicio") Long exercicio,
                                                                       @RequestParam("competencia") Long competencia);
}
