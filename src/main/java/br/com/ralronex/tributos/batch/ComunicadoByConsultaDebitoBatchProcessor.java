/*
 * Adapts the generic comunicado generation processor to a debt query. loadContext stores the query
 * and the surcharge calculation parameters. shouldGenerateBoleto and buildGeraBoletoDTO then read
 * that stored query, so they depend on loadContext having run. Because the bean is step-scoped,
 * each step execution gets its own instance and its own consultaDebito.
 */
package br.com.ralronex.tributos.batch;

import br.com.ralronex.tributos.domain.ComunicadoCadastro;
import br.com.ralronex.tributos.domain.ConsultaDebito;
import br.com.ralronex.tributos.domain.TipoFiltroNotificacaoComunicado;
import br.com.ralronex.tributos.dto.ComunicadoConsultaReceitas;
import br.com.ralronex.tributos.dto.ComunicadoDebitoConsultaDTO;
import br.com.ralronex.tributos.dto.GeraBoletoDTO;
import br.com.ralronex.tributos.repository.DebitoRepository;
import br.com.ralronex.tributos.service.ConsultaDebitoBatchService;
import br.com.ralronex.tributos.service.GeraBoletoService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.comunicado.ComunicadoCadastroService;
import br.com.ralronex.tributos.service.comunicado.ComunicadoService;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;

import javax.persistence.EntityManager;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class ComunicadoByConsultaDebitoBatchProcessor extends ComunicadoGeracaoBatchProcessor {

    private final DebitoRepository debitoRepository;
    private final ConsultaDebitoBatchService consultaDebitoBatchService;
    /**
     * Set once per step in loadContext. Its dataReferencia decides whether a boleto is generated
     * and which date it carries.
     */
    private ConsultaDebito consultaDebito;

    protected ComunicadoByConsultaDebitoBatchProcessor(
        ComunicadoCadastroService comunicadoCadastroService,
        ComunicadoService comunicadoService,
        GeraBoletoService geraBoletoService,
        CalculoAcrescimoService calculoAcrescimoService,
        EntityManager em,
        DebitoRepository debitoRepository,
        ObjectMapper objectMapper,
        ConsultaDebitoBatchService consultaDebitoBatchService
    ) {
        super(
            comunicadoCadastroService,
            comunicadoService,
            geraBoletoService,
            calculoAcrescimoService,
            em,
            objectMapper
        );

        this.debitoRepository = debitoRepository;
        this.consultaDebitoBatchService = consultaDebitoBatchService;
    }

    @Override
    protected void loadContext(StepExecution stepExecution) {
        // The parent's context is loaded first. The query id is then read from the job parameters,
        // where the job validator guarantees idConsultaDebito is present.
        super.loadContext(stepExecution);

        var idConsultaDebito = this.stepExecution
                .getJobExecution()
                .getJobParameters()
                .getLong("idConsultaDebito");

        // Replaces the inherited parametrosAcrescimos with the parameters built for batch
        // surcharge calculation.
        this.parametrosAcrescimos = calculoAcrescimoService.createNecessariasCalculaAcrescimoBatch();
        this.consultaDebito = consultaDebitoBatchService.findOne(idConsultaDebito);
    }

    @Override
    protected List<ComunicadoConsultaReceitas> findReceitas(ComunicadoDebitoConsultaDTO consulta) {
        // Revenues are looked up by the query id together with the item's cadastro type and
        // general cadastro, so each row yields only its own revenues.
        return debitoRepository.findReceitasIdConsultaDebito(
                consulta.getId(),
                consulta.getTipocadastro(),
                consulta.getCadastrogeral()
        );
    }

    @Override
    protected boolean shouldGenerateBoleto(ComunicadoCadastro comunicadoCadastro) {
        // All three conditions must hold. For example, with the DEBITOS_COM_BLOQUETO filter but a
        // query with no dataReferencia, no boleto is generated. A cadastro with an empty debt list
        // is also skipped.
        return tipoFiltroNotificacaoComunicado.equals(TipoFiltroNotificacaoComunicado.DEBITOS_COM_BLOQUETO)
                && consultaDebito.getDataReferencia() != null
                && !comunicadoCadastro.getComunicadoDebitos().isEmpty();
    }

    @Override
    protected GeraBoletoDTO buildGeraBoletoDTO(final ComunicadoCadastro comunicadoCadastro) {
        // The DTO is built by the parent, and its reference date is then replaced with the query's
        // dataReferencia.
        final GeraBoletoDTO dto = super.buildGeraBoletoDTO(comunicadoCadastro);
        dto.setDataReferencia(consultaDebito.getDataReferencia());
        return dto;
    }

}
