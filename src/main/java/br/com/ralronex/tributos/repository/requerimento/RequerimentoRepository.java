/*
 * Repository for Requerimento entities keyed by the composite RequerimentoId. It offers a
 * projection of a request's boleto status and a lookup by idempotency key.
 */
package br.com.ralronex.tributos.repository.requerimento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.requerimento.Requerimento;
import br.com.ralronex.tributos.domain.requerimento.RequerimentoId;
import br.com.ralronex.tributos.dto.integracoes.disponibilizados.requerimentos.ConsultaStatusRequerimentoResponse;

import java.util.Optional;
import java.util.UUID;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface RequerimentoRepository extends CrudRepository<Requerimento, RequerimentoId> {

    /**
     * Builds ConsultaStatusRequerimentoResponse straight from the query instead of loading
     * entities. Because of the inner join, a requerimento with no boleto yields an empty Optional,
     * the same as one that does not exist.
     */
    @Query(value = "SELECT new br.com.ralronex.tributos.dto.integracoes.disponibilizados.requerimentos" +
            ".ConsultaStatusRequerimentoResponse(" +
            "     r.id.requerimento," +
            "     r.id.exercicio, " +
            "     b.bloqueto, " +
            "     b.pago " +
            " ) " +
            " FROM Requerimento r " +
            " JOIN r.boleto b " +
            " WHERE r.id.requerimento = :requerimentoId " +
            " and r.id.exercicio = :exercicioAtual")
    Optional<ConsultaStatusRequerimentoResponse> consultaSituacaoBoleto(@Param("requerimentoId") Long requerimentoId, @Param("exercicioAtual") Long exercicioAtual);

    /**
     * Finds the requerimento stored with this UUID key; the Optional is empty when none has it.
     */
    Optional<Requerimento> findByIdempotencyKey(UUID idempotencyKey);
}
