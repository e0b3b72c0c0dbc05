/*
 * Runs the surcharge calculation of CalculoAcrescimoService for one AcrescimoDTO or a list of
 * them. Each DTO is first stamped with the context's main entidade and current exercicio, and the
 * elapsed time is logged at debug. The single-DTO path gives the calculator no preloaded data
 * (Optional.empty). The list path loads the needed reference lists once through
 * createNecessariasCalculaAcrescimo and shares them across all items. The input DTOs are mutated
 * in place.
 */
package br.com.ralronex.tributos.service.acrescimo;

import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;

import com.google.common.base.Stopwatch;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

/**
 *
 * Este service simula o cálculo do acréscimo.
 *
 */
@Service
@Slf4j
public class SimulacaoAcrescimoService {

    private final CalculoAcrescimoService calculoAcrescimoService;
    private final ContextService contextService;

    public SimulacaoAcrescimoService(CalculoAcrescimoService calculoAcrescimoService, ContextService contextService) {
        this.calculoAcrescimoService = calculoAcrescimoService;
        this.contextService = contextService;
    }

    public AcrescimoDTO simular(AcrescimoDTO params) {
        final Long entidade = contextService.getEntidadePrincipal();
        final Long exercicio = contextService.getExercicioAtual();

        // Overwrites any exercicio or entidade the caller already set on the DTO.
        params.setExercicio(exercicio);
        params.setEntidade(entidade);

        Stopwatch stopwatch = Stopwatch.createStarted();
        AcrescimoDTO result = calculoAcrescimoService.calculaAcrescimos(params, Optional.empty());
        stopwatch.stop();

        log.debug("{} ms para calcular o acrescimo", stopwatch.elapsed(TimeUnit.MILLISECONDS));

        return result;
    }

    /**
     * Per-item helper for the list path. Optional.ofNullable turns null lists into an empty
     * Optional rather than failing.
     */
    private AcrescimoDTO simular(AcrescimoDTO params, final Long entidade, final Long exercicio, final ListasNecessariasCalculaAcrescimoDTO listasNecessarias) {
        params.setExercicio(exercicio);
        params.setEntidade(entidade);

        return calculoAcrescimoService.calculaAcrescimos(params, Optional.ofNullable(listasNecessarias));
    }

    public List<AcrescimoDTO> simular(List<AcrescimoDTO> params) {
        final Long entidade = contextService.getEntidadePrincipal();
        final Long exercicio = contextService.getExercicioAtual();

        // Loaded once before the loop so every item reuses the same lists.
        ListasNecessariasCalculaAcrescimoDTO listasNecessarias = calculoAcrescimoService.createNecessariasCalculaAcrescimo();

        Stopwatch stopwatch = Stopwatch.createStarted();
        // Null entries stay null at the same position, so the response lines up index by index
        // with the input; Collectors.toList accepts the nulls.
        List<AcrescimoDTO> response = params.stream().map(param -> Objects.nonNull(param) ? simular(param, entidade, exercicio, listasNecessarias) : null).collect(Collectors.toList());
        stopwatch.stop();
        // The logged count is the input size, including any null entries.
        log.debug("{} ms para calcular {} valores.", stopwatch.elapsed(TimeUnit.MILLISECONDS), params.size());
        return response;
    }
}
