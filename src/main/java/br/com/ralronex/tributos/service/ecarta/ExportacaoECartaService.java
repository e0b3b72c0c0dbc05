/*
 * Exports the registrations of one communication to e-Carta in numbered lots. The async entry
 * point wraps the export in an asynchronous task and sends notifications when it starts, completes
 * or fails. exportarComunicadosECarta checks the matrix and its file model, then
 * processarComunicados walks the registrations in sequence order. At the start of each lot it
 * opens a temp directory and draws a lot number, and it may print complementary PDFs into that
 * directory. A lot closes when it reaches the matrix's maximum size or the list ends;
 * gerarArquivos then writes the layout text from the report executor, zips the directory, uploads
 * the zip, records a ComunicadoECarta and returns a signed link.
 */
package br.com.ralronex.tributos.service.ecarta;

import br.com.ralronex.arquivos.domain.response.ArquivoUrl;
import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.oxy.repository.dto.ModeloArquivoFileDTO;
import br.com.ralronex.reportexecutor.client.ModeloArquivoExecutorFeignClient;
import br.com.ralronex.tributos.domain.ComunicadoCadastro;
import br.com.ralronex.tributos.domain.ecarta.ComunicadoECarta;
import br.com.ralronex.tributos.domain.ecarta.MatrizECarta;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.ecarta.ExportacaoECartaContext;
import br.com.ralronex.tributos.dto.ecarta.ExportacaoECartaDTO;
import br.com.ralronex.tributos.dto.ecarta.ExportacaoECartaResponseDTO;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.service.comunicado.ComunicadoCadastroService;
import br.com.ralronex.tributos.util.ByteMultipartFile;
import br.com.ralronex.tributos.util.FileUtils;
import br.com.ralronex.unico.client.ArquivoStorageFeignClient;
import br.com.ralronex.unico.client.domain.TipoArquivoEnum;
import br.com.ralronex.unico.client.dto.ArquivoDTO;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.transaction.Transactional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.util.FileSystemUtils;

@Service
@RequiredArgsConstructor
@Slf4j
public class ExportacaoECartaService {

    private static final String TMP_COMUNICADOS = "tmpComunicados";
    /**
     * Takes the matrix and the lot number, so matrix "ABC" and lot 7 give "e-Carta_ABC_7_servico",
     * and the lot's zip and text files add ".zip" and ".txt" to it.
     */
    private static final String NOME_ARQUIVO = "e-Carta_%s_%d_servico";
    private static final String ZIP_EXTENSION = ".zip";
    private static final String TXT_EXTENSION = ".txt";
    private static final String PDF_EXTENSION = ".pdf";
    /**
     * Prefix of the complementary PDF names, with the same matrix and lot arguments as
     * NOME_ARQUIVO.
     */
    private static final String PREFIXO_PDF = "e-Carta_%s_%d";
    /**
     * Lot size used when the matrix has no maximum or a maximum of zero or less.
     */
    private static final Long QTDE_MAX_ARQUIVOS_DEFAULT = 10000L;

    private final ComunicadoCadastroService comunicadoCadastroService;
    private final MatrizECartaService matrizECartaService;
    private final SequenceGeneratorRepository sequenceGeneratorRepository;
    private final ArquivoStorageFeignClient arquivoStorageFeignClient;
    /**
     * The report executor client may be absent from the context; gerarModeloArquivo then throws a
     * validation error when the first lot closes, after its PDFs are printed.
     */
    private final Optional<ModeloArquivoExecutorFeignClient> modeloArquivoExecutorFeignClient;
    private final ComunicadoECartaService comunicadoECartaService;
    private final TarefaAssincronaService tarefaAssincronaService;
    private final NotificacaoService notificacaoService;


