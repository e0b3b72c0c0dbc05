/*
 * Manages logradouro testadas. Before a save it requires a setor/quadra, rejects duplicates of
 * setor-quadra, face quadra and logradouro, and loads the full SetorQuadra. A delete is refused
 * while a cadastro imobiliário references the testada. Dynamic-field answers for the LOGRADOURO
 * funcionalidade are read grouped, and on save they are merged into the entity, validated and
 * regrouped for the response.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.LogradouroTestada;
import br.com.ralronex.tributos.domain.SetorQuadra;
import br.com.ralronex.tributos.domain.camposdinamicos.FuncionalidadeCampo;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaLogradouro;
import br.com.ralronex.tributos.dto.LogradouroTestadaRespostaDTO;
import br.com.ralronex.tributos.dto.camposdinamicos.GrupoRespostasDTO;
import br.com.ralronex.tributos.repository.LogradouroTestadaRepository;
import br.com.ralronex.tributos.service.camposdinamicos.RespostaService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@RequiredArgsConstructor
@Service
public class LogradouroTestadaService extends CrudService<LogradouroTestada, Long> {

    private final LogradouroTestadaRepository repository;

    private final CadastroImobiliarioService cadastroImobiliarioService;

    private final SetorQuadraService setorQuadraService;

    private final RespostaService respostaService;

    @Override
    protected void beforeSave(LogradouroTestada entity, Authentication authentication) {
        // This check must come first because the conflict query below dereferences the
        // setor/quadra, as it does the logradouro.
        if (Objects.isNull(entity.getSetorQuadra())) {
            throw new EloValidationException(String.format("O logradouro testada %d não possui o distrito/setor/quadra preenchido.", entity.getId()));
        }

        // The entity's own id is passed along with setor-quadra, face quadra and logradouro, and
        // any returned row blocks the save.
        List<LogradouroTestada> testadasComConflito = repository.existsLogradouroTestadaComConflito(entity.getId(), entity.getSetorQuadra().getId(), entity.getFaceQuadra(), entity.getLogradouro().getId());
        if (!testadasComConflito.isEmpty()) {
            throw new EloValidationException("Já existe um registro com o mesmo distrito/setor/quadra/logradouro/face quadra.");
        }

        if (Objects.nonNull(entity.getSetorQuadra()) && Objects.nonNull(entity.getSetorQuadra().getId())) {
            SetorQuadra setorQuadra = setorQuadraService.findOne(entity.getSetorQuadra().getId());
            // The submitted reference is replaced by the SetorQuadra loaded through
            // setorQuadraService before the inherited hook runs.
            entity.setSetorQuadra(setorQuadra);
        }
        super.beforeSave(entity, authentication);
    }

    @Override
    protected void beforeDelete(LogradouroTestada entity, Authentication authentication) {
        super.beforeDelete(entity, authentication);
        // Runs after the inherited hook, and a linked cadastro imobiliário aborts the deletion
        // with a validation error.
        if (cadastroImobiliarioService.existsCadastroImobiliarioAssociadoLogradouroTestada(entity.getId())) {
            throw new EloValidationException("Esse logradouro testada já está associado à um cadastro imobiliário.");
        }
    }

    /**
     * A missing id raises a validation error naming the id rather than returning null.
     */
    public LogradouroTestadaRespostaDTO findByIdLogradouroTestadaResposta(Long id) {
        return findById(id).map(this::getRespostasDTO).orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o logradouro testada com id: %d.", id)));

    }

    public LogradouroTestadaRespostaDTO saveRespostas(Long id, LogradouroTestadaRespostaDTO dto) {

        return  findById(id).map(logradouroTestadaFound -> {

            List<RespostaLogradouro> respostasConverted = new ArrayList<>();
            // Only the filled answers of each group are copied into fresh RespostaLogradouro
            // objects, so unanswered fields are never passed to the merge.
            dto.getRespostasLogradouro().forEach(grupoRespostasDTO ->
                grupoRespostasDTO.getRespostasPreenchidas()
                            .forEach(resposta -> respostasConverted.add(resposta.copyTo(new RespostaLogradouro())))
            );
            logradouroTestadaFound.mergeRespostasLogradouro(respostasConverted);

            // Validation runs on the entity's full merged answer list, not only on the submitted
            // answers, so a merge that leaves an invalid combination is still caught.
            respostaService.validaRespostas(logradouroTestadaFound.getRespostasLogradouro(), FuncionalidadeCampo.LOGRADOURO);

            // Saves with a null authentication.
            LogradouroTestada logradouroTestadaSaved = save(logradouroTestadaFound, null);

            // The response is regrouped from respostaService by id, not echoed from the incoming
            // DTO.
            return getRespostasDTO(logradouroTestadaSaved);

        }).orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o logradouro testada com id: %d.", id)));
    }

    /**
     * Groups the stored answers of this testada under the LOGRADOURO funcionalidade and wraps them
     * with the entity.
     */
    public LogradouroTestadaRespostaDTO getRespostasDTO(LogradouroTestada  logradouroTestada) {
        List<GrupoRespostasDTO> respostasAgrupadas = respostaService.getRespostasAgrupadas(FuncionalidadeCampo.LOGRADOURO, logradouroTestada.getId());

        return LogradouroTestadaRespostaDTO.of(logradouroTestada, respostasAgrupadas);
    }

    public List<Long> findVinculosByLogradouroTrecho(Long idLogradouroTrecho) {
        return  repository.findVinculosByLogradouroTrecho(idLogradouroTrecho);
    }

}
