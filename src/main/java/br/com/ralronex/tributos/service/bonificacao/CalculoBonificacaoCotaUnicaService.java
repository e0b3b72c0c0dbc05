package br.com.ralronex.tributos.service.bonificacao;

import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.bonificacao.BonificacaoCotaUnica;
import br.com.ralronex.tributos.dto.bonificacao.AnoConsecutivoCotaUnicaDTO;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Counts consecutive single-payment years for a cadastro and resolves one discount percentage
 * shared by all its guias.
 */
@Slf4j
@Service
@Transactional(readOnly = true)
@RequiredArgsConstructor
public class CalculoBonificacaoCotaUnicaService {

  private final BonificacaoCotaUnicaService bonificacaoCotaUnicaService;

  /**
   * Conta anos consecutivos com cota única.
   * <p>
   * Regras:
   * - Para ao encontrar o primeiro ano não pago em cota única
   * - Para em caso de mudança de pessoa entre anos
   * - Para em caso de mudança de proprietário durante o ano
   *
   * @param entidade           Entidade
   * @param exercicioAtual     Exercício de referência
   * @param tipoCadastro       Tipo de cadastro
   * @param cadastroGeral      Código do cadastro
   * @param guiasRecolhimento  Lista de guias da dívida atual
   * @param pessoaAtual        Pessoa proprietária atual
   * @return Número de anos consecutivos com cota única
   */
  public long contarAnosConsecutivosCotaUnica(final Long entidade, final Long exercicioAtual,
      final TipoCadastro tipoCadastro, final Long cadastroGeral,
      final List<Long> guiasRecolhimento, final Long pessoaAtual) {

    log.debug("Contando anos consecutivos de cota única | entidade={} exercicio={} tipoCadastro={} cadastro={} guias={}",
        entidade, exercicioAtual, tipoCadastro, cadastroGeral, guiasRecolhimento);

    // The count depends on the order of the returned years. The loop stops at the first year that
    // breaks the chain and never resumes.
    final List<AnoConsecutivoCotaUnicaDTO> dadosAnos = bonificacaoCotaUnicaService.findDadosAnosConsecutivosCotaUnica(
        entidade,
        exercicioAtual,
        tipoCadastro.getValue(),
        cadastroGeral,
        guiasRecolhimento,
        pessoaAtual
    );

    long total = 0;
    // Starts at the current owner and follows each counted year's owner. Example: owner 10, then
    // years owned by 10, null, 10, 20 counts 3 and stops at 20.
    Long pessoaReferencia = pessoaAtual;

    for (final AnoConsecutivoCotaUnicaDTO ano : dadosAnos) {
      if (deveInterromperContagem(ano, pessoaReferencia)) {
        break;
      }

      total++;
      pessoaReferencia = atualizarPessoaReferencia(ano, pessoaReferencia);
    }

    log.debug("Anos consecutivos de cota única: {} | cadastro {}/{} | pessoa {}",
        total, tipoCadastro.getValue(), cadastroGeral, pessoaReferencia);

    return total;
  }

  private boolean deveInterromperContagem(final AnoConsecutivoCotaUnicaDTO ano,
      final Long pessoaReferencia) {

    // Every check stops the count; their order only decides which message is logged.
    if (Boolean.TRUE.equals(ano.getHouveMudancaProprietario())) {
      log.debug("Mudança de proprietário durante o exercício {}. Interrompendo contagem.", ano.getExercicio());
      return true;
    }

    if (houveMudancaPessoa(ano, pessoaReferencia)) {
      log.debug("Mudança de pessoa no exercício {}: {} -> {}",
          ano.getExercicio(), pessoaReferencia, ano.getPessoaProprietario());
      return true;
    }

    // A null flag counts as not paid.
    if (!Boolean.TRUE.equals(ano.getFoiPagoCotaUnica())) {
      log.debug("Exercício {} não pago em cota única. Interrompendo contagem.", ano.getExercicio());
      return true;
    }

    return false;
  }

  private boolean houveMudancaPessoa(final AnoConsecutivoCotaUnicaDTO ano,
      final Long pessoaReferencia) {
    // A year with no owner is never a change. The reference stays non-null because it is only
    // replaced by non-null owners.
    return ano.getPessoaProprietario() != null &&
       !pessoaReferencia.equals(ano.getPessoaProprietario());
  }

  private Long atualizarPessoaReferencia(final AnoConsecutivoCotaUnicaDTO ano,
      final Long pessoaAtual) {
    return ano.getPessoaProprietario() != null ?
        ano.getPessoaProprietario() :
        pessoaAtual;
  }

  /**
   * Calcula o percentual de desconto a ser aplicado baseado na quantidade de anos consecutivos.
   * Garante que todas as guias tenham o mesmo percentual de bonificação.
   */
  public BigDecimal calcularPercentualDesconto(final Long entidade, final Long exercicio,
      final List<Long> guiasRecolhimento, final Long anosConsecutivos) {

    // No years or no guias means no discount, without querying configurations.
    if (anosConsecutivos == null || anosConsecutivos <= 0 ||
        guiasRecolhimento == null || guiasRecolhimento.isEmpty()) {
      return BigDecimal.ZERO;
    }

    // Busca o percentual de cada guia e verifica se são todos iguais
    final Set<BigDecimal> percentuais = guiasRecolhimento.stream()
        .map(guia -> buscarPercentual(entidade, exercicio, guia, anosConsecutivos))
        .collect(Collectors.toSet());

    if (percentuais.size() > 1) {
      final String guiasFormatadas = guiasRecolhimento.stream()
          .map(String::valueOf)
          .collect(Collectors.joining(", "));
      throw new IllegalArgumentException(String.format(
          "As guias %s possuem percentuais de bonificação diferentes para %d anos consecutivos",
          guiasFormatadas,
          anosConsecutivos
      ));
    }

    // The set holds exactly one element: the guia list is non-empty and the size was checked
    // above.
    return percentuais.iterator().next();
  }

  private BigDecimal buscarPercentual(final Long entidade, final Long exercicio,
      final Long guia, final Long anosConsecutivos) {
    final List<BonificacaoCotaUnica> configuracoes = bonificacaoCotaUnicaService
      .findByEntidadeAndExercicioAndGuiaRecolhimento(entidade, exercicio, guia);

    // This check is needed: encontrarDescontoPorFaixa calls firstKey, which throws on an empty
    // map.
    if (configuracoes.isEmpty()) {
      throw new IllegalArgumentException(String.format(
          "A guia %d não possui configuração de bonificação para %d anos consecutivos",
          guia,
          anosConsecutivos
      ));
    }

    return bonificacaoCotaUnicaService.encontrarDescontoPorFaixa(configuracoes, anosConsecutivos, guia);
  }

}
