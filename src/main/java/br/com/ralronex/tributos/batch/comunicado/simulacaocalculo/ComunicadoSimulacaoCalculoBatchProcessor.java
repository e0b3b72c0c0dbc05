/*
 * Maps each row read from the calculation to a new ComunicadoCadastro for the comunicado named by
 * the job parameters entidade, exercicioComunicado and idComunicado. The processor is step-scoped,
 * so each step execution gets a fresh instance. beforeStep must run first: it fetches the first
 * free sequence for that comunicado. process then hands out numbers from that counter and builds
 * the entity that the writer saves.
 */
package br.com.ralronex.tributos.batch.comunicado.simulacaocalculo;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Comunicado;
import br.com.ralronex.tributos.domain.ComunicadoCadastro;
import br.com.ralronex.tributos.domain.ComunicadoCadastroId;
import br.com.ralronex.tributos.domain.ComunicadoId;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.dto.ComunicadoSimulacaoCalculoDTO;
import br.com.ralronex.tributos.dto.SituacaoComunicadoCadastro;
import br.com.ralronex.tributos.service.comunicado.ComunicadoCadastroService;

import java.util.concurrent.atomic.AtomicLong;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Slf4j
@RequiredArgsConstructor
@Component
@StepScope
public class ComunicadoSimulacaoCalculoBatchProcessor implements ItemProcessor<ComunicadoSimulacaoCalculoDTO, ComunicadoCadastro> {
	
	private static final String LOG_PARAM = "COMUNICADO - A partir da Simulação de Cálculo  - ";
	protected StepExecution stepExecution;
	/**
	 * The counter is null until beforeStep assigns it, so process cannot run before the step has
	 * started. It is not reset within a step.
	 */
	private AtomicLong sequencia;
	private final ComunicadoCadastroService comunicadoCadastroService;
	private final EntityManager em;
	
	@BeforeStep
	public void beforeStep(StepExecution stepExecution) {
		this.stepExecution = stepExecution;

		final Long entidade = this.stepExecution.getJobExecution().getJobParameters().getLong("entidade");
		final Long exercicioComunicado = this.stepExecution.getJobExecution().getJobParameters().getLong("exercicioComunicado");
		final Long idComunicadoParam = this.stepExecution.getJobExecution().getJobParameters().getLong("idComunicado");

		// The same three parameters identify the comunicado here and in process, so the sequences
		// continue those already stored for that comunicado.
		sequencia = comunicadoCadastroService.findNextSequencia(ComunicadoId.of(entidade, exercicioComunicado, idComunicadoParam));

		log.info(LOG_PARAM + "Iniciando geração de dados");
	}
	
	
	@Override
	public ComunicadoCadastro process(final ComunicadoSimulacaoCalculoDTO item) throws Exception {

		// Recupera os parametros do job
		final Long entidade = stepExecution.getJobExecution().getJobParameters().getLong("entidade");
		final Long exercicioComunicado = stepExecution.getJobExecution().getJobParameters().getLong("exercicioComunicado");
		final Long idComunicadoParam = stepExecution.getJobExecution().getJobParameters().getLong("idComunicado");
		
		// The key is built from the parameters instead of being loaded, so the Comunicado object
		// carries only its id and refers to the existing row.
		final ComunicadoId idComunicado = new ComunicadoId();
		idComunicado.setIdComunicado(idComunicadoParam);
		idComunicado.setEntidade(entidade);
		idComunicado.setExercicio(exercicioComunicado);
		Comunicado comunicado = new Comunicado();
		comunicado.setId(idComunicado);

		final ComunicadoCadastroId idComunicadoCadastro = new ComunicadoCadastroId();
		idComunicadoCadastro.setComunicado(comunicado);
		// getAndIncrement gives each item the current value and then advances it. If the starting
		// value is 10, items get 10, 11, 12 in processing order.
		idComunicadoCadastro.setSequencia(sequencia.getAndIncrement());
		ComunicadoCadastro comunicadoCadastro = new ComunicadoCadastro();
		comunicadoCadastro.setId(idComunicadoCadastro);
		comunicadoCadastro.setSituacao(SituacaoComunicadoCadastro.SITUACAO_DEBITO);
		comunicadoCadastro.setDescricaoSituacao(SituacaoComunicadoCadastro.SITUACAO_DEBITO.getDescricao());
		Pessoa pessoa = new Pessoa();
		// Only ids are copied into new Pessoa and CadastroGeral objects, so the cadastro points at
		// existing rows by key rather than at loaded entities. item.getPessoa() is dereferenced,
		// so an item without a pessoa throws here.
		pessoa.setId(item.getPessoa().getId());
		comunicadoCadastro.setPessoa(pessoa);
		CadastroGeral cadastroGeral = new CadastroGeral();
		cadastroGeral.setId(item.getIdCadastroGeral());
		cadastroGeral.setTipoCadastro(item.getTipoCadastro());
		cadastroGeral.setCadastroGeral(item.getCadastroGeral());
		comunicadoCadastro.setCadastroGeral(cadastroGeral);
		
		// The flush writes out whatever is pending in the shared EntityManager. The returned
		// cadastro is not persisted here; the writer saves it.
		em.flush();
		return comunicadoCadastro;
	}
	
}
