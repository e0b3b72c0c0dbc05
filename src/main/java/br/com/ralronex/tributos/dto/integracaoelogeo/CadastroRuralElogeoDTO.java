/*
 * Holds a rural property record as a JSON-mapped object, built from a CadastroRural entity by one
 * of two static factories. Both factories start from an empty instance and copy each entity value
 * only when it is non-null, so a null in the entity leaves this class's default in place: zero for
 * the area and value amounts, RURAL for tipo, an empty list for proprietarios, and null for the
 * rest. Each nested reference is converted by the matching DTO's own from method. The two
 * factories differ only in where the boletim list comes from: BoletimRural entities or
 * dynamic-field answers.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoCondicaoPessoaImovel;
import br.com.ralronex.tributos.domain.TipoOrigemInscricao;
import br.com.ralronex.tributos.domain.rural.BoletimRural;
import br.com.ralronex.tributos.domain.rural.CadastroRural;
import br.com.ralronex.tributos.dto.camposdinamicos.RespostaDTO;
import br.com.ralronex.tributos.util.BooleanToStringUtils;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok generates the getters, setters, equals, hashCode and toString; the setter method
 * references used in both factories rely on these generated setters.
 */
@Data
@NoArgsConstructor
public class CadastroRuralElogeoDTO {

    private Long id;
    /**
     * Neither factory assigns tipo, so instances built by from or oxyFrom report RURAL unless a
     * caller changes it afterwards.
     */
    private TipoCadastro tipo = TipoCadastro.RURAL;
    /**
     * Both factories fill codigo from the entity's cadastroGeral value, not from a field named
     * codigo.
     */
    private Long codigo;
    private Long cadastroGeralAnterior;
    private String endereco;
    private String lote;
    private String matricula;
    private Long oficio;
    private Boolean resideImovel;
    private String numeroImovelReceita;
    private String codigoIncra;
    private String nomePropriedade;
    /**
     * These zero defaults mean a null amount in the entity reaches the output as 0 rather than
     * null; for example, a null areaPasto is skipped by the factory and stays BigDecimal.ZERO.
     */
    private BigDecimal quantidadeAlqueires = BigDecimal.ZERO;
    private BigDecimal quantidadeHectares = BigDecimal.ZERO;
    private BigDecimal valorTerreno = BigDecimal.ZERO;
    private BigDecimal areaArrendada = BigDecimal.ZERO;
    private BigDecimal areaCultivo = BigDecimal.ZERO;
    private BigDecimal areaPasto = BigDecimal.ZERO;
    private BigDecimal areaTotal = BigDecimal.ZERO;
    private BigDecimal areaTotalConstruida = BigDecimal.ZERO;
    private TipoOrigemInscricao origemInscricao;
    private TipoCondicaoPessoaImovel condicaoPessoaImovel;
    private String numero;
    private String complemento;
    private Long cep;
    private LocalDate dataInclusao;
    private LocalDate dataAlteracao;
    /**
     * Written and read as text of the form year-month-day, a literal T, then hours, minutes and
     * seconds, with no fraction of a second and no zone offset.
     */
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private LocalDateTime horaInclusao;
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss")
    private LocalDateTime horaAlteracao;
    private LocalDate dataAquisicao;
    /**
     * These three flags hold the string form that BooleanToStringUtils returns for the entity's
     * values; each stays null when that helper returns null.
     */
    private String exclusaoLogica;
    private String englobado;
    private String correspondenciaLocal;

    private PessoaElogeoDTO pessoa;
    private LogradouroElogeoDTO logradouro;
    private BairroElogeoDTO bairro;
    private CidadeElogeoDTO cidade;
    private DistritoElogeoDTO distrito;
    /**
     * The setor's quadras property is skipped when this field is serialized or deserialized, so
     * the sector's nested list is left out of the payload.
     */
    @JsonIgnoreProperties("quadras")
    private SetorElogeoDTO setor;
    /**
     * Both factories replace this default with a freshly collected list.
     */
    private List<ProprietarioElogeoDTO> proprietarios = new ArrayList<>();
    @NotNull
    @Valid
    private List<BoletimElogeoDTO> boletim = new ArrayList<>();

