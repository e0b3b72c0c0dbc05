package br.com.ralronex.tributos.service.ws.rest;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.config.HttpEntityFactory;
import br.com.ralronex.tributos.config.TributosProperties;
import br.com.ralronex.tributos.domain.ImobiliarioItbi;
import br.com.ralronex.tributos.domain.ParametroItbi;
import br.com.ralronex.tributos.domain.ProprietarioItbi;
import br.com.ralronex.tributos.dto.BloquetoDTO;
import br.com.ralronex.tributos.dto.GerarDebitoRequestDTO;
import br.com.ralronex.tributos.dto.GerarDebitoResponseDTO;
import br.com.ralronex.tributos.dto.ReceitaValorItbiDTO;
import br.com.ralronex.tributos.repository.ImobiliarioItbiRepository;
import br.com.ralronex.tributos.service.AiseBloquetoService;
import br.com.ralronex.tributos.service.AiseDebitoService;
import br.com.ralronex.tributos.service.exception.ImobiliarioItbiException;
import br.com.ralronex.tributos.service.ws.AiseItbiService;
import br.com.ralronex.tributos.ws.domain.LoginRespostaRest;
import br.com.ralronex.tributos.ws.rest.dto.DebitoItbiDTO;
import br.com.ralronex.tributos.ws.rest.dto.TransferenciaItbiDTO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Service
@AllArgsConstructor
public class AiseItbiServiceRest implements AiseItbiService {

  private final RestTemplate restTemplate;
  private final AiseLoginServiceRest aiseLoginServiceRest;
  private final TributosProperties tributosProperties;
  private final ImobiliarioItbiRepository imobiliarioItbiRepository;
  private final AiseDebitoService debitoService;
  private final AiseBloquetoService aiseBloquetoService;

  @Override
  public void transferir(Long idItbi, String usuario) {
    LoginRespostaRest loginResposta = aiseLoginServiceRest.login();
    HttpHeaders headers = new HttpHeaders();
    headers.setContentType(MediaType.APPLICATION_JSON);
    headers.set("Authorization", "Bearer " + loginResposta.getIdToken());

    restTemplate.exchange(
        tributosProperties.getAise().getWsBaseUrl() + "/datasnap/rest/titbi/transferir/",
        HttpMethod.POST,
        HttpEntityFactory.createHttpEntity(TransferenciaItbiDTO.from(idItbi, usuario), headers),
        Void.class);
  }

  @Override
  public void cancelar(Long idItbi, String usuario, String obsCancelamento,
                       Long motivoDesconto) {

    LoginRespostaRest loginResposta = aiseLoginServiceRest.login();
    HttpHeaders headers = new HttpHeaders();
    headers.setContentType(MediaType.APPLICATION_JSON);
    headers.set("Authorization", "Bearer " + loginResposta.getIdToken());

    restTemplate.exchange(
        tributosProperties.getAise().getWsBaseUrl() + "/datasnap/rest/titbi/cancelar/",
        HttpMethod.POST,
        HttpEntityFactory.createHttpEntity(
            TransferenciaItbiDTO.from(idItbi, usuario, obsCancelamento, motivoDesconto), headers),
        Void.class);
  }

  /**
   * The remote debt is created first. The ITBI is marked as generated and saved only after AISE
   * answers, so a failed call leaves the ITBI unchanged. A failed save after a successful call
   * leaves the debt in AISE without the local mark.
   */
  @Override
  public GerarDebitoResponseDTO gerarDebito(Long id, GerarDebitoRequestDTO gerarDebitoRequestDTO) {
    ImobiliarioItbi itbi = imobiliarioItbiRepository.findOne(id);

    GerarDebitoRequestDTO sendGerarDebitoRequestDTO = criarGerarDebitoRequest(itbi, gerarDebitoRequestDTO);
    GerarDebitoResponseDTO gerarDebitoResponseDTO = debitoService.geraDebito(sendGerarDebitoRequestDTO);
    itbi.setSubDivida(gerarDebitoResponseDTO.getSubDivida());
    itbi.setDebitoGerado(true);
    imobiliarioItbiRepository.save(itbi);

    return gerarDebitoResponseDTO;
  }

