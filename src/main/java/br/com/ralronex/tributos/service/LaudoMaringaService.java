/*
 * Integrates the tax module with a remote laudo service and turns a laudo protocol into a
 * pre-filled CadastroMobiliarioDTO. Credentials and the base URL come from the general parameters,
 * and each remote request first logs in for a new bearer token. The main path is
 * preencherCadastroMobiliario: getLaudoMaringa checks the 'number/year' protocol and fetches the
 * laudo, then cadastroMobiliarioFromLaudo finds or creates the owner Pessoa, copies address and
 * contact data, and links an existing real-estate record. It then adds up to four CNAEs and the
 * partners as Proprietarios. Remote and protocol failures become LaudoMaringaException with
 * BAD_REQUEST, while the nosso número helpers parse fixed positions and raise
 * EloValidationException.
 */
package br.com.ralronex.tributos.service;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static java.lang.Long.valueOf;
import static java.lang.String.format;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;
import static org.springframework.http.HttpHeaders.AUTHORIZATION;
import static org.springframework.http.HttpStatus.BAD_REQUEST;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.enumerable.common.SimNao;
import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.config.HttpEntityFactory;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoEnderecoCorrespondencia;
import br.com.ralronex.tributos.domain.UnidadeFederacao;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliarioCnae;
import br.com.ralronex.tributos.dto.BairroDTO;
import br.com.ralronex.tributos.dto.CadastroMobiliarioDTO;
import br.com.ralronex.tributos.dto.CidadeDTO;
import br.com.ralronex.tributos.dto.LogradouroDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.CadastroImobiliarioDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.PessoaDTO;
import br.com.ralronex.tributos.dto.laudomaringa.LaudoMaringaRequestLogin;
import br.com.ralronex.tributos.dto.laudomaringa.LaudoMaringaResponseLogin;
import br.com.ralronex.tributos.dto.laudomaringa.LaudoMaringaResponseProtocolo;
import br.com.ralronex.tributos.dto.laudomaringa.LaudoMaringaResponseSocio;
import br.com.ralronex.tributos.repository.CadastroGeralRepository;
import br.com.ralronex.tributos.service.exception.LaudoMaringaException;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.EnderecoPessoaRequestDTO;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.IncluirPessoaRequestDTO;

import java.net.URI;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

@Slf4j
@Service
@RequiredArgsConstructor
public class LaudoMaringaService {

  /**
   * City name written into the address of every Pessoa created here, both for the laudo owner and
   * for its partners.
   */
  private static final String CIDADE_MARINGA = "Maringá";

  private final PessoaService pessoaService;
  private final CnaeService cnaeService;
  private final CadastroGeralRepository cadastroGeralRepository;
  private final ParametroGeralService parametroGeralService;

  /**
   * One client serves the login, protocol and partner calls, and each call builds its own URI from
   * the base URL parameter.
   */
  private final RestTemplate restTemplate;

  private String getParametroUsername() {
    return parametroGeralService.getParamValueAsString(
        ParametroGeralEnum.SERVICO_LAUDO_MARINGA_USERNAME, ModuloEnum.MODULO_TRIBUTARIO.getValue());
  }

  private String getParametroPassword() {
    return parametroGeralService.getParamValueAsString(
        ParametroGeralEnum.SERVICO_LAUDO_MARINGA_PASSWORD, ModuloEnum.MODULO_TRIBUTARIO.getValue());
  }

  private String getParametroUrl() {
    return parametroGeralService.getParamValueAsString(
        ParametroGeralEnum.SERVICO_LAUDO_MARINGA_URL, ModuloEnum.MODULO_TRIBUTARIO.getValue());
  }

  /**
   * True only when the stored parameter equals the SIM sigla, so any other stored value counts as
   * not integrated.
   */
  public boolean isIntegradoLaudo() {
    return parametroGeralService
        .getParamValueAsString(
            ParametroGeralEnum.INTEGRADO_LAUDO_MARINGA, ModuloEnum.MODULO_TRIBUTARIO.getValue())
        .equals(SimNao.SIM.getSigla());
  }

  public Long getParametroDividaLaudo() {
    return parametroGeralService.getParamValueAsLong(
        ParametroGeralEnum.GUIA_LAUDO_MARINGA, ModuloEnum.MODULO_TRIBUTARIO.getValue());
  }

