/*
 * Manages protest remittances: it creates them for the current entity and exercise, builds
 * summaries with their items and restrictive observations, cancels them, generates or removes the
 * sending file, serves the sent and received files, and imports return files. Cancellation runs in
 * a fixed order: check the guards, clear the protest situations, move the linked parcels through
 * the inscription event, write one observation per distinct debt, and only then mark the
 * remittance cancelled. Importing a return file validates its header line against the remittance's
 * item count before anything is uploaded. Remote file operations go through the client from
 * `resolveArquivoClient`, under the current tenant, with object keys prefixed by "oxy_tributos/".
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoRemocaoRequest;
import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.domain.DebitoObservacao;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoEventoSituacaoParcelaEnum;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessa;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessaItem;
import br.com.ralronex.tributos.dto.CancelarRemessaProtestoDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.ObservacaoRestritivaDTO;
import br.com.ralronex.tributos.dto.ProtestoRemessaDTO;
import br.com.ralronex.tributos.dto.ProtestoRemessaItemDTO;
import br.com.ralronex.tributos.dto.ProtestoRemessaResumoDTO;
import br.com.ralronex.tributos.dto.RetornoRemessaHeaderDTO;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.enums.SituacaoProtesto;
import br.com.ralronex.tributos.enums.SituacaoProtestoTipoRemessa;
import br.com.ralronex.tributos.enums.SituacaoRemessaProtesto;
import br.com.ralronex.tributos.repository.ProtestoRemessaRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.integracaoprotestocra.IntegracaoProtestoCraService;
import br.com.ralronex.tributos.service.resolvers.ResolversHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * Persistence of `ProtestoRemessa` with Long ids. Lombok generates a constructor for every final
 * field, so each collaborator below is injected that way.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class ProtestoRemessaService extends CrudService<ProtestoRemessa, Long> {

    private final ContextService contextService;
    private final ProtestoRemessaRepository protestoRemessaRepository;
    /**
     * Despite its name, this holds the item service. The summary, cancellation, file removal and
     * return-header count check all use it to load the items of a remittance.
     */
    private final ProtestoRemessaItemService processoRemessaItemService;
    private final ResolversHandler resolversHandler;
    private final CadastroGeralObservacaoService cadastroGeralObservacaoService;
    private final ParametroGeralService parametroGeralService;
    private final IntegracaoProtestoCraService integracaoProtestoCraService;
    private final ProtestoService protestoService;
    private final DebitoParcelaService debitoParcelaService;
    private final SituacaoParcelaService situacaoParcelaService;
    private final DebitoObservacaoService debitoObservacaoService;

    /**
     * Each entity on the page is mapped to a DTO, and Spring's `Page.map` keeps the paging
     * metadata of the original page.
     */
    public Page<ProtestoRemessaDTO> findAll(String rsqlFilter, Pageable pageable) {
        return findByRsql(rsqlFilter, pageable).map(ProtestoRemessaDTO::from);
    }

    /**
     * Only entity, exercise, user and type are filled in before the first save; the type is always
     * R here. The saved instance is returned, so callers should use it rather than the local
     * object.
     */
    public ProtestoRemessa createAndSave() {
        final Long exercicioAtual = contextService.getExercicioAtual();
        final Long entidadePrincipal = contextService.getEntidadePrincipal();

        ProtestoRemessa protestoRemessa = new ProtestoRemessa();
        protestoRemessa.setEntidade(entidadePrincipal);
        protestoRemessa.setExercicio(exercicioAtual);
        protestoRemessa.setUsuario(SecurityUtils.getUserName());

        protestoRemessa.setTipoRemessa(SituacaoProtestoTipoRemessa.R);
        return protestoRemessaRepository.save(protestoRemessa);
    }

    public Long getQtdRemessaPorData(LocalDate data, SituacaoProtestoTipoRemessa tipoRemessa) {
        return protestoRemessaRepository.getQtdRemessaPorData(data, tipoRemessa);
    }

    /**
     * An unknown id raises `EloValidationException`. The item DTOs are built first because the
     * observations are derived from them.
     */
    public ProtestoRemessaResumoDTO getProtestoRemessaResumo(Long id) {
        final ProtestoRemessa protestoRemessa = protestoRemessaRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Remessa de protesto com ID %s não encontrada", id)));

        final List<ProtestoRemessaItemDTO> protestoRemessaItens = processoRemessaItemService.findByProtestoRemessaAndBuildProtestoRemessaItemDTO(protestoRemessa);
        final List<ObservacaoRestritivaDTO> observacoes = findObservacoesByProtestoRemessaItens(protestoRemessaItens);

        return new ProtestoRemessaResumoDTO(protestoRemessa, protestoRemessaItens, observacoes);
    }

    /**
     * Items without a `cadastroGeral` are skipped, and only observations whose `existeRestricao`
     * holds are kept. There is one lookup per item, so two items with the same cadastro give two
     * identical entries in the result.
     */
    public List<ObservacaoRestritivaDTO> findObservacoesByProtestoRemessaItens(List<ProtestoRemessaItemDTO> protestoRemessaItens) {
        return protestoRemessaItens.stream()
                .filter(item -> item.getCadastroGeral() != null)
                .map(item -> cadastroGeralObservacaoService.findObsRestritiva(item.getCadastroGeral()))
                .filter(ObservacaoRestritivaDTO::getExisteRestricao)
                .collect(Collectors.toList());
    }

    /**
     * The guards run in this order: the CENPROTMS parameter, the remittance lookup, ownership by
     * the logged entity, not already cancelled, and no sending file date. Each one rejects the
     * call with `EloValidationException` before any data changes.
     */
    public void cancelarRemessa(Long id, CancelarRemessaProtestoDTO dto) {
        if (parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CENPROTMS_HABILITADO)) {
            throw new EloValidationException("O cancelamento de remessa de protesto não está disponível quando o parâmetro CENPROTMS_HABILITADO está ativo.");
        }

        Long entidadePrincipal = contextService.getEntidadePrincipal();

        final ProtestoRemessa remessa = protestoRemessaRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Remessa de protesto com ID %s não encontrada", id)));

        if (!remessa.getEntidade().equals(entidadePrincipal)) {
            throw new EloValidationException("Remessa não pertence à entidade do usuário logado.");
        }

        if (SituacaoRemessaProtesto.CANCELADA.equals(remessa.getSituacaoRemessa())) {
            throw new EloValidationException("A remessa já se encontra cancelada.");
        }

        // A set `arqenvData` blocks cancellation. `removeArquivoOnS3` clears this date, which
        // makes a remittance cancellable again.
        if (remessa.getArqenvData() != null) {
            throw new EloValidationException("Não é possível cancelar a remessa pois o arquivo de envio já foi gerado.");
        }

        // 1. Buscar todos os itens da remessa
        List<Protesto> protestos = processoRemessaItemService.findByProtestoRemessa(remessa)
                .stream()
                .map(ProtestoRemessaItem::getProtesto)
                .collect(Collectors.toList());

        // Every protest of the remittance loses its situation, and they are all saved together
        // right after.
        protestos.forEach(p -> p.setSituacao(null));

        // 4. Salvar protestos atualizados
        protestoService.saveAll(protestos);

        // 5. Atualizar parcelas para a situação do evento de inscrição em dívida ativa
        List<Long> protestoIds = protestos.stream()
                .map(Protesto::getId)
                .collect(Collectors.toList());
        // These are the parcels of every protest that was just cleared, and they are the ones
        // whose situation is re-evaluated below.
        List<DebitoParcela> parcelas = debitoParcelaService.findByIdProtestoIn(protestoIds);
        // Adiciona cache para situações novas de DÍVIDA ATIVA
        Map<Long, SituacaoParcela> situacaoCache = new HashMap<>();
        // Adiciona obrigatoriamente na lista DebitoIdDTO (mesmo se não houver parcelas inscritas)
        Map<String, DebitoIdDTO> debitosUnicos = new LinkedHashMap<>();
        parcelas.forEach(dp -> {
            // Parcels with no situation keep their data unchanged but still add their debt key
            // below.
            if (dp.getSituacaoDebito() != null) {
                SituacaoParcela novaSituacao = situacaoCache.computeIfAbsent(
                        dp.getSituacaoDebito().getId(),
                        k -> situacaoParcelaService.getNovaSituacaoParcela(
                                TipoEventoSituacaoParcelaEnum.INSCRICAO,
                                dp.getSituacaoDebito()
                        )
                );
                // A parcel is changed only when the inscription event yields a different
                // situation. In that case both the legal situation (`DIVIDA_ATIVA`) and the debt
                // situation are replaced; otherwise the parcel is left as is.
                if (!dp.getSituacaoDebito().getId().equals(novaSituacao.getId())) {
                    dp.setSituacaoLegal(SituacaoLegal.DIVIDA_ATIVA);
                    dp.setSituacaoDebito(novaSituacao);
                }
            }

            DebitoParcelaId pid = dp.getId();
            // The key joins the six debt-level id parts with underscores and leaves out the
            // parcel-level ones. For example, entity 1, exercise 5, tipoCadastro 2, cadastroGeral
            // 300, divida 7 and subDivida 0 give "1_5_2_300_7_0", so all parcels of that debt
            // collapse into one entry.
            String chave = pid.getEntidade() + "_" + pid.getExercicio() + "_" +
                    pid.getTipoCadastro() + "_" + pid.getCadastroGeral() + "_" +
                    pid.getDivida() + "_" + pid.getSubDivida();
            // Only the first parcel seen for a key creates the `DebitoIdDTO`; the first argument
            // is always passed as null.
            debitosUnicos.computeIfAbsent(chave, k -> DebitoIdDTO.of(
                    null,
                    pid.getEntidade(),
                    pid.getExercicio(),
                    pid.getTipoCadastro(),
                    pid.getCadastroGeral(),
                    pid.getDivida(),
                    pid.getSubDivida()
            ));
        });

        // 6. Salvar parcelas atualizadas
        debitoParcelaService.saveAll(parcelas);

        // 7. Criar observações para todos os débitos únicos
        String mensagemObservacao = String.format(
                "Cancelamento da remessa de protesto nº %d. Motivo: %s",
                id, dto.motivoCancelamento()
        );

        // One observation per distinct debt, not per parcel. They are saved in a single batch
        // afterwards.
        List<DebitoObservacao> observacoes = debitosUnicos.values().stream()
                .map(debitoId -> debitoObservacaoService.gerarDebitoObservacao(debitoId, mensagemObservacao))
                .collect(Collectors.toList());

        debitoObservacaoService.saveAll(observacoes);

        // 8. Atualizar remessa
        remessa.setSituacaoRemessa(SituacaoRemessaProtesto.CANCELADA);
        remessa.setDataCancelamento(LocalDate.now());
        remessa.setUsuarioCancelamento(SecurityUtils.getUserName());
        remessa.setMotivoCancelamento(dto.motivoCancelamento());
        protestoRemessaRepository.save(remessa);

        // The user name and the current date are read again for the log, separately from the
        // values stored on the remittance.
        log.info("Remessa {} cancelada por {} em {}. Títulos restaurados: {}. Motivo: {}",
                id, SecurityUtils.getUserName(), LocalDate.now(), protestos.size(), dto.motivoCancelamento());
    }

    /**
     * The parameter is looked up as a remittance id. A missing remittance or a null sending file
     * raises `EloValidationException`. Content-Length is taken from the same byte array that is
     * written, and the filename goes into the header unquoted.
     */
    public void downloadArquivo(HttpServletResponse response, Long idProtesto) throws IOException {
        final ProtestoRemessa protestoRemessa = protestoRemessaRepository.findById(idProtesto)
                .orElseThrow(() -> new EloValidationException(String.format("Protesto de Remessa com ID %s não encontrado para realizar download de arquivo de envio.", idProtesto)));

        if (protestoRemessa.getArqenvArquivo() == null) {
            throw new EloValidationException(String.format("Arquivo de envio da remessa com ID %s não encontrado", idProtesto));
        }

        response.setHeader("Content-Disposition", "attachment; filename=" + protestoRemessa.getArqenvArquivonome());
        response.setHeader("Content-Type", "application/xml");
        response.setHeader("Content-Length", String.valueOf(protestoRemessa.getArqenvArquivo().length));
        response.getOutputStream().write(protestoRemessa.getArqenvArquivo());
    }

    public void downloadArquivoRecebido(HttpServletResponse response, Long idProtesto) throws IOException {
        final ProtestoRemessa protestoRemessa = protestoRemessaRepository.findById(idProtesto)
                .orElseThrow(() -> new EloValidationException(String.format("Protesto de Remessa com ID %s não encontrado para realizar download de arquivo de recebimento.", idProtesto)));

        // The return is stored as text. `getBytes()` uses the platform default charset, and the
        // length header is computed from that same array, so the two always agree.
        if (Objects.isNull(protestoRemessa.getXmlRetorno())) {
            throw new EloValidationException(String.format("Arquivo de recebimento da remessa com ID %s não encontrado", idProtesto));
        }

        final byte[] xmlBytes = protestoRemessa.getXmlRetorno().getBytes();

        response.setHeader("Content-Disposition", "attachment; filename=" + protestoRemessa.getArqrecArquivonome());
        response.setHeader("Content-Type", "application/xml");
        response.setHeader("Content-Length", String.valueOf(xmlBytes.length));
        response.getOutputStream().write(xmlBytes);
    }

    /**
     * Returns a signed GET URL for the object "oxy_tributos/" plus the given id under the current
     * tenant.
     */
    public String getUrlArquivoEnvioRemessa(String idArquivo) {
        ArquivoDownloadRequest arquivoDownloadRequest = ArquivoDownloadRequest.create(
                Tenant.create(TenantContextHolder.getCurrentTenantId()),
                "oxy_tributos/" + idArquivo);
        return resolveArquivoClient().gerarUrlParaGet(arquivoDownloadRequest).getUrlAssinada();
    }

    /**
     * Every remote storage operation in this service goes through this MinIO client from
     * `ResolversHandler`.
     */
    public ArquivoClient resolveArquivoClient() {
        return this.resolversHandler.getArquivoClientMinio();
    }

    /**
     * Removal runs only when both webservice parameters are false. If either one is true, the
     * method skips the lookup and throws `IllegalArgumentException`.
     */
    @Transactional
    public void removeArquivoOnS3(Long idProtesto, UUID idArquivo) {
        boolean utilizaWebService = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_WEBSERVICE_PROTESTO);
        boolean utilizaWebServiceCra21 = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CRA21_EMPRESAS_HABILITADO);

        if (!utilizaWebService && !utilizaWebServiceCra21) {
            // Both ids must match a single remittance; otherwise `EloValidationException` is
            // raised.
            final ProtestoRemessa protestoRemessa = protestoRemessaRepository.findByIdProtestoAndIdArquivo(idProtesto, idArquivo)
                    .orElseThrow(() -> new EloValidationException(String.format("Remessa de protesto com ID %s e arquivo ID %s não encontrada", idProtesto, idArquivo)));

            // Without a stored sending file id nothing is deleted or changed, and the method
            // returns normally.
            if (Objects.nonNull(protestoRemessa.getArqenvIdArquivo())) {
                ArquivoRemocaoRequest arquivoRemocaoRequest = ArquivoRemocaoRequest.create(
                        Tenant.create(TenantContextHolder.getCurrentTenantId()),
                        "oxy_tributos/" + protestoRemessa.getArqenvIdArquivo());

                // The remote file is deleted first, and a failure there throws before protests or
                // the remittance change. Because the method is @Transactional and the error is a
                // RuntimeException, Spring rolls back any database changes made later.
                deleteArquivo(arquivoRemocaoRequest);
                updateSituacaoProtestoEmProtesto(protestoRemessa);
                updateArquivoInfoEmProtestoRemessa(protestoRemessa);
            }
            return;
        }
        throw new IllegalArgumentException("Paramêtro de protesto UTILIZAWEBSERVICEPROTESTO ou CRA21_EMPRESAS_HABILITADO deve estar ativado para deletar arquivos em Web Service.");
    }

    /**
     * Clears the sending file id, date, name, user and content, plus the receiving content, name,
     * date and user, then saves. Clearing the id lets `createArquivoOnS3` run again, and clearing
     * the date lets `cancelarRemessa` accept the remittance.
     */
    private void updateArquivoInfoEmProtestoRemessa(ProtestoRemessa protestoRemessa) {
        protestoRemessa.setArqenvIdArquivo(null);
        protestoRemessa.setArqenvData(null);
        protestoRemessa.setArqenvArquivonome(null);
        protestoRemessa.setArqenvUsuario(null);
        protestoRemessa.setArqenvArquivo(null);
        protestoRemessa.setArqrecArquivo(null);
        protestoRemessa.setArqrecArquivonome(null);
        protestoRemessa.setArqrecData(null);
        protestoRemessa.setArqrecUsuario(null);
        protestoRemessaRepository.save(protestoRemessa);
    }

    /**
     * Every protest of the remittance goes back to `AGUARDANDO_GERAR_ARQUIVO`, matching the
     * removed sending file.
     */
    private void updateSituacaoProtestoEmProtesto(ProtestoRemessa protestoRemessa) {
        List<Protesto> protestos = processoRemessaItemService
                .findByProtestoRemessa(protestoRemessa)
                .stream()
                .map(ProtestoRemessaItem::getProtesto)
                .collect(Collectors.toList());

        protestos.forEach(protesto -> protesto.setSituacao(SituacaoProtesto.AGUARDANDO_GERAR_ARQUIVO));

        protestoService.saveAll(protestos);
    }

    /**
     * Any failure of the client becomes `IllegalStateException`, and only the original message is
     * carried into the new exception text.
     */
    private void deleteArquivo(ArquivoRemocaoRequest arquivoRemocaoRequest) {
        try {
            resolveArquivoClient().removerArquivo(arquivoRemocaoRequest);
        } catch (Exception e) {
            throw new IllegalStateException("Erro ao deletar arquivo de protesto. " + e.getMessage());
        }
    }

    /**
     * A remittance that already has a sending file id is rejected. The custom issue date is passed
     * through unchanged, and the summary is reloaded by id so it reflects what the generation
     * stored.
     */
    public ProtestoRemessaResumoDTO createArquivoOnS3(final Long idProtesto, final LocalDate dataEmissaoPersonalizada) {
        final ProtestoRemessa protestoRemessa = protestoRemessaRepository.findById(idProtesto)
                .orElseThrow(() -> new EloValidationException(String.format("Protesto de Remessa com ID %s não encontrado para realizar download de arquivo de envio.", idProtesto)));

        if (protestoRemessa.getArqenvIdArquivo() != null) {
            throw new IllegalArgumentException(String.format("Arquivo de envio da remessa com ID %s já foi gerado.", idProtesto));
        }

        integracaoProtestoCraService.gerarArquivoTxtRemessa(protestoRemessa, dataEmissaoPersonalizada);
        return getProtestoRemessaResumo(idProtesto);
    }

    /**
     * The header is validated before uploading, so a rejected file is never stored and the
     * remittance stays untouched.
     */
    public void importarArquivoRetorno(MultipartFile file, Long id) throws IOException {
        final ProtestoRemessa protestoRemessa = protestoRemessaRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Protesto de Remessa com ID %s não encontrado para importar arquivo de retorno.", id)));

        validarCabecalhoArquivoRetorno(file, protestoRemessa);
        uploadArquivoRetorno(protestoRemessa, file);
    }

    /**
     * Reads only the header line and checks three things: the identification is "0", the movement
     * date is a strict ddMMyyyy, and the record count equals the number of remittance items. For
     * example, a header count of "3" passes with 3 items, but with 2 items it fails with the
     * message showing (3) and (2).
     */
    public void validarCabecalhoArquivoRetorno(MultipartFile file, ProtestoRemessa protestoRemessa) {
        RetornoRemessaHeaderDTO retornoRemessaHeaderDTO = buildRetornoRemessaHeaderDTO(file);

        validarIdentificacaoArquivoRetorno(retornoRemessaHeaderDTO.getIdentificacaoRegistro());
        validarDataMovimentoArquivoRetorno(retornoRemessaHeaderDTO.getDataMovimento());

        long quantidadeRegistrosArquivo = getQuantidadeRegistrosArquivoRetorno(retornoRemessaHeaderDTO.getQuantidadeRegistrosRemessa());
        long quantidadeRemessaItens = getQuantidadeRemessaItens(protestoRemessa);

        validarQuantidadeRegistrosArquivoRetorno(quantidadeRemessaItens, quantidadeRegistrosArquivo);
    }

    private void validarIdentificacaoArquivoRetorno(String identificacaoRegistro) {
        if (!Objects.equals("0", identificacaoRegistro)) {
            throw new IllegalArgumentException("Cabeçalho inválido no arquivo.");
        }
    }

    private void validarDataMovimentoArquivoRetorno(String dataMovimento) {
        if (!isDataMovimentoValida(dataMovimento)) {
            throw new IllegalArgumentException("A data do movimento está inválida.");
        }
    }

    /**
     * `Long.parseLong` accepts leading zeros, so "0003" becomes 3. Blanks, signs with spaces,
     * non-digits or null raise `NumberFormatException`, which is turned into
     * `IllegalArgumentException`.
     */
    private long getQuantidadeRegistrosArquivoRetorno(String quantidadeRegistrosRemessa) {
        try {
            return Long.parseLong(quantidadeRegistrosRemessa);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("A quantidade de registros remessa não é um número válido.");
        }
    }

    /**
     * Counts the items through a full list load rather than a count query.
     */
    private long getQuantidadeRemessaItens(ProtestoRemessa protestoRemessa) {
        List<ProtestoRemessaItem> itens = processoRemessaItemService.findByProtestoRemessa(protestoRemessa);
        return itens.size();
    }

    private void validarQuantidadeRegistrosArquivoRetorno(long quantidadeRemessaItens, long quantidadeRegistrosArquivo) {
        if (quantidadeRemessaItens != quantidadeRegistrosArquivo) {
            throw new IllegalArgumentException(
                    String.format("A quantidade de registros no arquivo (%d) não corresponde à quantidade de registros esperada (%d) para a respectiva remessa.",
                            quantidadeRegistrosArquivo, quantidadeRemessaItens));
        }
    }


    /**
     * With leniency off, an out-of-range day or month is rejected instead of rolling over.
     * `parse(String)` does not require the whole text to be consumed, so trailing characters after
     * eight valid digits still pass. A null input reaches `parse` and is not caught here.
     */
    private boolean isDataMovimentoValida(String dataMovimentoStr) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy");

        dateFormat.setLenient(false);

        try {
            dateFormat.parse(dataMovimentoStr);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Reads only the first line, with the platform default charset, and the reader is closed by
     * try-with-resources. An empty file makes `readLine` return null, which is handed to the DTO
     * constructor. An `IOException` is wrapped in an unchecked `RuntimeException`.
     */
    public RetornoRemessaHeaderDTO buildRetornoRemessaHeaderDTO(MultipartFile file) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(file.getInputStream()))) {
            return new RetornoRemessaHeaderDTO(reader.readLine());
        } catch (IOException ex) {
            throw new RuntimeException("Erro ao ler o cabeçalho do arquivo retorno.", ex);
        }
    }

    /**
     * The file is created remotely before any field changes, so a failing upload leaves the
     * remittance as it was. The user is taken from `getUserAise`, unlike the other methods here,
     * which use `getUserName`.
     */
    public void uploadArquivoRetorno(ProtestoRemessa protestoRemessa, MultipartFile file) throws IOException {
        final Arquivo arquivo = resolveArquivoClient().criarArquivo(buildNovoArquivoRetorno(file));

        protestoRemessa.setArqrecData(LocalDate.now());
        protestoRemessa.setArqrecUsuario(SecurityUtils.getUserAise());
        protestoRemessa.setArqrecArquivonome(file.getOriginalFilename());
        protestoRemessa.setArqrecIdArquivo(arquivo.getId());

        protestoRemessaRepository.save(protestoRemessa);
    }

    /**
     * Builds the upload request with the current tenant, the OXY_TRIBUTOS module, the original
     * filename and the upload's input stream, and sets the content type to `APPLICATION_PDF`.
     */
    private ArquivoNovoRequest buildNovoArquivoRetorno(MultipartFile file) throws IOException {
        return ArquivoNovoRequest
                .builder(Tenant.create(TenantContextHolder.getCurrentTenantId()), Modulo.OXY_TRIBUTOS)
                .fileName(file.getOriginalFilename())
                .content(file.getInputStream())
                .contentType(ContentType.APPLICATION_PDF)
                .build();
    }
}
