/*
 * Reads the file attachments of a cadastro geral. It returns either DTO pages for listing or full
 * entities, filtered by cadastro id, by file type, or by the cadastro's natural key of tipo and
 * number.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.CadastroGeralImagem;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.cadastrogeralimagem.ArquivoCadastroGeralDTO;

import java.util.List;
import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CadastroGeralImagemRepository extends CrudRepository<CadastroGeralImagem, Long> {

    /**
     * The constructor expression projects only the metadata columns into the DTO. Sorting comes
     * only from the Pageable, because the query itself has no order by clause.
     */
    @Query(" select new br.com.ralronex.tributos.dto.cadastrogeralimagem.ArquivoCadastroGeralDTO(c.id, c.tipoArquivo, c.descricao, c.dataInclusao, c.usuario) "
            + " from CadastroGeralImagem c "
            + " where c.idCadastroGeral = :idCadastroGeral ")
    Page<ArquivoCadastroGeralDTO> findAllByCadastroGeralIdOrderById(@Param("idCadastroGeral") Long idCadastroGeral,
                                                                    Pageable pageable);

    List<CadastroGeralImagem> findAllByIdCadastroGeralOrderById(Long idCadastroGeral);

    /**
     * Returns the first attachment that has no file type set, or an empty Optional when there is
     * none.
     */
    Optional<CadastroGeralImagem> findFirstByCadastroGeralIdAndTipoArquivoIsNull(Long idCadastroGeral);

    List<CadastroGeralImagem> findAllByIdCadastroGeralAndTipoArquivoId(Long idCadastroGeral, Long idTipoArquivo);
    
    /**
     * Matches on tipoCadastro plus the cadastro number, reached through the cadastroGeral
     * association, instead of on the surrogate id.
     */
    @Query("SELECT c FROM CadastroGeralImagem c WHERE c.cadastroGeral.tipoCadastro = :tipoCadastro " +
    		"AND c.cadastroGeral.cadastroGeral = :cadastroGeralNum " +
    		"AND c.tipoArquivo.id = :tipoArquivoId")
    List<CadastroGeralImagem> findByCadastroGeralChaveAndTipoArquivo(
    		@Param("tipoCadastro") TipoCadastro tipoCadastro,
    		@Param("cadastroGeralNum") Long cadastroGeralNum,
    		@Param("tipoArquivoId") Long tipoArquivoId);
}
