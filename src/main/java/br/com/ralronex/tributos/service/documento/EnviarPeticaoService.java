/*
 * Sends petitions and their linked debt certificates (CDAs) to a procuradoria system, and lists
 * CDAs that still lack a signed file. For one petition, agruparArquivoPeticaoLoteCda prints the
 * petition PDF and stores it through the file client. For each linked CDA it reuses a signed PDF
 * when one can be fetched, or prints the CDA, then stores the file and records its metadata. It
 * then builds a request carrying the debts and owners and posts it through the Feign client; on a
 * response with an id it marks the document as sent, saves it and uploads the registration
 * attachments. enviarPeticoesProcuradoria runs that flow per id and collects failures, and the
 * getCdasSemAssinatura methods return nothing while digital CDA signing is disabled.
 */
package br.com.ralronex.tributos.service.documento;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.arquivos.domain.request.ArquivoFindRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.response.ArquivoContent;
import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.enumerable.common.SimNao;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.procuradoria.client.feign.EnviaPeticaoProcuradoriaFeignClient;
import br.com.ralronex.procuradoria.dto.CdaArquivoDTO;
import br.com.ralronex.procuradoria.dto.CertidaoProcuradoriaDTO;
import br.com.ralronex.procuradoria.dto.DividaAtivaProcuradoriaDTO;
import br.com.ralronex.procuradoria.dto.PeticaoProcuradoriaDTO;
import br.com.ralronex.procuradoria.dto.PeticaoProcuradoriaRequestDTO;
import br.com.ralronex.procuradoria.dto.PeticaoProcuradoriaResponseDTO;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtiva;
import br.com.ralronex.tributos.domain.DocumentoPessoa;
import br.com.ralronex.tributos.domain.ParametroGeral;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.documento.peticao.LotePeticao;
import br.com.ralronex.tributos.domain.documento.peticao.LotePeticaoItem;
import br.com.ralronex.tributos.dto.AnexoCadastroTributosDTO;
import br.com.ralronex.tributos.dto.documento.peticao.CdaSemAssinaturaDTO;
import br.com.ralronex.tributos.service.CertidaoDividaAtivaService;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.documento.peticao.LotePeticaoService;
import br.com.ralronex.tributos.service.exception.EnvioArquivoProcuradoriaException;
import br.com.ralronex.tributos.service.resolvers.ResolversHandler;
import br.com.ralronex.tributos.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@AllArgsConstructor
public class EnviarPeticaoService {

    private static final Logger LOGGER = LoggerFactory.getLogger(EnviarPeticaoService.class);

    private final CertidaoDividaAtivaService certidaoDividaAtivaService;
    private final LotePeticaoService lotePeticaoService;
    private final DocumentoService documentoService;
    private final ResolversHandler resolversHandler;
    /**
     * The client may be absent; agruparArquivoPeticaoLoteCda rejects the call when it is empty,
     * and enviarAnexosPeticao calls get() only from inside that method after the check has passed.
     */
    private final Optional<EnviaPeticaoProcuradoriaFeignClient> enviaPeticaoProcuradoriaFeignClient;
    private final ParametroGeralService parametroGeralService;
    private final IntegracaoProcuradoriaAnexoService integracaoProcuradoriaAnexoService;

    /**
     * Loads the petition and keeps its CDAs whose signed-file URL is null or empty; returns an
     * empty list without loading anything while digital signing is off.
     */
    @Transactional(readOnly = true)
    public List<CdaSemAssinaturaDTO> getCdasSemAssinatura(Long idPeticao) {
        if (!documentoService.isAssinaturaDigitalCdaHabilitada()) {
            return List.of();
        }
        Documento peticao = documentoService.findOne(idPeticao);
        return peticao.getCertidoesDividaAtivaPeticao().stream()
                .filter(cda -> Objects.isNull(cda.getUrlArquivoAssinado()) || cda.getUrlArquivoAssinado().isEmpty())
                .map(cda -> new CdaSemAssinaturaDTO(cda.getId(), cda.getDocumento(), cda.getExercicio()))
                .collect(Collectors.toList());
    }

