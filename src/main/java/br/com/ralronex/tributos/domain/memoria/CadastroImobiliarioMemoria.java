/*
 * Maps a saved snapshot ("memória") of a real-estate tax record as a JPA entity keyed by a
 * composite id, with location, registry, area and flag fields plus child collections of frontages,
 * segments, depths, situations, green areas and exemptions. merge copies the editable values of
 * another snapshot with the same id into this managed instance and folds each child list in
 * through ListUtils.merge, always refilling the existing list instead of replacing it. It also
 * rebuilds the terrain answers from form DTOs and ends by filling in missing back-references and
 * key values on answers and segments. Several associations share their foreign-key columns with
 * plain code fields, and only the code fields are written.
 */
package br.com.ralronex.tributos.domain.memoria;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.CalculatedModel;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.Condominio;
import br.com.ralronex.tributos.domain.Distrito;
import br.com.ralronex.tributos.domain.Imobiliaria;
import br.com.ralronex.tributos.domain.Loteamento;
import br.com.ralronex.tributos.domain.Quadricula;
import br.com.ralronex.tributos.domain.Setor;
import br.com.ralronex.tributos.domain.SetorQuadra;
import br.com.ralronex.tributos.domain.TipoImovel;
import br.com.ralronex.tributos.domain.TipoLote;
import br.com.ralronex.tributos.domain.camposdinamicos.DynamicValidation;
import br.com.ralronex.tributos.domain.camposdinamicos.Resposta;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioProfundidade;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSituacao;
import br.com.ralronex.tributos.dto.camposdinamicos.GrupoRespostasDTO;
import br.com.ralronex.tributos.util.ListUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.validation.constraints.DecimalMin;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;
import org.springframework.util.Assert;

/**
 * Equality and hash code are generated from every field, child lists included, so two snapshots
 * differ as soon as any loaded child differs.
 */
@Getter
@Setter
@ToString(callSuper = true, onlyExplicitlyIncluded = true)
@EqualsAndHashCode
@Entity
@Table(name = "tribcadastroimobiliariomemoria")
public class CadastroImobiliarioMemoria implements EloEntity<CadastroGeralMemoriaId>, Serializable {

    /**
     * Composite key whose getters used below expose idMemoriaCadastro, tipoCadastro and
     * cadastroGeral; merge refuses to combine snapshots whose keys differ.
     */
    @EmbeddedId
    private CadastroGeralMemoriaId id;

    @Column(length = 40)
    @Caption("Inscrição Cadastral")
    private String inscricaoCadastral;

    @Column(length = 50)
    @Caption("Inscrição Cadastral Anterior")
    private String inscricaoCadastralAnterior;

    @Column(name = "TRECHO_INSCRICAOCADASTRAL")
    @Caption("Trecho Inscrição Cadastral")
    private Long trechoInscricaoCadastral;

    /**
     * Read-only view of the district and sector columns: JPA never writes through this
     * association, so the sector code must also be set in setorInscricaocadastral to be saved.
     */
    @ManyToOne
    @JoinColumns({
        @JoinColumn(name = "distrito_inscricaocadastral", referencedColumnName = "distrito", insertable = false, updatable = false),
        @JoinColumn(name = "setor_inscricaocadastral", referencedColumnName = "setor", insertable = false, updatable = false) })
    private Setor setorLocalizacao;

    /**
     * Writable copy of the sector column the associations read; merge derives it from the incoming
     * setorLocalizacao so the two stay in step.
     */
    @Column(name = "setor_inscricaocadastral")
    private String setorInscricaocadastral;

    /**
     * Read-only association over district, sector and block columns; the block code itself is
     * written through quadraInscricaocadastral.
     */
    @ManyToOne
    @JoinColumns({
        @JoinColumn(name = "distrito_inscricaocadastral", referencedColumnName = "distrito", insertable = false, updatable = false),
        @JoinColumn(name = "setor_inscricaocadastral", referencedColumnName = "setor", insertable = false, updatable = false),
        @JoinColumn(name = "quadra_inscricaocadastral", referencedColumnName = "quadra", insertable = false, updatable = false) })
    private SetorQuadra quadraLocalizacao;

