/*
 * Manages the exemptions attached to a general registration. Create replaces the incoming
 * registration reference with the loaded one after checking that it exists and is not logically
 * deleted. Update copies a fixed set of fields onto the stored exemption after the same
 * logical-deletion check on its current registration. Delete looks the exemption up and removes it
 * through the repository. The two finders pass straight through to the repository.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.CadastroGeralIsencao;
import br.com.ralronex.tributos.repository.CadastroGeralIsencaoRepository;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Service
public class CadastroGeralIsencaoService extends CrudService<CadastroGeralIsencao, Long> {

    private final CadastroGeralIsencaoRepository cadastroGeralIsencaoRepository;
    private final CadastroGeralService cadastroGeralService;

    public CadastroGeralIsencaoService(CadastroGeralIsencaoRepository cadastroGeralIsencaoRepository,
                                       CadastroGeralService cadastroGeralService) {
        this.cadastroGeralIsencaoRepository = cadastroGeralIsencaoRepository;
        this.cadastroGeralService = cadastroGeralService;
    }

    /**
     * The caller's sort is passed unchanged to the repository query.
     */
    public List<CadastroGeralIsencao> findByCadastroGeralId(Long id, Sort sort){
        return cadastroGeralIsencaoRepository.findByCadastroGeralId(id, sort);
    }

    /**
     * The Optional is empty when the registration has no exemption with that exemption id.
     */
    public Optional<CadastroGeralIsencao> findByCadastroGeralIdAndIsencaoId(Long id, Long isencao){
        return cadastroGeralIsencaoRepository.findByCadastroGeralIdAndIsencaoId(id, isencao);
    }

    /**
     * The incoming registration may be only a reference holding an id. Swapping in the loaded
     * entity means the saved exemption points at a validated, fully loaded registration. The
     * authentication passed to save is null.
     */
    public CadastroGeralIsencao create(CadastroGeralIsencao isencao){
        CadastroGeral cadastroGeral = getAndValidateCadastro(isencao.getCadastroGeral());
        isencao.setCadastroGeral(cadastroGeral);
        return this.save(isencao, null);
    }

    /**
     * The checks run in order: a null reference, then an unknown id, then logical deletion. Each
     * one throws a validation exception. The last message shows the type value and the
     * registration number, for example "1 - 250".
     */
    private CadastroGeral getAndValidateCadastro(CadastroGeral cadastro) {
        if (Objects.isNull(cadastro)) {
            throw new EloValidationException("N\u0101o é possível salvar isen\u00e7\u0101o sem cadastro.");
        }
        CadastroGeral cadastroGeral = cadastroGeralService.findById(cadastro.getId())
                .orElseThrow(() -> new EloValidationException(String.format("N\u0101o foi possível encontrar cadastro com o id %d.", cadastro.getId())));

        if (cadastroGeral.getExclusaoLogica()) {
            throw new EloValidationException(String.format("O cadastro %d - %d se encontra em exclus\u0101o lógica", cadastroGeral.getTipoCadastro().getValue(), cadastroGeral.getCadastroGeral()));
        }
        return cadastroGeral;
    }

    /**
     * Only the seven fields below are copied from the incoming object. The registration and any
     * other stored fields are kept, so an update cannot move an exemption to another registration.
     * The logical-deletion check uses the stored registration, not one carried by the incoming
     * object.
     */
    public CadastroGeralIsencao update(Long idIsencao, CadastroGeralIsencao isencaoAtualizada) {
        CadastroGeralIsencao isencao = this.findById(idIsencao)
                .orElseThrow(() -> new EloValidationException(String.format("N\u0101o foi possível encontrar cadastro geral isen\u00e7\u0101o com o id %d.", idIsencao)));

        if (isencao.getCadastroGeral().getExclusaoLogica()) {
            throw new EloValidationException(String.format("O cadastro geral %d - %d se encontra em exclus\u0101o lógica.",
                    isencao.getCadastroGeral().getTipoCadastro().getValue(),
                    isencao.getCadastroGeral().getCadastroGeral()));
        }

        isencao.setAnoIsencao(isencaoAtualizada.getAnoIsencao());
        isencao.setFimIsencao(isencaoAtualizada.getFimIsencao());
        isencao.setMotivoIsencao(isencaoAtualizada.getMotivoIsencao());
        isencao.setValorReducaoImposto(isencaoAtualizada.getValorReducaoImposto());
        isencao.setValorReducaoTaxa(isencaoAtualizada.getValorReducaoTaxa());
        isencao.setValorReducaoContribuicao(isencaoAtualizada.getValorReducaoContribuicao());
        isencao.setValorReducaoRnt(isencaoAtualizada.getValorReducaoRnt());
        return this.save(isencao, null);
    }

    /**
     * An unknown id raises a validation exception instead of being ignored. The repository is
     * called directly, and unlike create and update no logical-deletion check is made.
     */
    public void delete(Long id) {
        CadastroGeralIsencao isencao = this.cadastroGeralIsencaoRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar isenção com id: %d", id)));
        this.cadastroGeralIsencaoRepository.delete(isencao);
    }
}
