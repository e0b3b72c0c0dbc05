/*
 * Finds the text template for a document type within the current principal entity and exercise,
 * both taken from ContextService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.DocumentoTexto;
import br.com.ralronex.tributos.domain.DocumentoTextoId;
import br.com.ralronex.tributos.repository.DocumentoTextoRepository;

import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class DocumentoTextoService extends CrudService<DocumentoTexto, DocumentoTextoId> {

    private final ContextService contextService;
    private final DocumentoTextoRepository repo;

    public DocumentoTextoService(ContextService contextService, DocumentoTextoRepository repo) {
        this.contextService = contextService;
        this.repo = repo;
    }

    /**
     * The query name orders rows by padrao descending and then by sequencia ascending, and keeps
     * the first. A default row therefore wins, with ties going to the lowest sequence.
     */
    public Optional<DocumentoTexto> findByTipoDocumento(Long tipoDocumento) {
        Long entidade = contextService.getEntidadePrincipal();
        Long exercicio = contextService.getExercicioAtual();
        return repo.findFirstByIdEntidadeAndIdExercicioAndIdTipoDocumentoOrderByPadraoDescIdSequenciaAsc(entidade, exercicio, tipoDocumento);
    }
}
