/*
 * Stores debt cancellations keyed by CancelamentoDebitoPk and adds one native check for whether
 * any item of a given cancellation is tied to a general register entry marked as logically
 * deleted.
 */
package br.com.ralronex.tributos.repository.cancelamento;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebito;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoPk;

import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface CancelamentoDebitoRepository extends CrudRepository<CancelamentoDebito, CancelamentoDebitoPk> {

    /**
     * Matches items by entity, year and cancellation id (?1, ?2 and ?3 follow the parameter
     * order), joining each item's receipt parcel to its register by both type and number; the CASE
     * returns the text 'TRUE' for one or more flagged matches and 'FALSE' for none.
     */
    @Query(value = "SELECT CASE WHEN COUNT(*) > 0 THEN 'TRUE' ELSE 'FALSE' END FROM TRIBCANCELAMENTODEBITOITEM TCDI\n" +
            "INNER JOIN TRIBDEBITOPARCELARECEITA TDPR ON TCDI.IDDEBITOPARCELARECEITA = TDPR.IDDEBITOPARCELARECEITA\n" +
            "INNER JOIN TRIBCADASTROGERAL TCG ON TDPR.TIPOCADASTRO = TCG.TIPOCADASTRO\n" +
            "\tAND TDPR.CADASTROGERAL = TCG.CADASTROGERAL\n" +
            "WHERE TCDI.ENTIDADE = ?1\n" +
            "AND TCDI.EXERCICIO = ?2\n" +
            "AND TCDI.IDCANCELAMENTO = ?3\n" +
            "AND TCG.EXCLUSAOLOGICA = 'S'\n", nativeQuery = true)
    Boolean possuiCadastroComExclusaoLogica(Long entidade, Long exercicio, Long idCancelamento);
}
