/*
 * Converts a rural property registration between its persistence entity and an API transfer object
 * in both directions. The static from copies an entity into a new DTO and turns the nested street,
 * neighbourhood, owners, observations and Sanepar registrations into their own DTOs.
 * fromComRespostaAgrupada calls from and then adds the dynamic answers, grouped by field group.
 * toEntity goes the other way: it builds a fresh entity with the registration type forced to RURAL
 * and flattens the grouped answers back into individual RespostaRural records. Jackson ignores
 * unknown JSON properties when reading this class.
 */
package br.com.ralronex.tributos.dto;

import static br.com.ralronex.tributos.domain.TipoCadastro.RURAL;
import static java.math.BigDecimal.ZERO;
import static java.util.Optional.ofNullable;
import static lombok.AccessLevel.PRIVATE;

import br.com.ralronex.tributos.domain.Distrito;
import br.com.ralronex.tributos.domain.Setor;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoCondicaoPessoaImovel;
import br.com.ralronex.tributos.domain.TipoOrigemInscricao;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaRural;
import br.com.ralronex.tributos.domain.rural.CadastroRural;
import br.com.ralronex.tributos.dto.cadastroimobiliario.ObservacaoDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.ProprietarioDTO;
import br.com.ralronex.tributos.dto.camposdinamicos.GrupoRespostasDTO;
import br.com.ralronex.tributos.dto.sanepar.SaneparMatriculaDTO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = PRIVATE)
@EqualsAndHashCode(callSuper = false)
@ToString
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class CadastroRuralDTO {

  Long id;
  String usuario;
  LocalDate dataInclusao;
  LocalDate dataAlteracao;
  String nomeProprietarioPrincipal;
  /**
   * from never sets this field, so a DTO built from an entity always reports RURAL, and toEntity
   * ignores it and hardcodes RURAL.
   */
  TipoCadastro tipoCadastro = RURAL;

  Long cadastroGeral;
  Long cadastroGeralAnterior;

  Long cep;
  String endereco;
  LogradouroDTO logradouro;
  String complemento;
  Distrito distrito;

  /**
   * When the setor is read from or written to JSON, its quadras property is left out.
   */
  @JsonIgnoreProperties("quadras")
  Setor setor;
  BairroDTO bairro;
  String lote;
  String matricula;
  Long oficio;
  Boolean resideImovel;
  /**
   * The collections start empty rather than null, so from can append to observacoes and toEntity
   * can stream every list without null checks.
   */
  List<ProprietarioDTO> proprietarios = new ArrayList<>();

  String numeroImovelReceita;
  String codigoIncra;
  String nomePropriedade;
  /**
   * The BigDecimal measures default to ZERO, and from only overwrites them when the entity value
   * is non-null. A null hectare count on the entity therefore shows as 0 in the DTO, not null.
   */
  BigDecimal quantidadeAlqueires = ZERO;
  BigDecimal quantidadeHectares = ZERO;
  BigDecimal valorTerreno = ZERO;

  BigDecimal areaArrendada = ZERO;
  BigDecimal areaCultivo = ZERO;
  BigDecimal areaPasto = ZERO;
  BigDecimal areaTotal = ZERO;
  BigDecimal areaTotalConstruida = ZERO;

  TipoOrigemInscricao origemInscricao;
  TipoCondicaoPessoaImovel condicaoPessoaImovel;

  List<ObservacaoDTO> observacoes = new ArrayList<>();
  List<GrupoRespostasDTO> respostasRurais = new ArrayList<>();
  List<SaneparMatriculaDTO> convenioSaneparMatriculas = new ArrayList<>();

  public static CadastroRuralDTO from(CadastroRural cadastroRural) {
    CadastroRuralDTO dto = new CadastroRuralDTO();
    dto.setId(cadastroRural.getId());
    dto.setUsuario(cadastroRural.getUsuario());
    dto.setDataInclusao(cadastroRural.getDataInclusao());
    dto.setDataAlteracao(cadastroRural.getDataAlteracao());
    // Only the principal owner's person name is copied, and the person is read without a null
    // check. With no principal owner the name stays null.
    cadastroRural.getProprietarioPrincipal().ifPresent(proprietario -> dto.setNomeProprietarioPrincipal(proprietario.getPessoa().getNome()));
    // The ofNullable guards leave the DTO default in place whenever the entity field is null. For
    // these reference fields the default is null anyway.
    ofNullable(cadastroRural.getCadastroGeral()).ifPresent(dto::setCadastroGeral);
    ofNullable(cadastroRural.getCadastroGeralAnterior()).ifPresent(dto::setCadastroGeralAnterior);
    ofNullable(cadastroRural.getCep()).ifPresent(dto::setCep);
    ofNullable(cadastroRural.getEndereco()).ifPresent(dto::setEndereco);
    ofNullable(cadastroRural.getLogradouro()).ifPresent(logradouro -> dto.setLogradouro(LogradouroDTO.from(logradouro)));
    ofNullable(cadastroRural.getComplemento()).ifPresent(dto::setComplemento);
    ofNullable(cadastroRural.getDistrito()).ifPresent(dto::setDistrito);
    ofNullable(cadastroRural.getSetor()).ifPresent(dto::setSetor);
    ofNullable(cadastroRural.getLote()).ifPresent(dto::setLote);
    ofNullable(cadastroRural.getBairro()).ifPresent(bairro -> dto.setBairro(BairroDTO.from(bairro)));
    ofNullable(cadastroRural.getMatricula()).ifPresent(dto::setMatricula);
    ofNullable(cadastroRural.getOficio()).ifPresent(dto::setOficio);
    ofNullable(cadastroRural.getResideImovel()).ifPresent(dto::setResideImovel);

    // getProprietarios() is streamed without a null check, so the entity must return a list here.
    // The same holds for the observation and Sanepar collections below.
    dto.setProprietarios(
      cadastroRural.getProprietarios()
        .stream()
        .map(ProprietarioDTO::from)
        .collect(Collectors.toList())
    );

    ofNullable(cadastroRural.getNumeroImovelReceita()).ifPresent(dto::setNumeroImovelReceita);
    ofNullable(cadastroRural.getCodigoIncra()).ifPresent(dto::setCodigoIncra);
    ofNullable(cadastroRural.getNomePropriedade()).ifPresent(dto::setNomePropriedade);
    ofNullable(cadastroRural.getQuantidadeAlqueires()).ifPresent(dto::setQuantidadeAlqueires);
    ofNullable(cadastroRural.getQuantidadeHectares()).ifPresent(dto::setQuantidadeHectares);
    ofNullable(cadastroRural.getAreaTotal()).ifPresent(dto::setAreaTotal);
    ofNullable(cadastroRural.getAreaArrendada()).ifPresent(dto::setAreaArrendada);
    ofNullable(cadastroRural.getAreaCultivo()).ifPresent(dto::setAreaCultivo);
    ofNullable(cadastroRural.getAreaPasto()).ifPresent(dto::setAreaPasto);
    ofNullable(cadastroRural.getValorTerreno()).ifPresent(dto::setValorTerreno);
    ofNullable(cadastroRural.getAreaTotalConstruida()).ifPresent(dto::setAreaTotalConstruida);
    ofNullable(cadastroRural.getOrigemInscricao()).ifPresent(dto::setOrigemInscricao);
    ofNullable(cadastroRural.getCondicaoPessoaImovel()).ifPresent(dto::setCondicaoPessoaImovel);

    // This appends to the DTO's initially empty list, so the result holds just the entity's
    // observations. respostasRurais is not filled here; only fromComRespostaAgrupada sets it.
    dto.getObservacoes().addAll(cadastroRural.getObservacoes().stream().map(ObservacaoDTO::from).collect(Collectors.toList()));
    dto.setConvenioSaneparMatriculas(cadastroRural.getSaneparMatriculas().stream().map(SaneparMatriculaDTO::from).collect(Collectors.toList()));

    return dto;
  }

  public CadastroRural toEntity() {
    CadastroRural cadastroRural = new CadastroRural();
    cadastroRural.setId(getId());
    // The type is hardcoded instead of taken from getTipoCadastro(), so a client cannot turn this
    // into another registration type.
    cadastroRural.setTipoCadastro(RURAL);
    cadastroRural.setCadastroGeral(getCadastroGeral());
    cadastroRural.setCadastroGeralAnterior(getCadastroGeralAnterior());

    ofNullable(getLogradouro()).ifPresent(logradouroDTO -> cadastroRural.setLogradouro(logradouroDTO.toEntity()));
    ofNullable(getBairro()).ifPresent(bairroDTO -> cadastroRural.setBairro(bairroDTO.toEntity()));
    // Unlike the measures below, these fields are copied unconditionally, so a null in the DTO
    // becomes a null on the entity.
    cadastroRural.setComplemento(getComplemento());
    cadastroRural.setCep(getCep());
    cadastroRural.setEndereco(getEndereco());
    cadastroRural.setLote(getLote());
    cadastroRural.setDistrito(getDistrito());
    cadastroRural.setSetor(getSetor());
    cadastroRural.setMatricula(getMatricula());
    cadastroRural.setOficio(getOficio());
    cadastroRural.setResideImovel(getResideImovel());

    // The owners are added to the list the new entity exposes, and each is converted without a
    // reference to cadastroRural.
    cadastroRural.getProprietarios().addAll(
      proprietarios.stream()
        .map(ProprietarioDTO::toEntity)
        .collect(Collectors.toList())
    );

    ofNullable(getNumeroImovelReceita()).ifPresent(cadastroRural::setNumeroImovelReceita);
    ofNullable(getCodigoIncra()).ifPresent(cadastroRural::setCodigoIncra);
    ofNullable(getNomePropriedade()).ifPresent(cadastroRural::setNomePropriedade);
    // Guarded by ofNullable, so a null sent by the client keeps whatever value the new entity
    // already has instead of overwriting it.
    ofNullable(getQuantidadeAlqueires()).ifPresent(cadastroRural::setQuantidadeAlqueires);
    ofNullable(getQuantidadeHectares()).ifPresent(cadastroRural::setQuantidadeHectares);
    ofNullable(getAreaTotal()).ifPresent(cadastroRural::setAreaTotal);
    ofNullable(getAreaArrendada()).ifPresent(cadastroRural::setAreaArrendada);
    ofNullable(getAreaCultivo()).ifPresent(cadastroRural::setAreaCultivo);
    ofNullable(getAreaPasto()).ifPresent(cadastroRural::setAreaPasto);
    ofNullable(getValorTerreno()).ifPresent(cadastroRural::setValorTerreno);
    ofNullable(getAreaTotalConstruida()).ifPresent(cadastroRural::setAreaTotalConstruida);
    ofNullable(getOrigemInscricao()).ifPresent(cadastroRural::setOrigemInscricao);
    ofNullable(getCondicaoPessoaImovel()).ifPresent(cadastroRural::setCondicaoPessoaImovel);

    // Each observation and each Sanepar registration receives the entity being built, so the child
    // is linked to its parent during conversion.
    cadastroRural.getObservacoes().addAll(
      observacoes.stream()
        .map(observacao -> observacao.toEntity(cadastroRural))
        .collect(Collectors.toList())
    );

    // The group structure is discarded and only each group's filled answers are kept, each copied
    // into a new RespostaRural. For example, two groups with 3 and 1 filled answers give 4 entries
    // in the entity's respostasRurais.
    this.getRespostasRurais().forEach(
      grupoRespostasDTO -> grupoRespostasDTO.getRespostasPreenchidas().forEach(
        resposta -> cadastroRural.getRespostasRurais().add(resposta.copyTo(new RespostaRural()))
      )
    );

    cadastroRural.getSaneparMatriculas().addAll(
      convenioSaneparMatriculas.stream()
        .map(saneparMatricula -> saneparMatricula.toEntity(cadastroRural))
        .collect(Collectors.toList())
    );

    return cadastroRural;
  }

  /**
   * Builds the base DTO with from, then groups the entity's getRespostasAvulso() answers by field
   * group and stores them in respostasRurais, replacing the empty default list. This is the only
   * shown path that fills respostasRurais when converting from an entity.
   */
  public static CadastroRuralDTO fromComRespostaAgrupada(CadastroRural entity) {
    CadastroRuralDTO dto = CadastroRuralDTO.from(entity);
    List<GrupoRespostasDTO> grupoRespostasDTOS = GrupoRespostasDTO.agruparRespostasPorGrupoCampo(entity.getRespostasAvulso());
    dto.setRespostasRurais(grupoRespostasDTOS);
    return dto;
  }

}
