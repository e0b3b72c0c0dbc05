/*
 * Manages monthly monetary updates of installment debts: paged RSQL search, existence checks by
 * entity, year, month and type, marking an update as reversed from its reversal record, and
 * listing and totalling its items. The totalizer path runs getTotalizadorAtualizacaoMonetaria into
 * the repository total. It then resolves the entity's correction form for the update's year and
 * reads the composite index value for the same month one year earlier. The totalled percentage is
 * replaced by that index value when the two differ by no more than the rounding margin.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlSpecification;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.acrescimo.IndiceComposto;
import br.com.ralronex.tributos.domain.acrescimo.ValorIndice;
import br.com.ralronex.tributos.domain.parcelamento.AtualizacaoMonetaria;
import br.com.ralronex.tributos.domain.parcelamento.EstornoAtualizacaoMonetaria;
import br.com.ralronex.tributos.domain.parcelamento.TipoAtualizacaoMonetaria;
import br.com.ralronex.tributos.dto.AtualizacaoMonetariaSearchDTO;
import br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento.AtualizacaoMonetariaItemDTO;
import br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento.AtualizacaoMonetariaParcelamentoParams;
import br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento.FiltroItensAtualizacaoMonetariaDTO;
import br.com.ralronex.tributos.dto.atualizacaomonetariaparcelamento.TotalizadorAtualizacaoMonetariaDTO;
import br.com.ralronex.tributos.repository.atualizacaomonetaria.AtualizacaoMonetariaParcelamentoRepository;
import br.com.ralronex.tributos.repository.parcelamento.AtualizacaoMonetariaRepository;
import br.com.ralronex.tributos.service.acrescimo.calculo.correcao.CalculoCorrecaoUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Objects;
import java.util.Optional;

import javax.persistence.EntityManager;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
@Slf4j
@AllArgsConstructor
public class AtualizacaoMonetariaService extends CrudService<AtualizacaoMonetaria, Long> {

  private final AtualizacaoMonetariaRepository atualizacaoMonetariaRepository;
  private final AtualizacaoMonetariaParcelamentoRepository atualizacaoMonetariaParcelamentoRepository;
  private final EstornoAtualizacaoMonetariaService estornoAtualizacaoMonetariaService;
  private final EntidadeCorrecaoService entidadeCorrecaoService;
  private final EntityManager em;
  /**
   * Largest absolute gap between the summed parcel percentage and the correction index value that
   * is still treated as rounding noise and snapped to the index value.
   */
  private static final BigDecimal TOTALIZADOR_MARGEM_ARREDONDAMENTO = new BigDecimal("0.001");

  public Page<AtualizacaoMonetariaSearchDTO> findByRsqlFilter(String rsqlFilter,
      Pageable pageable) {
    // When the filter is null or blank the specification stays null, and Spring Data's findAll
    // then applies no restriction, returning every update paged.
    Specification<AtualizacaoMonetaria> specification = null;
    if (Objects.nonNull(rsqlFilter) && !rsqlFilter.isBlank()) {
      specification = Specification.where(new RsqlSpecification<>(em, rsqlFilter));
    }

    return atualizacaoMonetariaRepository.findAll(specification, pageable)
        .map(AtualizacaoMonetariaSearchDTO::from);
  }

  public boolean existsAtualizacaoRealizadaNoMes(Long entidade, Long exercicio, Long mes,
      TipoAtualizacaoMonetaria tipo) {
    // Only updates not yet reversed count, so a reversed update in the same month does not block a
    // new one; year and month are narrowed to int for the repository.
    return atualizacaoMonetariaRepository.existsByEntidadeEqualsAndAnoEqualsAndMesAndTipoAndEstornadoEquals(
        entidade, exercicio.intValue(), mes.intValue(), tipo, false
    );
  }

  public boolean existsDebitoByFiltro(AtualizacaoMonetariaParcelamentoParams params) {
    return atualizacaoMonetariaParcelamentoRepository.existsByFiltro(params);
  }

  public boolean possuiItensEstornados(Long id) {
    return atualizacaoMonetariaRepository.existsItensEstornadosById(id);
  }

  public AtualizacaoMonetaria marcarComoEstornado(Long idEstornoAtualizacaoMonetaria) {
    // Fails with a validation error when the reversal id is unknown; otherwise the update to
    // reverse is reached through the reversal, not loaded by its own id.
    EstornoAtualizacaoMonetaria estorno = estornoAtualizacaoMonetariaService
        .findById(idEstornoAtualizacaoMonetaria)
        .orElseThrow(() -> new EloValidationException(
            String.format("Não foi possível encontrar um estorno com o id %d.",
                idEstornoAtualizacaoMonetaria
            )));
    AtualizacaoMonetaria atualizacao = estorno.getAtualizacaoMonetaria();
    // Reversal time is the server clock at this call, while user and reason are copied from the
    // reversal record.
    atualizacao.setDataEstorno(LocalDateTime.now());
    atualizacao.setUsuarioEstorno(estorno.getUsuario());
    atualizacao.setMotivoEstorno(estorno.getObservacao());
    atualizacao.setEstornado(Boolean.TRUE);
    return super.save(atualizacao, null);
  }

  @Override
  public void delete(Long id) {
    // An unknown id is ignored rather than raising an error.
    findById(id).ifPresent(atualizacao -> delete(atualizacao, null));
  }

  public Page<AtualizacaoMonetariaItemDTO> searchItensById(Long id,
      FiltroItensAtualizacaoMonetariaDTO params, Boolean agrupadoPorDebito, Pageable pageable) {
    return atualizacaoMonetariaParcelamentoRepository.searchItens(id, params, agrupadoPorDebito,
        pageable
    );
  }

  public TotalizadorAtualizacaoMonetariaDTO getTotalizadorAtualizacaoMonetaria(Long id,
      FiltroItensAtualizacaoMonetariaDTO filtro) {
    TotalizadorAtualizacaoMonetariaDTO dto =
        atualizacaoMonetariaParcelamentoRepository.getTotalizador(id, filtro);
    // If the update itself is not found, the repository totals are returned unchanged.
    findById(id).ifPresent(
        atualizacao -> adjustTotalizadorPercentualParcelaIfArredondamento(dto, atualizacao));

    return dto;
  }

  private void adjustTotalizadorPercentualParcelaIfArredondamento(
      TotalizadorAtualizacaoMonetariaDTO dto, AtualizacaoMonetaria atualizacaoMonetaria) {
    BigDecimal valorIndiceCorrecao = findValorIndiceCorrecao(atualizacaoMonetaria);
    // A zero or negative index value leaves the percentage untouched, as does any difference
    // outside the margin.
    if (valorIndiceCorrecao.compareTo(BigDecimal.ZERO) > 0
        && isDiferencaTotalizadorDentroDaMargemArredondamento(dto.getPercentualParcela(),
        valorIndiceCorrecao)) {
      dto.setPercentualParcela(valorIndiceCorrecao);
    }
  }

  private BigDecimal findValorIndiceCorrecao(AtualizacaoMonetaria atualizacaoMonetaria) {
    // The correction form comes from the entity's configuration for the update's year; the index
    // and its value are then read at the date from getDataCorrecaoMensal.
    FormaCorrecao formaCorrecao = entidadeCorrecaoService.getEntidadeCorrecao(
            atualizacaoMonetaria.getEntidade(),
            atualizacaoMonetaria.getAno().longValue(), Optional.empty())
        .getFormaCorrecao();
    LocalDate dataCorrecaoMensal = getDataCorrecaoMensal(atualizacaoMonetaria.getAno(),
        atualizacaoMonetaria.getMes());
    IndiceComposto indiceComposto =
        CalculoCorrecaoUtils.getIndiceCompostoByData(formaCorrecao, dataCorrecaoMensal);
    ValorIndice valorIndiceCorrecao = CalculoCorrecaoUtils.getValorByIndiceCorrecao(indiceComposto,
        dataCorrecaoMensal, Boolean.FALSE);
    return valorIndiceCorrecao.getValor();
  }

  private Boolean isDiferencaTotalizadorDentroDaMargemArredondamento(BigDecimal percentualAtual,
      BigDecimal valorIndiceCorrecao) {
    // Example: percentage 4.5678 against index 4.5680 differs by 0.0002, within 0.001, so it is
    // snapped; 4.5600 against 4.5680 differs by 0.008 and stays; equal values return false since
    // nothing needs changing.
    return percentualAtual.compareTo(valorIndiceCorrecao) != 0
        && percentualAtual.subtract(valorIndiceCorrecao).abs()
        .compareTo(TOTALIZADOR_MARGEM_ARREDONDAMENTO) <= 0;
  }

  private LocalDate getDataCorrecaoMensal(Integer anoAtualizacaoMonetaria,
      Integer mesAtualizacaoMonetaria) {
    // Month 3 of year N yields day 1 of month 3 in year N-1; mes must be 1 to 12 or LocalDate.of
    // throws DateTimeException.
    LocalDate dataBase = LocalDate.of(anoAtualizacaoMonetaria, mesAtualizacaoMonetaria, 1);
    return dataBase.minusYears(1);
  }
}
