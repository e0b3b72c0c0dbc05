/*
 * Provides CRUD over single-installment bonus configuration rows. It forwards queries to
 * BonificacaoCotaUnicaRepository and chooses the discount tier that applies to a count of
 * consecutive years.
 */
package br.com.ralronex.tributos.service.bonificacao;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.bonificacao.BonificacaoCotaUnica;
import br.com.ralronex.tributos.dto.bonificacao.AnoConsecutivoCotaUnicaDTO;
import br.com.ralronex.tributos.repository.bonificacao.BonificacaoCotaUnicaRepository;

import java.math.BigDecimal;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@Transactional
@RequiredArgsConstructor
public class BonificacaoCotaUnicaService extends CrudService<BonificacaoCotaUnica, Long> {

  private final BonificacaoCotaUnicaRepository bonificacaoCotaUnicaRepository;

  /**
   * Supplies the repository used by the inherited CrudService operations.
   */
  @Override
  public BonificacaoCotaUnicaRepository getRepository() {
    return this.bonificacaoCotaUnicaRepository;
  }

  public List<BonificacaoCotaUnica> findByEntidadeAndExercicioAndGuiaRecolhimento(
      final Long entidade, final Long exercicio, final Long guiaRecolhimento) {
    // Configurations come back ordered by anosConsecutivos, one row per tier of a guide.
    return bonificacaoCotaUnicaRepository.findByEntidadeAndExercicioAndGuiaRecolhimentoOrderByAnosConsecutivos(
        entidade, exercicio, guiaRecolhimento);
  }

  public List<AnoConsecutivoCotaUnicaDTO> findDadosAnosConsecutivosCotaUnica(
      final Long entidade, final Long exercicioAtual, final Long tipoCadastro, final Long cadastroGeral,
      final List<Long> guiasRecolhimento, final Long pessoaAtual) {
    // tipoCadastro arrives here as its numeric code, already converted by the caller.
    return bonificacaoCotaUnicaRepository.findDadosAnosConsecutivosCotaUnica(
        entidade, exercicioAtual, tipoCadastro, cadastroGeral, guiasRecolhimento, pessoaAtual);
  }

  /**
   * Encontra o percentual de desconto para uma quantidade de anos consecutivos.
   * Se não houver configuração exata, utiliza a configuração menor mais próxima.
   */
  public BigDecimal encontrarDescontoPorFaixa(final List<BonificacaoCotaUnica> configuracoes,
      final Long anosConsecutivos, final Long guiaRecolhimento) {
    // Converte a lista em mapa ordenado por anos consecutivos
    final NavigableMap<Long, BonificacaoCotaUnica> porAnos = configuracoes.stream()
        .collect(Collectors.toMap(
            BonificacaoCotaUnica::getAnosConsecutivos,
            Function.identity(),
            (a, b) -> a,
            TreeMap::new
        ));

    // Busca configuração exata
    final BonificacaoCotaUnica exata = porAnos.get(anosConsecutivos);
    // Duplicate tiers keep the first row met, because the merge function returns a.
    if (exata != null) {
      return exata.getPercentualDesconto();
    }

    // Se não encontrou exata, verifica se está abaixo da menor configuração
    final Long menor = porAnos.firstKey();
    // Example: with tiers {2, 5}, a count of 1 is below every tier and gets zero discount.
    if (anosConsecutivos < menor) {
      return BigDecimal.ZERO;
    }

    // Está dentro do range - busca as opções menor e maior
    final Long configuracaoMenor = porAnos.lowerKey(anosConsecutivos);
    final Long configuracaoMaior = porAnos.higherKey(anosConsecutivos);

    log.debug("A quantidade de anos consecutivos ({}) está entre duas configurações cadastradas ({} e {}) para a dívida {}. Será utilizada a configuração menor ({} anos) com desconto de {}%.",
        anosConsecutivos, configuracaoMenor, configuracaoMaior, guiaRecolhimento,
        configuracaoMenor, porAnos.get(configuracaoMenor).getPercentualDesconto());

    // The closest tier below the count supplies the percentage, so 3 years use the 2-year rate.
    return porAnos.get(configuracaoMenor).getPercentualDesconto();
  }
}
