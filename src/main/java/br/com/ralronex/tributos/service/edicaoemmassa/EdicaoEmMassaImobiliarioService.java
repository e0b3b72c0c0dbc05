/*
 * Validates and applies bulk edits to property registrations (CadastroImobiliario), where each
 * edited field arrives as a string value with an optional origin. validateCamposParaEdicao checks
 * some of the fields against their repositories before any change. It also checks that a chosen
 * condominium matches the district and sector of the records the filter selects.
 * handleChangeCadastro then applies every field to a single registration. It dispatches by origin
 * to a parser and setter, to a repository lookup, or, for fields without an origin, to a saved
 * dynamic answer. Validation is a separate public call that handleChangeCadastro never invokes
 * itself, so callers who want failures reported before any change must call it first.
 */
package br.com.ralronex.tributos.service.edicaoemmassa;

import br.com.ralronex.core.enumerable.common.SimNao;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.validation.EloViolation;
import br.com.ralronex.tributos.domain.CadastroGeralIsencao;
import br.com.ralronex.tributos.domain.Condominio;
import br.com.ralronex.tributos.domain.Isencao;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaTerreno;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.dto.CadastroGeralEdicaoEmMassaDTO;
import br.com.ralronex.tributos.dto.CampoEdicaoEmMassaDTO;
import br.com.ralronex.tributos.dto.CamposEdicaoMassa;
import br.com.ralronex.tributos.dto.EdicaoEmMassaFiltroDTO;
import br.com.ralronex.tributos.repository.BairroRepository;
import br.com.ralronex.tributos.repository.CondominioRepository;
import br.com.ralronex.tributos.repository.EdicaoEmMassaRepository;
import br.com.ralronex.tributos.repository.ImobiliariaRepository;
import br.com.ralronex.tributos.repository.IsencaoRepository;
import br.com.ralronex.tributos.repository.LogradouroRepository;
import br.com.ralronex.tributos.repository.LoteamentoRepository;
import br.com.ralronex.tributos.repository.PessoaRepository;
import br.com.ralronex.tributos.repository.SituacaoImobiliarioRepository;
import br.com.ralronex.tributos.repository.camposdinamicos.RespostaRepository;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service whose public methods each run inside a Spring-managed transaction because of the
 * class-level annotation.
 */
@Slf4j
@Service
@RequiredArgsConstructor
@Transactional
public class EdicaoEmMassaImobiliarioService {

  /**
   * Used only for fields with no origin, whose values are stored as RespostaTerreno rows instead
   * of entity columns.
   */
  private final RespostaRepository respostaRepository;
  private final LogradouroRepository logradouroRepository;
  private final BairroRepository bairroRepository;
  private final LoteamentoRepository loteamentoRepository;
  private final CondominioRepository condominioRepository;
  private final ImobiliariaRepository imobiliariaRepository;
  private final PessoaRepository pessoaRepository;
  private final IsencaoRepository isencaoRepository;
  private final SituacaoImobiliarioRepository situacaoImobiliarioRepository;
  /**
   * Used only by condominium validation, to rerun the filter query and get the records it affects.
   */
  private final EdicaoEmMassaRepository edicaoEmMassaRepository;

  /**
   * Only LOGRADOURO, BAIRRO, SITUACAO and CONDOMINIO values are checked here, and every other
   * origin passes without a check. The first failed lookup throws and ends the loop, so later
   * fields are not checked.
   */
  public void validateCamposParaEdicao(EdicaoEmMassaFiltroDTO filtro) {
    filtro
      .getCamposValues()
      .forEach(
        campo -> {
          // Dynamic fields (no origin) have no check at this stage.
          if (Objects.isNull(campo.getCampo().getOrigemCampo())) return;

          // This is a switch statement, not an expression, so origins without a case simply fall
          // through with no action.
          switch (campo.getCampo().getOrigemCampo()) {
            case LOGRADOURO -> validateLogradouro(campo);
            case BAIRRO -> validateBairro(campo);
            case SITUACAO -> validateSituacao(campo);
            case CONDOMINIO -> validateCondominio(campo, filtro);
          }
        }
      );
  }

