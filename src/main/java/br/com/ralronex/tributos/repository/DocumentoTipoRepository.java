/*
 * Spring Data repository for document types with Specification support. Two JPQL queries list the
 * active, centrally generated types that a user may insert for an entity, one also filtered by
 * registry type. A derived query returns the types that accept a guarantee.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DocumentoTipo;
import br.com.ralronex.tributos.domain.TipoCadastro;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface DocumentoTipoRepository extends CrudRepository<DocumentoTipo, Long>, JpaSpecificationExecutor<DocumentoTipo> {
    /**
     * A type is listed only if it is not inactive, is generated centrally, and the user has a
     * DocumentoTipoUsuario row with inserir true for the entity. It must also either not be
     * per-registry or include the given TipoCadastro in its tiposCadastro collection. Results are
     * ordered by description.
     */
    @Query("   select tipo " +
            " from DocumentoTipo tipo inner join DocumentoTipoUsuario usuario " +
            "   on entidade = :entidade " +
            "  and tipo.id = usuario.id.tipoDocumento " +
            "  and usuario.id.usuario = :usuario " +
            "where tipo.inativo = false " +
            "  and usuario.inserir = true " +
            "  and tipo.geraDocumentoCentral = true " +
            "  and (tipo.porCadastroGeral = false " +
            "    or :tipoCadastro in elements(tipo.tiposCadastro))" +
            "   order by tipo.descricao")
    List<DocumentoTipo> findPermitidos(@Param("entidade") Long entidade,
                                       @Param("usuario") String usuario,
                                       @Param("tipoCadastro") TipoCadastro tipoCadastro);

    /**
     * Same permission filter as findPermitidos without the registry-type condition, so
     * per-registry types are listed regardless of their tiposCadastro.
     */
    @Query("   select tipo " +
            " from DocumentoTipo tipo inner join DocumentoTipoUsuario usuario " +
            "   on entidade = :entidade " +
            "  and tipo.id = usuario.id.tipoDocumento " +
            "  and usuario.id.usuario = :usuario " +
            "where tipo.inativo = false " +
            "  and usuario.inserir = true " +
            "  and tipo.geraDocumentoCentral = true " +
            "  order by tipo.descricao")
    List<DocumentoTipo> findDocumentosProjeto(@Param("entidade") Long entidade,
                                              @Param("usuario") String usuario);

    /**
     * Derived query on the boolean aceitaCaucao, returning every type where it is true.
     */
    List<DocumentoTipo> findByAceitaCaucaoTrue();
}
