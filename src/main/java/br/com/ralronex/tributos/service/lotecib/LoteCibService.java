/*
 * Runs the life cycle of a CIB lot. A simulation lot is created in GERANDO_SIMULACAO and moved to
 * SIMULACAO_GERADA by finalizarSimulacao. It can be soft-deleted only from SIMULACAO_GERADA or
 * ERRO_SIMULACAO. Sending needs SIMULACAO_GERADA or ERRO_ENVIO and no PENDENTE items. The send
 * file is a zipped NDJSON with one payload per APTO or ERRO_ENVIO item. Importing a response hands
 * the results to LoteCibItemService, then recomputes the lot's situation from the item counts.
 */
package br.com.ralronex.tributos.service.lotecib;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CibStatusIntegracao;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.lotecib.LoteCib;
import br.com.ralronex.tributos.domain.lotecib.LoteCibItem;
import br.com.ralronex.tributos.dto.integracaocib.ArquivoCibGeradoDTO;
import br.com.ralronex.tributos.dto.integracaocib.CadurbUiCibPayload;
import br.com.ralronex.tributos.dto.lotecib.GeracaoLoteCibDTO;
import br.com.ralronex.tributos.dto.lotecib.ImportacaoRespostaLoteCibDTO;
import br.com.ralronex.tributos.dto.lotecib.ItensLoteCibDTO;
import br.com.ralronex.tributos.dto.lotecib.LoteCibResumoDTO;
import br.com.ralronex.tributos.dto.lotecib.LoteCibResumoProjection;
import br.com.ralronex.tributos.dto.lotecib.ResultadoItemRespostaCibDTO;
import br.com.ralronex.tributos.enums.lotecib.SituacaoItemLoteCib;
import br.com.ralronex.tributos.enums.lotecib.SituacaoLoteCib;
import br.com.ralronex.tributos.repository.lotecib.LoteCibRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.CadastroImobiliarioService;
import br.com.ralronex.tributos.service.integracaocib.CadurbPayloadAssembler;
import br.com.ralronex.tributos.service.integracaocib.CibConvenioConfig;
import br.com.ralronex.tributos.service.integracaocib.RespostaLoteCibParser;
import br.com.ralronex.tributos.util.FileUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
@AllArgsConstructor
public class LoteCibService extends CrudService<LoteCib, Long> {

    /**
     * RSQL conditions that every property must meet to be sent: not merged into another
     * registration, not logically excluded, not flagged to skip CIB, and not already EFETIVADO.
     */
    private static final String FILTRO_BASE_ENVIO_CIB = "cadastroEnglobadoOrigem==null and exclusaoLogica==false and cibInfo.naoEnviarCib==false and cibInfo.cibStatusIntegracao.id!=" + CibStatusIntegracao.EFETIVADO.getValue();

    private final LoteCibRepository loteCibRepository;
    private final LoteCibItemService loteCibItemService;
    private final CadastroImobiliarioService cadastroImobiliarioService;
    private final CadurbPayloadAssembler cadurbPayloadAssembler;
    private final CibConvenioConfig cibConvenioConfig;
    private final RespostaLoteCibParser respostaLoteCibParser;
    private final ObjectMapper objectMapper;

    public Page<LoteCibResumoDTO> findAll(String rsqlFilter, Pageable pageable) {
        return findByRsql(rsqlFilter, pageable).map(LoteCibResumoDTO::from);
    }

    public LoteCibResumoDTO findResumoById(Long id) {
        var resumo = loteCibRepository.findResumoById(id);
        return LoteCibResumoDTO.from(resumo);
    }

    /**
     * Only the lot header is saved here, with its filter, date and user. The existence check runs
     * first, so a filter that matches no property creates no lot.
     */
    public LoteCib gerarLoteSimulacao(GeracaoLoteCibDTO geracaoLoteCibDTO) {
        String filtro = geracaoLoteCibDTO.filtroOuVazio();
        validarExisteCadastro(filtro);
        LoteCib loteCib = new LoteCib();
        loteCib.setFiltro(filtro);
        loteCib.setDataSimulacao(LocalDate.now());
        loteCib.setUsuarioSimulacao(SecurityUtils.getUserAise());
        loteCib.setSituacao(SituacaoLoteCib.GERANDO_SIMULACAO);
        return loteCibRepository.save(loteCib);
    }