  /**
   * Confirms the condominium exists, then compares it against every filtered record that needs a
   * condominium check. All mismatches are collected before throwing, so the single exception lists
   * every offending record with a suggestion for each.
   */
  private void validateCondominio(
    CamposEdicaoMassa campo,
    EdicaoEmMassaFiltroDTO filtro
  ) {
    // A non-numeric value throws NumberFormatException here, before any lookup is made.
    Long id = Long.valueOf(campo.getValor());
    Condominio condominio = condominioRepository
      .findById(id)
      .orElseThrow(
        () ->
          new EloValidationException(
            String.format("Comdomínio %d não encontrado", id)
          )
      );

    // Runs the filter query again, so the check covers the records the filter selects now. Records
    // whose shouldValidateCondominio is false are left out.
    List<CadastroGeralEdicaoEmMassaDTO> imobiliarios = edicaoEmMassaRepository
      .findCadastrosImobiliariosWithFilter(filtro)
      .stream()
      .filter(CadastroGeralEdicaoEmMassaDTO::shouldValidateCondominio)
      .collect(Collectors.toList());

    ArrayList<EloViolation> violations = new ArrayList<>();

    imobiliarios.forEach(
      imobiliario -> {
        // A mismatch on either the sector or the district flags the record, and Objects.equals
        // counts two nulls as equal. Example: a record in district "01" sector "03" against a
        // condominium in district "01" sector "04" produces one violation.
        if (
          !Objects.equals(
            imobiliario.getSetorInscricaoCadastral(),
            condominio.getSetorCodigo()
          ) ||
          !Objects.equals(
            imobiliario.getDistritoInscricaoCadastral(),
            condominio.getDistritoCodigo()
          )
        ) {
          String message = String.format(
            "Imobiliário %d está no distrito %s e setor %s",
            imobiliario.getCadastroGeral(),
            imobiliario.getDistritoInscricaoCadastral(),
            imobiliario.getSetorInscricaoCadastral()
          );
          String suggestion = String.format(
            "Regularize para o distrito %s e setor %s para utilizar o condomínio %d - %s",
            condominio.getDistritoCodigo(),
            condominio.getSetorCodigo(),
            condominio.getCondominio(),
            condominio.getDescricao()
          );
          violations.add(new EloViolation(message, suggestion));
        }
      }
    );
    // An empty list means every checked record matched, or that the filter selected none to check.
    if (!violations.isEmpty()) {
      throw new EloValidationException(
        String.format(
          "Os imobiliários informados não estão no distrito %s e setor %s. Regularize eles para utilizar o condomínio %d.",
          condominio.getDistritoCodigo(),
          condominio.getSetorCodigo(),
          condominio.getCondominio()
        ),
        violations
      );
    }
  }

  /**
   * This method and the two below only prove that the id exists and discard the loaded entity.
   * handleChangeCadastro loads the entity again when it applies the value.
   */
  private void validateSituacao(CamposEdicaoMassa campo) {
    situacaoImobiliarioRepository
      .findById(Long.valueOf(campo.getValor()))
      .orElseThrow(
        () ->
          new EloValidationException(
            String.format(
              "Situação %s não encontrada",
              campo.getValor()
            )
          )
      );
  }

  private void validateBairro(CamposEdicaoMassa campo) {
    bairroRepository
      .findById(Long.valueOf(campo.getValor()))
      .orElseThrow(
        () ->
          new EloValidationException(
            String.format("Bairro %s não encontrado", campo.getValor())
          )
      );
  }

  private void validateLogradouro(CamposEdicaoMassa campo) {
    logradouroRepository
      .findById(Long.valueOf(campo.getValor()))
      .orElseThrow(
        () ->
          new EloValidationException(
            String.format("Logradouro %s não encontrado", campo.getValor())
          )
      );
  }

