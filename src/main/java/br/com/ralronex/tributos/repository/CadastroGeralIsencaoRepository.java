/*
 * Looks up the exemptions linked to a cadastro geral, either as a list or by exemption id. It also
 * answers whether a cadastro, given by tipo and number, holds an exemption in force for a given
 * year.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.CadastroGeralIsencao;
import br.com.ralronex.tributos.domain.TipoCadastro;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface CadastroGeralIsencaoRepository extends CrudRepository<CadastroGeralIsencao, Long> {

    List<CadastroGeralIsencao> findByCadastroGeralId(Long idCadastroGeral, Sort sort);

    Optional<CadastroGeralIsencao> findByCadastroGeralIdAndIsencaoId(Long idCadastroGeral, Long idIsencao);

    
    /**
     * True when at least one active exemption (inativo 'N') with any exemption flag set covers
     * anoCorrente. A null start or end year counts as 0, meaning open. For 2024: start 2020 with
     * end 0 matches, start 0 with end 2025 matches, and 0/0 matches, but 2022–2023 fails every
     * branch.
     */
    @Query("select count(*) > 0 "
    		+ "from CadastroGeralIsencao cadastro "
    		+ "join cadastro.cadastroGeral cadastroGeral "
    		+ "join cadastro.isencao isencao "
    		+ "where cadastroGeral.tipoCadastro = :tipoCadastro "
    		+ "and cadastroGeral.cadastroGeral = :cadastroGeral "
    		+ "and (isencao.isentoImposto = 'S' or isencao.isentoContribuicao = 'S' "
    		+ "or isencao.isentoTaxa = 'S' or isencao.isentoReceitaNaoTributaria = true) "
    		+ "and isencao.inativo = 'N' "
    		+ "and (("
    		+ "(coalesce(cadastro.anoIsencao, 0) <= :anoCorrente "
    		+ ") "
    		+ "and (coalesce(cadastro.fimIsencao, 0) = 0)) "
    		+ "or ("
    		+ "(coalesce(cadastro.anoIsencao, 0) = 0) "
    		+ "and ( :anoCorrente <= coalesce(cadastro.fimIsencao, 0))) or "
    		+ "((coalesce(cadastro.anoIsencao, 0) = 0) "
    		+ "and (coalesce(cadastro.fimIsencao, 0) = 0)) "
    		+ "or :anoCorrente between "
    		+ "coalesce(cadastro.anoIsencao, 0) and coalesce(cadastro.fimIsencao, 0)) ")
	Boolean findIsencaoByTipoCadastroAndCadastroGeral(
    		@Param("tipoCadastro")TipoCadastro tipoCadastro,
    		@Param("cadastroGeral")Long cadastroGeral, 
    		@Param("anoCorrente")Long anoCorrente);

}