    /**
     * Runs asynchronously in a transaction and returns nothing: every exception from the export is
     * caught, so the task is marked with the error and a FAILED notification goes out instead of
     * the exception spreading. The list of generated files is discarded here.
     */
    @Async
    @Transactional
    public void exportarComunicadosECartaTarefa(final ExportacaoECartaDTO exportacaoECartaDTO,
                                                final UserSecurityDTO userSecurityDTO) {
        log.debug("Criação da tarefa EXPORTACAO_COMUNICADO_ECARTA para do Comunicado {}", exportacaoECartaDTO.getComunicadoId());
        final TarefaAssincronaExecucao execucao = tarefaAssincronaService.createTarefaAssincronaExportacaoComunicadoECarta(
                exportacaoECartaDTO.getComunicadoId().toString());

        Long tarefa = execucao.getTarefaAssincrona().getId();

        // The id of this STARTED notification is passed to the COMPLETED or FAILED send below, so
        // all three belong to the same task.
        Optional<UUID> notificacaoId = notificacaoService.send(
                "Exportanto Lote para o ECarta",
                String.format("Iniciando exportação para o ECarta %s", tarefa),
                execucao.getTarefaAssincrona(), Optional.empty(), userSecurityDTO, NotificationStatus.STARTED
        );

        try {
            log.debug("Iniciando a Exportação do Comunicado [entidade:{}, exercicio:{}, comunicadoId:{} para o ECarta]",
                    exportacaoECartaDTO.getComunicadoId().getEntidade(),
                    exportacaoECartaDTO.getComunicadoId().getExercicio(),
                    exportacaoECartaDTO.getComunicadoId().getIdComunicado()

            );

            exportarComunicadosECarta(exportacaoECartaDTO);

            log.debug("Finalizada com Sucesso a Exportação do Comunicado para o ECarta da Tarefa {}", tarefa);
            // The task is finalized only after every lot has been uploaded and recorded; a failure
            // in any lot leads to the catch instead.
            tarefaAssincronaService.finalizarExecucao(execucao);
            notificacaoService.send(
                    "Finalizada Exportação do Comunicado para o ECarta",
                    String.format("Finalizada com Sucesso a Exportação do Comunicado para o ECarta da Tarefa %s.", tarefa),
                    execucao.getTarefaAssincrona(),
                    notificacaoId,
                    userSecurityDTO,
                    NotificationStatus.COMPLETED
            );

        } catch (Exception e) {
            log.debug("Ocorreu um erro na Exportação do Comunicado para o ECarta da Tarefa {}", tarefa);
            // The exception message is stored on the execution as it is, and it may be null for
            // some exceptions.
            tarefaAssincronaService.marcarExecucaoComErro(execucao, e.getMessage());
            notificacaoService.send(
                    "Erro na Exportação do Comunicado para o ECarta",
                    String.format("Ocorreu um erro na Exportação do Comunicado para o ECarta da Tarefa %s", tarefa),
                    execucao.getTarefaAssincrona(),
                    notificacaoId,
                    userSecurityDTO,
                    NotificationStatus.FAILED
            );
        }
    }

    /**
     * Runs the export in the caller's thread. It throws EloValidationException when the matrix id
     * is not found or has no export file model, before any temp directory or lot number is taken.
     */
    public List<ExportacaoECartaResponseDTO> exportarComunicadosECarta(final ExportacaoECartaDTO exportacaoECartaDTO) {
        final MatrizECarta matrizECarta = matrizECartaService.findById(exportacaoECartaDTO.getMatrizECarta())
                                                             .orElseThrow(() -> new EloValidationException(String.format("Matriz do E-Carta %d não encontrada.", exportacaoECartaDTO.getMatrizECarta())));
        if (Objects.isNull(matrizECarta.getModeloArquivoExportacao())) {
            throw new EloValidationException(String.format("Modelo de Arquivo não Configurado no Cadastro da Matriz %d", exportacaoECartaDTO.getMatrizECarta()));
        }

        return processarComunicados(exportacaoECartaDTO, matrizECarta);
    }

