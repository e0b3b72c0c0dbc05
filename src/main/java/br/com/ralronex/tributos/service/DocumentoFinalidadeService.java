/*
 * Read-only, class-wide transactional service for the purposes (finalidades) tied to document
 * types. There are two single-item lookups with different error rules. findByIdAndTipoDocumento
 * reports an inactive or missing purpose as NOT_FOUND and one owned by another document type as
 * BAD_REQUEST. findByIdAndAtivoIsTrue separates missing (NOT_FOUND) from inactive
 * (UNPROCESSABLE_ENTITY). The list methods pass straight through to the repository.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.DocumentoFinalidade;
import br.com.ralronex.tributos.domain.DocumentoTipo;
import br.com.ralronex.tributos.exception.DocumentoFinalidadeException;
import br.com.ralronex.tributos.repository.DocumentoFinalidadeRepository;
import br.com.ralronex.tributos.repository.projections.DocumentoFinalidadeProjection;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@AllArgsConstructor
@Transactional
public class DocumentoFinalidadeService extends ReadOnlyService<DocumentoFinalidade, Long> {

  private final DocumentoFinalidadeRepository documentoFinalidadeRepository;
  private final ContextService contextService;

  /**
   * Returns projections filtered by entity, fiscal year and document type, all decided by the
   * repository query.
   */
  public List<DocumentoFinalidadeProjection> getListDTO(Long entidade, Long exercicio, Long tipoDocumento) {
    return documentoFinalidadeRepository.getFinalidadeByTipoDocumento(entidade, exercicio, tipoDocumento);
  }

  public DocumentoFinalidade findByIdAndTipoDocumento(Long idFinalidade, DocumentoTipo tipoDocumento) {
    var documentoFinalidade = documentoFinalidadeRepository.findOne(idFinalidade);

    // An inactive purpose gets the same NOT_FOUND as a missing one here, unlike
    // findByIdAndAtivoIsTrue.
    if (Objects.isNull(documentoFinalidade) || !documentoFinalidade.getAtivo()) {
      throw new DocumentoFinalidadeException(HttpStatus.NOT_FOUND,
          String.format("Documento finalidade %d não encontrado", idFinalidade));
    } else if (!tipoDocumento.equals(documentoFinalidade.getTipoDocumento())) {
      // Ownership is decided by DocumentoTipo.equals against the purpose's own type; a mismatch
      // gives BAD_REQUEST.
      throw new DocumentoFinalidadeException(
            HttpStatus.BAD_REQUEST,
            String.format("Documento finalidade %s não pertence ao tipo documento %s",
                documentoFinalidade.getDescricao(), tipoDocumento.getDescricao()));
    }

    return documentoFinalidade;
  }

  public DocumentoFinalidade findByIdAndAtivoIsTrue(Long idFinalidade) {
    var finalidade = documentoFinalidadeRepository.findById(idFinalidade);

    // The emptiness test comes first so that a missing id gives NOT_FOUND before the active filter
    // can give UNPROCESSABLE_ENTITY.
    if (finalidade.isEmpty()){
      throw new DocumentoFinalidadeException(HttpStatus.NOT_FOUND,
          String.format("Documento finalidade %d não encontrado", idFinalidade));
    }
    return finalidade.filter(DocumentoFinalidade::getAtivo).orElseThrow(
        () -> new DocumentoFinalidadeException(
            HttpStatus.UNPROCESSABLE_ENTITY,
            "Finalidade inativa"));
  }

  public List<DocumentoFinalidade> findByTipoDocumento(Long tipoDocumento) {
    // This method applies no entity, year or active-flag filter itself; the result is whatever the
    // repository returns for the type id.
    return documentoFinalidadeRepository.findByTipoDocumentoId(tipoDocumento);
  }

  public List<DocumentoFinalidade> findByEntidadeAndExercicioAndTipoDocumentoId(
      Long entidade,
      Long exercicio,
      Long tipoDocumento) {
    return documentoFinalidadeRepository.findByEntidadeAndExercicioAndTipoDocumentoId(entidade,
        exercicio,
        tipoDocumento);
  }

}
