/*
 * Provides the REST endpoints for carnês: generating them, fetching their printable form,
 * searching them, changing their situation, and starting and downloading batch printing. Each
 * generation endpoint follows the same path: a service creates or finds the carnê, its numeroCarne
 * feeds an AisePdfService fetch, and ImpressaoDTO.from wraps the result. The forma-de-pagamento
 * endpoint reuses a carnê already linked to the débito. It generates a new one only when none
 * exists, and links that one only when the payment form allows it. Situation changes are checked
 * here before they are delegated to CarneService.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.CarneId;
import br.com.ralronex.tributos.domain.TipoFormaPagamento;
import br.com.ralronex.tributos.dto.AtualizaSituacaoCarneDTO;
import br.com.ralronex.tributos.dto.AtualizaSituacaoCarneEmLoteDTO;
import br.com.ralronex.tributos.dto.CarneDTO;
import br.com.ralronex.tributos.dto.CarneIdDTO;
import br.com.ralronex.tributos.dto.CarneResumoDTO;
import br.com.ralronex.tributos.dto.CarneRowDTO;
import br.com.ralronex.tributos.dto.DebitoAgrupadoPorFormaPagamentoDTO;
import br.com.ralronex.tributos.dto.DebitoCarneDTO;
import br.com.ralronex.tributos.dto.FiltroConsultaCarneDTO;
import br.com.ralronex.tributos.dto.GeraCarnePorFormaPagamentoDTO;
import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.enums.MotivoDevolucao;
import br.com.ralronex.tributos.enums.SituacaoCarne;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.AiseCarneService;
import br.com.ralronex.tributos.service.CarneImpressaoLoteService;
import br.com.ralronex.tributos.service.CarneService;
import br.com.ralronex.tributos.service.DebitoCarneService;
import br.com.ralronex.tributos.service.FormaPagamentoService;
import br.com.ralronex.tributos.service.ws.AisePdfService;
import br.com.ralronex.tributos.ws.rest.dto.DebitoCarneAiseDTO;

import java.util.List;
import java.util.Objects;

import javax.validation.Valid;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/carne")
@Slf4j
public class CarneResource {

    private final AiseCarneService aiseCarneService;
    private final AisePdfService aisePdfService;
    private final CarneService carneService;
    private final DebitoCarneService debitoCarneService;
    private final FormaPagamentoService formaPagamentoService;
    private final CarneImpressaoLoteService carneImpressaoLoteService;

    public CarneResource(AiseCarneService aiseCarneService,
                         AisePdfService aisePdfService,
                         CarneService carneService,
                         DebitoCarneService debitoCarneService,
                         FormaPagamentoService formaPagamentoService,
                         CarneImpressaoLoteService carneImpressaoLoteService) {
        this.aiseCarneService = aiseCarneService;
        this.aisePdfService = aisePdfService;
        this.carneService = carneService;
        this.debitoCarneService = debitoCarneService;
        this.formaPagamentoService = formaPagamentoService;
        this.carneImpressaoLoteService = carneImpressaoLoteService;
    }

    @PostMapping
    public ImpressaoDTO geraCarneAise(@RequestBody DebitoCarneAiseDTO params) {
        // Generates the carnê through AiseCarneService, then fetches its PDF by carnê number
        // alone, without the exercício.
        return ImpressaoDTO.from(aisePdfService.fetchCarne(aiseCarneService.geraCarne(params).getNumeroCarne()));
    }

    @PostMapping("/gerar")
    public ImpressaoDTO geraCarne(@RequestBody DebitoCarneDTO debitoCarne) {
        // Follows the same path as geraCarneAise, but generation goes through CarneService from a
        // DebitoCarneDTO.
        return ImpressaoDTO.from(aisePdfService.fetchCarne(carneService.geraCarne(debitoCarne).getNumeroCarne()));
    }

    @PostMapping(path = "/gera-carne-forma-pagamento")
    public ImpressaoDTO geraBloquetoPorFormaPagamento(@RequestBody GeraCarnePorFormaPagamentoDTO params) {

        log.debug("Iniciando geração de carnê do debito {} com forma de pagamento {}", params.getIdDebito(), params.getFormaPagamento());

        // When a carnê already exists for this débito and payment form, it is reused as is.
        // Nothing is generated or associated in that case.
        CarneDTO carneDTO = carneService.findByDebito(params.getIdDebito(), params.getFormaPagamento())
            .map(carne -> {
                log.debug("Encontrado carne {}/{} associado ao débito {}", carne.getNumeroCarne(), carne.getExercicio(), params.getIdDebito());
                return carne;
            })
            .orElseGet(() -> {
                // Reached only when findByDebito is empty. A new carnê is then generated for the
                // requested payment form.
                log.debug("Gerando carnê pois o débito {} não possui carnê associado com a forma de pagamento {}.",
                    params.getIdDebito(), params.getFormaPagamento());

                CarneDTO carne = aiseCarneService.geraCarnePorFormaPagamento(params);

                log.debug("Carnê {}/{} gerado para o débito {}", carne.getNumeroCarne(), carne.getExercicio(), params.getIdDebito());

                // The new carnê is always printed, but it is linked to the débito only when
                // podeAssociarCarneGeradoNoDebito allows it.
                if (podeAssociarCarneGeradoNoDebito(params)) {
                    log.debug("Associando o carnê {} com a forma de pagamento {} no débito {}",
                        carne.getNumeroCarne(), params.getFormaPagamento(), params.getIdDebito());
                    debitoCarneService.associarCarneNoDebito(params.getIdDebito(), carne, params.getFormaPagamento());
                    log.debug("Carnê associado");
                }
                return carne;
            });

        log.debug("Gerando url de impressão para o carne {}/{}", carneDTO.getNumeroCarne(), carneDTO.getExercicio());

        // Printing passes the payment form to fetchCarnePorFormaPagamento, unlike the other
        // generation endpoints, which fetch by number only.
        return ImpressaoDTO.from(aisePdfService.fetchCarnePorFormaPagamento(carneDTO.getNumeroCarne(), params.getFormaPagamento()));
    }

    /**
     * Não deve associar o carnê ao débito se for gerado um carnê para um pagamento à vista.
     *
     * @param params forma de pagamento
     * @return TRUE caso a forma de pagamento for diferente de cota única
     */
    private boolean podeAssociarCarneGeradoNoDebito(GeraCarnePorFormaPagamentoDTO params) {
        // An unknown payment form id yields false, so the carnê is generated and printed but stays
        // unlinked. A COTA_UNICA form also yields false, and any other type yields true.
        return formaPagamentoService.findById(params.getFormaPagamento())
            .map(fp -> !TipoFormaPagamento.COTA_UNICA.equals(fp.getTipoFormaPagamento()))
            .orElse(Boolean.FALSE);
    }

    @PostMapping(path = "/gera-carne-forma-pagamento/gerar")
    public ImpressaoDTO geraCarnePorFormaPagamento(@RequestBody DebitoAgrupadoPorFormaPagamentoDTO params) {
        // Always generates a new carnê from the grouped débitos; no existing carnê is looked up
        // first.
        CarneDTO carneDTO = carneService.geraCarnePorFormaPagamento(params);
        return ImpressaoDTO.from(aisePdfService.fetchCarne(carneDTO.getNumeroCarne()));
    }

    @PostMapping("/consulta")
    public ResponseEntity<Page<CarneRowDTO>> consultaCarnes(@RequestBody @Valid FiltroConsultaCarneDTO dto, Pageable pageable) {
        // @Valid checks the filter before the paged query runs.
        return ResponseEntity.ok(carneService.consultaCarne(dto, pageable));
    }

    @PatchMapping
    public ResponseEntity<Void> atualizaSituacaoCarne(@RequestBody @Valid AtualizaSituacaoCarneDTO dto) {
        // This null check must come before the next one. The next condition calls
        // getMotivoDevolucao().equals, which would throw NullPointerException on a null motivo.
        if (dto.getSituacaoCarne().equals(SituacaoCarne.DEVOLVIDO) && Objects.isNull(dto.getMotivoDevolucao())) {
            throw new EloValidationException("O motivo da devolução é obrigatório.");
        }

        // For DEVOLVIDO with motivo OUTROS, an observação is required. StringUtils.isBlank rejects
        // null, empty and whitespace-only text alike.
        if (dto.getSituacaoCarne().equals(SituacaoCarne.DEVOLVIDO) &&
            dto.getMotivoDevolucao().equals(MotivoDevolucao.OUTROS) && StringUtils.isBlank(dto.getObservacaoDevolucao())) {
            throw new EloValidationException(String.format("A observação da devolução com motivo %s é obrigatório.",
                dto.getMotivoDevolucao().getDescricao()));
        }


        // The update runs only after both checks pass, and success answers 204 with no body.
        carneService.atualizaSituacaoCarne(dto);
        return ResponseEntity.noContent().build();
    }

    @GetMapping("/resumo")
    public ResponseEntity<CarneResumoDTO> getCarne(
        @RequestParam("entidade") Long entidade,
        @RequestParam("exercicio") Long exercicio,
        @RequestParam("carne") Long carne) {
    // The composite key is built in the order entidade, exercício, carnê from three required query
    // parameters.
    return ResponseEntity.ok(carneService.getResumoCarne(new CarneId(entidade, exercicio, carne)));
    }

    @PostMapping("/imprimir-lote")
    public ResponseEntity<Void> imprimirCarneEmLote(@RequestBody @Valid List<CarneIdDTO> carnes) {
        // Batch printing is started with the current user and answered 202. No task id is returned
        // in the body.
        carneService.iniciarImpressaoCarneEmLote(carnes, SecurityUtils.getUserSecurityDTO());
        return ResponseEntity.accepted().build();
    }

    @GetMapping("/imprimir-lote/{idTarefa}/download")
    public ResponseEntity<String> downloadCarneEmLote(@PathVariable Long idTarefa) {
        // The download URL is returned as a plain string body.
        return ResponseEntity.ok(carneImpressaoLoteService.getUrlDownload(idTarefa));
    }

    @GetMapping("/{carne}/{exercicio}/imprimir")
    public ResponseEntity<ImpressaoDTO> imprimirCarne(@PathVariable Long carne, @PathVariable Long exercicio) {
        // The path gives the carnê number first and the exercício second.
        return ResponseEntity.ok(ImpressaoDTO.from(aisePdfService.fetchCarneComExercicio(carne, exercicio)));
    }

    @PostMapping("/consulta/todos-ids")
    public ResponseEntity<List<CarneIdDTO>> consultaTodosCarneIds(@RequestBody @Valid FiltroConsultaCarneDTO dto) {
        // Returns every id that matches the filter, unpaged, in the same CarneIdDTO form that
        // imprimir-lote accepts.
        return ResponseEntity.ok(carneService.consultaTodosCarneIds(dto));
    }

    @PatchMapping("/entregar-lote")
    public ResponseEntity<Void> marcarCarnesEntreguesEmLote(@RequestBody @Valid AtualizaSituacaoCarneEmLoteDTO dto) {
        // Only the carnê list from the request is passed on; no user or situation is sent with it.
        carneService.marcarCarnesEntreguesEmLote(dto.getCarnes());
        return ResponseEntity.noContent().build();
    }
}
