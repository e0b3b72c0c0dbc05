/*
 * CRUD service for the legal grounds (fundamento legal) of CDAs, each owned by an entity. An
 * insert is stamped with the current main entity. Every save resolves the linked act. An update
 * also checks that the stored record belongs to the main entity, keeps its stored entity, and
 * refuses to drop the default-and-active state of the current default. A record marked as default
 * makes the repository unmark the entity's other records. getPadraoAtivo reads that default, and
 * defaultSearchFilter limits listings to the main entity.
 */
package br.com.ralronex.tributos.service.documento.cda;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Ato;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.domain.documento.cda.FundamentoLegalCda;
import br.com.ralronex.tributos.repository.AtoRepository;
import br.com.ralronex.tributos.repository.documento.cda.FundamentoLegalCdaRepository;
import br.com.ralronex.tributos.service.impl.EntidadeServiceImpl;

import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class FundamentoLegalCdaService extends CrudService<FundamentoLegalCda, Long> {

    private final FundamentoLegalCdaRepository fundamentoLegalCdaRepository;
    private final EntidadeServiceImpl entidadeService;
    private final AtoRepository atoRepository;

    @Override
    protected void beforeInsert(FundamentoLegalCda entity) {
        super.beforeInsert(entity);
        // An insert always replaces any client-sent entity with the main entity, and fails with a
        // validation error when no main entity is configured.
        entity.setEntidade(entidadeService.getEntidadePrincipal()
                .orElseThrow(() -> new EloValidationException("Entidade principal não encontrada.")));
    }

    @Override
    protected void beforeSave(FundamentoLegalCda entity, Authentication authentication) {
        super.beforeSave(entity, authentication);
        // The act is resolved before the update checks, so an unknown act id rejects the save even
        // for new records.
        resolverAto(entity);
        // Only updates (non-null id) go through the ownership and default checks.
        if (entity.getId() != null) {
            FundamentoLegalCda atual = fundamentoLegalCdaRepository.findById(entity.getId())
                    .orElseThrow(() -> new EloValidationException("Fundamento legal não encontrado."));
            // Ownership is checked on the stored record's entity, not the submitted one, so a
            // client cannot move a record between entities.
            validaMesmaEntidade(atual);
            // The record keeps the entity it is stored with.
            entity.setEntidade(atual.getEntidade());
            // Null flags count as false. Stored padrao=true and ativo=true with submitted
            // ativo=false throws an error; a stored padrao=false allows any change.
            boolean eraPadraoAtivo = Boolean.TRUE.equals(atual.getPadrao())
                    && Boolean.TRUE.equals(atual.getAtivo());
            boolean continuaPadraoAtivo = Boolean.TRUE.equals(entity.getPadrao())
                    && Boolean.TRUE.equals(entity.getAtivo());
            if (eraPadraoAtivo && !continuaPadraoAtivo) {
                throw new EloValidationException(
                        "Não é possível desativar ou remover o padrão deste fundamento legal. "
                        + "Defina outro fundamento legal como padrão antes.");
            }
        }
        // For an update, entity.getEntidade() was just copied from the stored record; a new record
        // has no id, so 0L is sent as the id to keep.
        if (Boolean.TRUE.equals(entity.getPadrao())) {
            fundamentoLegalCdaRepository.desmarcarPadraoDosDemais(
                    entity.getEntidade().getId(),
                    entity.getId() != null ? entity.getId() : 0L);
        }
    }

    /**
     * Restringe a listagem à entidade principal atual. Quando não há
     * entidade principal, retorna empty() (sem filtro).
     */
    public Optional<String> defaultSearchFilter() {
        // For main entity 42 this yields the filter "entidade.id==42".
        return entidadeService.getEntidadePrincipal()
                .map(entidade -> "entidade.id==" + entidade.getId());
    }

    private void resolverAto(FundamentoLegalCda entity) {
        // A missing act, or one without an id, clears the link. Otherwise the client's reference
        // is replaced by the loaded act, and an unknown id throws an error.
        if (entity.getAto() == null || entity.getAto().getId() == null) {
            entity.setAto(null);
            return;
        }
        Ato ato = atoRepository.findById(entity.getAto().getId())
                .orElseThrow(() -> new EloValidationException("Lei/ato não encontrado."));
        entity.setAto(ato);
    }

    private void validaMesmaEntidade(FundamentoLegalCda entity) {
        Long entidadeAtual = entidadeService.getEntidadePrincipal()
                .map(Entidade::getId)
                .orElseThrow(() -> new EloValidationException("Entidade principal não encontrada."));
        if (!entidadeAtual.equals(entity.getEntidade().getId())) {
            throw new EloValidationException("Este fundamento legal não pertence à entidade atual.");
        }
    }

    /**
     * Busca o fundamento legal padrão ativo de uma entidade.
     */
    public FundamentoLegalCda getPadraoAtivo(Long idEntidade) {
        // Throws a validation error when the entity has no record with padrao and ativo both true.
        return fundamentoLegalCdaRepository
                .findByEntidade_IdAndPadraoAndAtivo(idEntidade, Boolean.TRUE, Boolean.TRUE)
                .orElseThrow(() -> new EloValidationException(
                        "Não existe fundamento legal padrão ativo cadastrado para a entidade."));
    }

}
