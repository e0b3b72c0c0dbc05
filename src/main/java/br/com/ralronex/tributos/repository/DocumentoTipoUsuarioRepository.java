/*
 * Spring Data repository for per-user document type permissions, keyed by entity, type and user.
 * It offers lookups by user and by full key. It also has a left-join listing that pairs every
 * document type with the user's permission row.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DocumentoTipoUsuario;
import br.com.ralronex.tributos.domain.DocumentoTipoUsuarioId;
import br.com.ralronex.tributos.dto.DocumentoTipoUsuarioDTO;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface DocumentoTipoUsuarioRepository extends CrudRepository<DocumentoTipoUsuario, DocumentoTipoUsuarioId> {

    /**
     * Derived query over the id's usuario part, returning the user's permission rows across all
     * entities and types.
     */
    List<DocumentoTipoUsuario> findByIdUsuario(String usuario);

    /**
     * Full-key lookup, empty when the user has no permission row for that entity and type.
     */
    Optional<DocumentoTipoUsuario> findByIdEntidadeAndIdTipoDocumentoAndIdUsuario(final Long entidade, final Long tipoDocumento, final String usuario);

    /**
     * The left join keeps every DocumentoTipo even when the user has no permission row for the
     * entity; the DTO then receives null as documentoTipoUsuario. The constructor expression
     * builds one DTO per type, ordered by type id.
     */
    @Query("select new br.com.ralronex.tributos.dto.DocumentoTipoUsuarioDTO(documentoTipo, documentoTipoUsuario) " +
            "from DocumentoTipo documentoTipo " +
            "left join DocumentoTipoUsuario documentoTipoUsuario on " +
            "documentoTipoUsuario.documentoTipo = documentoTipo and " +
            "documentoTipoUsuario.usuario.id = :usuario and " +
            "documentoTipoUsuario.id.entidade = :entidade " +
            "order by documentoTipo.id ")
    List<DocumentoTipoUsuarioDTO> getAllByEntidadeAndUsuario(@Param("entidade") Long entidade, @Param("usuario") String usuario);
}