  /**
   * Checks the four characters at positions 4 to 7 against the constant. Null or strings shorter
   * than 8 give false rather than an exception. For example, '00018899000000042' matches.
   */
  public boolean isNossoNumeroLaudo(String nossoNumero) {
    String NOSSO_NUMERO_LAUDO = "8899";
    return nossoNumero != null
        && nossoNumero.length() >= 8
        && NOSSO_NUMERO_LAUDO.equals(nossoNumero.substring(4, 8));
  }

  private String getUrlLogin() {
    return getParametroUrl() + "/auth/login";
  }

  /**
   * The protocol goes into the query unencoded, so '123/45' is sent as id=123/45. Characters that
   * are illegal in a URI make new URI throw, and the caller wraps that error.
   */
  private String getUrlProtocolo(String protocolo) {
    return getParametroUrl() + "/contribuintes/protocolos?id=" + protocolo;
  }

  private String getUrlSocio(String protocolo) {
    return getParametroUrl() + "/socios/protocolos?id=" + protocolo;
  }

  /**
   * Posts the username and password as a JSON body to the login path and returns the bearer token.
   * Nothing is cached, so every protected call below logs in again first.
   */
  protected String getToken() {

    try {
      String url = this.getUrlLogin();
      String username = this.getParametroUsername();
      String password = this.getParametroPassword();

      URI uri = new URI(url);

      log.info("Buscando token de autenticação do serviço de laudo... Url: {}", uri);
      ResponseEntity<LaudoMaringaResponseLogin> response =
          restTemplate.exchange(
              uri,
              HttpMethod.POST,
              HttpEntityFactory.createJsonHttpEntity(new LaudoMaringaRequestLogin(username, password)),
              LaudoMaringaResponseLogin.class);
      // The token sits inside a nested token object. A missing body or token throws a
      // NullPointerException, which the catch turns into a LaudoMaringaException like any other
      // failure.
      return response.getBody().getToken().getToken();
    } catch (Exception ex) {
      log.error("Erro ao buscar token de autenticação do serviço de laudo", ex);
      throw new LaudoMaringaException(BAD_REQUEST, ex.getMessage(), ex);
    }
  }

  /**
   * Validates the protocol, fetches the laudo with a bearer token, and stamps the parsed number
   * and year onto the response body. Every failure inside the try, including the format check,
   * leaves as LaudoMaringaException with BAD_REQUEST and the original message.
   */
  public LaudoMaringaResponseProtocolo getLaudoMaringa(String protocolo) {
    try {
      // matches() needs the whole string to be digits, a slash and digits. '123/45' passes, while
      // '123/45x', '/45' and '123' are rejected.
      Pattern pattern = Pattern.compile("(\\d+)\\/(\\d+)");
      Matcher matcher = pattern.matcher(protocolo);
      if (!matcher.matches()) {
        log.error("O protocolo informado não está no formato esperado: {}", protocolo);
        // This exception is caught by the catch below and wrapped again, and its message is kept
        // as the new message.
        throw new LaudoMaringaException(BAD_REQUEST, "Protocolo inválido. Formato esperado: 'número/ano'.");
      }
      String url = this.getUrlProtocolo(protocolo);
      URI uri = new URI(url);

      log.info("Buscando laudo de Maringá... Url: {}", uri);
      HttpHeaders headers = new HttpHeaders();
      headers.setContentType(MediaType.APPLICATION_JSON);
      headers.setAccept(List.of(MediaType.APPLICATION_JSON));
      // Calls the login endpoint right here, so a login failure aborts this request before the
      // laudo is fetched.
      headers.set(AUTHORIZATION, "Bearer " + this.getToken());

      HttpEntity<LaudoMaringaResponseProtocolo> request = new HttpEntity<>(headers);

      ResponseEntity<LaudoMaringaResponseProtocolo> response =
          restTemplate.exchange(uri, HttpMethod.GET, request, LaudoMaringaResponseProtocolo.class);

      LaudoMaringaResponseProtocolo laudoMaringaResponseProtocolo = response.getBody();
      // For '123/45', laudo becomes 123 and exercicioLaudo becomes 45. A digit run too long for a
      // Long throws only here, after the remote call has already been made.
      laudoMaringaResponseProtocolo.setLaudo(valueOf(matcher.group(1)));
      laudoMaringaResponseProtocolo.setExercicioLaudo(valueOf(matcher.group(2)));

      return laudoMaringaResponseProtocolo;
    } catch (Exception ex) {
      log.error("Erro ao buscar as informações de laudo de Maringá", ex);
      throw new LaudoMaringaException(BAD_REQUEST, ex.getMessage(), ex);
    }
  }