    /**
     * Writable block column; merge fills it from quadraLocalizacao.getQuadra(), or null when no
     * block is set.
     */
    @Column(name = "quadra_inscricaocadastral")
    private String quadraInscricaocadastral;

    @Column(length = 20, name = "LOTE_INSCRICAOCADASTRAL")
    @Caption("Lote Inscrição Cadastral")
    private String loteLocalizacao;

    /**
     * Unlike the sector and block associations, this one is insertable and updatable, so it is the
     * field that writes the district column the read-only joins also use.
     */
    @ManyToOne
    @JoinColumn(name = "DISTRITO_INSCRICAOCADASTRAL", referencedColumnName = "DISTRITO")
    @Caption("Distrito Inscrição Cadastral")
    private Distrito distritoLocalizacao;

    @Column(length = 15, name = "UNIDADE_INSCRICAOCADASTRAL")
    @Caption("Unidade Inscrição Cadastral")
    private String unidadeLocalizacao;

    @Column(length = 15, name = "DISTRITO_DESCR")
    @Caption("Descrição Distrito")
    private String distritoFiscalizacao;

    @Column(length = 15, name = "SETOR_DESCR")
    @Caption("Descrição Setor")
    private String setorFiscalizacao;

    @Column(length = 15, name = "TRECHO_DESCR")
    @Caption("Descrição Trecho")
    private String trechoDescr;

    @Column(length = 15, name = "QUADRA_DESCR")
    @Caption("Quadra Setor")
    private String quadraFiscalizacao;

    @Column(length = 50, name = "LOTE_DESCR")
    @Caption("Lote Setor")
    private String loteFiscalizacao;

    @Column(length = 15, name = "UNIDADE_DESCR")
    @Caption("Unidade Inscrição Cadastral")
    private String unidadeFiscalizacao;

    @ManyToOne
    @Caption("Imobiliária")
    private Imobiliaria imobiliaria;

    /**
     * Read-only association keyed by district, sector and condominium code; changing it alone does
     * not change the stored row, condominioCodigo does.
     */
    @ManyToOne
    @JoinColumns({
        @JoinColumn(name = "distrito_inscricaocadastral", referencedColumnName = "distrito", insertable = false, updatable = false),
        @JoinColumn(name = "setor_inscricaocadastral", referencedColumnName = "setor", insertable = false, updatable = false),
        @JoinColumn(name = "condominio", referencedColumnName = "condominio", insertable = false, updatable = false) })
    private Condominio condominio;

    /**
     * Writable condominium column; merge sets it from the incoming condominium's code, or null
     * when there is none.
     */
    @Column(name = "condominio")
    private Long condominioCodigo;

    /**
     * Read-only association keyed by district, sector and loteamento code; the stored value comes
     * from loteamentoCodigo.
     */
    @ManyToOne
    @JoinColumns({
        @JoinColumn(name = "distrito_inscricaocadastral", referencedColumnName = "distrito", insertable = false, updatable = false),
        @JoinColumn(name = "setor_inscricaocadastral", referencedColumnName = "setor", insertable = false, updatable = false),
        @JoinColumn(name = "loteamento", referencedColumnName = "loteamento", insertable = false, updatable = false) })
    private Loteamento loteamento;

    /**
     * Writable loteamento column kept in step with the loteamento association during merge.
     */
    @Column(name = "loteamento")
    private Long loteamentoCodigo;

    @Caption("Ano Alíquota Progressiva")
    private Long anoAliquotaProgressiva;

    /**
     * Bean validation accepts only values strictly above zero, so the zero default is rejected
     * until a positive area is set.
     */
    @DecimalMin(value = "0", inclusive = false)
    @Caption("Área do Lote")
    private BigDecimal areaLote = BigDecimal.ZERO;

    @Caption("Profundidade Média")
    private BigDecimal profundidadeMedia = BigDecimal.ZERO;

    @Caption("Área Total Construída")
    private BigDecimal areaTotalConstruida = BigDecimal.ZERO;

