/*
 * Records and reads the run history of updates to CDA items and installments. A run is opened with
 * iniciar, gets occurrences attached through registrarOcorrencia, and is closed with finalizar (by
 * executionId) or finalizarPorId (by record id). Each write method runs in its own new
 * transaction, so what it writes stays committed even if the caller's transaction rolls back. The
 * read methods page history records by lote or by document, turn them into DTOs and fill in a
 * readable document list built from the comma-separated idsDocumentos column. A separate read
 * method pages the occurrences of one history record.
 */
package br.com.ralronex.tributos.service.documento.cda;

import br.com.ralronex.tributos.domain.documento.cda.AtualizaItensParcelasCdaHistorico;
import br.com.ralronex.tributos.domain.documento.cda.AtualizaItensParcelasCdaOcorrencia;
import br.com.ralronex.tributos.domain.documento.cda.OrigemAtualizacaoItens;
import br.com.ralronex.tributos.dto.documento.cda.AtualizaItensParcelasCdaHistoricoDTO;
import br.com.ralronex.tributos.dto.documento.cda.AtualizaItensParcelasCdaOcorrenciaDTO;
import br.com.ralronex.tributos.repository.DocumentoRepository;
import br.com.ralronex.tributos.repository.documento.cda.AtualizaItensParcelasCdaHistoricoRepository;
import br.com.ralronex.tributos.repository.documento.cda.AtualizaItensParcelasCdaOcorrenciaRepository;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@AllArgsConstructor
public class AtualizaItensParcelasCdaHistoricoService {

    /**
     * Lifecycle values of the status column: iniciar writes STARTED, and the two finalizar methods
     * write COMPLETED or FAILED depending on the sucesso flag.
     */
    private static final String STATUS_STARTED   = "STARTED";
    private static final String STATUS_COMPLETED = "COMPLETED";
    private static final String STATUS_FAILED    = "FAILED";

    private final AtualizaItensParcelasCdaHistoricoRepository repository;
    private final AtualizaItensParcelasCdaOcorrenciaRepository ocorrenciaRepository;
    private final DocumentoRepository documentoRepository;

    /**
     * Registra o início do histórico.
     * REQUIRES_NEW garante que o registro sobreviva a erros posteriores.
     *
     * @return ID gerado do registro
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public Long iniciar(Long executionId, OrigemAtualizacaoItens origemAtualizacao,
                        Long idLote, String usuario, LocalDate dataReferencia,
                        String idsDocumentos) {
        AtualizaItensParcelasCdaHistorico historico = new AtualizaItensParcelasCdaHistorico();
        historico.setExecutionId(executionId);
        // Start and end times both use the JVM default zone, so they can be compared with each
        // other.
        historico.setDataInicio(LocalDateTime.now(ZoneId.systemDefault()));
        historico.setDataReferencia(dataReferencia);
        historico.setUsuario(usuario);
        historico.setStatus(STATUS_STARTED);
        historico.setOrigemAtualizacao(origemAtualizacao);
        historico.setIdLote(idLote);
        historico.setIdsDocumentos(idsDocumentos);
        // The id is read from the instance returned by save, which carries the generated key.
        AtualizaItensParcelasCdaHistorico saved = repository.save(historico);
        log.debug("Histórico de atualização de itens CDA iniciado. executionId={}", executionId);
        return saved.getId();
    }

    /**
     * Finaliza o histórico indicando sucesso ou falha.
     * REQUIRES_NEW para que o status seja persistido independentemente da
     * transação chamadora ter sido revertida.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void finalizar(Long executionId, boolean sucesso) {
        // If no history exists for the executionId, nothing is written and no error is raised, so
        // calling this before iniciar does nothing.
        repository.findByExecutionId(executionId).ifPresent(historico -> {
            historico.setDataFim(LocalDateTime.now(ZoneId.systemDefault()));
            historico.setStatus(sucesso ? STATUS_COMPLETED : STATUS_FAILED);
            repository.save(historico);
            log.debug("Histórico de atualização de itens CDA finalizado. executionId={}, status={}",
                    executionId, historico.getStatus());
        });
    }

    /**
     * Finaliza o histórico pelo ID do registro.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void finalizarPorId(Long idHistorico, boolean sucesso) {
        repository.findById(idHistorico).ifPresent(historico -> {
            historico.setDataFim(LocalDateTime.now(ZoneId.systemDefault()));
            historico.setStatus(sucesso ? STATUS_COMPLETED : STATUS_FAILED);
            repository.save(historico);
            log.debug("Histórico de atualização de itens CDA finalizado. id={}, status={}",
                    idHistorico, historico.getStatus());
        });
    }

    /**
     * Registra uma ocorrência em um item específico.
     * REQUIRES_NEW garante persistência independente da transação chamadora.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void registrarOcorrencia(Long executionId, Long idDocumento, Long numeroCda,
                                    Long exercicioCda, String tipoOcorrencia, String mensagem) {
        // Occurrences for an unknown executionId are silently dropped, so iniciar must have
        // committed first; its REQUIRES_NEW transaction makes the row visible here.
        repository.findByExecutionId(executionId).ifPresent(historico -> {
            AtualizaItensParcelasCdaOcorrencia ocorrencia = new AtualizaItensParcelasCdaOcorrencia();
            ocorrencia.setHistorico(historico);
            ocorrencia.setIdDocumento(idDocumento);
            ocorrencia.setNumeroDocumento(numeroCda);
            ocorrencia.setExercicioDocumento(exercicioCda);
            ocorrencia.setTipoOcorrencia(tipoOcorrencia);
            // Caps the stored message at 500 characters: a 620-character message keeps its first
            // 500, a 30-character one is kept whole, and null stays null.
            ocorrencia.setMensagem(mensagem != null && mensagem.length() > 500
                    ? mensagem.substring(0, 500) : mensagem);
            // The occurrence is persisted only by saving its parent history; ocorrenciaRepository
            // is not used to write it.
            historico.getOcorrencias().add(ocorrencia);
            repository.save(historico);
        });
    }

    /**
     * Retorna os históricos de execução de um lote.
     * Popula o campo {@code documentos} via documentoRepository para registros que não são de VIEW_LOTE.
     */
    @Transactional(readOnly = true)
    public Page<AtualizaItensParcelasCdaHistoricoDTO> getHistoricoByLote(Long idLote, Pageable pageable) {
        // Sorted by id descending, then by start date; each entity is mapped to a DTO inside the
        // read-only transaction.
        Page<AtualizaItensParcelasCdaHistoricoDTO> page = repository
        		.findByIdLoteOrderByIdDescDataInicioDesc(idLote, pageable).map(AtualizaItensParcelasCdaHistoricoDTO::from);
        populaDocumentos(page);
        return page;
    }