  /**
   * Most fields come from the stored ITBI. The caller supplies only the user, the note and the
   * optional exemption fields. The four amounts are sent as zero because the values travel in the
   * revenue list.
   */
  private GerarDebitoRequestDTO criarGerarDebitoRequest(ImobiliarioItbi itbi, GerarDebitoRequestDTO dto) {

    final GerarDebitoRequestDTO gerarDebitoRequestDTO = new GerarDebitoRequestDTO();
    gerarDebitoRequestDTO.setTipoCadastro(itbi.getTipoCadastro().getValue());
    gerarDebitoRequestDTO.setCadastroGeral(itbi.getCadastroGeral());
    gerarDebitoRequestDTO.setExercicio(itbi.getExercicio());
    gerarDebitoRequestDTO.setEntidade(itbi.getEntidade());
    gerarDebitoRequestDTO.setGuiaRecolhimento(itbi.getGuiaRecolhimento());
    gerarDebitoRequestDTO.setDataLancamento(itbi.getDataLancamento());
    gerarDebitoRequestDTO.setDataVencimento(itbi.getDataVencimento());
    gerarDebitoRequestDTO.setTelaOrigemDebito("ITBI Online");
    gerarDebitoRequestDTO.setReceitaLista(montarReceitaLista(itbi));
    gerarDebitoRequestDTO.setUsuario(dto.getUsuario());
    gerarDebitoRequestDTO.setObservacao(dto.getObservacao());
    gerarDebitoRequestDTO.setIdImobiliarioItbi(itbi.getId());
    gerarDebitoRequestDTO.setValorPrincipal(BigDecimal.ZERO);
    gerarDebitoRequestDTO.setValorJuros(BigDecimal.ZERO);
    gerarDebitoRequestDTO.setValorMulta(BigDecimal.ZERO);
    gerarDebitoRequestDTO.setValorCorrecao(BigDecimal.ZERO);

    // A null optional field leaves the value the new DTO already holds.
    Optional.ofNullable(dto.getValorIsencao()).ifPresent(gerarDebitoRequestDTO::setValorIsencao);
    Optional.ofNullable(dto.getObservacaoIsencao()).ifPresent(gerarDebitoRequestDTO::setObservacaoIsencao);
    Optional.ofNullable(dto.getConstituiDebito()).ifPresent(gerarDebitoRequestDTO::setConstituiDebito);

    return gerarDebitoRequestDTO;
  }

  /**
   * Normal, exemption and partilha types give one revenue. Financed and consent types give two,
   * and the second uses the financed value and base. Any other type is rejected with BAD_REQUEST.
   */
  public String montarReceitaLista(ImobiliarioItbi itbi) {
    ParametroItbi paramItbi = itbi.getParametroItbi();

    final List<ReceitaValorItbiDTO> receitasItbi = new ArrayList<>();
    if (itbi.getTipoItbi().isNormal() || itbi.getTipoItbi().isIsencao()
        || itbi.getTipoItbi().isPartilha()) {
      receitasItbi.add(new ReceitaValorItbiDTO(paramItbi.getTributoPadrao(), itbi.getValor(),
          itbi.getBaseCalculo()));
    } else if (itbi.getTipoItbi().isFinanciado()) {
      receitasItbi.add(new ReceitaValorItbiDTO(paramItbi.getTributoAVista(), itbi.getValor(),
          itbi.getBaseCalculo()));
      receitasItbi.add(new ReceitaValorItbiDTO(paramItbi.getTributoFinanciado(),
          itbi.getValorFinanciado(), itbi.getBaseCalculoFinanciado()));
    } else if (itbi.getTipoItbi().isAnuencia()) {
      receitasItbi.add(new ReceitaValorItbiDTO(paramItbi.getTributoPadrao(), itbi.getValor(),
          itbi.getBaseCalculo()));
      receitasItbi.add(new ReceitaValorItbiDTO(paramItbi.getTributoAnuencia(),
          itbi.getValorFinanciado(), itbi.getBaseCalculoFinanciado()));
    } else {
      throw new ImobiliarioItbiException(HttpStatus.BAD_REQUEST,
          String.format("O tipo de Itbi %s não é suportado.",
              itbi.getTipoItbi().getDescricao()));
    }

    // Entries with the same revenue code are summed into one, for example when the default tax and
    // the consent tax are configured with the same code.
    final List<ReceitaValorItbiDTO> receitasItbiAgrupadas = agruparReceitasItbi(receitasItbi);

    return montarReceitasAise(receitasItbiAgrupadas);
  }

