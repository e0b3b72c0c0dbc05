/*
 * Builds the single-installment (cota única) bonus result for one registration. It resolves the
 * type code and looks up the person id on the non-deleted registration record. It stores that id
 * on the item, then asks CalculoBonificacaoCotaUnicaService for the count of consecutive years.
 * Only when the count is positive does it ask for the discount percentage. Validation and
 * illegal-argument exceptions from any step become a result with sucesso false and the exception
 * message; other exceptions propagate.
 */
package br.com.ralronex.tributos.service.bonificacao;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.bonificacao.CadastroBonificacaoDTO;
import br.com.ralronex.tributos.dto.bonificacao.ResultadoCalculoCadastroDTO;
import br.com.ralronex.tributos.repository.CadastroGeralRepository;

import java.math.BigDecimal;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Serviço responsável por processar o cálculo individual de bonificação de cota única
 * para um cadastro específico.
 *
 * Responsabilidades:
 * - Determinar tipo de cadastro
 * - Buscar pessoa atual proprietária
 * - Calcular anos consecutivos de cota única
 * - Calcular percentual de desconto aplicável
 * - Retornar resultado padronizado com sucesso/erro
 */
@Slf4j
@Service
@Transactional(readOnly = true)
@RequiredArgsConstructor
public class BonificacaoCotaUnicaCalculoService {

  private final CalculoBonificacaoCotaUnicaService calculoBonificacaoCotaUnicaService;
  private final CadastroGeralRepository cadastroGeralRepository;

  /**
   * Calcula a bonificação para um cadastro específico.
   *
   * @param item dados do cadastro incluindo entidade, exercício e guias
   * @return resultado do cálculo com percentual ou mensagem de erro
   */
  public ResultadoCalculoCadastroDTO calcularCadastro(final CadastroBonificacaoDTO item) {
    // The result starts as a failure, so an early return that never sets sucesso reports failure.
    final ResultadoCalculoCadastroDTO resultado = new ResultadoCalculoCadastroDTO();
    resultado.setSucesso(false);

    try {
      final TipoCadastro tipoCadastro = obterTipoCadastro(item);
      // Empty when no non-deleted record matches, or when the matching record has no person,
      // because Optional.map turns a null getPessoa into empty.
      final var pessoaAtualOpt = buscarPessoaObrigatoria(tipoCadastro, item.getCadastroGeral());

      if (pessoaAtualOpt.isEmpty()) {
        resultado.setMensagemErro(
            "Cadastro %d (%s) não possui pessoa vinculada.".formatted(
                item.getCadastroGeral(), tipoCadastro));
        return resultado;
      }

      // Must happen before obterAnosConsecutivos, which reads the person back from
      // item.getPessoaAtual().
      item.setPessoaAtual(pessoaAtualOpt.get());

      final long anosConsecutivos = obterAnosConsecutivos(item, tipoCadastro);
      resultado.setAnosConsecutivos(anosConsecutivos);

      // Zero years is a success with no percentage set, for example a first year not paid in a
      // single installment.
      if (anosConsecutivos <= 0) {
        resultado.setSucesso(true);
        return resultado;
      }

      // Throws EloValidationException when the percentage is not positive; the catch below turns
      // that into a failed result.
      final BigDecimal percentual = obterPercentualDesconto(item, anosConsecutivos);
      resultado.setPercentualBonificacao(percentual);
      resultado.setSucesso(true);

      return resultado;

    } catch (final EloValidationException e) {
      // Both catch blocks build the same failed result, logging the raw type code and the
      // registration.
      log.error("Erro ao calcular cadastro {} / {}: {}",
          item.getTipoCadastro(), item.getCadastroGeral(), e.getMessage());
      resultado.setSucesso(false);
      resultado.setMensagemErro(e.getMessage());
      return resultado;
    } catch (final IllegalArgumentException e) {
      log.error("Erro ao calcular cadastro {} / {}: {}",
          item.getTipoCadastro(), item.getCadastroGeral(), e.getMessage());
      resultado.setSucesso(false);
      resultado.setMensagemErro(e.getMessage());
      return resultado;
    }
  }

  private TipoCadastro obterTipoCadastro(final CadastroBonificacaoDTO item) {
    // fromValue returns null for an unknown code, which is rejected here as a validation error.
    final TipoCadastro tipoCadastro = TipoCadastro.fromValue(item.getTipoCadastro());

    if (tipoCadastro == null) {
      throw new EloValidationException("Tipo de cadastro inválido: " + item.getTipoCadastro());
    }

    return tipoCadastro;
  }

  private long obterAnosConsecutivos(final CadastroBonificacaoDTO item,
      final TipoCadastro tipoCadastro) {

    return calculoBonificacaoCotaUnicaService.contarAnosConsecutivosCotaUnica(
        item.getEntidade(),
        item.getExercicio(),
        tipoCadastro,
        item.getCadastroGeral(),
        item.getGuiasRecolhimento(),
        item.getPessoaAtual()
    );
  }

  /**
   * calcularPercentualDesconto returns ZERO for a null or empty guide list. With three years and
   * no guides, the check below rejects it, so the item fails with "Percentual de desconto
   * inválido".
   */
  private BigDecimal obterPercentualDesconto(final CadastroBonificacaoDTO item,
      final long anosConsecutivos) {

    final BigDecimal percentual = calculoBonificacaoCotaUnicaService
        .calcularPercentualDesconto(item.getEntidade(), item.getExercicio(), item.getGuiasRecolhimento(),
            anosConsecutivos);

    if (percentual == null || percentual.compareTo(BigDecimal.ZERO) <= 0) {
      throw new EloValidationException("Percentual de desconto inválido");
    }

    return percentual;
  }

  private Optional<Long> buscarPessoaObrigatoria(final TipoCadastro tipoCadastro,
      final Long cadastroGeral) {

    // Filters out logically deleted records and reduces the match to the owner's person id.
    return cadastroGeralRepository
        .findOneByTipoCadastroAndCadastroGeralAndExclusaoLogicaFalse(tipoCadastro, cadastroGeral)
        .map(CadastroGeral::getPessoa)
        .map(Pessoa::getId);
  }
}
