/*
 * Builds the responsible-party records for a document by copying them from the project the
 * document references. The document's entity, project year and project number form the project
 * key. Each responsible on the project becomes a new document responsible, holding the person id,
 * the responsible-type id, the observation, and the sequence of that person's main profession. The
 * result is an empty list when the key is incomplete or no project is found.
 */
package br.com.ralronex.tributos.service.documento;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoResponsavel;
import br.com.ralronex.tributos.domain.DocumentoResponsavelId;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Profissional;
import br.com.ralronex.tributos.domain.ProfissionalProfissao;
import br.com.ralronex.tributos.domain.projeto.Projeto;
import br.com.ralronex.tributos.domain.projeto.ProjetoPK;
import br.com.ralronex.tributos.domain.projeto.TipoResponsavel;
import br.com.ralronex.tributos.repository.ProfissionalRepository;
import br.com.ralronex.tributos.repository.projeto.ProjetoRepository;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class DocumentoResponsavelService extends CrudService<DocumentoResponsavel, DocumentoResponsavelId> {

    private final ProjetoRepository projetoRepository;
    private final ProfissionalRepository profissionalRepository;

    /**
     * Returns new, unsaved entities in the project's order; nothing is persisted here.
     */
    public List<DocumentoResponsavel> createResponsavelByDocumento(Documento documento) {
        // All three key parts must be present, since a partial key cannot identify a project.
        if (!isPossuiProjeto(documento)) {
            return List.of();
        }

        final var projeto = getProjeto(documento);

        // findOne returns the entity or null, so a dangling project reference yields an empty list
        // rather than failing.
        if (projeto == null) {
            return List.of();
        }

        return projeto.getResponsaveis()
            .stream()
            .map(responsavelProjeto -> {
                final var responsavel = new DocumentoResponsavel();
                // A responsible without a person or type keeps a null id instead of throwing.
                final var idPessoa = Optional.ofNullable(responsavelProjeto.getPessoa())
                    .map(Pessoa::getId)
                    .orElse(null);

                final var idTipoResponsavel = Optional.ofNullable(responsavelProjeto.getTipoResponsavel())
                    .map(TipoResponsavel::getId)
                    .orElse(null);

                responsavel.setDocumento(documento);
                responsavel.setPessoa(idPessoa);
                responsavel.setTipoResponsavel(idTipoResponsavel);
                responsavel.setObservacao(responsavelProjeto.getObservacao());

                // Runs one profissional query per responsible, so a project with n responsibles
                // costs n lookups.
                final var sequenciaProfissional = getSequenciaProfissionalPrincipal(idPessoa);
                responsavel.setSequenciaProfissional(sequenciaProfissional);
                return responsavel;
            }).toList();
    }

    private boolean isPossuiProjeto(Documento documento) {
        return Objects.nonNull(documento.getEntidade())
            && Objects.nonNull(documento.getExercicioProjeto())
            && Objects.nonNull(documento.getNumeroProjeto());
    }

    /**
     * The key is built in the order entity, year, number.
     */
    private Projeto getProjeto(Documento documento) {
        final var projetoPK = ProjetoPK.from(
            documento.getEntidade(),
            documento.getExercicioProjeto(),
            documento.getNumeroProjeto()
        );
        return projetoRepository.findOne(projetoPK);
    }

    /**
     * The result is null when no professional matches, when it has no main profession, or when
     * that profession's sequence is null, because each map over a null empties the Optional.
     */
    private Long getSequenciaProfissionalPrincipal(Long pessoaId) {
        return profissionalRepository.findByIdPessoaId(pessoaId)
            .map(Profissional::getProfissaoPrincipal)
            .map(ProfissionalProfissao::getSequencia)
            .orElse(null);
    }
}