  /**
   * Concatenates the entries in the order the grouping returns them. An empty list gives "".
   */
  private String montarReceitasAise(List<ReceitaValorItbiDTO> receitasItbiAgrupadas) {
    return receitasItbiAgrupadas.stream().map(this::addReceita)
        .reduce("", (accum, elemento) -> accum + elemento);
  }

  /**
   * groupingBy gives no ordering guarantee, so the output order may differ from the input order.
   * Optional::get cannot fail because every group has at least one element.
   */
  private List<ReceitaValorItbiDTO> agruparReceitasItbi(List<ReceitaValorItbiDTO> receitasItbi) {
    return receitasItbi.stream()
        .collect(Collectors.groupingBy(ReceitaValorItbiDTO::getReceita, somandoValor()))
        .values().stream().map(Optional::get).collect(Collectors.toList());
  }

  /**
   * The first element of each group is mutated in place to hold the totals. A null valor or
   * baseCalculo fails here.
   */
  private Collector<ReceitaValorItbiDTO, ?, Optional<ReceitaValorItbiDTO>> somandoValor() {
    return Collectors.reducing((accum, element) -> {
      accum.setValor(accum.getValor().add(element.getValor()));
      accum.setBaseCalculo(accum.getBaseCalculo().add(element.getBaseCalculo()));
      return accum;
    });
  }

  /**
   * The pt-BR locale writes a decimal comma with no grouping, and values are rounded to two
   * places. For example, receita 101, valor 1234.5 and base 50000 give
   * "101|1234,50|0|0|0|50000,00;".
   */
  private String addReceita(ReceitaValorItbiDTO receita) {
    final Locale locale = new Locale("pt", "BR");
    return String.format(locale, "%s|%.2f|0|0|0|%.2f;", receita.getReceita(), receita.getValor(),
        receita.getBaseCalculo());
  }

  /**
   * Checks run in a fixed order: the ITBI exists, it has a parameter, a debt was generated, a slip
   * model is configured, then the main buyer is present. Only the last check throws
   * EloValidationException.
   */
  @Override
  public BloquetoDTO gerarBloqueto(Long idSequencia, String usuario) {
    ImobiliarioItbi itbi = imobiliarioItbiRepository.findById(idSequencia).orElseThrow(() ->
        new ImobiliarioItbiException(HttpStatus.BAD_REQUEST,
            String.format("Não foi encontrado ITBI com sequência %d", idSequencia)));

    if (itbi.getParametroItbi() == null) {
      throw new ImobiliarioItbiException(HttpStatus.BAD_REQUEST,
          String.format("Não há parâmetro configurado para o ITBI com sequência %d", idSequencia));
    }

    // The debt id is read by a separate query, so the ITBI entity is not relied on for it.
    Long idDebito = imobiliarioItbiRepository.findIdDebitoById(idSequencia);

    if (idDebito == null) {
      throw new ImobiliarioItbiException(HttpStatus.BAD_REQUEST,
          String.format("Não há débito gerado para o ITBI com sequência %d", idSequencia));
    }

    if (Objects.isNull(itbi.getParametroItbi().getModeloBoleto())) {
      throw new ImobiliarioItbiException(HttpStatus.BAD_REQUEST,
          String.format("O parametro de itbi %s não possui o relatório de boleto configurado.",
              itbi.getParametroItbi().getId()));
    }

    ProprietarioItbi compradorPrincipal = Optional.ofNullable(itbi.getCompradorPrincipal())
        .orElseThrow(() -> new EloValidationException("Necessário definir o comprador principal"));

    DebitoItbiDTO debitoItbi = new DebitoItbiDTO();
    debitoItbi.setIdDebito(idDebito);
    debitoItbi.setIdSequencia(idSequencia);
    debitoItbi.setTipoRelatorioBloqueto(itbi.getParametroItbi().getModeloBoleto().getTipoRelatorio());
    debitoItbi
        .setRelatorioBloqueto((long) itbi.getParametroItbi().getModeloBoleto().getRelatorio().intValue());
    debitoItbi.setUsuario(usuario);
    debitoItbi.setPessoaCompradorPrincipal(compradorPrincipal.getId().getPessoa().getId());

    return aiseBloquetoService.geraBloquetoItbi(debitoItbi);
  }
}
