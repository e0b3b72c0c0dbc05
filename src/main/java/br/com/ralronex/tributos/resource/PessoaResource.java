/*
 * Serves Pessoa records under /api/pessoa. On top of the inherited CrudResource endpoints it adds
 * lookups by cnpjCpf and a codigoValidador check. Each added handler delegates to the injected
 * PessoaService. The address route reuses the same findByCnpjCpf call and then projects the
 * principal address from the result.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.service.PessoaService;

import java.util.Optional;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/pessoa")
public class PessoaResource extends CrudResource<Pessoa, Long> {

    private final PessoaService pessoaService;

    public PessoaResource(PessoaService pessoaService) {
        this.pessoaService = pessoaService;
    }

    /**
     * The params attribute makes this mapping apply only when the cnpjCpf query parameter is
     * present, which separates it from other GET mappings on /api/pessoa. Whatever the service
     * returns, including null, is sent with status 200.
     */
    @GetMapping(params = "cnpjCpf")
    public ResponseEntity<Pessoa> getByCnpjCpf(@RequestParam("cnpjCpf") String cnpjCpf) {
        return ResponseEntity.ok().body(pessoaService.findByCnpjCpf(cnpjCpf));
    }

    @GetMapping(value = "/endereco", params = "cnpjCpf")
    public ResponseEntity<EnderecoPessoa> getEnderecoByCnpjCpf(@RequestParam("cnpjCpf") String cnpjCpf) {
        // A null Pessoa and a null principal address both become an empty Optional, so either case
        // yields 404 rather than 200 with an empty body.
        return Optional.ofNullable(pessoaService.findByCnpjCpf(cnpjCpf))
                .map(Pessoa::getEnderecoPrincipal)
                .map(ResponseEntity::ok)
                .orElseGet(() -> ResponseEntity.notFound().build());
    }

    @GetMapping(value = "/validar-codigo-alvara/{cnpj}/{codigoValidador}")
    public ResponseEntity<Boolean> isCodigoAlvaraValido(
            @PathVariable("cnpj") final String cnpj,
            @PathVariable("codigoValidador") final String codigoValidador) {
        // Both values come from path segments. The service's boolean answer is always returned
        // with status 200, even when it is false.
        return ResponseEntity.ok(pessoaService.isCodigoAlvaraValido(cnpj, codigoValidador));
    }
}
