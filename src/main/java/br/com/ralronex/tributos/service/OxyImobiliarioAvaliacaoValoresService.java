/*
 * Computes property appraisal values for a real-estate registration using the appraisal
 * configuration of the main entity for the current fiscal year. The service is registered only
 * when the onpremise profile is not active. Rural registrations return an empty DTO at once,
 * without a configuration lookup or a calculation. The single, batch and changed-area entry points
 * all pass the calculation root to parseResultado. That method rejects any reported inconsistency,
 * rounds each value to two decimals, adds the segment values into the totals and lists only
 * segments that have an id.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.calculo.dto.CadastroCalculoRoot;
import br.com.ralronex.tributos.calculo.dto.CadastroImobiliarioCalculoDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoResultadoDTO;
import br.com.ralronex.tributos.calculo.dto.ImobiliarioSegmentoDTO;
import br.com.ralronex.tributos.calculo.dto.InconsistenciaCalculoDTO;
import br.com.ralronex.tributos.calculo.service.CalculoAvaliacaoExecucaoService;
import br.com.ralronex.tributos.calculo.service.CalculoAvaliacaoService;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.calculo.CalculoAvaliacao;
import br.com.ralronex.tributos.dto.ValoresAvaliacaoImobiliarioDTO;
import br.com.ralronex.tributos.dto.ValoresImobiliarioSegmentoDTO;
import br.com.ralronex.tributos.params.ImobiliarioSegmentoParams;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Service;

@Service
@Profile("!onpremise")
@RequiredArgsConstructor
public class OxyImobiliarioAvaliacaoValoresService implements ImobiliarioAvaliacaoValoresService {

    private final CalculoAvaliacaoExecucaoService calculoAvaliacaoExecucaoService;
    private final CalculoAvaliacaoService calculoAvaliacaoService;
    private final ContextService contextService;

    @Override
    public ValoresAvaliacaoImobiliarioDTO calcularValoresAvaliacao(Long tipoCadastro, Long cadastroGeral) {
        // Rural registrations need no calculation, so the caller gets a DTO with default values.
        if (TipoCadastro.RURAL.getValue().equals(tipoCadastro)) {
            return new ValoresAvaliacaoImobiliarioDTO();
        }

        // A missing configuration for the current year stops the call with an exception that names
        // the year.
        Long exercicio = contextService.getExercicioAtual();
        CalculoAvaliacao avaliacao = calculoAvaliacaoService.findByEntidadeAndExercicio(contextService.getEntidadePrincipal(), exercicio)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi encontrada configuração de cálculo de avaliação para o exercício de %d.", exercicio)));

        // Limits the calculation to one registration; tipoCadastro 1 and cadastroGeral 500 give
        // "cadastrogeral.tipocadastro = 1 and cadastrogeral.cadastrogeral = 500".
        String filtro = String.format("cadastrogeral.tipocadastro = %d and cadastrogeral.cadastrogeral = %d",
                tipoCadastro, cadastroGeral);
        List<CadastroCalculoRoot<Long>> result = calculoAvaliacaoExecucaoService.calcular(
                Collections.singletonList(avaliacao),
                exercicio,
                filtro,
                false,
                LocalDate.now()
        );

        // An empty result means the filter matched nothing. Otherwise only the first root is used,
        // because the filter targets a single registration.
        if (result.isEmpty()) {
            throw new EloValidationException(String.format("Falha ao calcular a avaliação do cadastro geral %d/%d.", tipoCadastro, cadastroGeral));
        }

        return parseResultado(result.get(0), avaliacao);
    }

    @Override
    public Map<Long, ValoresAvaliacaoImobiliarioDTO> calcularValoresAvaliacao(Long tipoCadastro, List<Long> cadastrosGerais) {
        // LinkedHashMap keeps the input order. A repeated id is calculated again and keeps a
        // single entry, and an empty list gives an empty map. Any exception from one registration
        // aborts the whole call and discards the partial map.
        Map<Long, ValoresAvaliacaoImobiliarioDTO> valoresPorCadastro = new LinkedHashMap<>();

        for (Long cadastroGeral : cadastrosGerais) {
            valoresPorCadastro.put(cadastroGeral, calcularValoresAvaliacao(tipoCadastro, cadastroGeral));
        }

        return valoresPorCadastro;
    }

    @Override
    public ValoresAvaliacaoImobiliarioDTO calcularValoresSegmento(ImobiliarioSegmentoParams params) {
        if (TipoCadastro.RURAL.getValue().equals(params.getTipoCadastro())) {
            return new ValoresAvaliacaoImobiliarioDTO();
        }

        Long exercicio = contextService.getExercicioAtual();
        CalculoAvaliacao avaliacao = calculoAvaliacaoService.findByEntidadeAndExercicio(contextService.getEntidadePrincipal(), exercicio)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi encontrada configuração de cálculo de avaliação para o exercício de %d.", exercicio)));

        // Passes params straight through so the calculation can use the segment area given there
        // in place of the stored one.
        CadastroCalculoRoot<Long> result = calculoAvaliacaoExecucaoService.calcularSegmentoComAreaAlterada(avaliacao, params);
        return parseResultado(result, avaliacao);
    }

    private ValoresAvaliacaoImobiliarioDTO parseResultado(CadastroCalculoRoot<Long> root, CalculoAvaliacao calculoAvaliacao) {
        // All inconsistency messages are joined into one exception, so messages "A" and "B" give
        // "Erro ao realizar o cálculo de avaliação: A, B".
        if (!root.getInconsistencias().isEmpty()) {
            String inconsistencias = root.getInconsistencias()
                    .stream()
                    .map(InconsistenciaCalculoDTO::getMessage)
                    .collect(Collectors.joining(", "));
            throw new EloValidationException(String.format("Erro ao realizar o cálculo de avaliação: %s", inconsistencias));
        }

        ValoresAvaliacaoImobiliarioDTO dto = new ValoresAvaliacaoImobiliarioDTO();

        // Results are keyed by the configuration object. When the root has no entry, the DTO keeps
        // its defaults and the segment sums below start from those defaults.
        Optional<CalculoResultadoDTO> resultadoGeral = Optional.ofNullable(root.getResultadoAvaliacao().get(calculoAvaliacao));
        resultadoGeral.ifPresent(resultado -> {
            Optional.ofNullable(resultado.getValorVenalPredial())
                    .map(BigDecimal::valueOf)
                    .map(this::arredondaValor)
                    .ifPresent(dto::setValorVenalPredial);
            Optional.ofNullable(resultado.getValorVenalTerritorial())
                    .map(BigDecimal::valueOf)
                    .map(this::arredondaValor)
                    .ifPresent(dto::setValorVenalTerritorial);
            Optional.ofNullable(resultado.getValorVenalPredialITBI())
                    .map(BigDecimal::valueOf)
                    .map(this::arredondaValor)
                    .ifPresent(dto::setValorVenalPredialITBI);
            Optional.ofNullable(resultado.getValorVenalTerritorialITBI())
                    .map(BigDecimal::valueOf)
                    .map(this::arredondaValor)
                    .ifPresent(dto::setValorVenalTerritorialITBI);
        });

        // Every child is cast to CadastroImobiliarioCalculoDTO; a child of another type throws
        // ClassCastException.
        List<ValoresImobiliarioSegmentoDTO> segmentos = root.getChildren().stream()
                .map(child -> {
                    ImobiliarioSegmentoDTO segmento = ((CadastroImobiliarioCalculoDTO) child).getSegmento();
                    CalculoResultadoDTO resultadoSegmento = child.getResultadoAvaliacao().get(calculoAvaliacao);

                    // A segment without a result, or without a predial value, adds zero but still
                    // appears in the segment list.
                    BigDecimal valorVenalPredial = Optional.ofNullable(resultadoSegmento)
                            .map(CalculoResultadoDTO::getValorVenalPredial)
                            .map(BigDecimal::valueOf)
                            .map(this::arredondaValor)
                            .orElse(BigDecimal.ZERO);
                    BigDecimal valorVenalPredialItbi = Optional.ofNullable(resultadoSegmento)
                            .map(CalculoResultadoDTO::getValorVenalPredialITBI)
                            .map(BigDecimal::valueOf)
                            .map(this::arredondaValor)
                            .orElse(BigDecimal.ZERO);

                    // Segment predial values add onto the root totals, so these getters must
                    // return non-null even when the root set nothing. Root 100.00 plus segments
                    // 50.004 (rounded to 50.00) and 25.00 gives 175.00.
                    dto.setValorVenalPredial(dto.getValorVenalPredial().add(valorVenalPredial));
                    dto.setValorVenalPredialITBI(dto.getValorVenalPredialITBI().add(valorVenalPredialItbi));

                    // Unlike the predial values, territorial values are added only when the
                    // segment reports them.
                    Optional.ofNullable(resultadoSegmento)
                            .map(CalculoResultadoDTO::getValorVenalTerritorial)
                            .map(BigDecimal::valueOf)
                            .map(this::arredondaValor)
                            .ifPresent(valorVenalTerritorial -> dto.setValorVenalTerritorial(dto.getValorVenalTerritorial().add(valorVenalTerritorial)));
                    Optional.ofNullable(resultadoSegmento)
                            .map(CalculoResultadoDTO::getValorVenalTerritorialITBI)
                            .map(BigDecimal::valueOf)
                            .map(this::arredondaValor)
                            .ifPresent(valorVenalTerritorialItbi -> dto.setValorVenalTerritorialITBI(dto.getValorVenalTerritorialITBI().add(valorVenalTerritorialItbi)));

                    // Segments without an id still count toward the totals above; the null is
                    // removed by the filter that follows, so they are left out of the list.
                    if (Objects.isNull(segmento.getIdsegmento())) {
                        return null;
                    }

                    ValoresImobiliarioSegmentoDTO segmentoDto = new ValoresImobiliarioSegmentoDTO();
                    segmentoDto.setSequencia(segmento.getSequencia().intValue());
                    segmentoDto.setTipoSegmento(segmento.getTiposegmento().intValue());
                    segmentoDto.setDescricaoTipoSegmento(segmento.getDescricaotiposegmento());
                    // The area goes through a double before becoming a BigDecimal, so it keeps the
                    // double's decimal form, not the source scale.
                    segmentoDto.setAreaConstruida(BigDecimal.valueOf(segmento.getAreaconstruida().doubleValue()));
                    segmentoDto.setValorVenalPredial(valorVenalPredial);
                    segmentoDto.setValorVenalPredialItbi(valorVenalPredialItbi);
                    return segmentoDto;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        dto.setSegmentos(segmentos);
        return dto;
    }

    /**
     * HALF_EVEN rounds ties to the even digit: 10.125 becomes 10.12, and 10.135 becomes 10.14.
     */
    private BigDecimal arredondaValor(BigDecimal valor) {
        return valor.setScale(2, RoundingMode.HALF_EVEN);
    }
}
