/*
 * REST endpoints under /api/devolucao-credito for credit refunds. Most methods pass their request
 * data straight to DevolucaoCreditoService and wrap the result in 200 OK. There are two
 * exceptions. The batch unusable-marking endpoint validates through the synchronous service and
 * then hands the work to DevolucaoCreditoAsyncService. The integration endpoint only publishes the
 * refund and returns 202. Lookups of bank accounts, banks and branches go through the same service
 * using the unico client DTOs.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCredito;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.devolucaocredito.ContaUnicoRequestDTO;
import br.com.ralronex.tributos.dto.devolucaocredito.DevolucaoCreditoInutilizacaoDTO;
import br.com.ralronex.tributos.dto.devolucaocredito.DevolucaoCreditoInutilizacaoLoteDTO;
import br.com.ralronex.tributos.dto.devolucaocredito.DevolucaoCreditoRestituicaoDTO;
import br.com.ralronex.tributos.dto.devolucaocredito.DevolucaoCreditoRestituicaoResumoDTO;
import br.com.ralronex.tributos.dto.devolucaocredito.DevolucaoCreditoResumoDTO;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.devolucaocredito.DevolucaoCreditoAsyncService;
import br.com.ralronex.tributos.service.devolucaocredito.DevolucaoCreditoService;
import br.com.ralronex.unico.client.dto.AgenciaDTO;
import br.com.ralronex.unico.client.dto.BancoDTO;
import br.com.ralronex.unico.client.dto.PessoaBancoDTO;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/devolucao-credito")
public class DevolucaoCreditoResource {

    /**
     * Handles listing, lookup, save, confirm, reversal, single unusable-marking and publishing.
     */
    private final DevolucaoCreditoService devolucaoCreditoService;
    /**
     * Used only by the batch endpoint, and only after the synchronous validation passes.
     */
    private final DevolucaoCreditoAsyncService devolucaoCreditoAsyncService;

    public DevolucaoCreditoResource(DevolucaoCreditoService devolucaoCreditoService,
            DevolucaoCreditoAsyncService devolucaoCreditoAsyncService) {
        this.devolucaoCreditoService = devolucaoCreditoService;
        this.devolucaoCreditoAsyncService = devolucaoCreditoAsyncService;
    }

    @GetMapping
    public ResponseEntity<Page<DevolucaoCreditoRestituicaoDTO>> search(@RequestParam Optional<String> search, Pageable page) {
        return ResponseEntity.ok(devolucaoCreditoService.getDevolucaoCreditos(search, page));
    }

    @GetMapping("/{id}/resumo")
    public ResponseEntity<DevolucaoCreditoResumoDTO> getResumo(@PathVariable("id") Long id) {

        // An unknown id throws a NOT_FOUND RestException instead of returning a body. For id 42
        // the message ends "com id 42".
        DevolucaoCredito devolucaoCredito =  devolucaoCreditoService.findById(id).orElseThrow(() -> RestException.status(HttpStatus.NOT_FOUND,
                String.format("Não foi possível encontrar a devolução de crédito com id %d", id)));

        return ResponseEntity.ok(DevolucaoCreditoResumoDTO.from(devolucaoCredito));
    }

    @GetMapping("/pessoa/{idPessoa}/contas-unico")
    public ResponseEntity<List<PessoaBancoDTO>> getContasUnico(@PathVariable("idPessoa") Long idPessoa) {
        return ResponseEntity.ok(devolucaoCreditoService.getContasUnico(idPessoa));
    }
    @GetMapping("/unico/bancos")
    public ResponseEntity<List<BancoDTO>> buscarBancosUnico(@RequestParam(value = "search", required = false) String search) {
        return ResponseEntity.ok(devolucaoCreditoService.buscarBancosUnico(search));
    }

    @GetMapping("/unico/agencias")
    public ResponseEntity<List<AgenciaDTO>> buscarAgenciasUnico(@RequestParam("bancoId") Long bancoId, @RequestParam(value = "search", required = false) String search) {
        return ResponseEntity.ok(devolucaoCreditoService.buscarAgenciasUnico(bancoId, search));
    }

    @PostMapping("/pessoa/{idPessoa}/contas-unico")
    public ResponseEntity<PessoaBancoDTO> criarContaUnico(@PathVariable("idPessoa") Long idPessoa, @RequestBody ContaUnicoRequestDTO contaUnicoRequestDTO) {
        return ResponseEntity.ok(devolucaoCreditoService.criarContaUnico(idPessoa, contaUnicoRequestDTO));
    }

    @PostMapping
    public ResponseEntity<DevolucaoCredito> save(@RequestBody DevolucaoCreditoRestituicaoResumoDTO devolucaoCreditoRestituicaoDTO) {
        return ResponseEntity.ok(devolucaoCreditoService.saveDevolucaoCredito(devolucaoCreditoRestituicaoDTO));
    }

    @PutMapping("/{id}")
    public ResponseEntity<DevolucaoCredito> update(@PathVariable("id") Long id, @RequestBody DevolucaoCreditoRestituicaoResumoDTO devolucaoCreditoRestituicaoDTO) {
        return ResponseEntity.ok(devolucaoCreditoService.updateDevolucaoCredito(devolucaoCreditoRestituicaoDTO, id));
    }

    /**
     * Takes no body. The path id is all the service receives.
     */
    @PutMapping("/confirmar-devolucao/{id}")
    public ResponseEntity<DevolucaoCredito> confirmDevolucao(@PathVariable("id") Long id) {
        return ResponseEntity.ok(devolucaoCreditoService.confirmDevolucao(id));
    }

    @PutMapping("/estornar/{id}")
    public ResponseEntity<DevolucaoCredito> estornarDevolucao(@PathVariable("id") Long id) {
        return ResponseEntity.ok(devolucaoCreditoService.estornarDevolucao(id));
    }

    @PutMapping("/inutilizar-devolucao/{id}")
    public ResponseEntity<DevolucaoCredito> inutilizarDevolucao(@PathVariable("id") Long id, @RequestBody DevolucaoCreditoInutilizacaoDTO inutilizacaoDTO) {
        return ResponseEntity.ok(devolucaoCreditoService.inutilizarDevolucao(id, inutilizacaoDTO));
    }

    @PostMapping("/inutilizar-devolucoes")
    public ResponseEntity<Void> inutilizarDevolucoes(@RequestBody DevolucaoCreditoInutilizacaoLoteDTO inutilizacaoDTO) {
        // The user is captured on the request thread and passed to the async service as an
        // argument. The service does not look it up itself.
        UserSecurityDTO user = SecurityUtils.getUserSecurityDTO();
        devolucaoCreditoService.validarInutilizacaoEmLote(inutilizacaoDTO);
        devolucaoCreditoAsyncService.inutilizarDevolucoesEmLote(inutilizacaoDTO, user);
        // 202 Accepted with no body is returned as soon as the async call returns, so the body
        // carries no result of the batch.
        return ResponseEntity.accepted().build();
    }

    @PatchMapping("/integrar-restituicao/{idRestituicao}")
    public ResponseEntity<Void> integrarRestituicaoContabilidade(@PathVariable Long idRestituicao) {
        devolucaoCreditoService.publicarDevolucao(idRestituicao);
        return ResponseEntity.accepted().build();
    }
}