    /**
     * Collects unsigned CDAs across every item of a lot; a missing lot raises
     * EloValidationException, and items with no document are skipped.
     */
    @Transactional(readOnly = true)
    public List<CdaSemAssinaturaDTO> getCdasSemAssinaturaLote(Long idLote) {
        if (!documentoService.isAssinaturaDigitalCdaHabilitada()) {
            return List.of();
        }
        LotePeticao lotePeticao = lotePeticaoService.findById(idLote)
                .orElseThrow(() -> new EloValidationException(
                        String.format("Não foi possível encontrar nenhum Lote com id: %d.", idLote)));
        return lotePeticao.getItens().stream()
                .map(LotePeticaoItem::getDocumento)
                .filter(Objects::nonNull)
                .flatMap(peticao -> peticao.getCertidoesDividaAtivaPeticao().stream())
                .filter(cda -> Objects.isNull(cda.getUrlArquivoAssinado()) || cda.getUrlArquivoAssinado().isEmpty())
                .map(cda -> new CdaSemAssinaturaDTO(cda.getId(), cda.getDocumento(), cda.getExercicio()))
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * A null or empty id list returns an empty list without checking the flag; null ids are
     * skipped, and each remaining id loads its petition through getCdasSemAssinatura, which checks
     * the flag again.
     */
    @Transactional(readOnly = true)
    public List<CdaSemAssinaturaDTO> getCdasSemAssinaturaPeticoes(List<Long> idsPeticoes) {
        if (idsPeticoes == null || idsPeticoes.isEmpty() || !documentoService.isAssinaturaDigitalCdaHabilitada()) {
            return List.of();
        }
        return idsPeticoes.stream()
                .filter(Objects::nonNull)
                .flatMap(idPeticao -> getCdasSemAssinatura(idPeticao).stream())
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Precondition for batch sending: the list must be non-null and hold at least one id,
     * otherwise EnvioArquivoProcuradoriaException is thrown.
     */
    private void verificarQuantidadePeticoes(List<Long> idsPeticoes) {
        if (idsPeticoes != null && !idsPeticoes.isEmpty()) {
            return;
        }
        throw new EnvioArquivoProcuradoriaException("Petições para envio não informadas");
    }

    /**
     * Each id is processed on its own, so one failing petition does not stop the rest; the
     * returned map holds only the "erros" key, and successes are counted only in the final log
     * line.
     */
    public Map<String, Object> enviarPeticoesProcuradoria(List<Long> idsPeticoes) {
        verificarQuantidadePeticoes(idsPeticoes);
        Map<String, String> erros = new HashMap<>();
        List<String> sucessos = new ArrayList<>();

        // Example: for ids [10, 11] where 11 fails and belongs to document 55 of exercise 2023,
        // erros ends up as {"55/2023": "Erro ao processar petição: <message>"}.
        idsPeticoes.forEach(idPeticao -> {
            try {
                LOGGER.info("Agrupando petição de ID: {}", idPeticao);
                Documento documento = agruparArquivoPeticaoLoteCda(idPeticao);
                sucessos.add(String.format("%s/%s", documento.getDocumento(), documento.getExercicio()));
                LOGGER.info("Petição {} processada com sucesso", idPeticao);
            } catch (Exception e) {
                String mensagem = "Erro ao processar petição: " + e.getMessage();
                LOGGER.error("Petição {}: {} ({})", idPeticao, mensagem, e.getClass().getSimpleName(), e);
                // If this lookup also throws, the error is keyed by the petition id instead.
                String chave;
                try {
                    Documento documento = getDocumento(idPeticao);
                    chave = String.format("%s/%s", documento.getDocumento(), documento.getExercicio());
                } catch (Exception ex) {
                    chave = String.valueOf(idPeticao);
                }
                // HashMap.put keeps only the last message when two failing ids resolve to the same
                // document/exercise key.
                erros.put(chave, mensagem);
            }
        });

        LOGGER.info("Processamento de lote concluído. Total: {}, Sucesso: {}, Erro: {}",
                idsPeticoes.size(), sucessos.size(), erros.size());
        // Map.of returns an unmodifiable map, so callers cannot add to the result.
        return Map.of(
                "erros", erros
        );
    }

    private Documento getDocumento(Long id) {
        return documentoService.findOne(id);
    }

    /**
     * With noRollbackFor, an EnvioArquivoProcuradoriaException leaves the transaction to commit;
     * other runtime exceptions roll it back, while the checked IOException, under Spring's default
     * rules, does not.
     */
    @Transactional(noRollbackFor = EnvioArquivoProcuradoriaException.class)
    public Documento agruparArquivoPeticaoLoteCda(Long idPeticao) throws IOException {
        // Checked before any printing or storing, so no files are created when the client is
        // missing.
        if (enviaPeticaoProcuradoriaFeignClient.isEmpty()) {
            throw new EloValidationException("O client de envio de petição do procuradoria não está disponivel no ambiente onpremise.");
        }

        Documento documento = documentoService.findOne(idPeticao);
        // A null flag counts as not sent; only an explicit TRUE blocks a second submission.
        if (Boolean.TRUE.equals(documento.getEnviadoProcuradoria())) {
            throw new EnvioArquivoProcuradoriaException(String.format("A Petição do documento %d já foi enviado para Procuradoria!", idPeticao));
        }
        LOGGER.info("Iniciando impressão do documento da Petição: {}", idPeticao);
        byte[] peticaoInfo = lotePeticaoService.printPeticao(idPeticao);
        // The timestamp has minute precision, so two runs for the same petition within one minute
        // produce the same file name.
        String nomeArquivoPeticao = String.format("Peticao_Procuradoria_%d_%s", idPeticao, LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")));
        LOGGER.info("Salvando PDF da Petição no S3");

        // The petition PDF is stored under module OXY_TRIBUTOS, while the CDA PDFs below go under
        // OXY_PROCURADORIA.
        Arquivo arquivoPeticao = resolveArquivoClient()
                .criarArquivo(createNewFileRequest(nomeArquivoPeticao, new ByteArrayInputStream(peticaoInfo), Modulo.OXY_TRIBUTOS));

        LOGGER.info("Iniciando impressão do documento das CDA da Petição: {}", idPeticao);
        List<CdaArquivoDTO> cdas = new ArrayList<>();
        // Any exception while printing or storing a CDA aborts the whole petition before the Feign
        // call, and files already stored are left in place.
        for (Documento documentoCda : documento.getCertidoesDividaAtivaPeticao()) {
            Optional<byte[]> conteudoAssinado = getConteudoCdaAssinada(documentoCda);
            boolean assinada = conteudoAssinado.isPresent();
            // orElseGet prints the certificate only when no signed content was recovered, and the
            // assinado flag records which path was taken.
            byte[] certidaoInfo = conteudoAssinado.orElseGet(
                    () -> certidaoDividaAtivaService.printCertidaoDividaAtiva(documentoCda.getId()));

            String nomeCda = String.format("CDA_Procuradoria_%d_%d_%s",
                    documentoCda.getDocumento(),
                    documentoCda.getExercicio(),
                    LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")));

            Arquivo arquivoCda = resolveArquivoClient()
                    .criarArquivo(createNewFileRequest(nomeCda, new ByteArrayInputStream(certidaoInfo), Modulo.OXY_PROCURADORIA));

            CdaArquivoDTO cdaArquivoDTO = new CdaArquivoDTO();
            // File store ids are sent as strings; the same conversion is used for the petition
            // file in createBodyRequestArquivoAgrupado.
            cdaArquivoDTO.setIdArquivoS3(arquivoCda.getId().toString());
            cdaArquivoDTO.setNomeArquivo(nomeCda);
            cdaArquivoDTO.setCadastroGeral(documentoCda.getCadastroGeral().getCadastroGeral());
            cdaArquivoDTO.setTipoCadastro(documentoCda.getTipoCadastro().getValue());
            // The size is taken from the bytes actually uploaded, signed or reprinted.
            cdaArquivoDTO.setTamanho((long) certidaoInfo.length);
            cdaArquivoDTO.setAssinado(assinada);

            cdas.add(cdaArquivoDTO);
        }

        // Building the body can still fail with EloValidationException when eProc is required and
        // a debt has no eProc code, after the files have already been stored.
        PeticaoProcuradoriaRequestDTO peticaoProcuradoriaRequestDTO = createBodyRequestArquivoAgrupado(documento, arquivoPeticao, cdas);

        LOGGER.info("Enviando arquivo para o sistema de Procuradoria.");
        PeticaoProcuradoriaResponseDTO peticaoProcuradoriaResponseDTO = enviaPeticaoProcuradoriaFeignClient.get().saveArquivoPeticaoCdaAgrupado(peticaoProcuradoriaRequestDTO);

        // Marcar petição como enviada apenas se o envio foi bem-sucedido (resposta não nula com ID)
        if (Objects.nonNull(peticaoProcuradoriaResponseDTO) && Objects.nonNull(peticaoProcuradoriaResponseDTO.getIdPeticaoProcuradoria())) {
            documento.setEnviadoProcuradoria(Boolean.TRUE);
            documento.setDataEnvioProcuradoria(LocalDateTime.now());
            documentoService.save(documento, null);

            // Enviar anexos do cadastro da petição para a procuradoria
            enviarAnexosPeticao(peticaoProcuradoriaResponseDTO.getIdPeticaoProcuradoria(), documento);
        }

        // The document is returned even when the response had no id and it was not marked as sent,
        // so enviarPeticoesProcuradoria counts that case as a success.
        return documento;
    }

    /**
     * Returns empty, which makes the caller reprint, when signing is off, the URL is null or
     * blank, or the CDA is cancelled. Any exception during lookup or reading is logged and also
     * turned into empty, so a failed fetch never stops the send.
     */
    private Optional<byte[]> getConteudoCdaAssinada(Documento documentoCda) {
        if (!documentoService.isAssinaturaDigitalCdaHabilitada()) {
            return Optional.empty();
        }
        String urlArquivoAssinado = documentoCda.getUrlArquivoAssinado();
        if (Objects.isNull(urlArquivoAssinado) || urlArquivoAssinado.isBlank()) {
            return Optional.empty();
        }
        if (Boolean.TRUE.equals(documentoCda.getCancelado())) {
            LOGGER.warn("CDA {} está cancelada; a assinatura não será reaproveitada. Reimprimindo a CDA.", documentoCda.getId());
            return Optional.empty();
        }
        String fullPath = documentoService.getFullPathArquivoAssinado(documentoCda);
        try {
            // The lookup is scoped to the tenant held by TenantContextHolder for the current
            // request.
            ArquivoFindRequest arquivoFindRequest = ArquivoFindRequest.create(
                    Tenant.create(TenantContextHolder.getCurrentTenantId()), fullPath);
            Optional<ArquivoContent> arquivoContent = resolveArquivoClient().buscarArquivo(arquivoFindRequest);
            if (arquivoContent.isEmpty()) {
                LOGGER.warn("CDA {} está marcada como assinada, mas o arquivo {} não foi encontrado. Reimprimindo a CDA.", documentoCda.getId(), fullPath);
                return Optional.empty();
            }
            // try-with-resources closes the stream after readAllBytes, including when reading
            // throws.
            try (InputStream content = arquivoContent.get().getContent()) {
                LOGGER.info("Reaproveitando PDF assinado da CDA {} ({})", documentoCda.getId(), fullPath);
                return Optional.of(content.readAllBytes());
            }
        } catch (Exception e) {
            LOGGER.error("Falha ao recuperar o PDF assinado da CDA {} ({}). Reimprimindo a CDA.", documentoCda.getId(), fullPath, e);
            return Optional.empty();
        }
    }

    /**
     * Runs only after the document has been saved as sent, and every failure is only logged. A
     * failure listing the attachments skips them all, while a failure on one upload skips just
     * that attachment.
     */
    private void enviarAnexosPeticao(Long idPeticaoProcuradoria, Documento documento) {
        try {
            List<AnexoCadastroTributosDTO> anexos = integracaoProcuradoriaAnexoService
                    .getAnexosCadastroPorPeticao(documento.getDocumento(), documento.getExercicio());

            for (AnexoCadastroTributosDTO anexo : anexos) {
                try {
                    // The resource is built from the attachment's Base64 content and file name.
                    ByteArrayResource resource = FileUtils.getByteArrayResource(anexo.getConteudoBase64(), anexo.getNomeArquivo());
                    enviaPeticaoProcuradoriaFeignClient.get().uploadAnexoPeticao(
                            idPeticaoProcuradoria,
                            resource,
                            anexo.getTipo(),
                            anexo.getTipoCadastro(),
                            anexo.getCadastroGeral()
                    );
                } catch (Exception e) {
                    LOGGER.warn("Falha ao enviar anexo '{}' para petição {}: {}",
                            anexo.getNomeArquivo(), idPeticaoProcuradoria, e.getMessage());
                }
            }
        } catch (Exception e) {
            LOGGER.warn("Falha ao buscar anexos para petição {}: {}", idPeticaoProcuradoria, e.getMessage());
        }
    }

    /**
     * The missing-code test comes first, so the Boolean is unboxed only when the debt has no eProc
     * code; the exception names the debt by apelido, description and exercise.
     */
    private void validateSeExisteCodigoEprocDivida(Divida divida, Boolean parametroEproc) {
        if (divida.getCodFiscalEproc() == null && parametroEproc) {
            throw new EloValidationException(String.format("A divida %s/%s do ano %s não possui Código Fiscal do Eproc configurada!", divida.getApelido(), divida.getDescricao(), divida.getExercicio()));
        }
    }

    /**
     * Copies the debt's identifiers and eProc code, and takes the value from the item total rather
     * than from the debt.
     */
    private DividaAtivaProcuradoriaDTO getDividaProcuradoria(DocumentoItemDividaAtiva itemDivida) {
        DividaAtivaProcuradoriaDTO dividaAtiva = new DividaAtivaProcuradoriaDTO();
        dividaAtiva.setCodFiscalEproc(itemDivida.getDivida().getCodFiscalEproc());
        dividaAtiva.setValorTotalDocumentoItemDividaAtiva(itemDivida.getTotal());
        dividaAtiva.setIdTributosDivida(itemDivida.getDivida().getId());
        dividaAtiva.setApelidoDivida(itemDivida.getDivida().getApelido());
        dividaAtiva.setDescricaoDivida(itemDivida.getDivida().getDescricao());

        return dividaAtiva;
    }

    /**
     * Validates each item before mapping it, so the first debt without an eProc code, when eProc
     * is in use, aborts the whole request build.
     */
    private List<DividaAtivaProcuradoriaDTO> getDividasAtivas(Documento cda, Boolean parametroEproc) {
        List<DividaAtivaProcuradoriaDTO> dividasAtivas = new ArrayList<>();

        cda.getDocumentoItemDividaAtivas().forEach(itemDivida -> {
            validateSeExisteCodigoEprocDivida(itemDivida.getDivida(), parametroEproc);
            DividaAtivaProcuradoriaDTO dividaAtiva = getDividaProcuradoria(itemDivida);
            dividasAtivas.add(dividaAtiva);
        });

        return dividasAtivas;
    }

    private PeticaoProcuradoriaRequestDTO createBodyRequestArquivoAgrupado(Documento documento, Arquivo arquivo, List<CdaArquivoDTO> cdas) {
        // Reads the UTILIZA_EPROC parameter for module "05"; eProc codes become mandatory only
        // when its value equals the SIM sigla.
        ParametroGeral parametroEproc = parametroGeralService.findByParametroAndModulo(ParametroGeralEnum.UTILIZA_EPROC, "05");
        Boolean parametroEprocStatus = SimNao.SIM.getSigla().equals(parametroEproc.getValor());

        PeticaoProcuradoriaDTO peticaoProcuradoriaDTO = new PeticaoProcuradoriaDTO();
        peticaoProcuradoriaDTO.setDocumento(documento.getDocumento());
        peticaoProcuradoriaDTO.setExercicio(documento.getExercicio());
        peticaoProcuradoriaDTO.setDataEmissao(documento.getDataEmissao());
        peticaoProcuradoriaDTO.setIdArquivoPeticao(arquivo.getId().toString());
        peticaoProcuradoriaDTO.setIdPessoaUnico(documento.getPessoa().getIdUnico());

        // Gathers the unique person id of every person on any CDA of the petition, drops nulls,
        // and removes repeats while keeping first-seen order.
        List<Long> idsProprietarios = documento.getCertidoesDividaAtivaPeticao().stream()
                .flatMap(cda -> cda.getDocumentoPessoas().stream())
                .map(DocumentoPessoa::getPessoa)
                .map(Pessoa::getIdUnico)
                .filter(Objects::nonNull)
                .distinct()
                .toList();
        peticaoProcuradoriaDTO.setIdsPessoasProprietarios(idsProprietarios);

        peticaoProcuradoriaDTO.setCdas(cdas);

        // Each certificate entry carries its summed item value and its debts, which are validated
        // against the eProc setting read above.
        peticaoProcuradoriaDTO.setCertidaoDividaAtivaDTO(documento.getCertidoesDividaAtivaPeticao().stream().map((documentoCda) -> {
            CertidaoProcuradoriaDTO certidaoProcuradoriaDTO = new CertidaoProcuradoriaDTO();
            certidaoProcuradoriaDTO.setDocumento(documentoCda.getDocumento());
            certidaoProcuradoriaDTO.setExercicio(documentoCda.getExercicio());
            certidaoProcuradoriaDTO.setDataEmissao(documentoCda.getDataEmissao());
            certidaoProcuradoriaDTO.setValor(getValorItemCdaTotal(documentoCda));
            certidaoProcuradoriaDTO.setTipoCadastro(documentoCda.getTipoCadastro().getValue());
            certidaoProcuradoriaDTO.setCadastroGeral(documentoCda.getCadastroGeral().getCadastroGeral());
            certidaoProcuradoriaDTO.setDividas(getDividasAtivas(documentoCda, parametroEprocStatus));
            return certidaoProcuradoriaDTO;
        }).toList());

        PeticaoProcuradoriaRequestDTO peticaoProcuradoriaRequestDTO = new PeticaoProcuradoriaRequestDTO();
        peticaoProcuradoriaRequestDTO.setPeticaoProcuradoriaDTO(peticaoProcuradoriaDTO);
        return peticaoProcuradoriaRequestDTO;
    }

    /**
     * Every stored file is tagged as PDF under the current tenant; the stream is handed to the
     * request builder as is.
     */
    private ArquivoNovoRequest createNewFileRequest(String nomeArquivo, InputStream inputStream, Modulo modulo) {
        return ArquivoNovoRequest.builder(
                        Tenant.create(TenantContextHolder.getCurrentTenantId()),
                        modulo)
                .fileName(nomeArquivo)
                .content(inputStream)
                .contentType(ContentType.APPLICATION_PDF)
                .build();
    }

    /**
     * All reads and writes in this class go through the client returned by getArquivoClientMinio.
     */
    private ArquivoClient resolveArquivoClient() {
        return resolversHandler.getArquivoClientMinio();
    }

    /**
     * Sums the totals of the CDA's debt items, returning zero for a null or empty list; for
     * example, items of 100.50 and 20.00 give 120.50.
     */
    public BigDecimal getValorItemCdaTotal(Documento documentoCda) {
        return Optional.ofNullable(documentoCda.getDocumentoItemDividaAtivas())
                .map(documentoItemCda -> documentoItemCda
                        .stream()
                        .map(DocumentoItemDividaAtiva::getTotal)
                        .reduce(BigDecimal.ZERO, BigDecimal::add))
                .orElse(BigDecimal.ZERO);
    }
}
