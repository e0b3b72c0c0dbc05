/*
 * Ties boletos to a carnê under a composite key of entidade, exercício, carnê and boleto. It
 * records a registration error per boleto and finds which report layouts a carnê's guias use.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.CarneBoleto;
import br.com.ralronex.tributos.domain.CarneBoletoId;
import br.com.ralronex.tributos.dto.CarneRelatorioBoleto;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface CarneBoletoRepository extends CrudRepository<CarneBoleto, CarneBoletoId> {

    /**
     * Bulk JPQL update of the error text for one boleto of the carnê, and it needs an active
     * transaction. flushAutomatically writes pending changes first so the update sees them.
     * clearAutomatically empties the persistence context afterwards, so later reads load the new
     * value rather than stale entities.
     */
    @Modifying(clearAutomatically = true, flushAutomatically = true)
    @Query(value = "update CarneBoleto cb set cb.erroRegistroBoleto = :erro " +
            "where cb.id.entidade = :entidade and cb.id.exercicio = :exercicio and cb.id.carne = :carne and cb.id.boleto = :boleto")
    void updateErroCarneBoleto(@Param("erro") String erro, 
    		@Param("entidade") Long entidade,
    		@Param("exercicio") Long exercicio,
    		@Param("carne") Long carne, 
    		@Param("boleto") Long boleto);

    /**
     * Walks from the carnê to its boletos, their debits, each debit's parcel revenue and finally
     * the guia de recolhimento. The carnê's exercício is matched to each boleto's
     * exerciciobloqueto. It returns the distinct report-type and report pairs, so a carnê mixing
     * guias can yield several rows. The column aliases map each value onto CarneRelatorioBoleto.
     */
    @Query(value = " select distinct "
            + "    guia.tiporelbloquetocarne as TipoRelatorioBoletoCarne,"
            + "    guia.relbloquetocarne as RelatorioBoletoCarne "
            + "from   tribcarne carne "
            + "inner join tribcarnebloqueto cblto on (carne.entidade  = cblto.entidade "
            + "                                    and carne.exercicio = cblto.exercicio "
            + "                                    and carne.carne     = cblto.carne) "
            + "inner join tribbloqueto blto on (cblto.entidade  = blto.entidade "
            + "                              and cblto.exercicio = blto.exerciciobloqueto "
            + "                              and cblto.bloqueto  = blto.bloqueto) "
            + "inner join tribbloquetodebito bdeb on (blto.entidade          = bdeb.entidade "
            + "                                    and blto.exerciciobloqueto = bdeb.exerciciobloqueto "
            + "                                    and blto.bloqueto          = bdeb.bloqueto) "
            + "inner join tribdebitoparcelareceita rec on (bdeb.iddebitoparcelareceita = rec.iddebitoparcelareceita) "
            + "inner join tribguiarecolhimento guia on (rec.entidade = guia.entidade "
            + "                                      and rec.exercicio = guia.exercicio "
            + "                                      and rec.guiarecolhimento = guia.guiarecolhimento) "
            + "where carne.entidade  = :entidade "
            + "and   carne.exercicio = :exercicio "
            + "and   carne.carne     = :carne", nativeQuery = true)
    List<CarneRelatorioBoleto> findRelatoriosCarnes(@Param("entidade") Long entidade,
                                                    @Param("exercicio") Long exercicio,
                                                    @Param("carne") Long carne);

}