    /**
     * The entity, its getProprietarios() result and boletimRural are all dereferenced directly, so
     * each must be non-null; an empty boletimRural gives an empty boletim list. Every setter
     * writes a different field, so the order of these steps does not change the result.
     */
    public static CadastroRuralElogeoDTO from(CadastroRural cadastroRuralEntity, List<BoletimRural> boletimRural) {
        CadastroRuralElogeoDTO cadastroRuralElogeoDTO = new CadastroRuralElogeoDTO();
        cadastroRuralElogeoDTO.setId(cadastroRuralEntity.getId());
        // Optional.ofNullable with ifPresent calls the setter only for a non-null value; a null
        // leaves the field as initialised above instead of overwriting it with null.
        Optional.ofNullable(cadastroRuralEntity.getCadastroGeral()).ifPresent(cadastroRuralElogeoDTO::setCodigo);
        Optional.ofNullable(cadastroRuralEntity.getCadastroGeralAnterior()).ifPresent(cadastroRuralElogeoDTO::setCadastroGeralAnterior);
        Optional.ofNullable(cadastroRuralEntity.getEndereco()).ifPresent(cadastroRuralElogeoDTO::setEndereco);
        // A nested DTO is built only when the entity holds the reference; an absent pessoa leaves
        // this field null rather than holding an empty PessoaElogeoDTO.
        Optional.ofNullable(cadastroRuralEntity.getPessoa()).ifPresent(pessoa -> cadastroRuralElogeoDTO.setPessoa(PessoaElogeoDTO.from(pessoa)));
        Optional.ofNullable(cadastroRuralEntity.getLogradouro()).ifPresent(logradouro -> cadastroRuralElogeoDTO.setLogradouro(LogradouroElogeoDTO.from(logradouro)));
        Optional.ofNullable(cadastroRuralEntity.getDistrito()).ifPresent(distrito -> cadastroRuralElogeoDTO.setDistrito(DistritoElogeoDTO.from(distrito)));
        Optional.ofNullable(cadastroRuralEntity.getSetor()).ifPresent(setor -> cadastroRuralElogeoDTO.setSetor(SetorElogeoDTO.from(setor)));
        Optional.ofNullable(cadastroRuralEntity.getBairro()).ifPresent(bairro -> cadastroRuralElogeoDTO.setBairro(BairroElogeoDTO.from(bairro)));
        Optional.ofNullable(cadastroRuralEntity.getCidade()).ifPresent(cidade -> cadastroRuralElogeoDTO.setCidade(CidadeElogeoDTO.from(cidade)));
        Optional.ofNullable(cadastroRuralEntity.getLote()).ifPresent(cadastroRuralElogeoDTO::setLote);
        Optional.ofNullable(cadastroRuralEntity.getMatricula()).ifPresent(cadastroRuralElogeoDTO::setMatricula);
        Optional.ofNullable(cadastroRuralEntity.getOficio()).ifPresent(cadastroRuralElogeoDTO::setOficio);
        Optional.ofNullable(cadastroRuralEntity.getResideImovel()).ifPresent(cadastroRuralElogeoDTO::setResideImovel);
        // Each owner is converted in the entity collection's iteration order, and the result
        // replaces the default empty list even when it is empty.
        cadastroRuralElogeoDTO.setProprietarios(cadastroRuralEntity.getProprietarios().stream().map(ProprietarioElogeoDTO::from).collect(Collectors.toList()));
        // One BoletimElogeoDTO per BoletimRural, kept in input order.
        cadastroRuralElogeoDTO.setBoletim(boletimRural.stream().map(BoletimElogeoDTO::from).collect(Collectors.toList()));
        Optional.ofNullable(cadastroRuralEntity.getNumeroImovelReceita()).ifPresent(cadastroRuralElogeoDTO::setNumeroImovelReceita);
        Optional.ofNullable(cadastroRuralEntity.getCodigoIncra()).ifPresent(cadastroRuralElogeoDTO::setCodigoIncra);
        Optional.ofNullable(cadastroRuralEntity.getNomePropriedade()).ifPresent(cadastroRuralElogeoDTO::setNomePropriedade);
        Optional.ofNullable(cadastroRuralEntity.getQuantidadeAlqueires()).ifPresent(cadastroRuralElogeoDTO::setQuantidadeAlqueires);
        Optional.ofNullable(cadastroRuralEntity.getQuantidadeHectares()).ifPresent(cadastroRuralElogeoDTO::setQuantidadeHectares);
        Optional.ofNullable(cadastroRuralEntity.getAreaTotal()).ifPresent(cadastroRuralElogeoDTO::setAreaTotal);
        Optional.ofNullable(cadastroRuralEntity.getAreaArrendada()).ifPresent(cadastroRuralElogeoDTO::setAreaArrendada);
        Optional.ofNullable(cadastroRuralEntity.getAreaCultivo()).ifPresent(cadastroRuralElogeoDTO::setAreaCultivo);
        Optional.ofNullable(cadastroRuralEntity.getAreaPasto()).ifPresent(cadastroRuralElogeoDTO::setAreaPasto);
        Optional.ofNullable(cadastroRuralEntity.getValorTerreno()).ifPresent(cadastroRuralElogeoDTO::setValorTerreno);
        Optional.ofNullable(cadastroRuralEntity.getAreaTotalConstruida()).ifPresent(cadastroRuralElogeoDTO::setAreaTotalConstruida);
        Optional.ofNullable(cadastroRuralEntity.getOrigemInscricao()).ifPresent(cadastroRuralElogeoDTO::setOrigemInscricao);
        Optional.ofNullable(cadastroRuralEntity.getCondicaoPessoaImovel()).ifPresent(cadastroRuralElogeoDTO::setCondicaoPessoaImovel);
        Optional.ofNullable(cadastroRuralEntity.getNumero()).ifPresent(cadastroRuralElogeoDTO::setNumero);
        Optional.ofNullable(cadastroRuralEntity.getComplemento()).ifPresent(cadastroRuralElogeoDTO::setComplemento);
        Optional.ofNullable(cadastroRuralEntity.getCep()).ifPresent(cadastroRuralElogeoDTO::setCep);
        Optional.ofNullable(cadastroRuralEntity.getDataInclusao()).ifPresent(cadastroRuralElogeoDTO::setDataInclusao);
        Optional.ofNullable(cadastroRuralEntity.getDataAlteracao()).ifPresent(cadastroRuralElogeoDTO::setDataAlteracao);
        Optional.ofNullable(cadastroRuralEntity.getHoraInclusao()).ifPresent(cadastroRuralElogeoDTO::setHoraInclusao);
        Optional.ofNullable(cadastroRuralEntity.getHoraAlteracao()).ifPresent(cadastroRuralElogeoDTO::setHoraAlteracao);
        Optional.ofNullable(cadastroRuralEntity.getDataAquisicao()).ifPresent(cadastroRuralElogeoDTO::setDataAquisicao);
        // The helper is called even for a null flag, and its result is stored only when it is
        // non-null.
        Optional.ofNullable(BooleanToStringUtils.getBooleanAsString(cadastroRuralEntity.getExclusaoLogica())).ifPresent(cadastroRuralElogeoDTO::setExclusaoLogica);
        Optional.ofNullable(BooleanToStringUtils.getBooleanAsString(cadastroRuralEntity.getCorrespondenciaLocal())).ifPresent(cadastroRuralElogeoDTO::setCorrespondenciaLocal);
        Optional.ofNullable(BooleanToStringUtils.getBooleanAsString(cadastroRuralEntity.getEnglobado())).ifPresent(cadastroRuralElogeoDTO::setEnglobado);
        return cadastroRuralElogeoDTO;
    }