    /**
     * Stored through BooleanToStringConverter, so the column holds a string form rather than a
     * boolean type; the same applies to imovelProprio and caucionado.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Limita Cerca Muro")
    private Boolean limitaCercaMuro = Boolean.FALSE;

    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Imóvel Próprio")
    private Boolean imovelProprio = Boolean.FALSE;

    @Column(length = 15)
    @Caption("Matrícula")
    private String matricula;

    @Column(length = 60)
    @Caption("Cartório")
    private String cartorio;

    @Column
    @Caption("Data da Matrícula")
    private LocalDate dataMatricula;

    @Column(length = 15)
    @Caption("Livro")
    private String livro;

    @Column(length = 15)
    @Caption("Folha")
    private String folha;

    @Column(length = 15)
    @Caption("Face Quadra")
    private String faceQuadra;

    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Caucionado")
    private Boolean caucionado = Boolean.FALSE;

    @Column(length = 60)
    @Caption("Latitude")
    private String latitude;

    @Column(length = 60)
    @Caption("Longitude")
    private String longitude;

    @Caption("Área Construída")
    private BigDecimal areaUnidadeConstruida = BigDecimal.ZERO;

    @Caption("Área Útil do Lote")
    private BigDecimal areaUtilLote = BigDecimal.ZERO;

    @Caption("Área Privativa")
    private BigDecimal areaPrivativa = BigDecimal.ZERO;

    @Caption("Área Comum")
    private BigDecimal areaComum = BigDecimal.ZERO;

    @Column(length = 1000)
    @Caption("Complemento Lote")
    private String complementoLote;

    @Caption("Tipo do Imóvel")
    private TipoImovel tipoImovel = TipoImovel.TERRITORIAL;

    @Caption("Notificação de Alíquota Progressiva")
    private Long notificacaoAliquotaProgressiva;

    @Caption("Data Ofício Alíquota Progressiva")
    private LocalDate dataOficioAliquotaProgressiva;

    @DynamicValidation(label = "Tipo de Lote")
    @Caption("Tipo de Lote")
    private TipoLote tipoLote;

    @ManyToOne
    @JoinColumn(name = "QUADRICULA_INSCRICAOCADASTRAL", referencedColumnName = "QUADRICULA")
    @Caption("Quadrícula Inscrição Cadastral")
    private Quadricula quadriculaLocalizacao;

    @Column(length = 20)
    @Caption("Número Incra")
    private String numeroIncra;

    @Column(name = "AREATOTALINSCRICAO")
    @Caption("Área Total Não Lançada")
    private BigDecimal areaTotalInscricao = BigDecimal.ZERO;

    /**
     * Read-only mirror of the tipocadastro key column, which the composite id and the joins below
     * also use.
     */
    @Caption("Tipo de Cadastro")
    @Column(name = "tipocadastro", insertable = false, updatable = false)
    private Long tipoCadastro;

    /**
     * Read-only mirror of the cadastrogeral key column, also part of the composite id.
     */
    @Caption("Código do Cadastro")
    @Column(name = "cadastrogeral", insertable = false, updatable = false)
    private Long cadastroGeral;

    /**
     * Validation limits this to a single character.
     */
    @Length(max = 1)
    @Caption("Situação Desapropriado")
    private String situacaoDesapropriado;

    @Column(name = "QUADRICULA_DESCRI", length = 15)
    @Caption("Descrição Quadrícula")
    private String quadriculaFiscalizacao;

    /**
     * Lazily loaded and never written through this field; the idmemoriacadastro column comes from
     * the id.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idmemoriacadastro", insertable = false, updatable = false)
    private MemoriaCadastro memoriaCadastro;

    /**
     * Owned by the child's cadastroImobiliarioMemoria field; with orphanRemoval, children dropped
     * from this list are deleted, so it must be changed in place, as mergeTestadas does.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "cadastroImobiliarioMemoria")
    private List<ImobiliarioTestadaMemoria> testadas = new ArrayList<>();

    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, mappedBy = "cadastroImobiliarioMemoria")
    private List<ImobiliarioTestadaGenericaMemoria> testadasGenericas = new ArrayList<>();

    /**
     * Loaded eagerly over the same three key columns as the id; mergeRespostasTerreno and
     * atualizaReferenciaRespostaTerreno dereference it without a null check, so it must be present
     * before they run.
     */
    @OneToOne(fetch = FetchType.EAGER)
    @JoinColumns({
        @JoinColumn(name = "idmemoriacadastro", referencedColumnName = "idmemoriacadastro", updatable = false),
        @JoinColumn(name = "tipocadastro", referencedColumnName = "tipocadastro", updatable = false),
        @JoinColumn(name = "cadastrogeral", referencedColumnName = "cadastrogeral", updatable = false) })
    private CadastroGeralMemoria cadastroGeralMemoria;

