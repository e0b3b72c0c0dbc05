/*
 * Feign client of the scheduler API, built on a base URL taken from the eureka-host property with
 * a local fallback.
 */
package br.com.ralronex.agendamento.client;

import br.com.ralronex.agendamento.client.dto.AgendamentoDTO;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Client of the scheduler API (agendamento-api): creates and removes the scheduled jobs of a tenant.
 */
@FeignClient(name = "agendamento-api", url = "${eureka-host:http://localhost:4200}/agendamento-api/api/agendamentos")
public interface AgendamentoFeignClient {

    /**
     * Posts the job as a JSON body to the base URL itself, with no extra path.
     */
    @PostMapping
    void create(@RequestBody AgendamentoDTO agendamento);

    /**
     * Both tenant and id go into the path, so a job is addressed within its tenant.
     */
    @DeleteMapping("/{tenant}/{id}")
    void deleteById(@PathVariable("tenant") String tenant, @PathVariable("id") String id);
}
