/*
 * Declares an HTTP client for the report repository service. Spring Cloud OpenFeign builds the
 * implementation, turning each method into a GET request whose path or query values come from the
 * arguments and whose JSON response is mapped to report DTOs.
 */
package br.com.ralronex.repository.client;

import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.oxy.repository.dto.ReportDTO;

import java.util.List;
import java.util.UUID;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The base address comes from the eureka-host property, and falls back to localhost port 4200 when
 * the property is unset.
 */
@FeignClient(name =  "report-api", url = "${eureka-host:http://localhost:4200}/repository-api/api/report")
public interface ReportFeignClient {

    @GetMapping("/{id}")
    public ReportDTO findOne(@PathVariable("id") UUID id);

    @GetMapping("/findAll-by-modulo")
    public List<ReportDTO> findAllByModulosIn(@RequestParam("modulos") List<Modulo> modulos);

    @GetMapping("/findAll-relatorio-interno")
    List<ReportDTO> findAllRelatorioInterno(@RequestParam("modulos") List<Modulo> modulos);

    @GetMapping("/findBy-relatorio-interno")
    List<ReportDTO> findByRelatorioInterno(@RequestParam("relatorio") String relatorio);
}
