/*
 * Generates payment slips (boletos) for selected debts and computes a reference due date for a
 * debt selection. Generation runs in a fixed order. GeraBoletoService creates the Bloqueto
 * entities, and each is converted to a BloquetoDTO. One service-history entry naming every slip is
 * then recorded through HistoricoAtendimentoService. Last, print URLs are resolved on the DTO
 * list, and that list is what the client receives.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.dto.BloquetoDTO;
import br.com.ralronex.tributos.dto.DataReferenciaVencimentoBoletoDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.GeraBoletoDTO;
import br.com.ralronex.tributos.enums.TipoAcaoAtendimento;
import br.com.ralronex.tributos.service.GeraBoletoService;
import br.com.ralronex.tributos.service.HistoricoAtendimentoService;
import br.com.ralronex.tributos.service.ws.AisePdfService;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import javax.validation.Valid;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/gerar-boletos")
public class GeraBoletoResource {

    private final AisePdfService aisePdfService;
    private final GeraBoletoService geraBoletoService;
    private final HistoricoAtendimentoService historicoAtendimentoService;

    public GeraBoletoResource(AisePdfService aisePdfService,
                              GeraBoletoService geraBoletoService,
                              HistoricoAtendimentoService historicoAtendimentoService) {
        this.geraBoletoService = geraBoletoService;
        this.aisePdfService = aisePdfService;
        this.historicoAtendimentoService = historicoAtendimentoService;
    }

    /**
     * The debts' installments come in the body and dataReferencia as a yyyy-MM-dd query parameter;
     * the service derives the reference date from both.
     */
    @PostMapping("/data-referencia")
    public ResponseEntity<DataReferenciaVencimentoBoletoDTO> getDataReferencia(@RequestBody List<DebitoParcelaDTO> datasVencimento,
                                                                               @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate dataReferencia) {
        return ResponseEntity.ok(geraBoletoService.getDataReferenciaParaSelecaoDebitos(datasVencimento, dataReferencia));
    }

    @PostMapping
    public ResponseEntity<List<BloquetoDTO>> geraBoletos(@RequestBody @Valid GeraBoletoDTO geraBoletoDTO) {
        final List<Bloqueto> boletos = geraBoletoService.geraBoleto(geraBoletoDTO);
        // Converts entities to DTOs one to one, keeping the order the service returned.
        final List<BloquetoDTO> boletosDTO = boletos.stream()
                                                    .map(boleto -> {
                                                        return boleto.toBloquetoDTO();
                                                    })
                                                    .collect(Collectors.toList());

        // Example: slips 15 and 16 of exercicio 7 give "Geração de boleto(s) 15/7, 16/7 " with a
        // trailing space. With no slips, the text is the prefix followed by two spaces.
        String observacaoHistorico = String.format("Geração de boleto(s) %s ", boletosDTO.stream()
                                                                                         .map(b -> b.getBloqueto() + "/" + b.getExercicioBloqueto())
                                                                                         .collect(Collectors.joining(", ")));
        // One history record per request covers all generated slips, logged under
        // TipoAcaoAtendimento.GERACAO_BOLETO.
        historicoAtendimentoService.createHistoricoAtendimento(observacaoHistorico, TipoAcaoAtendimento.GERACAO_BOLETO);
        // URL resolution depends on the request's porContribuinte flag and works on the DTOs, not
        // the entities. Its returned list replaces boletosDTO in the response.
        List<BloquetoDTO> boletosComUrl = geraBoletoService.resolveUrlImpressaoBoleto(boletosDTO, geraBoletoDTO.getPorContribuinte());
        return ResponseEntity.ok(boletosComUrl);
    }
}