  /**
   * Same request pattern as getLaudoMaringa, but the protocol format is not checked and the body
   * is returned as received.
   */
  protected LaudoMaringaResponseSocio getSocioLaudoMaringa(String protocolo) {
    try {
      String url = this.getUrlSocio(protocolo);
      URI uri = new URI(url);

      log.info("Buscando sócios do laudo de Maringá... Url: {}", uri);
      HttpHeaders headers = new HttpHeaders();
      headers.setContentType(MediaType.APPLICATION_JSON);
      headers.setAccept(List.of(MediaType.APPLICATION_JSON));
      headers.set(AUTHORIZATION, "Bearer " + this.getToken());

      HttpEntity<LaudoMaringaResponseSocio> request = new HttpEntity<>(headers);

      ResponseEntity<LaudoMaringaResponseSocio> response =
          restTemplate.exchange(uri, HttpMethod.GET, request, LaudoMaringaResponseSocio.class);

      return response.getBody();
    } catch (Exception ex) {
      log.error("Erro ao buscar os sócios do laudo de Maringá", ex);
      throw new LaudoMaringaException(BAD_REQUEST, ex.getMessage(), ex);
    }
  }

  /**
   * Returns the existing Pessoa with the laudo's CNPJ/CPF. If there is none, it registers a new
   * one from the laudo data and returns what incluirPessoa gives back. A blank CNPJ/CPF is
   * rejected before any lookup.
   */
  private Pessoa findPessoa(LaudoMaringaResponseProtocolo laudoMaringaResponseProtocolo) {
    String cnpjCpfEmpresa = laudoMaringaResponseProtocolo.getItem().getCnpjCpfEmpresa();
    if (StringUtils.isBlank(cnpjCpfEmpresa)) {
      throw new LaudoMaringaException(BAD_REQUEST, "CnpjCpf inválido no laudo de Maringá.");
    }

    Pessoa pessoa = pessoaService.findByCnpjCpf(cnpjCpfEmpresa);

    if (nonNull(pessoa)) {
      return pessoa;
    } else {
      IncluirPessoaRequestDTO incluirPessoa = new IncluirPessoaRequestDTO();
      incluirPessoa.setCnpjCpf(laudoMaringaResponseProtocolo.getItem().getCnpjCpfEmpresa());
      incluirPessoa.setNome(laudoMaringaResponseProtocolo.getItem().getNomeRazaoSocial());
      incluirPessoa.setNomeFantasia(laudoMaringaResponseProtocolo.getItem().getNomeFantasia());
      incluirPessoa.setTipoPessoa(
          TipoPessoa.fromString(laudoMaringaResponseProtocolo.getItem().getTipoPessoa()));
      // Origin marker written on every person this class creates, so these records can be told
      // apart from ones entered by hand.
      incluirPessoa.setActiveFormOrigem("Laudo Maringá");

      EnderecoPessoaRequestDTO endereco = new EnderecoPessoaRequestDTO();
      endereco.setCidade(CIDADE_MARINGA);
      endereco.setLogradouro(laudoMaringaResponseProtocolo.getItem().getLogradouroDescricao());
      endereco.setBairro(laudoMaringaResponseProtocolo.getItem().getBairro());
      endereco.setCep(laudoMaringaResponseProtocolo.getItem().getCep());
      endereco.setNumero(laudoMaringaResponseProtocolo.getItem().getNumero());
      endereco.setComplemento(laudoMaringaResponseProtocolo.getItem().getComplemento());

      // The single laudo address is appended to the request's address list, with the city fixed to
      // Maringá whatever the laudo says.
      incluirPessoa.getEnderecos().getItems().add(endereco);

      return pessoaService.incluirPessoa(incluirPessoa);
    }
  }

