/*
 * JPA entity for an ITBI record that holds its values, rates, dates and flags, and owns child
 * lists of observations, owners, segments, applied rates and englobados, all saved through cascade
 * with orphan removal. The add methods build each child's composite key so that it points back to
 * this record. The static from builds a new, unsaved instance from a DTO. validar then checks the
 * situation and owners, and getCompradorPrincipal picks the principal buyer out of the owner list.
 * Equality and hash code rest on id alone.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.converter.TipoCadastroConverter;
import br.com.ralronex.tributos.dto.itbi.ImobiliarioItbiDTO;
import br.com.ralronex.tributos.dto.itbi.ImobiliarioItbiSegmentoDTO;
import br.com.ralronex.tributos.enums.parametroitbi.TipoAliquotaItbi;
import br.com.ralronex.tributos.enums.parametroitbi.TipoAplicacaoAliquotaItbi;
import br.com.ralronex.tributos.exception.ProprietarioPrincipalItbiException;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;
import org.springframework.http.HttpStatus;

@Getter
@Setter
@NoArgsConstructor
@ToString
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@Entity
@Table(name = "TRIBIMOBILIARIOITBI")
public class ImobiliarioItbi implements EloEntity<Long>, Serializable {


    /**
     * Filled from the named sequence and serialized in JSON as idItbi rather than id.
     */
    @Id
    @EloSequence(sequenceName = "s05imobiliarioitbi")
    @Column(name = "idsequencia")
    @JsonProperty("idItbi")
    @EqualsAndHashCode.Include
    private Long id;

    private Long entidade;

    private Long exercicio;

    @ToString.Exclude
    private Long numero;

    @NotNull
    private TipoCadastro tipoCadastro;

    @NotNull
    private Long cadastroGeral;

    private Long guiaRecolhimento;

    private Long subDivida;

    private LocalDate dataLancamento;

    private LocalDate dataSituacao;

    @Length(max = 250)
    private String usuario;

    private LocalDate dataInclusao;

    /**
     * The situation is stored in the column named transferido.
     */
    @Column(name = "transferido")
    private TipoSituacaoImobiliarioItbi situacao;

    private LocalDate dataVencimento;

    private LocalDate dataEnvioDeclaracao;

    /**
     * These amounts start at zero for a bare instance, but from overwrites them with whatever the
     * DTO carries.
     */
    private BigDecimal valor = BigDecimal.ZERO;

    private BigDecimal valorFinanciado = BigDecimal.ZERO;

    private BigDecimal aliquota = BigDecimal.ZERO;

    private BigDecimal aliquotaFinanciado = BigDecimal.ZERO;

    private BigDecimal baseCalculo = BigDecimal.ZERO;

    private BigDecimal baseCalculoFinanciado = BigDecimal.ZERO;

    /**
     * The Boolean flags are stored through BooleanToStringConverter and default to FALSE.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean todasUnidades = Boolean.FALSE;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean debitoGerado = Boolean.FALSE;

    @ManyToOne
    @JoinColumn(name = "tipoitbi")
    private TipoItbi tipoItbi;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean somenteTerreno = Boolean.FALSE;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean parcelado = Boolean.FALSE;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean transfereAutomatico = Boolean.FALSE;

    @NotNull
    private Long codigoItbi;

    @ToString.Exclude
    private BigDecimal valorTransacao;

    @ToString.Exclude
    private BigDecimal valorTransacaoAvaliacao;

    @ManyToOne
    @JoinColumn(name = "parametroitbi")
    private ParametroItbi parametroItbi;

    @ToString.Exclude
    private Long idParcelamento;

    /**
     * mappedBy id.itbi means the child's composite key holds the back-reference, and the add
     * methods set it. These lists are left out of JSON.
     */
    @JsonIgnore
    @ToString.Exclude
    @OneToMany(mappedBy = "id.itbi", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<ImobiliarioItbiObs> observacoes = new ArrayList<>();

    @JsonIgnore
    @ToString.Exclude
    @OneToMany(mappedBy = "id.itbi", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<ProprietarioItbi> proprietarios = new ArrayList<>();

    @JsonIgnore
    @ToString.Exclude
    @OneToMany(mappedBy = "id.itbi", cascade = CascadeType.ALL, orphanRemoval = true)
    private List<ImobiliarioItbiSegmento> segmentos = new ArrayList<>();

    /**
     * Unlike the lists above, this one is joined by a foreign key column on the child table. It
     * has no JsonIgnore, so it is serialized.
     */
    @ToString.Exclude
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "imobiliarioitbi")
    private List<AliquotaAplicada> aliquotasAplicadas = new ArrayList<>();

    @JsonIgnore
    @ToString.Exclude
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "iditbi")
    private List<ImobiliarioItbiEnglobado> englobados = new ArrayList<>();

    /**
     * The sequence is the list size plus one, so appending to two existing entries gives 3.
     * Numbering stays 1..n only while entries are appended and none are removed.
     */
    public void addObservacao(ImobiliarioItbiObs obs) {
        var idObs = new ImobiliarioItbiObsId();
        idObs.setItbi(this);
        idObs.setSequencia((long) (observacoes.size() + 1));
        obs.setId(idObs);
        observacoes.add(obs);
    }

    /**
     * The key is this record plus the person plus the owner type. The list does not check for an
     * entry that already has the same key.
     */
    public void addProprietario(ProprietarioItbi proprietario, Pessoa pessoa, TipoProprietarioItbi tipoProprietarioItbi) {
        var idProprietario = new ProprietarioItbiId();
        idProprietario.setItbi(this);
        idProprietario.setPessoa(pessoa);
        idProprietario.setTipoProprietarioItbi(tipoProprietarioItbi);
        proprietario.setId(idProprietario);
        proprietarios.add(proprietario);
    }

    /**
     * Numbers the segment by its position, like addObservacao.
     */
    public void addSegmento(ImobiliarioItbiSegmento segmento) {
        var idSegmento = new ImobiliarioItbiSegmentoId();
        idSegmento.setItbi(this);
        idSegmento.setSequencia(segmentos.size() + 1);
        segmento.setId(idSegmento);
        segmentos.add(segmento);
    }

    /**
     * Unlike the overload above, this keeps the sequence sent in the DTO instead of counting the
     * list.
     */
    public void addSegmento(ImobiliarioItbiSegmentoDTO segmentoDTO) {
        var idSegmento = new ImobiliarioItbiSegmentoId();
        idSegmento.setItbi(this);
        idSegmento.setSequencia(segmentoDTO.getSequencia());
        var segmento = new ImobiliarioItbiSegmento();
        segmento.setAreaConstruida(segmentoDTO.getAreaConstruida());
        segmento.setAreaItbi(segmentoDTO.getAreaItbi());
        segmento.setTipoSegmento(segmentoDTO.getTipoSegmento());
        segmento.setValorConstrucao(segmentoDTO.getValorConstrucao());
        segmento.setId(idSegmento);
        segmentos.add(segmento);
    }

    /**
     * The result has no id, situation or launch dates. validar throws on it until situacao is set.
     */
    public static ImobiliarioItbi from(ImobiliarioItbiDTO dto) {
        // One converter instance serves both the main record and each englobado.
        final TipoCadastroConverter converter = new TipoCadastroConverter();
        var itbi = new ImobiliarioItbi();

        itbi.setTipoCadastro(converter.convertToEntityAttribute(dto.getTipoCadastro()));
        itbi.setCadastroGeral(dto.getCadastroGeral());
        itbi.setTransfereAutomatico(dto.getTransfereAutomatico());
        itbi.setValor(dto.getValor());
        itbi.setValorFinanciado(dto.getValorFinanciado());
        itbi.setAliquota(dto.getAliquota());
        itbi.setAliquotaFinanciado(dto.getAliquotaFinanciado());
        itbi.setBaseCalculo(dto.getBaseCalculo());
        itbi.setBaseCalculoFinanciado(dto.getBaseCalculoFinanciado());
        itbi.setUsuario(dto.getUsuario());
        itbi.setNumero(dto.getNumero());
        itbi.setValorTransacao(dto.getValorTransacao());
        itbi.setValorTransacaoAvaliacao(dto.getValorTransacaoAvaliacao());
        itbi.setDataEnvioDeclaracao(dto.getDataEnvioDeclaracao());
        // Each observation DTO is wrapped and passed through addObservacao, so observations are
        // numbered 1..n in DTO order.
        dto.getObservacoes()
                .stream()
                .map(ImobiliarioItbiObs::new)
                .forEach(itbi::addObservacao);

        // Enum valueOf needs the DTO strings to match a constant name exactly. Otherwise it throws
        // IllegalArgumentException, and a null string throws NullPointerException.
        var aliquotasAplicadas = dto.getAliquotasDiferenciadasAplicadas()
                .stream()
                .map(aliquota -> AliquotaAplicada.builder()
                        .baseCalculo(aliquota.getBaseCalculo())
                        .valorCalculado(aliquota.getValorCalculado())
                        .valorInicialIntervalo(aliquota.getValorInicialIntervalo())
                        .valorFinalIntervalo(aliquota.getValorFinalIntervalo())
                        .tipoAplicacaoAliquota(TipoAplicacaoAliquotaItbi.valueOf(aliquota.getTipoAplicacaoAliquota()))
                        .tipoAliquota(TipoAliquotaItbi.valueOf(aliquota.getTipoAliquota()))
                        .aliquota(aliquota.getAliquota())
                        .build()
                ).toList();
        // Stream.toList gives an unmodifiable list, so code that later adds to this collection
        // must replace it first.
        itbi.setAliquotasAplicadas(aliquotasAplicadas);

        // Each englobado gets its registry type, general registry and pai flag. No back-reference
        // is set, because the iditbi join column on this side links it.
        var englobados = dto.getEnglobados()
                .stream()
                .map(englobadoDTO -> {
                    var englobado = new ImobiliarioItbiEnglobado();
                    englobado.setTipoCadastro(converter.convertToEntityAttribute(englobadoDTO.getTipoCadastro()));
                    englobado.setCadastroGeral(englobadoDTO.getCadastroGeral());
                    englobado.setPai(englobadoDTO.isPai());
                    return englobado;
                }).toList();
        itbi.setEnglobados(englobados);

        return itbi;
    }

    /**
     * The situation is checked before the owners, so a record with neither fails on the situation
     * message.
     */
    public void validar() {
        if (Objects.isNull(situacao))
            throw new EloValidationException("O Tipo de situação de ITBI não pode estar nulo");
        // Only owners marked current count. An empty list, or current owners none of whom is
        // principal, makes noneMatch true and throws.
        if (proprietarios.stream()
                .filter(ProprietarioItbi::isAtual)
                .noneMatch(ProprietarioItbi::getPrincipal)) {
            // The exception carries HTTP 400 for the caller to report.
            throw new ProprietarioPrincipalItbiException(HttpStatus.BAD_REQUEST, "Necessário informar um novo proprietário principal.");
        }
    }

    /**
     * Hidden from JSON even though it looks like a getter. It returns the first principal
     * COMPRADOR in list order, or null if there is none. Boolean.TRUE.equals treats a null
     * principal as false. Unlike validar, it does not filter on isAtual.
     */
    @JsonIgnore
    public ProprietarioItbi getCompradorPrincipal() {
        return proprietarios.stream()
                .filter(proprietarioItbi ->
                        TipoProprietarioItbi.COMPRADOR.equals(proprietarioItbi.getId().getTipoProprietarioItbi()) &&
                                Boolean.TRUE.equals(proprietarioItbi.getPrincipal()))
                .findFirst()
                .orElse(null);
    }

}
