/*
 * Builds one ComunicadoCadastro for each grouped lote item and attaches a ComunicadoDebito for
 * each detail row of that item. beforeStep must run first. It keeps the StepExecution and asks
 * ComunicadoCadastroService for the next sequence of the comunicado named by the entidade,
 * exercicioComunicado and idComunicado job parameters. process then reads the same parameters for
 * every item and hands out sequence numbers from that counter.
 */
package br.com.ralronex.tributos.batch.comunicado.geracaocda;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Comunicado;
import br.com.ralronex.tributos.domain.ComunicadoCadastro;
import br.com.ralronex.tributos.domain.ComunicadoCadastroId;
import br.com.ralronex.tributos.domain.ComunicadoDebito;
import br.com.ralronex.tributos.domain.ComunicadoDebitoId;
import br.com.ralronex.tributos.domain.ComunicadoId;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.dto.ComunicadoLoteGeracaoCdaDTO;
import br.com.ralronex.tributos.repository.documento.cda.LoteCdaItemDetalheRepository;
import br.com.ralronex.tributos.service.comunicado.ComunicadoCadastroService;

import java.util.concurrent.atomic.AtomicLong;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

import static br.com.ralronex.tributos.dto.SituacaoComunicadoCadastro.SITUACAO_DEBITO;

@Component
@StepScope
@RequiredArgsConstructor
public class ComunicadoGeracaoCdaBatchProcessor implements ItemProcessor<ComunicadoLoteGeracaoCdaDTO, ComunicadoCadastro> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ComunicadoGeracaoCdaBatchProcessor.class);

    private static final String LOG_PARAM = "COMUNICADO - A partir de Lote de CDA - ";

    /**
     * Set by beforeStep. process reads the job parameters through it, so process cannot run before
     * beforeStep has stored it.
     */
    protected StepExecution stepExecution;

    /**
     * Step scope gives each step execution its own processor, so this counter is fetched once per
     * step run and shared by every item of that run.
     */
    private AtomicLong sequencia;

    private final ComunicadoCadastroService comunicadoCadastroService;
    private final LoteCdaItemDetalheRepository loteCdaItemDetalheRepository;

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
        Long entidade = this.stepExecution.getJobExecution().getJobParameters().getLong("entidade");
        Long exercicioComunicado = this.stepExecution.getJobExecution().getJobParameters().getLong("exercicioComunicado");
        Long idComunicadoParam = this.stepExecution.getJobExecution().getJobParameters().getLong("idComunicado");

        this.sequencia = comunicadoCadastroService.findNextSequencia(ComunicadoId.of(entidade, exercicioComunicado, idComunicadoParam));
        LOGGER.info(LOG_PARAM + "Iniciando geração de dados");
    }

    @Override
    public ComunicadoCadastro process(ComunicadoLoteGeracaoCdaDTO item) throws Exception {
        Long entidade = stepExecution.getJobExecution().getJobParameters().getLong("entidade");
        Long exercicioComunicado = stepExecution.getJobExecution().getJobParameters().getLong("exercicioComunicado");
        Long idComunicadoParam = stepExecution.getJobExecution().getJobParameters().getLong("idComunicado");
        ComunicadoId idComunicado = new ComunicadoId();
        idComunicado.setIdComunicado(idComunicadoParam);
        idComunicado.setEntidade(entidade);
        idComunicado.setExercicio(exercicioComunicado);
        // The Comunicado, Pessoa and CadastroGeral built here are new objects that hold only
        // identifiers and key fields taken from the job parameters and the item. Nothing is loaded
        // from the database for them.
        Comunicado comunicado = new Comunicado();
        comunicado.setId(idComunicado);

        ComunicadoCadastroId idComunicadoCadastro = new ComunicadoCadastroId();
        idComunicadoCadastro.setComunicado(comunicado);
        // getAndIncrement hands out the current value and then advances it. If the service
        // returned a counter at 5, the first three items get sequences 5, 6 and 7.
        idComunicadoCadastro.setSequencia(sequencia.getAndIncrement());
        ComunicadoCadastro comunicadoCadastro = new ComunicadoCadastro();
        comunicadoCadastro.setId(idComunicadoCadastro);
        comunicadoCadastro.setSituacao(SITUACAO_DEBITO);
        comunicadoCadastro.setDescricaoSituacao(SITUACAO_DEBITO.getDescricao());
        Pessoa pessoa = new Pessoa();
        pessoa.setId(item.getIdPessoa());
        comunicadoCadastro.setPessoa(pessoa);

        CadastroGeral cadastroGeral = new CadastroGeral();
        cadastroGeral.setId(item.getIdCadastroGeral());
        cadastroGeral.setTipoCadastro(item.getTipoCadastro());
        cadastroGeral.setCadastroGeral(item.getCadastroGeral());

        comunicadoCadastro.setCadastroGeral(cadastroGeral);

        // One query per item loads the lote item's detail rows. Each row becomes a
        // ComunicadoDebito keyed by this cadastro and the row's parcela id, and it copies
        // valorCorrecao, valorMulta, valorJuros and valor, with valor used as the principal. An
        // item with two detail rows yields a cadastro with two debits.
        loteCdaItemDetalheRepository.findAllByLoteCdaItem(item.getIdLoteItem()).forEach(itemDetalhe -> {
            ComunicadoDebitoId comunicadoDebitoId = new ComunicadoDebitoId();
            comunicadoDebitoId.setComunicadoCadastro(comunicadoCadastro);
            comunicadoDebitoId.setIdDebitoParcelaReceita(itemDetalhe.getParcelaTributo().getId());

            ComunicadoDebito comunicadoDebito = new ComunicadoDebito();
            comunicadoDebito.setId(comunicadoDebitoId);
            comunicadoDebito.setValorCorrecao(itemDetalhe.getValorCorrecao());
            comunicadoDebito.setValorMulta(itemDetalhe.getValorMulta());
            comunicadoDebito.setValorJuros(itemDetalhe.getValorJuros());
            comunicadoDebito.setValorPrincipal(itemDetalhe.getValor());

            comunicadoCadastro.getComunicadoDebitos().add(comunicadoDebito);
        });
        // A non-null result is always returned, so this processor never filters an item out of the
        // chunk.
        return comunicadoCadastro;
    }
}