  /**
   * Builds the protocol as 'laudo/exercicio', so laudo 123 and year 45 give '123/45'. A null
   * argument formats as 'null', which then fails the protocol pattern in getLaudoMaringa.
   */
  public Pessoa findPessoaByLaudoMaringa(Long laudo, Long exercicioLaudo) {
    String protocolo = format("%d/%d", laudo, exercicioLaudo);
    log.info("Buscando pessoa pelo laudo de Maringá com protocolo: {}", protocolo);

    LaudoMaringaResponseProtocolo laudoMaringaResponseProtocolo = this.getLaudoMaringa(protocolo);
    return findPessoa(laudoMaringaResponseProtocolo);
  }

  /**
   * Strips every non-digit from the code, so '4711-3/02' becomes '4711302', then looks it up. A
   * null, blank or unknown code adds nothing, because a null lookup result empties the Optional.
   */
  private void preencherCnae(
      CadastroMobiliario cadastroMobiliario,
      CadastroMobiliarioDTO cadastroMobiliarioDTO,
      String codigoCnae,
      Boolean principal) {
    Optional.ofNullable(codigoCnae)
        .filter(StringUtils::isNotBlank)
        .map(s -> s.replaceAll("[^0-9]+", ""))
        .map(cnaeService::findByCodigo)
        .ifPresent(
            cnae -> {
              CadastroMobiliarioCnae mobiliarioCnae = new CadastroMobiliarioCnae();
              mobiliarioCnae.setCadastroMobiliario(cadastroMobiliario);
              mobiliarioCnae.setCnae(cnae);
              // The cadastroMobiliario back-reference must already exist, which is why the caller
              // runs toEntity before calling this method.
              mobiliarioCnae.setCnaePrincipal(principal);
              cadastroMobiliarioDTO.getCadastroMobiliarioCnaes().add(mobiliarioCnae);
            });
  }

  /**
   * Adds one Proprietario per partner that has a CNPJ/CPF, creating missing people the same way
   * findPessoa does. Partners are not de-duplicated, so a repeated CNPJ/CPF yields two entries.
   */
  protected void preencherSocios(
      CadastroMobiliario cadastroMobiliario,
      CadastroMobiliarioDTO cadastroMobiliarioDTO,
      String protocolo) {

    LaudoMaringaResponseSocio laudoMaringaResponseSocio = this.getSocioLaudoMaringa(protocolo);

    if (laudoMaringaResponseSocio.getItems().isEmpty()) {
      // O laudo não possui sócios
      log.info("Nenhum sócio encontrado no laudo de Maringá para o protocolo: {}", protocolo);
      return;
    }

    // A mutable holder is needed because the lambda cannot reassign a local variable. It starts
    // TRUE so the first kept partner is the principal one.
    AtomicReference<Boolean> principal = new AtomicReference<>(TRUE);
    laudoMaringaResponseSocio
        .getItems()
        .forEach(
            socioItem -> {
              String cnpjCpf = socioItem.getCnpjCpf();

              if (StringUtils.isBlank(cnpjCpf)) {
                log.warn(
                    "Sócio do laudo de Maringá sem CNPJ/CPF. Ignorando sócio: {}", socioItem);
                // A skipped partner does not use up the principal flag. If the first item is
                // blank, the second item becomes principal.
                return;
              }

              Pessoa pessoa = pessoaService.findByCnpjCpf(cnpjCpf);
              if (isNull(pessoa)) {
                IncluirPessoaRequestDTO incluirPessoa = new IncluirPessoaRequestDTO();
                incluirPessoa.setCnpjCpf(socioItem.getCnpjCpf());
                incluirPessoa.setNome(socioItem.getNome());
                incluirPessoa.setTipoPessoa(TipoPessoa.fromString(socioItem.getTipoPessoa()));
                incluirPessoa.setActiveFormOrigem("Laudo Maringá");

                EnderecoPessoaRequestDTO endereco = new EnderecoPessoaRequestDTO();
                endereco.setCidade(CIDADE_MARINGA);
                endereco.setLogradouro(socioItem.getLogradouroDescricao());
                endereco.setBairro(socioItem.getBairro());
                endereco.setCep(socioItem.getCep());
                endereco.setNumero(socioItem.getNumero());
                endereco.setComplemento(socioItem.getComplemento());

                incluirPessoa.getEnderecos().getItems().add(endereco);

                pessoa = pessoaService.incluirPessoa(incluirPessoa);
              }

              Proprietario proprietario = new Proprietario();
              proprietario.setPessoa(pessoa);
              proprietario.setCadastroGeral(cadastroMobiliario);
              proprietario.setPrincipal(principal.get());
              cadastroMobiliarioDTO.getProprietarios().add(proprietario);

              // Cleared only after a partner has been added, so with partners A, B and C only A is
              // principal.
              principal.set(FALSE);
            });
  }

