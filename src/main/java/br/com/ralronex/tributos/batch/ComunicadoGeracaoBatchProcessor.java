/*
 * Turns each debt-query row of a Spring Batch step into a new notice entry (ComunicadoCadastro)
 * under the notice named by the job parameters, saves it, attaches one debit line per revenue row
 * and can also issue a boleto for it. beforeStep has to run before process, because loadContext
 * sets comunicadoId and the sequencia counter that process reads for every item. Subclasses supply
 * the revenue rows through findReceitas. They can switch on boleto issuing by overriding
 * shouldGenerateBoleto and change the boleto request through buildGeraBoletoDTO.
 */
package br.com.ralronex.tributos.batch;

import br.com.ralronex.tributos.batch.comunicadolivroda.ComunicadoLivroDABatchProcessor;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Comunicado;
import br.com.ralronex.tributos.domain.ComunicadoCadastro;
import br.com.ralronex.tributos.domain.ComunicadoCadastroId;
import br.com.ralronex.tributos.domain.ComunicadoDebito;
import br.com.ralronex.tributos.domain.ComunicadoDebitoId;
import br.com.ralronex.tributos.domain.ComunicadoId;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoFiltroNotificacaoComunicado;
import br.com.ralronex.tributos.dto.ComunicadoConsultaReceitas;
import br.com.ralronex.tributos.dto.ComunicadoDebitoConsultaDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.GeraBoletoDTO;
import br.com.ralronex.tributos.dto.GeraBoletoDTOFactory;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.dto.SituacaoComunicadoCadastro;
import br.com.ralronex.tributos.service.GeraBoletoService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.comunicado.ComunicadoCadastroService;
import br.com.ralronex.tributos.service.comunicado.ComunicadoService;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.annotation.OnProcessError;
import org.springframework.batch.item.ItemProcessor;

