/*
 * Groups the honorarium endpoints. Three POSTs each pass an id and a percentage to a different
 * service, which creates a task to generate honorarium debits by lot, by petition or by
 * certificate. Two GETs read the honorarium debit history of a document and the honorarium
 * configuration of an exercicio. Every service arrives through the Lombok-generated constructor,
 * and the controller keeps no state of its own.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.CertidaoDividaAtivaDebitoHonorarioDTO;
import br.com.ralronex.tributos.dto.ConfigHonorarioDTO;
import br.com.ralronex.tributos.service.honorarios.CertidaoDividaAtivaDebitoHistoricoService;
import br.com.ralronex.tributos.service.honorarios.ConfigHonorarioService;
import br.com.ralronex.tributos.service.honorarios.GerarHonorarioCdaService;
import br.com.ralronex.tributos.service.honorarios.GerarHonorarioLoteService;
import br.com.ralronex.tributos.service.honorarios.GerarHonorarioPeticaoService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/honorarios")
@RequiredArgsConstructor
public class GerarHonorarioResource {

    private final GerarHonorarioLoteService gerarHonorarioLoteService;

    private final CertidaoDividaAtivaDebitoHistoricoService certidaoDividaAtivaDebitoHistoricoService;

    private final GerarHonorarioPeticaoService gerarHonorarioPeticaoService;

    private final GerarHonorarioCdaService gerarHonorarioCdaService;

    private final ConfigHonorarioService configHonorarioService;

    @PostMapping("/{id}/gerar-debito-lote/{percentual}")
    public ResponseEntity<Void> gerarDebitoLotePeticao(@PathVariable Long id,@PathVariable Double percentual) {
        // Replies 200 with no body as soon as createTarefaGerarHonorarioByLote returns, so the
        // response says nothing about the debits that were produced.
        this.gerarHonorarioLoteService.createTarefaGerarHonorarioByLote(id,percentual);
        return ResponseEntity.ok().build();
    }

    @GetMapping("/{id}/historico")
    public ResponseEntity<List<CertidaoDividaAtivaDebitoHonorarioDTO>> consultaHistoricoDebitoHonorariosCda(@PathVariable("id") Long idDocumento) {
        return ResponseEntity.ok(this.certidaoDividaAtivaDebitoHistoricoService.getCdaDebitoHonorarioByDocumentoId(idDocumento));
    }

    @PostMapping("/{id}/gerar-debito-peticao/{percentual}")
    public ResponseEntity<Void> gerarDebitoPeticao(@PathVariable Long id, @PathVariable Double percentual) {
        // Same shape as the lot endpoint, but the id and percentage go to the petition service.
        this.gerarHonorarioPeticaoService.createTarefaGerarHonorarioByPeticao(id, percentual);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/{id}/gerar-debito-certidao/{percentual}")
    public ResponseEntity<Void> gerarDebitoCertidao(@PathVariable Long id,  @PathVariable Double percentual) {
        // Same shape again, with the id and percentage going to the certificate service.
        this.gerarHonorarioCdaService.createTarefaGerarHonorarioByCertidao(id, percentual);
        return ResponseEntity.ok().build();
    }

    @GetMapping("/{exercicio}/configuracao")
    public ResponseEntity<ConfigHonorarioDTO> consultaConfiguracaoHonorario(@PathVariable("exercicio") Long exercicio) {
        // The entity found for the exercicio is converted with ConfigHonorarioDTO.from. This
        // method does not check whether findByExercicio found anything.
        return ResponseEntity.ok(ConfigHonorarioDTO.from(this.configHonorarioService.findByExercicio(exercicio)));
    }
}