    private List<ExportacaoECartaResponseDTO> processarComunicados(final ExportacaoECartaDTO exportacaoECartaDTO,
                                                                   final MatrizECarta matrizECarta) {
        // Lot size, e.g. 2 gives lots of 2, 2 and 1 for five registrations.
        final Long qtdeMaxComunicados = getQtdeMaxArquivos(matrizECarta);
        final List<ExportacaoECartaResponseDTO> arquivosGerados = new ArrayList<>();
        // An empty tmpdir means no directory has been created yet; the finally block below relies
        // on that.
        String tmpdir = "";
        String fileNameBase = "";
        String zipName = "";
        String txtName = "";
        Long numeroLote = 0l;

        // An empty filter string and sorting by id.sequencia put the registrations in ascending
        // sequence order, so each lot covers a contiguous range of sequences.
        final List<ComunicadoCadastro> comunicadosList = comunicadoCadastroService.findByRsql(
                exportacaoECartaDTO.getComunicadoId().getEntidade(),
                exportacaoECartaDTO.getComunicadoId().getExercicio(),
                exportacaoECartaDTO.getComunicadoId().getIdComunicado(),
                "", Sort.by("id.sequencia"));

        // Fails before any temp directory or lot number is taken.
        if (comunicadosList.isEmpty()) {
            throw new EloValidationException("Não há Comunicados para Exportação para o ECarta.");
        }

        List<Long> sequencias = new ArrayList<>();
        try {
            for (ComunicadoCadastro comunicadoCadastro : comunicadosList) {
                // An empty sequencias list marks the start of a lot, both at the first
                // registration and after each closed lot; each lot gets its own temp directory,
                // the next value of the S05ECARTALOTE sequence and the zip and text names derived
                // from it.
                if (sequencias.isEmpty()) {
                    tmpdir = createTempDir();
                    numeroLote = sequenceGeneratorRepository.getNextVal("S05ECARTALOTE");
                    fileNameBase = String.format(NOME_ARQUIVO, matrizECarta.getMatriz(), numeroLote);
                    zipName = fileNameBase.concat(ZIP_EXTENSION);
                    txtName = fileNameBase.concat(TXT_EXTENSION);
                }

                // A complementary PDF is printed only when the matrix enables it: for each
                // registration when pdfUnico is FALSE, otherwise only for the first registration
                // of the lot. A null pdfUnico counts as not FALSE, so a lot of 3 then gets one
                // PDF, as with TRUE.
                if (Boolean.TRUE.equals(matrizECarta.getGeraArquivoComplementar()) &&
                    (Boolean.FALSE.equals(matrizECarta.getPdfUnico()) || sequencias.isEmpty())) {
                    final String nomeArquivo = this.getNomeArquivoComunicado(
                            comunicadoCadastro, matrizECarta, numeroLote);
                    final byte[] comunicadoImpresso = imprimirComunicado(comunicadoCadastro);
                    saveToFile(tmpdir.concat("/").concat(nomeArquivo), comunicadoImpresso);
                }

                // The sequence is added after the PDF check, so the check above still sees an
                // empty list for the lot's first registration.
                sequencias.add(comunicadoCadastro.getId().getSequencia());
                // The Long maximum is unboxed, so this is a numeric comparison; with a maximum of
                // 3 the lot closes when the third sequence is added.
                if (sequencias.size() == qtdeMaxComunicados) {
                    // The context holds this same sequencias list rather than a copy, so
                    // gerarArquivos must use it before the clear below empties it.
                    final ExportacaoECartaContext context = ExportacaoECartaContext.builder()
                            .exportacaoECartaDTO(exportacaoECartaDTO)
                            .matrizECarta(matrizECarta)
                            .tmpdir(tmpdir)
                            .txtName(txtName)
                            .sequencias(sequencias)
                            .zipName(zipName)
                            .comunicado(comunicadoCadastro.getId().getComunicado())
                            .numeroLote(numeroLote)
                            .build();

                    arquivosGerados.add(gerarArquivos(context));
                    // Emptying the list makes the next registration open a new lot with a new
                    // directory and lot number.
                    sequencias.clear();
                    // The lot is zipped, uploaded and recorded, so nothing reads its temp directory any more.
                    FileSystemUtils.deleteRecursively(new File(tmpdir));
                }
            }
            // Closes the last, partial lot; when the registrations fill whole lots exactly, the
            // list is already empty and nothing more is generated.
            if (!sequencias.isEmpty()) {
                // Unlike the loop, the communication comes from the first registration of the
                // query, as every registration was fetched for the same communication key.
                final ExportacaoECartaContext context = ExportacaoECartaContext.builder()
                        .exportacaoECartaDTO(exportacaoECartaDTO)
                        .matrizECarta(matrizECarta)
                        .tmpdir(tmpdir)
                        .txtName(txtName)
                        .sequencias(sequencias)
                        .zipName(zipName)
                        .comunicado(comunicadosList.get(0).getId().getComunicado())
                        .numeroLote(numeroLote)
                        .build();

                arquivosGerados.add(gerarArquivos(context));
            }
        } finally {
            // Releases the directory of the lot still open, also when a print, write or upload fails.
            // An empty tmpdir means none was created; it must not be resolved as the working directory.
            if (!tmpdir.isEmpty()) {
                FileSystemUtils.deleteRecursively(new File(tmpdir));
            }
        }

        return arquivosGerados;
    }

    private Long getQtdeMaxArquivos(MatrizECarta matrizECarta) {
        // Null, zero or negative maxima fall back to 10000, while e.g. 500 is used as it is.
        return Objects.nonNull(matrizECarta.getQtdeMaximaArquivos()) && matrizECarta.getQtdeMaximaArquivos() > 0
                ? matrizECarta.getQtdeMaximaArquivos() : QTDE_MAX_ARQUIVOS_DEFAULT;
    }

