/*
 * Builds a protest remittance for the CRA from the items of a ProtestoRemessa. The remittance is
 * either written as a text file and uploaded to file storage, or marshalled to XML and sent to the
 * CRA web service; the class can also query one title's status there. Items are grouped by the
 * IBGE code of the debtor's main address city, or by its principal municipality when that city is
 * covered by another comarca, and each group becomes one comarca with a header, transaction rows
 * and a trailer. Building a remittance draws a value from a per-city database sequence and counts
 * today's remittances to name the file, so every build consumes sequence numbers and is bound by
 * the daily maximum. Afterwards the remessa record gets the file name, totals and either the
 * exchanged XML or the file id, and protests are marked GERADO (on the web-service path, only
 * those in comarcas the CRA accepted).
 */
package br.com.ralronex.tributos.service.integracaoprotestocra;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.enumerable.common.SimNao;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.protesto.IbgeProtestoAbrangente;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.domain.protesto.ProtestoBloqueto;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessa;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessaItem;
import br.com.ralronex.tributos.dto.EntidadeDTO;
import br.com.ralronex.tributos.dto.integracaoprotestocra.CraComarcaDTO;
import br.com.ralronex.tributos.dto.integracaoprotestocra.CraComarcaHeaderDTO;
import br.com.ralronex.tributos.dto.integracaoprotestocra.CraComarcaRetornoDTO;
import br.com.ralronex.tributos.dto.integracaoprotestocra.CraComarcaTraillerDTO;
import br.com.ralronex.tributos.dto.integracaoprotestocra.CraComarcaTransacaoDTO;
import br.com.ralronex.tributos.dto.integracaoprotestocra.CraRelatorioRetornoDTO;
import br.com.ralronex.tributos.dto.integracaoprotestocra.CraRemessaDTO;
import br.com.ralronex.tributos.dto.integracaoprotestocra.CraRetornoConsultaDTO;
import br.com.ralronex.tributos.dto.integracaoprotestocra.CraRetornoConsultaTituloDTO;
import br.com.ralronex.tributos.dto.integracaoprotestocra.IbgeGroupDTO;
import br.com.ralronex.tributos.enums.SituacaoProtesto;
import br.com.ralronex.tributos.enums.SituacaoProtestoTipoRemessa;
import br.com.ralronex.tributos.repository.ProtestoRemessaRepository;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.service.IbgeProtestoAbrangenteService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.ProtestoRemessaItemService;
import br.com.ralronex.tributos.service.ProtestoService;
import br.com.ralronex.tributos.service.impl.EntidadeServiceImpl;
import br.com.ralronex.tributos.service.integracaoprotestocra.servercra.ServerCraLocator;
import br.com.ralronex.tributos.service.resolvers.ResolversHandler;
import br.com.ralronex.tributos.util.FileUtils;
import br.com.ralronex.tributos.util.ListUtils;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.rmi.RemoteException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@Service
@Slf4j
@Transactional
@RequiredArgsConstructor
public class IntegracaoProtestoCraService {

  /**
   * Prefix letter that starts every remittance file name built by createNomeArquivoRemessa; it is
   * public and static, so it can be read without an instance.
   */
  public static final String TIPO_ARQUIVO_REMESSA = "B";
  private final ProtestoRemessaRepository protestoRemessaRepository;
  private final ProtestoRemessaItemService protestoRemessaItemService;
  private final ProtestoService protestoService;
  private final ParametroGeralService parametroGeralService;
  private final EntidadeServiceImpl entidadeService;
  private final IbgeProtestoAbrangenteService ibgeProtestoAbrangenteService;
  /**
   * Supplies the per-city remittance sequence numbers that go into each comarca header.
   */
  private final SequenceGeneratorRepository sequenceGeneratorRepository;
  private final ServerCraLocator serverCraLocator;
  /**
   * Source of the file storage client used for the text file upload.
   */
  private final ResolversHandler resolversHandler;

  /**
   * Day-month-year pattern without separators, used for bloqueto due dates and the custom emission
   * date.
   */
  private static final String DATE_FORMAT = "ddMMyyyy";

  /**
   * Builds the full remittance DTO without sending or saving it, yet each call still draws a new
   * sequence value per city and checks the daily remittance limit through the file name.
   */
  public CraRemessaDTO getCraRemessaDTO(ProtestoRemessa protestoRemessa) {
    return createCraRemessaDTO(groupProtestosByIbge(protestoRemessa));
  }