    /**
     * Copies the entity exactly as from does, except that boletim is built from dynamic-field
     * answers; the entity and its getProprietarios() result must still be non-null, while
     * respostas may be null.
     */
    public static CadastroRuralElogeoDTO oxyFrom(CadastroRural cadastroRuralEntity, List<RespostaDTO> respostas) {
        CadastroRuralElogeoDTO cadastroRuralElogeoDTO = new CadastroRuralElogeoDTO();
        cadastroRuralElogeoDTO.setId(cadastroRuralEntity.getId());
        Optional.ofNullable(cadastroRuralEntity.getCadastroGeral()).ifPresent(cadastroRuralElogeoDTO::setCodigo);
        Optional.ofNullable(cadastroRuralEntity.getCadastroGeralAnterior()).ifPresent(cadastroRuralElogeoDTO::setCadastroGeralAnterior);
        Optional.ofNullable(cadastroRuralEntity.getEndereco()).ifPresent(cadastroRuralElogeoDTO::setEndereco);
        Optional.ofNullable(cadastroRuralEntity.getPessoa()).ifPresent(pessoa -> cadastroRuralElogeoDTO.setPessoa(PessoaElogeoDTO.from(pessoa)));
        Optional.ofNullable(cadastroRuralEntity.getLogradouro()).ifPresent(logradouro -> cadastroRuralElogeoDTO.setLogradouro(LogradouroElogeoDTO.from(logradouro)));
        Optional.ofNullable(cadastroRuralEntity.getDistrito()).ifPresent(distrito -> cadastroRuralElogeoDTO.setDistrito(DistritoElogeoDTO.from(distrito)));
        Optional.ofNullable(cadastroRuralEntity.getSetor()).ifPresent(setor -> cadastroRuralElogeoDTO.setSetor(SetorElogeoDTO.from(setor)));
        Optional.ofNullable(cadastroRuralEntity.getBairro()).ifPresent(bairro -> cadastroRuralElogeoDTO.setBairro(BairroElogeoDTO.from(bairro)));
        Optional.ofNullable(cadastroRuralEntity.getCidade()).ifPresent(cidade -> cadastroRuralElogeoDTO.setCidade(CidadeElogeoDTO.from(cidade)));
        Optional.ofNullable(cadastroRuralEntity.getLote()).ifPresent(cadastroRuralElogeoDTO::setLote);
        Optional.ofNullable(cadastroRuralEntity.getMatricula()).ifPresent(cadastroRuralElogeoDTO::setMatricula);
        Optional.ofNullable(cadastroRuralEntity.getOficio()).ifPresent(cadastroRuralElogeoDTO::setOficio);
        Optional.ofNullable(cadastroRuralEntity.getResideImovel()).ifPresent(cadastroRuralElogeoDTO::setResideImovel);
        // collect never yields null, so this setter always runs; a null getProprietarios() throws
        // before the Optional is reached.
        Optional.ofNullable(cadastroRuralEntity.getProprietarios().stream().map(ProprietarioElogeoDTO::from).collect(Collectors.toList()))
                .ifPresent(cadastroRuralElogeoDTO::setProprietarios);
        // Boletim built from the dynamic-field answers; null when no answers are given
        cadastroRuralElogeoDTO.setBoletim(Optional.ofNullable(respostas)
                .filter(respostasList -> !respostasList.isEmpty())
                .map(respostasList -> respostasList.stream()
                        .filter(Objects::nonNull)
                        .map(respostaDTO -> {
                           // For example, three answers where one is null, one has a null
                           // getResposta() and one has a value give a one-element boletim: the
                           // null entry is removed by the filter above, and the null resposta maps
                           // to null and is removed by the filter below.
                           if (respostaDTO != null && respostaDTO.getResposta() != null) {
                                // The conversion receives the resposta value itself, not the
                                // surrounding RespostaDTO.
                                return  BoletimElogeoDTO.from(respostaDTO.getResposta());
                            }
                            // This null marks an answer without a value; the next filter drops it,
                            // so it never reaches the list.
                            return null;
                        })
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList()))
                .orElse(null));
        // The remaining fields are copied the same way as in from, each only when the entity value
        // is non-null.
        Optional.ofNullable(cadastroRuralEntity.getNumeroImovelReceita()).ifPresent(cadastroRuralElogeoDTO::setNumeroImovelReceita);
        Optional.ofNullable(cadastroRuralEntity.getCodigoIncra()).ifPresent(cadastroRuralElogeoDTO::setCodigoIncra);
        Optional.ofNullable(cadastroRuralEntity.getNomePropriedade()).ifPresent(cadastroRuralElogeoDTO::setNomePropriedade);
        Optional.ofNullable(cadastroRuralEntity.getQuantidadeAlqueires()).ifPresent(cadastroRuralElogeoDTO::setQuantidadeAlqueires);
        Optional.ofNullable(cadastroRuralEntity.getQuantidadeHectares()).ifPresent(cadastroRuralElogeoDTO::setQuantidadeHectares);
        Optional.ofNullable(cadastroRuralEntity.getAreaTotal()).ifPresent(cadastroRuralElogeoDTO::setAreaTotal);
        Optional.ofNullable(cadastroRuralEntity.getAreaArrendada()).ifPresent(cadastroRuralElogeoDTO::setAreaArrendada);
        Optional.ofNullable(cadastroRuralEntity.getAreaCultivo()).ifPresent(cadastroRuralElogeoDTO::setAreaCultivo);
        Optional.ofNullable(cadastroRuralEntity.getAreaPasto()).ifPresent(cadastroRuralElogeoDTO::setAreaPasto);
        Optional.ofNullable(cadastroRuralEntity.getValorTerreno()).ifPresent(cadastroRuralElogeoDTO::setValorTerreno);
        Optional.ofNullable(cadastroRuralEntity.getAreaTotalConstruida()).ifPresent(cadastroRuralElogeoDTO::setAreaTotalConstruida);
        Optional.ofNullable(cadastroRuralEntity.getOrigemInscricao()).ifPresent(cadastroRuralElogeoDTO::setOrigemInscricao);
        Optional.ofNullable(cadastroRuralEntity.getCondicaoPessoaImovel()).ifPresent(cadastroRuralElogeoDTO::setCondicaoPessoaImovel);
        Optional.ofNullable(cadastroRuralEntity.getNumero()).ifPresent(cadastroRuralElogeoDTO::setNumero);
        Optional.ofNullable(cadastroRuralEntity.getComplemento()).ifPresent(cadastroRuralElogeoDTO::setComplemento);
        Optional.ofNullable(cadastroRuralEntity.getCep()).ifPresent(cadastroRuralElogeoDTO::setCep);
        Optional.ofNullable(cadastroRuralEntity.getDataInclusao()).ifPresent(cadastroRuralElogeoDTO::setDataInclusao);
        Optional.ofNullable(cadastroRuralEntity.getDataAlteracao()).ifPresent(cadastroRuralElogeoDTO::setDataAlteracao);
        Optional.ofNullable(cadastroRuralEntity.getHoraInclusao()).ifPresent(cadastroRuralElogeoDTO::setHoraInclusao);
        Optional.ofNullable(cadastroRuralEntity.getHoraAlteracao()).ifPresent(cadastroRuralElogeoDTO::setHoraAlteracao);
        Optional.ofNullable(cadastroRuralEntity.getDataAquisicao()).ifPresent(cadastroRuralElogeoDTO::setDataAquisicao);
        // As in from, the flag's string form is stored only when BooleanToStringUtils returns a
        // non-null value.
        Optional.ofNullable(BooleanToStringUtils.getBooleanAsString(cadastroRuralEntity.getExclusaoLogica())).ifPresent(cadastroRuralElogeoDTO::setExclusaoLogica);
        Optional.ofNullable(BooleanToStringUtils.getBooleanAsString(cadastroRuralEntity.getCorrespondenciaLocal())).ifPresent(cadastroRuralElogeoDTO::setCorrespondenciaLocal);
        Optional.ofNullable(BooleanToStringUtils.getBooleanAsString(cadastroRuralEntity.getEnglobado())).ifPresent(cadastroRuralElogeoDTO::setEnglobado);
        return cadastroRuralElogeoDTO;
    }
}