    /**
     * Deletion is logical. The row stays, marked excluded with date, user and LOTE_EXCLUIDO.
     */
    public void excluirLote(Long id) {
        LoteCib loteCib = findById(id).orElseThrow(() ->
                new EloValidationException(String.format("Lote CIB '%d' não encontrado", id)));
        if (!SituacaoLoteCib.SIMULACAO_GERADA.equals(loteCib.getSituacao()) && !SituacaoLoteCib.ERRO_SIMULACAO.equals(loteCib.getSituacao()))
            throw new EloValidationException("Situação do Lote Inválida para Exclusão");
        loteCib.setDataExclusao(LocalDate.now());
        loteCib.setUsuarioExclusao(SecurityUtils.getUserAise());
        loteCib.setSituacao(SituacaoLoteCib.LOTE_EXCLUIDO);
        loteCib.setExcluido(Boolean.TRUE);
        loteCibRepository.save(loteCib);
    }

    /**
     * Only validates the lot and returns it. The situation is not changed.
     */
    public LoteCib enviarLote(Long id) {
        return buscarLoteAptoParaEnvio(id);
    }

    /**
     * The same send checks as enviarLote run first. Example: lot 12 gives
     * "<codigoIbge>_lote12_<millis>.zip" holding "<codigoIbge>_lote12_<millis>.ndjson". With no
     * items the entry is empty.
     */
    public ArquivoCibGeradoDTO gerarArquivoEnvio(Long id) {
        buscarLoteAptoParaEnvio(id);
        String ndjson = loteCibItemService.findAptosOuComErro(id).stream()
                .map(LoteCibItem::getCadastroImobiliario)
                .map(this::montarLinhaNdjson)
                .collect(Collectors.joining());
        String prefixoArquivo = cibConvenioConfig.getCodigoIbge() + "_lote" + id + "_" + System.currentTimeMillis();
        byte[] conteudoZip = FileUtils.zipBytes(prefixoArquivo + ".ndjson",
                ndjson.getBytes(StandardCharsets.UTF_8));
        return new ArquivoCibGeradoDTO(prefixoArquivo + ".zip", conteudoZip);
    }

    /**
     * Only the lot's existence is checked here, not its situation. The recompute runs after the
     * items are saved so that it counts their new situations.
     */
    public ImportacaoRespostaLoteCibDTO importarRespostaEnvio(Long id, MultipartFile arquivo) {
        findById(id).orElseThrow(() ->
                new EloValidationException(String.format("Lote CIB '%d' não encontrado", id)));
        List<ResultadoItemRespostaCibDTO> resultados = respostaLoteCibParser.parsear(lerBytes(arquivo));
        ImportacaoRespostaLoteCibDTO resumo = loteCibItemService.aplicarResultadoImportacao(id, resultados);
        recalcularSituacaoPosEnvio(id);
        return resumo;
    }

    /**
     * Any ERRO_ENVIO, APTO or PENDENTE item leaves the lot in ERRO_ENVIO, which
     * buscarLoteAptoParaEnvio accepts for another send. Example: 9 ENVIADO and 1 ERRO_ENVIO give
     * ERRO_ENVIO, while 10 ENVIADO give LOTE_ENVIADO.
     */
    public LoteCibResumoProjection recalcularSituacaoPosEnvio(Long id) {
        LoteCib loteCib = findById(id).orElseThrow(() ->
                new EloValidationException(String.format("Lote CIB '%d' não encontrado", id)));
        var resumo = loteCibRepository.findResumoById(id);
        boolean existeItemNaoConcluido = resumo.getQtdeErroEnvio() > 0
                || resumo.getQtdeAptos() > 0
                || resumo.getQtdePendentes() > 0;
        loteCib.setSituacao(existeItemNaoConcluido ? SituacaoLoteCib.ERRO_ENVIO : SituacaoLoteCib.LOTE_ENVIADO);
        loteCibRepository.save(loteCib);
        return resumo;
    }

