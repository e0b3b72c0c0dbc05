/*
 * CRUD service for deduction reasons (motivos de dedução) that adds two rules through the
 * inherited lifecycle hooks. For entities of Paraná, a description must have at least
 * DESCRICAO_MINIMA_PARANA characters. A reason that already has accounting movement cannot be
 * edited or deleted. The hooks raise MotivoDeducaoException with BAD_REQUEST, and the lookup
 * methods pass through to the repository, one of them scoped to the current exercício from
 * ContextService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.dto.MotivoDeducaoDTO;
import br.com.ralronex.tributos.exception.MotivoDeducaoException;
import br.com.ralronex.tributos.repository.MotivoDeducaoRepository;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
public class MotivoDeducaoService extends CrudService<MotivoDeducao, Long> {

    private static final int DESCRICAO_MINIMA_PARANA = 20;

    private final MotivoDeducaoRepository motivoDeducaoRepository;
    private final ContextService contextService;

    public MotivoDeducaoService(final MotivoDeducaoRepository motivoDeducaoRepository,
                      final ContextService contextService) {
        this.motivoDeducaoRepository = motivoDeducaoRepository;
        this.contextService = contextService;
    }

    /**
     * Throws when existsMotivoMovimentacao reports that the reason already has accounting
     * movement, and returns silently otherwise.
     */
    public void validaMotivoMovimentacao(final Long motivoId) {
        final var motivoDeducao = motivoDeducaoRepository.existsMotivoMovimentacao(motivoId);
        if(motivoDeducao) {
            throw new MotivoDeducaoException(HttpStatus.BAD_REQUEST, String.format("Não é possível alterar o motivo %d, pois já existe movimentação contábil", motivoId));
        }
    }

    public Page<MotivoDeducaoDTO> findByEntidadeExercicioAndDescricao(final Long exercicio, final Long entidade, final String descricao, final Pageable pageable) {
        return motivoDeducaoRepository.findByEntidadeExercicioAndDescricao(exercicio, entidade, descricao, pageable);
    }

    public List<MotivoDeducao> findAllByDescricaoAndTipoOperacaoTCE(final String descricao, final List<Long> tipoOperacao) {
        // The exercício is not a parameter; it is read from ContextService at call time.
        return motivoDeducaoRepository.findByDescricaoAndTipoOperacaoTce(descricao, tipoOperacao, contextService.getExercicioAtual());

    }

    @Override
    protected void beforeSave(final MotivoDeducao entity, final Authentication authentication) {
        super.beforeSave(entity, authentication);
        // Only the description rule applies on save; the movement check runs on delete and edit.
        validaDescricaoMinimaParaParana(entity);
    }

    @Override
    protected void beforeDelete(final MotivoDeducao entity, final Authentication authentication) {
        super.beforeDelete(entity, authentication);
        validaMotivoMovimentacao(entity.getId());
    }

    @Override
    protected void beforeEdit(final MotivoDeducao entity) {
        super.beforeEdit(entity);
        validaDescricaoMinimaParaParana(entity);
        // The description is checked before the movement check, so an edit with a short
        // description on a Paraná entity fails on length even if movement exists.
        validaMotivoMovimentacao(entity.getId());
    }

    private void validaDescricaoMinimaParaParana(final MotivoDeducao entity) {
        // Applies only when ContextService reports a Paraná entity. A 19-character description
        // fails and a 20-character one passes; other entities accept any length.
        if(contextService.isEntidadeDoParana() && entity.getDescricao().length() < DESCRICAO_MINIMA_PARANA) {
            throw new MotivoDeducaoException(HttpStatus.BAD_REQUEST, "Descrição deve ter no mínimo 20 caracteres");
        }
    }
}
