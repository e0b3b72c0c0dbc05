/*
 * Exposes the REST API for AutoInfracao records under /api/auto-infracao. Lookup, saving,
 * updating, debit generation and cancellation go to AutoInfracaoService, while discount rates and
 * boleto generation go to AutoInfracaoBoletoService. Entities returned by the services are turned
 * into AutoInfracaoDTO before leaving the controller. The class-level @Transactional wraps each
 * public endpoint in a transaction, so that conversion runs while the transaction is still open.
 */
package br.com.ralronex.tributos.resource.autoinfracao;

import br.com.ralronex.tributos.domain.autoinfracao.AutoInfracao;
import br.com.ralronex.tributos.dto.BloquetoDTO;
import br.com.ralronex.tributos.dto.autoinfracao.AutoInfracaoCancelamentoDTO;
import br.com.ralronex.tributos.dto.autoinfracao.AutoInfracaoDTO;
import br.com.ralronex.tributos.dto.autoinfracao.AutoInfracaoDescontoDTO;
import br.com.ralronex.tributos.dto.autoinfracao.AutoInfracaoRowDTO;
import br.com.ralronex.tributos.service.autoinfracao.AutoInfracaoBoletoService;
import br.com.ralronex.tributos.service.autoinfracao.AutoInfracaoService;

import java.math.BigDecimal;
import java.net.URI;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

@RestController
@RequestMapping("/api/auto-infracao")
@RequiredArgsConstructor
@Transactional
public class AutoInfracaoResource {

    /**
     * Both services are injected through the Lombok-generated constructor; boleto and discount
     * calls go to the second, everything else to the first.
     */
    private final AutoInfracaoService service;
    private final AutoInfracaoBoletoService autoInfracaoBoletoService;

    @GetMapping
    public ResponseEntity<Page<AutoInfracaoRowDTO>> findAll(@RequestParam(value = "search", required = false) String search,
                                                            Pageable pageable) {
        // search is optional and passed as-is to findByRsql with Spring's paging parameters;
        // Page.map turns each entity into AutoInfracaoRowDTO and keeps the paging metadata.
        return ResponseEntity.ok(service.findByRsql(search, pageable).map(AutoInfracaoRowDTO::from));
    }

    @GetMapping("/{id}")
    public ResponseEntity<AutoInfracaoDTO> findOne(@PathVariable Long id) {
        return ResponseEntity.ok(service.findDto(id));
    }

    @GetMapping("/{id}/percentual-desconto-por-dia")
    public ResponseEntity<BigDecimal> findPercentualDescontoPorDia(@PathVariable Long id) {
        // findById gives an Optional, streamed so at most one record reaches
        // getPercentualDescontoPorDia; an unknown id yields 0 rather than an error.
        return ResponseEntity.ok(service.findById(id).stream()
                .map(autoInfracaoBoletoService::getPercentualDescontoPorDia)
                .findFirst()
                .orElse(BigDecimal.ZERO));
    }

    @PostMapping
    public ResponseEntity<AutoInfracaoDTO> save(@RequestBody AutoInfracaoDTO dto) {
        final AutoInfracao auto = service.save(dto);
        // Builds the Location header from the current request URL plus the new id: POST
        // /api/auto-infracao saving id 15 gives .../api/auto-infracao/15, sent with 201 Created.
        final URI resourceURI = ServletUriComponentsBuilder.fromCurrentRequest().path("/{id}")
                .buildAndExpand(auto.getId()).toUri();
        return ResponseEntity.created(resourceURI).body(AutoInfracaoDTO.from(auto));
    }

    /**
     * The body is bean-validated first, so an invalid DTO is rejected before
     * validaAlteracaoValores runs; otherwise the service's boolean verdict is returned as is.
     */
    @PostMapping("/{id}/validar-alteracao-valores")
    public ResponseEntity<Boolean> validarAlteracaoValores(@PathVariable Long id , @RequestBody @Valid AutoInfracaoDTO dto) {
        return ResponseEntity.ok(service.validaAlteracaoValores(id, dto));
    }

    @PutMapping("/{id}")
    public ResponseEntity<AutoInfracaoDTO> update(@PathVariable Long id, @RequestBody AutoInfracaoDTO dto) {
        return ResponseEntity.ok(AutoInfracaoDTO.from(service.update(id, dto)));
    }

    @PostMapping("/{id}/gerar-debito")
    public ResponseEntity<AutoInfracaoDTO> gerarDebito(@PathVariable Long id) {
        final AutoInfracao auto = service.gerarDebito(id);
        return ResponseEntity.ok(AutoInfracaoDTO.from(auto));
    }

    /**
     * Issues a boleto without discount; the discounted variant below is an overload of gerarBoleto
     * that takes a body and uses a separate path.
     */
    @PostMapping("/{id}/gerar-boleto")
    public ResponseEntity<BloquetoDTO> gerarBoleto(@PathVariable Long id) {
        return ResponseEntity.ok(autoInfracaoBoletoService.geraBoletoSemDesconto(id));
    }

    /**
     * A GET that only computes the discounted figures; it returns the same DTO type that
     * gerar-boleto-com-desconto accepts as its body.
     */
    @GetMapping("/{id}/simular-boleto-desconto")
    public ResponseEntity<AutoInfracaoDescontoDTO> simularBoletoComDesconto(@PathVariable Long id) {
        return ResponseEntity.ok(autoInfracaoBoletoService.simulaValorBoletoDesconto(id));
    }

    @PostMapping("/{id}/gerar-boleto-com-desconto")
    public ResponseEntity<BloquetoDTO> gerarBoleto(@PathVariable Long id, @RequestBody @Valid AutoInfracaoDescontoDTO dto) {
        return ResponseEntity.ok(autoInfracaoBoletoService.geraBoletoComDesconto(id, dto));
    }

    /**
     * Replies 204 No Content on success, whereas the other actions here reply 200 or 201.
     */
    @PutMapping("/{id}/cancelar")
    public ResponseEntity<Void> cancelar(@PathVariable Long id, @RequestBody @Valid AutoInfracaoCancelamentoDTO dto) {
        service.cancelarAutoInfracao(id, dto);
        return ResponseEntity.noContent().build();
    }
}