    /**
     * Sets SIMULACAO_GERADA whatever the current situation is, then returns a fresh summary.
     */
    public LoteCibResumoProjection finalizarSimulacao(Long id) {
        LoteCib loteCib = findById(id).orElseThrow(() ->
                new EloValidationException(String.format("Lote CIB '%d' não encontrado", id)));
        loteCib.setSituacao(SituacaoLoteCib.SIMULACAO_GERADA);
        loteCibRepository.save(loteCib);
        return loteCibRepository.findResumoById(id);
    }

    /**
     * A non-blank search must have balanced parentheses. Both parts are wrapped, as in
     * "(lote.id==7) and (search)", so an "or" inside the search cannot reach items of other lots.
     */
    public Page<ItensLoteCibDTO> findItensByLoteId(Long id, String search, Pageable pageable) {
        String idClause = String.format("lote.id==%d", id);
        if (StringUtils.isNotBlank(search) && !RsqlUtils.isParentesesBalanceados(search)) {
            throw new EloValidationException("Filtro de pesquisa inválido.");
        }
        String searchWithIdClause = search.isEmpty() ? idClause : String.format("(%s) and (%s)", idClause, search);
        Specification<LoteCibItem> specification = RsqlUtils.createSpecFrom(getEm(), searchWithIdClause);
        return loteCibItemService.findAll(specification, pageable).map(ItensLoteCibDTO::from);
    }

    private LoteCib buscarLoteAptoParaEnvio(Long id) {
        LoteCib loteCib = findById(id).orElseThrow(() ->
                new EloValidationException(String.format("Lote CIB '%d' não encontrado", id)));
        if (!SituacaoLoteCib.SIMULACAO_GERADA.equals(loteCib.getSituacao()) && !SituacaoLoteCib.ERRO_ENVIO.equals(loteCib.getSituacao()))
            throw new EloValidationException("Situação do Lote Inválida para Envio");
        // All items of the lot are checked, and a single PENDENTE item blocks the send.
        boolean existePendente = loteCib.getItens().stream().anyMatch(item -> SituacaoItemLoteCib.PENDENTE.equals(item.getSituacao()));
        if (existePendente) {
            throw new EloValidationException("Todos os cadastros do lote precisam estar aptos para enviar.");
        }
        return loteCib;
    }

    /**
     * A property for which the assembler produces no payload stops the whole file, with its id in
     * the message. Each payload becomes one JSON line ending in a newline, as NDJSON requires.
     */
    private String montarLinhaNdjson(CadastroImobiliario cadastroImobiliario) {
        CadurbUiCibPayload payload = cadurbPayloadAssembler.montar(cadastroImobiliario)
                .orElseThrow(() -> new EloValidationException(String.format(
                        "Cadastro '%d' não está disponível para geração de arquivo do CIB.", cadastroImobiliario.getId())));
        try {
            return objectMapper.writeValueAsString(payload) + "\n";
        } catch (JsonProcessingException e) {
            throw new EloValidationException("Erro ao gerar arquivo do CIB: " + e.getMessage());
        }
    }

    /**
     * A read failure is turned into a validation error carrying the I/O message.
     */
    private byte[] lerBytes(MultipartFile arquivo) {
        try {
            return arquivo.getBytes();
        } catch (IOException e) {
            throw new EloValidationException("Falha ao ler o arquivo de resposta do CIB: " + e.getMessage());
        }
    }

    /**
     * A page of size 1 is enough to test whether any property matches. The user filter is
     * parenthesized so that its "or" terms stay within the base conditions.
     */
    private void validarExisteCadastro(String filtro) {
        String filtroCompleto = filtro.isEmpty()
                ? FILTRO_BASE_ENVIO_CIB
                : FILTRO_BASE_ENVIO_CIB + " and (" + filtro + ")";
        if (cadastroImobiliarioService.findByRsql(filtroCompleto, PageRequest.of(0, 1)).isEmpty()) {
            throw new EloValidationException("Não foram encontrados cadastros para os filtros informados.");
        }
    }

}
