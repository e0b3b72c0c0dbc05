/*
 * Reads per-installment observations (DebitoParcelaObservacao) by matching the six debit fields
 * plus parcela of the embedded DebitoParcelaObservacaoId. It also finds the highest sequence
 * already used for one installment.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.domain.DebitoParcelaObservacao;
import br.com.ralronex.tributos.domain.DebitoParcelaObservacaoId;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;

/**
 * Extends Spring Data's own CrudRepository, not the br.com.ralronex.core one that
 * DebitoObservacaoRepository uses.
 */
public interface DebitoParcelaObservacaoRepository
        extends CrudRepository<DebitoParcelaObservacao, DebitoParcelaObservacaoId> {

    /**
     * The unqualified id paths resolve against the single alias observacoes. With no ORDER BY the
     * order of the result is not fixed, and an installment without observations gives an empty
     * list.
     */
    @Query(
            " SELECT observacoes " +
                    " FROM DebitoParcelaObservacao observacoes " +
                    " WHERE id.entidade = :entidade " +
                    " AND id.exercicio = :exercicio " +
                    " AND id.tipoCadastro = :tipoCadastro " +
                    " AND id.cadastroGeral = :cadastroGeral " +
                    " AND id.divida = :divida " +
                    " AND id.subDivida = :subDivida " +
                    " AND id.parcela = :parcela "
    )
    List<DebitoParcelaObservacao> findObservacoesParcelas(
            @Param("entidade") Long entidade,
            @Param("exercicio") Long exercicio,
            @Param("tipoCadastro") Long tipoCadastro,
            @Param("cadastroGeral") Long cadastroGeral,
            @Param("divida") Long divida,
            @Param("subDivida") Long subDivida,
            @Param("parcela") Long parcela
    );

    /**
     * coalesce turns the max of an empty set into 0, so the result is never null. An installment
     * with sequences 3 and 4 gives 4, and one without observations gives 0.
     */
    @Query("SELECT coalesce(max(observacoes.id.sequencia), 0) " +
            "FROM DebitoParcelaObservacao observacoes " +
            "WHERE observacoes.id.entidade = :entidade " +
            "AND observacoes.id.exercicio = :exercicio " +
            "AND observacoes.id.tipoCadastro = :tipoCadastro " +
            "AND observacoes.id.cadastroGeral = :cadastroGeral " +
            "AND observacoes.id.divida = :divida " +
            "AND observacoes.id.subDivida = :subDivida " +
            "AND observacoes.id.parcela = :parcela ")
    Long findLastSequence(@Param("entidade") Long entidade,
                          @Param("exercicio") Long exercicio,
                          @Param("tipoCadastro") Long tipoCadastro,
                          @Param("cadastroGeral") Long cadastroGeral,
                          @Param("divida") Long divida,
                          @Param("subDivida") Long subDivida,
                          @Param("parcela") Long parcela
    );
}