  /**
   * Fills the DTO in a fixed order. The person's main address comes first, and then the laudo
   * values override it. The entity is built next, and finally the CNAEs and partners, which
   * reference that entity.
   */
  protected CadastroMobiliarioDTO cadastroMobiliarioFromLaudo(
      LaudoMaringaResponseProtocolo laudoMaringaResponseProtocolo) {

    CadastroMobiliarioDTO cadastroMobiliarioDTO = new CadastroMobiliarioDTO();
    cadastroMobiliarioDTO.setExercicioLaudo(laudoMaringaResponseProtocolo.getExercicioLaudo());
    cadastroMobiliarioDTO.setLaudo(laudoMaringaResponseProtocolo.getLaudo());

    Pessoa pessoa = findPessoa(laudoMaringaResponseProtocolo);
    cadastroMobiliarioDTO.setPessoa(PessoaDTO.from(pessoa));

    if (nonNull(pessoa)) {
      // A person with no main address leaves the DTO address empty, apart from any number and
      // complement taken from the laudo below.
      Optional.ofNullable(pessoa.getEnderecoPrincipal())
          .ifPresent(
              enderecoPrincipal -> {
                cadastroMobiliarioDTO.setCidade(CidadeDTO.from(enderecoPrincipal.getCidade()));
                cadastroMobiliarioDTO.setLogradouro(
                    LogradouroDTO.from(enderecoPrincipal.getLogradouro()));
                cadastroMobiliarioDTO.setBairro(BairroDTO.from(enderecoPrincipal.getBairro()));
                cadastroMobiliarioDTO.setCep(enderecoPrincipal.getCep());
                cadastroMobiliarioDTO.setNumero(enderecoPrincipal.getNumero());
                cadastroMobiliarioDTO.setComplemento(enderecoPrincipal.getComplemento());
                cadastroMobiliarioDTO.setTipoEnderecoCorrespondencia(
                    TipoEnderecoCorrespondencia.ENDERECO_PESSOA);
                Optional.ofNullable(enderecoPrincipal.getUnidadeFederacao())
                    .map(UnidadeFederacao::getUnidadeFederacao)
                    .ifPresent(cadastroMobiliarioDTO::setUfCorrespondencia);
              });
    }

    if (StringUtils.isNotBlank(laudoMaringaResponseProtocolo.getItem().getTelefone())) {
      cadastroMobiliarioDTO.setTelefone(laudoMaringaResponseProtocolo.getItem().getTelefone());
    }

    if (StringUtils.isNotBlank(laudoMaringaResponseProtocolo.getItem().getAtividadePrincipal())) {
      cadastroMobiliarioDTO.setAtividadePrincipal(
          laudoMaringaResponseProtocolo.getItem().getAtividadePrincipal());
    }

    // Non-blank laudo values replace the number and complement copied from the person's address.
    // Blank ones keep the person's values.
    Optional.ofNullable(laudoMaringaResponseProtocolo.getItem().getNumero())
        .filter(StringUtils::isNotBlank)
        .ifPresent(cadastroMobiliarioDTO::setNumero);

    Optional.ofNullable(laudoMaringaResponseProtocolo.getItem().getComplemento())
        .filter(StringUtils::isNotBlank)
        .ifPresent(cadastroMobiliarioDTO::setComplemento);

    // The real-estate registration must be numeric text. Otherwise Long.valueOf throws a
    // NumberFormatException, which this method does not catch.
    if (StringUtils.isNotBlank(laudoMaringaResponseProtocolo.getItem().getCadastroImobiliario())) {
      Optional<CadastroGeral> cadastroImibiliario =
          cadastroGeralRepository.findOneByTipoCadastroAndCadastroGeral(
              TipoCadastro.IMOBILIARIO,
              Long.valueOf(laudoMaringaResponseProtocolo.getItem().getCadastroImobiliario()));

      // A registration that is not found is only logged, and the DTO is left without a linked
      // real-estate record.
      if (!cadastroImibiliario.isPresent()) {
        log.info(
            "O cadastro imobiliário {} informado no laudo de Maringá não foi encontrado no sistema.",
            laudoMaringaResponseProtocolo.getItem().getCadastroImobiliario());
      }

      cadastroImibiliario.ifPresent(
          cadastro -> {
            CadastroImobiliarioDTO cadastroImobiliarioDTO = new CadastroImobiliarioDTO();
            cadastroImobiliarioDTO.setId(cadastro.getId());
            cadastroImobiliarioDTO.setTipoCadastro(TipoCadastro.IMOBILIARIO);
            cadastroImobiliarioDTO.setCadastroGeral(cadastro.getCadastroGeral());

            cadastroMobiliarioDTO.setCadastroImobiliario(cadastroImobiliarioDTO);
            cadastroMobiliarioDTO.setTipoCadastroSelecionado(
                String.valueOf(TipoCadastro.IMOBILIARIO.getValue()));
          });
    }

    // Built after all scalar fields are set, so the CNAE and partner links below point at an
    // entity that already holds the laudo data.
    CadastroMobiliario cadastroMobiliario = cadastroMobiliarioDTO.toEntity();

    // CNAE 1 is the only one marked principal, and codes 2 to 4 are added as secondary. Blank
    // slots are skipped, so the list holds between zero and four entries.
    this.preencherCnae(
        cadastroMobiliario,
        cadastroMobiliarioDTO,
        laudoMaringaResponseProtocolo.getItem().getCodigoCnae1(),
        TRUE);
    this.preencherCnae(
        cadastroMobiliario,
        cadastroMobiliarioDTO,
        laudoMaringaResponseProtocolo.getItem().getCodigoCnae2(),
        FALSE);
    this.preencherCnae(
        cadastroMobiliario,
        cadastroMobiliarioDTO,
        laudoMaringaResponseProtocolo.getItem().getCodigoCnae3(),
        FALSE);
    this.preencherCnae(
        cadastroMobiliario,
        cadastroMobiliarioDTO,
        laudoMaringaResponseProtocolo.getItem().getCodigoCnae4(),
        FALSE);

    // The partner lookup uses the item's idProtocolo field, not the protocol string the caller
    // passed in.
    this.preencherSocios(
        cadastroMobiliario, cadastroMobiliarioDTO, laudoMaringaResponseProtocolo.getItem().getIdProtocolo());

    return cadastroMobiliarioDTO;
  }

