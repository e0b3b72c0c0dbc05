/*
 * Manages observations on a general registration, keyed by registration type value, registration
 * number and a sequence. Edits and deletes go through inherited hooks that both consult one
 * general parameter and throw when it is on. Inserts are not guarded by it. The query methods
 * return a restrictive-observation DTO and contributor observations grouped per registration.
 * geraObservacao builds a new, unsaved observation with the next free sequence.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.CadastroGeralObservacao;
import br.com.ralronex.tributos.domain.CadastroGeralObservacaoId;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.ObservacaoContribuinteGrupoDTO;
import br.com.ralronex.tributos.dto.ObservacaoContribuinteItemDTO;
import br.com.ralronex.tributos.dto.ObservacaoRestritivaDTO;
import br.com.ralronex.tributos.repository.CadastroGeralObservacaoRepository;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
public class CadastroGeralObservacaoService extends CrudService<CadastroGeralObservacao, CadastroGeralObservacaoId> {

    private final CadastroGeralObservacaoRepository cadastroGeralObservacaoRepository;
    private final ParametroGeralService parametroGeralService;

    public CadastroGeralObservacaoService(CadastroGeralObservacaoRepository cadastroGeralObservacaoRepository,
                                          ParametroGeralService parametroGeralService) {
        this.cadastroGeralObservacaoRepository = cadastroGeralObservacaoRepository;
        this.parametroGeralService = parametroGeralService;
    }

    /**
     * Edits and deletes share the same block check. No hook is overridden for inserts, so inserts
     * are not affected by the parameter.
     */
    @Override
    protected void beforeEdit(CadastroGeralObservacao entity) {
        validaBloqueioEdicao();
    }

    @Override
    protected void beforeDelete(CadastroGeralObservacao entity, Authentication authentication) {
        validaBloqueioEdicao();
    }

    private void validaBloqueioEdicao() {
        if (this.parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.BLOQUEIO_EDICAO_OBSERV_CADASTRO)) {
            throw new EloValidationException("Edição e exclusão de observações estão bloqueadas pelo parâmetro BLOQUEIOEDICAOOBSERVCADASTRO.");
        }
    }

    /**
     * The repository result is wrapped directly into the DTO. Any empty-result handling is left to
     * ObservacaoRestritivaDTO.from.
     */
    public ObservacaoRestritivaDTO findObsRestritiva(Long idCadastro) {
        return ObservacaoRestritivaDTO.from(this.cadastroGeralObservacaoRepository.findObsRestritiva(idCadastro));
    }

    /**
     * Groups rows by registration key into a LinkedHashMap, so groups follow the order in which
     * each key first appears and rows keep the query order within each group. Rows keyed A, B, A
     * give two groups: A with rows one and three, then B with row two.
     */
    public List<ObservacaoContribuinteGrupoDTO> findObsRestritivaContribuinte(Long idCadastro){
        return this.cadastroGeralObservacaoRepository.findObsRestritivaContribuinte(idCadastro).stream()
                .collect(Collectors.groupingBy(ObservacaoContribuinteItemDTO::getCadastroGeralIdKey,
                        LinkedHashMap::new,
                        Collectors.toList()))
                .values().stream()
                .map(ObservacaoContribuinteGrupoDTO::from)
                .toList();
    }

    /**
     * Returns an observation that is not persisted, so the caller must save it. The sequence is
     * the highest stored one plus one. Two calls for the same registration before either is saved
     * get the same sequence. The date is today and the text and user are taken as given.
     */
    public CadastroGeralObservacao geraObservacao(CadastroGeral cadastroGeral, String texto, String usuario) {
        CadastroGeralObservacaoId cadastroGeralObservacaoId = CadastroGeralObservacaoId.builder()
                .cadastroGeral(cadastroGeral.getCadastroGeral())
                .tipoCadastro(cadastroGeral.getTipoCadastro().getValue())
                .sequencia(findLastSequencia(cadastroGeral.getTipoCadastro(), cadastroGeral.getCadastroGeral()))
                .build();

        CadastroGeralObservacao cadastroGeralObservacao = new CadastroGeralObservacao();
        cadastroGeralObservacao.setId(cadastroGeralObservacaoId);
        cadastroGeralObservacao.setData(LocalDate.now());
        cadastroGeralObservacao.setDescricao(texto);
        cadastroGeralObservacao.setUsuario(usuario);
        return cadastroGeralObservacao;
    }

    /**
     * Despite the name, it returns the next sequence. If the repository reports 4 as the last one,
     * this returns 5.
     */
    private Long findLastSequencia(TipoCadastro tipoCadastro, Long cadastroGeral) {
        return this.cadastroGeralObservacaoRepository.findLastSequencia(tipoCadastro.getValue(), cadastroGeral) + 1l;
    }
    
}
