/*
 * Stores observations on a cadastro under a composite key of tipo, cadastro and sequence. It reads
 * the restrictive ones, whether the flag is set on the cadastro itself or on any cadastro of the
 * same person.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.CadastroGeralObservacao;
import br.com.ralronex.tributos.domain.CadastroGeralObservacaoId;
import br.com.ralronex.tributos.dto.ObservacaoContribuinteItemDTO;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface CadastroGeralObservacaoRepository extends CrudRepository<CadastroGeralObservacao, CadastroGeralObservacaoId> {

    /**
     * Returns the highest sequence used for that tipo and cadastro, or 0 when there are no
     * observations. Adding 1 to the result therefore gives 1 for the first observation.
     */
    @Query("select coalesce(max(o.id.sequencia), 0) " 
    		+ " from CadastroGeralObservacao o "
    		+ " where o.id.tipoCadastro = :tipoCadastro " 
    		+ " and o.id.cadastroGeral = :cadastroGeral ")
    Long findLastSequencia(@Param("tipoCadastro") Long tipoCadastro,
                           @Param("cadastroGeral") Long cadastroGeral);
    
    /**
     * In this native SQL the p2 join resolves the person of idCadastro. A row matches when it is
     * restritiva on that exact cadastro, or restritivaContribuinte on any cadastro of the same
     * person.
     */
    @Query(  value= " select o.* from tribobservacao o " 
    		 + " join tribcadastrogeral c on o.tipocadastro = c.tipocadastro and o.cadastrogeral = c.cadastrogeral " 
    		 + " join pessoa p on c.pessoa = p.pessoa "
    		 + " join pessoa p2 on p2.pessoa = (select pessoa from tribcadastrogeral where idkey = :idCadastro) "
    		 + " where (o.restritiva = 'S' and c.idkey = :idCadastro) "
    		 + " or (o.restritivaContribuinte = 'S' and p.pessoa = p2.pessoa) ", nativeQuery = true)
    List<CadastroGeralObservacao> findObsRestritiva(@Param("idCadastro") Long idCadastro);

    /**
     * JPQL covering only the person-wide case. It returns DTOs ordered by tipo, cadastro and
     * sequence, so the observations come grouped per cadastro.
     */
    @Query("select new br.com.ralronex.tributos.dto.ObservacaoContribuinteItemDTO(o.id.sequencia, o.descricao, o.data, o.usuario, o.exercicioProcesso, o.tipoProcesso, o.numeroProcesso, cg.id, cg.cadastroGeral, cg.tipoCadastro) "
            + "from CadastroGeralObservacao o "
            + "join o.cadastroGeral cg "
            + "join cg.pessoa p "
            + "where o.restritivaContribuinte = true and p = (select cg2.pessoa from CadastroGeral cg2 where cg2.id = :idCadastro) "
            + "order by cg.tipoCadastro, cg.cadastroGeral, o.id.sequencia")
    List<ObservacaoContribuinteItemDTO> findObsRestritivaContribuinte(@Param("idCadastro") Long idCadastro);

}