  /**
   * Each item is keyed by the IbgeGroupDTO from groupingByIbge; groupingBy gives no order
   * guarantee, so comarca order follows the map's iteration.
   */
  private Map<IbgeGroupDTO, List<ProtestoRemessaItem>> groupProtestosByIbge(ProtestoRemessa protestoRemessa) {
    return protestoRemessaItemService.findByProtestoRemessa(protestoRemessa).stream()
        .collect(Collectors.groupingBy(this::groupingByIbge));
  }

  /**
   * Writes each comarca as its header, then one detail per transaction, then its trailer, and
   * uploads the resulting bytes under the DTO's file name; exercicio and remessa appear only in
   * log messages.
   */
  public Arquivo uploadArquivoTxtRemessa(Long exercicio, Long remessa, CraRemessaDTO craRemessaDTO) {
    log.debug("Iniciando geração do arquivo txt {} de remessa {} / {}", craRemessaDTO.getNomeArquivo(), remessa, exercicio);

    var arquivoTxtProtestoRemessa =
        new ArquivoTxtProtestoRemessa(craRemessaDTO.getNomeArquivo());

    craRemessaDTO.getComarcas().forEach(comarca -> {
      arquivoTxtProtestoRemessa.gerarCabecalho(comarca.getHeader());
      ListUtils.forEachWithCounter(comarca.getTransacoes(), (index, item) -> {
        int quantidadeTotalTransacoes = comarca.getTransacoes().size();
        // A custom emission date set on the DTO overrides the date of every transaction row; when
        // it is null each row keeps the date it already carries.
        Optional<String> dataEmissao = Optional.ofNullable(craRemessaDTO.getDataEmissao());
        dataEmissao.ifPresent(item::setDataEmissaoTitulo);
        log.trace("Inserindo dados do item {}/{}", index, quantidadeTotalTransacoes);
        arquivoTxtProtestoRemessa.gerarDetalhe(item);

      });
      arquivoTxtProtestoRemessa.gerarRodape(comarca.getTrailler());
    });

    arquivoTxtProtestoRemessa.finalizarGeracaoArquivo();
    log.debug("Finalizou montagem do arquivo txt de protesto remessa {} / {} ", remessa, exercicio);

    var arquivoNovoRequest =
        ArquivoNovoRequest.builder(Tenant.create(TenantContextHolder.getCurrentTenantId()), Modulo.OXY_TRIBUTOS)
            .fileName(arquivoTxtProtestoRemessa.getNomeArquivo())
            .content(new ByteArrayInputStream(arquivoTxtProtestoRemessa.getOutStream().toByteArray()))
            .contentType(ContentType.APPLICATION_ZIP)
            .build();

    var arquivo = resolveArquivoClient().criarArquivo(arquivoNovoRequest);

    log.debug("Finalizado upload para o s3 do arquivo txt de protesto remessa");
    return arquivo;
  }

  private ArquivoClient resolveArquivoClient() {
    return resolversHandler.getArquivoClientMinio();
  }

  /**
   * Text-file path: builds the remittance, applies the optional emission date as ddMMyyyy (a null
   * date keeps the rows' own dates), uploads the file and then records it.
   */
  public void gerarArquivoTxtRemessa(ProtestoRemessa protestoRemessa, LocalDate dataEmissaoPersonalizada) {
    var protestosByIbge = groupProtestosByIbge(protestoRemessa);
    var craRemessaDTO = createCraRemessaDTO(protestosByIbge);
    if (dataEmissaoPersonalizada != null) {
      craRemessaDTO.setDataEmissao(dataEmissaoPersonalizada.format(DateTimeFormatter.ofPattern(DATE_FORMAT)));
    }

    // Failures inside this block, an EloValidationException included, are rethrown as a new
    // EloValidationException with a prefixed message, which rolls back the saves made here;
    // failures while building the DTO above propagate unwrapped.
    try {
      var arquivo = uploadArquivoTxtRemessa(protestoRemessa.getExercicio(), protestoRemessa.getRemessa(), craRemessaDTO);

      log.debug("Atualizando remessa dos protestos após a geração do arquivo e envio para o s3");
      updateProtestoRemessaAfterEnviarRemessa(protestoRemessa, craRemessaDTO, null, null, arquivo.getId());

      log.debug("Atualizando situação dos protestos para gerado");
      // Marks every protest of every group GERADO with no external answer involved, unlike the
      // web-service path.
      updateSituacaoProtestosAfterEnviarRemessa(protestosByIbge);
    } catch (Exception e) {
      throw new EloValidationException("Erro ao gerar o arquivo txt. " + e.getMessage());
    }
  }