public abstract class ComunicadoGeracaoBatchProcessor implements ItemProcessor<ComunicadoDebitoConsultaDTO, ComunicadoCadastro> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ComunicadoLivroDABatchProcessor.class);

    /**
     * Prefix for every log line of this processor; it is static and not final, so assigning it
     * changes the prefix for all instances at once.
     */
    protected static String LOG_PARAM = "COMUNICADO - A partir de Livro DA - ";

    protected StepExecution stepExecution;

    protected final ComunicadoCadastroService comunicadoCadastroService;

    protected final ComunicadoService comunicadoService;
    protected final GeraBoletoService geraBoletoService;
    protected final EntityManager em;

    private final ObjectMapper objectMapper;

    /**
     * Starts at the value returned by findNextSequencia for the current notice and is advanced
     * with getAndIncrement per item, e.g. a start of 5 gives three items the sequences 5, 6 and 7;
     * the atomic increment keeps the numbers distinct even if items are processed concurrently.
     */
    protected AtomicLong sequencia;

    /**
     * Read per step in loadContext from the notice's own settings; kept protected for subclasses.
     */
    protected TipoFiltroNotificacaoComunicado tipoFiltroNotificacaoComunicado;

    protected CalculoAcrescimoService calculoAcrescimoService;

    /**
     * Passed to geraBoletoService with every boleto request; this class never assigns it, so
     * whatever enables boleto generation must set it before geraBoleto runs.
     */
    protected ListasNecessariasCalculaAcrescimoDTO parametrosAcrescimos;

    /**
     * Composite key of the notice every entry of this step belongs to, built in loadContext from
     * the job parameters.
     */
    private ComunicadoId comunicadoId;

    protected ComunicadoGeracaoBatchProcessor(ComunicadoCadastroService comunicadoCadastroService,
                                              ComunicadoService comunicadoService,
                                              GeraBoletoService geraBoletoService,
                                              CalculoAcrescimoService calculoAcrescimoService,
                                              EntityManager em,
                                              ObjectMapper objectMapper) {
        this.comunicadoCadastroService = comunicadoCadastroService;
        this.comunicadoService = comunicadoService;
        this.geraBoletoService = geraBoletoService;
        this.calculoAcrescimoService = calculoAcrescimoService;
        this.em = em;
        this.objectMapper = objectMapper;
    }

    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.loadContext(stepExecution);
        LOGGER.info(LOG_PARAM + "Iniciando geração de dados");
    }

    @Override
    public ComunicadoCadastro process(ComunicadoDebitoConsultaDTO comunicadoConsulta) {

        // A Comunicado holding only its key serves as a reference to the existing notice; no other
        // field is filled.
        var comunicado = new Comunicado();
        comunicado.setId(comunicadoId);

        var idComunicadoCadastro = new ComunicadoCadastroId();
        idComunicadoCadastro.setComunicado(comunicado);
        idComunicadoCadastro.setSequencia(this.sequencia.getAndIncrement());

        var comunicadoCadastro = new ComunicadoCadastro();
        comunicadoCadastro.setId(idComunicadoCadastro);
        // Every entry starts in SITUACAO_DEBITO; only the boleto branch below moves it to
        // PRONTO_PARA_IMPRESSAO or ERRO_BOLETO.
        comunicadoCadastro.setSituacao(SituacaoComunicadoCadastro.SITUACAO_DEBITO);
        comunicadoCadastro.setDescricaoSituacao(SituacaoComunicadoCadastro.SITUACAO_DEBITO.getDescricao());

        var pessoa = new Pessoa();
        pessoa.setId(comunicadoConsulta.getCodigoPessoa());
        comunicadoCadastro.setPessoa(pessoa);

        var cadastroGeral = new CadastroGeral();
        cadastroGeral.setId(comunicadoConsulta.getIdCadastro());
        // The raw type code from the query row is mapped to the TipoCadastro enum; its handling of
        // unknown codes lives in fromValue.
        cadastroGeral.setTipoCadastro(TipoCadastro.fromValue(comunicadoConsulta.getTipocadastro()));
        cadastroGeral.setCadastroGeral(comunicadoConsulta.getCadastrogeral());
        comunicadoCadastro.setCadastroGeral(cadastroGeral);

        // The entry is saved and flushed before its debit lines are built, so its insert reaches
        // the database now; the debit keys below point at this entry, and the writer saves it
        // again together with those lines.
        comunicadoCadastroService.save(comunicadoCadastro, null);
        em.flush();

        // Subclass query for the revenue rows of this item; the same list feeds the debit lines
        // and the boleto request.
        var receitas = this.findReceitas(comunicadoConsulta);
        receitas.forEach(receita -> {
            var comunicadoDebitoId = new ComunicadoDebitoId();
            comunicadoDebitoId.setComunicadoCadastro(comunicadoCadastro);
            comunicadoDebitoId.setIdDebitoParcelaReceita(receita.getIdDebitoParcelaReceita());

            var comunicadoDebito = new ComunicadoDebito();
            comunicadoDebito.setId(comunicadoDebitoId);
            comunicadoDebito.setValorCorrecao(receita.getValorCorrecao());
            comunicadoDebito.setValorMulta(receita.getValorMulta());
            comunicadoDebito.setValorJuros(receita.getValorJuros());
            comunicadoDebito.setValorPrincipal(receita.getValor());

            // Debit lines only go into the entry's collection here; they are stored when the
            // writer saves the entry.
            comunicadoCadastro.getComunicadoDebitos().add(comunicadoDebito);
        });

        if (shouldGenerateBoleto(comunicadoCadastro))
            gerarBoletoParaComunicadoCadastroComAsReceitas(comunicadoCadastro, receitas);

        // The entry is returned in every case, including a boleto failure, so it always reaches
        // the writer.
        return comunicadoCadastro;
    }

    protected abstract List<ComunicadoConsultaReceitas> findReceitas(ComunicadoDebitoConsultaDTO comunicadoConsulta);

    /**
     * Logs the error message with the failing item serialized as JSON; the throws clause is needed
     * because writeValueAsString declares a checked exception.
     */
    @OnProcessError
    public void onProcessError(ComunicadoDebitoConsultaDTO dto, Exception e) throws Exception {
        LOGGER.error(LOG_PARAM + "Erro: {}\n{})", e.getMessage(), objectMapper.writeValueAsString(dto));
    }

    /**
     * Any exception from boleto issuing is caught and recorded on the entry as ERRO_BOLETO with
     * its message, so one failed boleto does not fail the item or the chunk.
     */
    private void gerarBoletoParaComunicadoCadastroComAsReceitas(ComunicadoCadastro comunicadoCadastro, List<ComunicadoConsultaReceitas> receitas) {
        try {
            // geraBoleto returns null when the service yields no boleto; in that case the entry
            // gets a null boleto and still becomes PRONTO_PARA_IMPRESSAO.
            comunicadoCadastro.setBoleto(this.geraBoleto(comunicadoCadastro, receitas));
            comunicadoCadastro.setSituacao(SituacaoComunicadoCadastro.PRONTO_PARA_IMPRESSAO);
            comunicadoCadastro.setDescricaoSituacao(SituacaoComunicadoCadastro.PRONTO_PARA_IMPRESSAO.getDescricao());

        } catch (Exception e) {
            comunicadoCadastro.setSituacao(SituacaoComunicadoCadastro.ERRO_BOLETO);
            comunicadoCadastro.setDescricaoSituacao(SituacaoComunicadoCadastro.ERRO_BOLETO.getDescricao());
            comunicadoCadastro.setMensagemErroBoleto(e.getMessage());
        }
    }

    private Bloqueto geraBoleto(ComunicadoCadastro comunicadoCadastro, List<ComunicadoConsultaReceitas> receitas) {
        // Revenue rows are reduced to distinct debt/installment pairs using DebitoParcelaDTO
        // equality, e.g. two revenues of debt 10 installment 1 plus one of debt 10 installment 2
        // give two entries.
        List<DebitoParcelaDTO> debitos = receitas
                .stream()
                .map(receita -> DebitoParcelaDTO.from(receita.getIdDebito(), receita.getParcela()))
                .distinct()
                .collect(Collectors.toList());

        var dto = this.buildGeraBoletoDTO(comunicadoCadastro);
        dto.setDebitos(debitos);

        assert parametrosAcrescimos != null;
        // Only the first boleto of the returned list is kept; an empty list yields null.
        return geraBoletoService.geraBoleto(dto, parametrosAcrescimos)
                .stream()
                .findFirst()
                .orElse(null);
    }

    /**
     * Hook for subclasses to change the boleto request; the default builds it from the entry
     * through the factory.
     */
    protected GeraBoletoDTO buildGeraBoletoDTO(ComunicadoCadastro comunicadoCadastro) {
        return GeraBoletoDTOFactory.makeToComunicadoCadastro(comunicadoCadastro);
    }

    /**
     * Off by default, so process never issues boletos unless a subclass overrides this.
     */
    protected boolean shouldGenerateBoleto(ComunicadoCadastro comunicadoCadastro) {
        return false;
    }

    /**
     * Reads entidade, exercicioComunicado and idComunicado from the job parameters to form the
     * notice key, then loads the next sequence and the notification filter type for that key; both
     * depend on comunicadoId, so it must be assigned first.
     */
    protected void loadContext(StepExecution stepExecution) {
        this.stepExecution = stepExecution;

        Long entidade = this.stepExecution.getJobExecution().getJobParameters().getLong("entidade");
        Long exercicioComunicado = this.stepExecution.getJobExecution().getJobParameters().getLong("exercicioComunicado");
        Long idComunicadoParam = this.stepExecution.getJobExecution().getJobParameters().getLong("idComunicado");

        this.comunicadoId = ComunicadoId.of(entidade, exercicioComunicado, idComunicadoParam);
        this.sequencia = comunicadoCadastroService.findNextSequencia(comunicadoId);
        this.tipoFiltroNotificacaoComunicado =
                comunicadoService.findTipoFiltroNotificacaoByComunicadoId(comunicadoId);
    }
}