    /**
     * Joined on all three key columns; cascade and orphanRemoval make this list the owner of the
     * green-area rows.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "idmemoriacadastro", referencedColumnName = "idmemoriacadastro", updatable = false),
        @JoinColumn(name = "tipocadastro", referencedColumnName = "tipocadastro", updatable = false),
        @JoinColumn(name = "cadastrogeral", referencedColumnName = "cadastrogeral", updatable = false) })
    private List<ImobiliarioAreaVerdeMemoria> areasVerde = new ArrayList<>();

    /**
     * Ordered by sequencia and joined through read-only columns, so each segment row must carry
     * its own key values, which atualizaReferenciaRespostaSegmento copies from this entity's id.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    @OrderBy("sequencia")
    @JoinColumns({
        @JoinColumn(name = "idmemoriacadastro", referencedColumnName = "idmemoriacadastro", insertable = false, updatable = false),
        @JoinColumn(name = "tipocadastro", referencedColumnName = "tipocadastro", insertable = false, updatable = false),
        @JoinColumn(name = "cadastrogeral", referencedColumnName = "cadastrogeral", insertable = false, updatable = false) })
    private List<ImobiliarioSegmentoMemoria> segmentos = new ArrayList<>();

    /**
     * Joined only on tipocadastro and cadastrogeral, without idmemoriacadastro, and declared
     * final, so Lombok generates no setter and the list is only changed in place.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "tipocadastro", referencedColumnName = "tipocadastro", updatable = false),
        @JoinColumn(name = "cadastrogeral", referencedColumnName = "cadastrogeral", updatable = false) })
    @OrderBy("sequencia")
    private final List<CadastroImobiliarioProfundidade> profundidades = new ArrayList<>();

    /**
     * Same two-column join as profundidades, final and without a setter; merge does not touch this
     * list.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "tipocadastro", referencedColumnName = "tipocadastro", updatable = false),
        @JoinColumn(name = "cadastrogeral", referencedColumnName = "cadastrogeral", updatable = false) })
    @Caption("Situações")
    private final List<CadastroImobiliarioSituacao> situacoes = new ArrayList<>();

    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(name = "idmemoriacadastro", referencedColumnName = "idmemoriacadastro", updatable = false),
        @JoinColumn(name = "tipocadastro", referencedColumnName = "tipocadastro", updatable = false),
        @JoinColumn(name = "cadastrogeral", referencedColumnName = "cadastrogeral", updatable = false) })
    @Caption("Isenções")
    private List<CadastroGeralIsencaoMemoria> isencoes = new ArrayList<>();

    /**
     * Sums getAreaConstruida over the segments, starting from zero, so an empty list gives zero.
     * With false every segment counts; with true only those whose lancaImposto() is true. Example:
     * segments of 100 (taxed) and 50 (untaxed) give 100 for true and 150 for false. The Boolean is
     * unboxed, so null throws NullPointerException, and so does a segment with a null area.
     */
    @JsonIgnore
    public BigDecimal getAreaTotalSegmentos(final Boolean somenteLancaImposto) {
        return segmentos.stream()
                .filter(segmento -> !somenteLancaImposto || segmento.lancaImposto())
                .reduce(BigDecimal.ZERO, (acc, curr) -> acc.add(curr.getAreaConstruida()), BigDecimal::add);
    }

    @CalculatedModel(fieldPath = "situacaoAtual", caption = "Situação Atual")
    public CadastroImobiliarioSituacao getSituacaoAtual() {
        for (final CadastroImobiliarioSituacao situacao : situacoes) {
            // Comparing against Boolean.TRUE treats a null atual as not current and avoids
            // unboxing it; the first match wins even if several are marked current.
            if (Boolean.TRUE.equals(situacao.getAtual())) {
                return situacao;
            }
        }
        // No situation marked current, including an empty list, yields null.
        return null;
    }