  /**
   * noRollbackFor keeps the database changes from the finally block when sending fails with an
   * EloValidationException, so the remessa keeps the XML that was sent even without an answer.
   */
  @Transactional(noRollbackFor = EloValidationException.class)
  public CraRelatorioRetornoDTO enviarRemessa(ProtestoRemessa protestoRemessa) {
    Map<IbgeGroupDTO, List<ProtestoRemessaItem>> protestosByIbge = groupProtestosByIbge(protestoRemessa);
    CraRemessaDTO craRemessaDTO = createCraRemessaDTO(protestosByIbge);
    String userArq = craRemessaDTO.getNomeArquivo();
    // The UTF-8 bytes are decoded as ISO-8859-1, so each byte becomes one character: an "é", two
    // bytes in UTF-8, becomes two characters here.
    String xmlEnvio = new String(marshalEnvio(craRemessaDTO).getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);

    // URL, user and password are general parameters of the tax module; a malformed URL becomes an
    // EloValidationException before any call is made.
    URL url = getUrlFrom(parametroGeralService.getParamValueAsString(ParametroGeralEnum.URL_WEB_SERVICE_PROTESTO, ModuloEnum.MODULO_TRIBUTARIO.getValue()));
    String usuario = parametroGeralService.getParamValueAsString(ParametroGeralEnum.USUARIO_WEB_SERVICE_PROTESTO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    String senha = parametroGeralService.getParamValueAsString(ParametroGeralEnum.SENHA_WEB_SERVICE_PROTESTO, ModuloEnum.MODULO_TRIBUTARIO.getValue());

    // The answer is held in a reference so the finally block can tell whether the call returned;
    // it stays null when the port lookup or the remessa call throws.
    AtomicReference<String> xmlRetorno = new AtomicReference<>();
    CraRelatorioRetornoDTO craRelatorioRetornoDTO;
    try {
      log.debug("Enviando XML para o CRA. Credenciais da Web Service: [URL: {}, Usuário: {}]", url, usuario);
      xmlRetorno.set(serverCraLocator.getServerCraPort(url, usuario, senha)
        .remessa(userArq, xmlEnvio));
      log.debug("Envio do XML finalizado");
    } catch (Exception e) {
      throw new EloValidationException("Erro ao enviar XML de remessa para o CRA. " + e.getMessage());
    } finally {
      // This runs after both success and failure: with no answer the report is null, the remessa
      // is still saved with xmlEnvio and a null return, and updateProtestosAfterEnviarRemessa
      // changes no protest.
      craRelatorioRetornoDTO = Objects.nonNull(xmlRetorno.get()) ? unmarshalRetorno(xmlRetorno.get()) : null;

      log.debug("Atualizando remessa dos protestos após o envio para o CRA");
      updateProtestoRemessaAfterEnviarRemessa(protestoRemessa, craRemessaDTO, xmlEnvio, xmlRetorno.get(), null);

      log.debug("Atualizando protestos para o(s) seguinte(s) município(s): {}", protestosByIbge.keySet());
      updateProtestosAfterEnviarRemessa(protestosByIbge, craRelatorioRetornoDTO);
    }

    return craRelatorioRetornoDTO;
  }

  /**
   * Looks up the remittance item of one protest, queries the CRA with the item's own id as
   * nossoNumero plus the documento-and-exercício title, and aligns the local situation with the
   * answer.
   */
  public CraRetornoConsultaTituloDTO consultarRemessa(Protesto protesto)
      throws MalformedURLException, JAXBException, RemoteException {

    if (Objects.isNull(protesto)) {
      throw new EloValidationException("O protesto é obrigatório para a consulta de títulos no CRA.");
    }

    var protestoRemessaItem = protestoRemessaItemService.findByProtesto(protesto)
      .orElseThrow(() -> new EloValidationException(
        String.format("Item da remessa do protesto não encontrado para o protesto %d", protesto.getId())
      ));

    URL url = new URL(parametroGeralService.getParamValueAsString(ParametroGeralEnum.URL_WEB_SERVICE_PROTESTO, ModuloEnum.MODULO_TRIBUTARIO.getValue()));
    String usuario = parametroGeralService.getParamValueAsString(ParametroGeralEnum.USUARIO_WEB_SERVICE_PROTESTO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    String senha = parametroGeralService.getParamValueAsString(ParametroGeralEnum.SENHA_WEB_SERVICE_PROTESTO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    String nossoNumero = protestoRemessaItem.getId().toString();
    // This is documento followed by exercício, for example 15 and 2023 give "152023", the same
    // order the transaction rows use to build their title.
    String numeroTitulo = String.format("%d%d", protestoRemessaItem.getDocumento(), protestoRemessaItem.getExercicioDocumento());

    AtomicReference<String> xmlRetorno = new AtomicReference<>(serverCraLocator.getServerCraPort(url, usuario, senha)
      .consulta(nossoNumero, numeroTitulo));

    var craRetornoConsultaDTO = unmarshalRetornoConsulta(xmlRetorno.get());

    // An error answer from the CRA surfaces as an EloValidationException carrying the CRA's
    // occurrence text.
    if (craRetornoConsultaDTO.isRetornoErro()) {
      throw new EloValidationException(craRetornoConsultaDTO.getOcorrencia());
    }

    // When the CRA situation text equals the CRA description of the current local situation
    // nothing is saved; otherwise the text is mapped back to a SituacaoProtesto and the protest is
    // saved.
    if (craRetornoConsultaDTO.getTitulo().getSituacao().equals(protesto.getSituacao().getDescricaoCRA())) {
      return craRetornoConsultaDTO.getTitulo();
    }

    protesto.setSituacao(SituacaoProtesto.fromDescricaoCRA(craRetornoConsultaDTO.getTitulo().getSituacao()));
    protestoService.save(protesto, null);

    return craRetornoConsultaDTO.getTitulo();
  }

  /**
   * Reads the main entity, the agreement code and the due-date parameter once and passes them to
   * every comarca; the file name is built last, after every comarca has drawn its sequence value,
   * so a daily-limit error there comes after those draws.
   */
  private CraRemessaDTO createCraRemessaDTO(Map<IbgeGroupDTO, List<ProtestoRemessaItem>> protestosByIbge) {
    var entidadeDTO = getInfoEntidadePrincipal();
    var codApresentante = parametroGeralService
        .getParamValueAsString(ParametroGeralEnum.CODIGO_CONVENIO_PROTESTO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    String usarVencimentoBloqueto = parametroGeralService.getParamValueAsString(
        ParametroGeralEnum.VENCIMENTO_BLOQUETO_REMESSA_PROTESTO, ModuloEnum.MODULO_TRIBUTARIO.getValue());

    List<CraComarcaDTO> comarcas =
        protestosByIbge.entrySet()
            .stream()
            .map(entry -> createComarcaDTO(entidadeDTO, entry.getKey(), codApresentante,
                usarVencimentoBloqueto, entry.getValue()))
            .collect(Collectors.toList());

    return CraRemessaDTO.builder()
        .nomeArquivo(createNomeArquivoRemessa(codApresentante))
        .comarcas(comarcas)
        .build();
  }

  /**
   * Uses the earliest due date among the protest's bloquetos, formatted ddMMyyyy, only when the
   * parameter equals the SIM sigla and at least one bloqueto exists; otherwise, including for an
   * empty bloqueto list, it returns "99999999".
   */
  private String getDataVencimentoTitulo(String usarVencimentoBloqueto, ProtestoRemessaItem protesto) {
    Optional<LocalDate> dataValidade = protesto.getProtesto().getProtestoBloquetos().stream()
        .filter(Objects::nonNull)
        .map(ProtestoBloqueto::getDataVencimento)
        .min(LocalDate::compareTo);

    return SimNao.SIM.getSigla().equals(usarVencimentoBloqueto) && dataValidade.isPresent()
        ? dataValidade.map(dv -> dv.format(DateTimeFormatter.ofPattern(DATE_FORMAT))).orElse("99999999")
        : "99999999";
  }

  /**
   * Keys an item by its debtor's main address city. When that IBGE code is registered as covered
   * by another comarca, the key carries the principal municipality's code and name, so several
   * cities can share one comarca; otherwise it carries the city's own code and description.
   */
  private IbgeGroupDTO groupingByIbge(ProtestoRemessaItem protesto) {
    var cidade = protesto.getProtesto().getDocumento().getPessoa().getEnderecoPrincipal().getCidade();
    var ibge = cidade.getCodigoIbge();
    var ibgeProtestoAbrangente = ibgeProtestoAbrangenteService.findByCodIbgeComarcaAbrangente(ibge);

    if (Objects.isNull(ibgeProtestoAbrangente)) {
      return IbgeGroupDTO.builder()
          .ibge(ibge)
          .cidade(cidade.getDescricao())
          .build();
    }

    return IbgeGroupDTO.builder()
      .ibge(ibgeProtestoAbrangente.getCodIbgeComarcaPrincipal())
      .cidade(ibgeProtestoAbrangente.getDescricaoMunicipioPrincipal())
      .build();
  }

  private CraComarcaDTO createComarcaDTO(EntidadeDTO entidadeDTO,
                                         IbgeGroupDTO ibgeGroupDTO,
                                         String codApresentante,
                                         String usarVencimentoBloqueto,
                                         List<ProtestoRemessaItem> protestos) {

    var geraInforProprietario = parametroGeralService.getParamValueAsBoolean(
      ParametroGeralEnum.GERA_INFO_PROPRIETARIO_ARQ_REMESSA);

    // ordena pelo título, com o devedor principal (ou sem vínculo) primeiro e depois pelo id
    var comparatorPorTituloEDevedor = Comparator
      .comparing((ProtestoRemessaItem item) -> String.format("%d%d",
        item.getDocumento(), item.getExercicioDocumento()))
      .thenComparing(ProtestoRemessaItem::isSemVinculoOrPrincipal, Comparator.reverseOrder())
      .thenComparing(ProtestoRemessaItem::getId);

    // With the flag on, every item is kept and sorted so the rows of one title are adjacent with
    // the principal first; with it off, only principal or unlinked items are kept, in arrival
    // order, and co-debtors are dropped.
    var protestosSemVinculoOuPrincipal = geraInforProprietario ?
      protestos.stream()
        .sorted(comparatorPorTituloEDevedor)
        .collect(Collectors.toList()) :
      protestos.stream()
        .filter(ProtestoRemessaItem::isSemVinculoOrPrincipal)
        .collect(Collectors.toList());

    // Records and titles differ when debtors share a title: three items, two with documento 15 of
    // exercício 2023 and one with 16/2023, give 3 transaction records and 2 distinct titles
    // ("152023", "162023").
    Long qtdeRegistrosTransacao = (long) protestosSemVinculoOuPrincipal.size();
    Long qtdeTitulosRemessa = protestosSemVinculoOuPrincipal.stream()
      .map(item -> String.format("%d%d", item.getDocumento(), item.getExercicioDocumento()))
      .distinct()
      .count();
    String codIbgeCartorio = ibgeGroupDTO.getIbge().toString();
    // Cada cidade possui seu próprio sequencial de remessa.
    String sequenceName = String.format("s05protesto_cidade_%s", codIbgeCartorio);

    // A value is drawn on every call, so every build, getCraRemessaDTO included, advances this
    // city's sequence.
    Long sequencialRemessaCidade = sequenceGeneratorRepository.getNextVal(sequenceName);
    log.debug("Gerando comarca da remessa de protestos. Código do Município: {}, Nome da Sequência: {}, Valor: {}",
      codIbgeCartorio, sequenceName, sequencialRemessaCidade);

    var header = createCraComarcaHeaderDTO(entidadeDTO.getNome(),
        sequencialRemessaCidade, codIbgeCartorio, codApresentante, qtdeRegistrosTransacao, qtdeTitulosRemessa);

    // Transactions use the group's city name as place of payment and continue the record numbering
    // from the header.
    var transacoes = createCraComarcaTransacaoDTOS(header, entidadeDTO, ibgeGroupDTO.getCidade(), usarVencimentoBloqueto,
      protestosSemVinculoOuPrincipal);
    // The trailer is built after the transactions because it sums their title values.
    var trailler = createCraComarcaTraillerDTO(header, transacoes);

    return CraComarcaDTO.builder()
        .codigoMunicipio(codIbgeCartorio)
        .header(header)
        .transacoes(transacoes)
        .trailler(trailler)
        .build();
  }

  private CraComarcaHeaderDTO createCraComarcaHeaderDTO(String nomeApresentante,
                                                              Long sequencialRemessaCidade,
                                                              String codIbgeCartorio,
                                                              String codApresentante,
                                                              Long qtdeRegistrosTransacao,
                                                              Long qtdeTitulosRemessa) {
    return CraComarcaHeaderDTO.from(nomeApresentante, sequencialRemessaCidade, codIbgeCartorio,
      codApresentante, qtdeRegistrosTransacao, qtdeTitulosRemessa);
  }

  private List<CraComarcaTransacaoDTO> createCraComarcaTransacaoDTOS(CraComarcaHeaderDTO craComarcaHeaderDTO,
                                                                     EntidadeDTO entidadeDTO,
                                                                     String pracaPagamento,
                                                                     String usarVencimentoBloqueto,
                                                                     List<ProtestoRemessaItem> protestoRemessaItems) {
    // Seeded with the header's record number; incrementAndGet gives the first transaction that
    // number plus one.
    AtomicLong sequencialRegistro = new AtomicLong(craComarcaHeaderDTO.getSequencialRegistro());

    var transacoes = new ArrayList<CraComarcaTransacaoDTO>();
    protestoRemessaItems.forEach(protestoRemessaItem -> {
      // devedores são agrupados pelo título do documento
      // o sequencial de devedores é um contador único para cada título
      AtomicLong sequencialDevedoresNoMesmoTitulo = new AtomicLong(1);
      String numTitulo = String.format("%d%d", protestoRemessaItem.getDocumento(), protestoRemessaItem.getExercicioDocumento());

      Long nossoNumeroPrincipal = null;
      // Scans every row already built for the same title: each match raises the debtor counter and
      // keeps that row's nossoNumero. Example: sorted items A (id 7, title "152023", principal), B
      // (id 9, same title) and C (id 8, "162023") give A debtor 1 with nossoNumero 7 and the term
      // image, B debtor 2 reusing 7 with no image, and C debtor 1 with nossoNumero 8.
      for (CraComarcaTransacaoDTO transacao : transacoes) {
        if (numTitulo.equals(transacao.getNumTitulo())) {
          sequencialDevedoresNoMesmoTitulo.incrementAndGet();
          nossoNumeroPrincipal = transacao.getNossoNumero();
        }
      }

      boolean isPrincipalDevedor = sequencialDevedoresNoMesmoTitulo.get() == 1;
      Long nossoNumero = isPrincipalDevedor ? protestoRemessaItem.getId() : nossoNumeroPrincipal;

      // o termo de protesto só deve ser adicionado para o devedor principal
      String imagemDocumentos = isPrincipalDevedor ? findImagemDocumentos(protestoRemessaItem.getProtesto()) : null;

      transacoes.add(CraComarcaTransacaoDTO.from(protestoRemessaItem, imagemDocumentos,
        craComarcaHeaderDTO.getCodApresentante(), pracaPagamento, entidadeDTO,
        getDataVencimentoTitulo(usarVencimentoBloqueto, protestoRemessaItem),
        sequencialDevedoresNoMesmoTitulo.get(), sequencialRegistro.incrementAndGet(), nossoNumero));
    });

    return transacoes;
  }

  /**
   * Zips the protest term PDF returned by findTermoProtestoS3 under a name built from documento,
   * entidade and exercício, and returns the zip as Base64 text for the transaction row.
   */
  private String findImagemDocumentos(Protesto protesto) {
    var zip = FileUtils.zipBytes(createNomeArquivoZip(protesto), protestoService.findTermoProtestoS3(protesto));

    return Base64.getEncoder().encodeToString(zip);
  }

  /**
   * Each %s uses the value's string form, so the name depends on how those three values print.
   */
  private String createNomeArquivoZip(Protesto protesto) {
    return String.format("termo-protesto_%s_%s_%s.pdf",
                               protesto.getDocumento().getDocumento(),
                               protesto.getEntidade(), protesto.getExercicio());
  }

  /**
   * The trailer's record number counts the transaction records plus one header and one trailer, so
   * 3 transactions give 5; title values are summed from zero, so an empty list gives 0.
   */
  private CraComarcaTraillerDTO createCraComarcaTraillerDTO(CraComarcaHeaderDTO header,
                                                            List<CraComarcaTransacaoDTO> transacoes) {
    Long qtdeHeaders = 1L;
    Long qtdeTraillers = 1L;
    Long sequencialRegistroTrailler = header.getQtdeRegistrosTransacao() + qtdeTraillers + qtdeHeaders;

    BigDecimal somatoriaSaldoTitulo = transacoes.stream()
      .map(CraComarcaTransacaoDTO::getValorTitulo)
      .reduce(BigDecimal.ZERO, BigDecimal::add);

    return CraComarcaTraillerDTO.from(header.getNomeApresentante(), header.getCodApresentante(),
      header.getSomatoriaSeguranca(), sequencialRegistroTrailler, somatoriaSaldoTitulo);
  }

  /**
   * Fails with an EloValidationException when no main entity is found.
   */
  private EntidadeDTO getInfoEntidadePrincipal() {
    return entidadeService.getInfoEntidadePrincipal()
      .orElseThrow(() -> new EloValidationException("Não foi possível encontrar a entidade principal"));
  }

  /**
   * Counts today's remittances of type R and numbers this file one higher; the limit applies only
   * when the parameter is above zero. With a limit of 3, two earlier remittances give sequencial
   * 3, while three give the error.
   */
  private String createNomeArquivoRemessa(String codApresentante) {
    LocalDate dataAtual = LocalDate.now();
    Long qtdRemessaDiaAtual = protestoRemessaRepository.getQtdRemessaPorData(dataAtual, SituacaoProtestoTipoRemessa.R);

    Long qtdMaximaRemessaPorDia = parametroGeralService.getParamValueAsLong(ParametroGeralEnum.QTD_MAX_REMESSA_DIA_PROTESTO,
      ModuloEnum.MODULO_TRIBUTARIO.getValue());
    Long sequencialArquivo = qtdRemessaDiaAtual + 1;

    if (qtdMaximaRemessaPorDia > 0 && qtdRemessaDiaAtual >= qtdMaximaRemessaPorDia) {
      throw new EloValidationException(String.format("A quantidade máxima de remessas para este tipo já foi atingida para a data atual. Quantidade encontrada: %d remessa(s) enviada(s). Limite por dia: %d remessa(s).", qtdRemessaDiaAtual, qtdMaximaRemessaPorDia));
    }

    return createNomeArquivo(TIPO_ARQUIVO_REMESSA, codApresentante, dataAtual, sequencialArquivo);
  }

  /**
   * The sequencial is appended without padding, so 10 adds "10" and the name grows by one
   * character.
   */
  public static String createNomeArquivo(String prefixo, String codApresentante, LocalDate data, long sequencial) {
    return String.format("%s%d", createPrefixoNomeArquivoSemSequencial(prefixo, codApresentante, data), sequencial);
  }

  /**
   * The name is prefix, agreement code, then the date as ddMM.yy with a dot before the two-digit
   * year; prefix "B" and code "123" give "B123" followed by that date part.
   */
  public static String createPrefixoNomeArquivoSemSequencial(String prefixo, String codApresentante, LocalDate data) {
    String dataFormatada = data.format(DateTimeFormatter.ofPattern("ddMM.yy"));
    return String.format("%s%s%s", prefixo, codApresentante, dataFormatada);
  }

  /**
   * JAXB_FRAGMENT leaves out the XML declaration, so the text starts at the root element; any
   * failure becomes an EloValidationException.
   */
  private String marshalEnvio(CraRemessaDTO craRemessaDTO) {
    try {
      JAXBContext jaxbContext = JAXBContext.newInstance(CraRemessaDTO.class);

      Marshaller marshaller = jaxbContext.createMarshaller();
      marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);

      StringWriter stringWriter = new StringWriter();
      marshaller.marshal(craRemessaDTO, stringWriter);

      return stringWriter.toString();
    } catch (Exception e) {
      throw new EloValidationException("Erro ao converter objeto em XML. " + e.getMessage());
    }
  }

  private URL getUrlFrom(String value) {
    try {
      return new URL(value);
    } catch (MalformedURLException mee) {
      throw new EloValidationException("Erro ao converter texto em URL. " + mee.getMessage());
    }
  }

  /**
   * Parses through createSafeSource and turns any failure into an EloValidationException; in
   * enviarRemessa this runs inside the finally block.
   */
  private CraRelatorioRetornoDTO unmarshalRetorno(String xmlRetorno) {
    try {
      JAXBContext jaxbContext = JAXBContext.newInstance(CraRelatorioRetornoDTO.class);
      Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
      return (CraRelatorioRetornoDTO) unmarshaller.unmarshal(createSafeSource(xmlRetorno));
    } catch (Exception e) {
      throw new EloValidationException("Erro ao converter XML de retorno do CRA. " + e.getMessage());
    }
  }

  // parser sem resolução de entidades e DTDs externos
  private SAXSource createSafeSource(String xml) throws JAXBException {
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // Namespace awareness lets JAXB match elements by their namespace.
      factory.setNamespaceAware(true);
      // These turn off external general and parameter entities and the loading of external DTDs; a
      // parser that does not recognise a feature throws a SAXException here, which is rethrown as
      // a JAXBException.
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      return new SAXSource(factory.newSAXParser().getXMLReader(), new InputSource(new StringReader(xml)));
    } catch (ParserConfigurationException | SAXException e) {
      // Wrapping leaves callers with JAXBException as the one exception type to handle.
      throw new JAXBException(e);
    }
  }

  /**
   * Marks the protest of every item GERADO and saves them one group at a time.
   */
  private void updateSituacaoProtestosAfterEnviarRemessa(Map<IbgeGroupDTO, List<ProtestoRemessaItem>> protestosByIbge) {
    for (Map.Entry<IbgeGroupDTO, List<ProtestoRemessaItem>> entry : protestosByIbge.entrySet()) {
      List<ProtestoRemessaItem> protestosRemessaItem = entry.getValue();
      List<Protesto> protestos = protestosRemessaItem.stream()
          .map(ProtestoRemessaItem::getProtesto)
          .collect(Collectors.toList());

      protestos.forEach(p -> p.setSituacao(SituacaoProtesto.GERADO));

      protestoService.saveAll(protestos);
    }
  }

  /**
   * Only comarcas the CRA reported with registrosOk are marked; the others keep their situation,
   * as do all protests when the report or its comarca list is null. Codes go through
   * Long.parseLong, so a non-numeric code throws NumberFormatException.
   */
  private void updateProtestosAfterEnviarRemessa(Map<IbgeGroupDTO, List<ProtestoRemessaItem>> protestosByIbge,
                                                 CraRelatorioRetornoDTO craRelatorioRetornoDTO) {
    if (Objects.nonNull(craRelatorioRetornoDTO) && Objects.nonNull(craRelatorioRetornoDTO.getComarcas())) {
      craRelatorioRetornoDTO.getComarcas().stream()
        .filter(c -> {
          log.debug("Código de Município: {}, Qtde. Registros: {}, Registros Válidos: {}", c.getCodigoMunicipio(), c.getTotalRegistros(), c.isRegistrosOk());
          return c.isRegistrosOk();
        })
        .map(CraComarcaRetornoDTO::getCodigoMunicipio)
        .filter(Objects::nonNull)
        .map(Long::parseLong)
        .forEach(ibge -> {
          // The lookup key is built from the IBGE code alone; when no group answers to it, a
          // warning is logged and that comarca is skipped.
          List<ProtestoRemessaItem> items = protestosByIbge.get(IbgeGroupDTO.builder().ibge(ibge).build());

          if (items == null) {
            log.warn("Nenhum protesto encontrado para o IBGE {}", ibge);
            return;
          }

          List<Protesto> protestos = items.stream()
              .map(ProtestoRemessaItem::getProtesto)
              .collect(Collectors.toList());

          protestos.forEach(p -> p.setSituacao(SituacaoProtesto.GERADO));

          protestoService.saveAll(protestos);
        });
    }
  }

  /**
   * Records the outcome on the remessa: xmlEnvio and xmlRetorno are null on the text-file path,
   * and idArquivo is null on the web-service path.
   */
  private void updateProtestoRemessaAfterEnviarRemessa(ProtestoRemessa protestoRemessa,
                                                       CraRemessaDTO craRemessaDTO,
                                                       String xmlEnvio,
                                                       String xmlRetorno,
                                                       UUID idArquivo) {

    // The send date comes from the first comarca's header, so the remittance needs at least one
    // comarca; with no items get(0) throws IndexOutOfBoundsException.
    protestoRemessa.setArqenvData(LocalDate.parse(craRemessaDTO.getComarcas().get(0).getHeader().getDataEnvioRemessa(),
        DateTimeFormatter.ofPattern("ddMMyyyy")));
    protestoRemessa.setArqenvUsuario(protestoRemessa.getUsuario());
    // getBytes without a charset uses the platform default charset.
    protestoRemessa.setArqenvArquivo(xmlEnvio != null ? xmlEnvio.getBytes() : null);
    protestoRemessa.setArqenvArquivonome(craRemessaDTO.getNomeArquivo());
    protestoRemessa.setTotalRegistros(craRemessaDTO.getTotalRegistros());
    protestoRemessa.setXmlRetorno(xmlRetorno);
    protestoRemessa.setArqenvIdArquivo(idArquivo);

    protestoRemessaRepository.save(protestoRemessa);
  }

  /**
   * Unlike unmarshalRetorno, errors here propagate as the checked JAXBException, which
   * consultarRemessa declares.
   */
  private CraRetornoConsultaDTO unmarshalRetornoConsulta(String xmlRetorno) throws JAXBException {
    JAXBContext jaxbContext = JAXBContext.newInstance(CraRetornoConsultaDTO.class);
    Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
    return (CraRetornoConsultaDTO) unmarshaller.unmarshal(createSafeSource(xmlRetorno));
  }
}
