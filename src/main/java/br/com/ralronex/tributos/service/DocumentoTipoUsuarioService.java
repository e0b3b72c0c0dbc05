/*
 * Manages per-user permission rows for document types, keyed by entity, document type and user,
 * with each row carrying five flags (alterar, inserir, cancelar, imprimir, reativar). create is
 * the central find-or-insert step: it scopes the key to the current principal entity and is reused
 * by every toggle method, so toggling a flag on a missing row first inserts that row. copy
 * replaces all of a target user's rows with copies of a source user's rows. It relies on
 * findUsuario to reject unknown users with 404 before anything is deleted. podeReativar reads the
 * logged-in user's reativar flag for the current entity.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.DocumentoTipo;
import br.com.ralronex.tributos.domain.DocumentoTipoUsuario;
import br.com.ralronex.tributos.domain.DocumentoTipoUsuarioId;
import br.com.ralronex.tributos.domain.Usuario;
import br.com.ralronex.tributos.dto.DocumentoTipoUsuarioDTO;
import br.com.ralronex.tributos.repository.DocumentoTipoRepository;
import br.com.ralronex.tributos.repository.DocumentoTipoUsuarioRepository;
import br.com.ralronex.tributos.repository.UsuarioRepository;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
public class DocumentoTipoUsuarioService {

  private final DocumentoTipoUsuarioRepository documentoTipoUsuarioRepository;
  private final DocumentoTipoRepository documentoTipoRepository;
  private final UsuarioRepository usuarioRepository;
  private final ContextService contextService;

  public DocumentoTipoUsuarioService(
      DocumentoTipoUsuarioRepository documentoTipoUsuarioRepository,
      DocumentoTipoRepository documentoTipoRepository,
      UsuarioRepository usuarioRepository,
      ContextService contextService) {
    this.documentoTipoUsuarioRepository = documentoTipoUsuarioRepository;
    this.documentoTipoRepository = documentoTipoRepository;
    this.usuarioRepository = usuarioRepository;
    this.contextService = contextService;
  }

  /**
   * Unlike create and getAllByUsuario, the entity comes from the caller rather than from
   * ContextService, so rows of any entity can be removed.
   */
  public void delete(Long entidade, Long tipoDocumento, String usuario) {
    documentoTipoUsuarioRepository.deleteById(DocumentoTipoUsuarioId.of(entidade, tipoDocumento, usuario));
  }

  /**
   * Returns the existing row when one matches the current entity, type and user. Otherwise it
   * looks up the document type and the user, either of which throws a 404 ResponseStatusException
   * before anything is saved, and persists a new row. The permission flags on the new row are not
   * set here.
   */
  public DocumentoTipoUsuario create(Long tipoDocumento, String usuario) {
    Long entidade = contextService.getEntidadePrincipal();
    return documentoTipoUsuarioRepository.findByIdEntidadeAndIdTipoDocumentoAndIdUsuario(entidade, tipoDocumento, usuario)
        .orElseGet(() -> {
          DocumentoTipoUsuario documentoTipoUsuario = new DocumentoTipoUsuario();
          documentoTipoUsuario.setId(DocumentoTipoUsuarioId.of(entidade, tipoDocumento, usuario));
          documentoTipoUsuario.setDocumentoTipo(findDocumentoTipo(tipoDocumento));
          documentoTipoUsuario.setUsuario(findUsuario(usuario));

          return documentoTipoUsuarioRepository.save(documentoTipoUsuario);
        });
  }

  /**
   * Not filtered by entity: returns the user's rows from every entity.
   */
  private List<DocumentoTipoUsuario> findByUsuarioId(String usuario) {
    return documentoTipoUsuarioRepository.findByIdUsuario(usuario);
  }

  private Usuario findUsuario(String usuario) {
    return usuarioRepository.findById(usuario)
        .orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND, String.format("Não foi encontrado o usuário %s", usuario)));
  }

  private DocumentoTipo findDocumentoTipo(Long tipoDocumento) {
    return documentoTipoRepository.findById(tipoDocumento)
        .orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND,
            String.format("Não foi encontrado Tipo Documento com id %d", tipoDocumento)));
  }

  public List<DocumentoTipoUsuarioDTO> getAllByUsuario(String usuario) {
    return documentoTipoUsuarioRepository
        .getAllByEntidadeAndUsuario(contextService.getEntidadePrincipal(), usuario);
  }

  /**
   * Both users are resolved first, so an unknown name fails with 404 before the target's rows are
   * deleted. Each copied row keeps the source row's entity and document type and only swaps the
   * user, so rows in every entity are copied, not just the principal one.
   */
  public List<DocumentoTipoUsuario> copy(String usuarioASerCopiado, String usuarioAReceber) {
    Usuario usuarioOrigem = findUsuario(usuarioASerCopiado);
    Usuario usuario = findUsuario(usuarioAReceber);
    // Deletion happens before the source rows are read and covers all entities of the target user.
    deleteAllByUsuario(usuarioAReceber);

    List<DocumentoTipoUsuario> permissoesCopiadas = findByUsuarioId(usuarioOrigem.getId());
    List<DocumentoTipoUsuario> novasPermissoesUsuarioAReceber = permissoesCopiadas.stream()
        .map(permissao -> {
          DocumentoTipoUsuario documentoTipoUsuario = new DocumentoTipoUsuario();
          documentoTipoUsuario.setId(DocumentoTipoUsuarioId.of(permissao.getId().getEntidade(), permissao.getId().getTipoDocumento(),
              usuario.getId()));
          documentoTipoUsuario.setDocumentoTipo(permissao.getDocumentoTipo());
          documentoTipoUsuario.setUsuario(usuario);

          //PERMISSÕES
          documentoTipoUsuario.setAlterar(permissao.getAlterar());
          documentoTipoUsuario.setInserir(permissao.getInserir());
          documentoTipoUsuario.setCancelar(permissao.getCancelar());
          documentoTipoUsuario.setImprimir(permissao.getImprimir());
          documentoTipoUsuario.setReativar(permissao.getReativar());

          return documentoTipoUsuario;
        })
        .collect(Collectors.toList());

    return documentoTipoUsuarioRepository.saveAll(novasPermissoesUsuarioAReceber);
  }

  /**
   * Looks the user up again, so a missing user throws 404 here too; an empty row list deletes
   * nothing.
   */
  protected void deleteAllByUsuario(String usuario) {
    Usuario user = findUsuario(usuario);
    List<DocumentoTipoUsuario> permissoes = findByUsuarioId(user.getId());
    documentoTipoUsuarioRepository.deleteAll(permissoes);
  }

  /**
   * create may insert the row first; the flag is then inverted and saved, so false becomes true on
   * the first call and goes back to false on the second.
   */
  public void toggleAlterar(String usuario, Long tipoDocumento) {
    DocumentoTipoUsuario documentoTipoUsuario = create(tipoDocumento, usuario);
    documentoTipoUsuario.setAlterar(!documentoTipoUsuario.getAlterar());
    documentoTipoUsuarioRepository.save(documentoTipoUsuario);
  }

  public void toggleInserir(String usuario, Long tipoDocumento) {
    DocumentoTipoUsuario documentoTipoUsuario = create(tipoDocumento, usuario);
    documentoTipoUsuario.setInserir(!documentoTipoUsuario.getInserir());
    documentoTipoUsuarioRepository.save(documentoTipoUsuario);
  }

  public void toggleCancelar(String usuario, Long tipoDocumento) {
    DocumentoTipoUsuario documentoTipoUsuario = create(tipoDocumento, usuario);
    documentoTipoUsuario.setCancelar(!documentoTipoUsuario.getCancelar());
    documentoTipoUsuarioRepository.save(documentoTipoUsuario);
  }

  public void toggleImprimir(String usuario, Long tipoDocumento) {
    DocumentoTipoUsuario documentoTipoUsuario = create(tipoDocumento, usuario);
    documentoTipoUsuario.setImprimir(!documentoTipoUsuario.getImprimir());
    documentoTipoUsuarioRepository.save(documentoTipoUsuario);
  }

  public void toggleReativar(String usuario, Long tipoDocumento) {
    DocumentoTipoUsuario documentoTipoUsuario = create(tipoDocumento, usuario);
    documentoTipoUsuario.setReativar(!documentoTipoUsuario.getReativar());
    documentoTipoUsuarioRepository.save(documentoTipoUsuario);
  }

  /**
   * Returns FALSE when no user is logged in, when the current entity has no row for this type and
   * user, or when the row's reativar is null, because Optional.map turns a null result into an
   * empty Optional.
   */
  public Boolean podeReativar(Long tipoDocumento) {
    String usuario = SecurityUtils.getUserAise();
    if (usuario == null) return Boolean.FALSE;

    return documentoTipoUsuarioRepository
        .findByIdEntidadeAndIdTipoDocumentoAndIdUsuario(contextService.getEntidadePrincipal(), tipoDocumento, usuario)
        .map(DocumentoTipoUsuario::getReativar)
        .orElse(Boolean.FALSE);
  }

}
