/*
 * Bulk-creates cancellation items with one native INSERT ... SELECT statement instead of
 * persisting entities one at a time.
 */
package br.com.ralronex.tributos.repository;

import java.util.Collection;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@RequiredArgsConstructor
@Repository
public class CancelamentoBoletoItemCustomRepositoryImpl implements CancelamentoBoletoItemCustomRepository {

    /**
     * Selecting from tribbloqueto means only boleto ids that exist become items. Each new item
     * starts as PENDENTE.
     */
    private static final String INSERT_ITENS_PENDENTES =
            "INSERT INTO tribcancelamentobloquetoitem (idcancelamento, idboleto, situacao)\n"
                    + "SELECT :idCancelamento, b.idkey, 'PENDENTE'\n"
                    + "FROM tribbloqueto b\n"
                    + "WHERE b.idkey IN (:idsBoletos)\n";

    private final EntityManager entityManager;

    @Override
    @Transactional
    public int inserirItensPendentes(Long idCancelamento, Collection<Long> idsBoletos) {
        // Runs in a transaction and returns the inserted row count. For example, it returns 3 for
        // 4 ids when one boleto is missing. The native insert does not place the new rows in the
        // persistence context.
        return entityManager.createNativeQuery(INSERT_ITENS_PENDENTES)
                .setParameter("idCancelamento", idCancelamento)
                .setParameter("idsBoletos", idsBoletos)
                .executeUpdate();
    }
}
