/*
 * REST endpoints for SIM-AM balance setup queries and their PDF report, keyed by entity and
 * exercicio or by a filter DTO. Each GET handler passes its inputs unchanged to
 * ImplantacaoSaldoService and wraps the result in a 200 response. The print handler asks the
 * service for the PDF bytes and writes them straight to the servlet response. The injected service
 * is the only state the class holds.
 */
package br.com.ralronex.tributos.resource.simam;

import br.com.ralronex.core.utils.web.ResponseUtils;
import br.com.ralronex.tributos.dto.ImplantacaoSaldoImpressaoDTO;
import br.com.ralronex.tributos.dto.ImplantacaoSaldoReceitaDTO;
import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoContabilidadeDTO;
import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoContabilidadeGroupedDTO;
import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoDebitoParcelaDTO;
import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoInformationDTO;
import br.com.ralronex.tributos.dto.simam.ImplantacaoSaldoTributosDTO;
import br.com.ralronex.tributos.service.simam.ImplantacaoSaldoService;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletResponse;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController
@RequestMapping("/api/simam-implantacao-saldo")
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class ImplantacaoSaldoResource {

    private final ImplantacaoSaldoService implantacaoSaldoService;

    @GetMapping
    public ResponseEntity<List<ImplantacaoSaldoContabilidadeDTO>> findDadosContabilidade(
            @RequestParam("entidade") Long entidadeId,
            @RequestParam("exercicio") Long exercicio) {
        // Both query parameters are required, so Spring rejects a request missing either one
        // before this method runs.
        return ResponseEntity.ok(implantacaoSaldoService.findDadosContabilidade(entidadeId, exercicio));
    }

    @GetMapping("/grouped")
    public ResponseEntity<List<ImplantacaoSaldoContabilidadeGroupedDTO>> findDadosContabilidadeGrouped(
            @RequestParam("entidade") Long entidadeId,
            @RequestParam("exercicio") Long exercicio) {
        return ResponseEntity.ok(implantacaoSaldoService.findDadosContabilidadeGrouped(entidadeId, exercicio));
    }

    @GetMapping("/tributos-detalhados")
    public ResponseEntity<List<ImplantacaoSaldoTributosDTO>> findTributosDetalhados(ImplantacaoSaldoReceitaDTO filtro) {
        return ResponseEntity.ok(implantacaoSaldoService.findTributosDetalhados(filtro));
    }

    @GetMapping("/debito-parcela-tributos")
    public ResponseEntity<Page<ImplantacaoSaldoDebitoParcelaDTO>> findDebitoParcelaTributos(
            ImplantacaoSaldoReceitaDTO filtro,
            Pageable pageable) {
        // Spring Data resolves pageable from the request's paging and sort parameters, and the
        // returned Page is serialized with its content plus paging metadata.
        return ResponseEntity.ok(implantacaoSaldoService.findDebitoParcelaTributos(filtro, pageable));
    }

    @GetMapping("/ultima-geracao")
    public ResponseEntity<ImplantacaoSaldoInformationDTO> getInformationFromLastImplantacaoSaldo(
            @RequestParam("entidade") Long entidadeId, @RequestParam("exercicio") Long exercicio) {
        // The service result goes out as is; ResponseEntity.ok with a null value still answers
        // 200, with an empty body.
        return ResponseEntity.ok(implantacaoSaldoService.getInformationFromLastImplantacaoSaldo(entidadeId, exercicio));
    }

    @PostMapping("/imprimir")
    public void imprimir(@RequestBody ImplantacaoSaldoImpressaoDTO implantacaoSaldoImpressaoDTO,
                         HttpServletResponse response) throws IOException {
        // The method returns void because the PDF is written directly to the servlet response
        // rather than through a ResponseEntity.
        byte[] arquivo = implantacaoSaldoService.printImplantacaoSaldo(implantacaoSaldoImpressaoDTO);
        // A null array is the service's failure signal and is turned into a 400 before anything is
        // written to the response.
        if (Objects.isNull(arquivo)) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "Não foi possível gerar a consulta de Implantação de Saldo.");
        }
        // The download name is fixed whatever the request contained.
        ResponseUtils.writePdfToResponse(response, arquivo, "consulta_implantacao_saldo_simam.pdf");
    }
}