  /**
   * Applies the fields in list order to one registration, so if two entries target the same field
   * the later one wins. The registration itself is not saved here; only dynamic answers are saved
   * explicitly.
   */
  public void handleChangeCadastro(
    EdicaoEmMassaFiltroDTO filtro,
    CadastroImobiliario cadastro
  ) {
    filtro
      .getCamposValues()
      .forEach(campo -> handleChangeCadastro(cadastro, campo));
  }

  /**
   * Fields with an origin map to one handler each, and any origin without a case is only logged
   * and skipped rather than failing the edit.
   */
  private void handleChangeCadastro(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    if (Objects.nonNull(campo.getCampo().getOrigemCampo())) {
      switch (campo.getCampo().getOrigemCampo()) {
        case LOGRADOURO -> handleChangeLogradouro(cadastro, campo);
        case BAIRRO -> handleChangeBairro(cadastro, campo);
        case SITUACAO -> handleChangeSituacaoImobiliario(cadastro, campo);
        case LOTEAMENTO -> handleChangeLoteamento(cadastro, campo);
        case CONDOMINIO -> handleChangeCondominio(cadastro, campo);
        case IMOBILIARIA -> handleChangeImobiliaria(cadastro, campo);
        case PESSOA -> handleChangePessoa(cadastro, campo);
        case ISENCAO -> handleChangeIsencao(cadastro, campo);
        case COMPLEMENTO -> handleChangeComplemento(cadastro, campo);
        case NUMERO -> handleChangeNumero(cadastro, campo);
        case FACE_QUADRA -> handleChangeFaceQuadra(cadastro, campo);
        case MATRICULA -> handleChangeMatricula(cadastro, campo);
        case DATA_MATRICULA -> handleChangeDataMatricula(cadastro, campo);
        case LIVRO -> handleChangeLivro(cadastro, campo);
        case FOLHA -> handleChangeFolha(cadastro, campo);
        case CARTORIO -> handleChangeCartorio(cadastro, campo);
        case AREA_LOTE -> handleChangeAreaLote(cadastro, campo);
        case AREA_UTIL_LOTE -> handleChangeAreaUtilLote(cadastro, campo);
        case AREA_PRIVATIVA -> handleChangeAreaPrivativa(cadastro, campo);
        case AREA_COMUM -> handleChangeAreaComum(cadastro, campo);
        case AREA_TOTAL_CONSTRUIDA -> handleChangeAreaTotalConstruida(
          cadastro,
          campo
        );
        case PROFUNDIDADE_MEDIA -> handleChangeProfundidadeMedia(
          cadastro,
          campo
        );
        case ANO_ALIQUOTA_PROGRESSIVA -> handleChangeAnoAliquotaProgressiva(
          cadastro,
          campo
        );
        case SUSPENSO_EMISSAO -> handleChangeSuspensoEmissao(cadastro, campo);
        case CORRESPONDENCIA_LOCAL -> handleChangeCorrespondenciaLocal(
          cadastro,
          campo
        );
        case CAUCIONADO -> handleChangeCaucionado(cadastro, campo);
        case IMOVEL_PROPRIO -> handleChangeImovelProprio(cadastro, campo);
        case LIMITA_CERCA_MURO -> handleChangeLimitaCercaMuro(cadastro, campo);
        case CEP -> handleChangeCep(cadastro, campo);
        case LONGITUDE -> handleChangeLongitude(cadastro, campo);
        case LATITUDE -> handleChangeLatitude(cadastro, campo);
        default -> {
          log.info(
            "Origem do campo não encontrada, para o cadastro de id: {} e campo: {}",
            cadastro.getId(),
            campo.getCampo().getId()
          );
        }
      }
    } else {
      // Campos sem origem são campos dinâmicos, gravados como resposta do terreno
      handleChangeRespostaTerreno(cadastro, campo);
    }
  }

