/*
 * Reads book entries that link debt installments to a registro of a Livro. The first two queries
 * filter by the book's composite key, and the second also narrows to one registro. The third
 * starts from a single installment id and returns the unreversed entries that cover it.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.LivroParcelaTributo;
import br.com.ralronex.tributos.domain.LivroParcelaTributoId;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface LivroParcelaTributoRepository extends CrudRepository<LivroParcelaTributo, LivroParcelaTributoId> {

	/**
	 * Matches every entry in every registro of one book, selected by the entidade, exercicio and
	 * livro parts of the nested key.
	 */
	@Query("SELECT livroParcelaTributo FROM LivroParcelaTributo livroParcelaTributo " +
			"WHERE livroParcelaTributo.id.livroRegistro.id.livro.id.entidade = :entidade " +
			"AND livroParcelaTributo.id.livroRegistro.id.livro.id.exercicio = :exercicio " +
			"AND livroParcelaTributo.id.livroRegistro.id.livro.id.livro = :livro")
	List<LivroParcelaTributo> findByEntidadeAndExercicioAndLivro(@Param("entidade") Long entidade,
                                                       @Param("exercicio")  Long exercicio,
                                                       @Param("livro") Long livro);

	/**
	 * Works like the book-wide search, limited to the registro with the given sequencia in that
	 * book.
	 */
	@Query("SELECT livroParcelaTributo FROM LivroParcelaTributo livroParcelaTributo " +
			"WHERE livroParcelaTributo.id.livroRegistro.id.livro.id.entidade = :entidade " +
			"AND livroParcelaTributo.id.livroRegistro.id.livro.id.exercicio = :exercicio " +
			"AND livroParcelaTributo.id.livroRegistro.id.livro.id.livro = :livro " +
			"AND livroParcelaTributo.id.livroRegistro.id.sequencia = :sequencia")
	List<LivroParcelaTributo> findByEntidadeAndExercicioAndLivroAndSequencia(@Param("entidade") Long entidade,
																   @Param("exercicio") Long exercicio,
																   @Param("livro") Long livro,
																   @Param("sequencia") Long sequencia);

	/**
	 * dptd is the installment being looked up. An entry covers it when dptd has the same entidade,
	 * exercicio, tipoCadastro, cadastroGeral and divida as the entry's own installment, and one
	 * more condition holds. For a book with englobaParcelas whose divida is not ISS_HOMOLOGADO,
	 * the entry's novaSubDivida must match. Otherwise the parcela and subDivida must match. For
	 * example, an entry with novaSubDivida 2 in such a book covers every parcela of that divida
	 * under subDivida 2. With no Divida row, only books without englobaParcelas match.
	 */
	@Query(" select lpt from LivroParcelaTributo lpt " +
			"inner join lpt.id.livroRegistro.id.livro l " +
			"left join lpt.id.debitoParcelaTributo dpt " +
			"left join Divida d on dpt.entidade = d.entidade and dpt.exercicio = d.exercicio and dpt.divida = d.divida " +
			"inner join DebitoParcelaTributo dptd " +
			"on dptd.entidade = dpt.entidade " +
			"  and dptd.exercicio = dpt.exercicio " +
			"    and dptd.tipoCadastro = dpt.tipoCadastro " +
			"    and dptd.cadastroGeral = dpt.cadastroGeral " +
			"    and dptd.divida = dpt.divida " +
			"    and ((l.englobaParcelas = true and d.tipoDivida <> br.com.ralronex.tributos.domain.TipoDivida.ISS_HOMOLOGADO and dptd.subDivida = lpt.novaSubDivida) or " +
			"       ((l.englobaParcelas = false or d.tipoDivida = br.com.ralronex.tributos.domain.TipoDivida.ISS_HOMOLOGADO) and dptd.parcela = dpt.parcela and dptd.subDivida = dpt.subDivida)) " +
			"where dptd.debitoParcela.id = :idParcela " +
			" and lpt.estornado = false")
	List<LivroParcelaTributo> findByParcelaAndNaoEstornado(@Param("idParcela") DebitoParcelaId idParcela);

}
