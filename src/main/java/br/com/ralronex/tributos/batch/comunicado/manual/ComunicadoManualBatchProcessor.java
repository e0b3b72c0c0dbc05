/*
 * Turns each DTO read by the manual step into a new ComunicadoCadastro and saves it at once. It
 * reuses the inherited generation processor's services, EntityManager, step execution and sequence
 * counter. The comunicado key comes from job parameters and the person and cadastro come from the
 * row, and every record starts as ready for printing.
 */
package br.com.ralronex.tributos.batch.comunicado.manual;

import br.com.ralronex.tributos.batch.ComunicadoGeracaoBatchProcessor;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Comunicado;
import br.com.ralronex.tributos.domain.ComunicadoCadastro;
import br.com.ralronex.tributos.domain.ComunicadoCadastroId;
import br.com.ralronex.tributos.domain.ComunicadoId;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.ComunicadoConsultaReceitas;
import br.com.ralronex.tributos.dto.ComunicadoDebitoConsultaDTO;
import br.com.ralronex.tributos.dto.SituacaoComunicadoCadastro;
import br.com.ralronex.tributos.service.GeraBoletoService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.comunicado.ComunicadoCadastroService;
import br.com.ralronex.tributos.service.comunicado.ComunicadoService;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class ComunicadoManualBatchProcessor extends ComunicadoGeracaoBatchProcessor {

	 /**
	  * Passes every collaborator to the parent unchanged, then replaces the inherited LOG_PARAM
	  * label with this routine's text.
	  */
	 protected ComunicadoManualBatchProcessor(final ComunicadoCadastroService comunicadoCadastroService
	            , final ComunicadoService comunicadoService
	            , final GeraBoletoService geraBoletoService
	            , final CalculoAcrescimoService calculoAcrescimoService
	            , final EntityManager em
	            , final ObjectMapper objectMapper) {
        super(comunicadoCadastroService, comunicadoService, geraBoletoService, calculoAcrescimoService, em, objectMapper);
        LOG_PARAM = "COMUNICADO - Geração manual ";
	}

	@Override
    public ComunicadoCadastro process(ComunicadoDebitoConsultaDTO comunicadoDebitoConsultaDTO) {
        // The three keys are read again for every item, and together they form the comunicado's
        // composite key.
        Long entidade = stepExecution.getJobExecution().getJobParameters().getLong("entidade");
        Long exercicioComunicado = stepExecution.getJobExecution().getJobParameters().getLong("exercicioComunicado");
        Long idComunicadoParam = stepExecution.getJobExecution().getJobParameters().getLong("idComunicado");

        ComunicadoId idComunicado = new ComunicadoId();
        idComunicado.setIdComunicado(idComunicadoParam);
        idComunicado.setEntidade(entidade);
        idComunicado.setExercicio(exercicioComunicado);

        Comunicado comunicado = new Comunicado();
        comunicado.setId(idComunicado);

        // getAndIncrement hands out the current value and advances the inherited counter, so two
        // items processed in turn get consecutive sequence numbers under the same comunicado.
        ComunicadoCadastroId idComunicadoCadastro = new ComunicadoCadastroId();
        idComunicadoCadastro.setComunicado(comunicado);
        idComunicadoCadastro.setSequencia(sequencia.getAndIncrement());

        ComunicadoCadastro comunicadoCadastro = new ComunicadoCadastro();
        comunicadoCadastro.setId(idComunicadoCadastro);
        comunicadoCadastro.setSituacao(SituacaoComunicadoCadastro.PRONTO_PARA_IMPRESSAO);
        comunicadoCadastro.setDescricaoSituacao(SituacaoComunicadoCadastro.PRONTO_PARA_IMPRESSAO.getDescricao());

        // Pessoa and CadastroGeral carry only the key fields copied from the row and are not
        // loaded first.
        Pessoa pessoa = new Pessoa();
        pessoa.setId(comunicadoDebitoConsultaDTO.getCodigoPessoa());
        comunicadoCadastro.setPessoa(pessoa);

        CadastroGeral cadastroGeral = new CadastroGeral();
        cadastroGeral.setId(comunicadoDebitoConsultaDTO.getIdCadastro());
        cadastroGeral.setTipoCadastro(TipoCadastro.fromValue(comunicadoDebitoConsultaDTO.getTipocadastro()));
        cadastroGeral.setCadastroGeral(comunicadoDebitoConsultaDTO.getCadastrogeral());
        comunicadoCadastro.setCadastroGeral(cadastroGeral);

        // Each record is saved here, item by item, before the writer sees the chunk, with null as
        // the second argument.
        comunicadoCadastroService.save(comunicadoCadastro, null);

        // Flushing writes the pending EntityManager changes to the database now. A database error
        // then raises from process for this item, where the process listener sees it, and not
        // later in the chunk.
        em.flush();

        return comunicadoCadastro;
    }

	 /**
	  * Overrides the inherited lookup so it yields an empty list for every item, whatever the DTO
	  * holds.
	  */
	 @Override
	    protected List<ComunicadoConsultaReceitas> findReceitas(ComunicadoDebitoConsultaDTO comunicadoDebitoConsultaDTO) {
	        return Collections.emptyList();
	    }

}
