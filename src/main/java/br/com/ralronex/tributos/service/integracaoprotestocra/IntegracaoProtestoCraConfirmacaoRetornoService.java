/*
 * Fetches one Confirmação or Retorno file from the CRA web service, checks each of its
 * transactions against a stored remessa item and moves the linked protesto to a new situação. It
 * records the run in a ProtestoCraArqControle with one ProtestoCraArqItem per transaction. The
 * public methods either build a new controle for a type, date and sequencial, skipping keys that
 * already have one, or reload an existing controle by id; both paths end in consultarEProcessar.
 * That method calls the port, filters out error reports, flattens comarcas into transactions,
 * preloads remessa items and lookup maps in batches, then runs the per-type item processor on each
 * transaction and counts failures. A failing transaction becomes an error row and is counted
 * without throwing; communication and XML failures save the controle with an error situação and
 * then throw EloValidationException.
 */
package br.com.ralronex.tributos.service.integracaoprotestocra;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.protesto.CartorioProtesto;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.domain.protesto.ProtestoCraArqControle;
import br.com.ralronex.tributos.domain.protesto.ProtestoCraArqItem;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessaIrregular;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessaItem;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessaOcorrencia;
import br.com.ralronex.tributos.dto.integracaoprotestocra.CraComarcaConfirmacaoRetornoDTO;
import br.com.ralronex.tributos.dto.integracaoprotestocra.CraConfirmacaoDTO;
import br.com.ralronex.tributos.dto.integracaoprotestocra.CraConfirmacaoRetornoTransacaoDTO;
import br.com.ralronex.tributos.dto.integracaoprotestocra.CraRelatorioRetornoDTO;
import br.com.ralronex.tributos.dto.integracaoprotestocra.CraRetornoDTO;
import br.com.ralronex.tributos.enums.ResultadoProcessamentoCra;
import br.com.ralronex.tributos.enums.SituacaoProcessamentoCraArquivo;
import br.com.ralronex.tributos.enums.SituacaoProtesto;
import br.com.ralronex.tributos.enums.TipoArquivoCra;
import br.com.ralronex.tributos.repository.CartorioProtestoRepository;
import br.com.ralronex.tributos.repository.ProtestoCraArqControleRepository;
import br.com.ralronex.tributos.repository.ProtestoCraArqItemRepository;
import br.com.ralronex.tributos.repository.ProtestoRemessaIrregularRepository;
import br.com.ralronex.tributos.repository.ProtestoRemessaItemRepository;
import br.com.ralronex.tributos.repository.ProtestoRemessaOcorrenciaRepository;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.ProtestoService;
import br.com.ralronex.tributos.service.integracaoprotestocra.servercra.ServerCraLocator;
import br.com.ralronex.tributos.service.integracaoprotestocra.servercra.ServerCraPortType;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.util.FileUtils;

import java.io.StringReader;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The class-level transaction covers the public methods. Each entry point narrows it with
 * noRollbackFor, so a controle saved with an error situação just before an EloValidationException
 * is thrown still commits. Private helpers run inside the caller's transaction.
 */
@Service
@Transactional
@RequiredArgsConstructor
@Slf4j
public class IntegracaoProtestoCraConfirmacaoRetornoService {

    /**
     * Prefix passed to IntegracaoProtestoCraService.createNomeArquivo when the file type is
     * CONFIRMACAO.
     */
    private static final String TIPO_ARQUIVO_CONFIRMACAO = "C";

    /**
     * Prefix used for every other file type, which here means RETORNO.
     */
    private static final String TIPO_ARQUIVO_RETORNO = "R";

    /**
     * Pattern for the protocol and occurrence dates in the transactions: two-digit day, two-digit
     * month and four-digit year with no separators; text that does not fit is parsed to null by
     * the FileUtils helpers.
     */
    private static final String DATE_FORMAT = "ddMMyyyy";

    /**
     * Builds a fresh port for each consultation from the URL, user and password read from the
     * general parameters.
     */
    private final ServerCraLocator serverCraLocator;

    private final ParametroGeralService parametroGeralService;

    private final ProtestoCraArqControleRepository protestoCraArqControleRepository;

    private final ProtestoCraArqItemRepository protestoCraArqItemRepository;

    private final ProtestoRemessaItemRepository protestoRemessaItemRepository;

    private final ProtestoService protestoService;

    private final CartorioProtestoRepository cartorioProtestoRepository;

    private final ProtestoRemessaOcorrenciaRepository protestoRemessaOcorrenciaRepository;

    private final ProtestoRemessaIrregularRepository protestoRemessaIrregularRepository;

    /**
     * Used only for refresh: to reload a protesto changed by a separate cancellation transaction,
     * and to drop unsaved in-memory changes after an item fails.
     */
    private final EntityManager em;

    /**
     * Consulta e processa um arquivo de Confirmação do CRA. Erros por item são
     * tratados dentro do processamento de cada item. noRollbackFor garante que
     * EloValidationException não cause rollback da transação.
     */
    @Transactional(noRollbackFor = EloValidationException.class)
    public ResultadoProcessamentoCra buscarEProcessarConfirmacao(LocalDate dataArquivo, int sequencial) {
        // The parameters are read again on every call, so a changed URL, user or password takes
        // effect on the next fetch without a restart.
        return processarArquivo(carregarParametros(), TipoArquivoCra.CONFIRMACAO, dataArquivo, sequencial);
    }

    /**
     * Same flow as the Confirmação entry point; a controle that already exists for RETORNO with
     * this date and sequencial blocks a new fetch and returns ARQUIVO_NAO_EXISTE.
     */
    @Transactional(noRollbackFor = EloValidationException.class)
    public ResultadoProcessamentoCra buscarEProcessarRetorno(LocalDate dataArquivo, int sequencial) {
        return processarArquivo(carregarParametros(), TipoArquivoCra.RETORNO, dataArquivo, sequencial);
    }

    /**
     * Reprocessa um arquivo de Confirmação/Retorno a partir do id do controle.
     *
     * O tipo (Confirmação/Retorno), a data e o sequencial já estão gravados no
     * controle e são usados para montar o nome do arquivo novamente. Controles já
     * processados com sucesso (PROCESSADO) não são reprocessados.
     */
    @Transactional(noRollbackFor = EloValidationException.class)
    public ResultadoProcessamentoCra reprocessar(Long idProtestoCraArqControle) {
        // An unknown id fails here, before any parameter is read or the CRA is contacted.
        ProtestoCraArqControle controle = protestoCraArqControleRepository.findById(idProtestoCraArqControle)
                .orElseThrow(() -> new EloValidationException(String.format(
                        "Arquivo de Confirmação/Retorno do CRA com código %d não encontrado.",
                        idProtestoCraArqControle)));

        // Only PROCESSADO is refused; controles in ERRO_COMUNICACAO, ERRO_XML,
        // PROCESSADO_COM_ERRO, VAZIO or RECEBIDO can all be processed again.
        if (SituacaoProcessamentoCraArquivo.PROCESSADO == controle.getSituacao()) {
            throw new EloValidationException(
                    "Arquivo já foi processado com sucesso. Reprocessamento não é necessário.");
        }

        // The loaded controle already has an id, so consultarEProcessar updates it in place and
        // reuses its earlier item rows through the ItemPool.
        return consultarEProcessar(carregarParametros(), controle);
    }