    private ExportacaoECartaResponseDTO gerarArquivos(final ExportacaoECartaContext context) {
        // The layout text is written before zipping so that it goes into the zip together with the
        // lot's PDFs.
        saveToFile(context.getTmpdir().concat("/").concat(context.getTxtName()), gerarModeloArquivo(context));
        // The zip is built from the directory's contents at this point, so it cannot contain
        // itself; the upload below sends these in-memory bytes.
        byte[] zip = FileUtils.zipBytesByPath(context.getTmpdir());
        saveToFile(context.getTmpdir().concat("/").concat(context.getZipName()), zip);

        final HashMap<String, String> metadata = new HashMap<>();
        // Tags the stored file with entidade, exercicio and idComunicado joined by underscores,
        // e.g. "3_10_42".
        metadata.put("exportacaoComunicadoECarta", String.format("%d_%d_%d",
                context.getExportacaoECartaDTO().getComunicadoId().getEntidade(),
                context.getExportacaoECartaDTO().getComunicadoId().getExercicio(),
                context.getExportacaoECartaDTO().getComunicadoId().getIdComunicado()));
        final ArquivoDTO arquivoDTO = uploadToS3(context.getZipName(), zip, metadata);
        // The record is saved only after the upload succeeds, with the id the storage service
        // returned.
        saveComunicadoECarta(context, arquivoDTO.getId());

        final ExportacaoECartaResponseDTO response = new ExportacaoECartaResponseDTO();
        response.setNomeArquivo(context.getZipName());
        response.setIdArquivoS3(arquivoDTO.getId());
        response.setLinkS3(getUrlDownload(arquivoDTO).getUrlAssinada());
        return response;
    }

    private byte[] imprimirComunicado(final ComunicadoCadastro comunicadoCadastro) {
        // Prints one registration using the key of its communication and its own sequence, and
        // returns the printed bytes.
        return comunicadoCadastroService.print(comunicadoCadastro.getId().getComunicado().getId().getEntidade(),
                comunicadoCadastro.getId().getComunicado().getId().getExercicio(),
                comunicadoCadastro.getId().getComunicado().getId().getIdComunicado(),
                comunicadoCadastro.getId().getSequencia());
    }

    private void saveComunicadoECarta(final ExportacaoECartaContext context, final Long idArquivoS3) {
        // Records one lot: communication, lot number, matrix, stored zip id and today's date as
        // generation date.
        final ComunicadoECarta comunicadoECarta = new ComunicadoECarta();
        comunicadoECarta.setComunicado(context.getComunicado());
        comunicadoECarta.setLote(context.getNumeroLote());
        comunicadoECarta.setMatriz(context.getMatrizECarta().getMatriz());
        comunicadoECarta.setIdArquivoS3(idArquivoS3);
        comunicadoECarta.setDataGeracao(LocalDate.now());
        comunicadoECartaService.save(comunicadoECarta, null);
    }

    private ArquivoUrl getUrlDownload(final ArquivoDTO arquivoDTO) {
        return arquivoStorageFeignClient.getUrlDownload(arquivoDTO.getFullPath(), arquivoDTO.getNome());
    }

    private byte[] gerarModeloArquivo(final ExportacaoECartaContext context) {
        log.debug("Iniciando comunicação com a API do Report Executor para gerar o Modelo Arquivo: {}", context.getMatrizECarta().getModeloArquivoExportacao());
        // Throws only when the lot is being closed, after its PDFs were already written to the
        // temp directory, which the finally block in processarComunicados then deletes.
        if (this.modeloArquivoExecutorFeignClient.isEmpty()) {
            throw new EloValidationException("ModeloArquivoExecutor FeignClient não configurado");
        }

        // Runs the matrix's file model by its code with the parameters below, and the returned
        // content becomes the lot's text file.
        final ModeloArquivoFileDTO response = modeloArquivoExecutorFeignClient.get().executeByCodigo(
                context.getMatrizECarta().getModeloArquivoExportacao(),
                buildParametros(context));
        log.debug("Finalizando comunicação com a API do Report Exercutor para o Modelo Arquivo: {}", context.getMatrizECarta().getModeloArquivoExportacao());
        return response.getContent();
    }