    /**
     * Overwrites this instance's editable fields with those of the given snapshot and merges the
     * child lists into the existing ones, returning this for chaining. Fields not set here, such
     * as latitude, longitude, caucionado, the other flags and situacoes, keep this instance's
     * values. respostasTerreno must not be null, because mergeRespostasTerreno iterates it
     * directly.
     */
    public CadastroImobiliarioMemoria merge(final CadastroImobiliarioMemoria cadastroImobiliarioToMerge, final List<GrupoRespostasDTO> respostasTerreno) {
        // Fails with IllegalArgumentException when the ids differ; a null id on the incoming
        // snapshot throws NullPointerException from equals instead.
        Assert.isTrue(
                cadastroImobiliarioToMerge.getId().equals(getId()),
                "Para fazer o merge, os cadastros devem ter o mesmo id");

        setTipoImovel(cadastroImobiliarioToMerge.getTipoImovel());
        setTipoLote(cadastroImobiliarioToMerge.getTipoLote());
        setQuadriculaLocalizacao(cadastroImobiliarioToMerge.getQuadriculaLocalizacao());
        setDistritoLocalizacao(cadastroImobiliarioToMerge.getDistritoLocalizacao());
        setSetorLocalizacao(cadastroImobiliarioToMerge.getSetorLocalizacao());
        setQuadraLocalizacao(cadastroImobiliarioToMerge.getQuadraLocalizacao());
        setLoteLocalizacao(cadastroImobiliarioToMerge.getLoteLocalizacao());
        setUnidadeLocalizacao(cadastroImobiliarioToMerge.getUnidadeLocalizacao());
        setInscricaoCadastral(cadastroImobiliarioToMerge.getInscricaoCadastral());
        setInscricaoCadastralAnterior(cadastroImobiliarioToMerge.getInscricaoCadastralAnterior());
        setLoteamento(cadastroImobiliarioToMerge.getLoteamento());
        setFaceQuadra(cadastroImobiliarioToMerge.getFaceQuadra());
        setCondominio(cadastroImobiliarioToMerge.getCondominio());
        setFaceQuadra(cadastroImobiliarioToMerge.getFaceQuadra());
        setDataMatricula(cadastroImobiliarioToMerge.getDataMatricula());
        setCartorio(cadastroImobiliarioToMerge.getCartorio());
        setLivro(cadastroImobiliarioToMerge.getLivro());
        setFolha(cadastroImobiliarioToMerge.getFolha());
        setQuadraFiscalizacao(cadastroImobiliarioToMerge.getQuadraFiscalizacao());
        setLoteFiscalizacao(cadastroImobiliarioToMerge.getLoteFiscalizacao());
        setComplementoLote(cadastroImobiliarioToMerge.getComplementoLote());
        setMatricula(cadastroImobiliarioToMerge.getMatricula());
        // The sector, block, loteamento and condominium associations are read-only, so their codes
        // are copied into the writable columns here; a null association clears the matching code.
        setSetorInscricaocadastral(Optional.ofNullable(cadastroImobiliarioToMerge.getSetorLocalizacao())
                .map(Setor::getSetor).orElse(null));
        setQuadraInscricaocadastral(Optional.ofNullable(cadastroImobiliarioToMerge.getQuadraLocalizacao())
                .map(SetorQuadra::getQuadra).orElse(null));
        setLoteamentoCodigo(Optional.ofNullable(cadastroImobiliarioToMerge.getLoteamento())
                .map(Loteamento::getLoteamento).orElse(null));
        setCondominioCodigo(Optional.ofNullable(cadastroImobiliarioToMerge.getCondominio())
                .map(Condominio::getCondominio).orElse(null));
        setAreaLote(cadastroImobiliarioToMerge.getAreaLote());
        setAreaUtilLote(cadastroImobiliarioToMerge.getAreaUtilLote());
        setAreaComum(cadastroImobiliarioToMerge.getAreaComum());
        setAreaPrivativa(cadastroImobiliarioToMerge.getAreaPrivativa());
        setAreaTotalConstruida(cadastroImobiliarioToMerge.getAreaTotalConstruida());
        setAreaTotalInscricao(cadastroImobiliarioToMerge.getAreaTotalInscricao());
        setAreaUnidadeConstruida(cadastroImobiliarioToMerge.getAreaUnidadeConstruida());
        // Child lists are merged after the scalars; each helper rebuilds its list from
        // ListUtils.merge and then refills the original list.
        mergeProfundidades(cadastroImobiliarioToMerge.getProfundidades());
        mergeTestadas(cadastroImobiliarioToMerge.getTestadas());
        mergeTestadasGenericas(cadastroImobiliarioToMerge.getTestadasGenericas());
        mergeSegmentos(cadastroImobiliarioToMerge.getSegmentos());
        mergeRespostasTerreno(respostasTerreno);
        mergeAreasVerde(cadastroImobiliarioToMerge.getAreasVerde());
        mergeIsencoes(cadastroImobiliarioToMerge.getIsencoes());
        // Runs last so that segments and answers added by the merges above get this entity's keys
        // and parent links before flush.
        atualizaReferenciaCamposDinamicos();

        return this;
    }