    /**
     * All four values are read with the MODULO_TRIBUTARIO module; codApresentante becomes part of
     * the file name that is requested from the CRA.
     */
    private ParametrosIntegracaoCra carregarParametros() {
        String codApresentante = parametroGeralService
                .getParamValueAsString(ParametroGeralEnum.CODIGO_CONVENIO_PROTESTO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
        // A malformed URL raises EloValidationException here, before any controle is created or
        // saved.
        URL url = getUrlFrom(
                parametroGeralService.getParamValueAsString(ParametroGeralEnum.URL_WEB_SERVICE_PROTESTO, ModuloEnum.MODULO_TRIBUTARIO.getValue()));
        String usuario = parametroGeralService
                .getParamValueAsString(ParametroGeralEnum.USUARIO_WEB_SERVICE_PROTESTO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
        String senha = parametroGeralService
                .getParamValueAsString(ParametroGeralEnum.SENHA_WEB_SERVICE_PROTESTO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
        return new ParametrosIntegracaoCra(codApresentante, url, usuario, senha);
    }

    /**
     * Used only by the two fetch entry points; reprocessing goes straight to consultarEProcessar
     * with the stored controle.
     */
    private ResultadoProcessamentoCra processarArquivo(ParametrosIntegracaoCra parametros,
                                                       TipoArquivoCra tipoArquivo,
                                                       LocalDate dataArquivo,
                                                       int sequencial) {
        // Se o arquivo já foi consultado/processado anteriormente (existe
        // um controle para o mesmo tipo+data+sequencial), não tenta nova
        // consulta. O reprocessamento deve ser feito de forma explícita
        // via o método reprocessar(id).
        if (protestoCraArqControleRepository.existsByTipoArquivoAndDataArquivoAndSequencialArquivo(
                tipoArquivo, dataArquivo, sequencial)) {
            log.warn("Arquivo de {} para {} (sequencial {}) já foi processado. "
                            + "Ignorando nova busca — utilize o reprocessamento caso seja necessário "
                            + "consultar o CRA novamente.",
                    tipoArquivo, formatarData(dataArquivo), sequencial);
            // A duplicate request gets the same result as a file the CRA has not published yet,
            // and no controle is read or changed, so the caller cannot tell the two cases apart
            // from the return value alone.
            return ResultadoProcessamentoCra.ARQUIVO_NAO_EXISTE;
        }

        // Cria um registro inicial de controle (ainda não persistido), usando a
        // mesma lógica de consulta/processamento do reprocessamento.
        ProtestoCraArqControle controle = new ProtestoCraArqControle();
        // Only type, date and sequencial are set and the id stays null, so consultarEProcessar
        // sees a first load: the item pool is empty and the first save inserts the row.
        controle.setTipoArquivo(tipoArquivo);
        controle.setDataArquivo(dataArquivo);
        controle.setSequencialArquivo(sequencial);

        return consultarEProcessar(parametros, controle);
    }

    /**
     * Results: ARQUIVO_NAO_EXISTE when the CRA reports the file as missing, ERRO when it returns
     * any other error report, and PROCESSADO for an empty file or once every transaction has been
     * handled, even if some failed. Those failures are counted on the controle. A communication or
     * XML failure throws after the controle is saved.
     */
    private ResultadoProcessamentoCra consultarEProcessar(ParametrosIntegracaoCra parametros,
                                                          ProtestoCraArqControle controle) {
        TipoArquivoCra tipoArquivo = controle.getTipoArquivo();
        LocalDate dataArquivo = controle.getDataArquivo();
        int sequencial = controle.getSequencialArquivo();

        // The type stored on the controle picks the prefix, so a reprocess asks for exactly the
        // same file name as the first attempt.
        String prefixo = TipoArquivoCra.CONFIRMACAO == tipoArquivo ? TIPO_ARQUIVO_CONFIRMACAO
                : TIPO_ARQUIVO_RETORNO;
        // The name combines prefix, codApresentante, date and sequencial; it is stored on the
        // controle in both the error and success paths.
        String userArq = IntegracaoProtestoCraService
                .createNomeArquivo(prefixo, parametros.codApresentante(), dataArquivo, sequencial);

        String xmlRetorno;
        try {
            log.debug("Consultando arquivo de {} '{}' no CRA.", tipoArquivo, userArq);
            // The port is built inside the try, so a failure while building it is also recorded as
            // ERRO_COMUNICACAO.
            ServerCraPortType port = serverCraLocator.getServerCraPort(parametros.url(), parametros.usuario(),
                    parametros.senha());
            // The type decides which remote operation is called; both return the raw XML text that
            // is parsed below.
            xmlRetorno = TipoArquivoCra.CONFIRMACAO == tipoArquivo ? port.confirmacao(userArq) : port.retorno(userArq);
        } catch (Exception e) {
            // The name is set here because the success path only sets it further down, and the
            // error row has to show which file was requested.
            controle.setNomeArquivo(userArq);
            String mensagem = String.format("Erro ao consultar arquivo de %s '%s' no CRA. %s", tipoArquivo, userArq, e.getMessage());
            // Saving before throwing means a first attempt that fails inserts a controle for this
            // key, so later fetches for the same key are skipped and only reprocessar can try
            // again.
            gravarControleComErro(controle, SituacaoProcessamentoCraArquivo.ERRO_COMUNICACAO, mensagem);
            throw new EloValidationException(mensagem);
        }

        // O CRA pode retornar no corpo do XML um relatório (CraRelatorioRetornoDTO)
        // indicando um erro/validação em vez das transações.
        CraRelatorioRetornoDTO erroArquivo = tentarUnmarshalErroArquivo(xmlRetorno);

        // Caso o relato seja "Arquivo não existe" (consultado antes do CRA
        // disponibilizar o arquivo), apenas loga e sai sem gravar o controle.
        if (Objects.nonNull(erroArquivo) && arquivoNaoExiste(erroArquivo)) {
            log.debug("Arquivo de {} '{}' ainda não disponível no CRA. Código: {}. Ocorrência: {}.",
                    tipoArquivo, userArq, erroArquivo.getCodigo(), erroArquivo.getOcorrencia());
            // Nothing has been saved or changed on the controle at this point, so a later fetch
            // for the same key tries the CRA again, and a reprocessed controle keeps its previous
            // state.
            return ResultadoProcessamentoCra.ARQUIVO_NAO_EXISTE;
        }

        // Atualiza o controle com os dados do retorno (XML + data/hora da consulta).
        // Se for reprocessamento, o controle já existe e será atualizado diretamente;
        // caso contrário, será persistido mais adiante.
        controle.setNomeArquivo(userArq);
        // The consultation time and raw XML are stored on every path past this point, including
        // the error-report path below.
        controle.setDataHoraConsulta(OffsetDateTime.now());
        controle.setXmlRetorno(xmlRetorno);

        // Pool que, em caso de reprocessamento, devolve os registros de item já
        // existentes para serem reaproveitados.
        ItemPool itemPool = new ItemPool(Objects.isNull(controle.getId()) ? List.of()
                : protestoCraArqItemRepository.findByProtestoCraArqControleId(controle.getId()));

        // The item pool built just above goes unused on this path, since no transaction is
        // processed.
        if (Objects.nonNull(erroArquivo)) {
            // Outro tipo de relato (erro/validação) retornado no lugar do arquivo
            // de Confirmação/Retorno. Salva o controle como PROCESSADO_COM_ERRO,
            // sem tentar consumir as transações.
            logarErroArquivo(erroArquivo);
            controle.setSituacao(SituacaoProcessamentoCraArquivo.PROCESSADO_COM_ERRO);
            // The counters are zeroed and falhaArquivo is set, but mensagemErro is not written
            // here; the code and ocorrência only reach the log.
            controle.setQuantidadeTransacoes(0L);
            controle.setQuantidadeErros(0L);
            controle.setFalhaArquivo(true);
            protestoCraArqControleRepository.save(controle);
            // Returns without throwing, so the transaction commits the controle in
            // PROCESSADO_COM_ERRO.
            return ResultadoProcessamentoCra.ERRO;
        }

        List<CraConfirmacaoRetornoTransacaoDTO> transacoes;
        try {
            // Any unmarshal failure arrives as EloValidationException carrying the parser message.
            transacoes = unmarshalTransacoes(tipoArquivo, xmlRetorno);
        } catch (EloValidationException e) {
            gravarControleComErro(controle, SituacaoProcessamentoCraArquivo.ERRO_XML, e.getMessage());
            // The controle is saved as ERRO_XML first; the rethrow relies on noRollbackFor to keep
            // that row.
            throw e;
        }

        // Arquivo retornado sem nenhuma transação é considerado VAZIO. A situação
        // é decidida antes de persistir, para o controle já sair com a situação
        // definitiva (VAZIO) e não deixar um "RECEBIDO" intermediário para trás.
        if (transacoes.isEmpty()) {
            controle.setSituacao(SituacaoProcessamentoCraArquivo.VAZIO);
            controle.setQuantidadeTransacoes(0L);
            controle.setQuantidadeErros(0L);
            controle.setFalhaArquivo(false);
            controle.setMensagemErro(null);
            protestoCraArqControleRepository.save(controle);
            log.info("Nenhuma transação disponível no arquivo de {} '{}'.", tipoArquivo, userArq);
            return ResultadoProcessamentoCra.PROCESSADO;
        }

        // Salva o controle como RECEBIDO (última situação intermediária) antes de processar transações.
        controle.setSituacao(SituacaoProcessamentoCraArquivo.RECEBIDO);
        // The returned instance is reassigned so every item row written in the loop points at the
        // persisted controle.
        controle = protestoCraArqControleRepository.save(controle);

        // Pré-carrega itens da remessa e valores de domínio para evitar N+1 e chamadas redundantes por transação.
        Map<Long, ProtestoRemessaItem> itensPorNossoNumero = resolverItensPorNossoNumero(transacoes);
        Lookups lookups = resolverLookups(transacoes);

        long erros = 0;
        // One failing transaction never stops the loop, because both processors catch their own
        // exceptions and return false.
        for (CraConfirmacaoRetornoTransacaoDTO transacao : transacoes) {
            // The file type picks the processor; both write exactly one item row per transaction,
            // success or error.
            boolean sucesso = TipoArquivoCra.CONFIRMACAO == tipoArquivo
                    ? processarItemConfirmacao(itemPool, controle, transacao, itensPorNossoNumero, lookups)
                    : processarItemRetorno(itemPool, controle, transacao, itensPorNossoNumero, lookups);
            if (!sucesso) {
                erros++;
            }
        }

        // Example: 10 transactions with 2 failures give quantidadeTransacoes 10, quantidadeErros 2
        // and PROCESSADO_COM_ERRO, while the method still returns PROCESSADO.
        controle.setQuantidadeTransacoes((long) transacoes.size());
        controle.setQuantidadeErros(erros);
        controle.setFalhaArquivo(false);
        // Clears an error message left on the controle by an earlier failed attempt when it is
        // being reprocessed.
        controle.setMensagemErro(null);
        controle.setSituacao(erros > 0 ? SituacaoProcessamentoCraArquivo.PROCESSADO_COM_ERRO
                : SituacaoProcessamentoCraArquivo.PROCESSADO);
        protestoCraArqControleRepository.save(controle);

        return ResultadoProcessamentoCra.PROCESSADO;
    }

    /**
     * Indica se o relatório de erro do CRA é o retorno de "arquivo ainda
     * não disponível". O match é feito sobre a ocorrência, ignorando maiúsculas.
     */
    private boolean arquivoNaoExiste(CraRelatorioRetornoDTO erroArquivo) {
        // A null ocorrência gives false. The match is a case-insensitive substring, so text such
        // as "Arquivo não existe" also matches.
        return StringUtils.containsIgnoreCase(erroArquivo.getOcorrencia(), "NÃO EXISTE");
    }

    /**
     * Centraliza a gravação de um controle com qualquer situação de erro,
     * zerando contadores e marcando a falha.
     */
    private void gravarControleComErro(ProtestoCraArqControle controle,
                                       SituacaoProcessamentoCraArquivo situacao,
                                       String mensagemErro) {
        // The consultation time is also refreshed, so an error row shows when the failing attempt
        // happened.
        controle.setSituacao(situacao);
        controle.setMensagemErro(mensagemErro);
        controle.setDataHoraConsulta(OffsetDateTime.now());
        controle.setQuantidadeTransacoes(0L);
        controle.setQuantidadeErros(0L);
        controle.setFalhaArquivo(true);
        // For a controle with no id this inserts it, which is what later blocks a plain fetch for
        // the same key.
        protestoCraArqControleRepository.save(controle);
    }

    /**
     * Tenta fazer o unmarshal do XML como um relatório de erro do CRA
     * (CraRelatorioRetornoDTO). Retorna {@code null} se o XML não corresponder
     * a um relatório de erro/validação (ex.: arquivo de Confirmação/Retorno normal).
     */
    private CraRelatorioRetornoDTO tentarUnmarshalErroArquivo(String xmlRetorno) {
        try {
            // A new JAXB context is created on each call.
            JAXBContext jaxbContext = JAXBContext.newInstance(CraRelatorioRetornoDTO.class);
            Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
            CraRelatorioRetornoDTO dto = (CraRelatorioRetornoDTO) unmarshaller.unmarshal(criarLeitorXml(xmlRetorno));
            // A flagged report is returned; an unflagged one is treated like a normal file.
            return dto.isEnvioComErro() ? dto : null;
        } catch (Exception e) {
            // Any failure, including an XML root that does not match the report DTO, yields null
            // so the caller goes on to unmarshal transactions.
            return null;
        }
    }

    /**
     * Writes the report's código and ocorrência at warn level.
     */
    private void logarErroArquivo(CraRelatorioRetornoDTO erroArquivo) {
        log.warn("O CRA retornou erro/validação para o arquivo. Código: {}. Ocorrência: {}.",
                erroArquivo.getCodigo(), erroArquivo.getOcorrencia());
    }

    /**
     * Unmarshal do conteúdo retornado pelo CRA, já achatando as comarcas em
     * uma lista única de transações. Cada transação recebe o código do
     * município da comarca que a originou.
     */
    private List<CraConfirmacaoRetornoTransacaoDTO> unmarshalTransacoes(TipoArquivoCra tipoArquivo, String xmlRetorno) {
        List<CraComarcaConfirmacaoRetornoDTO> comarcas;
        try {
            // The file type picks the root DTO; both expose the same list of comarcas.
            if (TipoArquivoCra.CONFIRMACAO == tipoArquivo) {
                JAXBContext jaxbContext = JAXBContext.newInstance(CraConfirmacaoDTO.class);
                Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
                CraConfirmacaoDTO dto = (CraConfirmacaoDTO) unmarshaller.unmarshal(criarLeitorXml(xmlRetorno));
                comarcas = dto.getComarcas();
            } else {
                JAXBContext jaxbContext = JAXBContext.newInstance(CraRetornoDTO.class);
                Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
                CraRetornoDTO dto = (CraRetornoDTO) unmarshaller.unmarshal(criarLeitorXml(xmlRetorno));
                comarcas = dto.getComarcas();
            }
        } catch (Exception e) {
            // consultarEProcessar catches this exception to save the controle as ERRO_XML before
            // rethrowing it.
            throw new EloValidationException(String.format("Erro ao converter XML de %s do CRA. %s", tipoArquivo, e.getMessage()));
        }

        // A null comarca list, null comarca or null transaction list counts as empty. peek copies
        // each comarca's município code into its transactions, so two comarcas holding 3 and 2
        // transactions give 5 entries, each knowing its município.
        return Optional.ofNullable(comarcas).orElse(List.of()).stream()
                .filter(Objects::nonNull)
                .flatMap(comarca -> Optional.ofNullable(comarca.getTransacoes()).orElse(List.of()).stream()
                        .peek(transacao -> transacao.setCodigoMunicipio(comarca.getCodigoMunicipio())))
                .collect(Collectors.toList());
    }

    /**
     * Leitor de XML sem suporte a DTD e entidades externas.
     */
    private static XMLStreamReader criarLeitorXml(String xml) throws XMLStreamException {
        // A new factory is created for each document.
        XMLInputFactory factory = XMLInputFactory.newFactory();
        // DTD support and external entities are turned off, so a DOCTYPE in the CRA response
        // cannot pull in outside content.
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        return factory.createXMLStreamReader(new StringReader(xml));
    }

    /**
     * Pré-carrega os itens da remessa do CRA referenciados pelas transações,
     * indexando-os por nosso número, para evitar uma consulta por transação.
     */
    private Map<Long, ProtestoRemessaItem> resolverItensPorNossoNumero(List<CraConfirmacaoRetornoTransacaoDTO> transacoes) {
        // Nosso números that fail to parse are left out here; resolverItem later records them as
        // errors.
        List<Long> ids = transacoes.stream()
                .map(CraConfirmacaoRetornoTransacaoDTO::getNossoNumero)
                .map(FileUtils::tryParseLongOrNull)
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());
        // Skips the repository call entirely when no nosso número parsed.
        if (ids.isEmpty()) {
            return Map.of();
        }
        // Ids with no matching row are simply missing from the map, which resolverItem reports as
        // "nenhum item de remessa encontrado".
        return protestoRemessaItemRepository.findAllById(ids).stream()
                .collect(Collectors.toMap(ProtestoRemessaItem::getId, Function.identity()));
    }

    /**
     * Pré-carrega todas as entidades de domínio referenciadas pelas
     * transações (cartórios, ocorrências e irregularidades), em lote.
     */
    private Lookups resolverLookups(List<CraConfirmacaoRetornoTransacaoDTO> transacoes) {
        // Cartório codes are parsed to Long and used as primary keys; unparsable codes are
        // dropped.
        List<Long> codigosCartorio = transacoes.stream()
                .map(t -> FileUtils.tryParseLongOrNull(t.getCodigoCartorio()))
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());

        // Codes are trimmed so lookups match the trimmed value used in aplicarOcorrencia.
        List<String> codigosOcorrencia = transacoes.stream()
                .map(t -> StringUtils.trimToNull(t.getCodigoOcorrencia()))
                .filter(Objects::nonNull)
                .distinct()
                .collect(Collectors.toList());

        // Each transaction can add its main code plus every two-character piece of the complement,
        // using the same split that fills the item fields.
        List<String> codigosIrregularidade = transacoes.stream()
                .flatMap(t -> splitCodigosIrregularidade(
                        t.getCodigoIrregularidade(),
                        t.getCodigoIrregularidadeComplementar()).stream())
                .distinct()
                .collect(Collectors.toList());

        // All three maps are built once per file and shared by every transaction through Lookups.
        return new Lookups(
                resolverCartorios(codigosCartorio),
                resolverOcorrencias(codigosOcorrencia),
                resolverIrregularidades(codigosIrregularidade));
    }

    /**
     * Falhas na consulta dos cartórios não interrompem o processamento;
     * nesse caso é retornado um mapa vazio.
     */
    private Map<Long, CartorioProtesto> resolverCartorios(List<Long> codigos) {
        // An empty list skips the query and returns an empty map.
        if (codigos.isEmpty()) {
            return Map.of();
        }

        try {
            // Codes with no cartório are missing from the map; aplicarDadosCartorioEProtocolo then
            // logs them and keeps the item's current cartório.
            return cartorioProtestoRepository.findAllById(codigos).stream()
                    .collect(Collectors.toMap(CartorioProtesto::getId, Function.identity()));
        } catch (Exception e) {
            log.warn("Erro ao buscar cartórios com códigos {}: {}", codigos, e.getMessage());
            return Map.of();
        }
    }

    /**
     * On an empty list or any failure it returns an empty map, including when Collectors.toMap
     * meets two rows with the same ocorrência; items then keep their current ocorrência.
     */
    private Map<String, ProtestoRemessaOcorrencia> resolverOcorrencias(List<String> codigos) {
        if (codigos.isEmpty()) {
            return Map.of();
        }
        try {
            // Looked up by the ocorrência column and keyed by that same code, so the map can be
            // read with the trimmed code from the transaction.
            return protestoRemessaOcorrenciaRepository.findByOcorrenciaIn(codigos).stream()
                    .collect(Collectors.toMap(ProtestoRemessaOcorrencia::getOcorrencia, Function.identity()));
        } catch (Exception e) {
            log.warn("Erro ao buscar ocorrências com códigos {}: {}", codigos, e.getMessage());
            return Map.of();
        }
    }

    /**
     * Behaves like the other lookups: empty input or any failure gives an empty map, and unknown
     * codes later leave the irregularity slot null.
     */
    private Map<String, ProtestoRemessaIrregular> resolverIrregularidades(List<String> codigos) {
        if (codigos.isEmpty()) {
            return Map.of();
        }

        try {
            // The codes are used as primary keys, and each row is keyed by its irregularidade
            // value.
            return protestoRemessaIrregularRepository.findAllById(codigos).stream()
                    .collect(Collectors.toMap(ProtestoRemessaIrregular::getIrregularidade, Function.identity()));
        } catch (Exception e) {
            log.warn("Erro ao buscar irregularidades com códigos {}: {}", codigos, e.getMessage());
            return Map.of();
        }
    }

    /**
     * Processa um item do arquivo de Confirmação. Qualquer falha durante o processamento
     * marca o protesto como ERRO_CONCILIACAO.
     *
     * @return {@code true} se o item foi processado com sucesso; {@code false} para erro.
     */
    private boolean processarItemConfirmacao(ItemPool itemPool,
                                             ProtestoCraArqControle controle,
                                             CraConfirmacaoRetornoTransacaoDTO transacao,
                                             Map<Long, ProtestoRemessaItem> itensPorNossoNumero,
                                             Lookups lookups) {
        // Declared outside the try so the catch block can refresh it and tie the error row to it.
        ProtestoRemessaItem item = null;
        try {
            // A null means resolverItem has already written the error row, so only the failure is
            // counted here.
            item = resolverItem(itemPool, controle, transacao, itensPorNossoNumero);
            if (Objects.isNull(item)) {
                return false;
            }

            Protesto protesto = item.getProtesto();
            // Captured before any change so the item row shows the transition.
            SituacaoProtesto situacaoAnterior = protesto.getSituacao();

            aplicarDadosCartorioEProtocolo(item, transacao, lookups);

            // In Confirmação any non-blank ocorrência means the title came back as irregular; the
            // code is not mapped to an ocorrência entity here, unlike in Retorno.
            boolean irregular = StringUtils.isNotBlank(transacao.getCodigoOcorrencia());
            SituacaoProtesto situacaoNova = irregular
                    ? SituacaoProtesto.DEVOLVIDO_IRREGULARIDADE
                    : SituacaoProtesto.CONFIRMADO;

            if (irregular) {
                // Irregularity slots are only rewritten for irregular titles; a confirmed title
                // keeps whatever slots it had.
                aplicarIrregularidades(item, transacao, lookups);
            }

            protesto.setSituacao(situacaoNova);
            // The protesto is saved before the remessa item; if either save throws, the catch
            // undoes in-memory changes and marks an error.
            protestoService.saveAll(List.of(protesto));
            protestoRemessaItemRepository.save(item);

            // Written only after both saves succeed, so a success row always matches persisted
            // changes.
            gravarItemProcessado(itemPool, controle, transacao, item, situacaoAnterior, situacaoNova);
            return true;
        } catch (Exception e) {
            log.error("Erro ao processar item de confirmação (nosso número {}): {}",
                    transacao.getNossoNumero(), e.getMessage(), e);
            // Refreshing drops the partial changes before gravarItemComErro sets ERRO_CONCILIACAO
            // on the reloaded protesto and saves it.
            descartarAlteracoesPendentes(item);
            gravarItemComErro(itemPool, controle, transacao, item,
                    "Erro ao processar item: " + e.getMessage());
            return false;
        }
    }

    /**
     * Processa um item do arquivo de Retorno. Qualquer falha durante o processamento
     * marca o protesto como ERRO_CONCILIACAO.
     *
     * @return {@code true} se o item foi processado com sucesso; {@code false} para erro.
     */
    private boolean processarItemRetorno(ItemPool itemPool,
                                         ProtestoCraArqControle controle,
                                         CraConfirmacaoRetornoTransacaoDTO transacao,
                                         Map<Long, ProtestoRemessaItem> itensPorNossoNumero,
                                         Lookups lookups) {
        ProtestoRemessaItem item = null;
        try {
            // Same consistency checks as Confirmação, except the debtor document check, which
            // resolverItem applies to Confirmação only.
            item = resolverItem(itemPool, controle, transacao, itensPorNossoNumero);
            if (Objects.isNull(item)) {
                return false;
            }

            Protesto protesto = item.getProtesto();
            SituacaoProtesto situacaoAnterior = protesto.getSituacao();

            aplicarDadosCartorioEProtocolo(item, transacao, lookups);
            // Unlike Confirmação, Retorno stores the ocorrência entity on the item before the
            // situação is chosen.
            aplicarOcorrencia(item, transacao, lookups);

            // trimToEmpty keeps the switch from receiving null, which a String switch does not
            // accept.
            String codigoOcorrencia = StringUtils.trimToEmpty(transacao.getCodigoOcorrencia());
            SituacaoProtesto situacaoNova = resolverSituacaoPorOcorrenciaRetorno(codigoOcorrencia);

            // An unmapped code still saves cartório, protocol and ocorrência data, leaves the
            // protesto unchanged and records a null new situação.
            if (Objects.isNull(situacaoNova)) {
                protestoRemessaItemRepository.save(item);
                gravarItemProcessado(itemPool, controle, transacao, item, situacaoAnterior, null);
                return true;
            }

            // Cancellation goes through ProtestoService in its own transaction instead of setting
            // the situação here; the refresh then reads back what that transaction wrote.
            if (SituacaoProtesto.CANCELADO == situacaoNova) {
                // 1. Salva o item com a ocorrência antes do cancelamento.
                protestoRemessaItemRepository.save(item);
                // 2. Cancelamento em nova transação.
                protestoService.cancelarProtestoEmNovaTransacao(protesto.getId());
                // 3. Recarrega o protesto com os dados atualizados pelo serviço.
                em.refresh(protesto);
            } else {
                // Codes 5 and 6 rewrite the five irregularity slots; other situações leave them as
                // they are.
                if (SituacaoProtesto.DEVOLVIDO_IRREGULARIDADE == situacaoNova) {
                    aplicarIrregularidades(item, transacao, lookups);
                }
                protesto.setSituacao(situacaoNova);
                protestoService.saveAll(List.of(protesto));
                protestoRemessaItemRepository.save(item);
            }

            // situacaoNova is the mapped value, so for a cancellation the row shows CANCELADO, not
            // necessarily the situação read back by the refresh.
            gravarItemProcessado(itemPool, controle, transacao, item, situacaoAnterior, situacaoNova);
            return true;
        } catch (Exception e) {
            log.error("Erro ao processar item de retorno (nosso número {}): {}",
                    transacao.getNossoNumero(), e.getMessage(), e);
            // Same recovery as Confirmação: discard unsaved changes, then write the error row and
            // mark ERRO_CONCILIACAO.
            descartarAlteracoesPendentes(item);
            gravarItemComErro(itemPool, controle, transacao, item,
                    "Erro ao processar item: " + e.getMessage());
            return false;
        }
    }

    /**
     * A null item means the failure came before resolution, so there is nothing to reload.
     */
    private void descartarAlteracoesPendentes(ProtestoRemessaItem item) {
        if (Objects.isNull(item)) {
            return;
        }
        try {
            // Reloads the item and its protesto from the database, overwriting unsaved field
            // changes; any failure, such as an entity that is not managed, is only logged.
            em.refresh(item);
            if (Objects.nonNull(item.getProtesto())) {
                em.refresh(item.getProtesto());
            }
        } catch (Exception e) {
            log.warn("Não foi possível descartar alterações pendentes do item (id {}): {}",
                    item.getId(), e.getMessage());
        }
    }

    /**
     * Matching is exact and case-sensitive: "3", "D" and "Z" give RETIRADO, "a" or an empty code
     * gives null, and the caller then leaves the protesto's situação unchanged.
     */
    private SituacaoProtesto resolverSituacaoPorOcorrenciaRetorno(String codigoOcorrencia) {
        switch (codigoOcorrencia) {
            case "1":
                return SituacaoProtesto.PAGO;
            case "2":
                return SituacaoProtesto.PROTESTADO;
            case "3":
            case "D":
            case "Z":
                return SituacaoProtesto.RETIRADO;
            case "F":
                return SituacaoProtesto.DESISTENCIA;
            case "4":
                return SituacaoProtesto.SUSTADO;
            case "G":
                return SituacaoProtesto.SUSTADO_DEFINITIVO;
            case "5":
            case "6":
                return SituacaoProtesto.DEVOLVIDO_IRREGULARIDADE;
            case "7":
                return SituacaoProtesto.LIQUIDACAO_CONDICIONAL;
            case "A":
            case "B":
            case "E":
            case "J":
            case "X":
                return SituacaoProtesto.CANCELADO;
            default:
                return null;
        }
    }

    /**
     * Resolve o item da remessa a partir do nosso número, validando
     * consistência com os dados da remessa original. Erros de validação
     * grava o item como ERRO_CONCILIACAO e retorna null para sinalizar
     * que o processamento deve ser interrompido para essa transação.
     */
    private ProtestoRemessaItem resolverItem(ItemPool itemPool,
                                             ProtestoCraArqControle controle,
                                             CraConfirmacaoRetornoTransacaoDTO transacao,
                                             Map<Long, ProtestoRemessaItem> itensPorNossoNumero) {
        // Each check below writes an error row and returns null on failure; the order decides
        // which message is recorded when several checks would fail.
        Long nossoNumero = FileUtils.tryParseLongOrNull(transacao.getNossoNumero());
        if (Objects.isNull(nossoNumero)) {
            gravarItemComErro(itemPool, controle, transacao, null,
                    "Nosso número ausente ou inválido no arquivo do CRA.");
            return null;
        }

        // The map only holds items found in the batch query, so an unknown nosso número is
        // reported here.
        ProtestoRemessaItem item = itensPorNossoNumero.get(nossoNumero);
        if (Objects.isNull(item)) {
            gravarItemComErro(itemPool, controle, transacao, null,
                    String.format("Nenhum item de remessa encontrado para o nosso número %d.", nossoNumero));
            return null;
        }

        // The expected title is the document number followed by the exercise with no separator, so
        // documento 123 and exercício 45 give "12345"; a blank received title skips the check, and
        // a non-blank one is trimmed before comparing.
        String numeroTituloEsperado = String.format("%d%d", item.getDocumento(), item.getExercicioDocumento());
        if (StringUtils.isNotBlank(transacao.getNumeroTitulo())
                && !numeroTituloEsperado.equals(transacao.getNumeroTitulo().trim())) {
            gravarItemComErro(itemPool, controle, transacao, item,
                    String.format("Número do título divergente para o nosso número %d. Esperado: %s. Recebido: %s.",
                            nossoNumero, numeroTituloEsperado, transacao.getNumeroTitulo()));
            return null;
        }

        // If the protesto, its documento or the value is null, the value check is skipped.
        BigDecimal valorEsperado = Optional.ofNullable(item.getProtesto())
                .map(Protesto::getDocumento)
                .map(Documento::getValorTotalDividaAtivas)
                .orElse(null);
        BigDecimal valorRecebido = FileUtils.tryParseBigDecimalOrNull(transacao.getValorTitulo());
        // compareTo ignores scale, so 100.0 and 100.00 count as equal; an unparsable received
        // value also skips the check.
        if (Objects.nonNull(valorEsperado) && Objects.nonNull(valorRecebido)
                && valorEsperado.compareTo(valorRecebido) != 0) {
            gravarItemComErro(itemPool, controle, transacao, item,
                    String.format("Valor do título divergente para o nosso número %d. Esperado: %s. Recebido: %s.",
                            nossoNumero, valorEsperado, valorRecebido));
            return null;
        }

        // Only Confirmação transactions are checked against the debtor document.
        if (TipoArquivoCra.CONFIRMACAO == controle.getTipoArquivo()
                && isDocumentoDevedorInformado(transacao.getTipoIdentificacaoDevedor())) {
            // Both sides are compared as Long, so leading zeros do not matter: "00012345678" and
            // "12345678" match.
            Long documentoDevedorRecebido = FileUtils.tryParseLongOrNull(transacao.getNumeroIdentificacaoDevedor());
            Long documentoDevedorEsperado = Optional.ofNullable(item.getProtesto())
                    .map(Protesto::getDocumento)
                    .map(Documento::getCnpjCpf)
                    .map(FileUtils::tryParseLongOrNull)
                    .orElse(null);
            if (Objects.nonNull(documentoDevedorRecebido) && Objects.nonNull(documentoDevedorEsperado)
                    && !documentoDevedorRecebido.equals(documentoDevedorEsperado)) {
                gravarItemComErro(itemPool, controle, transacao, item,
                        String.format("Documento do devedor divergente para o nosso número %d. Esperado: %s. Recebido: %s.",
                                nossoNumero, documentoDevedorEsperado, documentoDevedorRecebido));
                return null;
            }
        }

        // Reaching this point means every check either passed or was skipped.
        return item;
    }

    /**
     * Indica se o documento do devedor deve ser validado: apenas quando o
     * tipo de identificação informado é 001 ou 002.
     */
    private boolean isDocumentoDevedorInformado(String tipoIdentificacaoDevedor) {
        // The value is trimmed first, so " 001 " counts; a null or blank type skips validation.
        String tipo = StringUtils.trimToNull(tipoIdentificacaoDevedor);
        return "001".equals(tipo) || "002".equals(tipo);
    }

    /**
     * Atualiza dados do cartório (quando informado e cadastrado), protocolo e
     * datas comuns a ambos os tipos de arquivo (Confirmação e Retorno). Quando
     * o cartório informado pelo CRA não está cadastrado, o item mantém o atual.
     */
    private void aplicarDadosCartorioEProtocolo(ProtestoRemessaItem item,
                                                CraConfirmacaoRetornoTransacaoDTO transacao,
                                                Lookups lookups) {
        // An absent or unparsable code leaves the item's cartório untouched.
        Long codigoCartorio = FileUtils.tryParseLongOrNull(transacao.getCodigoCartorio());
        if (Objects.nonNull(codigoCartorio)) {
            CartorioProtesto cartorio = lookups.cartorios().get(codigoCartorio);
            if (Objects.nonNull(cartorio)) {
                item.setCartorio(cartorio);
            } else {
                log.warn("Cartório com código {} não encontrado.", codigoCartorio);
            }
        }

        // Protocol and dates are always overwritten; absent or unparsable values become null and
        // clear what was stored before.
        item.setProtocolo(FileUtils.tryParseLongOrNull(transacao.getNumeroProtocolo()));
        item.setDataProtocolo(FileUtils.tryParseLocalDateOrNull(transacao.getDataProtocolo(), DATE_FORMAT));
        item.setDataOcorrencia(FileUtils.tryParseLocalDateOrNull(transacao.getDataOcorrencia(), DATE_FORMAT));
    }

    private void aplicarOcorrencia(ProtestoRemessaItem item,
                                   CraConfirmacaoRetornoTransacaoDTO transacao,
                                   Lookups lookups) {
        // A blank code leaves the item's current ocorrência in place.
        String codigo = StringUtils.trimToNull(transacao.getCodigoOcorrencia());
        if (Objects.isNull(codigo)) {
            return;
        }
        ProtestoRemessaOcorrencia ocorrencia = lookups.ocorrencias().get(codigo);
        if (Objects.nonNull(ocorrencia)) {
            item.setOcorrencia(ocorrencia);
        } else {
            log.warn("Ocorrência com código '{}' não cadastrada.", codigo);
        }
    }

    private void aplicarIrregularidades(ProtestoRemessaItem item,
                                        CraConfirmacaoRetornoTransacaoDTO transacao,
                                        Lookups lookups) {
        // At most five codes are used; extras are ignored and missing positions become null,
        // clearing slots filled earlier.
        List<String> codigos = splitCodigosIrregularidade(
                transacao.getCodigoIrregularidade(), transacao.getCodigoIrregularidadeComplementar());
        item.setIrregularidade0(resolverIrregularidade(lookups, getOrNull(codigos, 0)));
        item.setIrregularidade1(resolverIrregularidade(lookups, getOrNull(codigos, 1)));
        item.setIrregularidade2(resolverIrregularidade(lookups, getOrNull(codigos, 2)));
        item.setIrregularidade3(resolverIrregularidade(lookups, getOrNull(codigos, 3)));
        item.setIrregularidade4(resolverIrregularidade(lookups, getOrNull(codigos, 4)));
    }

    /**
     * An unknown code is logged and returns null, so that slot is cleared.
     */
    private ProtestoRemessaIrregular resolverIrregularidade(Lookups lookups, String codigo) {
        if (Objects.isNull(codigo)) {
            return null;
        }
        ProtestoRemessaIrregular irregularidade = lookups.irregularidades().get(codigo);
        if (Objects.isNull(irregularidade)) {
            log.warn("Irregularidade com código '{}' não cadastrada.", codigo);
        }
        return irregularidade;
    }

    /**
     * Example: principal "01" with complement "02034" gives 01, 02 and 03, and the leftover "4" is
     * dropped; a pair such as " 5" is trimmed to "5", and an all-blank pair is skipped.
     */
    private List<String> splitCodigosIrregularidade(String codigoPrincipal, String complemento) {
        List<String> codigos = new ArrayList<>();
        if (StringUtils.isNotBlank(codigoPrincipal)) {
            codigos.add(codigoPrincipal.trim());
        }
        if (StringUtils.isNotBlank(complemento)) {
            String limpo = complemento.trim();
            for (int i = 0; i + 2 <= limpo.length(); i += 2) {
                String codigo = limpo.substring(i, i + 2).trim();
                if (!codigo.isEmpty()) {
                    codigos.add(codigo);
                }
            }
        }
        return codigos;
    }

    /**
     * Returns null past the end, so fewer than five codes leaves the remaining fields null.
     */
    private static String getOrNull(List<String> lista, int index) {
        return index < lista.size() ? lista.get(index) : null;
    }

    /**
     * Grava o registro do item do arquivo sem marcar nenhum protesto com erro.
     */
    private void gravarItemProcessado(ItemPool itemPool,
                                      ProtestoCraArqControle controle,
                                      CraConfirmacaoRetornoTransacaoDTO transacao,
                                      ProtestoRemessaItem item,
                                      SituacaoProtesto situacaoAnterior,
                                      SituacaoProtesto situacaoNova) {
        // The base row carries the transaction's raw data; this method adds only the success
        // fields.
        ProtestoCraArqItem arqItem = criarArqItemBase(itemPool, controle, transacao, item);
        arqItem.setSituacaoAnterior(situacaoAnterior);
        arqItem.setSituacaoNova(situacaoNova);
        arqItem.setProcessadoComSucesso(true);
        // Inserts a new row or updates a row reused from an earlier run of the same controle.
        protestoCraArqItemRepository.save(arqItem);
    }

    /**
     * Grava o registro do item do arquivo e marca o protesto associado com
     * a situação de erro, sem lançar exceção — garante que o loop continue
     * para as demais transações.
     */
    private void gravarItemComErro(ItemPool itemPool,
                                   ProtestoCraArqControle controle,
                                   CraConfirmacaoRetornoTransacaoDTO transacao,
                                   ProtestoRemessaItem item,
                                   String mensagemErro) {
        log.warn(mensagemErro);
        // With a null item there is no protesto, so the row is saved with a null previous situação
        // and nothing else is marked.
        Protesto protesto = Optional.ofNullable(item).map(ProtestoRemessaItem::getProtesto).orElse(null);

        ProtestoCraArqItem arqItem = criarArqItemBase(itemPool, controle, transacao, item);
        // The previous situação is read before the protesto is set to ERRO_CONCILIACAO below.
        arqItem.setSituacaoAnterior(Optional.ofNullable(protesto).map(Protesto::getSituacao).orElse(null));
        arqItem.setSituacaoNova(SituacaoProtesto.ERRO_CONCILIACAO);
        arqItem.setProcessadoComSucesso(false);
        arqItem.setMensagemErro(mensagemErro);
        // The row is saved before the protesto is updated, so it is kept even if that update
        // fails.
        protestoCraArqItemRepository.save(arqItem);

        // A failure while saving the protesto is logged but not rethrown, so the caller's loop
        // goes on to the next transaction.
        if (Objects.nonNull(protesto)) {
            try {
                protesto.setSituacao(SituacaoProtesto.ERRO_CONCILIACAO);
                protestoService.saveAll(List.of(protesto));
            } catch (Exception e) {
                log.error("Erro ao marcar o protesto {} como Erro de Conciliação: {}",
                        protesto.getId(), e.getMessage(), e);
            }
        }
    }

    private ProtestoCraArqItem criarArqItemBase(ItemPool itemPool,
                                                ProtestoCraArqControle controle,
                                                CraConfirmacaoRetornoTransacaoDTO transacao,
                                                ProtestoRemessaItem item) {
        // Reuses an earlier row by parsed nosso número; an unparsable one draws from the pool of
        // rows that had none.
        ProtestoCraArqItem arqItem = itemPool.reaproveitar(FileUtils.tryParseLongOrNull(transacao.getNossoNumero()));
        arqItem.setProtestoCraArqControle(controle);
        arqItem.setProtestoRemessaItem(item);
        arqItem.setNossoNumero(FileUtils.tryParseLongOrNull(transacao.getNossoNumero()));
        arqItem.setNumeroTitulo(transacao.getNumeroTitulo());
        arqItem.setValorTitulo(FileUtils.tryParseBigDecimalOrNull(transacao.getValorTitulo()));
        arqItem.setCodigoCartorio(FileUtils.tryParseLongOrNull(transacao.getCodigoCartorio()));
        arqItem.setNumeroProtocolo(transacao.getNumeroProtocolo());
        arqItem.setDataProtocolo(FileUtils.tryParseLocalDateOrNull(transacao.getDataProtocolo(), DATE_FORMAT));
        arqItem.setCodigoOcorrencia(transacao.getCodigoOcorrencia());
        arqItem.setDataOcorrencia(FileUtils.tryParseLocalDateOrNull(transacao.getDataOcorrencia(), DATE_FORMAT));
        List<String> irregularidades = splitCodigosIrregularidade(
                transacao.getCodigoIrregularidade(), transacao.getCodigoIrregularidadeComplementar());
        arqItem.setCodigoIrregularidade0(getOrNull(irregularidades, 0));
        arqItem.setCodigoIrregularidade1(getOrNull(irregularidades, 1));
        arqItem.setCodigoIrregularidade2(getOrNull(irregularidades, 2));
        arqItem.setCodigoIrregularidade3(getOrNull(irregularidades, 3));
        arqItem.setCodigoIrregularidade4(getOrNull(irregularidades, 4));
        // Comes from the comarca the transaction was flattened from in unmarshalTransacoes.
        arqItem.setCodigoMunicipio(transacao.getCodigoMunicipio());
        return arqItem;
    }

    /**
     * Used only to format the date in the duplicate-file warning.
     */
    private String formatarData(LocalDate data) {
        return data.format(DateUtils.DATE_TIME_FORMATTER_FORMATO_BRASILEIRO_BARRAS);
    }

    /**
     * Wraps MalformedURLException in EloValidationException, so a bad URL parameter reaches the
     * caller as a validation error.
     */
    private URL getUrlFrom(String value) {
        try {
            return new URL(value);
        } catch (MalformedURLException e) {
            throw new EloValidationException("Erro ao converter texto em URL. " + e.getMessage());
        }
    }

    /**
     * Holds the values read by carregarParametros for one run: the apresentante code used in the
     * file name, plus the endpoint and credentials for the port.
     */
    private record ParametrosIntegracaoCra(String codApresentante, URL url, String usuario, String senha) {}

    /**
     * Batch-loaded lookups shared by all transactions of one file, so no transaction queries
     * cartórios, ocorrências or irregularidades on its own.
     */
    private record Lookups(Map<Long, CartorioProtesto> cartorios,
                           Map<String, ProtestoRemessaOcorrencia> ocorrencias,
                           Map<String, ProtestoRemessaIrregular> irregularidades) {}

    /**
     * Pool dos itens de arquivo já existentes do controle (reprocessamento).
     * Os registros anteriores são reaproveitados pelo mesmo nosso número, para
     * não repetir registros. Em primeira carga o pool vem vazio e cada item
     * recebe um novo registro.
     */
    private static final class ItemPool {

        /**
         * Rows are grouped by nosso número into deques, so several old rows with the same number
         * are handed out one at a time in list order.
         */
        private final Map<Long, Deque<ProtestoCraArqItem>> porNossoNumero;

        /**
         * Rows stored without a nosso número; transactions whose nosso número does not parse draw
         * from here.
         */
        private final Deque<ProtestoCraArqItem> semNossoNumero;

        /**
         * Rows are split between the two structures by whether nosso número is null.
         */
        private ItemPool(List<ProtestoCraArqItem> itensExistentes) {
            this.porNossoNumero = itensExistentes.stream()
                    .filter(item -> Objects.nonNull(item.getNossoNumero()))
                    .collect(Collectors.groupingBy(ProtestoCraArqItem::getNossoNumero,
                            Collectors.toCollection(ArrayDeque::new)));
            this.semNossoNumero = itensExistentes.stream()
                    .filter(item -> Objects.isNull(item.getNossoNumero()))
                    .collect(Collectors.toCollection(ArrayDeque::new));
        }

        /**
         * Devolve o próximo registro existente a reaproveitar ou um novo
         * registro quando não houver um correspondente ao nosso número.
         */
        private ProtestoCraArqItem reaproveitar(Long nossoNumero) {
            // A number absent from the map gives a null deque, which leads to a new row.
            Deque<ProtestoCraArqItem> candidatos = Objects.nonNull(nossoNumero)
                    ? porNossoNumero.get(nossoNumero) : semNossoNumero;
            // poll removes the row, so each old row is reused at most once: with two old rows for
            // number 7 and three transactions carrying 7, two rows are reused and the third is
            // new.
            ProtestoCraArqItem existente = Objects.nonNull(candidatos) ? candidatos.poll() : null;
            // A new row has no id, so saving it inserts a record.
            return Objects.nonNull(existente) ? existente : new ProtestoCraArqItem();
        }
    }

}