  /**
   * Reuses the first existing answer for this registration and field, or starts a new one.
   * Repeated edits therefore update one answer instead of adding another, as long as the query
   * returns the stored answer.
   */
  private void handleChangeRespostaTerreno(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    RespostaTerreno resposta = respostaRepository
      .getRespostasTerrenoFilterByCampo(
        cadastro.getId(),
        campo.getCampo().getId()
      )
      .stream()
      .findFirst()
      .orElse(new RespostaTerreno());

    resposta.setCadastroImobiliario(cadastro);
    resposta.setCampo(CampoEdicaoEmMassaDTO.toEntity(campo.getCampo()));
    resposta.setValor(campo.getValor());

    // For fields with alternatives, the value is read as an alternative id. A non-numeric value
    // throws NumberFormatException, and an id matching no alternative leaves the alternative null
    // while the raw value is still stored.
    if (!campo.getCampo().getAlternativas().isEmpty()) {
      resposta.setAlternativa(
        campo
          .getCampo()
          .getAlternativas()
          .stream()
          .filter(alt -> alt.getId().equals(Long.valueOf(campo.getValor())))
          .findFirst()
          .orElse(null)
      );
    }
    respostaRepository.save(resposta);
  }

  /**
   * Latitude and longitude are stored as the raw string, with no numeric parsing or range check.
   */
  private void handleChangeLatitude(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    cadastro.setLatitude(campo.getValor());
  }

  private void handleChangeLongitude(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    cadastro.setLongitude(campo.getValor());
  }

  private void handleChangeCep(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    // Parsed as a Long, so leading zeros are not kept: "01310100" is stored as 1310100. A
    // non-numeric value throws NumberFormatException.
    cadastro.setCep(Long.valueOf(campo.getValor()));
  }

  private void handleChangeLimitaCercaMuro(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    // This flag and the four below are converted with SimNao.toBoolean, so they all follow the
    // same mapping from the string value.
    cadastro.setLimitaCercaMuro(SimNao.toBoolean(campo.getValor()));
  }

  private void handleChangeImovelProprio(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    cadastro.setImovelProprio(SimNao.toBoolean(campo.getValor()));
  }

  private void handleChangeCaucionado(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    cadastro.setCaucionado(SimNao.toBoolean(campo.getValor()));
  }

  private void handleChangeCorrespondenciaLocal(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    cadastro.setCorrespondenciaLocal(SimNao.toBoolean(campo.getValor()));
  }

  private void handleChangeSuspensoEmissao(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    cadastro.setSuspensoEmissao(SimNao.toBoolean(campo.getValor()));
  }

  private void handleChangeAnoAliquotaProgressiva(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    // A non-numeric value throws NumberFormatException and leaves the field unchanged.
    cadastro.setAnoAliquotaProgressiva(Long.valueOf(campo.getValor()));
  }

  private void handleChangeProfundidadeMedia(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    // new BigDecimal keeps the scale of the text: "12.50" becomes a value with scale 2, not 12.5.
    // Malformed text throws NumberFormatException. The same holds for the four area setters below.
    cadastro.setProfundidadeMedia(new BigDecimal(campo.getValor()));
  }

  private void handleChangeAreaTotalConstruida(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    cadastro.setAreaTotalConstruida(new BigDecimal(campo.getValor()));
  }

  private void handleChangeAreaComum(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    cadastro.setAreaComum(new BigDecimal(campo.getValor()));
  }

  private void handleChangeAreaPrivativa(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    cadastro.setAreaPrivativa(new BigDecimal(campo.getValor()));
  }

  private void handleChangeAreaUtilLote(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    cadastro.setAreaUtilLote(new BigDecimal(campo.getValor()));
  }

  private void handleChangeAreaLote(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    cadastro.setAreaLote(new BigDecimal(campo.getValor()));
  }

  private void handleChangeCartorio(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    // This field and the other text fields below are copied as given, with no trimming or length
    // check.
    cadastro.setCartorio(campo.getValor());
  }

  private void handleChangeFolha(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    cadastro.setFolha(campo.getValor());
  }

  private void handleChangeLivro(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    cadastro.setLivro(campo.getValor());
  }

  private void handleChangeDataMatricula(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    // LocalDate.parse accepts only the ISO year-month-day form, and any other format throws
    // DateTimeParseException.
    cadastro.setDataMatricula(LocalDate.parse(campo.getValor()));
  }

