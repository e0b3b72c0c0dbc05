/*
 * Serves negotiated payments: it lists open debits with acréscimos for the current main entity and
 * simulates how a value or a set of credits is apportioned across debits. Generation, reversal and
 * boleto reissue are routed to the judicial or the general negotiation service by negotiation
 * type. Only judicial negotiations support reversal and reissue, and any other type gets an
 * EloValidationException naming the type. Records are looked up through the inherited findById.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.PagamentoNegociado;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCredito;
import br.com.ralronex.tributos.dto.BloquetoDTO;
import br.com.ralronex.tributos.dto.CreditoPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.DebitoPagamentoNegociadoComTotalizadorDTO;
import br.com.ralronex.tributos.dto.DebitoPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoPagamentoNegociado;
import br.com.ralronex.tributos.dto.FiltroSimulacaoPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.ParametrosPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.acrescimo.CalculaAcrescimoBaseDTO;
import br.com.ralronex.tributos.dto.negociacaodebito.EstornoNegociacaoDebitoParamsDTO;
import br.com.ralronex.tributos.enums.FonteValorPagamentoNegociado;
import br.com.ralronex.tributos.enums.negociacaodebito.TipoNegociacao;
import br.com.ralronex.tributos.exception.negociacaodebito.NegociacaoDebitoNotFoundException;
import br.com.ralronex.tributos.repository.DebitoEmAbertoRepository;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.negociacaodebito.NegociacaoJudicialService;
import br.com.ralronex.tributos.service.negociacaodebito.NegociacaoPagamentoService;
import br.com.ralronex.tributos.service.pagamentocredito.PagamentoCreditoContextService;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@RequiredArgsConstructor
@Service
public class PagamentoNegociadoService extends CrudService<PagamentoNegociado, Long> {

    private final CalculoAcrescimoService calculoAcrescimoService;
    private final ContextService contextService;
    private final DebitoEmAbertoRepository debitoEmAbertoRepository;
    private final FormaPagamentoService formaPagamentoService;
    private final NegociacaoPagamentoService negociacaoPagamentoService;
    private final NegociacaoJudicialService negociacaoJudicialService;
    private final PagamentoCreditoContextService pagamentoCreditoContextService;

    /**
     * The entity comes from the request context, not the filter. Acréscimos are computed only when
     * debits exist, using the default payment form for the filter's exercício (an empty Optional
     * when it is null) and the filter's reference date. The debits are then regrouped by parcel
     * key, and an empty result skips both calls and yields an empty totalizer.
     */
    public DebitoPagamentoNegociadoComTotalizadorDTO findDebitos(final FiltroConsultaDebitoPagamentoNegociado filtro) {
        Long entidade = contextService.getEntidadePrincipal();
        List<DebitoPagamentoNegociadoDTO> debitos = debitoEmAbertoRepository.loadDebitosPagamentoNegociado(filtro, entidade);

        if (!debitos.isEmpty()) {
            final FormaPagamento formaPagamento = formaPagamentoService
                    .findFormaPagamentoPadrao(Optional.ofNullable(filtro.getExercicioFormaPagamento()));
            debitos = calculoAcrescimoService.calculaAcrescimos(
                    debitos, formaPagamento.getId(), filtro.getDataReferencia(), Boolean.TRUE);
            debitos = CalculaAcrescimoBaseDTO.agruparPorParcelaChaveComIdDebito(debitos);
        }

        return new DebitoPagamentoNegociadoComTotalizadorDTO(debitos);
    }

    /**
     * With CREDITOS as the value source, at least one credit id is required; the credits are
     * loaded, the filter apportions them, and the result also carries the credits used. Any other
     * source apportions without credits. In both cases the debits are read back from the filter
     * after gerarRateioNegociacao runs.
     */
    public DebitoPagamentoNegociadoComTotalizadorDTO gerarSimulacaoPagamentoNegociado(
            final FiltroSimulacaoPagamentoNegociadoDTO filtro) {
        if (FonteValorPagamentoNegociado.CREDITOS.equals(filtro.getFonteValorPagamentoNegociado())) {

            if (filtro.getCreditos().isEmpty()) {
                throw new EloValidationException("Deve ser informado ao menos um crédito para realizar a simulação");
            }

            final List<PagamentoCredito> creditos = getCreditosById(filtro.getCreditos());
            final List<CreditoPagamentoNegociadoDTO> creditosUtilizados = filtro.gerarRateioNegociacao(creditos);

            return new DebitoPagamentoNegociadoComTotalizadorDTO(filtro.getDebitos(), creditosUtilizados);
        } else {
            filtro.gerarRateioNegociacao();
        }
        return new DebitoPagamentoNegociadoComTotalizadorDTO(filtro.getDebitos());
    }

    public List<PagamentoCredito> getCreditosById(List<Long> creditos) {
        return pagamentoCreditoContextService.getCredito().findAllById(creditos);
    }

    /**
     * Only JUDICIAL goes to the judicial service; every other type, including null, goes to the
     * general negotiation service.
     */
    public PagamentoNegociado gerar(ParametrosPagamentoNegociadoDTO dto) {
        if (TipoNegociacao.JUDICIAL.equals(dto.getFiltro().getTipoNegociacao())) {
            return negociacaoJudicialService.gerar(dto);
        }
        return negociacaoPagamentoService.gerar(dto);
    }

    /**
     * An unknown id raises NegociacaoDebitoNotFoundException before the type is checked.
     */
    public PagamentoNegociado estornar(final Long id, EstornoNegociacaoDebitoParamsDTO dto) {
        final PagamentoNegociado negociacao = findById(id).orElseThrow(() -> new NegociacaoDebitoNotFoundException(id));
        if (TipoNegociacao.JUDICIAL.equals(negociacao.getTipoNegociacao())) {
            return negociacaoJudicialService.estornar(negociacao, dto);
        }
        throw new EloValidationException(String.format("Estorno não foi implementada para a negociação de %s",
                negociacao.getTipoNegociacao()));
    }

    /**
     * Same lookup and type rule as estornar; the new due date is passed unchanged to the judicial
     * service.
     */
    public List<BloquetoDTO> reemitirBoleto(Long id, LocalDate dataVencimento) {
        final PagamentoNegociado negociacao = findById(id).orElseThrow(() -> new NegociacaoDebitoNotFoundException(id));
        if (TipoNegociacao.JUDICIAL.equals(negociacao.getTipoNegociacao())) {
            return negociacaoJudicialService.reemitirBoleto(negociacao, dataVencimento);
        }
        throw new EloValidationException(String.format("Reemissão de boleto não foi implementada para a negociação de %s",
                negociacao.getTipoNegociacao()));
    }
}
