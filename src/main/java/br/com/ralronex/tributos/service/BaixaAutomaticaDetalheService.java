/*
 * Reads the detail lines of automatic payment write-off lots and resolves the register behind a
 * CNPJ for incoming payments. Lot queries go straight to the repository. The exceptions are
 * findByPagamentoLote, which reorders its result by file sequence, and getTotalizadoresLote, which
 * first checks through PagamentoLoteService that the lot exists. The CNPJ lookups fall back from a
 * full-CNPJ mobiliário match to a CNPJ-root match and then to an avulso register; the SIAFI
 * variant reaches that last step only when the tax-module parameter allows it.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlSpecification;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicio;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicioEnum;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalheId;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.domain.tipomensagem.ClassificacaoTipoMensagem;
import br.com.ralronex.tributos.dto.BaixaAutomaticaCadastroDTO;
import br.com.ralronex.tributos.dto.TotalizadoresBaixaAutomaticaDTO;
import br.com.ralronex.tributos.dto.pagamento.BaixaAutomaticaDetalheDTO;
import br.com.ralronex.tributos.dto.pagamento.QuantidadeInconsistenciaLoteDTO;
import br.com.ralronex.tributos.repository.BaixaAutomaticaDetalheRepository;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
public class BaixaAutomaticaDetalheService extends
    CrudService<BaixaAutomaticaDetalhe, BaixaAutomaticaDetalheId> {

  private final BaixaAutomaticaDetalheRepository baixaAutomaticaDetalheRepository;
  private final PagamentoLoteService pagamentoLoteService;
  private final ParametroEntidadeExercicioService parametroEntidadeExercicioService;

  public BaixaAutomaticaDetalheService(
      BaixaAutomaticaDetalheRepository baixaAutomaticaDetalheRepository,
      PagamentoLoteService pagamentoLoteService,
      ParametroEntidadeExercicioService parametroEntidadeExercicioService) {
    this.baixaAutomaticaDetalheRepository = baixaAutomaticaDetalheRepository;
    this.pagamentoLoteService = pagamentoLoteService;
    this.parametroEntidadeExercicioService = parametroEntidadeExercicioService;
  }

  public QuantidadeInconsistenciaLoteDTO countInconsistenciasLote(Long entidade, Long exercicio,
      Long lote) {
    return QuantidadeInconsistenciaLoteDTO.of(
        baixaAutomaticaDetalheRepository.countInconsistenciasLote(entidade, exercicio, lote)
    );
  }

  public List<BaixaAutomaticaDetalhe> findByPagamentoLote(PagamentoLote pagamentoLote){
    List<BaixaAutomaticaDetalhe> baixasAutomaticaDetalhe = baixaAutomaticaDetalheRepository
      .findByPagamentoLote(pagamentoLote);
    // Sorting happens in memory on the returned list, ascending by sequence in the file, so the
    // list the repository returns must be mutable.
    baixasAutomaticaDetalhe.sort(Comparator.comparing(baixa -> baixa.getId().getSequenciaArquivo()));
    return baixasAutomaticaDetalhe;
  }

  public List<BaixaAutomaticaDetalheId> findByPagamentoLoteParaVerificacao(
      Long entidade, Long exercicio, Long lote) {
    return baixaAutomaticaDetalheRepository.findByPagamentoLoteParaVerificacao(entidade, exercicio,
        lote);
  }

  public Page<BaixaAutomaticaDetalheDTO> findAllBaixaAutomaticaDetalhes(Optional<String> search,
      Pageable pageable) {
    // Without a search string every detail is paged unfiltered; with one, the RSQL text becomes a
    // JPA specification built on the inherited entity manager.
    Page<BaixaAutomaticaDetalhe> result =
        search.isPresent()
            ? baixaAutomaticaDetalheRepository.findAll(
            new RsqlSpecification<>(getEm(), search.get(), Optional.empty()), pageable)
            : baixaAutomaticaDetalheRepository.findAll(pageable);
    return result.map(BaixaAutomaticaDetalheDTO::of);
  }

  public TotalizadoresBaixaAutomaticaDTO getTotalizadoresLote(PagamentoLoteId pagLoteId) {
    // Existence is checked only to fail early with a validation error naming the lot number; the
    // totals are then read by id, not from the loaded lot.
    pagamentoLoteService.findById(pagLoteId).orElseThrow(() -> new EloValidationException(
        String.format("Não foi encontrado o lote com o identificador %d.", pagLoteId.getLote())));
    return baixaAutomaticaDetalheRepository.findValoresByPagamentoLoteId(pagLoteId);
  }

  public Optional<Bloqueto> getBoletoPagoSuperSimples(String sequencia) {
    return baixaAutomaticaDetalheRepository.getBoletoPagoSuperSimples(sequencia);
  }

  public BaixaAutomaticaCadastroDTO findCadastroSuperSimples(String cnpj) {
    // orElseGet keeps the fallbacks lazy: the CNPJ-root query runs only if the full CNPJ finds
    // nothing, and the avulso query only if both miss; null means no register was found.
    return baixaAutomaticaDetalheRepository.findCadastroMobiliarioByCnpj(cnpj)
        .orElseGet(() -> baixaAutomaticaDetalheRepository.findCadastroMobiliarioByCnpjRaiz(cnpj)
            .orElseGet(() -> baixaAutomaticaDetalheRepository.findCadastroAvulsoByCnpj(cnpj)
                .orElse(null)));
  }

  public BaixaAutomaticaCadastroDTO findCadastroSiafi(String cnpj) {
    // Same chain as findCadastroSuperSimples, except that the avulso step is gated by
    // BUSCA_AVULSO_SIAFI: only a stored value of exactly "S" enables it. A missing parameter or
    // any other value, such as "s" or "N", makes the lookup return null after the two mobiliário
    // misses.
    return baixaAutomaticaDetalheRepository.findCadastroMobiliarioByCnpj(cnpj)
        .orElseGet(
            () -> baixaAutomaticaDetalheRepository.findCadastroMobiliarioByCnpjRaiz(cnpj)
                .orElseGet(
                    () -> {
                      // Se não encontrou, porém está configurado, consulta o avulso
                      Boolean permiteBuscaAvulsaSiafi =
                          parametroEntidadeExercicioService
                              .findByModuloAndParametro
                                  (ModuloEnum.MODULO_TRIBUTARIO,
                                      ParametroEntidadeExercicioEnum.BUSCA_AVULSO_SIAFI)
                              .map(ParametroEntidadeExercicio::getValor)
                              .map(valor -> "S".equals(valor))
                              .orElse(Boolean.FALSE);
                      // Even when the parameter enables it, the result is still null if no avulso
                      // register matches.
                      return permiteBuscaAvulsaSiafi ? baixaAutomaticaDetalheRepository
                          .findCadastroAvulsoByCnpj(cnpj).orElse(null)
                          : null;
                    }));
  }

  public Boolean todasSequenciasBaixadas(PagamentoLoteId pagamentoLoteId) {
    // The lot is checked against the set of message classifications that ClassificacaoTipoMensagem
    // reports as written off; the check itself runs in the repository.
    return baixaAutomaticaDetalheRepository.todasSequenciasBaixadas(pagamentoLoteId.getEntidade(),
        pagamentoLoteId.getExercicio(), pagamentoLoteId.getLote(),
        ClassificacaoTipoMensagem.classificacoesBaixadas());
  }

  public boolean existsByBoleto(Bloqueto boleto) {
    return baixaAutomaticaDetalheRepository.existsByBoleto(boleto);
  }

  public Long getUltimaSequenciaLote(PagamentoLoteId idLote) {
    return baixaAutomaticaDetalheRepository.getUltimaSequenciaLote(idLote);
  }
}
