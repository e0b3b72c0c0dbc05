/*
 * Reads LivroParcelaTributo rows for a livro or for one registro through
 * LivroParcelaTributoRepository, and marks rows as estornado. Both finders throw
 * EloValidationException instead of returning an empty list, so callers can rely on getting at
 * least one row.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.LivroParcelaTributo;
import br.com.ralronex.tributos.domain.LivroParcelaTributoId;
import br.com.ralronex.tributos.repository.LivroParcelaTributoRepository;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class LivroParcelaTributoService
  extends CrudService<LivroParcelaTributo, LivroParcelaTributoId> {

  private final LivroParcelaTributoRepository livroParcelaTributoRepository;

  public LivroParcelaTributoService(
    LivroParcelaTributoRepository livroParcelaTributoRepository
  ) {
    this.livroParcelaTributoRepository = livroParcelaTributoRepository;
  }

  /**
   * Fails fast on an unknown or empty livro; the message shows livro then exercício, e.g. "12/5"
   * for livro 12, exercício 5.
   */
  public List<LivroParcelaTributo> findByLivro(Long entidade, Long exercicio, Long livro) {
    List<LivroParcelaTributo> livroParcelaTributos =
      livroParcelaTributoRepository.findByEntidadeAndExercicioAndLivro(
        entidade,
        exercicio,
        livro
      );

    if (livroParcelaTributos.isEmpty()) {
      throw new EloValidationException(
        String.format(
          "Não foi possível encontrar os débitos do livro %d/%d",
          livro,
          exercicio
        )
      );
    }

    return livroParcelaTributos;
  }

  /**
   * Same empty-list rule as findByLivro, narrowed by sequência; the message names only livro and
   * exercício, not the sequência.
   */
  public List<LivroParcelaTributo> findByLivroRegistro(
    Long entidade,
    Long exercicio,
    Long livro,
    Long sequencia
  ) {
    List<LivroParcelaTributo> livroParcelaTributos =
      livroParcelaTributoRepository.findByEntidadeAndExercicioAndLivroAndSequencia(
        entidade,
        exercicio,
        livro,
        sequencia
      );

    if (livroParcelaTributos.isEmpty()) {
      throw new EloValidationException(
        String.format(
          "Não foi possível encontrar os débitos do livro %d/%d",
          livro,
          exercicio
        )
      );
    }

    return livroParcelaTributos;
  }

  /**
   * Mutates the passed entity before saving it, so the caller's instance shows estornado TRUE
   * afterwards.
   */
  public void updateSituacaoEstornado(LivroParcelaTributo livroParcelasTributos) {
    livroParcelasTributos.setEstornado(Boolean.TRUE);
    livroParcelaTributoRepository.save(livroParcelasTributos);
  }

  /**
   * Returns the repository result unchanged, without the empty-list check of the other finders.
   */
  public List<LivroParcelaTributo> findByParcela(DebitoParcelaId idParcela) {
    return livroParcelaTributoRepository.findByParcelaAndNaoEstornado(idParcela);
  }
}
