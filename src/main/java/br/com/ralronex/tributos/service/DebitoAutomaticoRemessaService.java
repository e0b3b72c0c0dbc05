/*
 * Handles automatic-debit files in both directions. Uploaded return files are stored through the
 * file storage client, and each one starts an import batch job. Outgoing remittances are
 * registered by bumping the agreement's file sequence, saving a DebitoAutomaticoRemessa and
 * starting the remittance batch job with its id and the filter. gerarArquivo builds the
 * fixed-layout text for a stored remittance: one header record, one detail record per item and one
 * trailer, each rendered by FieldUtils and separated by newlines. The bank of the first item picks
 * the record subclasses, and the sequence numbers and the running total are derived inside the
 * detail loop.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.DebitoAutomaticoRemessa;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemA;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemACaixa;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemAFebraban;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemE;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemECaixa;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemEFebraban;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemZ;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemZCaixa;
import br.com.ralronex.tributos.dto.debitoautomatico.ADAItemZFebraban;
import br.com.ralronex.tributos.dto.debitoautomatico.RemessaDebitoAutomaticoArquivoItemDTO;
import br.com.ralronex.tributos.dto.debitoautomatico.RemessaDebitoAutomaticoFilterDTO;
import br.com.ralronex.tributos.exception.DebitoAutomaticoException;
import br.com.ralronex.tributos.repository.BancoRepository;
import br.com.ralronex.tributos.repository.ConvenioRepository;
import br.com.ralronex.tributos.repository.DebitoAutomaticoRemessaRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.batch.debitoautomatico.ImportacaoArquivoDebitoAutomaticoJobStarter;
import br.com.ralronex.tributos.service.batch.debitoautomatico.RemessaArquivoDebitoAutomaticoJobStarter;
import br.com.ralronex.tributos.util.FieldItem;
import br.com.ralronex.tributos.util.FieldUtils;
import br.com.ralronex.unico.client.ArquivoStorageFeignClient;
import br.com.ralronex.unico.client.domain.TipoArquivoEnum;
import br.com.ralronex.unico.client.dto.ArquivoDTO;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Service
@RequiredArgsConstructor
public class DebitoAutomaticoRemessaService extends CrudService<DebitoAutomaticoRemessa, Long> {

    private static final Long CODIGO_REMESSA = 1L;

    private static final String MOEDA_REAL = "03";

    private static final Long CODIGO_MOVIMENTO = 0L;

    private final ArquivoStorageFeignClient arquivoStorageFeignClient;

    private final DebitoAutomaticoRemessaRepository debitoAutomaticoRemessaRepository;

    private final ImportacaoArquivoDebitoAutomaticoJobStarter importacaoArquivoDebitoAutomaticoJobStarter;

    private final RemessaArquivoDebitoAutomaticoJobStarter remessaArquivoDebitoAutomaticoJobStarter;

    private final BancoRepository bancoRepository;

    private final ConvenioRepository convenioRepository;

    private final ParametroGeralService parametroGeralService;

    private final ContextService contextService;

    /**
     * Runs outside a transaction and handles files in list order. An exception from storage or
     * from starting a job stops the loop, and the earlier files stay stored with their jobs
     * already started.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void importarArquivos(List<MultipartFile> arquivos) throws JobInstanceAlreadyCompleteException,
            JobExecutionAlreadyRunningException, JobParametersInvalidException, JobRestartException {
        for (MultipartFile arquivo : arquivos) {
            ArquivoDTO retornoS3 = salvarArquivoNoS3(arquivo);
            Long idArquivo = retornoS3.getId();
            String nomeArquivo = retornoS3.getNome();
            importacaoArquivoDebitoAutomaticoJobStarter.startJob(idArquivo, nomeArquivo);
        }
    }

    /**
     * Builds a new ArquivoDTO with no id, the upload's original name, the current user's id,
     * today's date, a fixed folder and a text/plain content type, then sends it with the content.
     * The returned DTO carries the id and name that importarArquivos hands to the job.
     */
    public ArquivoDTO salvarArquivoNoS3(MultipartFile arquivo) {
        ArquivoDTO arquivoDTO = new ArquivoDTO(null,
                arquivo.getOriginalFilename(),
                SecurityUtils.getUserId(),
                TipoArquivoEnum.OUTROS,
                Modulo.OXY_TRIBUTOS,
                "/importacao-debito-automatico",
                LocalDate.now(),
                "text/plain",
                null,
                null,
                null);
        return arquivoStorageFeignClient.createWithFile(arquivoDTO, arquivo);
    }

    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void gerarRemessa(RemessaDebitoAutomaticoFilterDTO filtro) throws JobInstanceAlreadyCompleteException, JobExecutionAlreadyRunningException,
            JobParametersInvalidException, JsonProcessingException, JobRestartException {

        // Checks the same filter the job will use, so no sequence number is consumed and no
        // remittance row is created when nothing matches.
        Long totalItens = debitoAutomaticoRemessaRepository.totalItensParaGerar(filtro);
        if (totalItens.compareTo(0L) == 0) {
            throw new DebitoAutomaticoException("Não há itens para gerar com o filtro informado");
        }

        Convenio convenio = convenioRepository.findByConvenio(filtro.getConvenio());

        // gera a próxima sequência do arquivo de envio
        convenio.setSequenciaArquivoEnvio(Objects.isNull(convenio.getSequenciaArquivoEnvio()) ? 0 : convenio.getSequenciaArquivoEnvio() + 1);
        // The line above turns a null sequence into 0 and otherwise adds one, e.g. 7 becomes 8.
        // saveAndFlush writes it so the remittance below records the same number the agreement now
        // holds.
        convenio = convenioRepository.saveAndFlush(convenio);

        DebitoAutomaticoRemessa remessa = new DebitoAutomaticoRemessa();
        remessa.setEntidade(contextService.getEntidadePrincipal());
        remessa.setDataEmissao(LocalDate.now());
        // Exercicio is taken from the emission date just set, so it is always the year of the
        // current date.
        remessa.setExercicio((long) remessa.getDataEmissao().getYear());
        remessa.setConvenio(convenio);
        remessa.setNumeroSequencialArquivo(convenio.getSequenciaArquivoEnvio());
        remessa = debitoAutomaticoRemessaRepository.save(remessa);
        // Flushing makes the insert visible with its generated id before the batch job is started
        // with only that id and the filter.
        debitoAutomaticoRemessaRepository.flush();

        remessaArquivoDebitoAutomaticoJobStarter.startJob(remessa.getId(), filtro);
    }

    /**
     * Reuses an existing remittance id instead of creating one, so the agreement sequence is not
     * bumped and no new DebitoAutomaticoRemessa is saved; the filter carries only idRemessa.
     */
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void regerarRemessa(Long idRemessa) {
        try {
            RemessaDebitoAutomaticoFilterDTO filtro = new RemessaDebitoAutomaticoFilterDTO();
            filtro.setIdRemessa(idRemessa);

            Long totalItens = debitoAutomaticoRemessaRepository.totalItensParaGerar(filtro);
            if (totalItens.compareTo(0L) == 0) {
                throw new DebitoAutomaticoException("Não há itens para gerar com o filtro informado");
            }

            remessaArquivoDebitoAutomaticoJobStarter.startJob(idRemessa, filtro);
        } catch (Exception e) {
            // Every failure is rewrapped, including the empty-items check above. Callers therefore
            // see messages prefixed with "Erro ao regerar remessa - " and the original exception
            // as the cause.
            throw new DebitoAutomaticoException(String.format("Erro ao regerar remessa - %s", e.getMessage()), e);
        }
    }

    /**
     * The first item returned by findItensArquivoRemessa supplies the sequence number, bank and
     * agreement for the whole file. A missing sequence number aborts before any record is built,
     * and detail records follow the repository's order.
     */
    public byte[] gerarArquivo(Long idRemessa) throws IOException {
        String nomeEntidade = parametroGeralService.getParamValueAsString(ParametroGeralEnum.NOME_ENTIDADE_DEBITO_AUTOMATICO, ModuloEnum.MODULO_TRIBUTARIO.getValue());

        List<FieldItem> itensDoArquivo = new ArrayList<>();

        List<RemessaDebitoAutomaticoArquivoItemDTO> itensDaRemessa = debitoAutomaticoRemessaRepository.findItensArquivoRemessa(idRemessa);
        RemessaDebitoAutomaticoArquivoItemDTO primeiroItem = itensDaRemessa.getFirst();
        if (Objects.isNull(primeiroItem.getNumeroSequencialArquivo())) {
            throw new DebitoAutomaticoException("A remessa informada não possui número sequencial do arquivo.");
        }

        Banco banco = bancoRepository.findOne(primeiroItem.getBanco());
        Convenio convenio = convenioRepository.findByConvenio(primeiroItem.getConvenio());

        // Each of the three record kinds has a bank-specific subclass chosen by
        // banco.isCaixaEconomica(). The casts in the branches below rely on that same test having
        // picked the matching subclass.
        ADAItemA adaItemA = banco.isCaixaEconomica() ? new ADAItemACaixa() : new ADAItemAFebraban();
        adaItemA.setCodigoRemessa(CODIGO_REMESSA);
        adaItemA.setCodigoConvenio(convenio.getNumeroConvenio());
        adaItemA.setNomeEmpresa(nomeEntidade);
        adaItemA.setCodigoBanco(banco.getId());
        adaItemA.setNomeBanco(banco.getDescricao());
        adaItemA.setDataGeracao(LocalDate.now());
        // NSA is the number stored on the remittance, which gerarRemessa copied from the
        // agreement's sequence when it created the row.
        adaItemA.setNsa(primeiroItem.getNumeroSequencialArquivo());
        adaItemA.setVersaoLayout(4L);
        adaItemA.setIdentificacaoServico("DEBITO AUTOMATICO");
        if (!banco.isCaixaEconomica()) {
            assert adaItemA instanceof ADAItemAFebraban;
            ((ADAItemAFebraban) adaItemA).setReservado("");
        }
        itensDoArquivo.add(adaItemA);

        // sequencia numbers detail records from 1, so the third item gets numeroAgendamento and
        // sequencialRegistro 3 in ADAItemECaixa records. valorTotal accumulates each item's value
        // for the trailer.
        Integer sequencia = 1;
        BigDecimal valorTotal = BigDecimal.ZERO;
        for (RemessaDebitoAutomaticoArquivoItemDTO item : itensDaRemessa) {
            ADAItemE adaItemE = banco.isCaixaEconomica() ? new ADAItemECaixa() : new ADAItemEFebraban();
            adaItemE.setIdentificacaoClienteEmpresa(item.getClienteEmpresa());
            adaItemE.setAgenciaDebito(item.getAgencia());
            adaItemE.setIdentificacaoClienteBanco(item.getIdentificacao());
            adaItemE.setDataVencimento(item.getDataVencimento());
            adaItemE.setValorDebito(item.getValor());
            adaItemE.setCodigoMoeda(MOEDA_REAL);
            if (banco.isCaixaEconomica()) {
                assert adaItemE instanceof ADAItemECaixa;
                ADAItemECaixa adaItemECaixa = ((ADAItemECaixa) adaItemE);
                adaItemECaixa.setUsuEmpresa(item.getUsoDaEmpresa());
                adaItemECaixa.setNumeroAgendamento((long) sequencia);
                adaItemECaixa.setReservado("");
                adaItemECaixa.setSequencialRegistro((long) sequencia);
            } else {
                assert adaItemE instanceof ADAItemEFebraban;
                ADAItemEFebraban adaItemEFebraban = ((ADAItemEFebraban) adaItemE);
                adaItemEFebraban.setUsuEmpresa(item.getUsoDaEmpresa());
                adaItemEFebraban.setTipoIdentificacao("");
                adaItemEFebraban.setIdentificacao("");
                adaItemEFebraban.setReservado("");
            }
            adaItemE.setCodigoMovimento(CODIGO_MOVIMENTO);
            itensDoArquivo.add(adaItemE);

            // The sum uses the same value that was set on the detail record, so the trailer total
            // matches the details; e.g. items of 10.00 and 5.50 give 15.50.
            valorTotal = valorTotal.add(item.getValor());
            sequencia++;
        }

        ADAItemZ adaItemZ = banco.isCaixaEconomica() ? new ADAItemZCaixa() : new ADAItemZFebraban();
        // Counts the header and trailer as well as the details, so 3 items give 5 records.
        adaItemZ.setTotalRegistros(itensDaRemessa.size() + 2L);
        adaItemZ.setValorTotal(valorTotal);
        if (banco.isCaixaEconomica()) {
            assert adaItemZ instanceof ADAItemZCaixa;
            ADAItemZCaixa adaItemZCaixa = ((ADAItemZCaixa) adaItemZ);
            adaItemZCaixa.setReservado1("");
            // The trailer's sequential number continues right after the last detail number: 3
            // items give details 1 to 3 and a trailer numbered 4.
            adaItemZCaixa.setSequencialRegistro(itensDaRemessa.size() + 1L);
            adaItemZCaixa.setReservado2("");
        } else {
            assert adaItemZ instanceof ADAItemZFebraban;
            ADAItemZFebraban adaItemZFebraban = ((ADAItemZFebraban) adaItemZ);
            adaItemZFebraban.setReservado("");
        }
        itensDoArquivo.add(adaItemZ);

        // The text is written to a temporary file and read back as bytes. The finally block
        // deletes the file whether writing or reading succeeds or throws.
        File tempFile = File.createTempFile("temp", ".rem");
        try {
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile))) {
                for (FieldItem fieldItem : itensDoArquivo) {
                    // FieldUtils.getString renders each record from its field definitions.
                    // newLine() separates the records with the platform line separator, including
                    // after the trailer.
                    writer.write(FieldUtils.getString(fieldItem));
                    writer.newLine();
                }
            } catch (Exception e) {
                // Write failures are rethrown unchecked, while a failure in readAllBytes
                // propagates as an IOException.
                throw new RuntimeException(e);
            }

            return Files.readAllBytes(tempFile.toPath());
        } finally {
            Files.deleteIfExists(tempFile.toPath());
        }
    }

}