  private void handleChangeMatricula(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    cadastro.setMatricula(campo.getValor());
  }

  private void handleChangeFaceQuadra(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    cadastro.setFaceQuadra(campo.getValor());
  }

  private void handleChangeNumero(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    cadastro.setNumero(campo.getValor());
  }

  private void handleChangeComplemento(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    cadastro.setComplemento(campo.getValor());
  }

  /**
   * A missing exemption throws, unlike the reference lookups further down, which skip silently.
   * With no links, one new link is created. Otherwise every active link gets the new exemption and
   * is marked changed, while inactive links stay as they are. If every link is inactive, nothing
   * changes.
   */
  private void handleChangeIsencao(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    Long id = Long.valueOf(campo.getValor());
    Isencao isencao = isencaoRepository
      .findById(id)
      .orElseThrow(
        () ->
          new EloValidationException(
            String.format("Isenção com id %d não encontrada", id)
          )
      );

    if (cadastro.getCadastroGeralIsencoes().isEmpty()) {
      CadastroGeralIsencao newIsencao = new CadastroGeralIsencao();
      newIsencao.setCadastroGeral(cadastro);
      newIsencao.setIsencao(isencao);
      cadastro.getCadastroGeralIsencoes().add(newIsencao);
      return;
    }

    cadastro
      .getCadastroGeralIsencoes()
      .forEach(
        i -> {
          // Boolean.TRUE.equals treats a null isAtiva result as inactive.
          if (Boolean.TRUE.equals(i.isAtiva())) {
            i.setIsencao(isencao);
            i.setChanged(Boolean.TRUE);
          }
        }
      );
  }

  /**
   * A missing person throws. Otherwise the registration's own person is replaced, along with the
   * person on every owner flagged as principal. Other owners are untouched, and with no principal
   * owner only the registration field changes.
   */
  private void handleChangePessoa(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    Long id = Long.valueOf(campo.getValor());
    Pessoa pessoa = pessoaRepository
      .findById(id)
      .orElseThrow(
        () ->
          new EloValidationException(
            String.format("Pessoa com id %d não encontrada", id)
          )
      );
    cadastro.setPessoa(pessoa);

    cadastro
      .getProprietarios()
      .forEach(
        p -> {
          // A null isPrincipal result counts as not principal.
          if (Boolean.TRUE.equals(p.isPrincipal())) {
            p.setPessoa(pessoa);
            p.setChanged(Boolean.TRUE);
          }
        }
      );
  }

  /**
   * An unknown id is ignored and the current value is kept, with no error. The same applies to the
   * five lookups below. Imobiliaria and Loteamento ids are not checked by
   * validateCamposParaEdicao, so a wrong id for those two has no visible effect.
   */
  private void handleChangeImobiliaria(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    imobiliariaRepository
      .findById(Long.valueOf(campo.getValor()))
      .ifPresent(cadastro::setImobiliaria);
  }

  /**
   * The district and sector match for the new condominium is enforced only by validateCondominio,
   * not at this point.
   */
  private void handleChangeCondominio(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    condominioRepository
      .findById(Long.valueOf(campo.getValor()))
      .ifPresent(cadastro::setCondominio);
  }

  private void handleChangeLoteamento(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    loteamentoRepository
      .findById(Long.valueOf(campo.getValor()))
      .ifPresent(cadastro::setLoteamento);
  }

  private void handleChangeSituacaoImobiliario(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    situacaoImobiliarioRepository
      .findById(Long.valueOf(campo.getValor()))
      .ifPresent(cadastro::setSituacaoImobiliario);
  }

  private void handleChangeBairro(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    bairroRepository
      .findById(Long.valueOf(campo.getValor()))
      .ifPresent(cadastro::setBairro);
  }

  private void handleChangeLogradouro(
    CadastroImobiliario cadastro,
    CamposEdicaoMassa campo
  ) {
    logradouroRepository
      .findById(Long.valueOf(campo.getValor()))
      .ifPresent(cadastro::setLogradouro);
  }
}
