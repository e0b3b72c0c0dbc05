/*
 * Moves one property registration between the JSON form and the CadastroImobiliario entity. from
 * reads the entity into the DTO, turning city, street, district, condominium, loteamento and CIB
 * data into DTOs and mapping each child list element by element. fromComRespostaAgrupada runs from
 * and then adds the grouped dynamic-field answers. toEntity builds a fresh entity, skips null
 * flags, areas and seconds so the new entity's values survive, and passes that entity to
 * observations and matrícula entries. Lookup objects such as quadrícula, setor, zoneamento and
 * eixo travel as entity objects in both directions.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import br.com.ralronex.tributos.domain.Bice;
import br.com.ralronex.tributos.domain.BiceDominio;
import br.com.ralronex.tributos.domain.CibStatusIntegracao;
import br.com.ralronex.tributos.domain.CibStatusIntegracaoDominio;
import br.com.ralronex.tributos.domain.DestinacaoImovel;
import br.com.ralronex.tributos.domain.DestinacaoImovelDominio;
import br.com.ralronex.tributos.domain.Distrito;
import br.com.ralronex.tributos.domain.Eixo;
import br.com.ralronex.tributos.domain.Imobiliaria;
import br.com.ralronex.tributos.domain.PadraoConstrutivo;
import br.com.ralronex.tributos.domain.PadraoConstrutivoDominio;
import br.com.ralronex.tributos.domain.Quadricula;
import br.com.ralronex.tributos.domain.Setor;
import br.com.ralronex.tributos.domain.SetorQuadra;
import br.com.ralronex.tributos.domain.SituacaoImobiliario;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoEnderecoCorrespondencia;
import br.com.ralronex.tributos.domain.TipoImovel;
import br.com.ralronex.tributos.domain.TipoLote;
import br.com.ralronex.tributos.domain.Zoneamento;
import br.com.ralronex.tributos.domain.camposdinamicos.RespostaTerreno;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioProfundidade;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSegmento;
import br.com.ralronex.tributos.domain.imobiliario.CibInfo;
import br.com.ralronex.tributos.dto.BairroDTO;
import br.com.ralronex.tributos.dto.CibCampoVinculoValorDTO;
import br.com.ralronex.tributos.dto.CidadeDTO;
import br.com.ralronex.tributos.dto.LogradouroDTO;
import br.com.ralronex.tributos.dto.camposdinamicos.GrupoRespostasDTO;
import br.com.ralronex.tributos.dto.sanepar.SaneparMatriculaDTO;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;

import static java.util.Optional.ofNullable;

/**
 * Carries one cadastro imobiliário between the JSON form and the CadastroImobiliario entity, with
 * its child lists (owners, depths, testadas, segments, green areas, observations, answers).
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class CadastroImobiliarioDTO {

    private Long id;
    /**
     * Always IMOBILIARIO for a new DTO; toEntity sets IMOBILIARIO on the entity itself.
     */
    private TipoCadastro tipoCadastro = TipoCadastro.IMOBILIARIO;
    /**
     * Besides its own column, toEntity reads this number at call time and hands it to every
     * segment's toEntity.
     */
    private Long cadastroGeral;
    private Long cadastroGeralAnterior;
    private String usuario;
    private LocalDate dataInclusao;
    private LocalDate dataAlteracao;
    private Boolean englobado;
    private Boolean exclusaoLogica;

    /**
     * New DTOs default to TERRITORIAL. from overwrites it with the entity's value even when that
     * value is null, unlike tipoCadastro.
     */
    private TipoImovel tipoImovel = TipoImovel.TERRITORIAL;
    private TipoLote tipoLote;
    /**
     * The nested situation is serialized and read without its tipoSituacaoImobiliario property.
     */
    @JsonIgnoreProperties("tipoSituacaoImobiliario")
    private SituacaoImobiliario situacaoImobiliario;

    private String inscricaoCadastral;
    private String inscricaoCadastralAnterior;
    private Long trechoInscricaoCadastral;
    private Quadricula quadriculaLocalizacao;
    private Distrito distritoLocalizacao;
    /**
     * The setor travels without its quadras list in the JSON. The chosen block is carried
     * separately in quadraLocalizacao.
     */
    @JsonIgnoreProperties("quadras")
    private Setor setorLocalizacao;
    /**
     * Entity object passed through unchanged in both directions, like quadrícula and distrito.
     */
    private SetorQuadra quadraLocalizacao;
    private String loteLocalizacao;
    private String unidadeLocalizacao;
    private String quadriculaFiscalizacao;
    private String distritoFiscalizacao;
    private String setorFiscalizacao;
    private String quadraFiscalizacao;
    private String loteFiscalizacao;
    private String unidadeFiscalizacao;
    private String trechoDescr;
    private String complementoLote;
    private String faceQuadra;

    /**
     * Local address parts are DTOs, converted by their own from and toEntity. Each is converted
     * only when present.
     */
    private CidadeDTO cidade;
    private LogradouroDTO logradouro;
    private BairroDTO bairro;
    private String numero;
    private String complemento;
    private Long cep;
    private Boolean correspondenciaLocal;

    /**
     * Imobiliaria, zoneamento and eixo stay entity objects, while condominio and loteamento are
     * converted to and from DTOs.
     */
    private Imobiliaria imobiliaria;
    private CondominioDTO condominio;
    private Boolean convencaoCondominio;
    private LoteamentoDTO loteamento;
    private Zoneamento zoneamento;
    private Eixo eixo;

    private String matricula;
    private String cartorio;
    private LocalDate dataMatricula;
    private String livro;
    private String folha;
    /**
     * These flags default to FALSE. toEntity skips a null flag, so a JSON null never overwrites
     * what the new entity holds.
     */
    private Boolean limitaCercaMuro = Boolean.FALSE;
    private Boolean imovelProprio = Boolean.FALSE;
    private Boolean caucionado = Boolean.FALSE;
    /**
     * latitude and longitude are plain strings copied independently of the degree, minute and
     * second fields. Nothing here keeps the two forms consistent.
     */
    private String latitude;
    private String longitude;
    private Long grauSul;
    private Long minutoSul;
    /**
     * The seconds default to ZERO, while degrees and minutes default to null.
     */
    private BigDecimal segundoSul = BigDecimal.ZERO;
    private Long grauOeste;
    private Long minutoOeste;
    private BigDecimal segundoOeste = BigDecimal.ZERO;
    private String numeroIncra;
    private String situacaoDesapropriado;
    private Long anoAliquotaProgressiva;
    private Long notificacaoAliquotaProgressiva;
    private LocalDate dataOficioAliquotaProgressiva;

    /**
     * An area missing from the JSON keeps ZERO. An explicit null is then skipped by toEntity.
     */
    private BigDecimal areaLote = BigDecimal.ZERO;
    private BigDecimal areaUtilLote = BigDecimal.ZERO;
    private BigDecimal areaPrivativa = BigDecimal.ZERO;
    private BigDecimal areaComum = BigDecimal.ZERO;
    private BigDecimal profundidadeMedia = BigDecimal.ZERO;
    private BigDecimal areaTotalConstruida = BigDecimal.ZERO;
    private BigDecimal areaUnidadeConstruida = BigDecimal.ZERO;
    private BigDecimal areaTotalInscricao = BigDecimal.ZERO;
    /**
     * Derived on output (see from); never written back to the entity.
     */
    private BigDecimal areaTotalNaoLancada = BigDecimal.ZERO;

    /**
     * Non-null on a new DTO, so toEntity builds a CibInfo, even one with all fields empty, unless
     * the JSON explicitly sends null.
     */
    private CibInfoDTO cibInfo = new CibInfoDTO();

    /**
     * toEntity streams each child list without a null check, so every list must be non-null when
     * it runs. The empty defaults cover lists the JSON omits.
     */
    private List<ProprietarioDTO> proprietarios = new ArrayList<>();
    /**
     * Depths are entity objects and pass through in both directions, as in the memória DTO.
     */
    private List<CadastroImobiliarioProfundidade> profundidades = new ArrayList<>();
    private List<TestadaDTO> testadas = new ArrayList<>();
    private List<TestadaGenericaDTO> testadasGenericas = new ArrayList<>();
    private List<SegmentoDTO> segmentos = new ArrayList<>();
    private List<CadastroImobiliarioAreaVerdeDTO> areasVerde = new ArrayList<>();
    private List<ObservacaoDTO> observacoes = new ArrayList<>();
    private List<GrupoRespostasDTO> respostasTerreno = new ArrayList<>();
    private List<SaneparMatriculaDTO> convenioSaneparMatriculas = new ArrayList<>();

    /**
     * The correspondence address is plain text, unlike the local address, which uses CidadeDTO,
     * LogradouroDTO and BairroDTO.
     */
    private String cepCorrespondencia;
    private String enderecoCorrespondencia;
    private String numeroCorrespondencia;
    private String complementoCorrespondencia;
    private String bairroCorrespondencia;
    private String cidadeUfCorrespondencia;
    private String ufCorrespondencia;
    private TipoEnderecoCorrespondencia tipoEnderecoCorrespondencia;

    /** Output-only values filled by CadastroImobiliarioService.loadDTO. */
    private Long anoConstrutivo;
    private Long tpArquitetonicoSegmentoPrincipal;
    private List<CibCampoVinculoValorDTO> cibCamposVinculo = new ArrayList<>();
    /**
     * Text for the caller alone; toEntity never reads it.
     */
    private String mensagemAvisoProprietarios;

    /**
     * Copies the entity. Dynamic-field answers are not filled here (see fromComRespostaAgrupada
     * and CadastroImobiliarioService.loadDTO). areaTotalNaoLancada is the total segment area minus
     * the constructed area, as in the memória view.
     */
    public static CadastroImobiliarioDTO from(CadastroImobiliario entity) {
        CadastroImobiliarioDTO dto = new CadastroImobiliarioDTO();
        dto.setId(entity.getId());
        // Copied only when present, so a null type on the entity leaves the IMOBILIARIO default.
        ofNullable(entity.getTipoCadastro()).ifPresent(dto::setTipoCadastro);
        dto.setCadastroGeral(entity.getCadastroGeral());
        dto.setCadastroGeralAnterior(entity.getCadastroGeralAnterior());
        dto.setUsuario(entity.getUsuario());
        dto.setDataInclusao(entity.getDataInclusao());
        dto.setDataAlteracao(entity.getDataAlteracao());
        dto.setEnglobado(entity.getEnglobado());
        dto.setExclusaoLogica(entity.getExclusaoLogica());

        dto.setTipoImovel(entity.getTipoImovel());
        dto.setTipoLote(entity.getTipoLote());
        // The situation is transient on the entity; the stored one is the current history entry.
        Optional.ofNullable(entity.getSituacaoAtual())
                .map(situacao -> situacao.getSituacaoImobiliario())
                .or(() -> Optional.ofNullable(entity.getSituacaoImobiliario()))
                .ifPresent(dto::setSituacaoImobiliario);

        // The inscriptions and localization parts are copied as they are, with nulls included.
        dto.setInscricaoCadastral(entity.getInscricaoCadastral());
        dto.setInscricaoCadastralAnterior(entity.getInscricaoCadastralAnterior());
        dto.setTrechoInscricaoCadastral(entity.getTrechoInscricaoCadastral());
        dto.setQuadriculaLocalizacao(entity.getQuadriculaLocalizacao());
        dto.setDistritoLocalizacao(entity.getDistritoLocalizacao());
        dto.setSetorLocalizacao(entity.getSetorLocalizacao());
        dto.setQuadraLocalizacao(entity.getQuadraLocalizacao());
        dto.setLoteLocalizacao(entity.getLoteLocalizacao());
        dto.setUnidadeLocalizacao(entity.getUnidadeLocalizacao());
        dto.setQuadriculaFiscalizacao(entity.getQuadriculaFiscalizacao());
        dto.setDistritoFiscalizacao(entity.getDistritoFiscalizacao());
        dto.setSetorFiscalizacao(entity.getSetorFiscalizacao());
        dto.setQuadraFiscalizacao(entity.getQuadraFiscalizacao());
        dto.setLoteFiscalizacao(entity.getLoteFiscalizacao());
        dto.setUnidadeFiscalizacao(entity.getUnidadeFiscalizacao());
        dto.setTrechoDescr(entity.getTrechoDescr());
        dto.setComplementoLote(entity.getComplementoLote());
        dto.setFaceQuadra(entity.getFaceQuadra());

        // Each related object is converted only when present. A null leaves the DTO field null.
        ofNullable(entity.getCidade()).map(CidadeDTO::from).ifPresent(dto::setCidade);
        ofNullable(entity.getLogradouro()).map(LogradouroDTO::from).ifPresent(dto::setLogradouro);
        ofNullable(entity.getBairro()).map(BairroDTO::from).ifPresent(dto::setBairro);
        dto.setNumero(entity.getNumero());
        dto.setComplemento(entity.getComplemento());
        dto.setCep(entity.getCep());
        dto.setCorrespondenciaLocal(entity.getCorrespondenciaLocal());

        // Copied as the same entity reference the entity holds.
        dto.setImobiliaria(entity.getImobiliaria());
        ofNullable(entity.getCondominio()).map(CondominioDTO::from).ifPresent(dto::setCondominio);
        dto.setConvencaoCondominio(entity.getConvencaoCondominio());
        ofNullable(entity.getLoteamento()).map(LoteamentoDTO::from).ifPresent(dto::setLoteamento);
        dto.setZoneamento(entity.getZoneamento());
        dto.setEixo(entity.getEixo());

        dto.setMatricula(entity.getMatricula());
        dto.setCartorio(entity.getCartorio());
        dto.setDataMatricula(entity.getDataMatricula());
        dto.setLivro(entity.getLivro());
        dto.setFolha(entity.getFolha());
        // These flags are copied without a null check, so a null on the entity replaces the DTO's
        // FALSE default.
        dto.setLimitaCercaMuro(entity.getLimitaCercaMuro());
        dto.setImovelProprio(entity.getImovelProprio());
        dto.setCaucionado(entity.getCaucionado());
        dto.setLatitude(entity.getLatitude());
        dto.setLongitude(entity.getLongitude());
        dto.setGrauSul(entity.getGrauSul());
        dto.setMinutoSul(entity.getMinutoSul());
        // A null second on the entity replaces the ZERO default; toEntity later skips it.
        dto.setSegundoSul(entity.getSegundoSul());
        dto.setGrauOeste(entity.getGrauOeste());
        dto.setMinutoOeste(entity.getMinutoOeste());
        dto.setSegundoOeste(entity.getSegundoOeste());
        dto.setNumeroIncra(entity.getNumeroIncra());
        dto.setSituacaoDesapropriado(entity.getSituacaoDesapropriado());
        dto.setAnoAliquotaProgressiva(entity.getAnoAliquotaProgressiva());
        dto.setNotificacaoAliquotaProgressiva(entity.getNotificacaoAliquotaProgressiva());
        dto.setDataOficioAliquotaProgressiva(entity.getDataOficioAliquotaProgressiva());

        // The areas are copied as they are, so a null area replaces the ZERO default.
        dto.setAreaLote(entity.getAreaLote());
        dto.setAreaUtilLote(entity.getAreaUtilLote());
        dto.setAreaPrivativa(entity.getAreaPrivativa());
        dto.setAreaComum(entity.getAreaComum());
        dto.setProfundidadeMedia(entity.getProfundidadeMedia());
        dto.setAreaTotalConstruida(entity.getAreaTotalConstruida());
        dto.setAreaUnidadeConstruida(entity.getAreaUnidadeConstruida());
        dto.setAreaTotalInscricao(entity.getAreaTotalInscricao());
        // A null constructed area counts as zero. Example: segments totalling 180.50 and a
        // constructed area of 150.00 give 30.50, and with no constructed area the result is
        // 180.50. When the constructed area exceeds the segment total, the result is negative.
        dto.setAreaTotalNaoLancada(entity.getAreaTotalSegmentos(false)
                .subtract(ofNullable(entity.getAreaTotalConstruida()).orElse(BigDecimal.ZERO)));

        // Without CibInfo on the entity, the DTO keeps its fresh empty CibInfoDTO rather than
        // null.
        ofNullable(entity.getCibInfo()).map(CadastroImobiliarioDTO::toCibInfoDTO).ifPresent(dto::setCibInfo);

        // Each list is rebuilt from scratch, so adding to or removing from a DTO list leaves the
        // entity's lists unchanged.
        dto.setProprietarios(entity.getProprietarios().stream().map(ProprietarioDTO::from).collect(Collectors.toList()));
        // The depth list is new, but its elements are the entity's own objects, so editing one
        // through the DTO edits the entity's.
        dto.setProfundidades(new ArrayList<>(entity.getProfundidades()));
        dto.setTestadas(entity.getTestadas().stream().map(TestadaDTO::from).collect(Collectors.toList()));
        dto.setTestadasGenericas(entity.getTestadasGenericas().stream().map(TestadaGenericaDTO::from).collect(Collectors.toList()));
        dto.setSegmentos(entity.getSegmentos().stream().map(SegmentoDTO::from).collect(Collectors.toList()));
        dto.setAreasVerde(entity.getAreasVerde().stream().map(CadastroImobiliarioAreaVerdeDTO::from).collect(Collectors.toList()));
        dto.setObservacoes(entity.getObservacoes().stream().map(ObservacaoDTO::from).collect(Collectors.toList()));
        // The entity's matrícula entries become convenioSaneparMatriculas; the property name
        // differs between the two sides.
        dto.setConvenioSaneparMatriculas(entity.getSaneparMatriculas().stream().map(SaneparMatriculaDTO::from).collect(Collectors.toList()));

        // The correspondence fields are copied as they are, with nulls included.
        dto.setCepCorrespondencia(entity.getCepCorrespondencia());
        dto.setEnderecoCorrespondencia(entity.getEnderecoCorrespondencia());
        dto.setNumeroCorrespondencia(entity.getNumeroCorrespondencia());
        dto.setComplementoCorrespondencia(entity.getComplementoCorrespondencia());
        dto.setBairroCorrespondencia(entity.getBairroCorrespondencia());
        dto.setCidadeUfCorrespondencia(entity.getCidadeUfCorrespondencia());
        dto.setUfCorrespondencia(entity.getUfCorrespondencia());
        dto.setTipoEnderecoCorrespondencia(entity.getTipoEnderecoCorrespondencia());
        return dto;
    }

    /**
     * Same as from(), plus the terrain answers and each segment's answers grouped by field group,
     * read from the entity itself (used for audited snapshots, where no service lookup applies).
     */
    public static CadastroImobiliarioDTO fromComRespostaAgrupada(CadastroImobiliario entity) {
        // Runs the full from first, then sets only respostasTerreno and each segment's answers on
        // top of its result.
        CadastroImobiliarioDTO dto = from(entity);
        dto.setRespostasTerreno(GrupoRespostasDTO.agruparRespostasPorGrupoCampo(entity.getRespostaTerrenos()));
        // from() maps the segments in list order, so the n-th DTO belongs to the n-th entity.
        List<CadastroImobiliarioSegmento> segmentos = entity.getSegmentos();
        // The loop stops at the shorter list, so a size mismatch leaves the extra segment DTOs
        // without answers instead of throwing. Example: 3 entity segments and 3 DTOs give i = 0,
        // 1, 2.
        for (int i = 0; i < segmentos.size() && i < dto.getSegmentos().size(); i++) {
            dto.getSegmentos().get(i).setRespostasSegmento(
                    GrupoRespostasDTO.agruparRespostasPorGrupoCampo(segmentos.get(i).getRespostasSegmento()));
        }
        return dto;
    }

    /**
     * Builds a new, unsaved entity. Child lists are appended to the entity's own lists; segments
     * receive IMOBILIARIO and this cadastroGeral; only the filled answers of each group become
     * RespostaTerreno rows. Output-only values (areaTotalNaoLancada, anoConstrutivo, CIB field
     * values, warning message) are not written back.
     */
    public CadastroImobiliario toEntity() {
        // A new entity on each call, with nothing merged into an existing one, so every field the
        // DTO does not write keeps the new entity's value.
        CadastroImobiliario entity = new CadastroImobiliario();
        entity.setId(id);
        entity.setTipoCadastro(TipoCadastro.IMOBILIARIO);
        entity.setCadastroGeral(cadastroGeral);
        entity.setCadastroGeralAnterior(cadastroGeralAnterior);
        // Written only when present, so a null here leaves the new entity's own value.
        ofNullable(usuario).ifPresent(entity::setUsuario);
        ofNullable(dataInclusao).ifPresent(entity::setDataInclusao);
        ofNullable(englobado).ifPresent(entity::setEnglobado);
        ofNullable(exclusaoLogica).ifPresent(entity::setExclusaoLogica);

        // tipoImovel and tipoLote are written even when null, unlike the flags above.
        entity.setTipoImovel(tipoImovel);
        entity.setTipoLote(tipoLote);
        // Writes the entity's own situation field. from prefers the current history entry instead,
        // so the two directions read different sources.
        entity.setSituacaoImobiliario(situacaoImobiliario);

        entity.setInscricaoCadastral(inscricaoCadastral);
        entity.setInscricaoCadastralAnterior(inscricaoCadastralAnterior);
        entity.setTrechoInscricaoCadastral(trechoInscricaoCadastral);
        entity.setQuadriculaLocalizacao(quadriculaLocalizacao);
        entity.setDistritoLocalizacao(distritoLocalizacao);
        entity.setSetorLocalizacao(setorLocalizacao);
        entity.setQuadraLocalizacao(quadraLocalizacao);
        entity.setLoteLocalizacao(loteLocalizacao);
        entity.setUnidadeLocalizacao(unidadeLocalizacao);
        entity.setQuadriculaFiscalizacao(quadriculaFiscalizacao);
        entity.setDistritoFiscalizacao(distritoFiscalizacao);
        entity.setSetorFiscalizacao(setorFiscalizacao);
        entity.setQuadraFiscalizacao(quadraFiscalizacao);
        entity.setLoteFiscalizacao(loteFiscalizacao);
        entity.setUnidadeFiscalizacao(unidadeFiscalizacao);
        entity.setTrechoDescr(trechoDescr);
        entity.setComplementoLote(complementoLote);
        entity.setFaceQuadra(faceQuadra);

        // Each address DTO is turned back into its entity only when present.
        ofNullable(cidade).map(CidadeDTO::toEntity).ifPresent(entity::setCidade);
        ofNullable(logradouro).map(LogradouroDTO::toEntity).ifPresent(entity::setLogradouro);
        ofNullable(bairro).map(BairroDTO::toEntity).ifPresent(entity::setBairro);
        entity.setNumero(numero);
        entity.setComplemento(complemento);
        entity.setCep(cep);
        // Skipped when null, like the other Boolean flags.
        ofNullable(correspondenciaLocal).ifPresent(entity::setCorrespondenciaLocal);

        entity.setImobiliaria(imobiliaria);
        // Same only-when-present rule as the address DTOs.
        ofNullable(condominio).map(CondominioDTO::toEntity).ifPresent(entity::setCondominio);
        entity.setConvencaoCondominio(convencaoCondominio);
        ofNullable(loteamento).map(LoteamentoDTO::toEntity).ifPresent(entity::setLoteamento);
        entity.setZoneamento(zoneamento);
        entity.setEixo(eixo);

        entity.setMatricula(matricula);
        entity.setCartorio(cartorio);
        entity.setDataMatricula(dataMatricula);
        entity.setLivro(livro);
        entity.setFolha(folha);
        // A null flag is skipped rather than written.
        ofNullable(limitaCercaMuro).ifPresent(entity::setLimitaCercaMuro);
        ofNullable(imovelProprio).ifPresent(entity::setImovelProprio);
        ofNullable(caucionado).ifPresent(entity::setCaucionado);
        entity.setLatitude(latitude);
        entity.setLongitude(longitude);
        entity.setGrauSul(grauSul);
        entity.setMinutoSul(minutoSul);
        // The seconds are skipped when null, while degrees and minutes are always written.
        ofNullable(segundoSul).ifPresent(entity::setSegundoSul);
        entity.setGrauOeste(grauOeste);
        entity.setMinutoOeste(minutoOeste);
        ofNullable(segundoOeste).ifPresent(entity::setSegundoOeste);
        entity.setNumeroIncra(numeroIncra);
        entity.setSituacaoDesapropriado(situacaoDesapropriado);
        entity.setAnoAliquotaProgressiva(anoAliquotaProgressiva);
        entity.setNotificacaoAliquotaProgressiva(notificacaoAliquotaProgressiva);
        entity.setDataOficioAliquotaProgressiva(dataOficioAliquotaProgressiva);

        // A null area keeps the entity's ZERO default.
        ofNullable(areaLote).ifPresent(entity::setAreaLote);
        ofNullable(areaUtilLote).ifPresent(entity::setAreaUtilLote);
        ofNullable(areaPrivativa).ifPresent(entity::setAreaPrivativa);
        ofNullable(areaComum).ifPresent(entity::setAreaComum);
        ofNullable(profundidadeMedia).ifPresent(entity::setProfundidadeMedia);
        ofNullable(areaTotalConstruida).ifPresent(entity::setAreaTotalConstruida);
        ofNullable(areaUnidadeConstruida).ifPresent(entity::setAreaUnidadeConstruida);
        ofNullable(areaTotalInscricao).ifPresent(entity::setAreaTotalInscricao);

        // The CibInfo is rebuilt from the DTO; toCibInfo decides which null values are skipped.
        ofNullable(cibInfo).map(CadastroImobiliarioDTO::toCibInfo).ifPresent(entity::setCibInfo);

        // Children are appended to the new entity's own lists rather than replacing them, in the
        // order of the DTO lists.
        entity.getProprietarios().addAll(proprietarios.stream().map(ProprietarioDTO::toEntity).collect(Collectors.toList()));
        // The depth objects are added as they are, with no conversion, so the new entity shares
        // them with this DTO.
        entity.getProfundidades().addAll(profundidades);
        entity.getTestadas().addAll(testadas.stream().map(TestadaDTO::toEntity).collect(Collectors.toList()));
        entity.getTestadasGenericas().addAll(testadasGenericas.stream().map(TestadaGenericaDTO::toEntity).collect(Collectors.toList()));
        // cadastroGeral is read here at call time, so it must be set on the DTO before toEntity
        // for the segments to carry it.
        entity.getSegmentos().addAll(segmentos.stream()
                .map(segmento -> segmento.toEntity(TipoCadastro.IMOBILIARIO, cadastroGeral))
                .collect(Collectors.toList()));
        entity.getAreasVerde().addAll(areasVerde.stream().map(CadastroImobiliarioAreaVerdeDTO::toEntity).collect(Collectors.toList()));
        // Each observation receives the entity being built, so it points back to this same
        // instance.
        entity.getObservacoes().addAll(observacoes.stream()
                .map(observacao -> observacao.toEntity(entity))
                .collect(Collectors.toList()));
        // Groups with no filled answer add nothing, and answers from all groups end up in one flat
        // list of new RespostaTerreno rows.
        respostasTerreno.forEach(grupo -> grupo.getRespostasPreenchidas()
                .forEach(resposta -> entity.getRespostaTerrenos().add(resposta.copyTo(new RespostaTerreno()))));
        // Each matrícula entry also receives the entity being built, like the observations.
        entity.getSaneparMatriculas().addAll(convenioSaneparMatriculas.stream()
                .map(saneparMatricula -> saneparMatricula.toEntity(entity))
                .collect(Collectors.toList()));

        // The correspondence fields are written as they are, with nulls included.
        entity.setTipoEnderecoCorrespondencia(tipoEnderecoCorrespondencia);
        entity.setCepCorrespondencia(cepCorrespondencia);
        entity.setEnderecoCorrespondencia(enderecoCorrespondencia);
        entity.setNumeroCorrespondencia(numeroCorrespondencia);
        entity.setComplementoCorrespondencia(complementoCorrespondencia);
        entity.setBairroCorrespondencia(bairroCorrespondencia);
        entity.setCidadeUfCorrespondencia(cidadeUfCorrespondencia);
        entity.setUfCorrespondencia(ufCorrespondencia);
        return entity;
    }

    /**
     * Each domain row is reduced to its id and then mapped to its enum with fromValue. A null row
     * leaves the field null on the fresh CibInfoDTO.
     */
    private static CibInfoDTO toCibInfoDTO(CibInfo cibInfo) {
        CibInfoDTO dto = new CibInfoDTO();
        ofNullable(cibInfo.getDestinacaoImovel()).map(DestinacaoImovelDominio::getId).map(DestinacaoImovel::fromValue)
                .ifPresent(dto::setDestinacaoImovel);
        ofNullable(cibInfo.getPadraoConstrutivo()).map(PadraoConstrutivoDominio::getId).map(PadraoConstrutivo::fromValue)
                .ifPresent(dto::setPadraoConstrutivo);
        dto.setQtdGaragem(cibInfo.getQtdGaragem());
        dto.setTemPiscina(cibInfo.getTemPiscina());
        ofNullable(cibInfo.getBice()).map(BiceDominio::getId).map(Bice::fromValue).ifPresent(dto::setBice);
        dto.setCib(cibInfo.getCib());
        // Uses the same id-to-enum mapping, but written as an explicit set, so a missing status
        // becomes null.
        dto.setCibStatusIntegracao(ofNullable(cibInfo.getCibStatusIntegracao())
                .map(CibStatusIntegracaoDominio::getId).map(CibStatusIntegracao::fromValue).orElse(null));
        dto.setCibDataSincronizacao(cibInfo.getCibDataSincronizacao());
        // Copied as it is, null included; toCibInfo later skips a null value.
        dto.setNaoEnviarCib(cibInfo.getNaoEnviarCib());
        return dto;
    }

    /**
     * Reverses toCibInfoDTO: each enum goes back to its domain entity through toEntity, and a null
     * enum gives a null reference.
     */
    private static CibInfo toCibInfo(CibInfoDTO dto) {
        CibInfo cibInfo = new CibInfo();
        cibInfo.setDestinacaoImovel(ofNullable(dto.getDestinacaoImovel()).map(DestinacaoImovel::toEntity).orElse(null));
        cibInfo.setPadraoConstrutivo(ofNullable(dto.getPadraoConstrutivo()).map(PadraoConstrutivo::toEntity).orElse(null));
        cibInfo.setQtdGaragem(dto.getQtdGaragem());
        // A null temPiscina is skipped, so the new CibInfo keeps its own value; naoEnviarCib below
        // follows the same rule.
        ofNullable(dto.getTemPiscina()).ifPresent(cibInfo::setTemPiscina);
        cibInfo.setBice(ofNullable(dto.getBice()).map(Bice::toEntity).orElse(null));
        cibInfo.setCib(dto.getCib());
        // A missing status keeps the entity default (NAO_ENVIADO).
        ofNullable(dto.getCibStatusIntegracao()).map(CibStatusIntegracao::toEntity).ifPresent(cibInfo::setCibStatusIntegracao);
        cibInfo.setCibDataSincronizacao(dto.getCibDataSincronizacao());
        ofNullable(dto.getNaoEnviarCib()).ifPresent(cibInfo::setNaoEnviarCib);
        return cibInfo;
    }
}
