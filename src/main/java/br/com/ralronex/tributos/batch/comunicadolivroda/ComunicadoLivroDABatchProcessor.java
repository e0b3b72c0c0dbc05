/*
 * Supplies the receitas for each item in a step that builds comunicados from the debts listed in
 * an active-debt book (livro). The shared generation flow lives in
 * ComunicadoGeracaoBatchProcessor, which calls findReceitas. This subclass only narrows that
 * lookup to the livro and exercicio passed as job parameters, using a DebitoRepository held for
 * that purpose.
 */
package br.com.ralronex.tributos.batch.comunicadolivroda;

import br.com.ralronex.tributos.batch.ComunicadoGeracaoBatchProcessor;
import br.com.ralronex.tributos.dto.ComunicadoConsultaReceitas;
import br.com.ralronex.tributos.dto.ComunicadoDebitoConsultaDTO;
import br.com.ralronex.tributos.repository.DebitoRepository;
import br.com.ralronex.tributos.service.GeraBoletoService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.comunicado.ComunicadoCadastroService;
import br.com.ralronex.tributos.service.comunicado.ComunicadoService;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import javax.persistence.EntityManager;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class ComunicadoLivroDABatchProcessor extends ComunicadoGeracaoBatchProcessor {

    private final DebitoRepository debitoRepository;

    protected ComunicadoLivroDABatchProcessor(
            ComunicadoCadastroService comunicadoCadastroService,
            ComunicadoService comunicadoService,
            GeraBoletoService geraBoletoService,
            CalculoAcrescimoService calculoAcrescimoService,
            EntityManager em,
            DebitoRepository debitoRepository,
            ObjectMapper objectMapper) {
        // Every collaborator except the repository goes to the base class, which keeps them for
        // the shared generation steps.
        super(comunicadoCadastroService, comunicadoService, geraBoletoService, calculoAcrescimoService, em, objectMapper);
        this.debitoRepository = debitoRepository;
    }

    @Override
    protected List<ComunicadoConsultaReceitas> findReceitas(ComunicadoDebitoConsultaDTO comunicadoDebitoConsultaDTO) {
        // Both values come from the job launch parameters, reached through the step execution the
        // base class holds, so every item in a run is searched with the same livro and exercicio.
        Long livro = stepExecution.getJobExecution().getJobParameters().getLong("livro");
        Long exercicio = stepExecution.getJobExecution().getJobParameters().getLong("exercicio");

        // The item's tipocadastro and cadastrogeral pick the cadastro, while livro and exercicio
        // restrict the debts to that book and year.
        return debitoRepository.findIdDebitoParcelaAndValoresTributoByIdDebito(
                comunicadoDebitoConsultaDTO.getTipocadastro(),
                comunicadoDebitoConsultaDTO.getCadastrogeral(),
                livro,
                exercicio);
    }

}
