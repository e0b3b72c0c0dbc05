package br.com.ralronex.unico.client;

import br.com.ralronex.core.json.update.JsonUpdatePartial;
import br.com.ralronex.core.utils.EloPage;
import br.com.ralronex.unico.client.dto.PessoaDTO;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Persons of the Único registry. Every token is the full Authorization header value
 * ("Bearer ...").
 */
@FeignClient(name = "unico-pessoas", url = "${eureka-host:http://localhost:8761}/unico-api/rest/pessoas")
public interface PessoaFeignClient {

    @PostMapping
    PessoaDTO savePessoa(@RequestHeader(HttpHeaders.AUTHORIZATION) String token, @RequestBody PessoaDTO pessoaDTO);

    /**
     * search is an RSQL filter, e.g. {@code cnpjCpf=="123" and inativo==false}.
     */
    @GetMapping
    ResponseEntity<EloPage<PessoaDTO>> findPessoaByRSQL(@RequestHeader(HttpHeaders.AUTHORIZATION) String token,
                                                        @RequestParam("search") String search);

    @GetMapping("/{id}")
    PessoaDTO findPessoaById(@RequestHeader(HttpHeaders.AUTHORIZATION) String token, @PathVariable("id") Long id);

    /**
     * Marks the person as a taxpayer (contribuinte) of the tax module and returns it.
     */
    @PutMapping("/{id}/ativar-contribuinte")
    ResponseEntity<PessoaDTO> ativaContribuinte(@PathVariable("id") Long idPessoa,
                                                @RequestHeader(HttpHeaders.AUTHORIZATION) String token);

    /**
     * Applies JSON Patch operations to the person.
     */
    @PatchMapping(value = "/{id}", consumes = "application/json-patch+json")
    ResponseEntity<PessoaDTO> patch(@RequestBody List<JsonUpdatePartial> updates,
                                    @PathVariable("id") Long id,
                                    @RequestHeader(HttpHeaders.AUTHORIZATION) String token);
}