    /**
     * Depths are matched by sequencia and not by id; matching pairs are combined with
     * CadastroImobiliarioProfundidade.merge.
     */
    private void mergeProfundidades(final List<CadastroImobiliarioProfundidade> novasProfundidades) {
        List<CadastroImobiliarioProfundidade> merged = ListUtils.merge(getProfundidades(),
                novasProfundidades,
                CadastroImobiliarioProfundidade::getSequencia,
                CadastroImobiliarioProfundidade::merge);
        // Clearing and refilling keeps the same managed list instance, which the final field and
        // orphanRemoval both depend on; elements left out of merged are removed as orphans.
        getProfundidades().clear();
        getProfundidades().addAll(merged);
    }

    /**
     * Frontages are matched by id and combined with ImobiliarioTestadaMemoria.merge; the result
     * replaces the list contents in place.
     */
    private void mergeTestadas(final List<ImobiliarioTestadaMemoria> novasTestadas) {
        List<ImobiliarioTestadaMemoria> merged = ListUtils.merge(getTestadas(),
                novasTestadas,
                ImobiliarioTestadaMemoria::getId,
                ImobiliarioTestadaMemoria::merge);
        getTestadas().clear();
        getTestadas().addAll(merged);
    }

    /**
     * Same in-place merge as mergeTestadas, for the generic frontages, keyed by id.
     */
    private void mergeTestadasGenericas(final List<ImobiliarioTestadaGenericaMemoria> novasTestadasGenericas) {
        List<ImobiliarioTestadaGenericaMemoria> merged = ListUtils.merge(getTestadasGenericas(),
                novasTestadasGenericas,
                ImobiliarioTestadaGenericaMemoria::getId,
                ImobiliarioTestadaGenericaMemoria::merge);
        getTestadasGenericas().clear();
        getTestadasGenericas().addAll(merged);
    }

    /**
     * Segments are keyed by id; segments with no id yet get one later in
     * atualizaReferenciaRespostaSegmento.
     */
    private void mergeSegmentos(final List<ImobiliarioSegmentoMemoria> novosSegmentos) {
        List<ImobiliarioSegmentoMemoria> merged = ListUtils.merge(getSegmentos(),
                novosSegmentos,
                ImobiliarioSegmentoMemoria::getId,
                ImobiliarioSegmentoMemoria::merge);
        getSegmentos().clear();
        getSegmentos().addAll(merged);
    }

