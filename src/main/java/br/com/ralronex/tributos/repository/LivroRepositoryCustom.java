/*
 * Declares a summary lookup of one book by entidade, exercicio and livro, returned as a LivroDTO.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.dto.dividaativa.LivroDTO;

public interface LivroRepositoryCustom {

	LivroDTO getLivroResumo(Long entidade, Long exercicio, Long livro);
}
