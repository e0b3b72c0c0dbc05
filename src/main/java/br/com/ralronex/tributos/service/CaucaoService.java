/*
 * Persists caução records together with their links to cadastro geral entries, and writes each
 * link change to a history kept by CadastroImobiliarioCaucaoHistoricoService. save first stores
 * the caução through createAndSaveCaucao. It then removes the links listed for exclusion and adds
 * the listed cadastres that are not yet linked, logging EXCLUSAO or INCLUSAO for each link. Links
 * are looked up by the caução's own number (getCaucao), not by its database id, so that number
 * must be set before any link is created or read. atualizarLiberacao switches the release state of
 * one link and logs it. The read methods build DTOs, and the history is paged and filtered through
 * RSQL.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Caucao;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioCaucao;
import br.com.ralronex.tributos.dto.CaucaoDTO;
import br.com.ralronex.tributos.dto.caucao.CaucaoHistoricoDTO;
import br.com.ralronex.tributos.dto.caucao.CaucaoResumoImobiliarioDTO;
import br.com.ralronex.tributos.enums.TipoOperacaoCaucao;
import br.com.ralronex.tributos.repository.CaucaoRepository;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.imobiliario.CadastroImobiliarioCaucaoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import javax.transaction.Transactional;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class CaucaoService extends CrudService<Caucao, Long> {

    private final CaucaoRepository caucaoRepository;

    private final CadastroImobiliarioCaucaoRepository cadastroImobiliarioCaucaoRepository;

    private final CadastroGeralService cadastroGeralService;

    private final EntidadeRepository entidadeRepository;

    private final CadastroImobiliarioCaucaoHistoricoService cadastroImobiliarioCaucaoHistoricoService;

    @Transactional
    public Caucao save(CaucaoDTO caucaoDTO) {
        Caucao caucao = createAndSaveCaucao(caucaoDTO);

        // Exclusions run before inclusions. Ids with no stored link are skipped without error, and
        // the history entry is written from the link before it is deleted.
        caucaoDTO.getCadastrosParaExclusao().forEach(idCic ->
                cadastroImobiliarioCaucaoRepository.findById(idCic).ifPresent(cic -> {
                    cadastroImobiliarioCaucaoHistoricoService.salvar(cic, TipoOperacaoCaucao.EXCLUSAO);
                    cadastroImobiliarioCaucaoRepository.delete(cic);
                })
        );

        // A cadastre already linked under this caução number, matched by code and tipo, is left
        // untouched, so resending the same list adds no rows and no INCLUSAO history.
        caucaoDTO.getCadastros().forEach(item -> {
            final boolean jaExiste = cadastroImobiliarioCaucaoRepository
                    .findByCaucaoCaucaoAndCadastroGeral(caucao.getCaucao(), item.getCadastroGeral(), item.getTipoCadastro())
                    .isPresent();
            if (!jaExiste) {
                // The referenced cadastro geral must exist for the given tipo and code; otherwise
                // the save stops with an EloValidationException.
                CadastroGeral cadastroGeral = cadastroGeralService
                        .findByTipoCadastroAndCadastroGeral(item.getTipoCadastro(), item.getCadastroGeral())
                        .orElseThrow(() -> new EloValidationException(
                                String.format("Cadastro Geral não encontrado para o tipo %s e código %s",
                                        item.getTipoCadastro(), item.getCadastroGeral())));

                // The link is saved first so that the history entry refers to the persisted
                // record.
                CadastroImobiliarioCaucao cic = cadastroImobiliarioCaucaoRepository.save(createCadastroImobiliarioCaucao(cadastroGeral, caucao));
                cadastroImobiliarioCaucaoHistoricoService.salvar(cic, TipoOperacaoCaucao.INCLUSAO);
            }
        });

        return caucao;
    }

    /**
     * Throws when the id is unknown. The links are then fetched by the caução number, not by the
     * id passed in.
     */
    public CaucaoDTO findOneById(Long id) {
        Caucao caucao = caucaoRepository.findById(id)
                .orElseThrow(() -> new EloValidationException("Caução não encontrada"));
        List<CadastroImobiliarioCaucao> cadastroImobiliarioCaucao
                = cadastroImobiliarioCaucaoRepository.findByCaucaoCaucao(caucao.getCaucao());

        return CaucaoDTO.from(caucao, cadastroImobiliarioCaucao);
    }

    /**
     * Each link of the given cadastro geral becomes one summary built from its caução and the link
     * itself; no links give an empty list.
     */
    public List<CaucaoResumoImobiliarioDTO> findByIdCadastro(Long idCadastro) {
        return cadastroImobiliarioCaucaoRepository.findByIdCadastroGeral(idCadastro).stream()
                .map(cic -> CaucaoResumoImobiliarioDTO.from(cic.getCaucao(), cic))
                .toList();
    }

    public Page<CaucaoHistoricoDTO> findHistoricoByCaucaoId(Long caucaoId, String search, Pageable pageable) {
        String idClause = String.format("caucao.id==%d", caucaoId);
        // The user filter is AND-ed after the mandatory id clause: caucaoId 7 with search
        // "tipo==1" gives "(caucao.id==7) and (tipo==1)". Unbalanced parentheses are rejected
        // because they could close the group early and weaken the id restriction. A blank search
        // leaves only the id clause.
        if (StringUtils.isNotBlank(search) && !RsqlUtils.isParentesesBalanceados(search)) {
            throw new EloValidationException("Filtro de pesquisa inválido.");
        }
        String finalSearch = StringUtils.isBlank(search) ? idClause : String.format("(%s) and (%s)", idClause, search);

        // Without a requested sort the page is ordered by id, highest first. The requested page
        // number and size are kept.
        Sort sort = pageable.getSort().isSorted() ? pageable.getSort() : Sort.by(Sort.Direction.DESC, "id");
        Pageable sortedPageable = PageRequest.of(pageable.getPageNumber(), pageable.getPageSize(), sort);

        return cadastroImobiliarioCaucaoHistoricoService
                .findByRsql(finalSearch, sortedPageable)
                .map(CaucaoHistoricoDTO::from);
    }

    private Caucao createAndSaveCaucao(CaucaoDTO caucaoDTO) {
        // A null id starts a new caução. A non-null id must match a stored one, or an
        // EloValidationException is raised.
        Caucao caucao = Objects.isNull(caucaoDTO.getId()) ? new Caucao()
                : caucaoRepository.findById(caucaoDTO.getId())
                .orElseThrow(() -> new EloValidationException(String.format("Caução %d não encontrada", caucaoDTO.getId())));

        // Every save assigns the principal entity, whatever the caução held before.
        Entidade entidade = entidadeRepository.findByEntidadeprincipal();

        // The number is assigned only when unset, so edits keep their number. A new caução takes
        // the value returned by findMaxCaucaoByEntidadeId for the principal entity.
        if (Objects.isNull(caucao.getCaucao())) {
            caucao.setCaucao(caucaoRepository.findMaxCaucaoByEntidadeId(entidade.getId()));
        }

        caucao.setEntidade(entidade);
        caucao.setNumeroAlvara(caucaoDTO.getNumeroAlvara());
        caucao.setTiposCaucao(caucaoDTO.getTiposCaucao());
        // The inclusion date is set once, on the first save, and kept on later edits.
        if (Objects.isNull(caucao.getDataInclusao())) {
            caucao.setDataInclusao(LocalDate.now());
        }
        caucao.setMotivo(caucaoDTO.getObservacao());
        caucao.setAto(caucaoDTO.getMotivo());

        return caucaoRepository.save(caucao);
    }

    /**
     * Reuses the stored link for this caução number and cadastre when one exists, otherwise starts
     * a new one. Either way the link is reset to not released and stamped with the current user,
     * and it is returned unsaved.
     */
    private CadastroImobiliarioCaucao createCadastroImobiliarioCaucao(CadastroGeral cadastroGeral, Caucao caucao) {
        CadastroImobiliarioCaucao cadastroImobiliarioCaucao = cadastroImobiliarioCaucaoRepository
                .findByCaucaoCaucaoAndCadastroGeral(caucao.getCaucao(), cadastroGeral.getCadastroGeral(), cadastroGeral.getTipoCadastro())
                .orElse(new CadastroImobiliarioCaucao());
        cadastroImobiliarioCaucao.setCadastroGeral(cadastroGeral);
        cadastroImobiliarioCaucao.setLiberado(Boolean.FALSE);
        cadastroImobiliarioCaucao.setCaucao(caucao);
        cadastroImobiliarioCaucao.setUsuario(SecurityUtils.getUserAise());
        return cadastroImobiliarioCaucao;
    }

    /**
     * Releasing (true) stamps today's date and logs LIBERACAO; false or null clears the date and
     * logs REMOCAO_LIBERACAO. The link is saved before the history entry is written, and an
     * unknown id raises an EloValidationException.
     */
    public CadastroImobiliarioCaucao atualizarLiberacao(Long idCadastroImobiliarioCaucao, Boolean liberado) {
        CadastroImobiliarioCaucao cic = cadastroImobiliarioCaucaoRepository.findById(idCadastroImobiliarioCaucao)
                .orElseThrow(() -> new EloValidationException("Registro de caução não encontrado"));

        cic.setLiberado(liberado);
        cic.setDataLiberacao(Boolean.TRUE.equals(liberado) ? LocalDate.now() : null);
        cic.setUsuario(SecurityUtils.getUserAise());
        cic = cadastroImobiliarioCaucaoRepository.save(cic);

        TipoOperacaoCaucao tipoOperacao = Boolean.TRUE.equals(liberado)
                ? TipoOperacaoCaucao.LIBERACAO
                : TipoOperacaoCaucao.REMOCAO_LIBERACAO;
        cadastroImobiliarioCaucaoHistoricoService.salvar(cic, tipoOperacao);

        return cic;
    }

}
