/*
 * Converts a stored snapshot of a property registry entry between the persistence entity
 * CadastroImobiliarioMemoria and a flat, JSON-serializable form. from() reads the entity, its
 * composite id and its linked CadastroGeralMemoria, and turns child collections into their memoria
 * DTOs through each DTO's own from method. It also computes areaTotalNaoLancada. toEntity() goes
 * the other way: it rebuilds the composite id and copies the property-specific fields and
 * collections back. The general-registry data read in from() is not written back by toEntity():
 * user, dates, address, correspondence and Sanepar enrollments.
 */
package br.com.ralronex.tributos.dto.memoria;

import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.Distrito;
import br.com.ralronex.tributos.domain.Quadricula;
import br.com.ralronex.tributos.domain.Setor;
import br.com.ralronex.tributos.domain.SetorQuadra;
import br.com.ralronex.tributos.domain.SituacaoImobiliario;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoEnderecoCorrespondencia;
import br.com.ralronex.tributos.domain.TipoImovel;
import br.com.ralronex.tributos.domain.TipoLote;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioProfundidade;
import br.com.ralronex.tributos.domain.memoria.CadastroGeralMemoriaId;
import br.com.ralronex.tributos.domain.memoria.CadastroImobiliarioMemoria;
import br.com.ralronex.tributos.dto.BairroDTO;
import br.com.ralronex.tributos.dto.LogradouroDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.CondominioDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.LoteamentoDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.ObservacaoDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.ProprietarioDTO;
import br.com.ralronex.tributos.dto.camposdinamicos.GrupoRespostasDTO;
import br.com.ralronex.tributos.dto.sanepar.SaneparMatriculaDTO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class CadastroImobiliarioMemoriaDTO {

    private Long id;
    private Long idKey;
    private TipoCadastro tipoCadastro;
    private Long cadastroGeral;
    /**
     * TERRITORIAL is only the default for a new DTO; from() always overwrites it with the entity's
     * value, even when that value is null.
     */
    private TipoImovel tipoImovel = TipoImovel.TERRITORIAL;
    /**
     * This constraint only takes effect when bean validation runs on the DTO; neither from() nor
     * toEntity() checks it.
     */
    @NotNull
    private TipoLote tipoLote;
    /**
     * Jackson skips the tipoSituacaoImobiliario property of the nested situation object when
     * reading or writing JSON.
     */
    @JsonIgnoreProperties("tipoSituacaoImobiliario")
    private SituacaoImobiliario situacaoImobiliario;
    private Quadricula quadriculaLocalizacao;
    private Distrito distritoLocalizacao;
    /**
     * The nested sector is serialized without its quadras property, so its block list never goes
     * into the JSON.
     */
    @JsonIgnoreProperties("quadras")
    private Setor setorLocalizacao;
    private SetorQuadra quadraLocalizacao;
    private String loteLocalizacao;
    private String unidadeLocalizacao;
    private String inscricaoCadastral;
    private String inscricaoCadastralAnterior;
    private LoteamentoDTO loteamento;
    private BairroDTO bairro;
    private String cep;
    private String complemento;
    private String faceQuadra;
    private CondominioDTO condominio;
    private LogradouroDTO logradouro;
    private Cidade cidade;
    private String matricula;
    private String usuario;
    private LocalDate dataAlteracao;
    private LocalDate dataInclusao;
    private Boolean englobado;
    private Boolean exclusaoLogica;
    private LocalDate dataMatricula;
    private String cartorio;
    private String livro;
    private String folha;
    private String quadraFiscalizacao;
    private String loteFiscalizacao;
    private String complementoLote;
    private String numero;
    private List<ProprietarioDTO> proprietarios = new ArrayList<>();
    private BigDecimal areaLote = BigDecimal.ZERO;
    private BigDecimal areaUtilLote = BigDecimal.ZERO;
    private BigDecimal areaPrivativa = BigDecimal.ZERO;
    private BigDecimal areaComum = BigDecimal.ZERO;
    private List<CadastroImobiliarioProfundidade> profundidades = new ArrayList<>();
    private List<TestadaMemoriaDTO> testadas = new ArrayList<>();
    private List<TestadaGenericaMemoriaDTO> testadasGenericas = new ArrayList<>();
    private List<ImobiliarioAreaVerdeMemoriaDTO> areasVerde = new ArrayList<>();
    private List<SaneparMatriculaDTO> convenioSaneparMatriculas = new ArrayList<>();
    private List<GrupoRespostasDTO> respostasTerreno = new ArrayList<>();
    private List<SegmentoMemoriaDTO> segmentos = new ArrayList<>();
    private BigDecimal areaTotalConstruida = BigDecimal.ZERO;
    /**
     * Derived only in from(), from the segment total minus the built area; toEntity() does not
     * copy it back.
     */
    private BigDecimal areaTotalNaoLancada = BigDecimal.ZERO;
    private BigDecimal areaTotalInscricao = BigDecimal.ZERO;
    private BigDecimal areaUnidadeConstruida = BigDecimal.ZERO;
    private List<ObservacaoDTO> observacoes = new ArrayList<>();
    private String cepCorrespondencia;
    private String enderecoCorrespondencia;
    private String numeroCorrespondencia;
    private String complementoCorrespondencia;
    private String bairroCorrespondencia;
    private String cidadeUfCorrespondencia;
    private String ufCorrespondencia;
    private TipoEnderecoCorrespondencia tipoEnderecoCorrespondencia;
    private List<CadastroGeralIsencaoMemoriaDTO> cadastroGeralIsencoes = new ArrayList<>();

    /**
     * The entity, its id and its CadastroGeralMemoria must be non-null. Every collection that is
     * streamed here must also be non-null, or a NullPointerException follows. References that are
     * wrapped in Optional are simply skipped when absent, which leaves the DTO field null.
     */
    public static CadastroImobiliarioMemoriaDTO from(final CadastroImobiliarioMemoria entity) {
        CadastroImobiliarioMemoriaDTO dto = new CadastroImobiliarioMemoriaDTO();
        // The DTO id is only the snapshot part of the composite key; tipoCadastro and
        // cadastroGeral carry the other two parts so that toEntity() can rebuild the key.
        dto.setId(entity.getId().getIdMemoriaCadastro());
        dto.setIdKey(entity.getCadastroGeralMemoria().getIdKey());
        // The stored code is turned into the enum, and toEntity() reverses this with getValue().
        dto.setTipoCadastro(TipoCadastro.fromValue(entity.getId().getTipoCadastro()));
        dto.setCadastroGeral(entity.getId().getCadastroGeral());
        dto.setTipoImovel(entity.getTipoImovel());
        dto.setTipoLote(entity.getTipoLote());
        // With no current situation, situacaoImobiliario stays null instead of failing.
        Optional.ofNullable(entity.getSituacaoAtual())
                .ifPresent(situacao -> dto.setSituacaoImobiliario(situacao.getSituacaoImobiliario()));
        dto.setQuadriculaLocalizacao(entity.getQuadriculaLocalizacao());
        dto.setDistritoLocalizacao(entity.getDistritoLocalizacao());
        dto.setSetorLocalizacao(entity.getSetorLocalizacao());
        dto.setQuadraLocalizacao(entity.getQuadraLocalizacao());
        dto.setLoteLocalizacao(entity.getLoteLocalizacao());
        dto.setUnidadeLocalizacao(entity.getUnidadeLocalizacao());
        dto.setInscricaoCadastral(entity.getInscricaoCadastral());
        dto.setInscricaoCadastralAnterior(entity.getInscricaoCadastralAnterior());
        // City, street, neighborhood, CEP, complement, number, audit data and the correspondence
        // fields all come from the linked general registry, not from the property entity itself.
        dto.setCidade(entity.getCadastroGeralMemoria().getCidade());
        dto.setMatricula(entity.getMatricula());
        Optional.ofNullable(entity.getCadastroGeralMemoria().getLogradouro()).ifPresent(logradouro -> dto.setLogradouro(LogradouroDTO.from(logradouro)));
        Optional.ofNullable(entity.getLoteamento()).map(LoteamentoDTO::from).ifPresent(dto::setLoteamento);
        Optional.ofNullable(entity.getCadastroGeralMemoria().getBairro()).map(BairroDTO::from).ifPresent(dto::setBairro);
        // The CEP is turned into text and padded with leading zeros to eight characters, so
        // 1310100 becomes "01310100". leftPad does not cut longer values, so a nine-digit value
        // stays nine characters.
        Optional.ofNullable(entity.getCadastroGeralMemoria().getCep()).ifPresent(cep -> dto.setCep(StringUtils.leftPad(cep.toString(),8,"0")));
        dto.setComplemento(entity.getCadastroGeralMemoria().getComplemento());
        Optional.ofNullable(entity.getCondominio()).map(CondominioDTO::from).ifPresent(dto::setCondominio);
        dto.setUsuario(entity.getCadastroGeralMemoria().getUsuario());
        dto.setDataAlteracao(entity.getCadastroGeralMemoria().getDataAlteracao());
        dto.setDataInclusao(entity.getCadastroGeralMemoria().getDataInclusao());
        dto.setEnglobado(entity.getCadastroGeralMemoria().getEnglobado());
        dto.setExclusaoLogica(entity.getCadastroGeralMemoria().getExclusaoLogica());
        dto.setFaceQuadra(entity.getFaceQuadra());
        dto.setDataMatricula(entity.getDataMatricula());
        dto.setCartorio(entity.getCartorio());
        dto.setLivro(entity.getLivro());
        dto.setFolha(entity.getFolha());
        dto.setQuadraFiscalizacao(entity.getQuadraFiscalizacao());
        dto.setLoteFiscalizacao(entity.getLoteFiscalizacao());
        dto.setComplementoLote(entity.getComplementoLote());
        dto.setNumero(entity.getCadastroGeralMemoria().getNumero());
        dto.setAreaLote(entity.getAreaLote());
        dto.setAreaUtilLote(entity.getAreaUtilLote());
        dto.setAreaPrivativa(entity.getAreaPrivativa());
        dto.setAreaComum(entity.getAreaComum());
        // Depths keep the entity type in both directions, with no DTO conversion, unlike the other
        // child lists.
        dto.setProfundidades(entity.getProfundidades());
        dto.setTestadas(entity.getTestadas().stream().map(TestadaMemoriaDTO::from).collect(Collectors.toList()));
        dto.setTestadasGenericas(entity.getTestadasGenericas().stream().map(TestadaGenericaMemoriaDTO::from).collect(Collectors.toList()));
        dto.setAreasVerde(entity.getAreasVerde().stream().map(ImobiliarioAreaVerdeMemoriaDTO::from).collect(Collectors.toList()));
        dto.setConvenioSaneparMatriculas(entity.getCadastroGeralMemoria().getSaneparMatriculas().stream().map(SaneparMatriculaDTO::from).collect(Collectors.toList()));
        dto.setSegmentos(entity.getSegmentos().stream().map(SegmentoMemoriaDTO::from).collect(Collectors.toList()));
        dto.setAreaTotalConstruida(entity.getAreaTotalConstruida());
        dto.setAreaTotalInscricao(entity.getAreaTotalInscricao());
        dto.setAreaUnidadeConstruida(entity.getAreaUnidadeConstruida());
        // Example: if the segment total is 150 and areaTotalConstruida is 120, areaTotalNaoLancada
        // is 30. The result is negative when the built area exceeds the segment total, and a null
        // areaTotalConstruida throws here.
        BigDecimal areaCadastroLancada = entity.getAreaTotalSegmentos(false);
        dto.setAreaTotalNaoLancada(areaCadastroLancada.subtract(entity.getAreaTotalConstruida()));

        dto.setCepCorrespondencia(entity.getCadastroGeralMemoria().getCepCorrespondencia());
        dto.setEnderecoCorrespondencia(entity.getCadastroGeralMemoria().getEnderecoCorrespondencia());
        dto.setNumeroCorrespondencia(entity.getCadastroGeralMemoria().getNumeroCorrespondencia());
        dto.setComplementoCorrespondencia(entity.getCadastroGeralMemoria().getComplementoCorrespondencia());
        dto.setBairroCorrespondencia(entity.getCadastroGeralMemoria().getBairroCorrespondencia());
        dto.setCidadeUfCorrespondencia(entity.getCadastroGeralMemoria().getCidadeUfCorrespondencia());
        dto.setUfCorrespondencia(entity.getCadastroGeralMemoria().getUfCorrespondencia());
        // Stream.toList() returns an unmodifiable list, unlike Collectors.toList() used above, so
        // adding to cadastroGeralIsencoes on a DTO built by from() throws
        // UnsupportedOperationException.
        dto.setCadastroGeralIsencoes(entity.getIsencoes().stream().map(CadastroGeralIsencaoMemoriaDTO::from).toList());
        return dto;
    }

    /**
     * tipoCadastro must be set before calling this, because getValue() is called on it with no
     * null check. The result is a new entity filled only with property-level fields and child
     * collections.
     */
    public CadastroImobiliarioMemoria toEntity() {

        CadastroGeralMemoriaId id = new CadastroGeralMemoriaId();
        id.setIdMemoriaCadastro(this.getId());
        // The key keeps the DTO's own type code, while the entity's tipoCadastro column below is
        // always IMOBILIARIO. The two disagree if the DTO carries a different type.
        id.setTipoCadastro(this.getTipoCadastro().getValue());
        id.setCadastroGeral(this.getCadastroGeral());

        CadastroImobiliarioMemoria cadastroImobiliarioMemoria = new CadastroImobiliarioMemoria();
        cadastroImobiliarioMemoria.setId(id);
        cadastroImobiliarioMemoria.setTipoCadastro(TipoCadastro.IMOBILIARIO.getValue());
        cadastroImobiliarioMemoria.setCadastroGeral(this.getCadastroGeral());
        cadastroImobiliarioMemoria.setTipoImovel(this.getTipoImovel());
        cadastroImobiliarioMemoria.setTipoLote(this.getTipoLote());
        cadastroImobiliarioMemoria.setQuadriculaLocalizacao(this.getQuadriculaLocalizacao());
        cadastroImobiliarioMemoria.setDistritoLocalizacao(this.getDistritoLocalizacao());
        cadastroImobiliarioMemoria.setSetorLocalizacao(this.getSetorLocalizacao());
        cadastroImobiliarioMemoria.setQuadraLocalizacao(this.getQuadraLocalizacao());
        cadastroImobiliarioMemoria.setLoteLocalizacao(this.getLoteLocalizacao());
        cadastroImobiliarioMemoria.setUnidadeLocalizacao(this.getUnidadeLocalizacao());
        cadastroImobiliarioMemoria.setInscricaoCadastral(this.getInscricaoCadastral());
        cadastroImobiliarioMemoria.setInscricaoCadastralAnterior(this.getInscricaoCadastralAnterior());
        cadastroImobiliarioMemoria.setMatricula(this.getMatricula());
        cadastroImobiliarioMemoria.setFaceQuadra(this.getFaceQuadra());
        cadastroImobiliarioMemoria.setDataMatricula(this.getDataMatricula());
        cadastroImobiliarioMemoria.setCartorio(this.getCartorio());
        cadastroImobiliarioMemoria.setLivro(this.getLivro());
        cadastroImobiliarioMemoria.setFolha(this.getFolha());
        cadastroImobiliarioMemoria.setQuadraFiscalizacao(this.getQuadraFiscalizacao());
        cadastroImobiliarioMemoria.setLoteFiscalizacao(this.getLoteFiscalizacao());
        cadastroImobiliarioMemoria.setComplementoLote(this.getComplementoLote());


        // Loteamento and condominio are converted only when present; otherwise the entity keeps
        // whatever its constructor set.
        Optional.ofNullable(this.getLoteamento()).map(LoteamentoDTO::toEntity).ifPresent(cadastroImobiliarioMemoria::setLoteamento);
        Optional.ofNullable(this.getCondominio()).map(CondominioDTO::toEntity).ifPresent(cadastroImobiliarioMemoria::setCondominio);

        cadastroImobiliarioMemoria.setAreaLote(this.getAreaLote());
        cadastroImobiliarioMemoria.setAreaUtilLote(this.getAreaUtilLote());
        cadastroImobiliarioMemoria.setAreaComum(this.getAreaComum());
        cadastroImobiliarioMemoria.setAreaPrivativa(this.getAreaPrivativa());
        // The children are appended into the collections the new entity already holds instead of
        // replacing them, so those getters must return non-null, modifiable collections. Each list
        // keeps the DTO's order.
        cadastroImobiliarioMemoria.getProfundidades().addAll(this.profundidades);
        cadastroImobiliarioMemoria.getTestadas().addAll(this.testadas.stream().map(TestadaMemoriaDTO::toEntity).collect(Collectors.toList()));
        cadastroImobiliarioMemoria.getTestadasGenericas().addAll(this.testadasGenericas.stream().map(TestadaGenericaMemoriaDTO::toEntity).collect(Collectors.toList()));
        cadastroImobiliarioMemoria.getAreasVerde().addAll(this.areasVerde.stream().map(ImobiliarioAreaVerdeMemoriaDTO::toEntity).collect(Collectors.toList()));
        // Exemptions go back through CadastroGeralIsencaoMemoriaDTO.toEntity, the reverse of the
        // mapping in from().
        cadastroImobiliarioMemoria.getIsencoes().addAll(this.cadastroGeralIsencoes.stream().map(CadastroGeralIsencaoMemoriaDTO::toEntity).collect(Collectors.toList()));
        cadastroImobiliarioMemoria.getSegmentos().addAll(this.segmentos.stream().map(SegmentoMemoriaDTO::toEntity).collect(Collectors.toList()));
        // The built areas are copied back as given; areaTotalNaoLancada is not, because from()
        // derives it from the segments each time.
        cadastroImobiliarioMemoria.setAreaTotalConstruida(this.getAreaTotalConstruida());
        cadastroImobiliarioMemoria.setAreaTotalInscricao(this.getAreaTotalInscricao());
        cadastroImobiliarioMemoria.setAreaUnidadeConstruida(this.getAreaUnidadeConstruida());
        return cadastroImobiliarioMemoria;
    }
}
