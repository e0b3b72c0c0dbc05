/*
 * Spring Data repository for EloArquivo that tags the files behind registration images with a
 * module and pages through those files per registration.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.EloArquivo;
import br.com.ralronex.tributos.dto.EloArquivoDTO;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface EloArquivoRepository extends CrudRepository<EloArquivo, Long> {

    /**
     * Bulk update that sets the module to OXY_TRIBUTOS only on files whose id matches a
     * CadastroGeralImagem id and whose module is still null, so running it again leaves tagged
     * rows unchanged; as a modifying query it needs an active transaction.
     */
    @Modifying
    @Query("UPDATE EloArquivo as arquivo set arquivo.modulo = 'OXY_TRIBUTOS' where arquivo.id in (select imagem.id from CadastroGeralImagem imagem) and arquivo.modulo is null")
    void updateEloArquivoModuloByImagemId();

    /**
     * The file and the image share the same id; only files with a module set are listed, so
     * untagged files stay out until the update above has run.
     */
    @Query("select new br.com.ralronex.tributos.dto.EloArquivoDTO(arquivo.id, arquivo.nome, arquivo.dataCriacao, imagem.usuario) from EloArquivo arquivo inner join CadastroGeralImagem imagem on imagem.id = arquivo.id " +
            "where arquivo.modulo is not null and imagem.cadastroGeral.id = :id")
    Page<EloArquivoDTO> findEloArquivoByCadastroGeralImagemId(@Param("id") Long id, Pageable pageable);
}