    /**
     * Retorna os históricos de execução de um documento específico.
     */
    @Transactional(readOnly = true)
    public Page<AtualizaItensParcelasCdaHistoricoDTO> getHistorico(Long idDocumento, Pageable pageable) {
        Page<AtualizaItensParcelasCdaHistoricoDTO> page = repository.findByIdDocumentoPageable(idDocumento, pageable)
                .map(AtualizaItensParcelasCdaHistoricoDTO::from);
        populaDocumentos(page);
        return page;
    }

    /**
     * Popula o campo {@code documentos} nos DTOs que não são de VIEW_LOTE,
     * evitando consultas repetidas para o mesmo {@code idsDocumentos}.
     */
    private void populaDocumentos(Page<AtualizaItensParcelasCdaHistoricoDTO> page) {
        // Maps each distinct idsDocumentos string to its formatted text, running one query per
        // distinct string and skipping VIEW_LOTE and blank values. For example, records holding
        // "1,2", "1,2" and "3" cause two queries.
        Map<String, String> cache = page.stream()
                .filter(dto -> !OrigemAtualizacaoItens.VIEW_LOTE.equals(dto.getOrigemAtualizacao())
                        && StringUtils.isNotBlank(dto.getIdsDocumentos()))
                .map(AtualizaItensParcelasCdaHistoricoDTO::getIdsDocumentos)
                .distinct()
                .collect(Collectors.toMap(ids -> ids, this::parseInfoDocumentos));
        // A record left out by the filter still gets a value when another non-VIEW_LOTE record on
        // the page has the same idsDocumentos string.
        page.forEach(dto -> dto.setDocumentos(cache.get(dto.getIdsDocumentos())));
    }

    private String parseInfoDocumentos(String idsDocumentos) {
        // Splits on commas, trims each part, parses it and removes duplicates, so "5, 7,5" becomes
        // [5, 7]. An empty or non-numeric part throws NumberFormatException, which fails the whole
        // page.
        List<Long> ids = Arrays.stream(idsDocumentos.split(","))
                .map(String::trim)
                .map(Long::parseLong)
                .distinct()
                .toList();
        // Joins the strings the repository returns for those ids with ", ".
        return String.join(", ", documentoRepository.findDocumentoExercicioByIds(ids));
    }

    /**
     * Retorna as ocorrências de um histórico de execução.
     */
    @Transactional(readOnly = true)
    public Page<AtualizaItensParcelasCdaOcorrenciaDTO> getOcorrencias(Long idHistorico, Pageable pageable) {
        // Occurrences are paged straight from their repository and get no document text.
        return ocorrenciaRepository.findByHistoricoId(idHistorico, pageable)
                .map(AtualizaItensParcelasCdaOcorrenciaDTO::from);
    }
}