    private Map<String, Object> buildParametros(final ExportacaoECartaContext context) {
        // The keys are the parameter names the file model receives; SequenciaInicial and
        // SequenciaFinal come from the context's sequence list, so they describe the range of the
        // lot being closed.
        final Map<String, Object> parametros = new HashMap<>();
        parametros.put("Entidade", context.getExportacaoECartaDTO().getComunicadoId().getEntidade());
        parametros.put("Exercicio", context.getExportacaoECartaDTO().getComunicadoId().getExercicio());
        parametros.put("IdComunicado", context.getExportacaoECartaDTO().getComunicadoId().getIdComunicado());
        parametros.put("ParamMatriz", context.getMatrizECarta().getMatriz());
        parametros.put("SequenciaInicial", context.getPrimeiraSequencia());
        parametros.put("SequenciaFinal", context.getUltimaSequencia());
        parametros.put("ParamPdfUnico", context.getMatrizECarta().getPdfUnico());
        parametros.put("ParamNumeroLote", context.getNumeroLote());
        parametros.put("ParamDescricaoExportacao", context.getExportacaoECartaDTO().getDescricaoConteudo());
        parametros.put("ParamCartaoPostagem", context.getMatrizECarta().getCartaoPostagem());
        parametros.put("ParamNumeroContrato", context.getMatrizECarta().getContrato());
        parametros.put("ParamGeraArquivoComplementar", context.getMatrizECarta().getGeraArquivoComplementar());
        return parametros;
    }

    private ArquivoDTO uploadToS3(final String fileName,
                                  final byte[] fileContent,
                                  final HashMap<String, String> metadata) {
        // The zip bytes are sent as a multipart file with the zip content type, together with a
        // descriptor holding the lot name, the current user's id, the "/ExportacaoECarta" folder,
        // today's date and the metadata map.
        final ByteMultipartFile byteMultipartFile = new ByteMultipartFile(
                fileContent,
                ContentType.APPLICATION_ZIP.getType());

        final ArquivoDTO arquivoDTO = new ArquivoDTO(
                null,
                fileName,
                SecurityUtils.getUserId(),
                TipoArquivoEnum.OUTROS,
                Modulo.OXY_TRIBUTOS,
                "/ExportacaoECarta",
                LocalDate.now(),
                ContentType.APPLICATION_ZIP.getType(),
                null, null, metadata);

        // The ArquivoDTO returned by the storage service supplies the id and full path used for
        // the record and the signed link.
        return arquivoStorageFeignClient.createWithFile(arquivoDTO, byteMultipartFile);
    }

    private String getNomeArquivoComunicado(final ComunicadoCadastro comunicado,
                                            final MatrizECarta matriz,
                                            final Long lote) {
        // With pdfUnico TRUE, matrix "ABC" and lot 7 give "e-Carta_ABC_7_1_1_complementar.pdf".
        // Otherwise sequence 12, cadastro type value 1 and cadastro 345 give
        // "e-Carta_ABC_7_12_1_345_1_complementar.pdf".
        final String prefixo = String.format(PREFIXO_PDF, matriz.getMatriz(), lote);
        if (Boolean.TRUE.equals(matriz.getPdfUnico())) {
            return prefixo.concat("_1_1_complementar")
                          .concat(PDF_EXTENSION);
        }
        return String.format("%s_%d_%d_%d_1_complementar", prefixo, comunicado.getId().getSequencia(),
                             comunicado.getCadastroGeral().getTipoCadastro().getValue(),
                             comunicado.getCadastroGeral().getCadastroGeral())
                     .concat(PDF_EXTENSION);
    }

    private void saveToFile(final String fileName, final byte[] fileContent) {
        // Try-with-resources closes the stream on success and on failure, and any failure becomes
        // a RestException with status 500 naming the file.
        try (FileOutputStream fos = new FileOutputStream(fileName)) {
            fos.write(fileContent);
        } catch (Exception e) {
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR,
                                    String.format("Ocorreu um erro ao salvar o arquivo %s: %s", fileName, e.getMessage()), e);
        }
    }

    private String createTempDir() {
        try {
            // Each call creates a new directory with the tmpComunicados prefix under the system
            // temp directory and returns its absolute path; failures become a RestException with
            // status 500.
            return Files.createTempDirectory(TMP_COMUNICADOS).toFile().getAbsolutePath();
        } catch (Exception e) {
            throw new RestException(HttpStatus.INTERNAL_SERVER_ERROR,
                                    String.format("Ocorreu um erro ao criar a pasta temporária %s: %s", TMP_COMUNICADOS, e.getMessage()), e);
        }
    }
}
