/*
 * Looks up CadastroImobiliarioCaucao links between a cadastro geral and a caução. A link can be
 * found by caução number, by caução number together with cadastro geral number and tipo, or by the
 * id of the cadastro geral.
 */
package br.com.ralronex.tributos.repository.imobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioCaucao;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface CadastroImobiliarioCaucaoRepository extends CrudRepository<CadastroImobiliarioCaucao, Long> {

    /**
     * Matches on the caucao field of the linked caucao rather than on its id, and can return
     * several links.
     */
    List<CadastroImobiliarioCaucao> findByCaucaoCaucao(Long caucao);

    /**
     * All three values must match, and the cadastro geral is identified by its number plus
     * tipoCadastro rather than by its id. The Optional return expects at most one match.
     */
    @Query("SELECT c FROM CadastroImobiliarioCaucao c WHERE c.cadastroGeral.cadastroGeral = :cadastroGeral AND c.cadastroGeral.tipoCadastro = :tipoCadastro AND c.caucao.caucao = :caucao")
    Optional<CadastroImobiliarioCaucao> findByCaucaoCaucaoAndCadastroGeral(@Param("caucao") Long caucao, @Param("cadastroGeral") Long cadastroGeral, @Param("tipoCadastro") TipoCadastro tipoCadastro);

    /**
     * Filters by the id of the linked cadastroGeral, unlike the query above, which uses its number
     * and tipo.
     */
    @Query("SELECT cic FROM CadastroImobiliarioCaucao cic WHERE cic.cadastroGeral.id = :idCadastro")
    List<CadastroImobiliarioCaucao> findByIdCadastroGeral(@Param("idCadastro") Long idCadastrogeral);

}