  /**
   * Public entry point that runs the fetch and then the mapping. It fails with
   * LaudoMaringaException before any person is created if the protocol or the remote call is bad.
   */
  public CadastroMobiliarioDTO preencherCadastroMobiliario(String protocolo) {
    LaudoMaringaResponseProtocolo laudoMaringaResponseProtocolo = this.getLaudoMaringa(protocolo);
    return this.cadastroMobiliarioFromLaudo(laudoMaringaResponseProtocolo);
  }

  /**
   * Reads characters 8 to 16. For '00018899000000042' that is '000000042', which gives 42.
   */
  public Long extrairNumeroLaudoByNossoNumero(String nossoNumero) {
    return extrairLongValido(nossoNumero, 8, 17, "número do laudo");
  }

  /**
   * Reads characters 0 to 3. For '00018899000000042' that is '0001', which gives 1.
   */
  public Long extrairExercicioLaudoByNossoNumero(String nossoNumero) {
    return extrairLongValido(nossoNumero, 0, 4, "exercício do laudo");
  }

  /**
   * Parses texto.substring(start, end) as a positive long, and characters past end are ignored. A
   * null value, a value too short, text that is not a number, and zero or negative values all lead
   * to the same EloValidationException, which names the field and the full input.
   */
  private Long extrairLongValido(String texto, int start, int end, String campo) {
    try {
      if (texto == null || texto.length() < end) throw new IllegalArgumentException();
      String trecho = texto.substring(start, end);
      long valor = Long.parseLong(trecho);
      if (valor <= 0) throw new IllegalArgumentException();
      return valor;
    } catch (Exception e) {
      throw new EloValidationException(
          String.format("Valor inválido para o %s: '%s'.", campo, texto));
    }
  }
}