    /**
     * Rebuilds the terrain answers stored on cadastroGeralMemoria from the submitted groups: each
     * filled answer becomes a new RespostaTerrenoMemoria linked to that record, and the result is
     * merged by Resposta id into the existing list.
     */
    private void mergeRespostasTerreno(final List<GrupoRespostasDTO> respostasTerreno) {
        List<RespostaTerrenoMemoria> currentRespostas = getCadastroGeralMemoria().getRespostasTerrenoMemoria();

        List<RespostaTerrenoMemoria> newRespostas = new ArrayList<>();

        respostasTerreno.forEach(grupoRespostasDTO -> {
            // Only getRespostasPreenchidas is read, so answers a group does not list as filled are
            // not turned into new answers.
            grupoRespostasDTO.getRespostasPreenchidas().forEach(resposta -> {
                RespostaTerrenoMemoria novaResposta = resposta.copyTo(new RespostaTerrenoMemoria());
                // The parent link is set on each copy before merging so that new answers arrive
                // already attached.
                novaResposta.setCadastroGeral(getCadastroGeralMemoria());
                newRespostas.add(novaResposta);
            });
        });

        List<RespostaTerrenoMemoria> merged = ListUtils.merge(currentRespostas,
                newRespostas,
                Resposta::getId,
                RespostaTerrenoMemoria::merge);

        // The list belongs to cadastroGeralMemoria, so it is refilled in place rather than
        // reassigned, as with the other children.
        currentRespostas.clear();
        currentRespostas.addAll(merged);
    }

    /**
     * Green areas are matched by id and combined with ImobiliarioAreaVerdeMemoria.merge.
     */
    private void mergeAreasVerde(final List<ImobiliarioAreaVerdeMemoria> novasAreasVerde) {
        List<ImobiliarioAreaVerdeMemoria> merged = ListUtils.merge(getAreasVerde(),
                novasAreasVerde,
                ImobiliarioAreaVerdeMemoria::getId,
                ImobiliarioAreaVerdeMemoria::merge);
        getAreasVerde().clear();
        getAreasVerde().addAll(merged);
    }

    /**
     * Exemptions are matched by id and combined with CadastroGeralIsencaoMemoria.merge, then
     * written back into the same list.
     */
    private void mergeIsencoes(final List<CadastroGeralIsencaoMemoria> novasIsencoes) {
        List<CadastroGeralIsencaoMemoria> merged = ListUtils.merge(getIsencoes(),
                novasIsencoes,
                CadastroGeralIsencaoMemoria::getId,
                CadastroGeralIsencaoMemoria::merge);
        getIsencoes().clear();
        getIsencoes().addAll(merged);
    }

    /**
     * Public so that callers other than merge can fix parent links and keys on dynamic-field
     * answers and segments; terrain answers are handled before segments.
     */
    public void atualizaReferenciaCamposDinamicos() {
        atualizaReferenciaRespostaTerreno();
        atualizaReferenciaRespostaSegmento();
    }

    /**
     * Only answers with no parent get cadastroGeralMemoria; answers already linked elsewhere are
     * left unchanged.
     */
    private void atualizaReferenciaRespostaTerreno() {
        cadastroGeralMemoria.getRespostasTerrenoMemoria().forEach(respostaTerreno -> {
            if (Objects.isNull(respostaTerreno.getCadastroGeral())) {
                respostaTerreno.setCadastroGeral(cadastroGeralMemoria);
            }
        });
    }

    /**
     * Prepares each segment for saving: it creates an empty id if there is none and fills
     * idMemoriaCadastro from this entity's id only when missing.
     */
    private void atualizaReferenciaRespostaSegmento() {
        segmentos.forEach(segmento -> {
            if (Objects.isNull(segmento.getId())) {
                final ImobiliarioSegmentoMemoriaId imobiliarioSegmentoMemoriaId = new ImobiliarioSegmentoMemoriaId();
                segmento.setId(imobiliarioSegmentoMemoriaId);
            }

            if (Objects.isNull(segmento.getId().getIdMemoriaCadastro())) {
                segmento.getId().setIdMemoriaCadastro(getId().getIdMemoriaCadastro());
            }

            // tipoCadastro and cadastroGeral are overwritten on every pass, not only when null, so
            // each segment always carries this entity's key values on the read-only join columns.
            segmento.setTipoCadastro(getId().getTipoCadastro());
            segmento.setCadastroGeral(getId().getCadastroGeral());

            // Answers inside a segment get that segment as parent only when they have none.
            segmento.getRespostasSegmento().forEach(respostaSegmento -> {
                if (Objects.isNull(respostaSegmento.getSegmento())) {
                    respostaSegmento.setSegmento(segmento);
                }
            });
        });
    }

}
