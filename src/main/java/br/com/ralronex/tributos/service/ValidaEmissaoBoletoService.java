/*
 * Decides whether boletos may be issued for a list of open debts, either marking each refused debt
 * with emiteBoleto false or throwing on the first refusal when exibeErro is true.
 * validaEmissaoBoleto runs the strict mode and then rejects debts that have a pending cancellation
 * approval. podeEmitirBoleto loads the parcelamentos and their parameters once for the whole list,
 * then runs the per-debt checks in a fixed order. Two general parameters of the tax module switch
 * checks on: blocking of electronically filed debts and the approval process.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamento;
import br.com.ralronex.tributos.domain.parcelamento.Parcelamento;
import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;
import br.com.ralronex.tributos.dto.acrescimo.CalculaAcrescimoBaseDTO;
import br.com.ralronex.tributos.enums.SituacaoSolicitacaoAprovacaoEnum;
import br.com.ralronex.tributos.enums.TipoAprovacaoEnum;
import br.com.ralronex.tributos.repository.ValidaEmissaoBoletoRepository;
import br.com.ralronex.tributos.repository.parcelamento.ParcelamentoRepository;
import br.com.ralronex.tributos.service.exception.GeraBoletoException;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@RequiredArgsConstructor
@Transactional
public class ValidaEmissaoBoletoService {

    private final ParametroGeralService parametroGeralService;
    private final ValidaEmissaoBoletoRepository validaEmissaoBoletoRepository;
    private final ParcelamentoBloqueioService parcelamentoBloqueioService;
    private final ParcelamentoRepository parcelamentoRepository;

    public void validaEmissaoBoleto(List<DebitoEmAbertoDTO> listDebitoParcelaReceita) {
        // Strict mode: any refused debt throws, so the cancellation check below runs only when
        // every debt passed.
        podeEmitirBoleto(listDebitoParcelaReceita, true, false);
        validaProcessoCancelamento(
                listDebitoParcelaReceita.stream().map(DebitoEmAbertoDTO::getIdDebitoParcelaReceita).toList()
        );
    }

    /**
     * exibeErro is unboxed in the loop, so it must not be null; with false, refused debts only get
     * emiteBoleto false and the loop goes on with the rest.
     */
    public void podeEmitirBoleto(List<DebitoEmAbertoDTO> listDebitoParcelaReceita, Boolean exibeErro, Boolean validaEmissaoPorContribuinte) {
        // Read once per call, not per debt, so one setting applies to the whole list.
        var bloqueiaAjuizamentoEletronico = parametroGeralService.getParamValueAsBoolean(
                ParametroGeralEnum.AJUIZAMENTO_BLOQUEIA_BOLETO_ATENDIMENTO, ModuloEnum.MODULO_TRIBUTARIO.getValue()
        );

        // Both maps are built before the loop so the repository is queried once per call rather
        // than once per debt.
        var parcelamentos = getParcelamentosByIds(listDebitoParcelaReceita);
        var params = getParamsByParcelamentos(parcelamentos);

        listDebitoParcelaReceita.forEach(debito ->
                {
                    if (exibeErro) {
                        // Runs before the other checks of the same debt, so it only sees an
                        // emiteBoleto false that the debt already carried on arrival.
                        validaConfiguracaoGuia(debito);
                    }
                    validaSituacaoParcela(debito, exibeErro);
                    if (bloqueiaAjuizamentoEletronico) {
                        validaAjuizamentoEletronico(debito, exibeErro);
                    }
                    if (Boolean.TRUE.equals(validaEmissaoPorContribuinte)) {
                        validaDebitoPorContribuinte(debito, exibeErro);
                    }
                    // Debts outside a parcelamento skip both checks, which also keeps the id
                    // lookup in the maps from being reached with null.
                    if (Objects.nonNull(debito.getIdParcelamento())) {
                        validateBloqueioGeracaoCarnePorParcelasVencidas(debito, parcelamentos, exibeErro);
                        validaParamParcelamento(debito, params, exibeErro);
                    }
                }
        );
    }

    public void validaParamParcelamento(DebitoEmAbertoDTO debito, Map<Long, ParamParcelamento> params, Boolean exibeErro) {
        // Without a ParamParcelamento for this parcelamento, or without an earliest allowed date,
        // dataInicial stays null and the range check is skipped.
        LocalDate dataInicial = Optional.ofNullable(params.get(debito.getIdParcelamento()))
                .map(ParamParcelamento::getDataPermitidaMaisAntiga)
                .orElse(null);
        // The allowed range ends today, e.g. earliest date 2020-01-01 on a call made 2024-05-10
        // gives the range 2020-01-01 to 2024-05-10.
        LocalDate dataFinal = LocalDate.now();

        if (Objects.nonNull(dataInicial) && !debito.isCompetenciaVencimentoEntre(dataInicial, dataFinal)) {
            debito.setEmiteBoleto(Boolean.FALSE);
            if(Boolean.TRUE.equals(exibeErro)) {
                throw GeraBoletoException.vencimentoForaDaFaixaPermitida(debito.getTipoCadastro(), debito.getCadastroGeral(),
                        debito.getExercicio(), debito.getDivida(), debito.getSubDivida(), debito.getParcela(),
                        debito.getDataVencimento(), dataInicial, dataFinal);
            }
        }
    }

    /**
     * Checks run in order and only the first matching block applies; a disabled block returns
     * before any block is tested.
     */
    public void validateBloqueioGeracaoCarnePorParcelasVencidas(DebitoEmAbertoDTO debito, Map<Long, Parcelamento> parcelamentos, Boolean exibeErro) {
        Parcelamento parcelamento = parcelamentos.get(debito.getIdParcelamento());
        if (parcelamento == null) {
            // Thrown even when exibeErro is false, because without the entity no block rule can be
            // evaluated.
            throw new EloValidationException(String.format("Não foi possível encontrar o parcelamento %d.", debito.getIdParcelamento()));
        } else if (Boolean.TRUE.equals(parcelamentoBloqueioService.bloqueioEmissaoCarneDesativado(parcelamento))) {
            return;
        } else if (Boolean.TRUE.equals(parcelamentoBloqueioService.bloqueiaGeracaoCarne(parcelamento))) {
            debito.setEmiteBoleto(Boolean.FALSE);
            if(Boolean.TRUE.equals(exibeErro)) {
                throw new EloValidationException(String.format("Emissão de carnês não permitido para débito %d/%d/%d.", debito.getExercicio(), debito.getDivida() ,debito.getSubDivida()));
            }
        } else if (Boolean.TRUE.equals(parcelamentoBloqueioService.bloqueiaGeracaoCarnePrimeiraParcelaVencida(parcelamento))) {
            debito.setEmiteBoleto(Boolean.FALSE);
            if(Boolean.TRUE.equals(exibeErro)) {
                throw new EloValidationException(String.format("Emissão de carnês não permitido para débito %d/%d/%d pois a primeira parcela em aberto e vencida.", debito.getExercicio(), debito.getDivida() ,debito.getSubDivida()));
            }
        } else if (Boolean.TRUE.equals(parcelamentoBloqueioService.bloqueiaGeracaoCarnePorNumeroParcelasVencidas(parcelamento))) {
            debito.setEmiteBoleto(Boolean.FALSE);
            if(Boolean.TRUE.equals(exibeErro)) {
                throw new EloValidationException(String.format("Emissão de carnês não permitido para débito %d/%d/%d pois limite de parcelas vencidas foi atingido.", debito.getExercicio(), debito.getDivida() ,debito.getSubDivida()));
            }
        }
    }

    /**
     * Keys are parcelamento ids, unique because they come from a map keyed by id. Parcelamentos
     * with a null ParamParcelamento are left out of the map.
     */
    @NotNull
    public Map<Long, ParamParcelamento> getParamsByParcelamentos(Map<Long, Parcelamento> parcelamentos) {
        if(parcelamentos.isEmpty()) {
            return Map.of();
        } else {
            log.debug("podeEmitirBoleto - Mapeandos os parâmetros dos parcelamentos com ids: {}", parcelamentos.values().stream().map(Parcelamento::getId).toList());

            // The null filter is needed because Collectors.toMap throws on null values.
            return parcelamentos.values().stream().filter(p -> Objects.nonNull(p.getParamParcelamento())).collect(Collectors.toMap(Parcelamento::getId, Parcelamento::getParamParcelamento));
        }
    }

    @NotNull
    public Map<Long, Parcelamento> getParcelamentosByIds(List<DebitoEmAbertoDTO> debitos) {
        Set<Long> ids = debitos.stream()
                .map(CalculaAcrescimoBaseDTO::getIdParcelamento)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        // Tests the debt list, not the id set, so a non-empty list whose debts all lack
        // idParcelamento still calls findAllById with an empty set.
        if(debitos.isEmpty()) {
            return Map.of();
        } else {
            // Keys come from the loaded entities, so ids with no stored parcelamento are absent
            // and later trigger the not-found error.
            return parcelamentoRepository.findAllById(ids).stream()
                    .collect(Collectors.toMap(Parcelamento::getId, p -> p));
        }
    }

    private void validaAjuizamentoEletronico(DebitoEmAbertoDTO debito, Boolean exibeErro) {
        if (debito.isAjuizadoEletronicamente()) {
            debito.setEmiteBoleto(false);
            if (exibeErro){
                throw GeraBoletoException.debitoAjuizadoEletronicamente(debito);
            }
        }
    }

    private void validaConfiguracaoGuia(DebitoEmAbertoDTO debito) {
        // Throws regardless of exibeErro, but podeEmitirBoleto only calls it in strict mode.
        if (!debito.getEmiteBoleto()) {
            throw GeraBoletoException.guiaNaoEmiteBoleto(debito.getDivida(), debito.getExercicio());
        }
    }

    private void validaSituacaoParcela(DebitoEmAbertoDTO debito, Boolean exibeErro) {
        var tipoSituacaoParcela = TipoSituacaoParcela.fromValue(debito.getTipoSituacaoParcela());

        // Only these three situations block issuing; every other situation passes.
        if (
                TipoSituacaoParcela.RECURSO_ADMINISTRATIVO.equals(tipoSituacaoParcela)
                        || TipoSituacaoParcela.SUBJUDICE.equals(tipoSituacaoParcela)
                        || TipoSituacaoParcela.DIVIDA_SUSPENSA.equals(tipoSituacaoParcela)
        ) {
            debito.setEmiteBoleto(false);
            if (exibeErro) {
                throw GeraBoletoException.situacaoParcelaInvalida(tipoSituacaoParcela.getDescricao(), debito.getExercicio(), debito.getDivida(), debito.getSubDivida(), debito.getParcela());
            }
        }
    }

    private void validaDebitoPorContribuinte(DebitoEmAbertoDTO debito, Boolean exibeErro) {
        // A null porContribuinte counts as false and leaves the debt allowed.
        if (Boolean.TRUE.equals(debito.getPorContribuinte())) {
            debito.setEmiteBoleto(false);
            if (exibeErro) {
                throw GeraBoletoException.debitoReparcelamentoPorContribuinte();
            }
        }
    }

    public void validaProcessoCancelamento(List<Long> idsDebitoParcelaReceita) {
        // Only an explicit false skips the check; a null parameter value still queries the pending
        // approvals.
        if (Boolean.FALSE.equals(utilizaAprovacaoProcesso())) {
            return;
        }

        var debitosComSolicitacaoAprovacao = validaEmissaoBoletoRepository.findDebitoComSolicitacaoAprovacaoEmAberto(
                idsDebitoParcelaReceita,
                SituacaoSolicitacaoAprovacaoEnum.PENDENTE,
                TipoAprovacaoEnum.CANCELAMENTO
        );
        // Throws whenever one pending cancellation approval exists, with no non-throwing mode,
        // listing the debts found.
        if (!debitosComSolicitacaoAprovacao.isEmpty()) {
            throw GeraBoletoException.debitoPossuiSolicitacaoAprovacao(debitosComSolicitacaoAprovacao);
        }
    }

    private Boolean utilizaAprovacaoProcesso() {
        return parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_APROVACAO_PROCESSO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

}
