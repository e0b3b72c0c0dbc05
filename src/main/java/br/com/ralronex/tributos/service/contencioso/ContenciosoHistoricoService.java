/*
 * Saves a snapshot of a contencioso's current state as a history row, together with a parecer and
 * a deduction reason. Each row's key pairs the contencioso id with a sequence number one above the
 * highest already stored for that contencioso. Date, time and user are taken at the moment of
 * building. Both public save methods share one builder, and one of them then replaces the copied
 * observation.
 */
package br.com.ralronex.tributos.service.contencioso;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Contencioso;
import br.com.ralronex.tributos.domain.ContenciosoHistorico;
import br.com.ralronex.tributos.domain.ContenciosoHistoricoId;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.SituacaoContenciosoDebito;
import br.com.ralronex.tributos.repository.ContenciosoHistoricoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ContenciosoHistoricoService extends CrudService<ContenciosoHistorico, ContenciosoHistoricoId> {

    private final ContenciosoHistoricoRepository repository;

    /**
     * Gives a 24-hour time string, for example 14:05:09.
     */
    private static final DateTimeFormatter HORA_FORMATTER = DateTimeFormatter.ofPattern("HH:mm:ss");

    /**
     * The builder first copies the contencioso's own observation, so setting motivoParecer
     * afterwards replaces it in the saved row.
     */
    public void createAndSaveHistoricoExarar(Contencioso contencioso, SituacaoContenciosoDebito parecer, String motivoParecer, MotivoDeducao motivoDeducao) {

        ContenciosoHistorico historico = buildHistoricoFromContencioso(contencioso, parecer, motivoDeducao);
        historico.setObservacao(motivoParecer);

        repository.save(historico);
    }

    public void createAndSaveHistorico(Contencioso contencioso, SituacaoContenciosoDebito parecer, MotivoDeducao motivoDeducao) {

        ContenciosoHistorico historico = buildHistoricoFromContencioso(contencioso, parecer, motivoDeducao);

        repository.save(historico);
    }

    /**
     * The id is derived first, which queries the repository for the current maximum sequence.
     * Every other field is copied from the contencioso or from the arguments.
     */
    private ContenciosoHistorico buildHistoricoFromContencioso(Contencioso contencioso, SituacaoContenciosoDebito parecer, MotivoDeducao motivoDeducao) {
        ContenciosoHistorico historico = new ContenciosoHistorico();

        historico.setId(generateHistoricoId(contencioso.getId()));

        historico.setData(LocalDate.now());
        historico.setHora(formatHoraAtual());
        historico.setSituacao(contencioso.getSituacao());

        historico.setSituacaoContencioso(contencioso.getSituacaoContencioso());
        historico.setInstancia(contencioso.getInstancia());
        historico.setObservacao(contencioso.getObservacao());
        historico.setUsuario(SecurityUtils.getUserAise());
        historico.setEntidade(contencioso.getEntidade());
        historico.setExercicioProcesso(contencioso.getExercicioProcesso());
        historico.setIdProcesso(contencioso.getIdProcesso());
        historico.setProcessoSei(contencioso.getProcessoSei());
        historico.setParecerista(contencioso.getParecerista());
        historico.setParecer(parecer);
        historico.setMotivoDeducao(motivoDeducao);

        historico.setProcessoSei(contencioso.getProcessoSei());
        historico.setExercicioProcessoSegundaInstancia(contencioso.getExercicioProcessoSegundaInstancia());
        historico.setObservacaoSegundaInstancia(contencioso.getObservacaoSegundaInstancia());
        historico.setProcessoSeiSegundaInstancia(contencioso.getProcessoSeiSegundaInstancia());
        historico.setIdProcessoSegundaInstancia(contencioso.getIdProcessoSegundaInstancia());

        return historico;
    }

    private ContenciosoHistoricoId generateHistoricoId(Long contenciosoId) {
        Long sequencia = getNextSequencia(contenciosoId);
        return ContenciosoHistoricoId.of(contenciosoId, sequencia);
    }

    /**
     * The new sequence is the stored maximum plus one, so a maximum of 3 gives 4.
     */
    private Long getNextSequencia(Long contenciosoId) {
        Long maxSequencia = repository.findMaxSequenciaByIdContencioso(contenciosoId);
        return maxSequencia + 1L;
    }

    /**
     * Uses a separate now() call from the date, so the date and time come from two clock readings.
     */
    private String formatHoraAtual() {
        return HORA_FORMATTER.format(LocalDateTime.now());
    }

    public List<ContenciosoHistorico> findByContenciosoId(Long idContencioso) {
        return repository.findByContenciosoId(idContencioso);
    }
}
